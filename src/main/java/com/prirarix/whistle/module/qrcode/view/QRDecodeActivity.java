/*
 * Runs the camera QR scanner screen. onCreate defaults the result to cancelled, starts the
 * scan-line animation, asks for camera permission and registers a finish broadcast receiver. The
 * camera opens only while active is true. startScanning either opens it at once or waits for
 * surfaceCreated, which posts a SurfaceReadyTask. initCamera2 opens the driver, creates the
 * DecodeActivityHandler and maps the on-screen crop box into camera pixels. stopScanning on pause
 * shuts down the decode thread and the camera, and extractWhistleInfo pulls the whistle_info query
 * value out of a scanned URL.
 */
package com.prirarix.whistle.module.qrcode.view;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.module.qrcode.camera.CameraManager;
import com.prirarix.whistle.module.qrcode.utils.DecodeActivityHandler;
import com.prirarix.whistle.common.utils.BroadcastUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistleui.PermissionUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;

public class QRDecodeActivity extends IphoneTitleBarActivity implements
        SurfaceHolder.Callback {
    private static final String TAG = QRDecodeActivity.class.getSimpleName();

    public CameraManager        cameraManager;

    public DecodeActivityHandler         handler;

    SurfaceView                 surfaceView               = null;
    /**
     * Stays null until initCamera2 runs. It then holds the crop view's area in camera-resolution
     * pixels rather than screen pixels.
     */
    public Rect                 framingRect               = null;
    private RelativeLayout        captureContainer;
    private View                captureCropView;

    /**
     * Set only in surfaceCreated while active and cleared in surfaceDestroyed. startScanning
     * checks it before opening the camera directly, and stopScanning checks it before dropping the
     * surface callback.
     */
    private boolean             hasSurface                = false;

    /**
     * onResume, onPause and surfaceCreated do nothing camera-related while this is false.
     * showPermissionDenied resets it to false.
     */
    boolean                     active                    = false;                                                      // 标示是否激活

    /**
     * Registered at the end of onCreate under the scan-finish action and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver scanFinishReceiver = new ScanFinishReceiver(this);

    private boolean paused = false;

    /**
     * 被startActivityForResult启动时为true
     */
    public boolean startedForResult;

    /**
     * 扫码枪模式：识别后继续扫描（目前没有页面以此模式启动）
     */
    public boolean isScanGun;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class reports an abnormal state for this bundle, all setup below is
        // skipped.
        if (isInAbnormalState(savedInstanceState)) {
            return;
        }
        // The caller sees RESULT_CANCELED unless setScanResult later replaces it with RESULT_OK
        // and the scanned text.
        setResult(RESULT_CANCELED);
        // getCallingActivity is non-null only when this screen was launched with
        // startActivityForResult.
        startedForResult = getCallingActivity() != null;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_decode_layout);

        TextView titleTV = (TextView) getTitleName();
        titleTV.setTextColor(getResources().getColor(R.color.WhiteColor));
        titleTV.setText(R.string.read_qrcode);
        getTitleBarDivider().setVisibility(View.GONE);
        // The transparent title bar sits over the full-screen camera preview, so the title and
        // buttons are switched to white.
        setTitleBgColor(getResources().getColor(android.R.color.transparent));

        fullScreenContent();

        surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
        captureContainer = (RelativeLayout) findViewById(R.id.capture_container);
        captureCropView = findViewById(R.id.capture_crop_view);
        cameraManager = new CameraManager(this);

        View scanLightView = findViewById(R.id.capture_anim_view);
        // X is kept at full scale while Y grows from 0 to 1 around the default top-left pivot. The
        // scan line therefore sweeps downward over 1200 ms, linearly, and restarts endlessly.
        ScaleAnimation studyAnim = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
        studyAnim.setRepeatCount(Animation.INFINITE);
        studyAnim.setRepeatMode(Animation.RESTART);
        Interpolator interpolator = new LinearInterpolator();
        studyAnim.setInterpolator(interpolator);
        studyAnim.setDuration(1200L);
        scanLightView.startAnimation(studyAnim);

        // 请求相机权限
        requestPermission(new String[] { Manifest.permission.CAMERA },
                new CameraPermissionCallback(this));
        
        BroadcastUtils.registerReceiver(this.scanFinishReceiver, "com.prirarix.whistle.action_activity_qrcode_scan_finish");
    }

    @Override
    protected View createRightView() {
        TextView view = (TextView) generateTextRightView(R.string.add_activity_albumSelect);
        view.setTextColor(getResources().getColor(R.color.WhiteColor));
        view.setOnClickListener(new AlbumSelectListener(this));
        return view;
    }

    @Override
    protected View createLeftView() {
        TextView view = (TextView) generateDefaultLeftView();
        view.setTextColor(getResources().getColor(R.color.WhiteColor));
        Drawable drawable = getResources().getDrawable(R.drawable.selector_back_qrcode);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        view.setCompoundDrawables(drawable, null, null, null);
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Nothing reopens on resume until active has been turned on.
        if (this.active){
            startScanning();
        }
    }
    
    public final void startScanning() {
        // Opening directly needs an existing surface. Otherwise this activity registers as the
        // surface callback and the camera opens once surfaceCreated fires.
        if (this.hasSurface && this.active) {
            initCamera2(surfaceView.getHolder());
        } else {
            surfaceView.getHolder().addCallback(this);
        }
    }
    
    /**
     * 延时后继续取预览帧识别
     */
    public final void restartPreviewDelayed(long delayMillis) {
        // Does nothing before initCamera2 has created the handler. Otherwise it queues a
        // restart_preview message to run after delayMillis.
        if (handler != null) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMillis);
        }
    }

    /**
     * 把扫码结果原样返回给启动者
     */
    public final void setScanResult(String result) {
        // The text goes back under the "result" key with RESULT_OK, which replaces the cancelled
        // default set in onCreate.
        Intent intent = new Intent();
        intent.putExtra("result", result);
        setResult(RESULT_OK, intent);
    }

    public final void stopScanning() {
        if (handler != null) {
            DecodeActivityHandler decodeHandler = handler;
            // The order matters. The state is marked DONE, the preview stops, and the decode
            // thread is told to quit and given up to 500 ms. Pending decode_succeeded and
            // decode_failed messages are then removed so no stale result is handled after
            // stopping.
            decodeHandler.state = DecodeActivityHandler.State.DONE;
            if (decodeHandler.cameraView != null) {
                decodeHandler.cameraView.stopPreview();
            }
            Message.obtain(decodeHandler.decodeThread.getHandler(), R.id.quit).sendToTarget();
            try {
                // Wait briefly for the decode thread to finish
                decodeHandler.decodeThread.join(500L);
            } catch (InterruptedException e) {
            }
            decodeHandler.removeMessages(R.id.decode_succeeded);
            decodeHandler.removeMessages(R.id.decode_failed);
        }

        // The camera driver is closed only after the decode thread has been asked to quit.
        cameraManager.closeDriver();
        // While a surface exists the callback is kept, so surfaceDestroyed can still clear
        // hasSurface.
        if (!hasSurface) {
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // Scanning stops before super.onPause runs.
        if (this.active){
            stopScanning();
        }
        
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (handler != null){
            // A null token removes every pending callback and message on the handler.
            handler.removeCallbacksAndMessages(null);
        }
        
        BroadcastUtils.unregisterReceiver(scanFinishReceiver);
        super.onDestroy();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged, and execution continues with it.
        if (holder == null) {
            LogUtils.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // The hasSurface check means only the first creation while active posts a
        // SurfaceReadyTask, so repeated callbacks do not post it again.
        if (!hasSurface && this.active) {
            hasSurface = true;
            application.mainHandler.post(new SurfaceReadyTask(this, holder));
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Once cleared, the next startScanning waits for a fresh surface instead of opening the
        // camera directly.
        hasSurface = false;
    }

    /**
     * Returns null when the configured QR URL is empty, when url is empty or lacks it, or when url
     * does not parse as a java.net.URL. Otherwise the value comes from parseWhistleInfo.
     */
    public final String extractWhistleInfo(String url) {
        String whistleInfo = null;

        String qrUrl = application.config.getQRUrl();

        if (TextUtils.isEmpty(qrUrl) || TextUtils.isEmpty(url) || !url.contains(qrUrl)) {
            return whistleInfo;
        }

        try {
            // The URL object is built only to reject malformed text. A MalformedURLException is
            // printed and null is returned.
            new URL(url);
            whistleInfo = parseWhistleInfo(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return whistleInfo;
    }

    /**
     * The string is split on "?", then the first piece containing whistle_info is split on "&",
     * and the text after the first "=" of the first matching pair is returned. For example
     * "X?a=1&whistle_info=abc" gives "a=1&whistle_info=abc", then "whistle_info=abc", then "abc".
     * "whistle_info=" with no value splits to one piece and is skipped, and "whistle_info=a=b"
     * yields only "a".
     */
    private static String parseWhistleInfo(String url) {
        String whistleInfo = null;
        String[] urlParts = url.split("[?]");
        if (urlParts.length > 1) {
            for (String urlPart : urlParts) {
                if (urlPart.contains("whistle_info")) {
                    String[] whistleInfos = urlPart.split("[&]");
                    if (whistleInfos.length <= 0) {
                        return whistleInfo;
                    }

                    for (String whistleInfo2 : whistleInfos) {
                        if (whistleInfo2.contains("whistle_info")) {
                            String[] parts = whistleInfo2.split("[=]");
                            if (parts.length > 1) {
                                return parts[1];
                            }
                        }
                    }
                }
            }
        }

        return whistleInfo;
    }

    /**
     * Reads the status_bar_height dimen id from com.android.internal.R$dimen by reflection and
     * resolves it to pixels. Any exception leaves the result at 0.
     */
    private int getStatusBarHeight() {
        int statusHeight = 0;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object obj = clazz.newInstance();
            Field field = clazz.getField("status_bar_height");
            int temp = Integer.parseInt(field.get(obj).toString());
            statusHeight = getResources().getDimensionPixelSize(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    void initCamera2(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            LogUtils.d(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            handler = new DecodeActivityHandler(this, cameraManager);

            int[] position = new int[2];
            captureCropView.getLocationInWindow(position);
            int paddingTop = getStatusBarHeight();

            // The crop view's window y is shifted up by the status bar height before it is scaled.
            position[1] = position[1] - paddingTop;

            int width = captureCropView.getWidth();
            int height = captureCropView.getHeight();
            // The resolution's y is used as the width and its x as the height, so the camera frame
            // is treated as portrait.
            int cameraWidth = cameraManager.camera.cameraResolution.y;
            int cameraHeight = cameraManager.camera.cameraResolution.x;

            int _width = captureContainer.getWidth();
            int _height = captureContainer.getHeight();
            // Each crop coordinate is scaled by the camera-to-container ratio, multiplying before
            // the integer division. For example, a 1280x720 resolution gives cameraWidth 720 and
            // cameraHeight 1280. With a 1080x1920 container and a 600x600 crop at (240, 600), that
            // yields Rect(160, 400, 560, 800).
            int x = position[0] * cameraWidth / _width;
            int y = position[1] * cameraHeight / _height;
            int _carma_w = width * cameraWidth / _width;
            int _carma_h = height * cameraHeight / _height;
            framingRect = new Rect(x, y, x + _carma_w, y + _carma_h);

        } catch (IOException e) {
            LogUtils.logThrowable(TAG, e);
            showPermissionDenied();
        } catch (RuntimeException e) {
            LogUtils.logError(TAG, "Unexpected error initializing camera", e);
            showPermissionDenied();
        }
    }
    
    /**
     * Clearing active stops resume, pause and surface callbacks from touching the camera.
     * PermissionDeniedListener handles the dialog's OK.
     */
    private void showPermissionDenied(){
        active = false;
        WhistleUtils.showDialog(this, getString(R.string.tips), 
                getString(R.string.permission_not_get_msg, PermissionUtils.getPermissionName(this, Manifest.permission.CAMERA)) , 
                getString(R.string.ok_ok), false, new PermissionDeniedListener(this));
    }
}
