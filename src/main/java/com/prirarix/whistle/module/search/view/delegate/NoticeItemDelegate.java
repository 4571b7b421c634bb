/*
 * Binds notice search rows, type code 3: the title with the keyword highlighted, a rounded flag
 * saying sent or received, a signature line and a formatted time. The signature source depends on
 * noticeType. For 2 it is the app name parsed from appJson. For any other value it is the
 * signature in the parsed noticeContent. When that signature is missing, a sent notice falls back
 * to the current user's first org and name, and a received one shows blank.
 */
package com.prirarix.whistle.module.search.view.delegate;

import android.text.TextUtils;

import com.prirarix.baselib.util.DisplayUtil;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.NoticeContentBean;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.utils.AppAvailabilityUtils;
import com.prirarix.whistle.common.utils.CollectionUtils;
import com.prirarix.whistle.common.utils.DateUtils;
import com.prirarix.whistle.common.utils.SignatureFormatter;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.adapter.ViewHolder;
import com.prirarix.whistle.common.utils.adapter.delegate.ItemDelegate;
import com.prirarix.whistle.module.search.model.SearchItem;

public final class NoticeItemDelegate implements ItemDelegate<SearchItem> {
    @Override
    public final int getLayoutId() {
        return R.layout.item_search_notice;
    }

    @Override
    public final boolean isForViewType(SearchItem s) {
        return 3 == s.type;
    }

    @Override
    public final void convert(ViewHolder viewHolder, SearchItem s, int position) {
        int noticeType;
        String senderName;
        SearchItem s2 = s;
        viewHolder.setText((int) R.id.tv_notice_title, AppAvailabilityUtils.highlightKeyword(viewHolder.context, s2.text, s2.highlight));
        // The flag background is rebuilt on every bind in the current theme color.
        viewHolder.getView((int) R.id.tv_notice_flag).setBackground(DisplayUtil.createRoundedDrawable(DisplayUtil.themeColor, 2, 26));
        // Only noticeType 1 counts as sent. Any other value, including 2, shows the received
        // label.
        if (1 == s2.noticeType) {
            noticeType = 1;
        } else {
            noticeType = 0;
        }
        viewHolder.setText((int) R.id.tv_notice_flag, noticeType != 0 ? viewHolder.context.getResources().getString(R.string.sent_notice) : viewHolder.context.getResources().getString(R.string.received_notice));
        if (2 == s2.noticeType) {
            AppBean searchNotice = (AppBean) WhistleUtils.gson.fromJson(s2.appJson, AppBean.class);
            // When parsing yields no object the signature is set to empty, so no earlier text
            // stays on a reused view.
            if (searchNotice == null) {
                viewHolder.setText((int) R.id.tv_notice_signature, "");
            } else {
                viewHolder.setText((int) R.id.tv_notice_signature, SignatureFormatter.format(WhistleApplication.getInstance(), searchNotice.getApp_name()));
            }
        } else {
            NoticeContentBean searchNotice2 = (NoticeContentBean) WhistleUtils.gson.fromJson(s2.noticeContent, NoticeContentBean.class);
            // The fallback runs when the parsed content is null or its signature is null or empty.
            if (searchNotice2 == null || TextUtils.isEmpty(searchNotice2.getSignature())) {
                if (noticeType != 0) {
                    // Sent notice without signature: sign with the first org name and the user's name.
                    WhistleApplication application = WhistleApplication.getInstance();
                    WhistleApplication application1 = WhistleApplication.getInstance();
                    senderName = application1.getCurrentUser().getName();
                    // With no org the signature is just the user's name. For example, org Lab and
                    // user Ann give "Lab Ann", while a null first org keeps the name alone.
                    if (!CollectionUtils.isEmpty(application1.getCurrentUser().getOrg())) {
                        OrgInfoBean orgInfoBean = (OrgInfoBean) application1.getCurrentUser().getOrg().get(0);
                        senderName = orgInfoBean != null ? orgInfoBean.getName() + " " + senderName : senderName;
                    }
                    viewHolder.setText((int) R.id.tv_notice_signature, SignatureFormatter.format(application, senderName));
                } else {
                    viewHolder.setText((int) R.id.tv_notice_signature, "");
                }
            } else {
                viewHolder.setText((int) R.id.tv_notice_signature, SignatureFormatter.format(WhistleApplication.getInstance(), searchNotice2.getSignature()));
            }
        }
        // The time shown is the same field that the presenter's comparator orders by.
        viewHolder.setText((int) R.id.tv_datetime, DateUtils.formatTime(s2.time));
    }
}
