/*
 * Builds its views in code: a header row with a 24 dp icon and a weighted name, and an
 * ExpandableCardContentView below it. setData fills both parts from an AppBean and makes the
 * header open the app. The body's toggle is passed on through onExpandListener. Whoever owns the
 * list is expected to flip the bean's expand flag and call setData again, since the card itself
 * keeps no expanded state.
 */
package com.prirarix.whistle.common.widget.CardView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;

/**
 * Home page card of an app: a header with the app icon and name that opens the app, and an
 * expandable body with the app's description. Expanding goes through onExpandListener, which
 * keeps the state in the AppBean.
 */
public class CardView extends LinearLayout {
    /**
     * Receives the body's expand or collapse requests; may be left null, in which case the toggle
     * does nothing.
     */
    public ExpandableCardContentView.OnExpandListener onExpandListener;
    private final ImageView iconView;
    private final TextView nameView;
    private final View headerView;
    private final ExpandableCardContentView contentView;

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // A whole-pixel dp factor rounded from the density. At density 2.75 it is (int) 3.25 = 3,
        // so every size below is a multiple of 3 px.
        int dp = (int) (context.getResources().getDisplayMetrics().density + 0.5f);
        setPadding(16 * dp, 12 * dp, 16 * dp, 4 * dp);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        header.addView(iconView, new LayoutParams(24 * dp, 24 * dp));
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        nameView.setTextColor(0xFF333333);
        // Width 0 with weight 1 lets the name take all space left of the icon.
        LayoutParams nameLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        nameLp.leftMargin = 8 * dp;
        header.addView(nameView, nameLp);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerView = header;

        contentView = new ExpandableCardContentView(context);
        LayoutParams contentLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLp.topMargin = 8 * dp;
        addView(contentView, contentLp);
        // Relayed rather than assigned directly, so onExpandListener can be set or changed after
        // construction.
        contentView.onExpandListener = new ExpandableCardContentView.OnExpandListener() {
            @Override
            public void onExpandChanged() {
                if (onExpandListener != null) {
                    onExpandListener.onExpandChanged();
                }
            }
        };
    }

    public void setData(AppBean app) {
        nameView.setText(app.getApp_name());
        ImageLoaderUtils.displayImageByTag(app.getIcon(), iconView, ImageLoaderUtils.talkOptions, null);
        // The collapsed or expanded look comes only from the bean, so a recycled card shows the
        // state of the app it is bound to.
        contentView.setContent(app.getDescribe(), app.isExpand());
        // Replaced on every bind so a reused card never opens the app it showed before.
        headerView.setOnClickListener(WhistleUtils.createAppClickListener(getContext(), app));
    }
}
