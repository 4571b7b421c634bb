/*
 * Draws divider rows for AppBean items of type 3. The divider's look comes from a number parsed
 * out of the bean's app name. A value of 1 gives a 2px line with a drawable background, and 8
 * gives an 8dp band in the activity background colour.
 */
package com.prirarix.whistle.module.appcenter.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prirarix.baselib.util.DisplayUtil;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.utils.adapter.ViewHolder;
import com.prirarix.whistle.common.utils.adapter.MultiTypeAdapter.ItemDelegate;

public final class AppListDividerDelegate implements ItemDelegate {
    @Override
    public int getLayoutId() {
        return R.layout.item_my_app_list_divider;
    }

    @Override
    public boolean isForItem(Object t) {
        AppBean app = (AppBean) t;
        return app.getItemType() == 3;
    }

    @Override
    public void bindItem(ViewHolder viewHolder, Object t, int position) {
        // A type 3 bean must carry a plain integer as its app name, because Integer.valueOf throws
        // NumberFormatException on anything else.
        AppBean bean = (AppBean) t;
        WhistleApplication app = WhistleApplication.getInstance();
        // the divider size is carried in the app name field
        int size = Integer.valueOf(bean.getApp_name());
        View view = viewHolder.getView(R.id.divider);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Negative 18dp margins pull the divider 18dp outward on each side, and they are applied
        // whatever the size is.
        params.rightMargin = DisplayUtil.dpToPx(app, -18.0F);
        params.leftMargin = DisplayUtil.dpToPx(app, -18.0F);
        // Height and background are changed on the existing layout params object. A size other
        // than 1 or 8 leaves them as they were from any earlier bind.
        if (size == 1) {
            params.height = 2;
            view.setBackground(app.getResources().getDrawable(R.drawable.bg_item_my_app_divider_1));
        } else if (size == 8) {
            params.height = DisplayUtil.dpToPx(WhistleApplication.getInstance(), 8.0F);
            view.setBackgroundColor(app.getResources().getColor(R.color.act_bg));
        }
    }
}
