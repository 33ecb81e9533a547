/*
 * Computes marketplace income from a unit price and a quantity. It applies a 65% payout, an
 * optional 1.3x Value Pack multiplier and a Family Fame bonus chosen in a spinner. calculate is
 * the single path for every input: the Value Pack checkbox, the spinner selection and the submit
 * button each call it, and onCreate calls it again when a saved price and amount exist. Each
 * successful calculation writes the spinner position, price and amount to the "settings"
 * preferences. The checkbox writes "valuepack" itself, so the next launch restores the last
 * inputs.
 */
package org.melrovel.bdocompanionfree;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MarketActivity extends BaseActivity {
	private Spinner familyFameSpinner;
	private CheckBox valuePackCheckBox;
	private EditText sellPriceInput, sellAmountInput;
	private SharedPreferences prefs;
	private TextView resultText;
	private void calculate() {
		double sellPrice;
		double sellAmount;
		try {
			// An empty or non-numeric field throws here; the catch below returns and leaves the
			// previous result on screen.
			sellPrice = Double.parseDouble(sellPriceInput.getText().toString());
			sellAmount = Double.parseDouble(sellAmountInput.getText().toString());
			// Only both being zero skips the calculation; a single zero still shows and saves a
			// zero result.
			if (sellPrice == 0 && sellAmount == 0) return;
		} catch (Exception e) {
			return;
		}
		// Marketplace payout is 65% of the sale (x1.3 with Value Pack).
		double familyFameBonus = 1;
		// Position 0 and any position other than 1 to 3 keep the factor at 1.
		if (familyFameSpinner.getSelectedItemPosition() == 1) {
			// Family Fame Bonus 0.5%.
			familyFameBonus = 1.005;
		} else if (familyFameSpinner.getSelectedItemPosition() == 2) {
			// Family Fame Bonus 1.0%.
			familyFameBonus = 1.01;
		} else if (familyFameSpinner.getSelectedItemPosition() == 3) {
			// Family Fame Bonus 1.5%.
			familyFameBonus = 1.015;
		}
		boolean vp = valuePackCheckBox.isChecked();
		// Worked example: price 100,000 and amount 10 give 650,000; with Value Pack that becomes
		// 845,000, and with spinner position 2 (x1.01) it becomes 853,450.
		double payout = sellPrice * sellAmount * 0.65;
		double result = vp ? payout * 1.3 : payout;
		result = result * familyFameBonus;
		// The pattern gives two decimals and thousands grouping, for example "853,450.00", with
		// separators that follow the default locale.
		DecimalFormat decimalFormat = new DecimalFormat("#,###.00");
		// The enabled/disabled label comes from the stored "valuepack" flag, which the checkbox
		// listener commits before it calls calculate.
		int vpEnabled = prefs.getBoolean("valuepack", false) ? R.string.enabled : R.string.disabled;
		String vpText = getString(vpEnabled);
		resultText.setVisibility(View.VISIBLE);
		resultText.setText(getString(R.string.market_result, vpText, decimalFormat.format(result)));
		prefs.edit().putInt("marketFamilyFameBonus", familyFameSpinner.getSelectedItemPosition()).commit();
		// Price and amount are stored truncated to int, so an entry of 12.9 is restored as "12".
		prefs.edit().putString("marketSellPrice", String.valueOf((int)sellPrice)).commit();
		prefs.edit().putString("marketSellAmount", String.valueOf((int)sellAmount)).commit();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater inflater = getLayoutInflater();
		inflater.inflate(R.layout.activity_market, frameLayout);
		// Input Elements
		resultText = findViewById(R.id.marketResult);
		prefs = getSharedPreferences("settings", MODE_PRIVATE);
		valuePackCheckBox = findViewById(R.id.checkBoxValuePack);
		boolean vpEnabled = prefs.getBoolean("valuepack", false);
		valuePackCheckBox.setChecked(vpEnabled);
		valuePackCheckBox.setOnCheckedChangeListener((v, b) -> {
			// The flag is committed before calculate runs, so the result label reads the new
			// state.
			prefs.edit().putBoolean("valuepack", b).commit();
			calculate();
		});
		// Family Fame Bonus.
		List<String> familyFameBonus = new ArrayList<>();
		familyFameBonus.add(getString(R.string.disabled));
		// The list order must match the positions that calculate maps to bonus factors: 1, 2 and 3
		// give +0.5%, +1.0% and +1.5%.
		familyFameBonus.add("1000-3999 (+0.5%)");
		familyFameBonus.add("4000-6999 (+1.0%)");
		familyFameBonus.add("7000+ (+1.5%)");
		ArrayAdapter<String> faAdapter = new ArrayAdapter<>(this, R.layout.view_spinner_item, familyFameBonus);
		faAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		familyFameSpinner = findViewById(R.id.familyFameBonus);
		familyFameSpinner.setAdapter(faAdapter);
		familyFameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				calculate();
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		// Prices.
		sellPriceInput = findViewById(R.id.marketSellPrice);
		sellAmountInput = findViewById(R.id.marketSellAmount);
		String sellPrice = prefs.getString("marketSellPrice", null);
		String sellAmount = prefs.getString("marketSellAmount", null);
		// Fields are restored only when both price and amount were saved, which happens only after
		// a successful calculation.
		if (sellPrice != null && sellAmount != null) {
			int familyFamePref = prefs.getInt("marketFamilyFameBonus", 0);
			// A stored position outside 0..3 falls back to 0, because the spinner has only four
			// entries.
			int sanitizedSelection = (familyFamePref >= 0 && familyFamePref <= 3) ? familyFamePref : 0;
			familyFameSpinner.setSelection(sanitizedSelection);
			sellPriceInput.setText(sellPrice);
			sellAmountInput.setText(sellAmount);
			calculate();
		}
		findViewById(R.id.marketSubmit).setOnClickListener((view) -> {
			calculate();
		});
		setTitle(getString(R.string.title_market_calculator));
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
