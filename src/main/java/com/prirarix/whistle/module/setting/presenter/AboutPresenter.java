/*
 * Presenter for the about screen. Once on attach, it asks the server whether an app update is
 * needed and passes the answer to the view through updateVersionState. The result is kept in
 * updateInfo and hasNewVersion, which AboutActivity reads when the version row is tapped. That
 * activity also writes the click timing fields directly.
 */
package com.prirarix.whistle.module.setting.presenter;

import com.prirarix.baselib.swipeback.SwipeBackPresenter;
import com.prirarix.whistle.common.entity.UpdateInfo;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.module.setting.view.AboutView;

public final class AboutPresenter<T extends AboutView> extends SwipeBackPresenter<T> {
    public UpdateInfo updateInfo;
    public boolean hasNewVersion = false;

    // 连续点击图标的计时与计数
    public long lastClickTime = 0;
    public long currentClickTime = 0;
    public int clickCount = 0;

    @Override
    protected final void onAttach() {
        super.onAttach();
        WhistleHttpApi.getInstance().checkAppUpdate(new LoadingResponseCallback() {
            @Override
            public final void onSuccess(HttpTask httpTask) {
                DataObject dataObject = (DataObject) httpTask.response;
                AboutPresenter.this.updateInfo = (UpdateInfo) dataObject.getData();
                // updateInfo is assigned only on success, so hasNewVersion being true implies it
                // is set; a failure reports no new version and leaves updateInfo as it was.
                if (AboutPresenter.this.updateInfo.needUpdate()) {
                    ((AboutView) AboutPresenter.this.mView).updateVersionState(true);
                    AboutPresenter.this.hasNewVersion = true;
                    return;
                }
                ((AboutView) AboutPresenter.this.mView).updateVersionState(false);
                AboutPresenter.this.hasNewVersion = false;
            }

            @Override
            public final void onFailure(HttpTask httpTask) {
                ((AboutView) AboutPresenter.this.mView).updateVersionState(false);
                AboutPresenter.this.hasNewVersion = false;
            }
        });
    }
}
