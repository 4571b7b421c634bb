/*
 * Builds the whole dialog in its constructor and shows it there. The dialog is a vertical list of
 * white rows from createRow on the content's background colour, placed in a transparent,
 * full-width window at the bottom. The gaps between rows let that background show through as
 * dividers. No show call is needed afterwards, and every row closes the dialog itself.
 */
package com.prirarix.baselib.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.baselib.R;
import com.prirarix.baselib.util.DisplayUtil;

import java.util.List;

/**
 * A list of options at the bottom of the screen, shown as soon as it is created, with an optional
 * title above and a cancel row below. Tapping an option closes the dialog and runs the listener
 * at the same index.
 */
public class OptionListDialog extends Dialog {

    /**
     * The same dialog without a title row.
     */
    public OptionListDialog(Context context, List<String> options, List<View.OnClickListener> listeners) {
        this(context, null, options, listeners);
    }

    /**
     * options and listeners must not be null, since their sizes are read; listeners may be shorter
     * than options, and an option without a listener only closes the dialog.
     */
    public OptionListDialog(Context context, String title, List<String> options,
                            final List<View.OnClickListener> listeners) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.parseColor("#F2F2F2"));
        // The title row is disabled and gets no click listener, so tapping it does nothing.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = createRow(context, title, Color.parseColor("#999999"), 13);
            titleView.setEnabled(false);
            content.addView(titleView);
        }
        for (int i = 0; i < options.size(); i++) {
            // Held in a final local so that the anonymous listener below captures this row's
            // listener and not the loop index.
            final View.OnClickListener listener = i < listeners.size() ? listeners.get(i) : null;
            TextView row = createRow(context, options.get(i), Color.parseColor("#333333"), 16);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the option's listener runs, so a listener
                    // that opens another dialog or screen does so with this one already closing.
                    dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 1-pixel top margin, not dp, between rows lets the background show as a thin
            // divider; the first row gets none when there is no title, so the list starts flush.
            lp.topMargin = content.getChildCount() > 0 ? 1 : 0;
            content.addView(row, lp);
        }
        TextView cancel = createRow(context, context.getString(R.string.cancel), Color.parseColor("#333333"), 16);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The larger 8 dp gap sets the cancel row apart from the options.
        lp.topMargin = DisplayUtil.dpToPx(context, 8);
        content.addView(cancel, lp);
        setContentView(content);

        Window window = getWindow();
        // A transparent window background removes the default dialog frame, and BOTTOM gravity
        // with MATCH_PARENT width spreads the list along the screen's bottom edge.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        show();
    }

    private static TextView createRow(Context context, String text, int color, int textSizeSp) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        row.setGravity(Gravity.CENTER);
        row.setBackgroundColor(Color.WHITE);
        row.setMinHeight(DisplayUtil.dpToPx(context, 50));
        return row;
    }
}
