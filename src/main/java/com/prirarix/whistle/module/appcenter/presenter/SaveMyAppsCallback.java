/*
 * Completes a save of the my-apps manager. On an OK reply it clears the presenter's removal list,
 * broadcasts the manager-edit action, shows a success toast and finishes the activity; on a
 * failing reply it shows the reply's message.
 */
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
public final class SaveMyAppsCallback extends ResponseCallback {
    final MyAppManagerPresenter presenter;
    final MyAppManageActivity activity;

    public SaveMyAppsCallback(MyAppManagerPresenter presenter, MyAppManageActivity activity) {
        this.presenter = presenter;
        this.activity = activity;
    }

    @Override
    public void onResult(HttpTask task) {
        DataObject dataObject = (DataObject) task.result;
        if (dataObject != null && dataObject.isOk()) {
            // Cleared before the activity closes, so the presenter's hasChanges no longer counts
            // removals once the save went through.
            presenter.removedApps.clear();
            BroadcastHelper.send("com.prirarix.whistle.action_receive_service_manager_edit");
            CustomToast.showResource(activity, R.string.successfully_save);
            activity.finish();
        } else if (dataObject != null) {
            activity.showMessage(dataObject.getMsg());
        }
    }
}
