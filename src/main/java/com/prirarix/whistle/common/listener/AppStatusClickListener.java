/*
 * Click handler for an app's status icon that toggles either the app's recommendation or its
 * collection on the server and mirrors the result locally. A recommended app switches between
 * cancelling and restoring its recommendation, and cancelling also removes the app from the
 * collection when it is collected; any other app is added to or removed from the collection. Each
 * response callback updates the AppBean flags, the clicked view's selected state, an optional
 * status map and a toast, then dismisses the loading dialog shown at the click. Status 60082 opens
 * the app-changed dialog, whose button finishes the activity or reruns the search in appView.
 */
package com.prirarix.whistle.common.listener;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.manager.NativeAppManager;
import com.prirarix.whistle.common.utils.AppAvailabilityUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.appcenter.view.AppSearchFragment;

import java.util.Map;

public final class AppStatusClickListener extends ThrottleClickListener {

    /**
     * Package-private so FinishActivityListener can read it; that listener casts it to Activity.
     */
    Context context;
    /**
     * Package-private so ReloadListener can call retrySearch on it; when null, a 60082 response
     * shows no app-changed dialog at all.
     */
    AppSearchFragment appView;
    /**
     * Picks the app-changed dialog's action, true finishing the activity and false rerunning the
     * search; while true, the click does not store the clicked view in statusIcon.
     */
    private boolean finishOnError = false;
    private NativeAppManager appManager;
    private AppBean app;
    /**
     * The clicked view, kept so the response callbacks can change its selected state.
     */
    private View statusIcon;
    /**
     * Shown on each click and dismissed, if still showing, at the end of each first-level response
     * callback.
     */
    private Dialog loadingDialog;
    /**
     * Optional row data mirrored on success; only statusKeys[4] is written, so a non-null
     * statusKeys needs at least five entries.
     */
    private Map<String, Object> statusMap;
    private String[] statusKeys;

    public AppStatusClickListener(Context context, AppBean app, NativeAppManager appManager, AppSearchFragment appView, Map<String, Object> statusMap, String[] statusKeys) {
        this.context = context;
        this.app = app;
        this.appManager = appManager;
        this.appView = appView;
        this.statusMap = statusMap;
        this.statusKeys = statusKeys;
    }

    @Override
    public void onContinuousClick(View v) {
        // When checkNetworkAvailable returns false nothing else runs here: no dialog is shown and
        // no request is sent.
        if (WhistleUtils.checkNetworkAvailable(context)) {
            loadingDialog = WhistleUtils.showLoadingDialog(context, "", false);

            // Every success path calls setSelected on the clicked view.
            if (!finishOnError) {
                statusIcon = v;
            }

            // A recommended app toggles its recommendation; getIsCanelRecomend true means it is
            // currently cancelled, so this click restores it.
            if (app.isRecommend()) {
                boolean canelRecommend = app.getIsCanelRecomend();

                if (canelRecommend) {
                    appManager.reCancelRecommendApp(WhistleApplication.getInstance().getAid(), app.getApp_id(), new ResponseCallback() {
                        @Override
                        public void onResult(HttpTask task) {
                            reset();
                            // task.result is cast without a check, so each manager call must
                            // deliver a DataObject or this throws ClassCastException.
                            DataObject result = (DataObject) task.result;

                            if (result.isOk()) {// 如果成功
                                // Success restores the recommendation, so the flag, icon, map and
                                // toast all report the added state.
                                app.setIsCanelRecomend(false);
                                statusIcon.setSelected(true);
                                if (statusMap != null && statusKeys != null) {
                                    statusMap.put(statusKeys[4], true);

                                }

                                CustomToast.makeText(context, R.string.app_add_succeed, Toast.LENGTH_SHORT)
                                        .show();

                            } else if (result.getStatus() == 60082) {
                                // For status 60082 the app-changed dialog is shown, finishing the
                                // activity when finishOnError is set and otherwise rerunning the
                                // search, but only if appView is non-null.
                                if (finishOnError) {
                                    AppAvailabilityUtils.showAppChangedDialog(context,
                                            app.getApp_id(), new FinishActivityListener(AppStatusClickListener.this));
                                } else {
                                    if (appView != null)
                                        AppAvailabilityUtils.showAppChangedDialog(context,
                                                app.getApp_id(), new ReloadListener(AppStatusClickListener.this));
                                }
                            } else {

                                // Any other failure shows the server message inside
                                // operation_failed_with_reason and leaves the flags and icon as
                                // they were.
                                CustomToast.makeText(
                                        String.format(context.getString(R.string.operation_failed_with_reason), result.getMsg()),
                                        Toast.LENGTH_SHORT).show();
                            }

                            // Runs after every outcome: success, 60082 or any other failure.
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                } else {
                    // Cancels the recommendation; on success the flag becomes true and
                    // statusKeys[4] is set to false before the collection is looked at.
                    appManager.cancelRecommendApp(WhistleApplication.getInstance().getAid(),
                            app.getApp_id(),
                            new ResponseCallback() {
                                @Override
                                public void onResult(HttpTask task) {
                                    reset();
                                    DataObject result = (DataObject) task.result;

                                    if (result.isOk()) {// 如果成功
                                        app.setIsCanelRecomend(true);
                                        if (statusMap != null && statusKeys != null) {
                                            statusMap.put(statusKeys[4], false);

                                        }

                                        // A collected app is also removed from the collection by a
                                        // second request; its callback updates icon, map and toast
                                        // but not loadingDialog, which the outer callback
                                        // dismisses right after starting this request.
                                        if (app.isCollection()) {
                                            appManager.cancelCollection(app.getApp_id(), app.getApp_name(), new ResponseCallback() {

                                                @Override
                                                public void onResult(HttpTask task) {
                                                    reset();
                                                    DataObject result = (DataObject) task.result;
                                                    if (result.isOk()) {
                                                        // The app was collected, so b is false: the
                                                        // collection flag is cleared, the icon is deselected
                                                        // and statusKeys[4] stays false.
                                                        boolean b = !app.isCollection();
                                                        app.setIscollection(b);
                                                        statusIcon.setSelected(app.isCollection());
                                                        if (statusMap != null && statusKeys != null) {
                                                            statusMap.put(statusKeys[4],
                                                                    b);
                                                        }

                                                        CustomToast.makeText(context, R.string.app_del_succeed, Toast.LENGTH_SHORT)
                                                                .show();

                                                    } else {
                                                        // A failed removal leaves the recommendation
                                                        // cancelled but the app still collected, and the
                                                        // icon unchanged.
                                                        CustomToast.makeText(
                                                                String.format(context.getString(R.string.operation_failed_with_reason), result.getMsg()),
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });

                                        } else {
                                            // Not collected, so deselecting the icon completes the
                                            // change with no second request.
                                            statusIcon.setSelected(false);

                                            CustomToast.makeText(context, R.string.app_del_succeed, Toast.LENGTH_SHORT).show();

                                        }

                                    } else if (result.getStatus() == 60082) {
                                        if (finishOnError) {
                                            AppAvailabilityUtils.showAppChangedDialog(context,
                                                    app.getApp_id(), new FinishActivityListener(AppStatusClickListener.this));
                                        } else {
                                            if (appView != null)
                                                AppAvailabilityUtils.showAppChangedDialog(context,
                                                        app.getApp_id(), new ReloadListener(AppStatusClickListener.this));
                                        }
                                    } else {
                                        CustomToast.makeText(
                                                String.format(context.getString(R.string.operation_failed_with_reason), result.getMsg()),
                                                Toast.LENGTH_SHORT).show();
                                    }

                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                }
                            });
                }
            } else {
                // A non-recommended app toggles its collection: a collected app is removed, any
                // other is added.
                if (app.isCollection()) {
                    appManager.cancelCollection(app.getApp_id(), app.getApp_name(), new ResponseCallback() {

                        @Override
                        public void onResult(HttpTask task) {
                            reset();
                            DataObject result = (DataObject) task.result;
                            if (result.isOk()) {
                                // Worked case: isCollection true, so b = false; on success the
                                // icon is deselected, statusKeys[4] gets false and the delete
                                // toast shows.
                                boolean b = !app.isCollection();
                                app.setIscollection(b);
                                statusIcon.setSelected(app.isCollection());
                                if (statusMap != null && statusKeys != null) {
                                    statusMap.put(statusKeys[4],
                                            b);
                                }

                                CustomToast.makeText(context, R.string.app_del_succeed, Toast.LENGTH_SHORT)
                                        .show();

                            } else if (result.getStatus() == 60082) {
                                if (finishOnError) {
                                    AppAvailabilityUtils.showAppChangedDialog(context,
                                            app.getApp_id(), new FinishActivityListener(AppStatusClickListener.this));
                                } else {
                                    if (appView != null)
                                        AppAvailabilityUtils.showAppChangedDialog(context,
                                                app.getApp_id(), new ReloadListener(AppStatusClickListener.this));
                                }
                            } else {
                                CustomToast.makeText(
                                        String.format(context.getString(R.string.operation_failed_with_reason), result.getMsg()),
                                        Toast.LENGTH_SHORT).show();

                            }

                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                } else {
                    appManager.addCollection(app.getApp_id(), app.getApp_name(), new ResponseCallback() {

                        @Override
                        public void onResult(HttpTask task) {
                            reset();
                            DataObject result = (DataObject) task.result;
                            if (result.isOk()) {
                                // Here isCollection was false, so b = true: the icon is selected,
                                // statusKeys[4] gets true and the add toast shows.
                                boolean b = !app.isCollection();
                                app.setIscollection(b);
                                statusIcon.setSelected(app.isCollection());
                                if (statusMap != null && statusKeys != null) {
                                    statusMap.put(statusKeys[4],
                                            b);
                                }

                                CustomToast.makeText(context, R.string.app_add_succeed, Toast.LENGTH_SHORT).show();

                            } else if (result.getStatus() == 60082) {
                                if (finishOnError) {
                                    AppAvailabilityUtils.showAppChangedDialog(context,
                                            app.getApp_id(), new FinishActivityListener(AppStatusClickListener.this));
                                } else {
                                    if (appView != null)
                                        AppAvailabilityUtils.showAppChangedDialog(context,
                                                app.getApp_id(), new ReloadListener(AppStatusClickListener.this));
                                }
                            } else {
                                CustomToast.makeText(
                                        String.format(context.getString(R.string.operation_failed_with_reason), result.getMsg()),
                                        Toast.LENGTH_SHORT).show();
                            }

                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });

                }
                // Sent right after the collection request starts, without waiting for its result,
                // and only in the non-recommended branch.
                BroadcastHelper.sendBroadcast("com.prirarix.whistle.action_receive_service_manager_edit");

            }
        }

    }
}
