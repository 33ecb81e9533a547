#!/bin/bash
# Run by exec-maven-plugin at generate-sources, in the project directory.
# Usage: aars.sh FRAMEWORK_RES   (an apk or jar holding the platform's resources.arsc)
#  1. unpack each AAR that maven-dependency-plugin copied to target/aar/ into target/aars/NAME/
#  2. unzip each AAR's classes.jar (and libs/*.jar) into target/classes (javac and surefire see them)
#  3. aapt: link src/main/res + every AAR's res/ and assets/ against FRAMEWORK_RES into target/app-res.apk
#     (read by Robolectric through test_config.properties) and write the app's R.java
#  4. give each library package an R whose inner classes extend the app's (same ids, tiny sources)
#  5. build the databases of src/main/data/*.sql into target/assets (the language files share the
#     English data) and the native stand-in library stubs/helper.c into target/native
set -euo pipefail
shopt -s nullglob
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target GEN=target/generated-sources/r
rm -rf $T/aars $GEN && mkdir -p $T/aars $T/classes $GEN
APP=$(sed -n '/package="/{s/.*package="\([^"]*\)".*/\1/p;q}' src/main/AndroidManifest.xml)
res=(-S src/main/res) assets=() pkgs=()
if [ -d src/main/assets ]; then assets+=(-A src/main/assets); fi
rm -rf $T/assets && mkdir -p $T/assets $T/native
for sql in src/main/data/*.sql; do
  sqlite3 "$T/assets/$(basename "$sql" .sql).db" < "$sql"
done
for lang in de fr kr jp es pt ru tr th cn tw; do
  for prefix in "" proc- des-; do
    if [ -f "$T/assets/${prefix}us.db" ]; then cp "$T/assets/${prefix}us.db" "$T/assets/${prefix}$lang.db"; fi
  done
done
assets+=(-A $T/assets)
JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -I"$JH/include" -I"$JH/include/linux" -o $T/native/libhelper.so stubs/helper.c
for aar in $T/aar/*.aar; do
  d=$T/aars/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
  done
  if [ -d "$d/res" ]; then
    # aapt v1 knows neither aapt2's <id name=".."/>, nor a format on an android: attr, nor a
    # fraction as a <dimen> (material 1.6+), nor a layout saying @id/x before it creates @+id/x
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    # nor aapt2's <macro> (material 1.9+): put each macro's value where @macro/NAME is used
    if grep -qs '<macro ' "$d/res/values/values.xml"; then
      sed -n -E 's#.*<macro name="([^"]*)">([^<]*)</macro>.*#s|@macro/\1([<"])|\2\\1|g#p' \
        "$d/res/values/values.xml" > "$d/macros.sed"
      find "$d/res" -name '*.xml' -exec sed -i -E -f "$d/macros.sed" -f "$d/macros.sed" -e '/<macro /d' {} +
    fi
    res+=(-S "$d/res")
  fi
  if [ -d "$d/assets" ]; then assets+=(-A "$d/assets"); fi
  pkgs+=("$(sed -n '/package="/{s/.*package="\([^"]*\)".*/\1/p;q}' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J $GEN -F $T/app-res.apk
R=$GEN/${APP//.//}/R.java
sed -i 's/public static final class/public static class/' "$R"
kinds=$(sed -n 's/^    public static class \([a-z]*\) {$/\1/p' "$R")
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  [ -z "$p" ] || [ "$p" = "$APP" ] && continue
  mkdir -p "$GEN/${p//.//}"
  { echo "package $p;"; echo "public final class R {"
    for k in $kinds; do echo "  public static class $k extends $APP.R.$k {}"; done
    echo "}"; } > "$GEN/${p//.//}/R.java"
done

