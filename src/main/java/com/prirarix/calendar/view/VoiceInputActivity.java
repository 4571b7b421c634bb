/*
 * Press-and-hold voice input that turns recognized speech into an agenda and saves it. Pressing
 * the button starts the wave animation and recognition, but only when the network is available.
 * Releasing stops both and requests a save, unless the finger moved up by at least the swipe
 * threshold. The recognizer's final result (onAsrFinish) can arrive before or after the release,
 * so recognitionDone and pendingSave let saveAgenda run whichever comes second. After the save,
 * the agenda is posted through MessageDispatcher, and the AgendaBean subscriber then closes the
 * activity.
 */
package com.prirarix.calendar.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.utils.Utils;
import com.mikepenz.iconics.view.IconicsImageView;
import com.prirarix.baselib.permission.PermissionActivity;
import com.prirarix.baselib.permission.PermissionHelper;
import com.prirarix.baselib.util.DisplayUtil;
import com.prirarix.baselib.util.LogUtil;
import com.prirarix.baselib.util.MessageDispatcher;
import com.prirarix.baselib.util.NetworkUtil;
import com.prirarix.baselib.util.TimeUtils;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.baselib.widget.SemiCircleWaveView;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.calendar.R;
import com.prirarix.calendar.agenda.TextExtractor;
import com.prirarix.calendar.asr.AsrConfig;
import com.prirarix.calendar.asr.AsrFinishEvent;
import com.prirarix.calendar.model.AgendaBean;
import com.pelnemex.nlp.TimeNormalizer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 日程语音输入Activity
 */
@Route(path = "/app/calendar/voice")
public class VoiceInputActivity extends VoiceInputBaseActivity {
    private static final String TAG = VoiceInputActivity.class.getSimpleName();
    private IconicsImageView voiceButton;
    private SemiCircleWaveView waveView;
    private boolean recognizerReady;
    private boolean isRecording;
    private boolean recognitionDone;
    private boolean pendingSave;
    private AgendaBean agenda;

    private View.OnTouchListener voiceTouchListener = new View.OnTouchListener() {
        float downY;
        // Upward travel in pixels, between press and release, that cancels the save.
        int swipeThreshold = 150;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = motionEvent.getRawY();
                    // Without a network nothing starts and isRecording stays false, so the
                    // matching ACTION_UP does nothing.
                    if (NetworkUtil.isNetworkAvailable(baseApp)) {
                        isRecording = true;
                        if (!PermissionHelper.hasPermissions((Context) VoiceInputActivity.this, requiredPermissions)) {
                            requestRecordPermission();
                        }
                        voiceButton.setImageDrawable(createIconDrawable(WhistleIconFont.Icon.ico_calendar_voice_pre, 0));
                        if (!waveView.waving) {
                            waveView.waving = true;
                            waveView.invalidate();
                        }
                        // The recognizer is created here if the permission callback has not
                        // already created it.
                        if (!recognizerReady) {
                            initRecognizer();
                            recognizerReady = true;
                        }
                        // Both flags are reset on each press, so a result or release left over
                        // from an earlier press cannot trigger a save.
                        recognitionDone = false;
                        pendingSave = false;
                        startRecognition();
                    } else {
                        isRecording = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (isRecording) {
                        voiceButton.setImageDrawable(createIconDrawable(WhistleIconFont.Icon.ico_calendar_voice, 18));
                        if (waveView.waving) {
                            waveView.waving = false;
                            waveView.radiusList.clear();
                            waveView.alphaList.clear();
                            waveView.radiusList.add(0);
                            waveView.alphaList.add(255);
                            waveView.invalidate();
                        }
                        if (recognizerReady) {
                            stopRecognition();
                            // downY minus the current rawY is positive for upward movement. A
                            // press at 900 released at 700 gives 200, which is at least 150, so
                            // the save is skipped. Released at 850, it gives 50 and a save
                            // follows.
                            if (downY - motionEvent.getRawY() < swipeThreshold) {
                                // If the result already arrived, save now; otherwise mark the save
                                // as pending so onAsrFinish performs it.
                                if (recognitionDone) {
                                    saveAgenda();
                                } else {
                                    pendingSave = true;
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returning true consumes ACTION_DOWN, which is what lets this view receive the later
            // ACTION_UP.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIphoneTitle(getString(R.string.calendar_voice_recognition));
        setContentView(R.layout.calendar_activity_voice);
        requestRecordPermission();
        waveView = (SemiCircleWaveView) findViewById(R.id.wave_view);
        Point size = DisplayUtil.getScreenSize(this);
        // The wave view is a square as wide as the screen, pinned to the bottom of the layout.
        int height = size.x;
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(height, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        waveView.setLayoutParams(params);
        voiceButton = (IconicsImageView) findViewById(R.id.btn_voice_input);
        voiceButton.setImageDrawable(createIconDrawable(WhistleIconFont.Icon.ico_calendar_voice, 18));
        voiceButton.setOnTouchListener(voiceTouchListener);
        // The result defaults to OK; only the title-bar back button switches it to
        // RESULT_CANCELED.
        setResult(RESULT_OK);
    }

    private void requestRecordPermission() {
        requestPermission(requiredPermissions, new PermissionActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                // Once permission is granted the recognizer is built, so the first press does not
                // need to build it.
                initRecognizer();
                recognizerReady = true;
            }

            @Override
            public void onDenied(Context context, List<String> jurisdictions) {
                super.onDenied(context, jurisdictions);
                // Denying the permissions closes the screen.
                finish();
            }
        });
    }

    @Override
    protected View createLeftView() {
        View leftView = generateDefaultLeftView();
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        return leftView;
    }

    @Subscribe
    public void onAsrError(AsrConfig errorConfig) {
        CustomToast.showResource(this, R.string.calendar_voice_input_wording);
    }

    @Subscribe
    public void onAsrFinish(AsrFinishEvent recognitionResults) {
        // Results that arrive while the screen is paused are ignored.
        if (resumed) {
            // Only the first entry is used as the best transcript.
            String bestText = recognitionResults.results[0];
            LogUtil.logDebug(TAG, "onAsrFinish : " + bestText);
            if (TextUtils.isEmpty(bestText)) {
                CustomToast.showResource(this, R.string.calendar_voice_input_wording);
            } else {
                String location = TextExtractor.matchLocation(bestText);
                com.pelnemex.nlp.ParsedTime[] timeUnitArray =
                        TimeNormalizer.getInstance().parse(bestText);
                long startTime = 0;
                long endTime = 0;
                int agendaType;
                int remind;

                if (timeUnitArray.length > 0) {
                    startTime = timeUnitArray[0].time.getTime();
                }
                if (timeUnitArray.length > 1) {
                    endTime = timeUnitArray[1].time.getTime();
                }
                boolean isFullDay = false;
                // The agenda is all-day only when the start is full-day and the end is either
                // absent or full-day too.
                if (startTime != 0 && timeUnitArray[0].fullDay) {
                    isFullDay = endTime == 0 || timeUnitArray[1].fullDay;
                }
                // With no time found, the agenda type is 1 with remind 0. Otherwise remind is 2
                // when the start is under two days from now, and 7 when it is further out. A start
                // tomorrow gives 1 day, so remind is 2.
                agendaType = startTime == 0 ? 1 : 0;
                remind = agendaType == 1 ? 0 : TimeUtils.getDaysBetween(System.currentTimeMillis(), startTime) < 2 ? 2 : 7;
                agenda = new AgendaBean();
                agenda.setTitle(bestText);
                agenda.setFullDay(isFullDay);
                agenda.setLocation(location);
                agenda.setStartTime(startTime);
                agenda.setEndTime(endTime);
                agenda.setRemind(remind);
                agenda.setRemark(bestText);
                agenda.setAgendaType(agendaType);
                // Marks the result ready for the release handler; if the finger was already
                // lifted, the pending save is carried out now.
                recognitionDone = true;
                if (pendingSave) {
                    saveAgenda();
                }
            }
        }
    }

    @Subscribe
    public void createSuccess(AgendaBean agenda) {
        finish();
    }

    private void saveAgenda() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // The insert runs on an IO thread, and a positive return counts as success. The
                // consumer posts the agenda without checking that flag.
                boolean result = dataManager.addAgenda(agenda) > 0;
                e.onNext(result);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object result) throws Exception {
                        // 开始时间乘以 1000 后再发送通知
                        long startTime = 0;
                        if (agenda.getStartTime() != 0) {
                            startTime = agenda.getStartTime() * 1000;
                        }
                        agenda.setStartTime(startTime);
                        MessageDispatcher.getInstance().post(agenda);
                    }
                });
    }

    private IconicsDrawable createIconDrawable(WhistleIconFont.Icon icon, int sizeDp) {
        // Builds a white 120dp icon. The padding is 18dp at rest and 0 while pressed, so the
        // pressed icon looks larger.
        IconicsDrawable iconicsDrawable = new IconicsDrawable(this)
                .color(this.getResources().getColorStateList(R.color.WhiteColor));
        return iconicsDrawable
                .paddingPx(Utils.convertDpToPx(this, sizeDp))
                .sizeDp(120)
                .icon(icon);
    }
}
