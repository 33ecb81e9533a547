/*
 * Looks up enhancement success chances from a table in the bundled asset fs.json, given an item
 * category, a target level and the current stack count. onCreate loads the table into stackTable,
 * then builds the category spinner and a level spinner whose range depends on the category. It
 * then restores the last saved inputs and runs calculate. calculate reads the inputs and passes
 * the category's offset level to findFailstackResult. That method walks the category's rows to
 * find the chance at the current count and the last count before the table shows "-". The
 * selections are saved to the "settings" preferences after every calculation.
 */
package org.melrovel.bdocompanionfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import java.util.List;

import org.json.JSONArray;

public class MasteryCalcActivity extends BaseActivity {
	private Context context;
	private SharedPreferences prefs;
	private Spinner stackTypeSpinner, levelSpinner;
	private EditText stacksInput;
	/**
	 * Counts category selection events so the first one, delivered after the spinner is set up,
	 * does not rebuild the level adapter.
	 */
	private int selectionCount = 0;
	private JSONArray stackTable;
	private void calculate() {
		// Returns early when any view is missing, so the method can be called before the layout is
		// bound.
		if (stackTypeSpinner == null || levelSpinner == null || stacksInput == null) return;
		String stacksStr = stacksInput.getText().toString();
		// A blank field counts as 0 stacks. A count that is no int leaves the result as it was.
		int stacks;
		try {
			stacks = stacksStr.trim().equals("") ? 0 : Integer.parseInt(stacksStr.trim());
		} catch (NumberFormatException e) {
			return;
		}
		// The level is the 0-based spinner position, so the option labelled 1 arrives as 0.
		int level = levelSpinner.getSelectedItemPosition();
		int type = stackTypeSpinner.getSelectedItemPosition();
		String result = "";
		// Categories 0 and 1 use offsets 5 and 7; every other category uses 0, so all of its
		// levels go to the table.
		if (type == 0) {
			result = findFailstackResult(type, 5, stacks, level);
		} else if (type == 1) {
			result = findFailstackResult(type, 7, stacks, level);
		} else {
			result = findFailstackResult(type, 0, stacks, level);
		}
		if (!result.equals("")) {
			// Show result.
			findViewById(R.id.resultContainer).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.resultText)).setText(result);
		}
		// Store Selection.
		prefs.edit().putInt("failstackTypeNew2", type).commit();
		prefs.edit().putInt("failstackLevelNew", level).commit();
		prefs.edit().putInt("failstackAmount", stacks).commit();
	}
	/**
	 * Returns 1..maxLevel inclusive, for example [1, 2, 3, 4, 5] for 5, and an empty list when
	 * maxLevel is below 1.
	 */
	private ArrayList<Integer> buildLevelOptions(int maxLevel) {
		ArrayList<Integer> levelOptions = new ArrayList<>();
		for (int i = 1; i < maxLevel + 1; i++) {
			levelOptions.add(i);
		}
		return levelOptions;
	}
	/**
	 * Expects stackTable[type].rows to hold arrays in which column 0 is a stack-count label and
	 * each later column is a chance string or "-". The row index is the stack count plus one, and
	 * the column index is the level minus the offset plus one.
	 */
	private String findFailstackResult(int type, int offsetLevel, int currentStacks, int desiredLevel) {
		// Levels below the offset always succeed.
		if (desiredLevel < offsetLevel) {
			// Returns 100% for both chances, with "1" as the stack count.
			return getString(R.string.failstack_result, "100%", "1", "100%");
		} else {
			try {
				JSONArray rows = stackTable.getJSONObject(type).getJSONArray("rows");
				int stackRow = currentStacks + 1;
				// Worked example: type 1 (offset 7) at position 9 reads column 3; 20 stacks read
				// row 21.
				int chanceColumn = (desiredLevel - offsetLevel) + 1;
				// If out of bounds, reset to last row.
				if (stackRow >= rows.length()) {
					stackRow = rows.length() - 1;
				}
				// Go back from current selection until we hit a usable result/percentage.
				JSONArray failstack = rows.getJSONArray(stackRow);
				String result = failstack.getString(chanceColumn);
				if (result.equals("-")) {
					// 100% chance was hit, return a usable percentage.
					while (failstack.getString(chanceColumn).equals("-") && stackRow > 0) {
						stackRow--;
						failstack = rows.getJSONArray(stackRow);
					}
					return getString(R.string.failstack_result, failstack.getString(chanceColumn), failstack.getString(0), failstack.getString(chanceColumn));
				} else {
					// Traverse usable % list.
					while (true) {
						String percentage = failstack.getString(chanceColumn);
						if (stackRow == rows.length()-1 || rows.getJSONArray(stackRow+1).getString(chanceColumn).equals("-")) {
							// End of list, "100%" chance is next.
							return getString(R.string.failstack_result, result, failstack.getString(0), percentage);
						} else {
							stackRow++;
							failstack = rows.getJSONArray(stackRow);
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		// Reached only when the lookup above threw, because both branches of the try return.
		return "This should never happen, seriously: support@developer.example";
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater inflater = getLayoutInflater();
		inflater.inflate(R.layout.activity_stackcalculator, frameLayout);
		prefs = getSharedPreferences("settings", MODE_PRIVATE);
		context = this;
		// Load json stack list from file.
		try {
			InputStream stream = getAssets().open("fs.json");
			// The whole asset is read into one buffer sized by available() and decoded as UTF-8.
			int size = stream.available();
			byte[] buffer = new byte[size];
			stream.read(buffer);
			stream.close();
			String json = new String(buffer, Charset.forName("UTF-8"));
			// On any failure stackTable stays null, and every later lookup falls into the catch in
			// findFailstackResult.
			stackTable = new JSONArray(json);
		} catch (Exception ignored) {
		}
		// Handle UI.
		stackTypeSpinner = findViewById(R.id.stack_type);
		stacksInput = findViewById(R.id.current_stacks);
		levelSpinner = findViewById(R.id.desired_level);
		// A value of -1 means the key was never saved; the inputs are restored only if all three
		// keys exist.
		int stackTypePref = prefs.getInt("failstackTypeNew2", -1);
		int levelPref = prefs.getInt("failstackLevelNew", -1);
		int stacksPref = prefs.getInt("failstackAmount", -1);
		// Setup Input.
		List<String> stackTypeOptions = new ArrayList<>();
		stackTypeOptions.add(getString(R.string.armor_white_blue_yellow));
		stackTypeOptions.add(getString(R.string.weapons_white_blue_yellow));
		stackTypeOptions.add(getString(R.string.enhancement_lifeclothing));
		stackTypeOptions.add(getString(R.string.accessory_gold_blue_unbound));
		stackTypeOptions.add(getString(R.string.accessory_blue_bound));
		stackTypeOptions.add(getString(R.string.accessory_green));
		ArrayAdapter<String> stackTypeAdapter = new ArrayAdapter<>(this, R.layout.view_spinner_item, stackTypeOptions);
		stackTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		stackTypeSpinner.setAdapter(stackTypeAdapter);
		// Max level depends on the stored stack type.
		int max = 20;
		// Uses the same mapping as the selection listener: categories 0 and 1 get 20 levels,
		// category 4 gets 4, and the others get 5. With no stored category (-1), the maximum is
		// 20.
		if (stackTypePref == 4) {
			max = 4;
		} else if (stackTypePref >= 2) {
			max = 5;
		}
		ArrayList<Integer> levelOptions = buildLevelOptions(max);
		ArrayAdapter<Integer> levelAdapter = new ArrayAdapter<>(this, R.layout.view_spinner_item, levelOptions);
		levelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		levelSpinner.setAdapter(levelAdapter);
		stackTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Ignore the initial selection event.
				selectionCount++;
				if (selectionCount <= 1) return;
				// max levels.
				ArrayAdapter<Integer> levelAdapter;
				if (i == 0 || i == 1) {
					// Building a new adapter replaces the level list, so the level range always
					// follows the newly chosen category.
					levelAdapter = new ArrayAdapter<>(context, R.layout.view_spinner_item, buildLevelOptions(20));
				} else if (i == 4) {
					levelAdapter = new ArrayAdapter<>(context, R.layout.view_spinner_item, buildLevelOptions(4));
				} else {
					levelAdapter = new ArrayAdapter<>(context, R.layout.view_spinner_item, buildLevelOptions(5));
				}
				levelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				levelSpinner.setAdapter(levelAdapter);
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		if (stackTypePref != -1 && levelPref != -1 && stacksPref != -1) {
			if (stackTypeSpinner != null && levelSpinner != null && stacksInput != null) {
				// Restore selection.
				stackTypeSpinner.setSelection(stackTypePref);
				// The level adapter built above already matches the stored category, so the
				// restored level position lies within its range.
				levelSpinner.setSelection(levelPref);
				stacksInput.setText(String.valueOf(stacksPref));
				// Search with restored data.
				calculate();
			}
		}
		findViewById(R.id.submit).setOnClickListener((view) -> {
			calculate();
		});
		setTitle(getString(R.string.title_failstack_calculator));
		// Load ads.
		AdView adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
