/*
 * Handles broadcasts from the push SDK, keyed by the "action" code in the extras. A pass-through
 * message with a payload starts a resend of the stored device token through
 * WhistleUtils.resendMsgInfo, but only once a user is logged in and a cloud config is loaded. A
 * client-id broadcast stores that id as the device token. The two static flags are shared by every
 * receiver instance, so a push that arrives during a sync is only marked as pending.
 */
package com.prirarix.whistle.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.UserBean;

public class GeTuiPushReceiver extends BroadcastReceiver {

	public static final String TAG = GeTuiPushReceiver.class.getSimpleName();

	/**
	 * Set when a push arrives while isSyncing is true; cleared each time syncPushToken starts.
	 */
	static boolean pendingPush = false;
	static boolean isSyncing = false;

	private WhistleApplication application = WhistleApplication.getInstance();


	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		switch (bundle.getInt("action")) {

			case 10001:// 收到透传消息
				bundle.getString("taskid");
				bundle.getString("messageid");
				byte[] payload = bundle.getByteArray("payload");
				if (payload != null) {
					String data = new String(payload);
					// Identity check against the default-user sentinel, which getCurrentUser
					// returns when nobody is logged in.
					if (application.getCurrentUser() == UserBean.getDefaultUser() || application.cloudConfig == null) {
						LogUtils.log(TAG, "received getui push(" + data + "), but myInfo(" + application.getCurrentUser() + ") cloudConfig(" + application.cloudConfig + ") are error,  so ignore this push!");
						break;
					}
					// 正在同步时只做标记,等待当前同步结束后再处理
					if (!isSyncing) {
						syncPushToken();
					} else {
						pendingPush = true;
					}
				}

				break;

			case 10002:// 获取ClientID(CID)
				String cid = bundle.getString("clientid");
				application.saveDeviceToken(cid);
				break;
			default:
				break;
		}
	}

	final void syncPushToken() {
		// Both flags are set before the request goes out, so pushes that arrive while it runs are
		// marked pending instead of starting a second resend.
		isSyncing = true;
		pendingPush = false;
		WhistleUtils.resendMsgInfo(application.getDeviceToken(), new PushSyncHandler(this));
	}

}
