/*
 * Opens the gift detail screen for one list row. GiftListFragment builds one listener per row
 * around that row's bean, and a click serialises the bean to JSON with Gson and starts
 * GiftDetailActivity with it.
 */
package com.prirarix.whistle.module.gift;

import android.content.Intent;
import android.view.View;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.whistle.common.entity.ReceiveGiftList;
import com.prirarix.whistle.common.utils.WhistleUtils;

final class GiftItemClickListener extends ThrottleClickListener {
    private final ReceiveGiftList.ReceiveGiftBean bean;
    private final GiftListFragment fragment;

    GiftItemClickListener(GiftListFragment fragment, ReceiveGiftList.ReceiveGiftBean bean) {
        super(500);

        this.fragment = fragment;
        this.bean = bean;
    }

    @Override
    public void onContinuousClick(View v) {
        String json = WhistleUtils.gson.toJson(bean);

        Intent intent = new Intent(fragment.activity, GiftDetailActivity.class);
        // The detail type extra follows the owning fragment's received flag, read at click time
        // rather than when the listener was built.
        if (fragment.received) {
            intent.putExtra("key_gift_detail_type", 3002);
        } else {
            intent.putExtra("key_gift_detail_type", 3001);
        }
        intent.putExtra("key_gift_detail_data", json);

        fragment.startActivity(intent);
    }
}
