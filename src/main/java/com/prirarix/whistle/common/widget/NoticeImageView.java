/*
 * Shows one attached image as a thumbnail with its name and size, built from a NoticeFileInfo.
 * Tapping it opens the same full-screen bottom popup as NoticeFileView. Delete removes this view
 * through NoticePublishActivity, and cancel only closes the popup. The hosting Context must be
 * that activity, because the tap handler casts it.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.NoticeFileInfo;
import com.prirarix.whistle.common.utils.FileUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.module.notice.view.NoticePublishActivity;

public final class NoticeImageView extends RelativeLayout {
    /**
     * The name, size and thumbnail path are read from this once in the constructor, so later
     * changes to it do not show.
     */
    public NoticeFileInfo fileInfo;
    private Context context;

    private ImageView imageView;
    private TextView nameView;
    private TextView sizeView;

    public NoticeImageView(Context context, NoticeFileInfo fileInfo) {
        super(context);
        this.context = context;
        this.fileInfo = fileInfo;
        // The panel is inflated without a parent, so its root layout params are dropped and
        // addView gives it default RelativeLayout params.
        View imageView2 = LayoutInflater.from(context).inflate(R.layout.layout_notice_image_panel, null);
        this.imageView = (ImageView) imageView2.findViewById(R.id.image);
        this.nameView = (TextView) imageView2.findViewById(R.id.image_name);
        this.sizeView = (TextView) imageView2.findViewById(R.id.image_size);
        addView(imageView2);
        String path = fileInfo.getPath();
        if (!TextUtils.isEmpty(path) && !path.contains("://")) {
            ImageLoaderUtils.displayTalkImage(this.imageView, ImageDownloader.Scheme.FILE.wrap(path));
        }
        this.nameView.setText(fileInfo.getName());
        this.sizeView.setText(String.valueOf(FileUtils.formatFileSize(fileInfo.getSize())));
        imageView2.setOnClickListener(new ThrottleClickListener(500) {
            @Override
            public final void onContinuousClick(View v) {

                final NoticePublishActivity activity = (NoticePublishActivity) NoticeImageView.this.context;
                LayoutInflater layoutInflater = LayoutInflater.from(NoticeImageView.this.context);
                View popView = layoutInflater.inflate(R.layout.popup_custom_org_detail, null);
                // -1 for width and height is MATCH_PARENT, so the dimmed window covers the whole
                // screen.
                final PopupWindow mPopupWindow = new PopupWindow(popView, -1, -1);
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x8c000000));
                mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.setFocusable(true);
                popView.findViewById(R.id.del).setOnClickListener(new NoticeImageDeleteListener(NoticeImageView.this, activity, mPopupWindow));
                popView.findViewById(R.id.cancel).setOnClickListener(new NoticeImageCancelListener(NoticeImageView.this, mPopupWindow));
                // Anchored to the activity's decor view at the bottom with no offset.
                mPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                mPopupWindow.update();
            }
        });
    }


}
