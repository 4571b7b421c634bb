/*
 * Base flow that classifies scanned text and routes it. handleResult stores the text and its type
 * (20001 invalid, 20002 login, 20003 short link) in fields that subclasses read later. It then
 * opens the login screen, fetches the short link's owner from the server, or asks the server
 * whether an arbitrary URL may be opened. The asynchronous callbacks reach the protected hooks, so
 * subclasses change outcomes by overriding them. classifyUrl depends on the QR URL whitelist in
 * the application config.
 */
package com.prirarix.whistle.module.qrcode.decode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.zxing.Result;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.CheckQRUrlStatus;
import com.prirarix.whistle.common.entity.QRCodeInfoBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.contact.view.UserDetailInfoActivity;
import com.prirarix.whistle.module.qrcode.view.DecodeResultActivity;
import com.prirarix.whistle.module.qrcode.view.QRCodeLoginActivity;

/**
 * 扫码结果处理类，父类
 */
public class ScanResultHandler{
	private WhistleApplication application;
    /**
     * 扫码结果内容
     */
	protected String resultText;
    /**
     * 扫码结果类型，取值范围包括
     * 无效二维码：20001
     * 二维码登录：20002
     * 短链接操作：20003
     */
	protected int resultType;
	Activity activity;

	public ScanResultHandler(Activity activity) {
		this.activity = activity;
		application = WhistleApplication.getInstance();
	}


    /**
     * 处理扫码结果
     * @param result 扫码结果
     */
	public void handleResult(Result result){
		resultText = result.getText();
		resultType = classifyUrl(resultText);
		switch (resultType) {
		case 20002: {
			final String url = resultText;
			String param = extractWhistleInfo(resultText);
			Intent intent = new Intent(activity, QRCodeLoginActivity.class);
			// Both extras use the key "result", so QRCodeLoginActivity receives the whistle_info
			// value rather than the full URL.
			intent.putExtra("result", url);
			intent.putExtra("result", param);
			activity.startActivityForResult(intent, 10101);
		}
			break;
		case 20003: {
			final String url = resultText;
			final Dialog dialog = WhistleUtils.showProgressDialog(activity, "已扫描,正在处理...", false);
			final String shortUrl = extractShortUrl(url);
			// The progress dialog is dismissed before either branch runs, and a null or not-ok
			// response goes to onQRCodeInfoError.
			WhistleHttpApi.getInstance().getQRCodeInfo(shortUrl, new ResponseCallback() {
				@Override
				public void onResult(HttpTask task) {
					dialog.dismiss();
					DataObject dataObject = (DataObject) task.result;
					if (dataObject != null && dataObject.isOk()) {
						onQRCodeInfoLoaded(dataObject, url, shortUrl);
					} else {
						onQRCodeInfoError(dataObject);
					}
				}
			});
		}
			break;
		default: {
			final String url = resultText;
			// Invalid codes (20001) land here. A server result of 1 opens the URL directly; any
			// other answer, or a failed request, shows the raw text in DecodeResultActivity.
			WhistleHttpApi.getInstance().getQRCodeUrlStatus(url, new ResponseCallback() {

				@Override
				public void onResult(HttpTask task) {
					if (task.result != null && ((DataObject) task.result).isOk()) {
						CheckQRUrlStatus checkQRUrlStatus = (CheckQRUrlStatus) ((DataObject) task.result).getData();
						if (checkQRUrlStatus.getResult() == 1) {
							WhistleUtils.openUrl(activity, url);
						} else {
							openDecodeResult(url);
						}
					} else {
						openDecodeResult(url);
					}
				}
			});
		}
			break;
		}
	}

    /**
     * 判断url类型
     * <p>
     * 判断条件：是否符合“协议://主机/路径”格式，协议和主机部分是否在白名单中，是否包含登录参数，是否包含短链接参数
     * @param url 扫码内容
     * @return 二维码分类，可能的结果有：
     * 20002 二维码登录
     * 20003 短链接
     * 20001 无效二维码
     */
	protected final int classifyUrl(String url) {
		// An empty whitelist makes every code invalid.
		String string = application.config.getQRUrl();
		if (TextUtils.isEmpty(string)) {
			return 20001;
		}
		if (url.matches(".*://.*/.*")) {
			// 取第三个“/”之前的部分（协议加主机），找不到时取空串
			char[] chars = url.toCharArray();
			int hostEnd = 0;
			int slashCount = 0;
			for (int i = 0; i < chars.length; i++) {
				if (chars[i] == '/' && ++slashCount == 3) {
					hostEnd = i;
					break;
				}
			}
			// The login parameter is checked before the short link, so a whitelisted URL carrying
			// whistle_info counts as login even when it also ends in a path segment.
			if (!containsEntry(string, url.substring(0, hostEnd))) {
				return 20001;
			}

			String receivedQRUrl = url;
			if (!TextUtils.isEmpty(extractWhistleInfo(receivedQRUrl))) {
				return 20002;
			}
			// 包含短链接参数时返回扫短链接
			String param = extractShortUrl(receivedQRUrl);
			if (!TextUtils.isEmpty(param)) {
				return 20003;
			}
		}
		// 不在白名单或者不符合条件时返回无效二维码
		return 20001;
	}


    private static boolean containsEntry(String list, String entry) {
        if (entry.isEmpty()) {
            return false;
        }
        int from = list.indexOf(entry);
        while (from != -1) {
            int end = from + entry.length();
            boolean startOk = from == 0 || !isUrlNameChar(list.charAt(from - 1));
            boolean endOk = end == list.length() || !isUrlNameChar(list.charAt(end));
            if (startOk && endOk) {
                return true;
            }
            // Searching again from from+1 lets a later, properly delimited occurrence match after
            // a partial one.
            from = list.indexOf(entry, from + 1);
        }
        return false;
    }

    private static boolean isUrlNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_' || c == '+';
    }

    private static String extractWhistleInfo(String url) {
        String result = null;
        String[] params = url.split("[?]");
        if (params.length <= 1) {
            return result;
        }

        for (String param : params) {
            if (param.contains("whistle_info")) {
                String[] pairs = param.split("[&]");
                if (pairs.length <= 0) {
                    return result;
                }
                for (String p : pairs) {
                    if (p.contains("whistle_info")) {
                        String[] paramArr = p.split("[=]");
                        if (paramArr.length > 1) {
                            return paramArr[1];
                        }
                    }
                }
            }
        }
        return result;
    }

    private static String extractShortUrl(String url) {
        int index = url.lastIndexOf("/");
        if (index == -1 || url.length() <= index + 1) {
            return null;
        }
        return url.substring(index + 1);
    }

    protected void onQRCodeInfoLoaded(DataObject<QRCodeInfoBean> dataObject, String url, String shortUrl) {
        QRCodeInfoBean.RetDataBean retData = dataObject.getData().getRetData();
        if (retData != null && retData.getMy_info() != null) {
            UserBean userBean = retData.getMy_info();
            checkSchoolAndShowUser(userBean);
        } else {
            openDecodeResult(url);
        }
    }

    /**
     * Nothing is shown once the activity is no longer alive. With no response, a network error
     * string appears; otherwise the server's message does.
     */
    protected void onQRCodeInfoError(DataObject<QRCodeInfoBean> dataObject) {
        if (WhistleUtils.isActivityAlive(activity)) {
            if (dataObject == null) {
                CustomToast.showResource(activity, R.string.network_data_get_failed);
            } else {
                CustomToast.showText(dataObject.getMsg());
            }
        }
    }

	/**
	 * The same school means the user's jid ends with this app's configured domain; otherwise the
	 * cross-school tip replaces the detail screen.
	 */
	protected final void checkSchoolAndShowUser(UserBean user) {
		String myDomain = application.config.getDomain();
		if (user.getJid().endsWith(myDomain)) {
			openUserDetail(user);
		}else {
			showCrossSchoolTip();
		}
	}

    protected void openUserDetail(UserBean user) {
        Intent intent = new Intent(activity, UserDetailInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        intent.putExtras(bundle);
        intent.putExtra("forSchoolCard",true);
        activity.startActivity(intent);
    }

    protected void showCrossSchoolTip() {
        WhistleUtils.showTipDialog(activity, R.string.tips, R.string.hint_qrcode_across_school, R.string.ok,
                false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pressing OK reaches onCrossSchoolConfirmed, which is a no-op here and is
                        // left for subclasses to override.
                        onCrossSchoolConfirmed();
                    }
                });
    }

    protected void onCrossSchoolConfirmed() {}

    protected void openDecodeResult(String result) {
        Intent intent = new Intent(activity, DecodeResultActivity.class);
        intent.putExtra("result", result);
        activity.startActivity(intent);
    }

    public final void showDecodeFailed() {
        CustomToast.showResource(activity, R.string.qrcode_decode_failed);
    }
}
