/*
 * Declares the two callbacks a gift home screen gets: one with the loaded GiftHomeBean, one when
 * loading fails.
 */
package com.prirarix.whistle.module.gift;

import com.prirarix.baselib.swipeback.SwipeBackView;
import com.prirarix.whistle.common.entity.GiftHomeBean;

public interface GiftHomeView extends SwipeBackView {
    /**
     * 加载礼品列表成功
     */
    void onGiftHomeLoaded(GiftHomeBean giftHomeBean);

    /**
     * 加载礼品列表失败
     */
    void onGiftHomeLoadFailed();
}
