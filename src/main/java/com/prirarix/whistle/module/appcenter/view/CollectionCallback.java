/*
 * Handles the result of tapping a row's add button. On success it updates the row's collection
 * flag and shows a toast. On failure it either offers the unavailable-app dialog or shows the
 * server message.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.listener.CollectionClickListener;
import com.prirarix.whistle.common.manager.NativeAppManager;
import com.prirarix.whistle.common.utils.AppAvailabilityUtils;

import java.util.Map;

final class CollectionCallback extends CollectionClickListener {
    final Map map;
    final AppBean appBean;
    final AppSearchFragment3 fragment;
    CollectionCallback(AppSearchFragment3 fragment, AppBean bean, Context context, NativeAppManager manager, Map item, AppBean itemBean) {
        super(bean, context, manager);
        this.fragment = fragment;
        this.map = item;
        this.appBean = itemBean;
    }

    @Override
    public final void onSuccess() {
        super.onSuccess();
        // The state is read from the superclass's bean after super.onSuccess() has run. It is
        // written into the row map so that the add button rebinds with its new text.
        boolean isCollection = this.bean.isCollection();
        this.map.put(fragment.fromKeys[4], isCollection);
        fragment.adapter.notifyDataSetChanged();
        int stringId = this.bean.isCollection() ? R.string.add_succeed : R.string.cancel_succeed;
        CustomToast.makeText(fragment.context, stringId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onFailure(DataObject<Object> dataObject) {
        super.onFailure(dataObject);
        // Only status 60082 opens the dialog, and its button re-runs the current search through
        // retrySearch.
        if(dataObject.getStatus() == 60082) {
            AppAvailabilityUtils.showAppUnavailableDialog(fragment.context, appBean.getApp_id(), new ThrottleClickListener() {
                @Override
                public void onContinuousClick(View v) {
                    fragment.retrySearch();
                }
            });
        }else {
            // Any other failure shows the message returned by the server.
            CustomToast.makeText(dataObject.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }
}
