/*
 * Builds an alert dialog around a single-line URI field and reports the result to the host
 * activity. The host must be a NoticePublishActivity, since every path casts getActivity() to it.
 * OK passes the trimmed entered text; the cancel button, back and an outside tap all pass an empty
 * string.
 */
package com.prirarix.whistle.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.prirarix.whistle.R;
import com.prirarix.whistle.module.notice.view.NoticePublishActivity;

/**
 * The notice editor's link dialog. OK hands the entered link to the editor; cancel leaves the
 * link as it was.
 */
public class NameDialogFragment extends DialogFragment {

    public EditText nameInput;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Created anew for each dialog and kept in a field so the OK listener can read it.
        nameInput = new EditText(getActivity());
        nameInput.setSingleLine(true);
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        nameInput.setHint("http://");
        return new AlertDialog.Builder(getActivity())
                .setTitle("添加链接")
                .setView(nameInput)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((NoticePublishActivity) getActivity()).setLinkText(nameInput.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((NoticePublishActivity) getActivity()).setLinkText("");
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs for dismissals not made by a button; the negative button reports through its own
        // listener instead.
        super.onCancel(dialog);
        ((NoticePublishActivity) getActivity()).setLinkText("");
    }
}
