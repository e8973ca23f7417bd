/*
 * Checks when the end-of-evaluation question appears and where its answer goes. The question stays
 * hidden ten days after install, shows after fifteen, and stays hidden once a package named as in
 * masterKey is installed. Ticking a box and pressing Next restarts Main with "q1", which is then
 * stored as the row's id.
 */
package com.dormevel.ColorvisionAdvanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;

import com.dormevel.ColorVisionAdvanced.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class QuestionTest extends AppTest {

    /** Launches Main after the stored install date was moved the given number of days back. */
    static Main launchInstalledDaysAgo(int days) {
        // The first launch creates the row, and installDate is then moved back; days * DAY is
        // computed in long, so 15 days is 1296000000 ms.
        launch().db.execSQL("UPDATE tbl_colorcam_prefs SET installDate = ?",
                new Object[] { System.currentTimeMillis() - days * DAY });
        // Dialogs from the first launch are cleared, so questionShown sees only the relaunch.
        ShadowDialog.reset();
        return launch();
    }

    static boolean questionShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Other dialogs, such as the agreement, are ignored; only a Question that is showing
            // counts.
            if (dialog instanceof Question && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void questionShowsAfterFourteenDaysWithoutMasterKey() {
        launchInstalledDaysAgo(10);
        assertFalse(questionShown());
        launchInstalledDaysAgo(15);
        assertTrue(questionShown());

        PackageInfo masterKey = new PackageInfo();
        masterKey.packageName = "com.dormevel.masterkeya";
        masterKey.applicationInfo = new ApplicationInfo();
        masterKey.applicationInfo.packageName = masterKey.packageName;
        masterKey.applicationInfo.dataDir = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        // The package is registered in Robolectric's package manager, so the next launch sees it
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(masterKey);
        launchInstalledDaysAgo(15);
        assertFalse(questionShown());
    }

    @Test
    public void answerGoesBackToMainAsQ1() {
        Main main = launchInstalledDaysAgo(15);
        Dialog question = ShadowDialog.getLatestDialog();
        ((CheckBox) question.findViewById(R.id.checkBox2)).setChecked(true);
        question.findViewById(R.id.btnNext).performClick();
        assertTrue(main.isFinishing());
        assertFalse(question.isShowing());

        // This is the Intent that Question.onClick started; box 2 gives q1 = 2.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("q1", 0));
        // Launching with that Intent stores 2 in column 3, the id.
        assertEquals(2, prefsRow(launch(next))[3]);
    }
}
