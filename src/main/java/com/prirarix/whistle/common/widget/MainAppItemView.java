/*
 * Builds, in code, a horizontal row of four equal-width RelativeLayout cells, each with an icon, a
 * hidden badge pinned to the icon's top-right corner and a centred one-line name below. The cells
 * take the shared ids in ITEM_IDS, and their children carry the same resource ids in every cell. A
 * view is therefore found by looking up the cell within a row first, then the child inside that
 * cell. The row also offers a long-click listener and ItemClickListener for its cells.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirarix.baselib.view.BaseActivity;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.appcenter.view.AppCenterActivity;
import com.prirarix.whistle.module.appcenter.view.MyAppManageActivity;

/**
 * One row of the home page app grid: four equal cells, found by ITEM_IDS, each with an icon
 * (iv_item_app_head), a badge (iv_item_app_new) and a name (tv_item_app_name). A long press on a
 * cell opens the management of the home apps.
 */
public class MainAppItemView extends LinearLayout {
    /**
     * Generated once when the class loads, so every row in the process uses the same four ids;
     * they do not clash with other generated ids but repeat across rows.
     */
    public static final int[] ITEM_IDS = {View.generateViewId(), View.generateViewId(),
            View.generateViewId(), View.generateViewId()};

    public Context context;
    /**
     * Opens MyAppManageActivity from the constructor's context and returns true, so the long press
     * is consumed and no click follows.
     */
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            context.startActivity(new Intent(context, MyAppManageActivity.class));
            return true;
        }
    };

    public MainAppItemView(Context context) {
        this(context, null);
    }

    public MainAppItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(HORIZONTAL);
        // Pixels per dp, rounded: at density 3.0 this gives 3, so the icon is 132 px square.
        int dp = (int) (context.getResources().getDisplayMetrics().density + 0.5f);
        for (int id : ITEM_IDS) {
            RelativeLayout cell = new RelativeLayout(context);
            cell.setId(id);
            cell.setPadding(0, 12 * dp, 0, 12 * dp);

            ImageView head = new ImageView(context);
            head.setId(R.id.iv_item_app_head);
            RelativeLayout.LayoutParams headLp = new RelativeLayout.LayoutParams(44 * dp, 44 * dp);
            headLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            cell.addView(head, headLp);

            ImageView badge = new ImageView(context);
            badge.setId(R.id.iv_item_app_new);
            badge.setVisibility(GONE);
            RelativeLayout.LayoutParams badgeLp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            badgeLp.addRule(RelativeLayout.ALIGN_TOP, R.id.iv_item_app_head);
            badgeLp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.iv_item_app_head);
            cell.addView(badge, badgeLp);

            TextView name = new TextView(context);
            name.setId(R.id.tv_item_app_name);
            name.setSingleLine(true);
            name.setGravity(Gravity.CENTER);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            RelativeLayout.LayoutParams nameLp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            nameLp.addRule(RelativeLayout.BELOW, R.id.iv_item_app_head);
            nameLp.topMargin = 6 * dp;
            cell.addView(name, nameLp);

            // Width 0 with weight 1 splits the row into four equal cells whatever the lengths of
            // the names.
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * Opens the cell's app; the app center entry opens the app center.
     */
    public final class ItemClickListener implements View.OnClickListener {
        final BaseActivity activity;
        final AppBean app;

        /**
         * As an inner class it can only be created through a MainAppItemView instance, as row.new
         * ItemClickListener(activity, app).
         */
        public ItemClickListener(BaseActivity activity, AppBean app) {
            this.activity = activity;
            this.app = app;
        }

        @Override
        public void onClick(View v) {
            // The type string decides the branch; any other type, including null, goes to the
            // listener WhistleUtils builds for the app, made anew on each click.
            if ("app_center".equals(app.getType())) {
                activity.startActivity(new Intent(activity, AppCenterActivity.class));
            } else {
                WhistleUtils.createAppClickListener(activity, app).onClick(v);
            }
        }
    }
}
