/*
 * Builds, in code, a full-size vertical layout whose two children, an indeterminate spinner and a
 * text line below it, sit together in its middle.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirarix.baselib.R;
import com.prirarix.baselib.util.DisplayUtil;

/**
 * The loading page of WhistleLoadingView: a spinner over a "please wait" line, centred.
 */
public class LoadingView extends LinearLayout {

    public LoadingView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The spinner is fixed at 32 dp square, converted to pixels for this screen.
        int size = DisplayUtil.dpToPx(context, 32);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(size, size));

        TextView textView = new TextView(context);
        textView.setText(R.string.loading_wait);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, so the 10 dp gap is converted first; the text size is given in sp
        // and so follows the user's font scale.
        lp.topMargin = DisplayUtil.dpToPx(context, 10);
        addView(textView, lp);
    }
}
