/*
 * Opens the default camera with Camera.open, binds it to a SurfaceHolder for preview, and hands
 * single preview frames to a Handler as R.id.decode messages that carry the preview width and
 * height. openDriver must run before startPreview, and startPreview before requestPreviewFrame,
 * which quietly does nothing otherwise. closeDriver releases the device and resets the preview
 * flag. The camera field is null whenever no device is open, and previewing records whether
 * startPreview has run since the last stop or close, so repeated start or stop calls are ignored.
 */
package com.prirarix.whistle.module.qrcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.prirarix.whistle.R;

import java.io.IOException;

/**
 * 扫码用的相机：打开相机、预览，并把预览帧交给解码线程（R.id.decode，arg1/arg2为预览宽高）
 */
public final class CameraManager {

    private final Context context;

    /**
     * 已打开的相机，未打开时为null
     */
    public OpenCamera camera;

    /**
     * Makes startPreview and stopPreview idempotent; closeDriver also clears it because a released
     * device cannot be previewing.
     */
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
    }

    public boolean isOpen() {
        return camera != null;
    }

    /**
     * 打开后置相机并绑定预览画面，无相机或相机被占用时抛出IOException
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        Camera device;
        try {
            device = Camera.open();
        } catch (RuntimeException e) {
            // Camera.open throws a RuntimeException when the camera is busy or unavailable; it is
            // wrapped so callers handle one checked exception type.
            throw new IOException("camera open failed", e);
        }
        // Camera.open returns null on a device with no back-facing camera.
        if (device == null) {
            throw new IOException("no camera");
        }
        try {
            device.setPreviewDisplay(holder);
        } catch (IOException e) {
            // Released before rethrowing so a failed bind does not keep the camera locked, because
            // camera is never assigned on this path.
            device.release();
            throw e;
        }
        // 竖屏显示
        device.setDisplayOrientation(90);
        // Assigned last, so isOpen stays false unless every step above succeeded.
        camera = new OpenCamera(device);
    }

    public void closeDriver() {
        if (camera != null) {
            camera.device.release();
            camera = null;
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.device.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Clears any pending one-shot callback so no frame is delivered after the preview
            // stops.
            camera.device.setOneShotPreviewCallback(null);
            camera.device.stopPreview();
            previewing = false;
        }
    }

    /**
     * 取下一帧预览数据发给handler
     */
    public void requestPreviewFrame(final Handler handler) {
        if (camera == null || !previewing || handler == null) {
            return;
        }
        // Delivers one frame per call, so the decode loop must call again for each further frame.
        camera.device.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera device) {
                // camera is read again when the frame arrives, so a frame that lands after
                // closeDriver is dropped rather than sent. Example: a 1920x1080 preview sends arg1
                // 1920 and arg2 1080, even though the display is rotated 90 degrees.
                Point resolution = camera == null ? null : camera.cameraResolution;
                if (resolution != null) {
                    handler.obtainMessage(R.id.decode, resolution.x, resolution.y, data).sendToTarget();
                }
            }
        });
    }

    /**
     * 一个已打开的相机及其预览分辨率（横屏方向）
     */
    public static final class OpenCamera {
        final Camera device;

        public final Point cameraResolution;

        OpenCamera(Camera device) {
            this.device = device;
            // Read once at construction, so a preview size changed later through getParameters is
            // not reflected in cameraResolution.
            Camera.Size size = device.getParameters().getPreviewSize();
            cameraResolution = new Point(size.width, size.height);
        }

        public Camera.Parameters getParameters() {
            return device.getParameters();
        }
    }
}
