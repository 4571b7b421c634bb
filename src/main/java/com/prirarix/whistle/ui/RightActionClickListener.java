/*
 * Checks the input length first. Depending on the request code, it then either hands the trimmed
 * text to the activity's submit path or returns it as a result.
 */
package com.prirarix.whistle.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.prirarix.baselib.widget.CustomToast;

/**
 * Submits the text. Profile fields (request codes 1000-1003, 1007) are saved on the server; any
 * other text is returned to the caller as "TextContent", with the caller's extras.
 */
final class RightActionClickListener implements View.OnClickListener {
    final ContentInputActivity activity;

    RightActionClickListener(ContentInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.inputEditText == null) {
            return;
        }
        // A negative remaining length means the text is over the limit. A toast shows and nothing
        // is submitted.
        if (activity.inputEditText.getRemainLength() < 0) {
            CustomToast.makeText(activity, "字数超出限制", 0).show();
            return;
        }
        // The text is trimmed, so leading and trailing spaces are never saved or returned.
        String content = activity.inputEditText.getText().toString().trim();
        switch (activity.requestCode) {
            case 1000:
            case 1001:
            case 1002:
            case 1003:
            case 1007:
                ContentInputActivity.submitContent(activity, content);
                break;
            default:
                Intent data = new Intent();
                // Copies the launching intent's extras back, so the caller receives them alongside
                // the text.
                data.putExtras(activity.getIntent());
                data.putExtra("TextContent", content);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
                break;
        }
    }
}
