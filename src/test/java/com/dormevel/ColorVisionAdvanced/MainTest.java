/*
 * Covers Main's start-up. This includes the full-screen layout with Preview under DrawOnTop, the
 * default preference row written on first launch and read back later, how a "q1" extra is stored,
 * and how result codes and the back key end the activity.
 */
package com.dormevel.ColorvisionAdvanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;

import com.dormevel.ColorVisionAdvanced.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTest {

    @Test
    public void startShowsFullScreenCameraViewUnderDrawOnTop() {
        Main main = launch();
        assertTrue(content(main).getChildAt(0) instanceof Preview);
        assertTrue(content(main).getChildAt(1) instanceof DrawOnTop);
        assertTrue(shadowOf(main.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
        assertTrue(main.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
    }

    @Test
    public void firstLaunchStoresDefaultsAndLaterLaunchReadsThem() {
        long before = System.currentTimeMillis();
        Main main = launch();
        long[] row = prefsRow(main);
        // On first launch the row holds colorType 4, intensityInt 60, the current time as
        // installDate, and id 1.
        assertEquals(4, row[0]);
        assertEquals(60, row[1]);
        assertTrue(row[2] >= before && row[2] <= System.currentTimeMillis());
        assertEquals(1, row[3]);
        // A first launch shows both toasts; the later launch below shows none.
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.rememberPref)));
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.intro)));
        assertEquals(4, drawOnTop(main).getColorBType());
        assertEquals(60, drawOnTop(main).getIntensityInt());

        // The table is changed directly to prove that the next launch reads the stored row rather
        // than the defaults.
        main.db.execSQL("UPDATE tbl_colorcam_prefs SET intensityInt = ?", new Object[] { 30 });
        ShadowToast.reset();
        Main later = launch();
        assertEquals(30, drawOnTop(later).getIntensityInt());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void launchWithAnswerStoresItAsIdAndKeepsTheRest() {
        launch().db.execSQL("UPDATE tbl_colorcam_prefs SET intensityInt = ?", new Object[] { 30 });
        // A q1 of 3 replaces only id; colorType stays 4, intensityInt stays 30, and DrawOnTop's id
        // becomes 3.
        Main main = launch(new Intent(RuntimeEnvironment.getApplication(), Main.class).putExtra("q1", 3));
        long[] row = prefsRow(main);
        assertEquals(3, row[3]);
        assertEquals(4, row[0]);
        assertEquals(30, row[1]);
        assertEquals(3, drawOnTop(main).getId());
    }

    @Test
    public void backKeyAndResultCodes() {
        Main main = launch();
        // Result code 5 leaves Main running with id 4, while code 7 finishes it.
        main.onActivityResult(0, 5, null);
        assertEquals(4, drawOnTop(main).getId());
        assertFalse(main.isFinishing());
        main.onActivityResult(0, 7, null);
        assertTrue(main.isFinishing());

        Main other = launch();
        // The back key also finishes Main.
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }
}
