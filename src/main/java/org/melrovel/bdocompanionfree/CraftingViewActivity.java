/*
 * Shows one crafting entry from a SQLCipher database named by the dbName extra, in one of two
 * modes chosen by the has_recipe extra. With a recipe, it lists each ingredient or substitute
 * group with its amount. It adds a calculator that scales those amounts from a crafted quantity or
 * from typed ingredient stock, and it lists the results with HTML descriptions. Without a recipe,
 * it lists the recipes that use the item or group as a material, plus the item's description. All
 * views are built in onCreate from queries that finish before the database is closed, and click
 * handlers only use values captured from cursors.
 */
package org.melrovel.bdocompanionfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

import org.melrovel.bdocompanionfree.util.BossTimerUtil;
import org.melrovel.bdocompanionfree.util.LocaleHelper;
import androidx.core.content.ContextCompat;

public class CraftingViewActivity extends AppCompatActivity {

    /**
     * Opened in onCreate and closed at its end; raw queries go through its public database field.
     */
    private DatabaseHelper database;

    /**
     * Base amount of each ingredient for one craft, in recipe-row order; index i pairs with
     * amountInputs index i, and the calculator depends on that pairing.
     */
    private ArrayList<Integer> amounts = new ArrayList<>();
    /**
     * Amount field of each recipe row: disabled and showing the base amount in quantity mode,
     * editable for typed stock in ingredient mode.
     */
    private ArrayList<EditText> amountInputs = new ArrayList<>();

    /**
     * Colours for active and disabled text; onCreate switches textColor to white for the dark
     * theme before any widget reads it.
     */
    private int textColor =  Color.DKGRAY;
    private int disabledColor =  Color.GRAY;

    /**
     * Held as a field so the click handler can swap between the on and off drawables.
     */
    private ImageView bookmarkIcon;

    private String dbName;
    /**
     * Working copy of the bookmarked sub item ids, written back whole on each toggle.
     */
    private Set<String> bookmarkedIds;
    /**
     * Preference keys for the current crafting type; only the first is read here, as the key of
     * the bookmark set.
     */
    private String[] prefKeys;
    /**
     * Set to this activity in onCreate; openRecipe and the click handlers use it, so they depend
     * on onCreate having run.
     */
    private Context context;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the stored locale before the activity attaches, so strings
        // and layouts resolve in the chosen language.
        super.attachBaseContext(LocaleHelper.applyStoredLocale(base));
    }

    /**
     * Starts another instance of this activity for the given recipe, forwarding the current dbName
     * and always setting has_recipe to true; the extras match what onCreate reads in its recipe
     * branch.
     */
    public void openRecipe(String type, int itemId, String itemName, int itemLevel, int subItemId, int grade, View view) {
        Intent crafting = new Intent(context, CraftingViewActivity.class);
        crafting.putExtra("dbName", dbName);
        crafting.putExtra("type", type);
        crafting.putExtra("item_id", itemId);
        crafting.putExtra("item_name", itemName);
        crafting.putExtra("item_level", itemLevel);
        crafting.putExtra("sub_item_id", subItemId);
        crafting.putExtra("grade", grade);
        crafting.putExtra("has_recipe", true);
        context.startActivity(crafting);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated layout
        // uses it; dark is the default when the preference is absent.
        SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isDarkTheme = myPreferences.getBoolean("pref_nightmode", true);
        setTheme( isDarkTheme ? R.style.CompanionForBDODark : R.style.CompanionForBDOLight);
        if (isDarkTheme){
            textColor =  Color.WHITE;
            disabledColor =  Color.GRAY;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_craftingview);

        // Spacing values come from dpToPx with 6, 10 and 85; normalPadding times 4 also sizes the
        // ingredient icons, and normalMinimum is the minimum width of the amount fields.
        final int smallPadding = BossTimerUtil.dpToPx(this, 6);
        final int normalPadding = BossTimerUtil.dpToPx(this, 10);
        final int normalMinimum = BossTimerUtil.dpToPx(this, 85);

        context = this;
        // Keeps the soft keyboard hidden on entry even though the screen holds several number
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Intent intent = getIntent();
        dbName = intent.getStringExtra("dbName");

        ImageView image = findViewById(R.id.crafting_image);
        TextView name = findViewById(R.id.crafting_name);
        TextView description = findViewById(R.id.crafting_description);

        // The native SQLCipher libraries are loaded before the helper is built; the database is
        // copied if needed, then opened, and it stays open only until the end of onCreate.
        SQLiteDatabase.loadLibs(this);
        database = new DatabaseHelper(this, dbName);
        database.copyDatabaseIfNeeded();
        database.open();

        final String craftingType = intent.getStringExtra("type");
        prefKeys = BossTimerUtil.getPreferenceKeys(craftingType);
        // Chooses between the recipe layout and the material layout, falling back to the material
        // layout when the extra is missing.
        boolean hasRecipe = intent.getBooleanExtra("has_recipe", false);

        // Ids become strings because rawQuery binds its arguments as strings; missing ids default
        // to 0 and a missing level to 3.
        final String itemId = String.valueOf(intent.getIntExtra("item_id", 0));
        String subItemId = String.valueOf(intent.getIntExtra("sub_item_id", 0));
        int itemLevel = intent.getIntExtra("item_level", 3);

        // Returns to the list for the same crafting type; CLEAR_TOP drops activities above an
        // existing list instance, so a chain of opened recipes goes away, and finish closes this
        // one.
        findViewById(R.id.crafting_close).setOnClickListener(view -> {
            Intent backToCrafting = new Intent(getApplicationContext(), CraftingActivity.class);
            backToCrafting.putExtra("type", craftingType);
            backToCrafting.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(backToCrafting);
            finish();
        });

        // Prefills an email whose subject carries the item id and sub item id joined by a tilde,
        // for example 12~105, so a report identifies the entry.
        findViewById(R.id.report_error).setOnClickListener(v -> {
            Intent intentReport = new Intent(Intent.ACTION_SENDTO);
            intentReport.setData(Uri.fromParts("mailto", "support@companion.example", null));
            intentReport.putExtra(Intent.EXTRA_SUBJECT, "Companion for BDO [DB " + itemId +"~"+ subItemId  + "]");
            intentReport.putExtra(Intent.EXTRA_TEXT, "Description:");
            startActivity(Intent.createChooser(intentReport, "Send email"));
        });

        RequestManager glide = Glide.with(this);
        // Images are drawable resources named c_ plus the sub item id, for example c_105, with the
        // missing drawable shown when no such resource exists; ingredient and result icons below
        // use the same pattern.
        RequestBuilder<Drawable> imageRequest = glide.load(Uri.parse("android.resource://org.melrovel.bdocompanionfree/drawable/c_"+subItemId));
        imageRequest.apply(RequestOptions.errorOf(R.drawable.missing));
        imageRequest.into(image);

        name.setText(intent.getStringExtra("item_name"));
        int grade = intent.getIntExtra("grade",0);
        // The tier colour depends on both the grade and the theme.
        int colorCode = BossTimerUtil.getTierColor(grade, isDarkTheme);
        name.setTextColor(colorCode);

        final LinearLayout linearLayout = findViewById(R.id.linear_layout);

        if (hasRecipe) {


            String levelLabel = "";
            // Workshop entries show a workshop requirement; every other type shows a formatted
            // level.
            if (craftingType.equals("work")){
                levelLabel = BossTimerUtil.workshopRequirementText(context, itemLevel);
            }else{
                levelLabel = getString(R.string.level_required, BossTimerUtil.formatLevel(context, itemLevel));
            }
            description.setText(levelLabel);

            LinearLayout.LayoutParams rowPaddingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // One params object is shared by every row container and row label.
            rowPaddingParams.setMargins(normalPadding,0, 0, smallPadding);
            String recipeQuery = "SELECT amount, group_id, item_id, sub_item_id FROM recipes WHERE item_id = ?";
            // One row per recipe line, each holding an amount and either a concrete ingredient or
            // a substitute group.
            Cursor cursorRecipe = database.database.rawQuery(recipeQuery, new String[]{itemId});
            // Set when an ingredient or group cannot be found; that row is removed, the loop stops
            // and the calculator is not built.
            boolean noItems = false;
            while (cursorRecipe.moveToNext()){
                LinearLayout rowContainer = new LinearLayout(this);
                rowContainer.setOrientation(LinearLayout.HORIZONTAL);
                rowContainer.setLayoutParams(rowPaddingParams);

                TextView rowName = new TextView(this);
                rowName.setPaintFlags(rowName.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);
                ImageView rowImage = new ImageView(this);
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(normalPadding * 4, normalPadding * 4);
                imageParams.setMargins(smallPadding, 0, 0, 0);
                rowImage.setLayoutParams(imageParams);

                final int amount = cursorRecipe.getInt(cursorRecipe.getColumnIndex("amount"));
                // The amount and its input are both appended before the branch runs, so the two
                // lists keep the same length even for a row that is removed later.
                amounts.add(amount);

                final EditText input = new EditText(this);
                // The bordered background and padding are applied only from API 21.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    input.setBackground(ContextCompat.getDrawable(context, R.drawable.input_border));
                    input.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
                }

                // The field starts disabled and grey with the base amount as its hint, matching
                // the initial quantity mode.
                input.setHintTextColor(Color.GRAY);
                input.setTextColor(Color.GRAY);
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setHint(String.valueOf(amount));
                input.setGravity(Gravity.CENTER_HORIZONTAL);
                input.setEnabled(false);
                input.setMinimumWidth(normalMinimum);
                // Nine digits cap any typed value at 999,999,999, below Integer.MAX_VALUE, so
                // parseInt in the calculator stays within int.
                input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });
                input.addTextChangedListener(new TextWatcher() {
                    // Any text change resets the hint to 0 in the active colour, which clears a
                    // green computed hint once the user edits the field.
                    public void afterTextChanged(Editable s) {
                        input.setHint("0");
                        input.setHintTextColor(textColor);
                    }
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }
                });
                amountInputs.add(input);

                // A group_id of 0 means a single ingredient identified by sub_item_id; any other
                // value names a group of interchangeable items.
                if(cursorRecipe.getInt(cursorRecipe.getColumnIndex("group_id")) == 0) {
                    final String ingredientId = cursorRecipe.getString(cursorRecipe.getColumnIndex("sub_item_id"));
                    String subItemQry = "SELECT name, grade FROM sub_items WHERE id = ? LIMIT 1";
                    Cursor cursorSubItem = database.database.rawQuery(subItemQry, new String[]{ingredientId});

                    RequestBuilder<Drawable> rowRequest = Glide.with(this).load(Uri.parse("android.resource://org.melrovel.bdocompanionfree/drawable/c_" + ingredientId));
                    rowRequest.apply(RequestOptions.errorOf(R.drawable.missing));
                    rowRequest.into(rowImage);

                    if (cursorSubItem.moveToNext()) {
                        final int ingredientGrade = cursorSubItem.getInt(cursorSubItem.getColumnIndex("grade"));
                        final String subItemName = cursorSubItem.getString(cursorSubItem.getColumnIndex("name"));
                        String buttonName = subItemName + " x " + amount + "\n";
                        rowName.setText(buttonName);
                        rowName.setTextColor(BossTimerUtil.getTierColor(ingredientGrade, isDarkTheme));

                        // Looks for a recipe whose results include this ingredient, to decide
                        // whether tapping it opens that recipe or the ingredient's material view.
                        String itemsQry = "SELECT i.level, r.item_id AS i_id FROM results r, items i WHERE r.sub_item_id = ? AND i.item_id = r.item_id LIMIT 1";
                        Cursor cursorItems = database.database.rawQuery(itemsQry, new String[]{ingredientId});
                        if (cursorItems.moveToNext()) {

                            final int recipeItemId = cursorItems.getInt(cursorItems.getColumnIndex("i_id"));
                            final int recipeLevel = cursorItems.getInt(cursorItems.getColumnIndex("level"));

                            // Opens the recipe that produces the ingredient, passing that recipe's
                            // item id and level while keeping the ingredient id as sub_item_id for
                            // the image and bookmark.
                            rowName.setOnClickListener(view -> {
                                Intent crafting = new Intent(context, CraftingViewActivity.class);
                                crafting.putExtra("dbName", dbName);
                                crafting.putExtra("type", craftingType);
                                crafting.putExtra("item_id", recipeItemId);
                                crafting.putExtra("item_name", subItemName);
                                crafting.putExtra("item_level", recipeLevel);
                                crafting.putExtra("sub_item_id", Integer.valueOf(ingredientId));
                                crafting.putExtra("grade", ingredientGrade);
                                crafting.putExtra("has_recipe", true);
                                context.startActivity(crafting);
                            });
                        }else{
                            // No recipe makes this ingredient, so it opens in material mode; level
                            // -1 differs from the group marker, so the target lists recipes using
                            // this sub item and shows its description.
                            rowName.setOnClickListener(view -> {
                                Intent crafting = new Intent(context, CraftingViewActivity.class);
                                crafting.putExtra("dbName", dbName);
                                crafting.putExtra("type", craftingType);
                                crafting.putExtra("item_id", Integer.valueOf(ingredientId));
                                crafting.putExtra("item_name", subItemName);
                                crafting.putExtra("item_level", -1);
                                crafting.putExtra("sub_item_id", Integer.valueOf(ingredientId));
                                crafting.putExtra("grade", ingredientGrade);
                                crafting.putExtra("has_recipe", false);
                                context.startActivity(crafting);
                            });
                        }
                        cursorItems.close();
                        rowName.setClickable(true);
                    }else{
                        // A missing sub item row marks the recipe as incomplete, and the row is
                        // dropped below.
                        rowName.setText("N/A");
                        noItems = true;
                    }
                    cursorSubItem.close();
                }else {
                    final ArrayList<String> substituteDesc = new ArrayList<>();
                    String groupQuery = "SELECT group_name FROM groups WHERE group_id = ? LIMIT 1";
                    // Fetches the group name for the label and the dialog title; a missing group
                    // shows as N/A and also marks the recipe as incomplete.
                    Cursor groupCursor = database.database.rawQuery(groupQuery, new String[]{String.valueOf(cursorRecipe.getInt(cursorRecipe.getColumnIndex("group_id")))});
                    final String groupName;

                    if (groupCursor.moveToNext()) {
                        groupName = groupCursor.getString(0);
                    }else{
                        groupName = "N/A";
                        noItems = true;
                    }
                    String subItemQry = "SELECT id, name FROM sub_items s WHERE group_id = ? ORDER BY id";
                    Cursor cursorSubItems = database.database.rawQuery(subItemQry, new String[]{cursorRecipe.getString(cursorRecipe.getColumnIndex("group_id"))});

                    // The first member by id supplies the row icon and sets the label once, and
                    // every member name is collected for the dialog; with no members, the icon and
                    // label stay empty.
                    while (cursorSubItems.moveToNext()) {
                        if (cursorSubItems.isFirst()) {

                            RequestBuilder<Drawable> rowRequest = Glide.with(this).load(Uri.parse("android.resource://org.melrovel.bdocompanionfree/drawable/c_" + cursorSubItems.getString(0)));
                            rowRequest.apply(RequestOptions.errorOf(R.drawable.missing));
                            rowRequest.into(rowImage);

                            rowName.setText(BossTimerUtil.fromHtmlCompat("<b><i>" + groupName + "</i></b> x " + amount));
                        }
                        substituteDesc.add(cursorSubItems.getString(cursorSubItems.getColumnIndex("name")));
                    }
                    cursorSubItems.close();
                    groupCursor.close();

                    // Tapping a group lists its members under the can_substitute text, one per
                    // line.
                    rowName.setOnClickListener(new View.OnClickListener() {
                        // prevents opening the dialog more than once at a time
                        private boolean clicked = false;
                        public void onClick(View v) {
                            if (!clicked) {
                                clicked = true;
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(groupName);
                                StringBuilder messageBuild = new StringBuilder(getString(R.string.can_substitute));
                                for(int t=0; t < substituteDesc.size(); t++) {
                                    messageBuild.append(substituteDesc.get(t)).append("\n");
                                }
                                builder.setMessage(messageBuild.toString());
                                // Both the OK button and any dismissal reset the flag, so the
                                // dialog can be opened again however it was closed.
                                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                                    clicked = false;
                                });
                                builder.setOnDismissListener(dialogInterface -> {
                                    clicked = false;
                                });
                                builder.show();
                            }
                        }
                    });

                }

                // Views go in left to right as amount field, icon, then label.
                rowName.setLayoutParams(rowPaddingParams);
                rowContainer.addView(input);
                rowContainer.addView(rowImage);
                rowContainer.addView(rowName);
                linearLayout.addView(rowContainer);

                // The incomplete row was already added, so it is taken out again before the loop
                // ends.
                if (noItems) {
                    linearLayout.removeView(rowContainer);
                    break;
                }
            }

            cursorRecipe.close();
            // The calculator appears only when every recipe row resolved.
            if (!noItems){
                LinearLayout calculatorPaddingParent = new LinearLayout(this);
                calculatorPaddingParent.setOrientation(LinearLayout.HORIZONTAL);


                TextView crafted = new TextView(this);
                crafted.setPadding(smallPadding, 0,normalPadding,0);
                crafted.setText(R.string.crafted_amount);
                final EditText craftedAmount = new EditText(this);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    craftedAmount.setBackground(ContextCompat.getDrawable(context, R.drawable.input_border));
                    craftedAmount.setPadding(normalPadding, smallPadding, normalPadding, smallPadding);
                }

                craftedAmount.setTextColor(textColor);
                craftedAmount.setHintTextColor(textColor);
                craftedAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
                craftedAmount.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // Quantity mode starts at one craft, with the cursor placed after the text.
                craftedAmount.setText("1");
                craftedAmount.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
                craftedAmount.setSelection(craftedAmount.getText().length());
                // Keeps the keyboard from switching to a full-screen editor in landscape.
                craftedAmount.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                calculatorPaddingParent.addView(crafted);
                calculatorPaddingParent.addView(craftedAmount);

                // The mode toggle's label doubles as its state: showing crafting_byquantity means
                // quantity mode and crafting_byingredient means ingredient mode, and both handlers
                // compare the label text to tell which.
                final Button inputMethod = new Button(this);
                inputMethod.setText(getString(R.string.crafting_byquantity));
                inputMethod.setOnClickListener(view -> {
                    Button button = (Button) view;
                    String text = button.getText().toString();
                    int color;
                    // Switching to ingredient mode makes every ingredient field editable and empty
                    // with hint 0 and gives the last one a Done action; the crafted amount is
                    // disabled at 0 until calculated.
                    if (text.equals(getString(R.string.crafting_byquantity))) {
                        button.setText(getString(R.string.crafting_byingredient));
                        for (int i=0; i<amountInputs.size(); i++) {
                            amountInputs.get(i).setEnabled(true);
                            amountInputs.get(i).setText("");
                            amountInputs.get(i).setHint("0");
                            amountInputs.get(i).setHintTextColor(textColor);
                            amountInputs.get(i).setTextColor(textColor);
                            if (i == amountInputs.size()-1) {
                                amountInputs.get(i).setImeOptions(EditorInfo.IME_ACTION_DONE);
                            }
                        }
                        craftedAmount.setText("0");
                        craftedAmount.setEnabled(false);
                        craftedAmount.setTextColor(disabledColor);
                        color = disabledColor;
                    }else{
                        // Switching back restores each base amount as disabled text and resets the
                        // crafted amount to 1.
                        for (int i=0; i<amountInputs.size(); i++) {
                            amountInputs.get(i).setEnabled(false);
                            amountInputs.get(i).setText(amounts.get(i).toString());
                            amountInputs.get(i).setHintTextColor(disabledColor);
                            amountInputs.get(i).setTextColor(disabledColor);
                        }
                        button.setText(getString(R.string.crafting_byquantity));
                        craftedAmount.setText("1");
                        craftedAmount.setEnabled(true);
                        craftedAmount.setTextColor(textColor);
                        color = textColor;
                    }
                    craftedAmount.setHintTextColor(color);
                });

                final Button calculateButton = new Button(this);
                calculateButton.setText(R.string.calculate);
                calculateButton.setOnClickListener(view -> {
                    String text = inputMethod.getText().toString();
                    // Quantity mode with a crafted amount scales each base amount; an empty
                    // crafted amount in quantity mode falls through to the else branch instead.
                    if (text.equals(getString(R.string.crafting_byquantity)) && craftedAmount.getText().toString().trim().length() > 0){
                        long byIngredientMultiplier = Long.parseLong(craftedAmount.getText().toString());
                        for (int i=0;i<amounts.size();i++){
                            // The int amount is widened to long by the multiplier; for example,
                            // amounts 2 and 5 with 3 crafted give 6 and 15.
                            long needed = amounts.get(i) * byIngredientMultiplier;
                            amountInputs.get(i).setText(String.valueOf(needed));
                        }
                    }else{
                        // the ingredient allowing the fewest crafts limits the result
                        int itemsToCraft = Integer.MAX_VALUE;
                        for (int i=0;i<amounts.size();i++){
                            EditText byIngredientInput = amountInputs.get(i);
                            // Blank and zero fields are skipped, so only typed stock limits the
                            // result, and integer division floors; for example, amounts 2 and 5
                            // with stock 7 and 12 give 3 and 2, so 2 crafts.
                            if (byIngredientInput.getText().toString().trim().length()>0 && (Integer.parseInt(byIngredientInput.getText().toString()) != 0)){
                                int highestAmountToCraft = Integer.parseInt(byIngredientInput.getText().toString())/amounts.get(i);
                                if (highestAmountToCraft < itemsToCraft){
                                    itemsToCraft = highestAmountToCraft;
                                }
                            }
                        }
                        // No field held stock, so the result is zero crafts.
                        if (itemsToCraft == Integer.MAX_VALUE){
                            itemsToCraft = 0;
                        }

                        for (int i=0;i<amounts.size();i++){
                            EditText inputFiller = amountInputs.get(i);
                            // Fields left blank or zero get the amount needed for the computed
                            // crafts as a green hint; with amounts 2 and 5, stock 10 and a blank
                            // field give 5 crafts and a hint of 25.
                            if (inputFiller.getText().toString().trim().length() <= 0 || (Integer.parseInt(inputFiller.getText().toString()) == 0)){
                                long ingredientNeeded = ((long) amounts.get(i) * itemsToCraft);
                                // The text must be cleared before the hint is set, because
                                // clearing fires the watcher, which would otherwise reset the hint
                                // to 0.
                                inputFiller.setText("");
                                inputFiller.setHint(""+ingredientNeeded);
                                inputFiller.setHintTextColor(BossTimerUtil.getColorCompat(context, R.color.colorGreen));
                            }
                        }
                        craftedAmount.setText(String.valueOf(itemsToCraft));
                    }
                });

                LinearLayout buttonContainer = new LinearLayout(this);
                buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
                // A weight sum of 2 with weight 1 on each button splits the row's spare width
                // evenly between them.
                buttonContainer.setWeightSum(2f);
                LinearLayout.LayoutParams buttonContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                final int margin = BossTimerUtil.dpToPx(context, 8);
                buttonContainerParams.setMargins(margin,margin,0,margin);
                buttonContainerParams.weight = 1f;
                inputMethod.setLayoutParams(buttonContainerParams);
                calculateButton.setLayoutParams(buttonContainerParams);
                buttonContainer.addView(inputMethod);
                buttonContainer.addView(calculateButton);

                linearLayout.addView(calculatorPaddingParent);
                linearLayout.addView(buttonContainer);
            }

            TextView header = new TextView(this);
            header.setTypeface(null, Typeface.BOLD);
            // applyDimension in pixel units returns 20 unchanged, and setTextSize(float) reads
            // that value as scaled pixels.
            header.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 20, getResources().getDisplayMetrics()));
            header.setPadding(0, normalPadding, 0, 0);
            header.setText(getString(R.string.crafting_results));
            linearLayout.addView(header);

            // Result sub items of this recipe in id order, each shown as a row followed by a
            // description page.
            Cursor cursorResults = database.database.rawQuery("SELECT name, description, s.id, s.grade FROM results r INNER JOIN sub_items s ON s.id = r.sub_item_id WHERE r.item_id = ? ORDER BY s.id", new String[]{itemId});
            while (cursorResults.moveToNext()){

                String resultName = cursorResults.getString(cursorResults.getColumnIndex("name"));

                LayoutInflater inflater = getLayoutInflater();
                // Inflated without a parent, so the layout params of the row's root are ignored
                // and the LinearLayout's defaults apply.
                View view = inflater.inflate(R.layout.crafting_row_nonselectable, null);

                RequestBuilder<Drawable> resultRequest = Glide.with(this).load(Uri.parse("android.resource://org.melrovel.bdocompanionfree/drawable/c_" + cursorResults.getString(cursorResults.getColumnIndex("id"))));
                resultRequest.apply(RequestOptions.errorOf(R.drawable.missing));
                resultRequest.into((ImageView) view.findViewById(R.id.rowGrindingImage));

                ((TextView)view.findViewById(R.id.rowGrindingSpot)).setText(resultName);
                ((TextView)view.findViewById(R.id.rowGrindingSpot)).setTextColor(BossTimerUtil.getTierColor(cursorResults.getInt(cursorResults.getColumnIndex("grade")), isDarkTheme));

                ((TextView)view.findViewById(R.id.rowGrindingNote)).setText(R.string.description);

                WebView wv = new WebView(this);
                String descHTML = BossTimerUtil.buildHtmlPage(cursorResults.getString(cursorResults.getColumnIndex("description")), isDarkTheme);
                // loadData is told the content is base64, so the string from buildHtmlPage must
                // already be base64-encoded.
                wv.loadData(descHTML, "text/html", "base64");
                // Consumes every touch, so the description page does not react to gestures itself.
                wv.setOnTouchListener((v, event) -> true);

                linearLayout.addView(view);
                linearLayout.addView(wv);
            }

            cursorResults.close();

        }else{
            String query;
            String queryParam;
            // an item level of -3 marks a material group
            if (itemLevel != -3) {
                description.setText(R.string.crafting_material);
                // A single item lists the recipes that use its sub item id as an ingredient, with
                // DISTINCT keeping a recipe from appearing twice when several of its lines use the
                // material.
                query = "SELECT DISTINCT items.item_id, items.name, items.level FROM recipes, items WHERE recipes.item_id = items.item_id AND recipes.sub_item_id = ?";
                queryParam = subItemId;
            }else{
                description.setText(R.string.title_materialgroup);
                // A group lists the recipes that take the group itself, and its id arrives in the
                // item_id extra.
                query = "SELECT DISTINCT items.item_id, items.name, items.level FROM recipes, items WHERE recipes.item_id = items.item_id AND recipes.group_id = ?";
                queryParam = itemId;
            }

            Cursor cursor = database.database.rawQuery(query, new String[]{queryParam});

            // The header is added only when at least one recipe uses the material.
            if (cursor.getCount() > 0) {
                TextView header = new TextView(this);
                header.setTypeface(null, Typeface.BOLD);
                header.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 20, getResources().getDisplayMetrics()));
                header.setPadding(0, normalPadding, 0, 0);
                header.setText(getString(R.string.title_header_crafting));
                linearLayout.addView(header);
            }

            while(cursor.moveToNext()) {
                String rowName = cursor.getString(cursor.getColumnIndex("name"));
                int level = cursor.getInt(cursor.getColumnIndex("level"));
                final int recipeItemId = cursor.getInt(cursor.getColumnIndex("item_id"));

                LayoutInflater inflater = getLayoutInflater();
                final View view = inflater.inflate(R.layout.crafting_row, null);

                ((TextView) view.findViewById(R.id.rowGrindingSpot)).setText(rowName);
                ((TextView) view.findViewById(R.id.rowGrindingNote)).setText(BossTimerUtil.formatLevel(context, level));

                // The lowest-id result of each recipe supplies its icon and tier colour; a recipe
                // with no result row is left out of the list.
                Cursor subCursor = database.database.rawQuery("SELECT sub_item_id, grade FROM results INNER JOIN sub_items ON sub_items.id = sub_item_id WHERE results.item_id = ? ORDER BY sub_item_id LIMIT 1", new String[]{String.valueOf(recipeItemId)});
                if(subCursor.moveToFirst()) {
                    final int resultId = subCursor.getInt(subCursor.getColumnIndex("sub_item_id"));

                    RequestBuilder<Drawable> rowRequest = Glide.with(this).load(Uri.parse("android.resource://org.melrovel.bdocompanionfree/drawable/c_" + resultId));
                    rowRequest.apply(RequestOptions.errorOf(R.drawable.missing));
                    rowRequest.into((ImageView) view.findViewById(R.id.rowGrindingImage));

                    final int resultGrade = subCursor.getInt(subCursor.getColumnIndex("grade"));
                    ((TextView) view.findViewById(R.id.rowGrindingSpot)).setTextColor(BossTimerUtil.getTierColor(resultGrade, isDarkTheme));

                    // RecipeClickListener receives the recipe's item id, name, level, result id
                    // and grade.
                    view.setOnClickListener(new RecipeClickListener(this, craftingType, recipeItemId, rowName, level, resultId, resultGrade));
                    linearLayout.addView(view);
                }

                subCursor.close();
            }

            cursor.close(); // close the cursor
            // Only single items get a description section; groups skip it.
            if (itemLevel != -3) {
                TextView header = new TextView(this);
                header.setTypeface(null, Typeface.BOLD);
                header.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 20, getResources().getDisplayMetrics()));
                header.setPadding(0, normalPadding, 0, 0);
                header.setText(R.string.description);

                WebView wv = new WebView(this);

                Cursor cursorDescription;
                // Processing and workshop types match on id alone; other types also require the
                // column named by craftingType to be 1.
                if (craftingType.equals("proc") || craftingType.equals("work")) {
                    cursorDescription = database.database.rawQuery("SELECT description, group_id FROM sub_items WHERE id = ?", new String[]{itemId});
                } else {
                    cursorDescription = database.database.rawQuery("SELECT description, group_id FROM sub_items WHERE "+ craftingType +" = 1 AND id = ?", new String[]{itemId});
                }

                // The header and page are added only when a matching description row exists.
                if (cursorDescription.moveToFirst()){
                    linearLayout.addView(header);

                    String html = BossTimerUtil.buildHtmlPage(cursorDescription.getString(0), isDarkTheme);
                    wv.loadData(html, "text/html", "base64");
                    wv.setBackgroundColor(Color.TRANSPARENT);
                    linearLayout.addView(wv);
                }

                cursorDescription.close();
            }
        }

        // Every query has run by this point; the click handlers work from captured values and do
        // not query the database.
        database.close(); // close the database

        int titleResId;
        // cook, alch and proc pick their own titles; any other type, including work, gets the
        // workshop title.
        if (craftingType.equals("cook")) {
            titleResId = R.string.title_cooking_db;
        } else if (craftingType.equals("alch")) {
            titleResId = R.string.title_alchemy_db;
        } else if (craftingType.equals("proc")) {
            titleResId = R.string.title_processing_db;
        } else {
            titleResId = R.string.title_workshop_db;
        }

        setTitle(getString(titleResId));

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        bookmarkIcon = findViewById(R.id.crafting_bookmark);
        SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
        // The set is copied because the set returned by getStringSet must not be modified in
        // place; each bookmark is keyed by the sub item id string.
        bookmarkedIds = new HashSet<>(settings.getStringSet(prefKeys[0], new HashSet<>()));
        bookmarkIcon.setImageResource(bookmarkedIds.contains(subItemId) ? R.drawable.ic_bookmark_on : R.drawable.ic_bookmark_off);
        bookmarkIcon.setOnClickListener(view -> {
            if (bookmarkedIds.contains(subItemId)) {
                bookmarkedIds.remove(subItemId);
                bookmarkIcon.setImageResource(R.drawable.ic_bookmark_off);
            } else {
                bookmarkedIds.add(subItemId);
                bookmarkIcon.setImageResource(R.drawable.ic_bookmark_on);
            }
            // The whole set is written back with commit, which saves synchronously before
            // returning.
            settings.edit().putStringSet(prefKeys[0], bookmarkedIds).commit();
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Loads a banner ad with a default request once the layout is built.
        final AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow only finishes this activity, returning to whatever lies below it;
        // other items return false.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return false;
    }


}
