/*
 * Adds no behavior: bean is the same object as the parent's appBean, and the hooks stay empty
 * unless a subclass overrides them.
 */
package com.prirarix.whistle.common.listener;

import android.content.Context;

import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.manager.NativeAppManager;

/**
 * The collect toggle as the search rows use it; the app is also reachable as bean.
 */
public class CollectionClickListener extends AppCollectClickListener {
    protected final AppBean bean;

    public CollectionClickListener(AppBean bean, Context context, NativeAppManager appManager) {
        super(bean, context, appManager);
        this.bean = bean;
    }
}
