/*
 * Shows a PopupMenu at an anchor view. For the recommend type it adds one item; clicking it
 * broadcasts the hide-recommend action, then passes the item to the optional listener.
 */
package com.prirarix.whistle.common.utils;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * The menu behind the "more" button of a home page section.
 */
public final class MenuPopupUtils {
    /** The section of recommended apps. */
    public static final int TYPE_RECOMMEND = 1;

    private MenuPopupUtils() {
    }

    /**
     * For the recommended apps the menu offers to hide them; the home page hides the section.
     * The listener, when given, is told about the choice as well.
     */
    public static void showMenu(Activity activity, View anchor, final PopupMenu.OnMenuItemClickListener listener, final int type) {
        PopupMenu menu = new PopupMenu(activity, anchor);
        // Other types add no item here.
        if (type == TYPE_RECOMMEND) {
            menu.getMenu().add("不再显示推荐应用");
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (type == TYPE_RECOMMEND) {
                    // Sent for any item click while the type is recommend, before the listener
                    // runs.
                    BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_receive_hide_recommend_app");
                }
                // With no listener the click counts as handled; otherwise the listener's answer is
                // returned.
                return listener == null || listener.onMenuItemClick(item);
            }
        });
        menu.show();
    }
}
