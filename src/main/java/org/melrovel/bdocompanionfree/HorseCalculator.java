/*
 * Computes horse breeding outcomes. The user picks a male and a female horse by tier, type and
 * level, plus a multiplier. calculate() turns tiers, levels and multiplier into one breeding
 * value, picks a fixed offspring-tier distribution string for the one-unit bucket the value falls
 * in, and shows icons of matching horses. The table from loadHorses() is held in the horses field
 * and shared by two methods: filterHorses() checks candidates against the parents' summed ranks,
 * and horsesMatching() fills each type spinner when its tier spinner changes. onCreate() must wire
 * the views and load that table before any listener fires, and it reads back the spinner positions
 * and multiplier that calculate() saves to the "settings" preferences.
 */
package org.melrovel.bdocompanionfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.melrovel.bdocompanionfree.util.BossTimerUtil;
import com.bumptech.glide.request.RequestOptions;

/**
 * Inherits the content_frame container from BaseActivity, and onCreate() inflates this screen's
 * layout into it.
 */
public class HorseCalculator extends BaseActivity {
    /**
     * Set to this in onCreate(); the tier listeners check it for null before passing it to Glide
     * and HorseTypeAdapter.
     */
    private Context context;
    private SharedPreferences prefs;
    private Spinner maleTypeSpinner;
    private Spinner maleTierSpinner;
    private Spinner maleLevelSpinner;
    private Spinner femaleTypeSpinner;
    private Spinner femaleTierSpinner;
    private Spinner femaleLevelSpinner;
    private TextView resultText;
    private SeekBar multiplierBar;
    private TextView breedingRateText;
    /**
     * Per-level weight in the breeding value. 14 is the starting value and the fallback when
     * nothing is saved; every seek bar change replaces it with the bar's progress.
     */
    private int multiplier = 14;

    /**
     * Full horse table built once by loadHorses() in onCreate(). filterHorses() and
     * horsesMatching() only read it, and it is not reassigned afterwards.
     */
    private ArrayList<HorseEntry> horses;

    /**
     * Runs on the submit button and on every seek bar change. It reads the type spinners as
     * HorseEntry objects and parses the tier and level spinner labels as integers, which are 1 to
     * 8 and 1 to 30 as built in onCreate(). Any exception in the body ends the run in the catch
     * block.
     */
    private void calculate() {
        try {
            HorseEntry maleHorse = (HorseEntry) maleTypeSpinner.getSelectedItem();
            HorseEntry femaleHorse = (HorseEntry) femaleTypeSpinner.getSelectedItem();
            int maleTier = Integer.parseInt(maleTierSpinner.getSelectedItem().toString());
            int maleLevel = Integer.parseInt(maleLevelSpinner.getSelectedItem().toString());
            int femaleTier = Integer.parseInt(femaleTierSpinner.getSelectedItem().toString());
            int femaleLevel = Integer.parseInt(femaleLevelSpinner.getSelectedItem().toString());

            // Combined breeding value of both parents, used to pick the offspring tier distribution
            double breedingValue = maleTier * 65 + 100 + multiplier * (double)maleLevel;
            // Each parent's term is scaled by 100 and the total divided by 10000, so the net
            // result is (male term + female term) / 100. For example, tier 1 and level 1 on both
            // sides at multiplier 14 gives (65+100+14) + (65+130+14) = 388, which is 3.88 and
            // falls in the lowest bucket.
            breedingValue = breedingValue * 100;
            // The female term adds 130 where the male term adds 100, so every pair starts from a
            // fixed base of 2.30 after the final division.
            breedingValue += (femaleTier * 65 + 130 + multiplier * (double)femaleLevel) * 100;
            breedingValue = breedingValue / 10000;

            String ratio;
            // Every branch below assigns this, so the gallery loop always gets a list.
            ArrayList<HorseEntry> filteredHorses = null;

            // The buckets are half-open ranges, one unit wide, checked in ascending order. Each
            // branch depends on the earlier ones having failed, so reordering them changes the
            // result. Tier 8, level 30 on both sides at multiplier 14 gives breedingValue 21.1,
            // which lands in the final else.
            if (breedingValue < 4) {
                // Each ratio string is shown as written. The tier array passed with it lists
                // exactly the tiers named in that string, in ascending order, and this also sets
                // the order of icons in the gallery.
                ratio = "1F (33%) 2M (67%)";
                filteredHorses = filterHorses(maleHorse, femaleHorse, new int[] {1, 2});
            } else if (breedingValue < 5) {
                ratio = "2M (45%) 2F (55%)";
                filteredHorses = filterHorses(maleHorse, femaleHorse, new int[] {2});
            } else if (breedingValue < 6) {
                ratio = "2M (8%) 2F (52%) 3M (40%)";
                filteredHorses = filterHorses(maleHorse, femaleHorse, new int[] {2, 3});
            } else if (breedingValue < 7) {
                ratio = "2F (26%) 3M (38%) 3F (36%)";
                filteredHorses = filterHorses(maleHorse, femaleHorse, new int[] {2, 3});
            } else if (breedingValue < 8) {
                ratio = "3M (34%) 3F (39%) 4M (27%)";
                filteredHorses = filterHorses(maleHorse, femaleHorse, new int[] {3, 4});
            } else if (breedingValue < 9) {
                ratio = "3M (10%) 3F (35%) 4M (30%) 4F (25%)";
                filteredHorses = filterHorses(maleHorse, femaleHorse, new int[] {3, 4});
            } else if (breedingValue < 10) {
                ratio = "3F (22%) 4M (27%) 4F (32%) 5M (19%)";
                filteredHorses = filterHorses(maleHorse, femaleHorse, new int[] {3, 4, 5});
            } else if (breedingValue < 11) {
                ratio = "3F (4%) 4M (25%) 4F (29%) 5M (24%) 5F (18%)";
                filteredHorses = filterHorses(maleHorse, femaleHorse, new int[] {3, 4, 5});
            } else if (breedingValue < 12) {
                ratio = "4M (11%) 4F (26%) 5M (23%) 5F (26%) 6M (14%)";
                filteredHorses = filterHorses(maleHorse, femaleHorse, new int[] {4, 5, 6});
            } else if (breedingValue < 13) {
                ratio = "4F (21%) 5M (21%) 5F (24%) 6M (21%) 6F (13%)";
                filteredHorses = filterHorses(maleHorse, femaleHorse, new int[] {4, 5, 6});
            } else if (breedingValue < 14) {
                ratio = "4F (6%) 5M (19%) 5F (23%) 6M (19%) 6F (23%) 7M (10%)";
                filteredHorses = filterHorses(maleHorse, femaleHorse, new int[] {4, 5, 6, 7});
            } else if (breedingValue < 15) {
                ratio = "5M (12%) 5F (21%) 6M (18%) 6F (21%) 7M (18%) 7F (10%)";
                filteredHorses = filterHorses(maleHorse, femaleHorse, new int[] {5, 6, 7});
            } else if (breedingValue < 16) {
                ratio = "5F (24%) 6M (21%) 6F (24%) 7M (20%) 7F (11%)";
                filteredHorses = filterHorses(maleHorse, femaleHorse, new int[] {5, 6, 7});
            } else if (breedingValue < 17) {
                ratio = "5F (12%) 6M (24%) 6F (28%) 7M (24%) 7F (12%)";
                filteredHorses = filterHorses(maleHorse, femaleHorse, new int[] {5, 6, 7});
            } else if (breedingValue < 18) {
                ratio = "6M (18%) 6F (26%) 7M (22%) 7F (26%) 8M (8%)";
                filteredHorses = filterHorses(maleHorse, femaleHorse, new int[] {6, 7, 8});
            } else if (breedingValue < 19) {
                ratio = "6M (3%) 6F (24%) 7M (21%) 7F (24%) 8M (21%) 8F (7%)";
                filteredHorses = filterHorses(maleHorse, femaleHorse, new int[] {6, 7, 8});
            } else if (breedingValue < 20) {
                ratio = "6F (16%) 7M (24%) 7F (28%) 8M (24%) 8F (8%)";
                filteredHorses = filterHorses(maleHorse, femaleHorse, new int[] {6, 7, 8});
            } else {
                // Open-ended: any value of 20 or more, however large the multiplier, gets this
                // distribution.
                ratio = "7M (28%) 7F (33%) 8M (28%) 8F (11%)";
                filteredHorses = filterHorses(maleHorse, femaleHorse, new int[] {7, 8});
            }

            // The result area is shown only after parsing and the bucket choice have succeeded.
            findViewById(R.id.resultContainer).setVisibility(View.VISIBLE);

            // horse_result receives both tier/level pairs first and the ratio string last, in that
            // argument order.
            resultText.setText(getString(R.string.horse_result, maleTier, maleLevel, femaleTier, femaleLevel, ratio));

            // Spinner positions are stored rather than values: position p means tier p+1 or level
            // p+1. onCreate() hands these positions straight back to setSelection().
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putInt("horsecalcMultiplier", multiplier);
            prefsEditor.putInt("horsecalcMaleType", maleTypeSpinner.getSelectedItemPosition());
            prefsEditor.putInt("horsecalcMaleTier", maleTierSpinner.getSelectedItemPosition());
            prefsEditor.putInt("horsecalcMaleLevel", maleLevelSpinner.getSelectedItemPosition());
            prefsEditor.putInt("horsecalcFemaleType", femaleTypeSpinner.getSelectedItemPosition());
            prefsEditor.putInt("horsecalcFemaleTier", femaleTierSpinner.getSelectedItemPosition());
            prefsEditor.putInt("horsecalcFemaleLevel", femaleLevelSpinner.getSelectedItemPosition());
            // commit() writes synchronously on the UI thread, and this runs on every seek bar step
            // as well as on submit.
            prefsEditor.commit();

            ((LinearLayout)findViewById(R.id.resultGallery)).removeAllViews();
            // Icon edge length is 45 dp passed through BossTimerUtil.dpToPx, used as both width
            // and height in the Glide override below.
            int size = BossTimerUtil.dpToPx(this, 45f);
            // One vertical cell per candidate, in the order filterHorses() returned them. The name
            // is added before the image, so the label sits above the icon.
            for (HorseEntry h : filteredHorses) {
                LinearLayout l = new LinearLayout(HorseCalculator.this);
                l.setOrientation(LinearLayout.VERTICAL);
                ImageView img = new ImageView(HorseCalculator.this);
                // Loads a drawable resource by URI, using the horse name in lower case, so T3C
                // maps to drawable t3c. Every name in loadHorses() therefore needs a drawable of
                // that name in this package.
                RequestBuilder<Drawable> request = Glide.with(HorseCalculator.this).load("android.resource://org.melrovel.bdocompanionfree/drawable/" + h.name.toLowerCase());
                request.apply(RequestOptions.overrideOf(size, size));
                request.into(img);
                TextView name = new TextView(HorseCalculator.this);
                name.setText(h.name);
                name.setGravity(Gravity.CENTER_HORIZONTAL);
                l.addView(name);
                l.addView(img);
                ((LinearLayout)findViewById(R.id.resultGallery)).addView(l);
            }

        } catch (Exception e) {
            // Only the result text changes here. The gallery, its visibility and the saved
            // preferences keep whatever state they reached before the exception.
            resultText.setText(R.string.error_generic);
        }


    }

    /**
     * Builds the fixed horse table. Each name is T, one tier digit and a letter. filterHorses()
     * and horsesMatching() find a horse's tier by searching its name for that digit, so a name
     * holding a second digit would match more than one tier.
     */
    private ArrayList<HorseEntry> loadHorses() {
        ArrayList<HorseEntry> horses = new ArrayList<>();
        horses.add(new HorseEntry("T1A", "103.0", "103.0", 1, 0, 0));
        horses.add(new HorseEntry("T1B", "109.0", "109.0", 1, 1, 1));
        horses.add(new HorseEntry("T2A", "112.0", "112.0", 2, 1, 1));
        horses.add(new HorseEntry("T2B", "107.5", "110.5", 2, 1, 0));
        horses.add(new HorseEntry("T2C", "106.0", "112.0", 1, 2, 0));
        horses.add(new HorseEntry("T2D", "110.5", "107.5", 2, 0, 1));
        horses.add(new HorseEntry("T3A", "112.0", "112.0", 0, 2, 2));
        horses.add(new HorseEntry("T3B", "112.0", "112.0", 0, 2, 2));
        horses.add(new HorseEntry("T3C", "113.5", "110.5", 1, 1, 2));
        horses.add(new HorseEntry("T3D", "115.0", "113.5", 1, 2, 1));
        horses.add(new HorseEntry("T3E", "112.0", "112.0", 2, 1, 1));
        horses.add(new HorseEntry("T3F", "110.5", "113.5", 3, 1, 0));
        horses.add(new HorseEntry("T4A", "116.5", "113.5", 0, 2, 3));
        horses.add(new HorseEntry("T4B", "114.0", "112.0", 4, 0, 0));
        horses.add(new HorseEntry("T4C", "117.5", "119.5", 2, 3, 0));
        horses.add(new HorseEntry("T4D", "118.0", "118.0", 2, 2, 2));
        horses.add(new HorseEntry("T4E", "119.5", "115.0", 1, 2, 2));
        horses.add(new HorseEntry("T4F", "118.5", "116.5", 2, 2, 1));
        horses.add(new HorseEntry("T4G", "113.5", "110.5", 1, 1, 2));
        horses.add(new HorseEntry("T4H", "119.5", "110.5", 0, 1, 4));
        horses.add(new HorseEntry("T4I", "114.0", "118.0", 0, 4, 0));
        horses.add(new HorseEntry("T4J", "118.5", "118.0", 1, 3, 1));
        horses.add(new HorseEntry("T4K", "118.5", "115.0", 3, 1, 1));
        horses.add(new HorseEntry("T4L", "115.0", "115.0", 1, 2, 2));
        horses.add(new HorseEntry("T4M", "113.5", "110.5", 1, 1, 2));
        horses.add(new HorseEntry("T4N", "115.0", "109.0", 2, 0, 2));
        horses.add(new HorseEntry("T4O", "112.0", "112.0", 0, 2, 2));
        horses.add(new HorseEntry("T4P", "115.0", "115.0", 3, 1, 1));
        horses.add(new HorseEntry("T4Q", "118.0", "118.0", 2, 2, 2));
        horses.add(new HorseEntry("T5A", "116.5", "113.5", 4, 0, 1));
        horses.add(new HorseEntry("T5B", "118.0", "118.0", 2, 2, 2));
        horses.add(new HorseEntry("T5C", "118.0", "118.0", 4, 1, 1));
        horses.add(new HorseEntry("T5D", "117.5", "118.0", 3, 2, 0));
        horses.add(new HorseEntry("T5E", "118.0", "118.0", 0, 3, 3));
        horses.add(new HorseEntry("T5F", "118.5", "116.5", 2, 2, 1));
        horses.add(new HorseEntry("T5G", "116.5", "113.5", 2, 1, 2));
        horses.add(new HorseEntry("T5H", "113.5", "122.5", 1, 4, 1));
        horses.add(new HorseEntry("T5I", "123.0", "118.0", 2, 2, 2));
        horses.add(new HorseEntry("T5J", "117.5", "122.5", 0, 5, 0));
        horses.add(new HorseEntry("T5K", "122.5", "107.5", 0, 0, 5));
        horses.add(new HorseEntry("T5L", "117.5", "122.5", 0, 5, 0));
        horses.add(new HorseEntry("T5M", "115.0", "121.0", 0, 4, 2));
        horses.add(new HorseEntry("T5N", "121.0", "121.0", 4, 2, 0));
        horses.add(new HorseEntry("T5O", "118.0", "118.0", 2, 2, 2));
        horses.add(new HorseEntry("T6A", "121.0", "127.0", 0, 6, 0));
        horses.add(new HorseEntry("T6B", "121.0", "121.0", 3, 2, 2));
        horses.add(new HorseEntry("T6C", "118.0", "124.0", 3, 3, 1));
        horses.add(new HorseEntry("T6D", "118.0", "118.0", 0, 3, 3));
        horses.add(new HorseEntry("T6E", "119.5", "122.5", 2, 3, 2));
        horses.add(new HorseEntry("T6F", "116.5", "125.5", 0, 5, 2));
        horses.add(new HorseEntry("T6G", "122.5", "113.5", 3, 0, 3));
        horses.add(new HorseEntry("T6H", "125.5", "122.5", 3, 2, 3));
        horses.add(new HorseEntry("T6I", "124.5", "128.5", 2, 5, 0));
        horses.add(new HorseEntry("T6J", "121.0", "121.0", 3, 2, 2));
        horses.add(new HorseEntry("T6K", "121.0", "121.0", 3, 2, 2));
        horses.add(new HorseEntry("T6L", "118.0", "118.0", 0, 3, 3));
        horses.add(new HorseEntry("T6M", "116.5", "125.5", 4, 3, 0));
        horses.add(new HorseEntry("T6N", "127.0", "115.0", 3, 0, 4));
        horses.add(new HorseEntry("T6O", "122.5", "125.5", 3, 3, 2));
        horses.add(new HorseEntry("T6P", "128.0", "124.0", 5, 2, 0));
        horses.add(new HorseEntry("T6Q", "122.5", "125.5", 3, 3, 2));
        horses.add(new HorseEntry("T6R", "118.0", "124.0", 1, 4, 2));
        horses.add(new HorseEntry("T6S", "122.5", "125.5", 3, 3, 2));
        horses.add(new HorseEntry("T6T", "121.0", "121.0", 3, 2, 2));
        horses.add(new HorseEntry("T6U", "122.5", "125.5", 3, 3, 2));
        horses.add(new HorseEntry("T7A", "128.7", "121.0", 7, 0, 0));
        horses.add(new HorseEntry("T7B", "131.5", "110.5", 0, 0, 7));
        horses.add(new HorseEntry("T7C", "127.3", "131.5", 0, 7, 0));
        horses.add(new HorseEntry("T7D", "127.0", "121.0", 0, 3, 5));
        horses.add(new HorseEntry("T7E", "121.0", "127.0", 0, 5, 3));
        horses.add(new HorseEntry("T7F", "127.0", "127.0", 3, 3, 3));
        horses.add(new HorseEntry("T7G", "124.0", "124.0", 4, 2, 2));
        horses.add(new HorseEntry("T7H", "125.5", "128.5", 4, 3, 2));
        horses.add(new HorseEntry("T7I", "127.0", "121.0", 0, 3, 5));
        horses.add(new HorseEntry("T8A", "131.5", "131.5", 0, 3, 6));
        horses.add(new HorseEntry("T8B", "128.5", "125.5", 2, 3, 4));
        horses.add(new HorseEntry("T8C", "128.8", "136.0", 0, 8, 0));
        horses.add(new HorseEntry("T8D", "130.0", "124.0", 5, 1, 3));
        horses.add(new HorseEntry("T8E", "136.0", "112.0", 0, 0, 8));

        return horses;
    }

    /**
     * Parent limits are the per-rank sums of the two selected horses; for example, rankA values of
     * 1 and 2 give maxA 3. For each requested tier in turn, the method scans the whole table and
     * keeps a horse of that tier when at least one of its positive ranks is within the matching
     * limit. For example, a candidate with rankA 4 and rankC 1 fails A against maxA 3 but passes
     * if maxC is at least 1.
     */
    private ArrayList<HorseEntry> filterHorses(HorseEntry maleHorse, HorseEntry femaleHorse, int[] tiers) {
        int maxA = maleHorse.rankA + femaleHorse.rankA;
        int maxC = maleHorse.rankC + femaleHorse.rankC;
        int maxB = maleHorse.rankB + femaleHorse.rankB;

        ArrayList<HorseEntry> h = new ArrayList<>();
        for (int t : tiers) {
            for (HorseEntry horse : horses) {
                // && binds tighter than ||, so each rank is tested as its own
                // positive-and-within-limit pair. A horse whose three ranks are all zero is never
                // kept.
                if (horse.name.contains(String.valueOf(t)) &&
                        (horse.rankA > 0 && horse.rankA <= maxA ||
                                horse.rankC > 0 && horse.rankC <= maxC ||
                                horse.rankB > 0 && horse.rankB <= maxB)) {
                    h.add(horse);
                }
            }
        }
        return h;
    }

    /**
     * Substring match on the name. The tier listeners pass the tier number as text, so "3" returns
     * every T3 entry in table order.
     */
    private ArrayList<HorseEntry> horsesMatching(String pieceOfName) {
        ArrayList<HorseEntry> h = new ArrayList<>();
        for (HorseEntry horse : horses) {
            if (horse.name.contains(pieceOfName))
                h.add(horse);
        }
        return h;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // content_frame comes from BaseActivity's layout, and this screen's layout is inflated
        // into it rather than set with setContentView.
        FrameLayout frameLayout = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_horsecalculator, frameLayout);
        // The same "settings" file that calculate() writes to.
        prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);

        maleTypeSpinner = (Spinner) findViewById(R.id.horse_male_type);
        maleTierSpinner = (Spinner) findViewById(R.id.horseMaleTier);
        maleLevelSpinner = (Spinner) findViewById(R.id.horseMaleLevel);
        femaleTypeSpinner = (Spinner) findViewById(R.id.horse_female_type);
        femaleTierSpinner = (Spinner) findViewById(R.id.horseFemaleTier);
        femaleLevelSpinner = (Spinner) findViewById(R.id.horseFemaleLevel);
        resultText = (TextView) findViewById(R.id.resultText);
        multiplierBar = (SeekBar) findViewById(R.id.horseMultiplier);
        breedingRateText = (TextView) findViewById(R.id.horseBreedingRate);

        context = this;

        // Must be loaded before the tier listeners below run, since they call horsesMatching() on
        // this list.
        horses = loadHorses();

        breedingRateText.setText(getString(R.string.horse_breeding_multiplier, multiplier));
        // Attached before the saved progress is restored at the end of onCreate(). Restoring a
        // different value therefore fires onProgressChanged and runs a full calculate().
        multiplierBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The raw progress becomes the multiplier, so its range is whatever maximum the
                // layout gives the bar. At 0, levels stop affecting the breeding value.
                multiplier = i;
                breedingRateText.setText(getString(R.string.horse_breeding_multiplier, multiplier));
                calculate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        findViewById(R.id.horseSubmit).setOnClickListener((v)-> calculate());

        // Tiers 1 to 8 and levels 1 to 30; calculate() parses these labels back to integers.
        ArrayList<Integer> tiers = new ArrayList<Integer>();
        for (int t=1; t<=8; t++) {
            tiers.add(t);
        }
        ArrayList<Integer> levels = new ArrayList<Integer>();
        for (int l=1; l<=30; l++) {
            levels.add(l);
        }

        // The male and female spinners of each pair share one adapter and one list, but each
        // spinner keeps its own selection.
        ArrayAdapter tierAdapter = new ArrayAdapter<Integer>(this, R.layout.view_spinner_item, tiers);
        ArrayAdapter levelAdapter = new ArrayAdapter<Integer>(this, R.layout.view_spinner_item, levels);
        tierAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        levelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        maleTierSpinner.setAdapter(tierAdapter);
        maleLevelSpinner.setAdapter(levelAdapter);
        femaleTierSpinner.setAdapter(tierAdapter);
        femaleLevelSpinner.setAdapter(levelAdapter);

        maleTierSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skipped once the activity is finishing, so Glide.with is not called for an
                // activity that is going away.
                if (context == null || isFinishing()) return;
                // Rebuilds the male type list from horses whose name contains the chosen tier
                // (position 0 gives "1") and replaces the adapter on every tier change.
                maleTypeSpinner.setAdapter(new HorseTypeAdapter(Glide.with(context), context, horsesMatching(String.valueOf(position+1))));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        femaleTierSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (context == null || isFinishing()) return;
                // Same as the male listener, for the female type spinner.
                femaleTypeSpinner.setAdapter(new HorseTypeAdapter(Glide.with(context), context, horsesMatching(String.valueOf(position+1))));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The multiplier falls back to 14 when nothing is saved, and each spinner position falls
        // back to 0, the first entry of its list.
        multiplierBar.setProgress(prefs.getInt("horsecalcMultiplier", multiplier));
        maleTypeSpinner.setSelection(prefs.getInt("horsecalcMaleType", 0));
        maleTierSpinner.setSelection(prefs.getInt("horsecalcMaleTier", 0));
        maleLevelSpinner.setSelection(prefs.getInt("horsecalcMaleLevel", 0));
        femaleTypeSpinner.setSelection(prefs.getInt("horsecalcFemaleType", 0));
        femaleTierSpinner.setSelection(prefs.getInt("horsecalcFemaleTier", 0));
        femaleLevelSpinner.setSelection(prefs.getInt("horsecalcFemaleLevel", 0));

        setTitle(getString(R.string.title_horse_calculator));
        // Loads a banner into the layout's adView with a default request.
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
