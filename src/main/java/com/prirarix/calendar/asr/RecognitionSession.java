// Stand-in for the speech recognizer's audio session (the microphone and recognizer are device/cloud services).
package com.prirarix.calendar.asr;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

/**
 * One recording session. There is no audio source here, so the session ends as soon as it starts:
 * it sends message 100 with itself to the receiver, which then calls finish().
 */
public class RecognitionSession {
    private final Handler receiver;

    public RecognitionSession(Context context, Handler receiver) {
        this.receiver = receiver;
    }

    public void start(Map<String, Object> params) {
        // The session itself is the message object, so finish can remove its own pending message
        // without touching one sent by another session on the same handler.
        Message msg = receiver.obtainMessage(100, this);
        receiver.sendMessage(msg);
    }

    public void finish() {
        // Drops message 100 only while it is still queued; once the receiver has handled it, this
        // does nothing.
        receiver.removeMessages(100, this);
    }
}
