/*
 * Drives the market screen through its price and amount fields, its value pack box and its fame
 * spinner, and reads the result after each step. run() fills both fields and presses submit.
 * result() only reads the text, so it follows the check box and the spinner, which recalculate
 * without a submit.
 */
package org.melrovel.bdocompanionfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    private MarketActivity market;

    // Job 18: price and amount give the payout; the value pack box recalculates at once.
    @Test
    public void payoutWithValuePack() {
        market = Screens.open(MarketActivity.class);
        // 1,000,000 x 2 is 2,000,000 gross; the payout without the value pack is 1,300,000, and
        // checking the box raises it to 1,690,000, which is 1.3 times that.
        assertEquals("Value Pack: Disabled\nYou receive: 1,300,000.00 silver", run("1000000", "2"));
        ((CheckBox) market.findViewById(R.id.checkBoxValuePack)).setChecked(true);
        assertEquals("Value Pack: Enabled\nYou receive: 1,690,000.00 silver", result());
        // reopening restores the inputs and the result
        market = Screens.open(MarketActivity.class);
        // No run() call here, so the text comes only from what the new screen restored.
        assertEquals("Value Pack: Enabled\nYou receive: 1,690,000.00 silver", result());
    }

    // Rule: each fame tier adds its bonus on top of the value pack; empty, unparsable or both-zero
    // fields show nothing.
    @Test
    public void fameTiersAndEmptyFields() {
        market = Screens.open(MarketActivity.class);
        // Each pair is price then amount; isShown() is false when the result view or any parent is
        // not visible.
        for (String[] fields : new String[][] {{"", ""}, {"", "2"}, {"1000", ""}, {"0", "0"}, {".", "2"}}) {
            run(fields[0], fields[1]);
            assertFalse(market.findViewById(R.id.marketResult).isShown());
        }
        ((CheckBox) market.findViewById(R.id.checkBoxValuePack)).setChecked(true);
        run("1000000", "2");
        String[] payouts = {"1,690,000.00", "1,698,450.00", "1,706,900.00", "1,715,350.00"};
        // Each tier step adds the same 8,450 at this input, so tier 3 gives 1,690,000 + 3 x 8,450
        // = 1,715,350.
        for (int tier = 0; tier < 4; tier++) {
            ((Spinner) market.findViewById(R.id.familyFameBonus)).setSelection(tier);
            Screens.settle();
            assertEquals("Value Pack: Enabled\nYou receive: " + payouts[tier] + " silver", result());
        }
        // A zero price with a nonzero amount is not the both-zero case, so the result stays shown
        // and the zero total is formatted as ".00".
        assertEquals("Value Pack: Enabled\nYou receive: .00 silver", run("0", "5"));
    }

    private String run(String price, String amount) {
        ((EditText) market.findViewById(R.id.marketSellPrice)).setText(price);
        ((EditText) market.findViewById(R.id.marketSellAmount)).setText(amount);
        market.findViewById(R.id.marketSubmit).performClick();
        return result();
    }

    private String result() {
        return ((TextView) market.findViewById(R.id.marketResult)).getText().toString();
    }
}
