/*
 * Builds a camera screen in code: a SurfaceView preview under a hint text, a round capture button
 * and two side buttons. Preview starts through the shared RecordManager only once both resume()
 * has run and the surface exists, whichever comes last. A tap on the capture button takes a photo,
 * and a 500 ms hold starts a video that ends on release, on cancel or after
 * CaptureLayout.duration. Results go to recordCallback and camera faults to errorCallback.
 */
package com.prirarix.whistle.module.videorecord.recordlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.module.videorecord.recordlib.callback.PreviewCallback;
import com.prirarix.whistle.module.videorecord.recordlib.callback.RecordCallback;

import java.io.File;

/**
 * 拍照/录像界面：相机预览、拍摄按钮（点击拍照，长按录像）、左右两个按钮和顶部的提示文字
 */
public class JCameraView extends FrameLayout implements SurfaceHolder.Callback {

    /**
     * Modes read by CaptureButton.mode(): 257 blocks the hold-to-record path, 258 blocks photos on
     * tap, and 259 allows both.
     */
    public static final int BUTTON_STATE_ONLY_CAPTURE = 257;
    public static final int BUTTON_STATE_ONLY_RECORDER = 258;
    public static final int BUTTON_STATE_BOTH = 259;

    /**
     * Static, so shared by every instance; while it is null a hold never starts recording.
     */
    private static String saveVideoPath;

    public Context context;

    public CaptureLayout captureLayout;

    public TextView leftButton;

    public TextView rightButton;

    public TextView questionText;

    public RecordCallback recordCallback;

    /**
     * Told when the capture button is pressed while no preview is running; RecordManager has its
     * own separate errorCallback.
     */
    public PreviewCallback errorCallback;

    public int features = BUTTON_STATE_BOTH;

    /**
     * 正方形模式：拍出的照片裁成正方形
     */
    public boolean squareMode;

    private final SurfaceView surfaceView;

    /**
     * surfaceReady and resumed together gate startPreview: each of resume and surfaceCreated
     * starts the preview only if the other flag is already true.
     */
    private boolean surfaceReady;

    private boolean resumed;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setBackgroundColor(Color.BLACK);
        int padding = dp(16);

        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        questionText = new TextView(context);
        questionText.setTextColor(Color.WHITE);
        questionText.setPadding(padding, padding * 2, padding, padding);
        addView(questionText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        captureLayout = new CaptureLayout(context);
        LayoutParams captureParams = new LayoutParams(dp(80), dp(80), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        captureParams.bottomMargin = dp(40);
        addView(captureLayout, captureParams);

        leftButton = createSideButton("返回", Gravity.BOTTOM | Gravity.LEFT);
        rightButton = createSideButton("跳过", Gravity.BOTTOM | Gravity.RIGHT);
    }

    /**
     * Adds a white, padded text button at the given bottom corner, 56 dp up from the edge, and
     * returns it.
     */
    private TextView createSideButton(String text, int gravity) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setPadding(dp(32), dp(16), dp(32), dp(16));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity);
        params.bottomMargin = dp(56);
        addView(button, params);
        return button;
    }

    /**
     * Converts dp to pixels rounded to nearest: at density 1.5, dp(1) is 1.5 + 0.5 = 2 px and
     * dp(16) is 24 px.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void setSaveVideoPath(String path) {
        saveVideoPath = path;
    }

    /**
     * 释放上一次录像留下的相机和录像机
     */
    public static void initRecorder() {
        RecordManager.getInstance().reset();
    }

    public void resume() {
        resumed = true;
        // If the surface does not exist yet, surfaceCreated starts the preview later.
        if (surfaceReady) {
            RecordManager.getInstance().startPreview(context, surfaceView.getHolder());
        }
    }

    public void stopPreview() {
        // Cleared first so a later surfaceCreated does not reopen the camera;
        // RecordManager.stopPreview also releases it.
        resumed = false;
        RecordManager.getInstance().stopPreview();
    }

    /**
     * 停止正在进行的录像，录到的内容丢弃
     */
    public void stopVideo() {
        captureLayout.captureButton.cancelRecord();
    }

    /**
     * 回到可以拍摄的初始状态
     */
    public void resetState(int type) {
        // Drops any pending or running recording and deletes its file, then redraws the button
        // unpressed.
        captureLayout.captureButton.cancelRecord();
        captureLayout.captureButton.setPressed(false);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (resumed) {
            RecordManager.getInstance().startPreview(context, holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    /**
     * Holds the one CaptureButton that fills it, plus the mode override and the maximum clip
     * length that the button reads.
     */
    public class CaptureLayout extends FrameLayout {

        public CaptureButton captureButton;

        /**
         * 257只拍照，258只录像，259都可以；为0时用按钮自己的buttonState
         */
        public int buttonFeatures;

        /**
         * 最长录像时间(毫秒)
         */
        int duration = 10 * 1000;

        CaptureLayout(Context context) {
            super(context);
            captureButton = new CaptureButton(context);
            addView(captureButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }

    public class CaptureButton extends View {

        public int buttonState = BUTTON_STATE_BOTH;

        /**
         * 最短录像时间(毫秒)，不足时丢弃
         */
        public int countdownTime;

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private boolean recording;

        private long recordStart;

        /**
         * Runs 500 ms after a press; if the path is null or startRecord fails nothing changes, so
         * the release that follows still counts as a tap and may take a photo.
         */
        private final Runnable startRecordTask = new Runnable() {
            @Override
            public void run() {
                if (saveVideoPath != null
                        && RecordManager.getInstance().startRecord(surfaceView.getHolder(), saveVideoPath)) {
                    recording = true;
                    recordStart = System.currentTimeMillis();
                    postDelayed(finishRecordTask, captureLayout.duration);
                    invalidate();
                }
            }
        };

        private final Runnable finishRecordTask = new Runnable() {
            @Override
            public void run() {
                finishRecord();
            }
        };

        CaptureButton(Context context) {
            super(context);
        }

        /**
         * A non-zero buttonFeatures overrides buttonState: features 0 with state 259 gives 259,
         * and features 257 gives 257 whatever the state.
         */
        private int mode() {
            return captureLayout.buttonFeatures != 0 ? captureLayout.buttonFeatures : buttonState;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            paint.setColor(recording ? Color.RED : Color.WHITE);
            // Full radius while pressed, 80% otherwise: an 80 dp button at density 2 is 160 px
            // wide, so 80 px pressed and 64 px released; red while recording.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, isPressed() ? radius : radius * 0.8f, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int mode = mode();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setPressed(true);
                    // With no preview the press only reports an error and schedules nothing, and
                    // the release below also skips the photo.
                    if (!RecordManager.getInstance().isPreviewing) {
                        if (errorCallback != null) {
                            errorCallback.onCameraError();
                        }
                    } else if (mode != BUTTON_STATE_ONLY_CAPTURE) {
                        // 长按开始录像
                        postDelayed(startRecordTask, 500);
                    }
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setPressed(false);
                    // A release before the 500 ms mark removes the pending start, so the press
                    // counts as a tap.
                    removeCallbacks(startRecordTask);
                    // Recording ends on up or cancel; a picture is taken only on a real up with no
                    // recording, in a mode that allows photos, with a live preview. In mode 258 a
                    // short tap does nothing.
                    if (recording) {
                        finishRecord();
                    } else if (event.getAction() == MotionEvent.ACTION_UP && mode != BUTTON_STATE_ONLY_RECORDER
                            && RecordManager.getInstance().isPreviewing) {
                        takePicture();
                    }
                    invalidate();
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }

        private void takePicture() {
            // squareMode is read at capture time, and the bitmap is forwarded only when
            // recordCallback is set.
            RecordManager.getInstance().takePicture(squareMode, new RecordManager.PictureCallback() {
                @Override
                public void onPicture(Bitmap bitmap) {
                    if (recordCallback != null) {
                        recordCallback.onPictureTaken(bitmap);
                    }
                }
            });
        }

        /**
         * Called by release and by the timeout; the recording guard and the removal of
         * finishRecordTask make it act once per clip. Length is measured from when recording
         * started, not from the press.
         */
        final void finishRecord() {
            if (!recording) {
                return;
            }
            removeCallbacks(finishRecordTask);
            recording = false;
            invalidate();
            long length = System.currentTimeMillis() - recordStart;
            // stopRecord returns null when stop fails, having already deleted the file, so a null
            // path means there is nothing to keep.
            String path = RecordManager.getInstance().stopRecord();
            // E.g. countdownTime 3000 and a release after 2000 ms: the file is deleted and a toast
            // shown even though stop succeeded.
            if (length < countdownTime) {
                if (path != null) {
                    new File(path).delete();
                }
                CustomToast.showText("录制时间过短");
                return;
            }
            if (path == null) {
                return;
            }
            if (recordCallback != null) {
                recordCallback.onVideoRecorded(path, RecordManager.createVideoThumbnail(path));
            }
        }

        final void cancelRecord() {
            // Both tasks are removed first, so neither a pending start nor the timeout can act
            // after the cancel.
            removeCallbacks(startRecordTask);
            removeCallbacks(finishRecordTask);
            if (recording) {
                recording = false;
                String path = RecordManager.getInstance().stopRecord();
                if (path != null) {
                    new File(path).delete();
                }
                invalidate();
            }
        }
    }
}
