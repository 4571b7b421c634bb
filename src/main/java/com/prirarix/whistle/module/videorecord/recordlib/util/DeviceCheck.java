/*
 * Probes whether the camera and the microphone can actually be used by briefly opening each and
 * then releasing it. Both checks are static and share no state. The camera check is synchronized
 * on the class, so two camera probes never run at once.
 */
package com.prirarix.whistle.module.videorecord.recordlib.util;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/***
 * 设备状态检测类
 */

public final class DeviceCheck {
    /***
     * 检测Camera是不是可用状态
     * */
    public static synchronized boolean checkCamera(int defaultCameraID) {
        Camera mCamera = null;
        boolean canUse = true;
        try {
            // Opening the camera and writing its own parameters back is the probe itself; any
            // exception from either call yields false, and the finally block still releases
            // whatever handle was obtained.
            mCamera = Camera.open(defaultCameraID);
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);

            if (null == mCamera) {
                return false;
            }
        } catch (Exception e) {
            canUse = false;
            e.printStackTrace();
        } finally {
            if (null != mCamera) {
                mCamera.release();
            }
        }
        return canUse;
    }

    /***
     * 检测录音机是不是可用状态
     * 失败,被占用 -1
     * 录音为空 -2
     * 成功 1
     * */
    public static int checkAudioRecord() {
        int frequency = 44100;
        int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
        int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

        //通过AudioRecord的getMinBufferSize方法可以获得能够正常运行的缓冲区大小
        int minBufferSize = AudioRecord.getMinBufferSize(frequency,
                              channelConfiguration,
                              audioEncoding);

        // The recorder is built with 44100 Hz mono 16-bit PCM and a buffer 100 times the reported
        // minimum, but only one minimum-size chunk is read below.
        AudioRecord mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
                                        frequency,
                                        channelConfiguration,
                                        audioEncoding,
                                        minBufferSize * 100);

        //开始录音
        short[] bytes_pkg = new short[minBufferSize];
        // A failure to start returns -2, the same code as an empty read, not -1; only release is
        // called here, because recording never began.
        try {
            mAudioRecord.startRecording();// 检测是否可以进入初始化状态
        } catch (Exception e) {
            // 启动录音失败
            mAudioRecord.release();
            return -2;
        }

        int bytesRecord = 0;
        // Starting without an exception is not enough: if the state is not RECORDING, the recorder
        // is treated as occupied and -1 is returned.
        if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            mAudioRecord.stop();
            mAudioRecord.release();
            Log.d("CheckAudioPermission", "录音机被占用");
            return -1;
        } else {
            // 录音
            bytesRecord = mAudioRecord.read(bytes_pkg, 0, minBufferSize);
            if(bytesRecord<=0){// 没有读到录音数据
                mAudioRecord.stop();
                mAudioRecord.release();
                Log.d("CheckAudioPermission", "录音的结果为空");
                return -2;
            }

            // Each path after a successful start stops and releases the recorder before returning,
            // so the probe never keeps the microphone.
            mAudioRecord.stop();
            mAudioRecord.release();

            return 1;
        }

    }

}
