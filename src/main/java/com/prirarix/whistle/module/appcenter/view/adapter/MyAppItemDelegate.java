/*
 * Binds app tiles for item types 0 and 5, using a layout that is fixed when the delegate is
 * constructed. Type 0 loads the app's icon from its URL and marks the holder enabled. Type 5 is a
 * disabled placeholder tile with a fixed drawable.
 */
package com.prirarix.whistle.module.appcenter.view.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.utils.adapter.ViewHolder;
import com.prirarix.whistle.common.utils.adapter.MultiTypeAdapter.ItemDelegate;

public final class MyAppItemDelegate implements ItemDelegate {
    /**
     * A value of 1 selects the manage tile layout, and any other value selects the plain tile
     * layout.
     */
    private int layoutType;

    public MyAppItemDelegate(int layoutType) {
        this.layoutType = layoutType;
    }

    @Override
    public int getLayoutId() {
        return layoutType == 1 ? R.layout.item_my_manage_app : R.layout.item_my_app;
    }

    @Override
    public boolean isForItem(Object t) {
        AppBean app = (AppBean) t;
        return app.getItemType() == 0 || app.getItemType() == 5;
    }

    @Override
    public void bindItem(ViewHolder viewHolder, Object t, int position) {
        AppBean app = ((AppBean) t);
        viewHolder.item = app;
        viewHolder.setText(R.id.name, app.getApp_name());
        if (app.getItemType() == 5) {
            // placeholder slot: show the fixed placeholder drawable instead of an icon
            viewHolder.enabled = false;
            Drawable placeholder = WhistleApplication.getInstance().getResources()
                    .getDrawable(R.drawable.shape_icon_app_manage_place_holder);
            ((ImageView) viewHolder.getView(R.id.head)).setImageDrawable(placeholder);
        } else {
            // The enabled flag is set in both branches because a holder used for a placeholder can
            // later be bound to a real app.
            viewHolder.enabled = true;
            viewHolder.setImageUrl(R.id.head, app.getIcon());

        }
        // Visibility comes from the bean on every bind, so a reused tile never keeps a previous
        // bean's hidden or shown state.
        viewHolder.itemView.setVisibility(app.getVisibility());
    }
}
