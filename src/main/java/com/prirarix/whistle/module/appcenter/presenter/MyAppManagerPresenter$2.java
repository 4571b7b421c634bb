package com.prirarix.whistle.module.appcenter.presenter;

import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.module.appcenter.view.MyAppManageActivity;

/**
 * Result of saving the my-apps manager: on success the app lists elsewhere reload and the manager
 * closes; otherwise the server's message shows and the changes stay for another try.
 */
public final class MyAppManagerPresenter$2 extends ResponseCallback {
    final MyAppManagerPresenter val$presenter;
    final MyAppManageActivity val$activity;

    public MyAppManagerPresenter$2(MyAppManagerPresenter presenter, MyAppManageActivity activity) {
        val$presenter = presenter;
        val$activity = activity;
    }

    @Override
    public void onResult(HttpTask task) {
        DataObject dataObject = (DataObject) task.result;
        if (dataObject != null && dataObject.isOk()) {
            val$presenter.removedApps.clear();
            BroadcastHelper.send("com.prirarix.whistle.action_receive_service_manager_edit");
            CustomToast.showResource(val$activity, R.string.successfully_save);
            val$activity.finish();
        } else if (dataObject != null) {
            val$activity.showMessage(dataObject.getMsg());
        }
    }
}
