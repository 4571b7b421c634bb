/*
 * Turns the camera's text-recognition result into a draft agenda and opens the create-agenda
 * screen with it. Each non-empty recognized line is scanned for a title, a location and times. The
 * first times found become the start and end, and all lines are joined into the remark. If the
 * title or location is still missing, the lines are scanned again with looser matching. The
 * activity registers with MessageDispatcher in onCreate, unregisters in onDestroy, and finishes
 * when a String event is delivered.
 */
package com.prirarix.calendar.view;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.prirarix.baselib.util.MessageDispatcher;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.calendar.agenda.TextExtractor;
import com.prirarix.calendar.model.AgendaBean;
import com.pelnemex.nlp.TimeNormalizer;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 相机扫描获取Activity
 */
@Route(path = "/app/calendar/image")
public class ImageInputActivity extends CameraActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageDispatcher.register(this);
    }

    @Override
    protected void onRecognizeResult(GeneralResult result) {
        // The bean is created before the emptiness check, so a blank agenda is still passed on
        // when nothing was recognized.
        AgendaBean agenda = new AgendaBean();
        List<? extends WordSimple> lists = result.getWordList();
        if (lists != null && lists.size() != 0) {
            com.pelnemex.nlp.ParsedTime startTime = null;
            com.pelnemex.nlp.ParsedTime endTime = null;
            boolean fullDay = false;
            StringBuilder builder = new StringBuilder();
            TimeNormalizer normalizer = TimeNormalizer.getInstance();
            String title = "";
            String localtion = "";
            // 从每行文本中解析标题、地点、时间
            for (WordSimple wordSimple : lists) {
                String words = wordSimple.getWords();
                if (!TextUtils.isEmpty(words)) {
                    if (TextUtils.isEmpty(title)) {
                        title = TextExtractor.extractTitle(words);
                    }
                    if (TextUtils.isEmpty(localtion)) {
                        localtion = TextExtractor.extractLocation(words);
                    }
                    com.pelnemex.nlp.ParsedTime[] candidates =
                            normalizer.parse(words);
                    // The first line that yields any time sets the start, and also the end if it
                    // yielded two. A later line fills only an end that is still missing. For
                    // example, line A gives "3月1日" and becomes the start; line B gives "3月2日" and
                    // becomes the end.
                    if (startTime == null && candidates.length > 0) {
                        startTime = candidates[0];
                        if (candidates.length > 1) {
                            endTime = candidates[1];
                        }
                    } else if (endTime == null && candidates.length > 0) {
                        endTime = candidates[0];
                    }
                    // Lines are joined with no separator; the result serves as the remark and as
                    // the fallback title.
                    builder.append(words);
                }
            }
            // 标题或地点未能直接解析出时，逐行匹配标题、地点
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(localtion)) {
                for (WordSimple wordSimple : lists) {
                    String words = wordSimple.getWords();
                    if (!TextUtils.isEmpty(words)) {
                        if (TextUtils.isEmpty(title)) {
                            // When matchTitle finds anything, the whole line becomes the title,
                            // not just the matched part; the location on the next line is handled
                            // the same way.
                            title = TextUtils.isEmpty(TextExtractor.matchTitle(words)) ? "" : words;
                        }
                        if (TextUtils.isEmpty(localtion)) {
                            localtion = TextUtils.isEmpty(TextExtractor.matchLocation(words)) ? "" : words;
                        }
                    }
                }
            }

            // A time of 0 stands for "not found" and is stored as such in the agenda.
            long startLong = startTime == null ? 0 : startTime.time.getTime();
            long endLong = endTime == null ? 0 : endTime.time.getTime();
            // All-day is set only when the start, and the end if there is one, are both full-day.
            if (startLong != 0 && startTime.fullDay && (endLong == 0 || endTime.fullDay)) {
                fullDay = true;
            }
            // The title is the extracted title, or the full joined text when none was found.
            agenda.setTitle(TextUtils.isEmpty(title) ? builder.toString() : title);
            agenda.setLocation(localtion);
            agenda.setRemark(builder.toString());
            agenda.setStartTime(startLong);
            agenda.setEndTime(endLong);
            agenda.setFullDay(fullDay);
        }
        // This runs even when the word list is null or empty, so the editor opens with a blank
        // agenda.
        ARouter.getInstance().build("/app/calendar/createAgenda").withObject("key_calender_content", agenda).navigation();
    }

    @Override
    protected void onRecognizeError(final OCRError error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted with runOnUiThread so the toast is shown on the UI thread, whichever
                // thread delivers the error.
                CustomToast.showText("文字提取失败 ：" + error.getMessage());
            }
        });
    }

    @Subscribe
    public void createSuccess(String result) {
        // Any String event delivered by the dispatcher closes the camera screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        MessageDispatcher.unregister(this);
        super.onDestroy();
    }
}
