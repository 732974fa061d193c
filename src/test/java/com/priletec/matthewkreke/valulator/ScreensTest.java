/*
 * Checks every launcher entry in the app's package. The package manager lists the entries, and
 * their count must equal the number of expected toasts. Each entry's activity is built under
 * Robolectric with the launcher intent aimed at it, and must show its action bar titled with the
 * entry's label. Pressing the value button with the quantity left empty must raise that screen's
 * toast and leave the result blank.
 */
package com.priletec.matthewkreke.valulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Each screen is started from the launcher, opens with its action bar, and turns an empty quantity away. */
    @Test
    public void eachLauncherScreenOpensAndAsksForAQuantity() throws ClassNotFoundException {
        // Keyed by class name so each resolved entry can look up its expected toast; an entry
        // missing from the map gets null, which fails the toast check.
        Map<String, String> toasts = new LinkedHashMap<>();
        toasts.put(SilverOunces.class.getName(), "Enter troy ounces of silver");
        toasts.put(SilverPenny.class.getName(), "Enter pennyweights of silver");
        toasts.put(PlatOunce.class.getName(), "Enter troy ounces of platinum");
        toasts.put(PlatGrams.class.getName(), "Enter grams of platinum");
        toasts.put(PlatGrains.class.getName(), "Enter grains of platinum");
        toasts.put(PladPenny.class.getName(), "Enter pennyweights of palladium");

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // A launcher screen added or removed without updating the map fails here, before any
        // screen is built.
        assertEquals(toasts.size(), entries.size());

        for (ResolveInfo entry : entries) {
            String name = entry.activityInfo.name;
            // asSubclass throws if the entry's class is not an AppCompatActivity, and setup takes
            // the screen through create, start and resume so its views and action bar exist.
            AppCompatActivity activity = Robolectric
                    .buildActivity(Class.forName(name).asSubclass(AppCompatActivity.class),
                            new Intent(launcher).setClassName(entry.activityInfo.packageName, name))
                    .setup().get();
            assertTrue(name, activity.getSupportActionBar().isShowing());
            assertEquals(entry.loadLabel(activity.getPackageManager()), activity.getSupportActionBar().getTitle());

            // Nothing has been typed into the quantity field, so this press exercises the
            // empty-input path.
            activity.findViewById(R.id.btnValulate).performClick();
            assertEquals(name, toasts.get(name), ShadowToast.getTextOfLatestToast());
            assertEquals("", ((TextView) activity.findViewById(R.id.txtResult)).getText().toString());
        }
    }
}
