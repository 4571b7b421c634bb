/*
 * Adapts the base scan flow to QRDecodeActivity, which may run as a scan-gun screen or be started
 * for a result. handleResult first chooses between the base URL classification flow and a
 * pass-through mode that hands the raw text on unchanged. The overridden hooks then finish the
 * activity, set its result, broadcast to scan-gun listeners or restart the preview instead of
 * leaving the screen.
 */
package com.prirarix.whistle.module.qrcode.decode;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.zxing.Result;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.common.entity.QRCodeInfoBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.utils.Constants;
import com.prirarix.whistle.module.qrcode.view.QRDecodeActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码结果处理类，供QRDecodeActivity使用
 */
public final class QRDecodeResultHandler extends ScanResultHandler {

	private QRDecodeActivity activity2;

	public QRDecodeResultHandler(QRDecodeActivity activity) {
		super(activity);
		activity2 = activity;
	}

	@Override
	public void handleResult(Result result) {
		// Stays true unless the activity was started for a result and its "param" JSON has
		// needResult equal to 1. For example, {"needResult":1} selects the pass-through branch,
		// while malformed JSON only logs and keeps the default.
		boolean isForResult = true;
		if (activity2.startedForResult && activity2.getIntent().getStringExtra("param") != null) {//被startActivityForResult启动
			try {
				JSONObject jsonObject = new JSONObject(activity2.getIntent().getStringExtra("param"));
				isForResult = 1 != JsonUtils.getInt(jsonObject, "needResult", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (isForResult) {//forResult
			if (activity2.isScanGun){//扫码枪
				// A scan gun only accepts short-link codes; anything else shows an error toast and
				// resumes scanning after 200 ms.
				if (20003 != classifyUrl(result.getText())) {//不是短链接类型的二维码
					CustomToast.showText("二维码识别有误");
					activity2.restartPreviewDelayed(200L);
					return;
				}
			}
			super.handleResult(result);
		} else {//forJS
			// In pass-through mode a scan gun broadcasts the raw text and keeps scanning.
			// Otherwise the text becomes the activity's scan result and the screen closes.
			if (activity2.isScanGun) {//扫码枪
				BroadcastHelper.sendBroadcast("com.prirarix.whistle.action_scan_gun_scan_succeed_resolve_by_web",
						result.getText());
				activity2.restartPreviewDelayed(100L);
			} else {
				activity2.setScanResult(result.getText());
				activity2.finish();
			}
		}
	}

	@Override
	protected void onQRCodeInfoLoaded(DataObject<QRCodeInfoBean> dataObject, String url, String shortUrl) {
		QRCodeInfoBean.RetDataBean retData = dataObject.getData().getRetData();
		if (retData != null && retData.getMy_info() != null) {
			UserBean userBean = retData.getMy_info();
			if (userBean != null) {
				userBean.setShort_url(shortUrl);
			}
			// A scan gun broadcasts the user, with the short link attached, and resumes scanning
			// instead of running the school check.
			if (activity2.isScanGun) {//扫码枪
				BroadcastHelper.sendBroadcast("com.prirarix.whistle.action_scan_gun_scan_succeed_resolve_by_whistle",
						userBean);
				activity2.restartPreviewDelayed(100L);
			} else {
				checkSchoolAndShowUser(userBean);
			}
		} else {
			openDecodeResult(url);
		}
	}

	@Override
	protected void onQRCodeInfoError(DataObject<QRCodeInfoBean> dataObject) {
		super.onQRCodeInfoError(dataObject);
		activity2.restartPreviewDelayed(100L);
	}

    @Override
	protected void openUserDetail(UserBean user) {
		// The base method starts the detail screen first. For a short-link scan with the activity
		// started for a result, the user's ids go back as extras; otherwise the scan text is
		// stored. The activity finishes in both cases.
		super.openUserDetail(user);
		//以startActivityForResult启动时，带着结果返回给启动者
		if (resultType == 20003) {
			final QRDecodeActivity context = activity2;
			if (context.startedForResult) {
				Intent intent = new Intent();
				intent.putExtra(Constants.succeedKey, true);
				intent.putExtra(Constants.typeKey, Constants.userKey);
				if (user != null) {
					String userId = user.getId();
					String whistleId = user.getJid();
					String name = user.getStudent_number();
					intent.putExtra(Constants.whistleIdKey, whistleId);
					intent.putExtra(Constants.stuNumKey, name);
					// The domain is the jid with "userId_" removed; e.g. id "42" and jid
					// "42_abc.edu" give "abc.edu", and an empty jid gives "".
					String domain = TextUtils.isEmpty(whistleId) ? "" : (whistleId.replace(userId + "_", ""));
					intent.putExtra(Constants.domainKey, domain);
				}
				context.setResult(Activity.RESULT_OK, intent);
			}
		}else {
			activity2.setScanResult(resultText);
		}
		activity2.finish();
	}

	@Override
	protected void showCrossSchoolTip() {
		final QRDecodeActivity context = activity2;
		Intent intent = new Intent();
		// The failure result is set before the tip dialog appears, so it stands when the screen
		// later closes.
		intent.putExtra(Constants.succeedKey, false);
		intent.putExtra(Constants.reasonKey, "暂不支持跨校扫码");
		context.setResult(Activity.RESULT_OK, intent);
		super.showCrossSchoolTip();
	}

	@Override
	protected void onCrossSchoolConfirmed() {
		// Confirming the cross-school tip resumes scanning rather than closing the screen.
		activity2.restartPreviewDelayed(100L);
	}

	@Override
	protected void openDecodeResult(String result) {
		super.openDecodeResult(result);
		activity2.setScanResult(result);
	}
}
