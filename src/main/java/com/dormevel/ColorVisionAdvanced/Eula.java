/*
 * Shows the licence text from the EULA asset in a dialog that cannot be cancelled, unless the
 * private "eula" preferences already hold the accepted flag. Accepting stores that flag, so later
 * calls to show return at once. Refusing finishes the host activity and leaves the flag unset, so
 * the dialog comes back on the next launch. readEula supplies the dialog message by reading the
 * whole asset as one string.
 */
package com.dormevel.ColorvisionAdvanced;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.dormevel.ColorVisionAdvanced.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Eula.java - Shows the licence agreement (asset file EULA) until it is accepted
 */
class Eula {
    /**
     * Name of the preferences file that holds only the acceptance flag.
     */
    private static final String PREFERENCES_EULA = "eula";
    /**
     * Key of the acceptance flag; it reads as false until accept is pressed, so a fresh install
     * always sees the dialog.
     */
    private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";
    private final Activity mActivity;

    Eula(Activity activity) {
        mActivity = activity;
    }

    void show() {
        final SharedPreferences preferences = mActivity.getSharedPreferences(PREFERENCES_EULA, Activity.MODE_PRIVATE);
        // Once the flag is true, no dialog is built, so callers can call show on every start.
        if (preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false)) {
            return;
        }
        // Because the dialog cannot be cancelled, the back key does not close it; only the two
        // buttons do.
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.eula_title)
                .setCancelable(false)
                .setMessage(readEula())
                .setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // commit writes the flag synchronously before the dialog closes, so a
                        // launch right after this already skips the dialog.
                        preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.finish();
                    }
                })
                .show();
    }

    private String readEula() {
        try {
            InputStream in = mActivity.getAssets().open("EULA");
            // The "\\A" delimiter makes the whole stream a single token; an empty asset gives
            // hasNext false and an empty message.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String text = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            return text;
        } catch (IOException e) {
            // A missing or unreadable asset still shows the dialog, with an empty message instead
            // of failing.
            return "";
        }
    }
}
