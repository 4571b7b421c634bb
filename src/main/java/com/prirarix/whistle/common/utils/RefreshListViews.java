/*
 * Creates a FanrRefreshListView that fills its parent, with a transparent divider of zero height
 * and a transparent press selector. Rows therefore sit flush, and a tap shows no default
 * highlight.
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.prirarix.whistle.common.widget.FanrRefreshListView;

/**
 * The list with pull-to-load-more of the gift and score pages.
 */
public final class RefreshListViews {

    private RefreshListViews() {
    }

    public static FanrRefreshListView create(Context context) {
        FanrRefreshListView listView = new FanrRefreshListView(context);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setDividerHeight(0);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        return listView;
    }
}
