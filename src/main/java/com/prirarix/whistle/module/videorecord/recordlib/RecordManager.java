/*
 * Owns the one Camera and MediaRecorder behind every capture view, reached through getInstance.
 * startPreview opens the camera and starts orientation tracking; takePicture and startRecord need
 * the camera open, and stopPreview ends both. Failures are reported through errorCallback instead
 * of being thrown.
 */
package com.prirarix.whistle.module.videorecord.recordlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.SurfaceHolder;

import com.prirarix.whistle.module.videorecord.recordlib.callback.PreviewCallback;
import com.prirarix.whistle.module.videorecord.recordlib.util.DeviceCheck;

import java.io.File;

/**
 * 相机与录像：预览、拍照、录像，全局一个实例。相机或录音机不可用时通过errorCallback通知
 */
public final class RecordManager {

    /**
     * Receives the decoded photo already rotated and, if asked, centre-cropped to a square.
     */
    public interface PictureCallback {
        void onPicture(Bitmap bitmap);
    }

    private static RecordManager instance;

    public PreviewCallback errorCallback;

    /**
     * True only between a successful startPreview and the next stopPreview; the capture button
     * reads it before photos and recording.
     */
    public boolean isPreviewing;

    public SensorManager sensorManager;

    /**
     * 手机方向（0/90/180/270），录像时写入视频的旋转角度
     */
    int angle;

    public SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // The larger axis of gravity decides the angle: x 9.8 and y 0.1 give 270, y 9.8 gives
            // 0, and equal axes fall to the y branch. Before any event, angle stays 0.
            float x = event.values[0];
            float y = event.values[1];
            if (Math.abs(x) > Math.abs(y)) {
                angle = x > 0 ? 270 : 90;
            } else {
                angle = y > 0 ? 0 : 180;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private Camera camera;

    /**
     * Set from startRecord's setup until stopRecord; a second startRecord while it is set returns
     * false.
     */
    private MediaRecorder recorder;

    private String videoFile;

    public static synchronized RecordManager getInstance() {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }

    /**
     * 释放上次留下的相机和录像
     */
    void reset() {
        // Recording is stopped first, so the recorder ends and the camera is relocked before it is
        // released.
        stopRecord();
        stopPreview();
    }

    void startPreview(Context context, SurfaceHolder holder) {
        // Resume and surfaceCreated may both call this; the guard keeps one open camera and one
        // listener registration.
        if (isPreviewing) {
            return;
        }
        try {
            if (camera == null) {
                camera = Camera.open();
            }
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            isPreviewing = true;
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the camera is released so the next call opens it afresh, and no
            // sensor listener is registered.
            releaseCamera();
            if (errorCallback != null) {
                errorCallback.onCameraError();
            }
            return;
        }
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    void stopPreview() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        if (camera != null) {
            camera.stopPreview();
        }
        releaseCamera();
        isPreviewing = false;
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    void takePicture(final boolean square, final PictureCallback callback) {
        if (camera == null) {
            if (errorCallback != null) {
                errorCallback.onCameraError();
            }
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                // The camera stops its preview after a shot, so it is restarted here unless
                // stopPreview ran in the meantime.
                if (camera != null && isPreviewing) {
                    camera.startPreview();
                }
                Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap == null) {
                    if (errorCallback != null) {
                        errorCallback.onCameraError();
                    }
                    return;
                }
                Matrix matrix = new Matrix();
                // 90 + angle means an upright phone (angle 0) turns the picture 90 degrees.
                matrix.setRotate(90 + angle);
                // Square mode crops the centre before rotating: a 1920x1080 frame gives size 1080,
                // x offset (1920 - 1080) / 2 = 420 and y offset 0.
                int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
                int w = square ? size : bitmap.getWidth();
                int h = square ? size : bitmap.getHeight();
                callback.onPicture(Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2,
                        (bitmap.getHeight() - h) / 2, w, h, matrix, true));
            }
        });
    }

    /**
     * 开始录像到dir目录，成功返回true
     */
    boolean startRecord(SurfaceHolder holder, String dir) {
        // A missing camera reports an error; a recording already in progress just returns false.
        if (camera == null || recorder != null) {
            if (camera == null && errorCallback != null) {
                errorCallback.onCameraError();
            }
            return false;
        }
        // Any result other than 1 is treated as missing audio permission.
        if (DeviceCheck.checkAudioRecord() != 1) {
            if (errorCallback != null) {
                errorCallback.onAudioPermissionError();
            }
            return false;
        }
        new File(dir).mkdirs();
        videoFile = dir + File.separator + "VID_" + System.currentTimeMillis() + ".mp4";
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The camera must be unlocked before MediaRecorder.setCamera, and stopRecord locks it
        // again. The setters follow MediaRecorder's required order: sources, then format, then
        // encoders.
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoSize(size.width, size.height);
        // E.g. angle 270 gives (90 + 270) % 360 = 0, and angle 0 gives 90.
        recorder.setOrientationHint((90 + angle) % 360);
        recorder.setOutputFile(videoFile);
        recorder.setPreviewDisplay(holder.getSurface());
        try {
            recorder.prepare();
            recorder.start();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // stopRecord releases the recorder and relocks the camera; stop fails there on an
            // unstarted recorder, so the file is deleted.
            stopRecord();
            if (errorCallback != null) {
                errorCallback.onCameraError();
            }
            return false;
        }
    }

    /**
     * 结束录像，返回视频文件路径，没有在录像或录像失败时返回null
     */
    String stopRecord() {
        if (recorder == null) {
            return null;
        }
        String path = videoFile;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // 录像过短时stop会失败
            e.printStackTrace();
            // The partly written file is deleted and null returned, which the capture button
            // treats as no clip.
            new File(videoFile).delete();
            path = null;
        }
        recorder.release();
        recorder = null;
        if (camera != null) {
            camera.lock();
        }
        return path;
    }

    static Bitmap createVideoThumbnail(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }
}
