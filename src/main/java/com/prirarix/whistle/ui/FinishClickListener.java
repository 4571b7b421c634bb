/*
 * Returns activity.bloodType with RESULT_OK and finishes. The value is taken as it stands, so if
 * nothing was picked, whatever bloodType already holds is returned.
 */
package com.prirarix.whistle.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * "Finish" returns the chosen blood type under the key the caller passed it in.
 */
final class FinishClickListener implements View.OnClickListener {
    final BloodTypeSelectActivity activity;

    FinishClickListener(BloodTypeSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        data.putExtra("KEY_BLOOD_TYPE", activity.bloodType);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
