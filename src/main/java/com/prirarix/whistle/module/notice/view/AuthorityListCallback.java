/*
 * Applies the server's authority reply to the notice publish screen. It copies the permission
 * flags into the activity and its application, and settles the SMS checkbox state. It then shows
 * or hides the SMS settings panel to match whether SMS may be sent. On both success and failure it
 * hides the loading view and shows the send view. The reply's data is taken to be an
 * AuthorityListBean, and the activity's fields are written directly.
 */
package com.prirarix.whistle.module.notice.view;

import com.prirarix.whistle.common.entity.AuthorityListBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.utils.AppAvailabilityUtils;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

final class AuthorityListCallback extends LoadingResponseCallback {
    final NoticePublishActivity activity;

    AuthorityListCallback(NoticePublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(HttpTask task) {
        DataObject dataObject = (DataObject) task.result;
        // The server encodes these flags as ints: only 1 counts as true.
        boolean isFlag = ((AuthorityListBean) dataObject.getData()).getFlag() == 1;
        this.activity.isAuthor = ((AuthorityListBean) dataObject.getData()).getIsAuthor() == 1;
        boolean canSendSms = ((AuthorityListBean) dataObject.getData()).canSendSMS();
        this.activity.serverSmsSendOpen = ((AuthorityListBean) dataObject.getData()).isSendSMSOpen();
        // A check state the activity already holds from an earlier save takes priority. Only when
        // there is none is the server's default adopted, and it is stored in the application as
        // well.
        if (!this.activity.hasSavedSmsCheckState) {
            this.activity.smsSendChecked = ((AuthorityListBean) dataObject.getData()).isSendSMSOpen();
            this.activity.application.setSmsSendChecked(this.activity.smsSendChecked);
        }
        this.activity.smsCheckBox.setChecked(this.activity.smsSendChecked);
        this.activity.application.setAuthority(isFlag, this.activity.isAuthor, canSendSms);
        WhistleUtils.setSmsTemplate(((AuthorityListBean) dataObject.getData()).getSms_template_flag(), ((AuthorityListBean) dataObject.getData()).getSms_template_text());
        this.activity.application.smsUrlFlag = ((AuthorityListBean) dataObject.getData()).getSms_url_flag();
        if (canSendSms) {
            // 8 is View.GONE and 0 is View.VISIBLE. The panel is expanded to 77dp only when it is
            // fully hidden and collapsed only when it is visible, so a repeated reply does not
            // animate it again.
            if (this.activity.smsSettingView.getVisibility() == 8) {
                AppAvailabilityUtils.expandView(this.activity.smsSettingView, DensityUtils.dp2px(this.activity.context, 77.0f));
            }
        } else if (this.activity.smsSettingView.getVisibility() == 0) {
            AppAvailabilityUtils.collapseView(this.activity.smsSettingView);
        }
        this.activity.loadingView.setVisibility(8);
        this.activity.sendView.setVisibility(0);
    }

    @Override
    public final void onFailure(HttpTask task) {
        // A failed request leaves every authority field as it was, but still unblocks the send
        // view so the screen is usable.
        this.activity.loadingView.setVisibility(8);
        this.activity.sendView.setVisibility(0);
    }
}
