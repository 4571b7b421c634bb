/*
 * Base for voice-input screens. It owns the speech recognizer, the preference-based parameter
 * loader and the agenda data manager, and tracks whether the screen is in the foreground.
 * initRecognizer must run before startRecognition or stopRecognition, since both use the objects
 * it creates. It registers with MessageDispatcher in onCreate; onDestroy releases the recognizer
 * if one was created and then unregisters.
 */
package com.prirarix.calendar.view;

import android.Manifest;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.prirarix.baselib.util.MessageDispatcher;
import com.prirarix.baselib.view.TitleBarActivity;
import com.prirarix.calendar.asr.AsrConfig;
import com.prirarix.calendar.asr.PreferenceLoader;
import com.prirarix.calendar.asr.RecognitionSession;
import com.prirarix.calendar.asr.SpeechRecognizer;
import com.prirarix.calendar.model.CalendarDataManager;

import java.util.Map;

public class VoiceInputBaseActivity extends TitleBarActivity {

    private static final String TAG = VoiceInputActivity.class.getSimpleName();
    protected SpeechRecognizer speechRecognizer;
    private PreferenceLoader preferenceLoader;
    private int engineState;
    protected CalendarDataManager dataManager;

    /**
     * Permissions that subclasses check and request before recording.
     */
    protected final String[] requiredPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * True between onResume and onPause; subclasses use it to drop recognition results that arrive
     * while in the background.
     */
    protected boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = CalendarDataManager.getInstance(context);
        MessageDispatcher.register(this);
    }

    protected final void initRecognizer() {
        AsrConfig asrConfig = new AsrConfig();
        speechRecognizer = new SpeechRecognizer(this, asrConfig);
        preferenceLoader = new PreferenceLoader(this);
        engineState = 2;
    }

    protected final void startRecognition() {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        // The same parameter map, loaded from the default shared preferences, is passed to both
        // the session and the recognizer.
        Map<String, Object> clearParams = preferenceLoader.loadParams(shared);
        Handler receiver = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only message code 100 finishes the session; any other message is ignored.
                if (msg.what != 100) {
                    return;
                }
                RecognitionSession session = (RecognitionSession) msg.obj;
                // The session is finished while holding its monitor.
                synchronized (session) {
                    session.finish();
                }
            }
        };
        RecognitionSession session = new RecognitionSession(getApplicationContext(), receiver);
        session.start(clearParams);
        speechRecognizer.start(clearParams);
    }


    protected final void stopRecognition() {
        speechRecognizer.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        // speechRecognizer is null when initRecognizer never ran, for example when permission was
        // denied before any press.
        if (speechRecognizer != null) {
            speechRecognizer.release();
        }
        MessageDispatcher.unregister(this);
        super.onDestroy();
    }
}
