/*
 * Checks the agreement flow through Main. The dialog shows the EULA asset on the first launch, and
 * accepting closes it while Main keeps running. A second launch then shows no new dialog, while
 * refusing finishes Main.
 */
package com.dormevel.ColorvisionAdvanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class EulaTest extends AppTest {

    @Test
    public void agreementShowsUntilAccepted() throws Exception {
        Main main = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        InputStream in = main.getAssets().open("EULA");
        // The asset is read the same whole-stream way as Eula.readEula, so the two texts must
        // match exactly.
        assertEquals(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper carries out the work posted by the click before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        launch();
        // The latest dialog is still the old one because the accepted flag persisted, so the
        // second launch built none.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void refusingClosesMain() {
        Main main = launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
