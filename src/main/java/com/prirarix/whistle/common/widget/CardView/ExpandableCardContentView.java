/*
 * Holds a content TextView and a centred toggle TextView below it. setContent sets the text, the
 * line limit and the toggle's label and visibility from the given expanded flag. A tap on the
 * toggle only calls onExpandListener, so the view changes only when its owner calls setContent
 * again.
 */
package com.prirarix.whistle.common.widget.CardView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Card body: the content text, cut to a few lines while collapsed, and a 展开/收起 toggle. The
 * toggle only reports the wish to change; the owner stores the state and binds it again.
 */
public class ExpandableCardContentView extends LinearLayout {
    /**
     * Lines shown while collapsed; longer text ends in an ellipsis.
     */
    private static final int COLLAPSED_LINES = 3;

    public interface OnExpandListener {
        void onExpandChanged();
    }

    public OnExpandListener onExpandListener;
    private final TextView contentView;
    private final TextView toggleView;

    public ExpandableCardContentView(Context context) {
        this(context, null);
    }

    public ExpandableCardContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int dp = (int) (context.getResources().getDisplayMetrics().density + 0.5f);
        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentView.setTextColor(0xFF666666);
        // Together with the line limit, this ends cut-off text with "…".
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        toggleView = new TextView(context);
        toggleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        toggleView.setTextColor(0xFF3399FF);
        toggleView.setGravity(Gravity.CENTER);
        toggleView.setPadding(0, 6 * dp, 0, 6 * dp);
        // The click changes nothing here; without a listener the toggle is inert.
        toggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onExpandListener != null) {
                    onExpandListener.onExpandChanged();
                }
            }
        });
        addView(toggleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setContent(CharSequence text, boolean expanded) {
        contentView.setText(text);
        // Integer.MAX_VALUE lifts the limit when expanded.
        contentView.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        // The toggle is hidden for empty text, and for collapsed text of 60 characters or fewer. A
        // 40-character text collapsed has no toggle; the same text expanded keeps it, so it can
        // still be collapsed. The count is characters, not lines.
        toggleView.setText(expanded ? "收起" : "展开");
        // Short texts need no toggle.
        toggleView.setVisibility(TextUtils.isEmpty(text) || (!expanded && text.length() <= 60) ? GONE : VISIBLE);
    }
}
