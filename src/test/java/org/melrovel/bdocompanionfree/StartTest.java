/*
 * Runs the app's launcher path under Robolectric with native graphics. start builds an activity
 * from whatever class an intent's component names and takes it through setup, the test follows at
 * most one forward, and printTexts walks the view tree depth first.
 */
package org.melrovel.bdocompanionfree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): runs the manifest's launcher activity as a phone would, follows where it
 * forwards, lets the screen settle, prints its title and texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensHomeScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, so the test follows whichever activity is the
        // launcher rather than naming one.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = start(launch);
        Intent forwarded = shadowOf(screen).getNextStartedActivity();
        // Only a screen that both forwards and finishes is replaced; a second forward is not
        // followed.
        if (forwarded != null && screen.isFinishing()) {
            screen = start(forwarded);
        }
        // The real sleep gives work off the main thread time to post its results, and idle then
        // runs what is queued on the main looper.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();

        View root = screen.getWindow().getDecorView();
        System.out.println("Title: " + screen.getTitle());
        printTexts(root);
        // setup has laid out the decor view, so its size is the screen's; a zero size would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and a missing target folder makes the
        // stream throw.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Checked last so the texts and the picture are written even when the screen is not
        // MainActivity.
        assertEquals(MainActivity.class, screen.getClass());
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view) {
        // A hidden view's children are skipped too, whether it is invisible or gone.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
