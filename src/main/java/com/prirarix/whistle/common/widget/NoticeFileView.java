/*
 * Shows one attached file as a row with an icon, a name and a formatted size, built from a
 * NoticeFileInfo. Tapping the row opens a full-screen bottom popup. Its delete item removes this
 * view through NoticePublishActivity, and its cancel item only closes the popup. The hosting
 * Context must be that activity, because the tap handler casts it.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.NoticeFileInfo;
import com.prirarix.whistle.common.utils.FileUtils;
import com.prirarix.whistle.module.notice.view.NoticePublishActivity;

public final class NoticeFileView extends LinearLayout {
    /**
     * The icon, name and size are read from this once in the constructor, so later changes to it
     * do not show.
     */
    public NoticeFileInfo fileInfo;
    private Context context;

    private ImageView iconView;
    private TextView nameView;
    private TextView sizeView;

    public NoticeFileView(Context context, NoticeFileInfo fileInfo) {
        super(context);
        this.context = context;
        this.fileInfo = fileInfo;
        // The panel is inflated without a parent, so its root layout params are dropped and
        // addView gives it default LinearLayout params.
        View filePanelView = LayoutInflater.from(context).inflate(R.layout.layout_notice_file_panel, null);
        iconView = (ImageView) filePanelView.findViewById(R.id.file_icon);
        nameView = (TextView) filePanelView.findViewById(R.id.file_name);
        sizeView = (TextView) filePanelView.findViewById(R.id.file_size);
        addView(filePanelView);
        // FileUtils picks the icon resource from the file type.
        iconView.setImageResource(FileUtils.getFileIconRes(fileInfo.getType()));
        nameView.setText(fileInfo.getName());
        sizeView.setText(String.valueOf(FileUtils.formatFileSize(fileInfo.getSize())));

        // Each tap that gets through builds a new popup with new listeners, and nothing from an
        // earlier tap is reused.
        filePanelView.setOnClickListener(new ThrottleClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                final NoticePublishActivity activity = (NoticePublishActivity) NoticeFileView.this.context;
                LayoutInflater layoutInflater = LayoutInflater.from(NoticeFileView.this.context);
                View popView = layoutInflater.inflate(R.layout.popup_custom_org_detail, null);
                // -1 for width and height is MATCH_PARENT, so the dimmed window covers the whole
                // screen.
                final PopupWindow mPopupWindow = new PopupWindow(popView, -1, -1);
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x8c000000));
                mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.setFocusable(true);
                popView.findViewById(R.id.del).setOnClickListener(new NoticeFileDeleteListener(NoticeFileView.this, activity, mPopupWindow));
                popView.findViewById(R.id.cancel).setOnClickListener(new NoticeFileCancelListener(NoticeFileView.this, mPopupWindow));
                // Anchored to the activity's decor view at the bottom with no offset.
                mPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                mPopupWindow.update();
            }
        });
    }




}
