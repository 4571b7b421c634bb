/*
 * Builds the panel row for item type 2, whose app name holds a JSON array of apps rather than a
 * name. bindItem parses that array with the shared Gson instance. It then fills the container with
 * up to six 32dp icons, adding a more icon when there are extra apps, or a centred tip text when
 * there are none. The click handler starts MyAppManageActivity only when the appList field holds
 * apps and the current activity is a MyAppListActivity.
 */
package com.prirarix.whistle.module.appcenter.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.util.DisplayUtil;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.utils.CollectionUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.adapter.ViewHolder;
import com.prirarix.whistle.common.utils.adapter.MultiTypeAdapter.ItemDelegate;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.module.appcenter.view.MyAppListActivity;
import com.prirarix.whistle.module.appcenter.view.MyAppManageActivity;

import java.util.ArrayList;
import java.util.List;

public final class MainPagePanelDelegate implements ItemDelegate {
    /**
     * Only the click handler reads this field, and nothing in this class assigns it, so clicks do
     * nothing unless it holds apps.
     */
    public List<AppBean> appList;
    /**
     * The application instance is captured when the delegate is constructed and is used to create
     * views and look up resources.
     */
    WhistleApplication application = WhistleApplication.getInstance();

    @Override
    public int getLayoutId() {
        return R.layout.layout_item_my_app_main_page_panel;
    }

    @Override
    public boolean isForItem(Object t) {
        AppBean app = (AppBean) t;
        return app.getItemType() == 2;
    }

    @Override
    public void bindItem(ViewHolder viewHolder, Object t, int position) {
        AppBean apps = (AppBean) t;
        LinearLayout panel = (LinearLayout) viewHolder.getView(R.id.app_container);
        // The same container can be bound again, so it is cleared first to keep icons from earlier
        // binds from piling up.
        panel.removeAllViews();
        // the app list is carried as JSON in the app name field
        List<AppBean> list = WhistleUtils.gson.fromJson(apps.getApp_name(), new TypeToken<List<AppBean>>() {
        }.getType());
        // A list that Gson did not build, or that has no entries, falls through to the tip text
        // instead.
        if (!CollectionUtils.isEmpty(list)) {
            List<AppBean> icons = new ArrayList<>();
            if (!CollectionUtils.isEmpty(list)) {
                // Only the first six apps get icons. For example, 9 apps give 6 icons plus a more
                // icon, 7 views in all, while exactly 6 apps give 6 icons and no more icon.
                if (list.size() > 6) {
                    icons.addAll(list.subList(0, 6));
                } else {
                    icons.addAll(list);
                }
            }
            for (AppBean app : icons) {
                ImageView imageView = createIconView();
                ImageLoaderUtils.displayImage(imageView, app.getIcon(), ImageLoaderUtils.appIconOptions);
                panel.addView(imageView);
            }
            if (list.size() > 6) {
                ImageView imageView = createIconView();
                imageView.setImageDrawable(application.getResources().getDrawable(R.drawable.selector_icon_more));
                panel.addView(imageView);
            }
        } else {
            // The tip spans the full width at a fixed 36dp height, so an empty panel still shows a
            // readable row.
            TextView tvTips = new TextView(application);
            LinearLayout.LayoutParams tipsLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(application, 36.0F));
            tvTips.setText(R.string.core_app_my_home_no_app_tips);
            tvTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
            tvTips.setTextColor(application.getResources().getColor(R.color.text_color_66));
            tvTips.setGravity(Gravity.CENTER);
            tvTips.setLayoutParams(tipsLayoutParams);
            panel.addView(tvTips);
        }

        // Each bind sets a new listener that replaces the previous one, and 500 is the value
        // handed to ThrottleClickListener.
        panel.setOnClickListener(new ThrottleClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                if (!CollectionUtils.isEmpty(appList)) {
                    // currentActivity is read at click time, so a click while some other activity
                    // is current starts nothing.
                    Activity activity = application.currentActivity;
                    if (activity instanceof MyAppListActivity) {
                        activity.startActivity(new Intent(activity, MyAppManageActivity.class));
                    }
                }
            }
        });
    }

    /**
     * Each icon is a new 32dp square with a 16dp end margin that spaces it from its neighbour, and
     * the more icon uses the same shape.
     */
    private ImageView createIconView() {
        ImageView imageView = new ImageView(application);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(application, 32.0F), DisplayUtil.dpToPx(application, 32.0F));
        layoutParams.setMarginEnd(DisplayUtil.dpToPx(application, 16.0F));
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

}
