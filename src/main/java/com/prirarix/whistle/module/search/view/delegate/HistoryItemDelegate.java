/*
 * Renders the search history row, type code 4, as a flow of tappable keyword tags plus a clear
 * button. The row text is parsed from a JSON string array into keywords, and each keyword becomes
 * a styled TextView added to the FlowLayout. Tapping a tag hands its keyword to the hosting
 * SearchActivity to search again. The clear button opens a confirm dialog whose confirm action is
 * a ClearHistoryClickListener bound to that activity.
 */
package com.prirarix.whistle.module.search.view.delegate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.util.DisplayUtil;
import com.prirarix.baselib.widget.FlowLayout;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.adapter.ViewHolder;
import com.prirarix.whistle.common.utils.adapter.delegate.ItemDelegate;
import com.prirarix.whistle.module.search.SearchActivity;
import com.prirarix.whistle.module.search.ClearHistoryClickListener;
import com.prirarix.whistle.module.search.model.SearchItem;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

public final class HistoryItemDelegate implements ItemDelegate<SearchItem> {
    @Override
    public final int getLayoutId() {
        return R.layout.item_search_history;
    }

    @Override
    public final boolean isForViewType(SearchItem item) {
        return item.type == 4;
    }

    @Override
    public final void convert(final ViewHolder viewHolder, SearchItem t, int position) {
        TextView tv;
        SearchItem contactVo = t;
        FlowLayout recentSearchLayout = (FlowLayout) viewHolder.getView((int) R.id.recent_search_fll);
        recentSearchLayout.tagMode = true;
        recentSearchLayout.removeAllViews();
        // The item text holds the search history as a JSON string array.
        Type type = new TypeToken<List<String>>() {
        }.getType();
        // Tags appear in JSON array order, so ["a","b"] gives tag a and then tag b.
        Iterator it = ((List) WhistleUtils.gson.fromJson(contactVo.text, type)).iterator();
        while (it.hasNext()) {
            // Tag views are built with the application context rather than the row's context, so
            // colors and drawables come from the application's resources.
            WhistleApplication application = WhistleApplication.getInstance();
            final String keyword = (String) it.next();
            tv = new TextView(application);
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height, so each tag
            // sizes to its text.
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(-2, -2);
            tv.setTextColor(application.getResources().getColor(R.color.text_color_66));
            tv.setBackgroundDrawable(application.getResources().getDrawable(R.drawable.shape_bg_recent_search_item));
            // Unit 1 is TypedValue.COMPLEX_UNIT_SP, which gives 12sp text.
            tv.setTextSize(1, 12.0f);
            // Margins and padding are converted from dp to pixels for each tag: 8dp horizontal and
            // 6dp vertical margins, with 18dp by 6dp padding.
            params.setMargins(DisplayUtil.dpToPx(application, 8.0f), DisplayUtil.dpToPx(application, 6.0f), DisplayUtil.dpToPx(application, 8.0f), DisplayUtil.dpToPx(application, 6.0f));
            tv.setPadding(DisplayUtil.dpToPx(application, 18.0f), DisplayUtil.dpToPx(application, 6.0f), DisplayUtil.dpToPx(application, 18.0f), DisplayUtil.dpToPx(application, 6.0f));
            tv.setLayoutParams(params);
            tv.setText(keyword);
            // keyword is a new final per loop pass, so each tag's listener searches its own word.
            // The cast below requires the row to be shown inside a SearchActivity.
            tv.setOnClickListener(new ThrottleClickListener(365) {
                @Override
                public final void onContinuousClick(View view) {
                    ((SearchActivity) viewHolder.context).setKeywordAndSearch(keyword);
                }
            });
            // Old tags were removed above, so a view that is bound again shows only the current tags.
            recentSearchLayout.addView(tv);
        }
        viewHolder.setOnClickListener((int) R.id.btn_clear_history, new ThrottleClickListener(365) {
            @Override
            public final void onContinuousClick(View view) {
                SearchActivity activity = (SearchActivity) viewHolder.context;
                // The cancel action is passed as null, so only confirming reaches
                // ClearHistoryClickListener.
                WhistleUtils.showConfirmDialog(activity, (int) R.string.tips, (int) R.string.core_search_delete_history_confirm, (int) R.string.confirm, (int) R.string.cancel, false, new ClearHistoryClickListener(activity), null, 0);
            }
        });
    }
}
