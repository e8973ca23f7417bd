/*
 * Base class for the Robolectric tests. launch takes Main through create, start and resume, and
 * the helpers read Main's stored preferences table and the views in its content frame.
 */
package com.dormevel.ColorvisionAdvanced;

import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts Main as the phone would and reads what it stores and shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Milliseconds in one day, used to move the stored install date backwards.
     */
    static final long DAY = 86400000L;

    static Main launch() {
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    static Main launch(Intent intent) {
        return Robolectric.buildActivity(Main.class, intent).setup().get();
    }

    /** The stored preferences row: colorType, intensityInt, installDate, id. */
    static long[] prefsRow(Main main) {
        // The row is read in the table's column order and assumes a row already exists.
        Cursor c = main.db.rawQuery("SELECT * FROM tbl_colorcam_prefs", null);
        c.moveToFirst();
        long[] row = { c.getInt(0), c.getInt(1), c.getLong(2), c.getInt(3) };
        c.close();
        return row;
    }

    static ViewGroup content(Main main) {
        return (ViewGroup) main.findViewById(android.R.id.content);
    }

    static DrawOnTop drawOnTop(Main main) {
        // Child 0 of the content frame is the Preview and child 1 is the DrawOnTop, as MainTest
        // asserts.
        return (DrawOnTop) content(main).getChildAt(1);
    }
}
