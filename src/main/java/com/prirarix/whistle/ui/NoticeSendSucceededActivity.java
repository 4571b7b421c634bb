/*
 * Confirms that a notice was sent and offers follow-ups: closing, composing another notice,
 * sharing the notice to QQ, WeChat or WeChat Moments, or copying its share link. onCreate reads
 * the sent notice and picture path from the intent and prepares the title, link and text that
 * every share uses. onClick dispatches the buttons, and shareTo passes the chosen platform name on
 * to WhistleUtils.shareToPlatform.
 */
package com.prirarix.whistle.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.baselib.widget.ToastUtils;

import java.util.HashMap;
import com.prirarix.whistle.module.notice.view.NoticePublishActivity;

/**
 * 咐发送成功状态页
 */
public class NoticeSendSucceededActivity extends IphoneTitleBarActivity implements View.OnClickListener {
	private String tag = NoticeSendSucceededActivity.class.getSimpleName();
	private Context context;
	/**
	 * Passed unchanged as the target platform when shareTo is called.
	 */
	private final String shareQq = "QQ";
	private final String shareWechat = "Wechat";
	private final String shareMoments = "WechatMoments";
	private NoticeBean notice;
	private String shareImageUrl;
	private String title;
	private String shareText;
	private String shareLink;
	private String picPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The standard title bar is hidden; the layout's own btn_right acts as the close button.
		getIphoneTitleView().setVisibility(View.GONE);
		setContentView(R.layout.notice_send_succed_activity_layout);
		findViewById(R.id.btn_right).setOnClickListener(this);
		findViewById(R.id.btn_send_once_more).setOnClickListener(this);
		findViewById(R.id.btn_share_to_qq).setOnClickListener(this);
		findViewById(R.id.btn_share_to_wechat).setOnClickListener(this);
		findViewById(R.id.btn_share_to_cfriends).setOnClickListener(this);
		findViewById(R.id.btn_share_to_link).setOnClickListener(this);
		// The intent must carry a serializable notice; without it, the getTitle call below throws
		// a NullPointerException.
		notice = (NoticeBean) getIntent().getSerializableExtra("notice"); 
		title = notice.getTitle();
		// The share link is built from the notice's message id and reused for every platform and
		// for copying to the clipboard.
		shareLink = WhistleUtils.buildShareParams(notice.getMsg_id());
		picPath = getIntent().getStringExtra("picPath");
		LogUtils.debug(tag, "set image path : " + picPath);
		shareText = getString(R.string.share_text);
		LogUtils.debug(tag, "constructor shareUrl : " + picPath);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.btn_right:
				finish();
				break;
			case R.id.btn_send_once_more:
				// Starts a fresh publish screen and closes this one, so back does not return to
				// the success page.
				Intent intent = new Intent(context, NoticePublishActivity.class);
				context.startActivity(intent);
				finish();
				break;
			case R.id.btn_share_to_qq:
				shareTo(shareQq);
				break;
			case R.id.btn_share_to_wechat:
				shareTo(shareWechat);
				break;
			case R.id.btn_share_to_cfriends:
				shareTo(shareMoments);
				break;
			case R.id.btn_share_to_link:
				WhistleUtils.copyToClipboard(context, shareLink);
				ToastUtils.show(context, R.string.copy_succeed);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Every share uses the same title, link, text and picture; only the platform name differs.
	 */
	private void shareTo(String string) {
		WhistleUtils.shareToPlatform(context, title, shareLink, shareText, picPath, shareImageUrl, new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				
			}
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
				
			}
			@Override
			public void onCancel(Platform platform, int action) {
				
			}
		}, string);
		
	}
}
