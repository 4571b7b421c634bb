/*
 * Shows one chat image full screen and lets the viewer copy it to a public image folder. onCreate
 * reads the message, image uri, remote path, local path and secret from the intent, then picks one
 * of three sources: a local file (from the image cache or a background load task), a download from
 * the chat server into a temp file, or a default drawable. onResume runs a one-time entry
 * animation that starts the photo view at the caller's location. A tap on the image leaves through
 * onBackPressed. The save button is shown only for received messages; it copies the local file
 * into the storage folder and asks the media scanner to index it.
 */
package com.prirarix.whistle.ui;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.EaseImageCache;
import com.hyphenate.easeui.utils.EaseLoadLocalBigImgTask;
import com.hyphenate.easeui.widget.photoview.EasePhotoView;
import com.hyphenate.easeui.widget.photoview.PhotoViewAttacher.OnViewTapListener;
import com.hyphenate.util.EMLog;
import com.prirarix.whistle.R;
import com.prirarix.baselib.view.BaseActivity;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.utils.FileTypeUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.baselib.widget.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载显示大图
 */
public class EaseShowBigImageActivity extends BaseActivity {
    private static final String TAG = "ShowBigImage";
    /**
     * Created and shown only on the remote-download branch of onCreate.
     */
    ProgressDialog progressDialog;
    EasePhotoView photoView;
    private ProgressBar loadProgressBar;
    /**
     * This initial value is replaced in onCreate by the "default_image" extra, whose own fallback
     * is a different drawable.
     */
    int defaultImageRes = R.drawable.ease_default_image;
    View saveButton;
    View rootView;
    Bitmap bitmap;
    /**
     * True when the message direction is SEND; showSaveButton reads it to keep the button hidden
     * for the sender's own images.
     */
    private boolean isSentByMe;
    /**
     * Comes from the "localUrl" extra; it names the download target and is the first choice of
     * source file in saveImage.
     */
    String localPath;
    /**
     * Read only in onBackPressed, where true makes the result RESULT_OK.
     */
    boolean imageSaved;
    Point screenSize;
    Point screenCenter;
    /**
     * The screen point the image animates from; it falls back to screenCenter when the "location"
     * extra is absent, which makes the entry offsets zero.
     */
    Point originLocation;
    int originWidth;
    int originHeight;
    /**
     * Guards onResume so the entry animation runs once, not on every return to this activity.
     */
    private boolean entryAnimated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the content view is attached, so the layout is placed full screen from the
        // start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ease_activity_show_big_image);
        screenSize = DensityUtils.getScreenSize(this);
        // On a 1080x1920 screen this gives (540, 960), the point the entry offsets are measured
        // from.
        screenCenter = new Point(screenSize.x / 2, screenSize.y / 2);
        originLocation = getIntent().getParcelableExtra("location");
        // When the caller passes no size, this defaults to a quarter of the screen, e.g. 270 by
        // 480 on a 1080x1920 screen.
        originWidth = getIntent().getIntExtra("width", screenSize.x / 4);
        originHeight = getIntent().getIntExtra("height", screenSize.y / 4);
        if (originLocation == null) {
            originLocation = screenCenter;
        }

        rootView= findViewById(R.id.root_view);
        photoView = (EasePhotoView) findViewById(R.id.image);
        loadProgressBar = (ProgressBar) findViewById(R.id.pb_load_local);
        defaultImageRes = getIntent().getIntExtra("default_image", R.drawable.notice_img_default);
        Uri uri = getIntent().getParcelableExtra("uri");
        // getExtras() is dereferenced directly, so the intent must carry an extras bundle.
        String remotePath = getIntent().getExtras().getString("remotepath");
        localPath = getIntent().getExtras().getString("localUrl");
        String secretKey = getIntent().getExtras().getString("secret");
        EMLog.d(TAG, "show big image uri:" + uri + " remotepath:" + remotePath);
        // 本地存在，直接显示本地的图片
        EMMessage msg = (EMMessage) getIntent().getParcelableExtra("msg");
        // Without a message there is nothing to show, and the else branch finishes at once.
        if (msg != null) {
            saveButton = findViewById(R.id.image_save_btn);
            isSentByMe = msg.direct() == EMMessage.Direct.SEND;
            // The button stays hidden until an image is available; showSaveButton reveals it.
            saveButton.setVisibility(View.GONE);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveImage();
                }
            });
            // First source: a local file named by the uri, used only if it exists on disk.
            if (uri != null && new File(uri.getPath()).exists()) {
                EMLog.d(TAG, "showbigimage file exists. directly show it");
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                String cacheKey = uri.getPath();
                // first check if the thumbnail image already loaded into cache
                bitmap = EaseImageCache.getInstance().get(cacheKey);
                if (bitmap == null) {
                    final EaseLoadLocalBigImgTask task = new EaseLoadLocalBigImgTask(this, uri.getPath(), photoView, loadProgressBar, 640, 960);
                    // executeOnExecutor exists from API 11; there the thread pool lets this load
                    // run beside other tasks instead of on the serial default executor.
                    if (Build.VERSION.SDK_INT > 10) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        task.execute();
                    }
                    // The button is revealed at once, before the task finishes, because the source
                    // file already exists.
                    showSaveButton();
                } else {
                    photoView.setImageBitmap(bitmap);
                    showSaveButton();
                }
            } else if (remotePath != null) { // 去服务器下载图片
                EMLog.d(TAG, "download remote image");
                // Second source: a server download; the secret from the intent is sent as the
                // "share-secret" header only when it is non-empty.
                Map<String, String> headers = new HashMap<String, String>();
                if (!TextUtils.isEmpty(secretKey)) {
                    headers.put("share-secret", secretKey);
                }
                String str3 = getResources().getString(R.string.Download_the_pictures);
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage(str3);
                progressDialog.show();
                File localFile = new File(localPath);
                // The download lands beside the final file under a "temp_" prefix, e.g.
                // /sdcard/chat/img.jpg downloads to /sdcard/chat/temp_img.jpg; the callback
                // receives that path.
                String localDirectoryName = localFile.getParent() + "/temp_" + localFile.getName();
                DownloadCallback cb = new DownloadCallback(this, localDirectoryName);
                EMClient.getInstance().chatManager().downloadFile(remotePath, localDirectoryName, headers, cb);
            } else {
                // the image is not existed
                photoView.setImageResource(defaultImageRes);
            }

            photoView.setOnViewTapListener(new OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    // A tap closes the viewer through the same path as the back key, so the result
                    // code is set the same way.
                    onBackPressed();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!entryAnimated) {
            final float sizeDp = 56.0F; // dp
            // 56 dp converted to pixels; the photo view starts as this small square before the
            // animation.
            final int size = DensityUtils.dp2px(sizeDp, this);
            photoView.getLayoutParams().width = size;
            photoView.getLayoutParams().height = size;
            final ColorDrawable backgroundDrawable = new ColorDrawable(0xFF000000);

            // The offset from the screen center to the origin, e.g. origin (200, 300) with center
            // (540, 960) gives (-340, -660), placing the small view over the tapped spot.
            int offsetX = originLocation.x - screenCenter.x;
            int offsetY = originLocation.y - screenCenter.y;

            photoView.setTranslationX(offsetX);
            photoView.setTranslationY(offsetY);

            // The animator runs a fraction from 0 to 1 over 200 ms with deceleration; the listener
            // is given the start offsets and a black background drawable.
            ValueAnimator enterAnimator = ValueAnimator.ofFloat(0, 1);
            enterAnimator.setDuration(200);
            enterAnimator.setInterpolator(new DecelerateInterpolator());
            enterAnimator.addUpdateListener(new EnterAnimationListener(this, offsetX, offsetY, backgroundDrawable));
            enterAnimator.start();

            entryAnimated = true;
        }
    }

    @Override
    protected void showEnterAnimation() {
        // Zero animations replace the window transition, leaving only the custom entry animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void showExitAnimation() {
        // No window animation on leaving either.
        overridePendingTransition(0, 0);
    }

    final void showSaveButton() {
        // 自己发的消息不显示保存图片按钮
        if (!isSentByMe) {
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the image byte for byte into a "whistle_Images" folder under the app storage path,
     * then triggers a media scan; any IOException during the copy shows the failure toast instead.
     */
    private void saveImage() {
        File sourceFile;
        // localPath wins; otherwise the source is taken from the "uri" extra.
        if (localPath != null) {
            sourceFile = new File(localPath);
        } else {
            Uri uri = (Uri) getIntent().getParcelableExtra("uri");
            sourceFile = new File(uri.getPath());
        }
        // 按文件实际类型生成带后缀的文件名
        String fileName = sourceFile.getName().lastIndexOf(".") != -1
                ? sourceFile.getName().substring(0, sourceFile.getName().lastIndexOf(".")) + FileTypeUtils.getSuffix(sourceFile)
                : sourceFile.getName() + FileTypeUtils.getSuffix(sourceFile);
        // fileName keeps the part before the last dot and adds the suffix FileTypeUtils derives
        // from the file, e.g. temp_img.dat becomes temp_img plus that suffix; a name without a dot
        // keeps the whole name.
        File imageDir = new File(WhistleUtils.getStoragePath() + "/whistle_Images");
        // If the folder cannot be created, opening the output stream throws and the failure toast
        // is shown.
        imageDir.mkdirs();
        File targetFile = new File(imageDir, fileName);
        try {
            InputStream in = new FileInputStream(sourceFile);
            OutputStream out = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            while (true) {
                // read returns -1 at end of file, and the <= 0 test ends the loop there.
                int read = in.read(buffer);
                if (read <= 0) {
                    break;
                }
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            getApplicationContext();
            // The toast text includes the target folder path.
            ToastUtils.fromText(getString(R.string.image_copy, imageDir), 0).show();
            // 通知媒体库刷新，失败时改为扫描单个文件
            try {
                // Asks the system to rescan the whole folder; if sending that broadcast throws,
                // only the copied file is scanned.
                sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.fromFile(imageDir)));
            } catch (Exception e) {
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(targetFile)));
            }
        } catch (IOException e) {
            ToastUtils.fromRes(getApplicationContext(), R.string.image_copy_failure, 0).show();
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set only when imageSaved; otherwise the activity finishes with no result
        // set here.
        if(imageSaved) {
            setResult(RESULT_OK);
        }
        finish();
    }

}
