/*
 * Shows one or more images in a swipeable AnanViewPager, starting at the image named by
 * "BITMATSRC" in the "IMAGE_PREVIEW_LIST" extra. A "current/total" label appears only for lists
 * longer than one. Page changes go to PagePositionListener, and clicks on the save button go to
 * PreviewSaveClickListener.
 */
package com.prirarix.whistle.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.ui.controller.ImagePreviewController;
import com.prirarix.whistle.widget.AnanViewPager;

import java.util.List;

/**
 * 查看单张或多张图片的大图布局(左右滑动会显示多张图)
 */
public class ImagePreviewActivity extends SwipeBackActivity {

    private View saveButton;

    ImagePreviewController previewController;

    TextView positionText;

    /** 需要显示在viewpager里边的图片资源 */
    List<String> imageList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isInAbnormalState(savedInstanceState)) {
            return;
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_image_preview_layout,
                null);
        setContentView(contentView);
        getIphoneTitleView().setVisibility(View.GONE);

        String imageSource = null;
        // The list extra must be present, because its size and indexOf are read below without a
        // check.
        if (getIntent() != null) {
            imageList = getIntent().getStringArrayListExtra(
                    "IMAGE_PREVIEW_LIST");
            imageSource = getIntent().getStringExtra("BITMATSRC");

        }
        AnanViewPager ananViewPager = (AnanViewPager) contentView
                .findViewById(R.id.image_preview_viewpager);

        previewController = new ImagePreviewController(this, ananViewPager);
        previewController.setImageList(imageList);

        previewController.setCurrentImage(imageSource);

        positionText = (TextView) contentView.findViewById(R.id.preview_text_position);
        positionText.setVisibility(imageList.size() == 1 ? View.GONE : View.VISIBLE);
        // A source that is not in the list counts as the first page, so the label starts at "1/n".
        // For example, the third of five images gives "3/5".
        int position = imageList.indexOf(imageSource);
        if (position == -1) {
            position = 0;
        }

        positionText.setText(String.valueOf(position + 1).concat("/")
                .concat(String.valueOf(imageList.size())));

        ananViewPager.setOnPageChangeListener(new PagePositionListener(this));
        saveButton = findViewById(R.id.btn_photo_save);
        saveButton.setOnClickListener(new PreviewSaveClickListener(this));

    }

}
