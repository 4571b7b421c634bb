/*
 * Lets the user create a calendar event from a notice and writes it, with an optional reminder, to
 * the system calendar provider. onCreate parses the notice JSON from the intent to prefill the
 * title, location, a share link and a one-hour time window. It then wires the two time fields to a
 * picker dialog and the reminder row to AgendaRemindTimeActivity, whose answer comes back through
 * onActivityResult under request code 1. The add button's listener leads to addAgendaToCalendar,
 * which checks the times, finds or creates a calendar, and inserts the event and then the
 * reminder. A receiver for notice cancellation is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.prirarix.whistle.ui;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.entity.NoticeContentBean;
import com.prirarix.whistle.ui.AgendaRemindTimeActivity.ReminderTime;
import com.prirarix.whistle.common.utils.BroadcastUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.widget.WhistleToast;
import com.prirarix.whistle.widget.timeselector.TimeSelectorDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** 新建日程界面 */
public class AddAgendaActivity extends SwipeBackActivity implements View.OnClickListener {
    
    /** 添加日历事件 */
    static String eventsUri = "content://com.android.calendar/events";

    /**
     * Queried in addAgendaToCalendar; the first row's _id becomes the event's calendar.
     */
    static String calendarsUri = "content://com.android.calendar/calendars";

    /**
     * Reminder rows are inserted here and tied to an event through its event_id.
     */
    static String remindersUri = "content://com.android.calendar/reminders";
    
    /** 标题 */
    EditText titleEditText;
    
    /** 地点 */
    EditText locationEditText;
    
    /** 起始时间 */
    TextView startTimeView;
    
    /** 结束时间 */
    TextView endTimeView;
    
    /** 提醒 */
    private TextView remindTimeView;
    
    /** URL */
    TextView urlView;
    
    /** 右边添加日程按钮视图 */
    View rightView;
    
    /** 事件标题 */
    private String eventTitle;
    
    /** 事件地点 */
    private String eventLocation;
    
    /** 事件开始时间 */
    private String startTimeText;

    /** 事件结束时间 */
    private String endTimeText;
    
    /** 事件源 */
    private String eventUrl;
    
    /** 事件提醒时间 */
    ReminderTime remindTime = ReminderTime.HOURS_1;
    
    /** 时间格式 */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    
    /**
     * Built by the field initializer, so it already exists when onCreate registers it; onDestroy
     * unregisters the same instance.
     */
    private BroadcastReceiver cancelReceiver = new CancelNoticeReceiver(this); 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setIphoneTitle("新建事件");
        setContentView(R.layout.activity_add_agenda);
        
        // Without this extra the event fields stay null and every input starts empty.
        String jsonData = getIntent().getStringExtra("INTENT_MSG_CONTENT");
        if (!TextUtils.isEmpty(jsonData)) {
            NoticeBean noticeInfo = WhistleUtils.gson.fromJson(jsonData, NoticeBean.class);
            if (null != noticeInfo) {
                eventTitle = noticeInfo.getTitle();
                eventUrl = WhistleUtils.buildShareParams(noticeInfo.getMsg_id());
                // The notice's msg_content is itself a JSON string, so it is parsed a second time
                // to get the location and time.
                NoticeContentBean infoBean = WhistleUtils.gson.fromJson(noticeInfo.getMsg_content(), NoticeContentBean.class);
                if (null != infoBean) {
                    eventLocation = infoBean.getLocation();
                    long timestamp = infoBean.getTime();
                    // A missing or non-positive time falls back to the current moment, so the
                    // start field is never blank once a notice body has parsed.
                    if(timestamp <= 0){
                        timestamp = System.currentTimeMillis();
                    }
                    startTimeText = dateFormat.format(new Date(timestamp));
                    // The end is the start plus 3,600,000 ms; for example, a start of 14:30 gives
                    // an end of 15:30 in the same yyyy-MM-dd HH:mm format.
                    endTimeText = dateFormat.format(new Date(timestamp + 60*60*1000));//结束时间在1小时后
                }
            }
        }
        
        titleEditText = (EditText) findViewById(R.id.et_agenda_title);
        locationEditText = (EditText) findViewById(R.id.et_agenda_location);
        startTimeView = (TextView) findViewById(R.id.et_agenda_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_agenda_end_time);
        remindTimeView = (TextView) findViewById(R.id.tv_agenda_remind_time);
        urlView = (TextView) findViewById(R.id.et_agenda_url);
        
        // These may be null when no notice was passed, and a TextView treats null as empty text.
        titleEditText.setText(eventTitle);
        locationEditText.setText(eventLocation);
        startTimeView.setText(startTimeText);
        endTimeView.setText(endTimeText);
        urlView.setText(eventUrl);
        
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        findViewById(R.id.rl_agenda_remind).setOnClickListener(this);
        
        // Shows the default HOURS_1 text before the user has picked anything.
        updateRemindText();
        
        // One watcher instance is shared by both fields, so it reacts to edits in either of them.
        TitleLocationWatcher watcher = new TitleLocationWatcher(this);
        titleEditText.addTextChangedListener(watcher);
        locationEditText.addTextChangedListener(watcher);
        
        BroadcastUtils.registerReceiver(cancelReceiver, "com.prirarix.whistle.action_notice_is_canceled");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        BroadcastUtils.unregisterReceiver(cancelReceiver);
    }
    
    /** 更新提醒文字 */
    private void updateRemindText() {
        remindTimeView.setText(remindTime.showText);
    }

    @Override
    protected View createLeftView() {
        return generateTextLeftView(R.string.cancel);
    }

    @Override
    protected View createRightView() {
        // Kept in a field so that other code can reach the add button after creation.
        rightView = generateTextRightView(R.string.add);
        rightView.setOnClickListener(new AddAgendaClickListener(this));
        return rightView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_agenda_start_time:
                showTimePicker((TextView) v, R.string.time_selector_title_add_start_time);
                break;
            case R.id.tv_agenda_end_time:
                showTimePicker((TextView) v, R.string.time_selector_title_add_over_time);
                break;
            case R.id.rl_agenda_remind:
                // Request code 1 is the one that onActivityResult matches to read the chosen
                // reminder.
                startActivityForResult(new Intent(this, AgendaRemindTimeActivity.class), 1);
                break;
        }
    }
    
    /**
     * 显示时间选择器
     * @param timeView 时间视图
     * @param titleId 标题
     */
    private void showTimePicker(final TextView timeView, int titleId) {
        // The dialog starts from the view's current text. The listener is bound to that same view,
        // so the start and end fields each receive their own selection.
        TimeSelectorDialog dialog = new TimeSelectorDialog(this, timeView.getText().toString(), titleId);
        dialog.timeSelectListener = new TimeSelectListener(this, timeView);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            switch (requestCode) {
                case 1:
                    // A missing extra defaults to -1, which getInstance maps to NONE, as it does
                    // for any unknown minute count.
                    remindTime = ReminderTime.getInstance(data.getIntExtra("time", -1));
                    updateRemindText();
                    break;

                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /** 校验时间后把事件及提醒写入系统日历 */
    static void addAgendaToCalendar(AddAgendaActivity activity) {
        // Starts at 0 so that it still has a value when parsing throws before or after it is
        // assigned.
        long startTime = 0L;
        long endTime;
        try {
            startTime = activity.dateFormat.parse(activity.startTimeView.getText().toString()).getTime();
            endTime = activity.dateFormat.parse(activity.endTimeView.getText().toString()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // If only the end fails to parse, end 0 is below the start and the end-before-start
            // toast shows. If the start fails too, both are 0, and the next check sees a time in
            // the past.
            endTime = 0L;
        }
        if (endTime < startTime) {
            WhistleToast.makeText(activity, R.string.end_time_before_start, 0).show();
        } else if ((activity.remindTime != ReminderTime.NONE ? startTime - activity.remindTime.time * 60 * 1000 : startTime)
                < System.currentTimeMillis()) {
            // With a reminder, the alert time is start minus minutes × 60,000 ms. For example, a
            // start of 10:00 with HOURS_1 (60) gives 09:00, which must still be later than now;
            // with NONE the start itself is compared.
            WhistleToast.makeText(activity, R.string.notice_time_before_now, 0).show();
        } else {
            // Any existing calendar is used: the first row returned.
            Cursor cursor = activity.getContentResolver().query(Uri.parse(calendarsUri), null, null, null, null);
            String calendarId;
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                calendarId = cursor.getString(cursor.getColumnIndex("_id"));
            } else {
                // 没有日历账户时新建一个
                TimeZone zone = TimeZone.getDefault();
                // Used only when the provider returns no calendars, to create one so that the
                // event has a calendar_id.
                ContentValues values = new ContentValues();
                values.put("name", "yy");
                values.put("account_name", "mygmailaddress@gmail.com");
                values.put("account_type", "com.android.exchange");
                values.put("calendar_displayName", "mytt");
                values.put("visible", Integer.valueOf(1));
                values.put("calendar_color", Integer.valueOf(-9206951));
                values.put("calendar_access_level", Integer.valueOf(700));
                values.put("sync_events", Integer.valueOf(1));
                values.put("calendar_timezone", zone.getID());
                values.put("ownerAccount", "mygmailaddress@gmail.com");
                values.put("canOrganizerRespond", Integer.valueOf(0));
                // Writing to the Calendars table requires the sync-adapter query parameters, and
                // the account name and type must match those in the values.
                Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                        .appendQueryParameter("caller_is_syncadapter", "true")
                        .appendQueryParameter("account_name", "mygmailaddress@gmail.com")
                        .appendQueryParameter("account_type", "com.android.exchange").build();
                Uri calendarUri = activity.getContentResolver().insert(uri, values);
                // If the insert returns null, the id becomes empty rather than null.
                calendarId = calendarUri != null ? calendarUri.getLastPathSegment() : "";
            }
            cursor.close();
            ContentValues values = new ContentValues();
            values.put("title", activity.titleEditText.getText().toString());
            values.put("description", activity.urlView.getText().toString());
            values.put("calendar_id", calendarId);
            System.out.println("calId: " + calendarId);
            values.put("eventLocation", activity.locationEditText.getText().toString());
            values.put("dtstart", Long.valueOf(startTime));
            values.put("dtend", Long.valueOf(endTime));
            // The event is flagged as having an alarm only when a reminder row will follow.
            values.put("hasAlarm", Boolean.valueOf(activity.remindTime != ReminderTime.NONE));
            values.put("eventTimezone", TimeZone.getDefault().getID().toString());
            Uri uri = activity.getContentResolver().insert(Uri.parse(eventsUri), values);
            if (activity.remindTime != ReminderTime.NONE) {
                // The new event's id is the last path segment of the URI that the insert returned,
                // and the reminder row needs it.
                long eventId = Long.parseLong(uri.getLastPathSegment());
                ContentValues reminderValues = new ContentValues();
                // Minutes before the start, taken straight from the enum, for example 60 for
                // HOURS_1.
                reminderValues.put("minutes", Integer.valueOf(activity.remindTime.time));
                reminderValues.put("event_id", Long.valueOf(eventId));
                reminderValues.put("method", Integer.valueOf(1));
                activity.getContentResolver().insert(Uri.parse(remindersUri), reminderValues);
            }
            WhistleToast.makeText(activity, R.string.add_agenda_success, 0).show();
            // The screen closes only on success; both validation failures leave it open for
            // correction.
            activity.finish();
        }
    }

}
