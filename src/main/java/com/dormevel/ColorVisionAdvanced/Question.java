/*
 * A dialog that cannot be cancelled, with four checkboxes. Pressing Next reports the answer by
 * starting a new Main with the int extra "q1", then finishes the current activity and dismisses
 * the dialog.
 */
package com.dormevel.ColorvisionAdvanced;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.dormevel.ColorVisionAdvanced.R;

/**
 * Question.java - The end-of-evaluation question; the ticked answer goes back to Main as "q1"
 */
class Question extends Dialog implements View.OnClickListener {
    /**
     * The order of these ids sets the answer numbers: checkBox1 is 1 and checkBox4 is 4.
     */
    private static final int[] BOXES = { R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4 };
    private final Activity mActivity;

    Question(Activity activity) {
        super(activity);
        mActivity = activity;
        setTitle(R.string.freeVersion);
        setContentView(R.layout.questionxml);
        setCancelable(false);
        findViewById(R.id.btnNext).setOnClickListener(this);
    }

    public void onClick(View v) {
        // The answer is the number (1-4) of the first ticked box, 0 when none is ticked
        int answer = 0;
        // The loop stops at the first ticked box, so ticking boxes 2 and 4 gives 2.
        for (int i = 0; i < BOXES.length && answer == 0; i++) {
            if (((CheckBox) findViewById(BOXES[i])).isChecked()) {
                answer = i + 1;
            }
        }
        Intent intent = new Intent(mActivity, Main.class);
        intent.putExtra("q1", answer);
        mActivity.startActivity(intent);
        // Finishing the current activity leaves only the newly started Main, which receives the
        // answer.
        mActivity.finish();
        dismiss();
    }
}
