/*
 * Builds the whole dialog in code: a white vertical column holding titleView and then
 * contentLayout, into which one full-width button per label is added, each 8 dp below the one
 * before. Each button dismisses the dialog before it calls its listener. setTitle may be called
 * after construction, and show decides whether the back key and outside taps cancel.
 */
package com.prirarix.whistle.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.List;

/**
 * Dialog with a title over a column of buttons; a button closes the dialog and then runs the
 * listener of the same index. Callers may put more views, such as a message, into contentLayout.
 */
public class ButtonDialog {
    public Context context;
    public TextView titleView;
    public LinearLayout contentLayout;
    /** Set by callers that add a message above the buttons. */
    public boolean hasMessage;
    private final Dialog dialog;

    public ButtonDialog(Context context, List<String> labels, final List<View.OnClickListener> listeners) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Density is rounded to a whole number of pixels per dp: density 2.75 gives (int) 3.25 =
        // 3, so 16 dp becomes 48 px.
        int dp = (int) (WhistleUtils.getDisplayDensity(context) + 0.5f);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setTextColor(0xFF333333);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(16 * dp, 16 * dp, 16 * dp, 8 * dp);
        root.addView(titleView);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(16 * dp, 0, 16 * dp, 16 * dp);
        root.addView(contentLayout);
        for (int i = 0; i < labels.size(); i++) {
            // A label with no listener at the same index gets null, and its button only closes the
            // dialog.
            final View.OnClickListener listener = i < listeners.size() ? listeners.get(i) : null;
            Button button = new Button(context);
            button.setText(labels.get(i));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed first, so the dialog is gone even if the listener throws or opens
                    // another dialog.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = 8 * dp;
            contentLayout.addView(button, lp);
        }
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            // Clearing the window background leaves only the white root visible, without the
            // platform's dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void show(boolean cancelable) {
        dialog.setCancelable(cancelable);
        // One flag drives both the back key and the outside tap.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
