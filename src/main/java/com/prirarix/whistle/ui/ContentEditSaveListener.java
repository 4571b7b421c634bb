/*
 * Packs the current text of the four edit fields into a RESULT_OK intent and finishes the editor.
 */
package com.prirarix.whistle.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * "Save" returns the four fields under the same keys the caller passed them in.
 */
final class ContentEditSaveListener implements View.OnClickListener {
    final NoticeContentEditActivity activity;

    ContentEditSaveListener(NoticeContentEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        // Each field is sent as the String from toString() on its text, so an emptied field
        // returns an empty string under its key instead of leaving the key out.
        data.putExtra("INTENT_NOTICE_TITLE", activity.titleEdit.getText().toString());
        data.putExtra("INTENT_NOTICE_CONTENT", activity.contentEdit.getText().toString());
        data.putExtra("INTENT_NOTICE_ORG", activity.organizationEdit.getText().toString());
        data.putExtra("INTENT_NOTICE_DATE", activity.dateEdit.getText().toString());
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
