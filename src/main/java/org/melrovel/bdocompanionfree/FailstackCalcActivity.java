/*
 * Computes a failstack result from three inputs: item type, target level and current stack count.
 * onCreate loads fs.json into failstackTable, fills the two spinners, restores the last inputs
 * from the settings preferences and recalculates. The submit button calls calculate, which maps
 * the type to its first table level, asks findResultMessage for the text and saves the inputs. The
 * length of the level list depends on the type, both at start and when the type spinner changes; a
 * level position past the columns of that type's rows ends in the fallback message.
 */
package org.melrovel.bdocompanionfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;

public class FailstackCalcActivity extends BaseActivity {
    private SharedPreferences settings;
    private Context context;
    private Spinner typeSpinner;
    private Spinner levelSpinner;
    private EditText stacksEdit;
    /**
     * Parsed fs.json, with one object per type indexed by type spinner position, each holding a
     * rows array. It stays null if the asset can't be loaded, and every calculation then ends in
     * the fallback message.
     */
    private JSONArray failstackTable;
    /**
     * Counts type spinner callbacks so the first one, which a Spinner sends for its initial
     * selection, can be ignored and the level list built in onCreate kept.
     */
    private int selectionCount = 0;

    /**
     * Types 0 and 1 have no table columns below level positions 5 and 7; the other types start at
     * position 0. Returns early without saving if a view is missing or the count isn't an int.
     */
    private void calculate(){
        if(this.typeSpinner == null || this.levelSpinner == null || this.stacksEdit == null)
            return;
        String stacksStr = this.stacksEdit.getText().toString();
        int stacks = 0;
        // Blank input counts as 0 stacks. A count that is no int leaves the result as it was.
        if (!stacksStr.trim().equals("")) {
            try {
                stacks = Integer.parseInt(stacksStr.trim());
            } catch (NumberFormatException e) {
                return;
            }
        }
        int desiredLevelPos = this.levelSpinner.getSelectedItemPosition();
        int stackTypePos = this.typeSpinner.getSelectedItemPosition();


        String resultMessageStr;
        if (stackTypePos == 0) {
            resultMessageStr = findResultMessage(stackTypePos, 5, stacks, desiredLevelPos);
        } else if (stackTypePos == 1) {
            resultMessageStr = findResultMessage(stackTypePos, 7, stacks, desiredLevelPos);
        } else {
            resultMessageStr = findResultMessage(stackTypePos, 0, stacks, desiredLevelPos);
        }

        if (!resultMessageStr.equals("")) {
            findViewById(R.id.resultContainer).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.resultText)).setText(resultMessageStr);
        }

        // Inputs are saved even when the result text is empty; a blank count is stored as 0, so
        // the restored field then shows 0.
        settings.edit().putInt("failstackTypeNew2", stackTypePos).commit();
        settings.edit().putInt("failstackLevelNew", desiredLevelPos).commit();
        settings.edit().putInt("failstackAmount", stacks).commit();
    }

    /**
     * Returns the levels 1 to length, e.g. 4 gives [1, 2, 3, 4]; spinner position p thus shows
     * level p + 1.
     */
    private ArrayList<Integer> buildLevelList(int length){
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 1; i < length + 1; i++) {
            list.add(i);
        }
        return list;
    }

    /**
     * tableIndex indexes failstackTable. In each row, column 0 is the value shown as the stack
     * count and column calcLvl is the rate, where "-" means no rate. The result holds the rate at
     * the starting row, plus the count and rate of the row finally used.
     */
    private String findResultMessage(int tableIndex, int startLevel, int stacks, int level) {
        // rows of the selected failstack table, indexed by stacks + 1 and level column

        if (level < startLevel) {
            // A target position below the type's first column, e.g. armor at position 3 with start
            // 5, gets a fixed 100% with a count of 1.
            return getString(R.string.failstack_result, "100%", "1", "100%");
        }
        try {

            JSONArray rows = this.failstackTable.getJSONObject(tableIndex).getJSONArray("rows");
            // Stack count s reads row s + 1; a count past the table uses the last row, and a count
            // of -2 or lower gives a negative index and so the fallback.
            int index = (stacks + 1);

            if (index >= rows.length()) {
                index = (rows.length() - 1);//use limit
            }
            // Turns the level position into a rate column, e.g. weapons (start 7) at position 9
            // give column 3, while types starting at 0 use column position + 1, since column 0
            // holds the count.
            int calcLvl = level + (1 - startLevel);
            JSONArray rowArray = rows.getJSONArray(index);
            String rate = rowArray.getString(calcLvl);
            if (!rate.equals("-")) { //if the rate is directly available
                // Moves forward while the next row still has a rate for this level, so the result
                // names the last row of the unbroken run. Example: if rows 11 to 14 have rates and
                // row 15 has "-", starting at 11 it stops at 14 and returns the rate of row 11,
                // the count of row 14 and the rate of row 14.
                while (true){
                    String currentRate = rowArray.getString(calcLvl);
                    if (index < rows.length() - 1) {
                        JSONArray nextRow = rows.getJSONArray(index + 1);
                        if(!nextRow.getString(calcLvl).equals("-")) {
                            index++;
                            rowArray = nextRow;
                        } else {
                            return getString(R.string.failstack_result, rate, rowArray.getString(0), currentRate);
                        }
                    } else {
                        return getString(R.string.failstack_result, rate, rowArray.getString(0), currentRate);
                    }
                }
            } else {
                // walk back to the nearest row that has a rate for this level
                while (rowArray.getString(calcLvl).equals("-") && index > 0) {
                    rowArray = rows.getJSONArray(--index);
                }
                // When the start row has no rate, the nearest earlier row with one gives both
                // rates; if even row 0 has "-", that "-" is what gets shown.
                rate = rowArray.getString(calcLvl);
                return getString(R.string.failstack_result, rate, rowArray.getString(0), rate);
            }
        } catch (Exception e) {
            // Any failure, such as a null table, a negative index or a column past a row's end,
            // returns this fixed text instead of a result.
            e.printStackTrace();
            return "This should never happen, seriously: support@app.example";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_stackcalculator, contentFrame);
        settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        this.context = this;

        try {
            //open json raw file
            InputStream is = getAssets().open("fs.json");
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, Charset.forName("UTF-8"));
            this.failstackTable = new JSONArray(json);
        } catch (Exception e) {
            //dont do anything
        }

        typeSpinner = (Spinner) findViewById(R.id.stack_type);
        stacksEdit = (EditText) findViewById(R.id.current_stacks);
        levelSpinner = (Spinner) findViewById(R.id.desired_level);

        // -1 marks a value never saved; the restore below needs all three.
        int lastStackTypePos = settings.getInt("failstackTypeNew2", -1);
        int lastDesiredLevelPos = settings.getInt("failstackLevelNew", -1);
        int lastStacks = settings.getInt("failstackAmount", -1);

        //setup type list
        ArrayList<String> typeList = new ArrayList<>();
        typeList.add(getString(R.string.armor_white_blue_yellow));
        typeList.add(getString(R.string.weapons_white_blue_yellow));
        typeList.add(getString(R.string.enhancement_lifeclothing));
        typeList.add(getString(R.string.accessory_gold_blue_unbound));
        typeList.add(getString(R.string.accessory_blue_bound));
        typeList.add(getString(R.string.accessory_green));
        final ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, R.layout.view_spinner_item, typeList);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);

        // The level list length follows the saved type just as the listener does for a changed
        // one: 20 for types 0 and 1 or when none is saved, 4 for type 4, 5 for the rest.
        int levelCount;
        if (lastStackTypePos == 4) {
            levelCount = 4;
        } else if(lastStackTypePos >= 2){
            levelCount = 5;
        } else {
            levelCount = 20;
        }
        ArrayList<Integer> levelList = buildLevelList(levelCount);
        final ArrayAdapter<Integer> levelAdapter = new ArrayAdapter<Integer>(this,R.layout.view_spinner_item, levelList);
        levelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        levelSpinner.setAdapter(levelAdapter);


        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                selectionCount++;
                if(selectionCount <= 1)
                    return;

                // Each later change replaces the level adapter with 20, 4 or 5 levels, so the
                // level selection starts over at the first level.
                switch (position) {
                    case 0:
                    case 1:
                        ArrayList<Integer> listN = buildLevelList(20);
                        ArrayAdapter<Integer> levelAdapter = new ArrayAdapter<Integer>(context, R.layout.view_spinner_item, listN);
                        levelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        levelSpinner.setAdapter(levelAdapter);
                        break;
                    case 4:
                        ArrayList<Integer> list = buildLevelList(4);
                        ArrayAdapter<Integer> levelAdapter2 = new ArrayAdapter<Integer>(context, R.layout.view_spinner_item, list);
                        levelAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        levelSpinner.setAdapter(levelAdapter2);
                        break;
                    default:
                        ArrayList<Integer> listN2 = buildLevelList(5);
                        ArrayAdapter<Integer> levelAdapter3 = new ArrayAdapter<Integer>(context, R.layout.view_spinner_item, listN2);
                        levelAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        levelSpinner.setAdapter(levelAdapter3);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        //if there are previous settings set, rebuild the last result.
        if (lastStackTypePos != -1 && lastDesiredLevelPos != -1 && lastStacks != -1 && this.typeSpinner != null && this.levelSpinner != null && stacksEdit != null) {
            // The saved level position is applied to the list built from the saved type, and
            // calculate runs at once so the previous result is on screen without pressing submit.
            this.typeSpinner.setSelection(lastStackTypePos);
            this.levelSpinner.setSelection(lastDesiredLevelPos);
            this.stacksEdit.setText(String.valueOf(lastStacks));
            this.calculate();
        }

        findViewById(R.id.submit).setOnClickListener(view -> calculate());
        this.setTitle(getString(R.string.title_failstack_calculator));

        //ADS

        // Build AdRequest
        AdRequest adRequest = new AdRequest.Builder().build();

        // Load an ad into the AdMob banner view.
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(adRequest);
    }

    /** Called when the activity is about to be destroyed. */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
