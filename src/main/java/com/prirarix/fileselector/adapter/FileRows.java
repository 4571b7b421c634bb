/*
 * Builds and fills the check-box rows that the folder pages and the chosen-files list both use for
 * files. createRow makes an empty row as wide as the list, and bind then sets its two-line text.
 */
package com.prirarix.fileselector.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.CheckBox;

/**
 * The list row of a file: a check box with the file's name and, below it, its details.
 */
public final class FileRows {
    private FileRows() {
    }

    public static CheckBox createRow(Context context) {
        CheckBox row = new CheckBox(context);
        // 12 dp converted to pixels for the screen's density; at density 2.0 this gives 24 px on
        // every side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        row.setTextColor(0xFF333333);
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        return row;
    }

    public static void bind(CheckBox row, String name, String detail) {
        // The name goes on the first line and the detail on the second, so the detail text must
        // not contain its own line breaks.
        row.setText(name + "\n" + detail);
    }
}
