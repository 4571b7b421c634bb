/*
 * Hosts a full-screen camera view that records a video or takes a picture, configures it from
 * Intent extras, and reports the outcome through setResult before finishing. A picture returns
 * result code 101 with the saved image path. A recorded video returns RESULT_OK with the video
 * path, the thumbnail path and result_code 1. The left and right buttons return RESULT_OK with
 * result_code 2 and 3. The view is resumed in onResume; its video, preview, state and the
 * manager's sensor listener are torn down in onPause, and finish stops any running video first.
 */
package com.prirarix.whistle.module.videorecord.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.permission.PermissionActivity;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.AppAvailabilityUtils;
import com.prirarix.whistle.common.utils.FileUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.VideoFileUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.videorecord.recordlib.JCameraView;
import com.prirarix.whistle.module.videorecord.recordlib.RecordManager;
import com.prirarix.whistle.module.videorecord.recordlib.callback.PreviewCallback;
import com.prirarix.whistle.module.videorecord.recordlib.callback.RecordCallback;
import com.prirarix.whistle.module.videorecord.recordlib.util.MediaUtils;

import java.io.File;

public class RecordVideoActivity extends PermissionActivity
{

    /**
     * Null until findViewById in onCreate; onResume, onPause and finish all check for null before
     * touching it.
     */
    private JCameraView cameraView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_record);
        AppAvailabilityUtils.setFullScreen(getWindow());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        cameraView = (JCameraView)findViewById(R.id.jcameraview);
        //设置视频保存路径
        JCameraView.setSaveVideoPath(WhistleUtils.getStorageDir() + File.separator + "whistleVideo");
        cameraView.captureLayout.captureButton.buttonState = 259;
        JCameraView.initRecorder();
        cameraView.recordCallback = new RecordCallback()
        {
            @Override
            public void onPictureTaken(Bitmap bitmap)
            {
                // 保存截取的图片
                String imagePath = FileUtils.saveBitmap("thumb", bitmap);
                Intent intent = new Intent();
                intent.putExtra("path", imagePath);
                setResult(101, intent);
                finish();
            }

            @Override
            public void onVideoRecorded(String url, Bitmap bitmap)
            {
                //保存视频缩略图
                String path = FileUtils.saveBitmap("thumb", bitmap);
                Log.i("RECORD_VIDEO", "record success &url = " + url + ", Bitmap = " + path);
                Intent intent = new Intent();
                intent.putExtra("video_path", url);
                intent.putExtra("image_path", path);
                intent.putExtra("result_code", 1);
                RecordVideoActivity.this.setResult(RESULT_OK, intent);
                finish();
                //保存视频记录
                VideoFileUtils.saveVideoRecord(RecordVideoActivity.this, url, System.currentTimeMillis(), MediaUtils.getMediaInfo(url));
            }

        };
        PreviewCallback previewCallback = new PreviewCallback()
        {

            @Override
            public void onCameraError()
            {
                Toast.makeText(RecordVideoActivity.this, "打开摄像头失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAudioPermissionError()
            {
                Toast.makeText(RecordVideoActivity.this, "录音机被占用或没有录音权限！", Toast.LENGTH_SHORT).show();
            }
        };
        cameraView.errorCallback = previewCallback;
        // The same callback is set on the view and on the RecordManager singleton, so camera and
        // audio errors from either one show a toast.
        RecordManager.getInstance().errorCallback = previewCallback;

        //左边按钮点击事件
        cameraView.leftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.putExtra("result_code", 2);
                RecordVideoActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Defaults apply when an extra is missing: 30 s duration, 5 s countdown, record type 257
        // and no square button. Seconds become milliseconds below; for example, duration 30
        // becomes 30000 and down_time 5 becomes 5000.
        int duration = getIntent().getIntExtra("duration", 30);
        int downTime = getIntent().getIntExtra("down_time", 5);
        int recordType = getIntent().getIntExtra("record_type", 257);
        boolean showSquare = getIntent().getBooleanExtra("show_square", false);
        String question = getIntent().getStringExtra("question");
        // Declared final so the delayed Runnable below can capture it.
        final String stringExtra = getIntent().getStringExtra("question_toast");
        cameraView.captureLayout.setDuration(duration * 1000);
        cameraView.captureLayout.captureButton.countdownTime = downTime * 1000;
        cameraView.features = recordType;
        cameraView.captureLayout.buttonFeatures = recordType;
        cameraView.rightButton.setVisibility(showSquare ? View.VISIBLE : View.INVISIBLE);
        // squareMode follows the same flag as the right button's visibility, so the two stay in
        // step.
        cameraView.squareMode = showSquare;
        //右边按钮点击事件
        cameraView.rightButton.setOnClickListener(new ThrottleClickListener(500)
        {
            @Override
            public void onContinuousClick(View v)
            {
                Intent intent = new Intent();
                intent.putExtra("result_code", 3);
                RecordVideoActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });
        if(!TextUtils.isEmpty(question))
        {
            cameraView.questionText.setText(question);
        }
        if(!TextUtils.isEmpty(stringExtra))
        {
            // 延迟后在主线程显示提示
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RecordVideoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomToast.showText(stringExtra);
                        }
                    });
                }
            },100);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(cameraView != null)
        {
            LogUtils.log("RECORD_VIDEO", "JCameraView onResume");
            cameraView.resume();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if(cameraView != null)
        {
            LogUtils.log("RECORD_VIDEO", "JCameraView onPause");
            // The teardown stops any recording, then the preview, then resets the view state, and
            // finally clears the manager's isPreviewing flag.
            cameraView.stopVideo();
            cameraView.stopPreview();
            cameraView.resetState(1);
            RecordManager.getInstance().isPreviewing = false;
            RecordManager manager = RecordManager.getInstance();
            Context context = cameraView.context;
            // The sensor manager is fetched when unset, so unregisterListener never runs on null;
            // the service name sensor equals Context.SENSOR_SERVICE.
            if(manager.sensorManager == null)
            {
                manager.sensorManager = (SensorManager) context.getSystemService("sensor");
            }
            manager.sensorManager.unregisterListener(manager.sensorListener);
        }
    }

    @Override
    public void finish()
    {
        // Every result path in this class ends in finish, so overriding it makes each of them stop
        // recording before the activity closes.
        if(cameraView != null)
        {
            cameraView.stopVideo();
        }
        super.finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Full-screen is applied again each time the window regains focus, not only once in
        // onCreate.
        if(hasFocus)
        {
            AppAvailabilityUtils.setFullScreen(getWindow());
        }
    }
}
