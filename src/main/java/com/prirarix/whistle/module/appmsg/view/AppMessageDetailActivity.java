/*
 * Shows one subscription message passed in as JSON in the "message" intent extra. loadMessage
 * parses it, marks it read in both the notice and app-message managers, and fills the title, time,
 * body text and one ImageView per image path. It then registers for the delete broadcast. A new
 * intent to a running instance reruns loadMessage, so the screen follows the latest extra. The
 * title bar's "more" button opens a popup with enter-app and history entries unless the screen was
 * opened from history, and the receiver registered on load is unregistered in onDestroy.
 */
package com.prirarix.whistle.module.appmsg.view;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.entity.NoticeContentBean;
import com.prirarix.whistle.common.utils.BroadcastUtils;
import com.prirarix.whistle.common.utils.ListUtils;
import com.prirarix.whistle.utils.SignatureUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 订阅消息详情
 * 
 */
public class AppMessageDetailActivity extends SwipeBackActivity {
    NoticeBean notice;
    AppBean appBean;
    private TextView titleText;
    private TextView timeText;
    private LinearLayout imageContainer;
    private TextView contentText;
    List<String> imagePaths;
    /**
     * Built with this activity so the delete broadcast can reach its state; it is registered in
     * loadMessage and unregistered in onDestroy.
     */
    private BroadcastReceiver messageReceiver = new MessageDeleteReceiver(this);

    // 在锚点视图下方弹出"更多"菜单
    static void showMorePopup(AppMessageDetailActivity activity, View anchor) {
        View popupView = LayoutInflater.from(activity).inflate(R.layout.popup_app_message_detail_more, null);
        PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // The popup is focusable and gets a non-null background; on older Android releases a
        // PopupWindow without a background does not dismiss on outside touches or the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        TextView enterAppText = (TextView) popupView.findViewById(R.id.enter_app);
        TextView historyText = (TextView) popupView.findViewById(R.id.goto_history);
        enterAppText.setOnClickListener(new PopupEnterAppListener(activity, popupWindow));
        historyText.setOnClickListener(new PopupHistoryListener(activity, popupWindow));
        // The offsets are added to the default below-anchor position: for a 100x48 px anchor the
        // popup's left edge sits 100 px right of the anchor's left edge and its top 48 px below
        // the anchor's bottom.
        popupWindow.showAsDropDown(anchor, anchor.getWidth(), anchor.getHeight());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_app_message_detail);
        this.setIphoneTitle("消息详情");

        titleText = (TextView) findViewById(R.id.tv_title);
        timeText = (TextView) findViewById(R.id.tv_time);
        contentText = (TextView) findViewById(R.id.tv_content);
        imageContainer = (LinearLayout) findViewById(R.id.ll_img_container);

        loadMessage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because loadMessage reads getIntent(); without it the previous
        // message would be shown again.
        this.setIntent(intent);
        loadMessage();
    }

    private void loadMessage() {
        String noticeStr = getIntent().getStringExtra("message");
        // Gson returns null for a null or empty extra, which the check below turns into a toast
        // and finish.
        notice = WhistleUtils.gson.fromJson(noticeStr, NoticeBean.class);
        // State 2 is written to the notice manager before the app_info check, so a notice without
        // app info is still updated there even though the screen then closes.
        if (notice != null) {
            // 标记已读
            application.noticeManager.updateMsgState(Integer.parseInt(notice.getMsg_id()), 2);
        }
        if (notice == null || notice.getApp_info() == null) {
            showToast("消息格式不合法");
            finish();
            return;
        }
        application.appMessageManager.markReadMessage(notice.getMsg_id());

        appBean = notice.getApp_info();
        this.setIphoneTitle(appBean.getApp_name());
        titleText.setText(notice.getTitle());

        try {
            // The body is itself JSON; any failure here (unparsable body, null or empty message
            // list) falls back to the raw body text with no images.
            NoticeContentBean nB = WhistleUtils.gson.fromJson(notice.getMsg_content(), NoticeContentBean.class);
            contentText.setText(SignatureUtils.formatText(nB.getMessage().get(0)));

            imagePaths = nB.getImg_path();
        } catch (Exception e) {
            e.printStackTrace();
            contentText.setText(SignatureUtils.formatText(notice.getMsg_content()));
            imagePaths = null;
        }

        contentText.setOnTouchListener(new ContentTouchListener(this));
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // send_time is taken as epoch milliseconds and formatted in the device's default time
        // zone.
        Date date = new Date(notice.getSend_time());
        String strDate = df.format(date);
        timeText.setText(strDate);

        // The container is hidden when the list is null or empty, and loadImages only runs
        // otherwise.
        if (ListUtils.isEmpty(imagePaths)) {
            imageContainer.setVisibility(View.GONE);
        } else {
            imageContainer.setVisibility(View.VISIBLE);
            loadImages();
        }

        BroadcastUtils.registerReceiver(messageReceiver,
                "com.prirarix.whistle.app_message_delete");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtils.unregisterReceiver(messageReceiver);
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected View createRightView() {
        // With fromHistory=true the "more" button is hidden, so the popup, which offers a history
        // entry, cannot be reached from history.
        boolean fromHistory = getIntent().getBooleanExtra("fromHistory", false);
        TextView moreText = (TextView) generateTextRightView(R.string.more);
        moreText.setVisibility(fromHistory ? View.GONE : View.VISIBLE);
        moreText.setOnClickListener(new MoreClickListener(this));
        return moreText;
    }

    private void loadImages() {

        if (ListUtils.isEmpty(imagePaths)) {
            return;
        }

        // Clearing first keeps images from an earlier load, such as one before onNewIntent, from
        // piling up.
        imageContainer.removeAllViews();

        for (int i = 0; i < imagePaths.size(); i++) {
            String imagePath = imagePaths.get(i);
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 12 is in raw pixels, not dp.
            params.topMargin = 12;
            imageView.setLayoutParams(params);

            ImageLoaderUtils.displayImage(imageView, imagePath, ImageLoaderUtils.noticeOptions,
                    new ImageLoadListener(this, imageView));
            // The index i tells the click listener which entry of imagePaths was tapped.
            imageView.setOnClickListener(new ImageClickListener(this, i));
            imageContainer.addView(imageView);
        }
    }
}
