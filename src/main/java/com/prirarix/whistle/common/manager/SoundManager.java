/*
 * Plays alert sounds and vibration according to the user's settings. The constructor loads five
 * clips into a SoundPool and stores the settings manager, vibrator and pool in static fields. The
 * static success and error methods therefore depend on an instance having been built first.
 * playSound limits message alerts by time and picks a clip by message type.
 */
package com.prirarix.whistle.common.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;

public final class SoundManager {
    public static IMSettingManager settingManager;

    public static Vibrator vibrator;

    public static SoundPool soundPool;

    public static int diSoundId;

    private static int msgSoundId;

    private static int agendaSoundId;

    private static int errorSoundId;

    private static int successSoundId;

    private long lastPlayTime = 0;

    private WhistleApplication application;

    public SoundManager(WhistleApplication application) {
        this.application = application;
        settingManager = application.imSettingManager;
        vibrator = (Vibrator) application
                .getSystemService(Context.VIBRATOR_SERVICE);
        // At most two streams play at once on the notification stream. Each load returns the id
        // that play needs later.
        soundPool = new SoundPool(2, AudioManager.STREAM_NOTIFICATION, 0);
        msgSoundId = soundPool.load(application, R.raw.msg, 1);
        agendaSoundId = soundPool.load(application, R.raw.agenda, 1);
        diSoundId = soundPool.load(application, R.raw.di, 1);
        errorSoundId = soundPool.load(application, R.raw.error, 1);
        successSoundId = soundPool.load(application, R.raw.success, 1);

    }

    public final void playSound(int messageType) {
        long now = System.currentTimeMillis();
        // notify at most once every 3 seconds
        if (now - lastPlayTime > 3000) {
            AudioManager audioService = (AudioManager) application
                    .getSystemService(Context.AUDIO_SERVICE);
            // This is true only in silent ringer mode, which blocks the vibration but not the
            // sound.
            boolean isNow = (audioService.getRingerMode() == AudioManager.RINGER_MODE_SILENT);
            if (settingManager.isVibrateEnabled() && !isNow) {
                vibrator.vibrate(100);
            }
            switch (messageType) {
                case 10002:
                    if (settingManager.isSoundEnabled()) {
                        // Type 10002 plays the agenda clip with loop count 2, so it sounds three
                        // times. Every other type plays the message clip once.
                        soundPool.play(agendaSoundId, 1, 1, 0, 2, 1);
                    }
                    break;
                default:
                    if (settingManager.isSoundEnabled()) {
                        soundPool.play(msgSoundId, 1, 1, 0, 0, 1);
                    }
                    break;
            }
        }
        // This is set even when the alert was skipped. With calls at 0, 2000 and 4000 ms, only the
        // first plays, because each gap is 2000 ms.
        lastPlayTime = now;
    }

    public static void playSuccessSound() {
        if (settingManager.isSoundEnabled()) {
            soundPool.play(successSoundId, 1, 1, 0, 0, 1);
        }
    }

    public static void playErrorSound() {
        if (settingManager.isSoundEnabled()) {
            soundPool.play(errorSoundId, 1, 1, 0, 0, 1);
        }
    }
}
