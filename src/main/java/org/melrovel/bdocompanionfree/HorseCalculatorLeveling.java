/*
 * Computes how long a horse needs to train from its current level and experience to a chosen
 * higher level, and shows the experience gap, the remaining experience and that time in the result
 * view. onCreate fills the spinners, restores earlier choices from the "settings" preferences, and
 * wires both the submit button and the tier spinner to calculate. A tier change also rebuilds the
 * horse type list by filtering the hard-coded entries on the tier digit in their names. calculate
 * reads every input, takes per-level experience from getExperienceDifference and a base rate from
 * getTrainingRate, adds the clothing and value pack bonuses, scales by the selected entry's notes
 * value and divides. It stores the selections back into preferences only when the whole
 * calculation succeeds, and shows a generic error string on any exception.
 */
package org.melrovel.bdocompanionfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import androidx.core.util.Pair;
import com.bumptech.glide.Glide;
import org.melrovel.bdocompanionfree.util.BossTimerUtil;

/**
 * This class is the horse calculator for leveling a magical horse.
 */
public class HorseCalculatorLeveling extends BaseActivity
{

	private Spinner			tierSpinner; // horse tier
	private Spinner			typeSpinner; // horse type
	private Spinner			levelSpinner; // horse level
	/**
	 * Offers levels 2 to 30, so its value is always a key level of the experience table.
	 */
	private Spinner			desiredLevelSpinner; // horse desired level
	/**
	 * Read as a whole number in calculate; an empty or blank field counts as zero experience.
	 */
	private EditText		experienceField; // horse current experience
	/**
	 * Its position, not its label, indexes the rate table in getTrainingRate.
	 */
	private Spinner			trainingSpinner; // character training level
	private TextView		resultView; // the result of the calculation
	/**
	 * Its position selects the bonus percentage in the switch in calculate, so item order matters.
	 */
	private Spinner			clothingSpinner; // character clothing
	/**
	 * Position 1 (enabled) adds 10 percent of the base rate in calculate.
	 */
	private Spinner			valuePackSpinner; // character value pack
	private Spinner			clothingSpecialSpinner; // character special clothing - increases the rate by 20 percent
	/**
	 * Assigned in onCreate and read by the tier listener, which needs it for Glide.with and the
	 * type adapter.
	 */
	private Context			context;
	/**
	 * Full list of horse entries; the tier listener shows only a filtered copy, and onDestroy sets
	 * this to null.
	 */
	private ArrayList<HorseEntry> horseEntries; // the horse entries
	/**
	 * The "settings" preferences, which hold this screen's choices under keys starting with
	 * "horselevelcalc".
	 */
	private SharedPreferences prefs;

	/**
	 * During the activity's creation.
	 *
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Runs first, so the content frame looked up below can be found.
		super.onCreate(savedInstanceState);

		FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);
		// Every view lookup below depends on this inflation, because the calculator's views live
		// in the inflated layout.
		getLayoutInflater().inflate(R.layout.activity_horsecalculatorleveling, contentFrame);

		prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);

		// result view
		resultView = (TextView) findViewById(R.id.resultText);

		// the horse tier spinner
		tierSpinner = (Spinner) findViewById(R.id.horseTier);

		// the horse type spinner
		typeSpinner = (Spinner) findViewById(R.id.horseType);

		// the horse level spinner
		levelSpinner = (Spinner) findViewById(R.id.horseLevel);

		// the horse desired level spinner
		desiredLevelSpinner = (Spinner) findViewById(R.id.horseDesiredLevel);

		// the horse experience EditText
		experienceField = (EditText) findViewById(R.id.horseExperience);

		// the character training level spinner
		trainingSpinner = (Spinner) findViewById(R.id.charTrainingLevel);

		// the character clothing spinner
		clothingSpinner = (Spinner) findViewById(R.id.charClothing);

		// the character special clothing spinner
		clothingSpecialSpinner = (Spinner) findViewById(R.id.charSpecialClothing);

		// the character value pack spinner
		valuePackSpinner = (Spinner) findViewById(R.id.charValuePack);

		// the horse entries
		horseEntries = buildHorseEntries();

		// Set after the entry list is built and before the tier listener is attached, so the
		// listener's null check passes once it fires.
		context = this;

		// set the keyboard so it doesn't automatically popup
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// set on click listener
		View horseSubmit = findViewById(R.id.horseSubmit);
		// The button only triggers calculate, which reads every field again; no state is kept
		// between presses.
		horseSubmit.setOnClickListener(v -> calculate());

		// populate tier spinner
		ArrayList<Integer> horseTierSpinnerArray = new ArrayList<>();
		// Tiers 1 to 9 match the single digit in each entry name and the tier keys of the
		// experience table.
		for(int i = 1; i<=9; i++)
			horseTierSpinnerArray.add(i);

		// populate level spinner
		ArrayList<Integer> horseLevelSpinnerArray = new ArrayList<>();
		// Current level stops at 29 and desired level starts at 2, so both fall inside table
		// levels 1 to 30, where level 30 maps to 0.
		for(int i = 1; i<=29; i++)
			horseLevelSpinnerArray.add(i);
		
		// populate desired level spinner
		ArrayList<Integer> horseDesiredLevelSpinnerArray = new ArrayList<>();
		for(int i = 2; i<=30; i++)
			horseDesiredLevelSpinnerArray.add(i);
		
		// populate training level spinner
		ArrayList<String> charTrainingLevelSpinnerArray = new ArrayList<>();
		// Produces 99 labels at positions 0 to 98; getTrainingRate defines 53 rates and returns
		// its last rate for every position above 52.
		for(int i = 1; i<100; i++) {
			// The label text comes from BossTimerUtil; calculate uses only the position, never
			// this text.
			charTrainingLevelSpinnerArray.add(BossTimerUtil.formatLevel(this, i));
		}

		// populate clothing spinner
		String[] charClothingSpinnerArray = {getString(R.string.disabled), getString(R.string.silver_embroidered_clothes) + " 0",
				getString(R.string.silver_embroidered_clothes) + " 1", getString(R.string.silver_embroidered_clothes) + " 2", getString(R.string.silver_embroidered_clothes) + " 3",
				getString(R.string.silver_embroidered_clothes) + " 4", getString(R.string.silver_embroidered_clothes) + " 5", getString(R.string.horse_trainer_clothes) + " 0",
				getString(R.string.horse_trainer_clothes) + " 1", getString(R.string.horse_trainer_clothes) + " 2", getString(R.string.horse_trainer_clothes) + " 3",
				getString(R.string.horse_trainer_clothes) + " 4", getString(R.string.horse_trainer_clothes) + " 5", getString(R.string.professional_trainer_clothes)};

		// populate special clothing spinner
		String[] charClothingSpecialSpinnerArray = {getString(R.string.disabled), getString(R.string.enabled)};

		// populate value pack spinner
		String[] valuePackSpinnerArray = {getString(R.string.disabled), getString(R.string.enabled)};

		// tier spinner array adapter
		ArrayAdapter<Integer> tierAdapter = new ArrayAdapter<>(this, R.layout.view_spinner_item, horseTierSpinnerArray);

		// horse level spinner array adapter
		ArrayAdapter<Integer> levelAdapter = new ArrayAdapter<>(this, R.layout.view_spinner_item, horseLevelSpinnerArray);
		
		// horse desired level spinner array adapter
		ArrayAdapter<Integer> desiredLevelAdapter = new ArrayAdapter<>(this, R.layout.view_spinner_item, horseDesiredLevelSpinnerArray);
		
		// horse training level spinner array adapter
		ArrayAdapter<String> trainingAdapter = new ArrayAdapter<>(this, R.layout.view_spinner_item, charTrainingLevelSpinnerArray);
		
		// horse clothing spinner array adapter
		ArrayAdapter<String> clothingAdapter = new ArrayAdapter<>(this, R.layout.view_spinner_item, charClothingSpinnerArray);

		// horse clothing special spinner array adapter
		ArrayAdapter<String> clothingSpecialAdapter = new ArrayAdapter<>(this, R.layout.view_spinner_item, charClothingSpecialSpinnerArray);

		// value pack spinner array adapter
		ArrayAdapter<String> valuePackAdapter = new ArrayAdapter<>(this, R.layout.view_spinner_item, valuePackSpinnerArray);
		
		// tier spinner drop down elements
		tierAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// level spinner drop down elements
		levelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// desired level spinner drop down elements
		desiredLevelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// training level spinner drop down elements
		trainingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// clothing level spinner drop down elements
		clothingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// special clothing spinner drop down elements
		clothingSpecialAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// value pack level spinner drop down elements
		valuePackAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// apply the adapters to the spinner
		tierSpinner.setAdapter(tierAdapter);
		// The type spinner gets no adapter here; the tier listener sets it each time a tier is
		// selected.
		levelSpinner.setAdapter(levelAdapter);
		desiredLevelSpinner.setAdapter(desiredLevelAdapter);
		trainingSpinner.setAdapter(trainingAdapter);
		// Clothing positions are 0 disabled, 1 to 6 silver embroidered 0 to 5, 7 to 12 horse
		// trainer 0 to 5 and 13 professional, matching the cases of the switch in calculate.
		clothingSpinner.setAdapter(clothingAdapter);
		clothingSpecialSpinner.setAdapter(clothingSpecialAdapter);
		valuePackSpinner.setAdapter(valuePackAdapter);

		// Each tier selection rebuilds the type list and then recalculates, so the result follows
		// the tier without pressing submit.
		tierSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
          {
               
               @Override 
               public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) 
               { 
                    // update horse type spinner
     			if (HorseCalculatorLeveling.this.context != null && !HorseCalculatorLeveling.this.isFinishing()){
               	// Position plus one becomes the filter text, e.g. position 3 gives "4" and keeps
               	// the 17 entries T4A to T4Q; a new adapter replaces the previous type selection.
               	typeSpinner.setAdapter(new HorseTypeAdapter(Glide.with(context), context, filterEntriesByTier(String.valueOf(position+1))));
     			
     			// calculate
               	calculate();
     			}
               } 
          
               // With no tier selected, the type list and the result stay as they were.
               @Override 
               public void onNothingSelected(AdapterView<?> adapter) 
               { 

               } 
          });

		// previously selected values
		tierSpinner.setSelection(prefs.getInt("horselevelcalcTier", 0));
	    	// Positions saved by calculate are restored here, defaulting to 0 (the first item)
	    	// when a key has never been written.
	    	levelSpinner.setSelection(prefs.getInt("horselevelcalcLevel", 0));
	    	desiredLevelSpinner.setSelection(prefs.getInt("horselevelcalcDesiredLevel", 0));
	    	// The experience text is restored exactly as typed, including an empty string.
	    	experienceField.setText(prefs.getString("horselevelcalcExperience", ""));
	    	trainingSpinner.setSelection(prefs.getInt("horselevelcalcTrainingLevel", 0));
	    	clothingSpinner.setSelection(prefs.getInt("horselevelcalcClothing", 0));
	    	clothingSpecialSpinner.setSelection(prefs.getInt("horselevelcalcSpecialClothing", 0));
	    	// No key is read for the horse type; that list comes only from the tier listener.
	    	valuePackSpinner.setSelection(prefs.getInt("horselevelcalcValuePack", 0));

		// set the calculator title
		setTitle(getString(R.string.title_horseleveling_calculator));

		// add the adview
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		// Loads a default ad request into the banner view from the layout.
		mAdView.loadAd(adRequest);

	}

	/**
	 * Clear some of the things we made on destroy.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Drops the entry list; filterEntriesByTier iterates this field, so it must not run after
		// this point.
		horseEntries = null;
	}

	/**
	 * Builds the 82 fixed entries: 2 for tier 1, 4 for tier 2, 6 for tier 3, 17 for tier 4, 15 for
	 * tier 5, 21 for tier 6, 9 for tier 7, 5 for tier 8 and 3 for tier 9.
	 */
	private ArrayList<HorseEntry> buildHorseEntries(){
		ArrayList<HorseEntry> horseEntries = new ArrayList<>();
		
		// Each name is "T", the tier digit and a letter; the digit is the only one in the name,
		// which is what the substring filter relies on.
		horseEntries.add (new HorseEntry ("T1A" , "103.0" , "3.19" , 1, 0, 0));
		horseEntries.add (new HorseEntry ("T1B" , "109.0" , "3.38" , 1, 1, 1));
		horseEntries.add (new HorseEntry ("T2A" , "112.0" , "3.48" , 2, 1, 1));
		horseEntries.add (new HorseEntry ("T2B" , "107.5" , "3.33" , 2, 1, 0));
		horseEntries.add (new HorseEntry ("T2C" , "106.0" , "3.28" , 1, 2, 0));
		horseEntries.add (new HorseEntry ("T2D" , "110.5" , "3.43" , 2, 0, 1));
		horseEntries.add (new HorseEntry ("T3A" , "112.0" , "3.48" , 0, 2, 2));
		horseEntries.add (new HorseEntry ("T3B" , "112.0" , "3.48" , 0, 2, 2));
		horseEntries.add (new HorseEntry ("T3C" , "113.5" , "3.53" , 1, 1, 2));
		horseEntries.add (new HorseEntry ("T3D" , "115.0" , "3.58" , 1, 2, 1));
		horseEntries.add (new HorseEntry ("T3E" , "112.0" , "3.48" , 2, 1, 1));
		horseEntries.add (new HorseEntry ("T3F" , "110.5" , "3.43" , 3, 1, 0));
		horseEntries.add (new HorseEntry ("T4A" , "116.5" , "3.64" , 0, 2, 3));
		horseEntries.add (new HorseEntry ("T4B" , "114.0" , "3.55" , 4, 0, 0));
		horseEntries.add (new HorseEntry ("T4C" , "117.5" , "3.68" , 2, 3, 0));
		horseEntries.add (new HorseEntry ("T4D" , "118.0" , "3.69" , 2, 2, 2));
		horseEntries.add (new HorseEntry ("T4E" , "119.5" , "3.75" , 1, 2, 2));
		horseEntries.add (new HorseEntry ("T4F" , "118.5" , "3.71" , 2, 2, 1));
		horseEntries.add (new HorseEntry ("T4G" , "113.5" , "3.53" , 1, 1, 2));
		horseEntries.add (new HorseEntry ("T4H" , "119.5" , "3.75" , 0, 1, 4));
		horseEntries.add (new HorseEntry ("T4I" , "114.0" , "3.55" , 0, 4, 0));
		horseEntries.add (new HorseEntry ("T4J" , "118.5" , "3.71" , 1, 3, 1));
		horseEntries.add (new HorseEntry ("T4K" , "118.5" , "3.71" , 3, 1, 1));
		horseEntries.add (new HorseEntry ("T4L" , "115.0" , "3.58" , 1, 2, 2));
		horseEntries.add (new HorseEntry ("T4M" , "113.5" , "3.53" , 1, 1, 2));
		horseEntries.add (new HorseEntry ("T4N" , "115.0" , "3.58" , 2, 0, 2));
		horseEntries.add (new HorseEntry ("T4O" , "112.0" , "3.48" , 0, 2, 2));
		horseEntries.add (new HorseEntry ("T4P" , "115.0" , "3.58" , 3, 1, 1));
		horseEntries.add (new HorseEntry ("T4Q" , "118.0" , "3.69" , 2, 2, 2));
		horseEntries.add (new HorseEntry ("T5A" , "116.5" , "3.64" , 4, 0, 1));
		horseEntries.add (new HorseEntry ("T5B" , "118.0" , "3.69" , 2, 2, 2));
		horseEntries.add (new HorseEntry ("T5C" , "118.0" , "3.69" , 4, 1, 1));
		horseEntries.add (new HorseEntry ("T5D" , "117.5" , "3.68" , 3, 2, 0));
		horseEntries.add (new HorseEntry ("T5E" , "118.0" , "3.69" , 0, 3, 3));
		horseEntries.add (new HorseEntry ("T5F" , "118.5" , "3.71" , 2, 2, 1));
		horseEntries.add (new HorseEntry ("T5G" , "116.5" , "3.64" , 2, 1, 2));
		horseEntries.add (new HorseEntry ("T5H" , "113.5" , "3.53" , 1, 4, 1));		
		horseEntries.add (new HorseEntry ("T5I" , "123.0" , "3.9" , 2, 2, 2));
		horseEntries.add (new HorseEntry ("T5J" , "117.5" , "3.68" , 0, 5, 0));
		horseEntries.add (new HorseEntry ("T5K" , "122.5" , "3.88" , 0, 0, 5));
		horseEntries.add (new HorseEntry ("T5L" , "117.5" , "3.68" , 0, 5, 0));
		horseEntries.add (new HorseEntry ("T5M" , "115.0" , "3.58" , 0, 4, 2));
		horseEntries.add (new HorseEntry ("T5N" , "121.0" , "3.81" , 4, 2, 0));
		horseEntries.add (new HorseEntry ("T5O" , "118.0" , "3.69" , 2, 2, 2));
		horseEntries.add (new HorseEntry ("T6A" , "121.0" , "3.81" , 0, 6, 0));
		horseEntries.add (new HorseEntry ("T6B" , "121.0" , "3.81" , 3, 2, 2));
		horseEntries.add (new HorseEntry ("T6C" , "118.0" , "3.69" , 3, 3, 1));
		horseEntries.add (new HorseEntry ("T6D" , "118.0" , "3.69" , 0, 3, 3));
		horseEntries.add (new HorseEntry ("T6E" , "119.5" , "3.75" , 2, 3, 2));
		horseEntries.add (new HorseEntry ("T6F" , "116.5" , "3.64" , 0, 5, 2));
		horseEntries.add (new HorseEntry ("T6G" , "122.5" , "3.88" , 3, 0, 3));
		horseEntries.add (new HorseEntry ("T6H" , "125.5" , "4.01" , 3, 2, 3));
		horseEntries.add (new HorseEntry ("T6I" , "124.5" , "3.96" , 2, 5, 0));
		horseEntries.add (new HorseEntry ("T6J" , "121.0" , "3.81" , 3, 2, 2));
		horseEntries.add (new HorseEntry ("T6K" , "121.0" , "3.81" , 3, 2, 2));
		horseEntries.add (new HorseEntry ("T6L" , "118.0" , "3.69" , 0, 3, 3));
		horseEntries.add (new HorseEntry ("T6M" , "116.5" , "3.64" , 4, 3, 0));
		horseEntries.add (new HorseEntry ("T6N" , "127.0" , "4.08" , 3, 0, 4));
		horseEntries.add (new HorseEntry ("T6O" , "122.5" , "3.88" , 3, 3, 2));
		horseEntries.add (new HorseEntry ("T6P" , "128.0" , "4.13" , 5, 2, 0));
		horseEntries.add (new HorseEntry ("T6Q" , "122.5" , "3.88" , 3, 3, 2));
		horseEntries.add (new HorseEntry ("T6R" , "118.0" , "3.69" , 1, 4, 2));
		horseEntries.add (new HorseEntry ("T6S" , "122.5" , "3.88" , 3, 3, 2));
		horseEntries.add (new HorseEntry ("T6T" , "121.0" , "3.81" , 3, 2, 2));
		horseEntries.add (new HorseEntry ("T6U" , "122.5" , "3.88" , 3, 3, 2));
		horseEntries.add (new HorseEntry ("T7A" , "128.7" , "4.18" , 7, 0, 0));
		horseEntries.add (new HorseEntry ("T7B" , "131.5" , "4.30" , 0, 0, 7));
		horseEntries.add (new HorseEntry ("T7C" , "127.3" , "4.10" , 0, 7, 0));
		horseEntries.add (new HorseEntry ("T7D" , "127.0" , "4.08" , 0, 3, 5));
		horseEntries.add (new HorseEntry ("T7E" , "121.0" , "3.81" , 0, 5, 3));
		horseEntries.add (new HorseEntry ("T7F" , "127.0" , "3.94" , 3, 3, 3));
		horseEntries.add (new HorseEntry ("T7G" , "124.0" , "4.08" , 4, 2, 2));
		horseEntries.add (new HorseEntry ("T7H" , "125.5" , "4.08" , 4, 3, 2));
		horseEntries.add (new HorseEntry ("T7I" , "127.0" , "4.01" , 0, 3, 5));
		horseEntries.add (new HorseEntry ("T8A" , "131.5" , "4.30" , 0, 3, 6));
		horseEntries.add (new HorseEntry ("T8B" , "128.5" , "4.15" , 2, 3, 4));
		horseEntries.add (new HorseEntry ("T8C" , "128.8" , "4.18" , 0, 8, 0));
		horseEntries.add (new HorseEntry ("T8D" , "130.0" , "4.23" , 5, 1, 3));
		horseEntries.add (new HorseEntry ("T8E" , "136.0" , "4.55" , 0, 0, 8));
		horseEntries.add (new HorseEntry ("T9A" , "133.0" , "4.38" , 0, 0, 8));
		horseEntries.add (new HorseEntry ("T9B" , "137.0" , "4.64" , 0, 0, 8));
		horseEntries.add (new HorseEntry ("T9C" , "130.0" , "4.23" , 0, 8, 0));

		// Returned in insertion order, which is also the order the type spinner shows within each
		// tier.
		return horseEntries;
	}
	
	/**
	 * Filters horse entries whose tier contains the given text.
	 *
	 * @param filterLetter
	 * @return
	 */
	private ArrayList<HorseEntry> filterEntriesByTier(String filterLetter){
		// Each call builds a fresh list, so the adapter never shares the master list.
		ArrayList<HorseEntry> newHorseEntries = new ArrayList<>();
		
		for(HorseEntry horseEntry : horseEntries){
			// Plain substring match on the name, e.g. "9" keeps T9A, T9B and T9C; text found in no
			// name yields an empty list.
			if(horseEntry.name.contains(filterLetter)){
				newHorseEntries.add(horseEntry);
			}
		}
		
		// An empty result leaves the type spinner without a selected item, which makes calculate
		// show the generic error.
		return newHorseEntries;
	}

	/**
	 * Calculates the amount of time required for leveling a horse.
	 */
	private void calculate(){
		// Stays zero when the rate is not positive, and is otherwise rounded to four decimals
		// below.
		double horseTimeHours = 0;

		double horseExperienceRate = 0.00D;
		double currentLevelExperience = 0.00D;
		double desiredLevelExperience = 0.00D;
		double currentExperience = 0.00D;
		double experienceLeft = 0.00D;

		// Base training rate for the selected training level, before any clothing or value pack
		// bonus.
		double perIncreasedRide = 0.0;
		
		try{
			// Any text other than blank goes to Integer.parseInt, so a decimal such as 12.5 or a
			// value above 2147483647 throws and the catch shows the generic error.
			if(!experienceField.getText().toString().trim().isEmpty())
				currentExperience = Integer.parseInt(experienceField.getText().toString());


			// get training modifiers
			perIncreasedRide = getTrainingRate(trainingSpinner.getSelectedItemPosition());

			// the horse total experience remaining from the current level
			currentLevelExperience = getExperienceDifference(Integer.parseInt(levelSpinner.getSelectedItem().toString()), Integer.parseInt(tierSpinner.getSelectedItem().toString()));

		}catch(Exception e){resultView.setText(R.string.error_generic); return;}
		
		// Table value of the current level minus the typed experience, an intermediate that the
		// next steps reuse.
		experienceLeft = currentLevelExperience - currentExperience;

		// the horse total experience remaining from desired level
	    	try {
	    	    // A second lookup for the desired level at the same tier; a failure here also
	    	    // returns before anything is shown or saved.
	    	    desiredLevelExperience = getExperienceDifference(Integer.parseInt(desiredLevelSpinner.getSelectedItem().toString()), Integer.parseInt(tierSpinner.getSelectedItem().toString()));
	    	}catch(Exception e) {
	    	    // Returning here keeps the preferences unchanged for a failed calculation.
	    	    resultView.setText(R.string.error_generic); return;
	    	}

		// the experience required from current level to desired level
		double levelDifferenceExperience = 0.00D;
		// The typed experience cancels out, so this equals currentLevelExperience minus
		// desiredLevelExperience; the next step subtracts the typed experience once. For tier 1,
		// level 1 and desired 30 it is 1563500 - 0 = 1563500, and 500000 typed leaves 1063500. A
		// desired level below the current one makes it negative.
		levelDifferenceExperience = experienceLeft - (desiredLevelExperience - currentExperience);

		// the actual remaining experience
		experienceLeft = levelDifferenceExperience - currentExperience;

		// Every bonus below is a fraction of the base rate and adds to it, so the bonuses never
		// compound on each other.
		try{

			// special clothing increases the training rate by 20 percent
			int charSpecialClothingSelection = clothingSpecialSpinner.getSelectedItemPosition();
			// The unmodified base, used when special clothing is off.
			double increasedRide = perIncreasedRide;

			// Position 1 means enabled and adds 20 percent of the base rate, e.g. 491.0 becomes
			// 589.2.
			if(charSpecialClothingSelection == 1)
				increasedRide = perIncreasedRide * 0.2D + perIncreasedRide;

			// value pack increases the training rate by 10 percent
			if(valuePackSpinner.getSelectedItemPosition() == 1) {
				// Ten percent of the base rate, not of the already raised rate, e.g. 491.0 * 0.1 =
				// 49.1 on top of 589.2 gives 638.3.
				increasedRide += perIncreasedRide * 0.1D;
			}

			// Fraction of the base rate added for the selected clothing; zero means none.
			double clothingExperiencePercentage = 0D;

			// Example: base 491.0 with special clothing, value pack and case 6 gives 491 * (1 +
			// 0.2 + 0.1 + 0.4) = 834.7, which is then multiplied by the selected entry's notes
			// value times 60.
			switch(clothingSpinner.getSelectedItemPosition()){
				case 1: clothingExperiencePercentage = (double)5/100; break; // silver embroided 0
				case 2: clothingExperiencePercentage = (double)10/100; break; // silver embroided 1
				case 3: clothingExperiencePercentage = (double)15/100; break; // silver embroided 2
				case 4: clothingExperiencePercentage = (double)20/100; break; // silver embroided 3
				case 5: clothingExperiencePercentage = (double)25/100; break; // silver embroided 4
				case 6: clothingExperiencePercentage = (double)40/100; break; // silver embroided 5
				case 7: clothingExperiencePercentage = (double)7/100; break; // horse trainer clothes 0
				case 8: clothingExperiencePercentage = (double)13/100; break; // horse trainer clothes 1
				case 9: clothingExperiencePercentage = (double)19/100; break; // horse trainer clothes 2
				case 10: clothingExperiencePercentage = (double)25/100; break; // horse trainer clothes 3
				case 11: clothingExperiencePercentage = (double)31/100; break; // horse trainer clothes 4
				case 12: clothingExperiencePercentage = (double)40/100; break; // horse trainer clothes 5
				// Position 13 adds 18 percent, e.g. 0.18 * 500.8 = 90.144 on a base of 500.8.
				case 13: clothingExperiencePercentage = (double)18/100; break; // professional horse trainer
				// Covers position 0 (disabled) and any position outside 1 to 13, such as -1 when
				// nothing is selected.
				default: clothingExperiencePercentage = 0D; break;
			}

	 		// add the clothing bonus of the base training rate
	 		if(clothingExperiencePercentage != 0D)
	 			increasedRide += clothingExperiencePercentage * perIncreasedRide;

			// for experience added
			 horseExperienceRate = increasedRide * (Double.parseDouble(((HorseEntry)typeSpinner.getSelectedItem()).notes)*60D);

		}
		catch(Exception e) {resultView.setText(R.string.error_generic);return;}

		// Showing the result and saving the selections share one try, so any failure here shows
		// the generic error instead.
		try{
			// The result view is made visible on every successful path, including the zero-rate
			// case.
			resultView.setVisibility(View.VISIBLE);
			// Shows at most three decimals and no grouping separator, e.g. 1563500 prints as
			// "1563500"; the decimal symbol follows the default locale.
			DecimalFormat dformat = new DecimalFormat("##0.###");
			// A rate of zero or below would divide into an infinite or negative time, so this
			// branch shows the fixed text "0.0" with the two experience values.
			if(horseExperienceRate <= 0) resultView.setText(getString(R.string.horseleveling_result,dformat.format(levelDifferenceExperience), dformat.format(experienceLeft), "0.0"));
			else {
				// the required time, rounded to four decimals
				long scaledHours = Math.round(experienceLeft / horseExperienceRate * 10000);
				// Rounds to four decimals, which the three-decimal format rounds again, e.g.
				// 1063500 / 400000 = 2.65875, scaled 26587.5 rounds to 26588, giving 2.6588 and
				// then "2.659".
				horseTimeHours = (double)scaledHours / 10000;
				resultView.setText(getString(R.string.horseleveling_result,dformat.format(levelDifferenceExperience), dformat.format(experienceLeft), dformat.format(horseTimeHours)));
			}

			// save our values
			SharedPreferences.Editor e = prefs.edit();
			e.putInt("horselevelcalcTier", tierSpinner.getSelectedItemPosition());
			e.putInt("horselevelcalcLevel", levelSpinner.getSelectedItemPosition());
			e.putInt("horselevelcalcDesiredLevel", desiredLevelSpinner.getSelectedItemPosition());
			// Saves the raw text, so restoring it gives back exactly what was typed.
			e.putString("horselevelcalcExperience", experienceField.getText().toString());
			e.putInt("horselevelcalcTrainingLevel", trainingSpinner.getSelectedItemPosition());
			e.putInt("horselevelcalcClothing", clothingSpinner.getSelectedItemPosition());
			e.putInt("horselevelcalcSpecialClothing", clothingSpecialSpinner.getSelectedItemPosition());
			e.putInt("horselevelcalcValuePack", valuePackSpinner.getSelectedItemPosition());
			// Writes synchronously; the returned success flag is not checked.
			e.commit();

		}catch(Exception e){resultView.setText(R.string.error_generic); return;}

	}

	 /**
	  * Maps a training spinner position to a base rate that rises by 1.4 per step, 491.0 + 1.4 *
	  * position, e.g. position 10 gives 505.0.
	  */
	 public double getTrainingRate(int selectedId) {
	     // Holds 53 rates at indexes 0 to 52; the trailing numbers label the training level each
	     // index stands for.
	     double[] rates = {
	         491.0, // 1
	         492.4, // 2
	         493.8, // 3
	         495.2, // 4
	         496.6, // 5
	         498.0, // 6
	         499.4, // 7
	         500.8, // 8
	         502.2, // 9

	         503.6, // 10
	         505.0, // 11
	         506.4, // 12
	         507.8, // 13
	         509.2, // 14
	         510.6, // 15
	         512.0, // 16
	         513.4, // 17
	         514.8, // 18
	         516.2, // 19

	         517.6, // 20
	         519.0, // 21
	         520.4, // 22
	         521.8, // 23
	         523.2, // 24
	         524.6, // 25
	         526.0, // 26
	         527.4, // 27
	         528.8, // 28
	         530.2, // 29

	         531.6, // 30
	         533.0, // 31
	         534.4, // 32
	         535.8, // 33
	         537.2, // 34
	         538.6, // 35
	         540.0, // 36
	         541.4, // 37
	         542.8, // 38
	         544.2, // 39

	         545.6, // 40
	         547.0, // 41
	         548.4, // 42
	         549.8, // 43
	         551.2, // 44
	         552.6, // 45
	         554.0, // 46
	         555.4, // 47
	         556.8, // 48
	         558.2, // 49

	         559.6, // 50
	         561.0, // 51
	         562.4, // 52
	         563.8, // 53
	     };
	     // If the selectedId is out of range, return the last defined rate
	     if (selectedId > 52) {
	         // Positions 53 to 98 of the training spinner all get 563.8, the rate at index 52.
	         return rates[52];
	     }
	     // A negative position, such as -1 with no selection, throws
	     // ArrayIndexOutOfBoundsException, which calculate catches.
	     return rates[selectedId];
	 }

	 /**
	  * Looks up a fixed experience value for a level from 1 to 30 and a tier from 1 to 9; the
	  * value falls as the level rises and is 0 at level 30. calculate subtracts two lookups, e.g.
	  * tier 1 level 28 gives 258555 and level 29 gives 133575, a gap of 124980.
	  */
	 public double getExperienceDifference(int level, int tier) {
	     // Rebuilt with all 270 entries on every call; lookups work because androidx Pair compares
	     // both members in equals and hashCode.
	     HashMap<Pair, Integer> pairs = new HashMap<>();

	     // Each block holds one level across tiers 1 to 9, so within a block the value grows with
	     // the tier.
	     pairs.put(new Pair<>(1, 1), 1563500);
	     pairs.put(new Pair<>(1, 2), 3124025);
	     pairs.put(new Pair<>(1, 3), 4684625);
	     pairs.put(new Pair<>(1, 4), 6245150);
	     pairs.put(new Pair<>(1, 5), 7795750);
	     pairs.put(new Pair<>(1, 6), 9366275);
	     pairs.put(new Pair<>(1, 7), 10926875);
	     pairs.put(new Pair<>(1, 8), 12487400);
	     pairs.put(new Pair<>(1, 9), 14048000);

	     pairs.put(new Pair<>(2, 1), 1560895);
	     pairs.put(new Pair<>(2, 2), 3118920);
	     pairs.put(new Pair<>(2, 3), 4677015);
	     pairs.put(new Pair<>(2, 4), 6235040);
	     pairs.put(new Pair<>(2, 5), 7783135);
	     pairs.put(new Pair<>(2, 6), 9351160);
	     pairs.put(new Pair<>(2, 7), 10909255);
	     pairs.put(new Pair<>(2, 8), 12467280);
	     pairs.put(new Pair<>(2, 9), 14025375);

	     pairs.put(new Pair<>(3, 1), 1555775);
	     pairs.put(new Pair<>(3, 2), 3108780);
	     pairs.put(new Pair<>(3, 3), 4661855);
	     pairs.put(new Pair<>(3, 4), 6214860);
	     pairs.put(new Pair<>(3, 5), 7757935);
	     pairs.put(new Pair<>(3, 6), 9320940);
	     pairs.put(new Pair<>(3, 7), 10874015);
	     pairs.put(new Pair<>(3, 8), 12427020);
	     pairs.put(new Pair<>(3, 9), 13980095);

	     pairs.put(new Pair<>(4, 1), 1548105);
	     pairs.put(new Pair<>(4, 2), 3093545);
	     pairs.put(new Pair<>(4, 3), 4639050);
	     pairs.put(new Pair<>(4, 4), 6184490);
	     pairs.put(new Pair<>(4, 5), 7719995);
	     pairs.put(new Pair<>(4, 6), 9275435);
	     pairs.put(new Pair<>(4, 7), 10820940);
	     pairs.put(new Pair<>(4, 8), 12366380);
	     pairs.put(new Pair<>(4, 9), 13911885);

	     pairs.put(new Pair<>(5, 1), 1537845);
	     pairs.put(new Pair<>(5, 2), 3073125);
	     pairs.put(new Pair<>(5, 3), 4608470);
	     pairs.put(new Pair<>(5, 4), 6143750);
	     pairs.put(new Pair<>(5, 5), 7669095);
	     pairs.put(new Pair<>(5, 6), 9214375);
	     pairs.put(new Pair<>(5, 7), 10749720);
	     pairs.put(new Pair<>(5, 8), 12285000);
	     pairs.put(new Pair<>(5, 9), 13820345);

	     pairs.put(new Pair<>(6, 1), 1524930);
	     pairs.put(new Pair<>(6, 2), 3047400);
	     pairs.put(new Pair<>(6, 3), 4569930);
	     pairs.put(new Pair<>(6, 4), 6092400);
	     pairs.put(new Pair<>(6, 5), 7614930);
	     pairs.put(new Pair<>(6, 6), 9137400);
	     pairs.put(new Pair<>(6, 7), 10659930);
	     pairs.put(new Pair<>(6, 8), 12182400);
	     pairs.put(new Pair<>(6, 9), 13704930);

	     pairs.put(new Pair<>(7, 1), 1509290);
	     pairs.put(new Pair<>(7, 2), 3016220);
	     pairs.put(new Pair<>(7, 3), 4523210);
	     pairs.put(new Pair<>(7, 4), 6030140);
	     pairs.put(new Pair<>(7, 5), 7537130);
	     pairs.put(new Pair<>(7, 6), 9044060);
	     pairs.put(new Pair<>(7, 7), 10551050);
	     pairs.put(new Pair<>(7, 8), 12057980);
	     pairs.put(new Pair<>(7, 9), 13564970);

	     pairs.put(new Pair<>(8, 1), 1490830);
	     pairs.put(new Pair<>(8, 2), 2979405);
	     pairs.put(new Pair<>(8, 3), 4468035);
	     pairs.put(new Pair<>(8, 4), 5956610);
	     pairs.put(new Pair<>(8, 5), 7445240);
	     pairs.put(new Pair<>(8, 6), 8933815);
	     pairs.put(new Pair<>(8, 7), 10422445);
	     pairs.put(new Pair<>(8, 8), 11911020);
	     pairs.put(new Pair<>(8, 9), 13399650);

	     pairs.put(new Pair<>(9, 1), 1469450);
	     pairs.put(new Pair<>(9, 2), 2936745);
	     pairs.put(new Pair<>(9, 3), 4404095);
	     pairs.put(new Pair<>(9, 4), 5871390);
	     pairs.put(new Pair<>(9, 5), 7338740);
	     pairs.put(new Pair<>(9, 6), 8806035);
	     pairs.put(new Pair<>(9, 7), 10273385);
	     pairs.put(new Pair<>(9, 8), 11740680);
	     pairs.put(new Pair<>(9, 9), 13208030);

	     pairs.put(new Pair<>(10, 1), 1445025);
	     pairs.put(new Pair<>(10, 2), 2888000);
	     pairs.put(new Pair<>(10, 3), 4331025);
	     pairs.put(new Pair<>(10, 4), 5774000);
	     pairs.put(new Pair<>(10, 5), 7217025);
	     pairs.put(new Pair<>(10, 6), 8660000);
	     pairs.put(new Pair<>(10, 7), 10103025);
	     pairs.put(new Pair<>(10, 8), 11546000);
	     pairs.put(new Pair<>(10, 9), 12989025);

	     pairs.put(new Pair<>(11, 1), 1417425);
	     pairs.put(new Pair<>(11, 2), 2832900);
	     pairs.put(new Pair<>(11, 3), 4248425);
	     pairs.put(new Pair<>(11, 4), 5663900);
	     pairs.put(new Pair<>(11, 5), 7079425);
	     pairs.put(new Pair<>(11, 6), 8494900);
	     pairs.put(new Pair<>(11, 7), 9910425);
	     pairs.put(new Pair<>(11, 8), 11325900);
	     pairs.put(new Pair<>(11, 9), 12741425);

	     pairs.put(new Pair<>(12, 1), 1386495);
	     pairs.put(new Pair<>(12, 2), 2771145);
	     pairs.put(new Pair<>(12, 3), 4155840);
	     pairs.put(new Pair<>(12, 4), 5540490);
	     pairs.put(new Pair<>(12, 5), 6925185);
	     pairs.put(new Pair<>(12, 6), 8309835);
	     pairs.put(new Pair<>(12, 7), 9694530);
	     pairs.put(new Pair<>(12, 8), 11079180);
	     pairs.put(new Pair<>(12, 9), 12463875);

	     pairs.put(new Pair<>(13, 1), 1352075);
	     pairs.put(new Pair<>(13, 2), 2702405);
	     pairs.put(new Pair<>(13, 3), 4052780);
	     pairs.put(new Pair<>(13, 4), 5403110);
	     pairs.put(new Pair<>(13, 5), 6753485);
	     pairs.put(new Pair<>(13, 6), 8103815);
	     pairs.put(new Pair<>(13, 7), 9454190);
	     pairs.put(new Pair<>(13, 8), 10804520);
	     pairs.put(new Pair<>(13, 9), 12154895);

	     pairs.put(new Pair<>(14, 1), 1313980);
	     pairs.put(new Pair<>(14, 2), 2626320);
	     pairs.put(new Pair<>(14, 3), 3938700);
	     pairs.put(new Pair<>(14, 4), 5251040);
	     pairs.put(new Pair<>(14, 5), 6563420);
	     pairs.put(new Pair<>(14, 6), 7875760);
	     pairs.put(new Pair<>(14, 7), 9188140);
	     pairs.put(new Pair<>(14, 8), 10500480);
	     pairs.put(new Pair<>(14, 9), 11812860);

	     pairs.put(new Pair<>(15, 1), 1272020);
	     pairs.put(new Pair<>(15, 2), 2542500);
	     pairs.put(new Pair<>(15, 3), 3813020);
	     pairs.put(new Pair<>(15, 4), 5083500);
	     pairs.put(new Pair<>(15, 5), 6354020);
	     pairs.put(new Pair<>(15, 6), 7624500);
	     pairs.put(new Pair<>(15, 7), 8895020);
	     pairs.put(new Pair<>(15, 8), 10165500);
	     pairs.put(new Pair<>(15, 9), 11436020);

	     pairs.put(new Pair<>(16, 1), 1225980);
	     pairs.put(new Pair<>(16, 2), 2450525);
	     pairs.put(new Pair<>(16, 3), 3675105);
	     pairs.put(new Pair<>(16, 4), 4899650);
	     pairs.put(new Pair<>(16, 5), 6124230);
	     pairs.put(new Pair<>(16, 6), 7348775);
	     pairs.put(new Pair<>(16, 7), 8573355);
	     pairs.put(new Pair<>(16, 8), 9797900);
	     pairs.put(new Pair<>(16, 9), 11022480);

	     pairs.put(new Pair<>(17, 1), 1175640);
	     pairs.put(new Pair<>(17, 2), 2349945);
	     pairs.put(new Pair<>(17, 3), 3524285);
	     pairs.put(new Pair<>(17, 4), 4698590);
	     pairs.put(new Pair<>(17, 5), 5872930);
	     pairs.put(new Pair<>(17, 6), 7047235);
	     pairs.put(new Pair<>(17, 7), 8221575);
	     pairs.put(new Pair<>(17, 8), 9395880);
	     pairs.put(new Pair<>(17, 9), 10570220);

	     pairs.put(new Pair<>(18, 1), 1120755);
	     pairs.put(new Pair<>(18, 2), 2240280);
	     pairs.put(new Pair<>(18, 3), 3359835);
	     pairs.put(new Pair<>(18, 4), 4479360);
	     pairs.put(new Pair<>(18, 5), 5598915);
	     pairs.put(new Pair<>(18, 6), 6718440);
	     pairs.put(new Pair<>(18, 7), 7837995);
	     pairs.put(new Pair<>(18, 8), 8957520);
	     pairs.put(new Pair<>(18, 9), 10077075);

	     pairs.put(new Pair<>(19, 1), 1061075);
	     pairs.put(new Pair<>(19, 2), 2121020);
	     pairs.put(new Pair<>(19, 3), 3180995);
	     pairs.put(new Pair<>(19, 4), 4240940);
	     pairs.put(new Pair<>(19, 5), 5300915);
	     pairs.put(new Pair<>(19, 6), 6360860);
	     pairs.put(new Pair<>(19, 7), 7420835);
	     pairs.put(new Pair<>(19, 8), 8480780);
	     pairs.put(new Pair<>(19, 9), 9540755);

	     pairs.put(new Pair<>(20, 1), 996325);
	     pairs.put(new Pair<>(20, 2), 1991625);
	     pairs.put(new Pair<>(20, 3), 2986950);
	     pairs.put(new Pair<>(20, 4), 3982250);
	     pairs.put(new Pair<>(20, 5), 4977575);
	     pairs.put(new Pair<>(20, 6), 5972875);
	     pairs.put(new Pair<>(20, 7), 6968200);
	     pairs.put(new Pair<>(20, 8), 7963500);
	     pairs.put(new Pair<>(20, 9), 8958825);

	     pairs.put(new Pair<>(21, 1), 926225);
	     pairs.put(new Pair<>(21, 2), 1851525);
	     pairs.put(new Pair<>(21, 3), 2776850);
	     pairs.put(new Pair<>(21, 4), 3702150);
	     pairs.put(new Pair<>(21, 5), 4627475);
	     pairs.put(new Pair<>(21, 6), 5552775);
	     pairs.put(new Pair<>(21, 7), 6478100);
	     pairs.put(new Pair<>(21, 8), 7403400);
	     pairs.put(new Pair<>(21, 9), 8328725);

	     pairs.put(new Pair<>(22, 1), 850470);
	     pairs.put(new Pair<>(22, 2), 1700120);
	     pairs.put(new Pair<>(22, 3), 2549790);
	     pairs.put(new Pair<>(22, 4), 3399440);
	     pairs.put(new Pair<>(22, 5), 4249110);
	     pairs.put(new Pair<>(22, 6), 5098760);
	     pairs.put(new Pair<>(22, 7), 5948430);
	     pairs.put(new Pair<>(22, 8), 6798080);
	     pairs.put(new Pair<>(22, 9), 7647750);

	     pairs.put(new Pair<>(23, 1), 768750);
	     pairs.put(new Pair<>(23, 2), 1536780);
	     pairs.put(new Pair<>(23, 3), 2304830);
	     pairs.put(new Pair<>(23, 4), 3072860);
	     pairs.put(new Pair<>(23, 5), 3840910);
	     pairs.put(new Pair<>(23, 6), 4608940);
	     pairs.put(new Pair<>(23, 7), 5376990);
	     pairs.put(new Pair<>(23, 8), 6145020);
	     pairs.put(new Pair<>(23, 9), 6913070);

	     pairs.put(new Pair<>(24, 1), 680730);
	     pairs.put(new Pair<>(24, 2), 1360845);
	     pairs.put(new Pair<>(24, 3), 2040975);
	     pairs.put(new Pair<>(24, 4), 2721090);
	     pairs.put(new Pair<>(24, 5), 3401220);
	     pairs.put(new Pair<>(24, 6), 4081335);
	     pairs.put(new Pair<>(24, 7), 4761465);
	     pairs.put(new Pair<>(24, 8), 5441580);
	     pairs.put(new Pair<>(24, 9), 6121710);

	     pairs.put(new Pair<>(25, 1), 586070);
	     pairs.put(new Pair<>(25, 2), 1171625);
	     pairs.put(new Pair<>(25, 3), 1757195);
	     pairs.put(new Pair<>(25, 4), 2342750);
	     pairs.put(new Pair<>(25, 5), 2928320);
	     pairs.put(new Pair<>(25, 6), 3513875);
	     pairs.put(new Pair<>(25, 7), 4099445);
	     pairs.put(new Pair<>(25, 8), 4685000);
	     pairs.put(new Pair<>(25, 9), 5270570);

	     pairs.put(new Pair<>(26, 1), 484405);
	     pairs.put(new Pair<>(26, 2), 968400);
	     pairs.put(new Pair<>(26, 3), 1452405);
	     pairs.put(new Pair<>(26, 4), 1936400);
	     pairs.put(new Pair<>(26, 5), 2420405);
	     pairs.put(new Pair<>(26, 6), 2904400);
	     pairs.put(new Pair<>(26, 7), 3388405);
	     pairs.put(new Pair<>(26, 8), 3872400);
	     pairs.put(new Pair<>(26, 9), 4356405);

	     pairs.put(new Pair<>(27, 1), 375365);
	     pairs.put(new Pair<>(27, 2), 750420);
	     pairs.put(new Pair<>(27, 3), 1125485);
	     pairs.put(new Pair<>(27, 4), 1500540);
	     pairs.put(new Pair<>(27, 5), 1875605);
	     pairs.put(new Pair<>(27, 6), 2250660);
	     pairs.put(new Pair<>(27, 7), 2625725);
	     pairs.put(new Pair<>(27, 8), 3000780);
	     pairs.put(new Pair<>(27, 9), 3375845);

	     pairs.put(new Pair<>(28, 1), 258555);
	     pairs.put(new Pair<>(28, 2), 516905);
	     pairs.put(new Pair<>(28, 3), 775260);
	     pairs.put(new Pair<>(28, 4), 1033610);
	     pairs.put(new Pair<>(28, 5), 1291965);
	     pairs.put(new Pair<>(28, 6), 1550315);
	     pairs.put(new Pair<>(28, 7), 1808670);
	     pairs.put(new Pair<>(28, 8), 2067020);
	     pairs.put(new Pair<>(28, 9), 2325375);

	     pairs.put(new Pair<>(29, 1), 133575);
	     pairs.put(new Pair<>(29, 2), 267045);
	     pairs.put(new Pair<>(29, 3), 400520);
	     pairs.put(new Pair<>(29, 4), 533990);
	     pairs.put(new Pair<>(29, 5), 667465);
	     pairs.put(new Pair<>(29, 6), 800935);
	     pairs.put(new Pair<>(29, 7), 934410);
	     pairs.put(new Pair<>(29, 8), 1067880);
	     pairs.put(new Pair<>(29, 9), 1201355);

	     // Every tier maps level 30 to 0, so choosing 30 as the desired level makes the gap equal
	     // to the whole value of the current level.
	     pairs.put(new Pair<>(30, 1), 0);
	     pairs.put(new Pair<>(30, 2), 0);
	     pairs.put(new Pair<>(30, 3), 0);
	     pairs.put(new Pair<>(30, 4), 0);
	     pairs.put(new Pair<>(30, 5), 0);
	     pairs.put(new Pair<>(30, 6), 0);
	     pairs.put(new Pair<>(30, 7), 0);
	     pairs.put(new Pair<>(30, 8), 0);
	     pairs.put(new Pair<>(30, 9), 0);

	     // A missing key returns null, and unboxing it to double throws NullPointerException,
	     // which the callers in calculate catch.
	     return pairs.get(new Pair<>(level, tier));

	 }
}
