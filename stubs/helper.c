/*
 * Stand-in for the app's native library "helper" (System.loadLibrary("helper")), built by
 * src/build/aars.sh with gcc. The original's hidden values are not recovered: each function hands
 * back what a Java system property on this machine holds, or "" when it is unset.
 *   DatabaseHelper.getCS()  -> bdocompanion.helper.cs     (database key; the shipped databases have none)
 *   MapActivity.getBaseMU() -> bdocompanion.helper.basemu (the map page's address)
 */
#include <jni.h>

static jstring property(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get,
            (*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, ""));
}

JNIEXPORT jstring JNICALL Java_org_melrovel_bdocompanionfree_DatabaseHelper_getCS(JNIEnv *env, jobject self) {
    return property(env, "bdocompanion.helper.cs");
}

JNIEXPORT jstring JNICALL Java_org_melrovel_bdocompanionfree_MapActivity_getBaseMU(JNIEnv *env, jobject self) {
    return property(env, "bdocompanion.helper.basemu");
}
