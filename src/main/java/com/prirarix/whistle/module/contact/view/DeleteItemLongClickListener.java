/*
 * Long-click handler for the delete cell that does nothing.
 */
package com.prirarix.whistle.module.contact.view;

import android.view.View;

/**
 * “删除”格没有长按操作，长按被消费，不触发其他处理
 */
final class DeleteItemLongClickListener implements View.OnLongClickListener {
    final CustomOrgDetailActivity activity;

    DeleteItemLongClickListener(CustomOrgDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no other handler reacts to it.
        return true;
    }
}
