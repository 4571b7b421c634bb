// Stand-in for the speech recognizer (a device/cloud service): it recognizes the text it is handed through offerText.
package com.prirarix.calendar.asr;

import android.content.Context;

import com.prirarix.baselib.util.MessageDispatcher;

import java.util.Map;

/**
 * Recognizes speech between start() and stop(). There is no microphone or recognition service
 * here: the text handed to offerText() is what was "heard". stop() posts an AsrFinishEvent with it,
 * or the AsrConfig as an error when nothing was handed.
 */
public class SpeechRecognizer {
    /**
     * Static and shared by every instance; the synchronized static offerText and the block in stop
     * lock the same class monitor.
     */
    private static String offeredText;
    private final AsrConfig config;
    private boolean listening;

    public SpeechRecognizer(Context context, AsrConfig config) {
        this.config = config;
    }

    /**
     * Hands the text that the next recording recognizes.
     */
    public static synchronized void offerText(String text) {
        offeredText = text;
    }

    public void start(Map<String, Object> params) {
        listening = true;
    }

    /**
     * Posts at most once per start: listening is cleared first, so a second stop returns early.
     * The offered text is taken and cleared, so each text is heard by one recording only; a null
     * or blank text posts config as the failure event.
     */
    public void stop() {
        if (!listening) {
            return;
        }
        listening = false;
        String text;
        synchronized (SpeechRecognizer.class) {
            text = offeredText;
            offeredText = null;
        }
        if (text == null || text.trim().isEmpty()) {
            MessageDispatcher.getInstance().post(config);
        } else {
            MessageDispatcher.getInstance().post(new AsrFinishEvent(new String[]{text.trim()}));
        }
    }

    /**
     * After release, a stop posts nothing, because listening is false.
     */
    public void release() {
        listening = false;
    }
}
