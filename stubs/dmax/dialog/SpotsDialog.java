// Stand-in for the SpotsDialog loading dialog (dmax.dialog.SpotsDialog): a plain spinner and message.
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SpotsDialog {

    private SpotsDialog() {
    }

    public static class Builder {
        private Context context;
        private int themeId;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /** The style is applied over the context's theme, as for any dialog theme. */
        public Builder setTheme(int themeId) {
            this.themeId = themeId;
            return this;
        }

        public AlertDialog build() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, themeId);
            Context themed = builder.getContext();
            int padding = Math.round(24 * themed.getResources().getDisplayMetrics().density);

            LinearLayout layout = new LinearLayout(themed);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(padding, padding, padding, padding);
            // A platform ProgressBar stands where the library draws its animated spots, and the
            // message below is fixed.
            layout.addView(new ProgressBar(themed));
            TextView message = new TextView(themed);
            message.setText("Loading...");
            message.setPadding(padding, 0, 0, 0);
            layout.addView(message);

            return builder.setView(layout).create();
        }
    }
}
