/*
 * Full-screen pager for previewing images in one of two modes taken from the intent: local album
 * images from albumManager, or image paths parsed from a notice's JSON content. onCreate picks the
 * mode, fills the matching list, and builds a PreviewPagerAdapter whose fragment arguments and
 * page count depend on that mode. It then positions the pager and shows a "n/count" counter. When
 * the canSave extra is set, a save button leads to saveCurrentImage, which copies the cached file
 * of the current page to a public folder.
 */
package com.prirarix.whistle.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.LocalImageInfo;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.entity.NoticeContentBean;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.utils.FileTypeUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.widget.PreviewImageFragment;
import com.prirarix.whistle.widget.WhistleToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/** 相册预览大图页面 */
public class AlbumPreviewActivity extends IphoneTitleBarActivity {
    static final String TAG = AlbumPreviewActivity.class.getSimpleName();
    
    /** 预览类型 */
    public enum PreviewType {
        
        /** 本地相册 */
        LOCALALBUM("local"),
        
        /** 公告图片 */
        NOTICEIMAGE("noticeimage")
        ;
        
        /** 值 */
        private String value;
        
        PreviewType(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
        
        /** 通过值获取实例对象 */
        public static PreviewType createByValue(String value){
            // Compares against each stored value; a null or unknown value matches nothing.
            for(PreviewType object : PreviewType.values()){
                if(object.value.equals(value)){
                    return object;
                }
            }
            
            // Unknown or absent values fall back to local album mode.
            return LOCALALBUM;
        }
    }
    
    /** 预览类型 */
    PreviewType previewType;
    
    /** 本地图片信息 */
    ArrayList<LocalImageInfo> localImages = new ArrayList<LocalImageInfo>();
    
    /** 公告预览数据 */
    private String message;

    ArrayList<String> imagePaths;

    int count;

    /** 当前位置 */
    private int position;

    ViewPager pager;

    PreviewPagerAdapter pagerAdapter;

    TextView positionView;

    /** 保存按钮 */
    private TextView saveButton;
    
    ImageView selectView;

    private boolean canSave = false;

    /** 把当前图片复制到本地图片目录并通知媒体库 */
    static void saveCurrentImage(AlbumPreviewActivity activity) {
        // Reads from imagePaths, which is filled only in notice-image mode, where the save button
        // applies.
        String imageUrl = activity.imagePaths.get(activity.pager.getCurrentItem());
        File sourceFile = new File(WhistleUtils.getCachedImagePath(imageUrl));
        // Replaces any extension with the suffix detected from the file's content, for example
        // "abc.tmp" → "abc" plus the suffix. A name without a dot keeps its whole name and gets
        // the suffix appended.
        String fileName = sourceFile.getName().lastIndexOf(".") != -1
                ? sourceFile.getName().substring(0, sourceFile.getName().lastIndexOf(".")) + FileTypeUtils.getImageSuffix(sourceFile)
                : sourceFile.getName() + FileTypeUtils.getImageSuffix(sourceFile);
        File saveDir = new File(WhistleUtils.getStorageRootPath() + "/whistle_Images");
        // Creates the target folder and any missing parents; if it already exists, nothing
        // changes.
        saveDir.mkdirs();
        File targetFile = new File(saveDir, fileName);
        try {
            InputStream input = new FileInputStream(sourceFile);
            OutputStream output = new FileOutputStream(targetFile);
            // Copies in 1 KB chunks until read returns -1 at end of stream; a 0 also stops the
            // loop.
            byte[] buffer = new byte[1024];
            while (true) {
                int read = input.read(buffer);
                if (read <= 0) {
                    break;
                }
                output.write(buffer, 0, read);
            }
            input.close();
            output.close();
            activity.getApplicationContext();
            WhistleToast.makeTextFromString(activity.getString(R.string.image_copy, saveDir), 0).show();
            try {
                // First asks for the whole folder to be rescanned; if that broadcast throws, the
                // fallback asks the scanner to scan only the copied file.
                activity.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.fromFile(saveDir)));
                return;
            } catch (Exception e) {
                activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(targetFile)));
                return;
            }
        } catch (IOException e) {
            // Any read or write failure during the copy shows the failure toast instead of the
            // saved-to toast.
            WhistleToast.makeText(activity.getApplicationContext(), R.string.image_copy_failure, 0).show();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        if (isInAbnormalState(savedInstanceState)) {
            return;
        }
        
        // A missing extra gives LOCALALBUM.
        previewType = PreviewType.createByValue(getIntent().getStringExtra("previewType"));
        canSave = getIntent().getBooleanExtra("canSave", false);
        
        setContentView(R.layout.activity_album_preview);
        setIphoneTitle(R.string.image_preview);
        pager = (ViewPager) findViewById(R.id.album_preview_pager);
        saveButton = (TextView)findViewById(R.id.img_save_btn);
        saveButton.setOnClickListener(new PreviewSaveClickListener2(this));
        // The save button stays hidden unless the caller allowed saving.
        if (canSave) {
            saveButton.setVisibility(View.VISIBLE);
        }
        positionView = (TextView) findViewById(R.id.album_preview_text_position);
        // The title bar is hidden by default and shown again only in local album mode.
        getIphoneTitleView().setVisibility(View.GONE);
        
        // Start page for local album mode; notice mode replaces it with the "item" extra.
        position = getIntent().getIntExtra("position", 0);
        
        switch (previewType) {
            case LOCALALBUM:
                localImages.addAll(application.albumManager.albums);
                pagerAdapter = new PreviewPagerAdapter(getSupportFragmentManager(),localImages);
                getIphoneTitleView().setVisibility(View.VISIBLE);
                pagerAdapter.notifyDataSetChanged();
                count = localImages.size();
                positionView.setVisibility(View.VISIBLE);
                if(count == 1){
                    positionView.setVisibility(View.GONE);
                }
                // Shown as 1-based; for example, position 2 of 5 reads "3/5". With a single image
                // the counter is hidden and emptied.
                positionView.setText(count == 1 ? "" : (position + 1) + "/" + count);
                break;
                
            case NOTICEIMAGE:
                message = getIntent().getStringExtra("message");
                
                NoticeBean noticeInfo = WhistleUtils.gson.fromJson(message, NoticeBean.class);
                
                // msg_content is a nested JSON string, so it is parsed again to get the image
                // paths.
                NoticeContentBean contentBean = WhistleUtils.gson.fromJson(noticeInfo.getMsg_content(), NoticeContentBean.class);

                imagePaths= (ArrayList<String>) contentBean.getImg_path();
                
                // The byte argument selects the string-path constructor.
                pagerAdapter = new PreviewPagerAdapter(getSupportFragmentManager(),imagePaths, (byte) 0);
                pagerAdapter.notifyDataSetChanged();
                count = imagePaths.size();
                positionView.setVisibility(View.VISIBLE);
                if(count == 1){
                    positionView.setVisibility(View.GONE);
                }
                position = getIntent().getIntExtra("item", 0);
                positionView.setText(count == 1 ? "" : (position + 1) + "/" + count);
                break;
            default:
                break;
        }
        // The adapter must be set before setCurrentItem so that the requested page exists; false
        // jumps there without scrolling.
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(position, false);
        // Keeps one page on each side of the current page alive.
        pager.setOffscreenPageLimit(1);
        pager.setOnPageChangeListener(new PreviewPageChangeListener(this));
        
    }

    @Override
    protected void showEnterAnimation() {
        // Uses a scale-in and fade transition on entry; exit has no animation.
        overridePendingTransition(R.anim.scale_in,R.anim.alpha);
    }

    @Override
    protected void showExitAnimation() {
        overridePendingTransition(0, 0);
    }

    @Override
    protected boolean isFullScreenEnable() {
        // Tells the base class to show this screen full screen.
        return true;
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected View createLeftView() {
        View backView = generateDefaultLeftView();
        
        return backView;
    }
    
    @Override
    protected View createRightView() {
        
        // A check icon padded 16 dp on the right, with its click handled by
        // PreviewSelectClickListener.
        selectView = new ImageView(this);
        selectView.setScaleType(ImageView.ScaleType.CENTER);
        selectView.setPadding(0, 0, DensityUtils.dipToPx(16.0F, this), 0);
        selectView.setImageResource(R.drawable.icon_select_checked);
        selectView.setOnClickListener(new PreviewSelectClickListener(this));
        return selectView;
    }
    
    /** 图片预览适配器 */
    final class PreviewPagerAdapter extends FragmentStatePagerAdapter{

        /** key原始数据下标,Value Fragment对象 */
        private HashMap<Integer, PreviewImageFragment> fragments = new HashMap<Integer, PreviewImageFragment>();

        /**
         * Set only by the local album constructor.
         */
        private ArrayList<LocalImageInfo> localImages;
        public PreviewPagerAdapter(FragmentManager fm, ArrayList<LocalImageInfo> localImages) {
            super(fm);
            this.localImages = localImages;
        }

        /**
         * Set only by the string-path constructor.
         */
        private ArrayList<String> imagePaths;
        /** byte 参数仅用于区分两个构造方法 */
        public PreviewPagerAdapter(FragmentManager fm, ArrayList imagePaths, byte marker) {
            super(fm);
            this.imagePaths = imagePaths;
        }
        
        @Override
        public final Fragment getItem(int position) {
            // A new fragment is built each time the pager asks for a page, and its arguments are
            // chosen by mode.
            PreviewImageFragment fragment = new PreviewImageFragment();
            Bundle bundle = new Bundle();
            
            if (previewType == PreviewType.LOCALALBUM) {
                bundle.putString("key_url", localImages.get(position).imagePath);
                bundle.putBoolean("key_single_tap_finish", false);
                bundle.putBoolean("key_long_click", false);
            }
            
            if (previewType == PreviewType.NOTICEIMAGE) {
                bundle.putString("key_url", imagePaths.get(position));
                // Notice images close the preview on a single tap, while local album images do
                // not; long click is off in both modes.
                bundle.putBoolean("key_single_tap_finish", true);
                bundle.putBoolean("key_long_click", false);
            }
            
            fragment.setArguments(bundle);
            // Registers the page so that getFragment can find it; destroyItem removes it again.
            fragments.put(position, fragment);
            
            return fragment;
        }
        
        @Override
        public final void destroyItem(ViewGroup container, int position,
                Object object) {
            super.destroyItem(container, position, object);
            
            // Keeps the map limited to pages that still exist, so getFragment returns null for
            // pages outside the offscreen range.
            fragments.remove(position);
        }
        
        /**
         * Returns null for any position not currently held by the pager.
         */
        public final PreviewImageFragment getFragment(int position){
            return fragments.get(position);
        }

        @Override
        public final int getCount() {
            if (previewType == PreviewType.LOCALALBUM) {
                return localImages.size();
            }
            if (previewType == PreviewType.NOTICEIMAGE) {
                // Reads the outer activity's list, which onCreate also passed to this adapter in
                // notice mode.
                return AlbumPreviewActivity.this.imagePaths.size();
            }
            return 0;
        }
        
    }
    
}
