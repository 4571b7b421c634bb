/*
 * Shows one image, passed as "KEY_IMAGE_SOURCE_URI", in a fixed-size crop preview built on
 * ImagePreviewController, with a left and a right button. The activity finishes at once when that
 * extra is empty, and the left button finishes it with result code 100.
 */
package com.prirarix.whistle.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.ui.controller.ImagePreviewController;
import com.prirarix.whistle.utils.ScreenUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.widget.AnanViewPager;

import java.util.ArrayList;
import java.util.List;

public class HomePageBackgroundSettingActivity extends IphoneTitleBarActivity implements
        View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (v == rightButton) {
            // The right button only reports a failed operation; it neither sets a result nor
            // finishes the activity.
            WhistleUtils.showOperateFailed(application);
        } else if (v == this.leftButton) {
            setResult(100);
            finish();
        }
    }

    private ImagePreviewController previewController;

    private TextView leftButton, rightButton;

    private String imageSource = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isInAbnormalState is true, setup stops here and no content view is set.
        if (isInAbnormalState(savedInstanceState)) {
            return;
        }

        View contentView = LayoutInflater.from(this).inflate(
                R.layout.activity_home_page_background_setting, null);
        setContentView(contentView);
        getIphoneTitleView().setVisibility(View.GONE);

        List<String> previewList = new ArrayList<String>();
        // Without an intent, the list stays empty and imageSource stays null, and both are still
        // passed to the controller.
        if (getIntent() != null) {
            imageSource = getIntent().getStringExtra("KEY_IMAGE_SOURCE_URI");
            if (TextUtils.isEmpty(imageSource)) {
                finish();
                return;
            }

            previewList.add(imageSource);
        }
        AnanViewPager ananViewPager = (AnanViewPager) contentView
                .findViewById(R.id.image_preview_viewpager);

        previewController = new ImagePreviewController(this, ananViewPager);
        previewController.setImageList(previewList);

        previewController.setCurrentImage(imageSource);
        // The crop frame is 256 by 274 dp. fixedDisplaySize, cropMode, the disabled viewConfig and
        // singleTapExit are plain field writes made after setImageList and setCurrentImage.
        int width = (int) ScreenUtils.dipToPx(256, this);
        int height = (int) ScreenUtils.dipToPx(274, this);
        previewController.displayWidth = width;
        previewController.displayHeight = height;
        previewController.fixedDisplaySize = true;
        previewController.viewConfig.enabled = false;
        previewController.cropMode = true;
        previewController.singleTapExit = false;

        leftButton = (TextView) contentView.findViewById(R.id.btn_photo_preview_left);
        rightButton = (TextView) contentView.findViewById(R.id.btn_photo_preview_right);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
    }

}
