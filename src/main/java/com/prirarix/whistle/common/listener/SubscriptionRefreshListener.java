/*
 * Throttled click handler for the app-changed dialog in list mode: it sets the list to show its
 * footer when there is no more to load, asks the owner's context, which must be a
 * SubscriptionManageActivity, to loadData(false), then notifies the owner's adapter.
 */
package com.prirarix.whistle.common.listener;

import android.view.View;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.whistle.common.widget.FanrRefreshListView;
import com.prirarix.whistle.module.appcenter.view.SubscriptionManageActivity;

final class SubscriptionRefreshListener extends ThrottleClickListener {
    final SubscribeClickListener owner;

    SubscriptionRefreshListener(SubscribeClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onContinuousClick(View v) {
        owner.listView.setNoMoreHandler(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
        ((SubscriptionManageActivity) owner.context).loadData(false);
        owner.adapter.notifyDataSetChanged();
    }
}
