/*
 * Screen for creating a new agenda item or editing an existing one, reached through ARouter with
 * editBean, mode and startTimeArg injected from the Intent. createRightView derives isEditMode
 * from mode, onCreate wires the views and listeners, and bindAgenda copies editBean into the
 * shared fields and views. Title parsing, the time picker, the full-day switch and the clear
 * button all route new times through updateTimeRange, which keeps startTime, endTime, the save
 * button and the automatic reminder in step. buildAgenda turns those fields into a fresh
 * AgendaBean for saving, change detection and the result Intent, while picker screens report their
 * choices back through onActivityResult.
 */
package com.prirarix.calendar.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.util.DisplayUtil;
import com.prirarix.baselib.util.FileUtils;
import com.prirarix.baselib.util.LanguageManager;
import com.prirarix.baselib.util.MessageDispatcher;
import com.prirarix.baselib.util.NetworkUtil;
import com.prirarix.baselib.util.TimeUtils;
import com.prirarix.baselib.view.BasePresenter;
import com.prirarix.baselib.view.BaseView;
import com.prirarix.baselib.view.TitleBarActivity;
import com.prirarix.baselib.widget.ConfirmDialog;
import com.prirarix.baselib.widget.OptionListDialog;
import com.prirarix.baselib.widget.SettingSwitch;
import com.prirarix.baselib.widget.ToastUtils;
import com.prirarix.baselib.widget.timeselector.TimePickerView;
import com.prirarix.calendar.R;
import com.prirarix.calendar.agenda.AgendaDateFormats;
import com.prirarix.calendar.agenda.AgendaTimerDialogHelper;
import com.prirarix.calendar.agenda.ImportanceColors;
import com.prirarix.calendar.model.AgendaBean;
import com.prirarix.calendar.model.AgendaOptHelper;
import com.prirarix.calendar.model.CalendarDataManager;
import com.prirarix.calendar.presenter.AgendaPresenter;
import com.pelnemex.nlp.TimeNormalizer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 日历日程新增/编辑页
 */
@Route(path = "/app/calendar/createAgenda")
public class CreateAgendaActivity extends TitleBarActivity implements BaseView {
    // 常量编码
    private static final int REQUEST_CODE_TYPE = 1113;
    /**
     * Request codes for the picker screens started from here; onActivityResult switches on them to
     * decide which field a returned choice updates.
     */
    private static final int REQUEST_CODE_REPEAT = 1110;
    private static final int REQUEST_CODE_REMIND = 1111;
    private static final int REQUEST_CODE_TODO_REMIND = 1112;
    private static final int REQUEST_CODE_VOICE = 1114;
    static final String TAG = CreateAgendaActivity.class.getSimpleName();
    /**
     * Indexed by repeat option; checkAgenda rejects a repeating item whose span in days reaches
     * the entry for its option. Index 0 is never checked because that branch requires a non-zero
     * repeat.
     */
    private static final int[] REPEAT_INTERVAL_DAYS = {0, 1, 7, 14, 28, 365};
    // UI
    private EditText titleInput;
    private EditText locationInput;
    private TextView endDateView;
    private TextView startDateView;
    private TextView endTimeView;
    private TextView startTimeView;
    private TextView typeView;
    private TextView repeatView;
    private TextView remindView;
    private TextView remarkView;
    private TextView clearTimeView;
    private Button deleteButton;
    private View detailLayoutView;
    private View detailExpandView;
    private RadioGroup importanceGroup;
    /**
     * The checked state of its switchButton is the full-day flag read by the picker, the time
     * texts, the reminder texts and buildAgenda.
     */
    SettingSwitch fullDaySwitch;
    // 操作
    private int typeIndex = 1;
    private int repeatIndex;
    private int remindIndex = 2;
    private String[] weekStrings;
    private String dateFormat;
    /**
     * Built on the first back press that finds unsaved edits, then reused on later presses.
     */
    private Dialog exitDialog;
    /**
     * While true, updateTimeRange leaves the reminder choice alone. It becomes true when the user
     * picks a timed reminder or a custom to-do reminder, and it is cleared when the item switches
     * between timed and to-do.
     */
    private boolean remindAutoSet;
    /**
     * Assigned in createRightView; the title watcher, bindAgenda and updateTimeRange toggle its
     * enabled state.
     */
    TextView saveView;
    // 当前要编辑/新增的事件对象
    @Autowired(name = "key_calender_content")
    AgendaBean editBean;
    /**
     * createRightView treats a value of 110 as edit mode; any other value creates a new item.
     */
    @Autowired(name = "key_calender_is4")
    int mode;
    /**
     * Fallback start for the picker while startTime is still 0; the end picker adds one hour to
     * it.
     */
    @Autowired(name = "key_calender_start_time")
    long startTimeArg;
    // 用户的输入事件时间
    long startTime;
    /**
     * Zero means unset, and both at zero marks a to-do with no times; bindAgenda and
     * updateTimeRange assign them.
     */
    long endTime;
    /**
     * Absolute reminder time for a to-do, or 0 when none is set; it is passed to each option
     * picker and copied into every built bean.
     */
    private long customRemind;
    /**
     * Once true, the title watcher stops turning parsed text into times, so a time that was chosen
     * or edited by hand isn't overwritten by later typing.
     */
    boolean timeEdited;
    private boolean isEditMode;
    // 用户选择的事件开始/结束时间
    long selectedStartTime;
    /**
     * Clock times remembered separately from startTime and endTime; when full-day is switched off,
     * their hour, minute and second are put back onto the chosen days.
     */
    long selectedEndTime;
    // 用户选择的事件重要程度
    int importance;

    @Override
    public BasePresenter initPresenter() {
        return new AgendaPresenter(this.getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_activity_create_agenda);
        weekStrings = getResources().getStringArray(R.array.calendar_week_string_array);
        setIphoneTitle(isEditMode ? getString(R.string.calendar_details_of_agenda) : getString(R.string.calendar_create_agenda));
        dateFormat = "yyyy\u5e74MM\u6708dd\u65e5 HH:mm";
        titleInput = findViewById(R.id.et_agenda_title);
        locationInput = findViewById(R.id.et_agenda_location);
        fullDaySwitch = findViewById(R.id.switch_full_day);
        startDateView = findViewById(R.id.tv_agenda_date_start);
        endDateView = findViewById(R.id.tv_agenda_date_end);
        startTimeView = findViewById(R.id.et_agenda_start_time);
        endTimeView = findViewById(R.id.tv_agenda_end_time);
        detailExpandView = findViewById(R.id.tv_agenda_detail_expand);
        detailLayoutView = findViewById(R.id.layout_agenda_detail);
        typeView = findViewById(R.id.tv_agenda_type_des);
        repeatView = findViewById(R.id.tv_agenda_repeat_des);
        remindView = findViewById(R.id.tv_agenda_remind_time);
        importanceGroup = findViewById(R.id.calendar_add_rg);
        remarkView = findViewById(R.id.et_agenda_remark);
        deleteButton = findViewById(R.id.btn_create_agenda_del);

        ImportanceColors.applyDefaultColors(importanceGroup);
        titleInput.addTextChangedListener(titleWatcher);
        // Both time panels open the same picker; the title resource id passed in is what
        // showTimeSelectDialog uses to tell the start from the end.
        findViewById(R.id.panel_start_time).setOnClickListener(new ThrottleClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                showTimeSelectDialog(R.string.calendar_title_add_start_time);
            }
        });
        findViewById(R.id.panel_end_time).setOnClickListener(new ThrottleClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                showTimeSelectDialog(R.string.calendar_title_add_over_time);
            }
        });
        detailExpandView.setOnClickListener(itemClickListener);
        // On each change the colors are reset and the checked button is highlighted, then
        // ImportanceColors turns the checked id into the importance value that buildAgenda saves.
        importanceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                Log.e(TAG, "onCheckedChanged: " + checkId + group.findViewById(checkId));
                ImportanceColors.applyDefaultColors(group);
                ImportanceColors.applySelectedColor(group, checkId);
                importance = ImportanceColors.indexOfImportanceId(checkId);
            }
        });
        findViewById(R.id.iv_agenda_voice_input).setOnClickListener(itemClickListener);
        findViewById(R.id.iv_agenda_voice_input).setBackground(DisplayUtil.createDefaultRoundedDrawable());
        findViewById(R.id.iv_agenda_img_input).setOnClickListener(itemClickListener);
        findViewById(R.id.iv_agenda_img_input).setBackground(DisplayUtil.createDefaultRoundedDrawable());
        clearTimeView = findViewById(R.id.btn_clear_time);
        clearTimeView.setBackground(DisplayUtil.createStateDrawable(DisplayUtil.themeColor, DisplayUtil.themeColor, Color.parseColor("#9B9B9B")));
        clearTimeView.setOnClickListener(itemClickListener);
        findViewById(R.id.rl_agenda_type).setOnClickListener(itemClickListener);
        findViewById(R.id.rl_agenda_repeat).setOnClickListener(itemClickListener);
        findViewById(R.id.rl_agenda_remind).setOnClickListener(itemClickListener);
        fullDaySwitch.onCheckedChangeListener = fullDayCheckedListener;
        // Edit mode shows the detail section directly, reveals the delete button and hides voice
        // and image input; new items keep the details behind the expand control.
        if (isEditMode) {
            // 编辑模式下标题不再解析时间, 提醒项不自动调整
            timeEdited = true;
            remindAutoSet = true;
            detailExpandView.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_agenda_voice_input).setVisibility(View.GONE);
            findViewById(R.id.iv_agenda_img_input).setVisibility(View.GONE);
        } else {
            detailLayoutView.setVisibility(View.GONE);
        }
        // Runs after titleWatcher is attached, so setting the stored title fires the watcher. In
        // edit mode timeEdited is already true, so the watcher only updates the save button and
        // does not re-parse times.
        bindAgenda();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A missing or empty extra leaves the screen as it is; otherwise the item is parsed with
        // Gson and rebound.
        String jsonEdit = intent.getStringExtra("key_calender_content");
        if (!TextUtils.isEmpty(jsonEdit)) {
            Gson gson = new Gson();
            editBean = gson.fromJson(jsonEdit, AgendaBean.class);
            bindAgenda();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Edit mode puts focus on the title's parent so the title field itself isn't focused; new
        // items focus the title for typing.
        if (isEditMode) {
            ((View)titleInput.getParent()).requestFocus();
        } else {
            titleInput.requestFocus();
        }
    }

    private void bindAgenda() {
        // With editBean, the shared fields and views are copied from it. Without it, the form
        // shows the to-do hints, highlights the 'non' importance button and starts with save
        // disabled.
        if (editBean != null) {
            dateFormat = editBean.isFullDay() ? "yyyy\u5e74MM\u6708dd\u65e5" : "yyyy\u5e74MM\u6708dd\u65e5 HH:mm";
            startTime = editBean.getStartTime();
            endTime = editBean.getEndTime();
            customRemind = editBean.getCustomRemind();
            // For full-day items the remembered clock times are seeded from now and from now plus
            // one hour (3600000 ms), not from the stored times.
            if (!editBean.isFullDay()) {
                selectedStartTime = editBean.getStartTime();
                selectedEndTime = editBean.getEndTime();
            } else {
                selectedStartTime = System.currentTimeMillis();
                selectedEndTime = selectedStartTime + 3600000L;
            }
            titleInput.setText(editBean.getTitle());
            titleInput.setSelection(titleInput.getText().toString().length()); // 将光标移至文本末尾
            locationInput.setText(editBean.getLocation());
            fullDaySwitch.setChecked(editBean.isFullDay());
            updateTimeRange(editBean.getStartTime(), editBean.getEndTime());
            typeIndex = editBean.getType();
            repeatIndex = editBean.getRepeats();
            // Set after updateTimeRange, so the stored reminder replaces anything updateTimeRange
            // chose, before the text is shown at the end.
            remindIndex = editBean.getRemind();
            importance = editBean.getImportance();
            ImportanceColors.applySelectedColorByIndex(importanceGroup, editBean.getImportance());
            remarkView.setText(editBean.getRemark());
            // 删除按钮标题
            deleteButton.setText(editBean.getAgendaType() == 1 ? getString(R.string.calendar_delete_to_do) :
                    getString(R.string.calendar_delete_agenda));
        } else {
            saveView.setEnabled(false);
            // Re-applies the current times to refresh the hints and buttons. On a fresh screen
            // both times are 0, so the to-do hints appear, and save is re-enabled if a title is
            // already present.
            updateTimeRange(startTime, endTime);
            ImportanceColors.applySelectedColor(importanceGroup, R.id.calendar_rb_importance_non);
        }
        typeView.setText(AgendaOptHelper.getTypeText(this)[typeIndex]);
        repeatView.setText(AgendaOptHelper.getRepeatText(this)[repeatIndex]);
        // To-do items use the to-do reminder texts, which show the custom reminder time when one
        // is set.
        if (editBean != null && editBean.getAgendaType() == 1) {
            showTodoRemindText(remindIndex);
        } else {
            showRemindText(remindIndex);
        }
    }

    /**
     * 弹出开始/结束时间选择框
     */
    private void showTimeSelectDialog(int titleResId) {
        String title = getResources().getString(titleResId);
        // The title resource id doubles as the start/end flag.
        final boolean isStart = titleResId == R.string.calendar_title_add_start_time;
        long defaultTime;
        if (isStart) {
            // Start defaults to the current start, or to startTimeArg when the start is unset.
            defaultTime = startTime == 0 ? startTimeArg : startTime;
        } else {
            // End defaults to the current end. If that is unset, it uses one hour after the start,
            // or one hour after startTimeArg when no start is set either. E.g. startTime 0,
            // endTime 0 and startTimeArg T give T + 3600000.
            defaultTime = endTime == 0 ? (startTime == 0 ? startTimeArg + 3600000L : startTime + 3600000L) : endTime;
        }
        AgendaTimerDialogHelper.getInstance().showTimerDialog(context, title, fullDaySwitch.switchButton.isChecked(),
                defaultTime, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(String timeText) {
                        long newStartTime = startTime;
                        long newEndTime = endTime;
                        try {
                            // The picker text is parsed as yyyy-MM-dd HH:mm in the default time
                            // zone; a parse failure is caught and leaves every field and view
                            // unchanged.
                            long time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(timeText).getTime();
                            if (isStart) {
                                // In full-day mode the remembered clock time is kept, so switching
                                // full-day off later restores the earlier clock time rather than
                                // the picker's.
                                selectedStartTime = fullDaySwitch.switchButton.isChecked() ? selectedStartTime : time;
                                newStartTime = time;
                            } else {
                                selectedEndTime = fullDaySwitch.switchButton.isChecked() ? selectedEndTime : time;
                                newEndTime = time;
                            }
                            // Only the picked end changes; the other end keeps its current value.
                            updateTimeRange(newStartTime, newEndTime);
                            // Marks the times as user-chosen so later title edits no longer
                            // replace them.
                            timeEdited = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 各选项的点击处理
     */
    private final View.OnClickListener itemClickListener = new ThrottleClickListener() {
        @Override
        public void onContinuousClick(View v) {
            // Voice input is started for a result; an OK result with null data finishes this
            // screen in onActivityResult.
            if (v.getId() == R.id.iv_agenda_voice_input) {
                ARouter.getInstance()
                        .build("/app/calendar/voice")
                        .navigation(CreateAgendaActivity.this, REQUEST_CODE_VOICE);
            } else if (v.getId() == R.id.iv_agenda_img_input) {
                // Image input receives an output file path and a content type, and is started
                // without asking for a result.
                ARouter.getInstance()
                        .build("/app/calendar/image")
                        .withString("outputFilePath",
                                FileUtils.getImageOutputFile(getApplication()).getAbsolutePath())
                        .withString("contentType",
                                "general")
                        .navigation();
            } else if (v.getId() == R.id.tv_agenda_detail_expand) {
                detailExpandView.setVisibility(View.GONE);
                detailLayoutView.setVisibility(View.VISIBLE);
            } else if (v.getId() == R.id.rl_agenda_repeat) {
                // Repeating needs times, so it is refused for a to-do whose start and end are both
                // 0.
                if (startTime == 0 && endTime == 0) {
                    ToastUtils.show(getString(R.string.calendar_to_do_cannot_be_set));
                } else {
                    // Each option picker gets the full-day flag, the current selection and
                    // customRemind; is_for 0 together with REQUEST_CODE_REPEAT selects the repeat
                    // picker.
                    ARouter.getInstance().build("/app/calendar/createAgenda/agendaOpt")
                            .withBoolean("full_day", fullDaySwitch.switchButton.isChecked())
                            .withInt("is_for", 0)
                            .withInt("current_select", repeatIndex)
                            .withLong("custom_time", customRemind)
                            .navigation(CreateAgendaActivity.this, REQUEST_CODE_REPEAT);
                }
            } else if (v.getId() == R.id.rl_agenda_type) {
                // is_for 2 together with REQUEST_CODE_TYPE picks the type.
                ARouter.getInstance().build("/app/calendar/createAgenda/agendaOpt")
                        .withBoolean("full_day", fullDaySwitch.switchButton.isChecked())
                        .withInt("is_for", 2)
                        .withInt("current_select", typeIndex)
                        .withLong("custom_time", customRemind)
                        .navigation(CreateAgendaActivity.this, REQUEST_CODE_TYPE);
            } else if (v.getId() == R.id.rl_agenda_remind) {
                // A to-do without times opens the picker with is_for 3 and the to-do request code.
                // A timed item uses is_for 1 and REQUEST_CODE_REMIND, so onActivityResult handles
                // the two results differently.
                boolean noTimeForTODO = startTime == 0 && endTime == 0;
                final int _keyFor = noTimeForTODO ? 3 : 1;
                final int requestCode = noTimeForTODO ? REQUEST_CODE_TODO_REMIND : REQUEST_CODE_REMIND;
                ARouter.getInstance().build("/app/calendar/createAgenda/agendaOpt")
                        .withBoolean("full_day", fullDaySwitch.switchButton.isChecked())
                        .withInt("is_for", _keyFor)
                        .withInt("current_select", remindIndex)
                        .withLong("custom_time", customRemind)
                        .navigation(CreateAgendaActivity.this, requestCode);
            } else if (v.getId() == R.id.btn_clear_time) {
                // Clearing turns the item into a to-do: both times go to 0, the automatic reminder
                // is unlocked, and repeat and reminder reset to option 0.
                updateTimeRange(0, 0);
                remindAutoSet = false;
                CreateAgendaActivity.this.showRepeatText(0);
                CreateAgendaActivity.this.showRemindText(0);
                clearTimeView.setEnabled(false);
            }
        }
    };

    /**
     * 保存事件的入口方法
     */
    private final View.OnClickListener saveClickListener = new ThrottleClickListener() {
        @Override
        public void onContinuousClick(View v) {
            // Without a network connection the save click is ignored, with no message.
            if (!NetworkUtil.isNetworkAvailable(baseApp)) {
                return;
            }
            // Edit mode asks how to apply the change; create mode saves straight away.
            if (isEditMode) {
                if (checkAgenda(buildAgenda())) {
                    // The stored repeat value of editBean, not the current repeatIndex, decides
                    // between the simple dialog and the repeat-aware one.
                    if (editBean.getRepeats() == 0) {
                        List<String> opts = new ArrayList<>();
                        List<View.OnClickListener> clickListeners = new ArrayList<>();
                        opts.add(getResources().getString(R.string.calendar_save_the_change));
                        opts.add(getResources().getString(R.string.calendar_abort_the_change));
                        clickListeners.add(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) { // save once to db
                                // The bean is rebuilt when the option is tapped. Its id and raw
                                // are copied from editBean so the update targets the same stored
                                // record.
                                AgendaBean newAgenda = buildAgenda();
                                newAgenda.setId(editBean.getId());
                                newAgenda.setRaw(editBean.getRaw());
                                editBean = newAgenda;
                                ((AgendaPresenter) mPresenter).updateAgenda(editBean);
                            }
                        });
                        clickListeners.add(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // exit
                                finish();
                            }
                        });
                        new OptionListDialog(CreateAgendaActivity.this, opts, clickListeners);
                    } else {
                        List<String> opts = new ArrayList<>();
                        List<View.OnClickListener> clickListeners = new ArrayList<>();
                        // Saving only this occurrence is offered only when the repeat setting is
                        // unchanged.
                        if (editBean.getRepeats() == repeatIndex) {
                            opts.add(getString(R.string.calendar_save_only_the_agenda));
                            clickListeners.add(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final AgendaBean newAgenda = buildAgenda();
                                    newAgenda.setRepeats(0);//一次性日程
                                    AgendaPresenter presenter = (AgendaPresenter) mPresenter;
                                    // 原重复日程中排除当天, 另存为一次性日程
                                    AgendaBean raw = editBean.getRaw();
                                    // The occurrence's start, divided by 1000 into seconds, is
                                    // added to the delDays of raw; raw and the new one-off item
                                    // then both go to updateRepeatAgenda.
                                    raw.getDelDays().add(editBean.getStartTime() / 1000L);
                                    presenter.updateRepeatAgenda(raw, newAgenda);
                                }
                            });
                        }
                        opts.add(getString(R.string.calendar_save_all_the_agenda));
                        clickListeners.add(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AgendaBean newAgenda = buildAgenda();
                                AgendaPresenter presenter = (AgendaPresenter) mPresenter;
                                // If there is no raw series, or this occurrence is its first one,
                                // the item is updated in place under its own id. Otherwise the
                                // series is ended at this occurrence's start, and the edited item
                                // is passed along as a new one.
                                if (editBean.getRaw() == null || editBean.getRaw().getStartTime() == editBean.getStartTime()) {
                                    newAgenda.setId(editBean.getId());
                                    presenter.updateAgenda(newAgenda);
                                } else {
                                    AgendaBean raw = editBean.getRaw();
                                    raw.setRepeatEndTime(editBean.getStartTime());
                                    presenter.updateRepeatAgenda(raw, newAgenda);
                                }
                            }
                        });
                        opts.add(getResources().getString(R.string.calendar_abort_the_change));
                        clickListeners.add(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // exit
                                finish();
                            }
                        });
                        new OptionListDialog(CreateAgendaActivity.this, getString(R.string.calendar_agenda_is_repetitive), opts, clickListeners);
                    }
                }

            } else {
                // New items are built and validated before anything is stored.
                AgendaBean agendaBean = buildAgenda();
                if (checkAgenda(agendaBean)) {
                    AgendaPresenter presenter = (AgendaPresenter) mPresenter;
                    // prepareAgenda runs on the clicking thread. Creation is then subscribed on
                    // the io scheduler, and its result is observed on the Android main thread.
                    AgendaPresenter.prepareAgenda(agendaBean);
                    Observable.create(new AgendaPresenter.CreateSource(presenter, agendaBean))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new AgendaPresenter.CreateObserver(presenter));
                }
            }
        }
    };
    /**
     * 全天开关 => 时分切换
     */
    private final CompoundButton.OnCheckedChangeListener fullDayCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            long tmpStartTime = startTime;
            long tmpEndTime = endTime;
            // Turning full-day off moves each end that is set back to its remembered clock time on
            // the same day; turning full-day on passes the times through unchanged.
            if (!isChecked) {
                if (tmpStartTime != 0) {
                    Calendar calendarSrc = Calendar.getInstance();
                    calendarSrc.setTimeInMillis(selectedStartTime);
                    Calendar calendarDes = Calendar.getInstance();
                    calendarDes.setTimeInMillis(startTime);
                    // E.g. startTime at midnight with selectedStartTime at 14:30:00 gives the same
                    // day at 14:30:00; the milliseconds stay as they were in startTime.
                    calendarDes.set(Calendar.HOUR_OF_DAY, calendarSrc.get(Calendar.HOUR_OF_DAY));
                    calendarDes.set(Calendar.MINUTE, calendarSrc.get(Calendar.MINUTE));
                    calendarDes.set(Calendar.SECOND, calendarSrc.get(Calendar.SECOND));
                    tmpStartTime = calendarDes.getTimeInMillis();
                }
                // An unset end (0) is skipped, so it stays unset.
                if (tmpEndTime != 0) {
                    Calendar calendarSrc = Calendar.getInstance();
                    calendarSrc.setTimeInMillis(selectedEndTime);
                    Calendar calendarDes = Calendar.getInstance();
                    calendarDes.setTimeInMillis(endTime);
                    calendarDes.set(Calendar.HOUR_OF_DAY, calendarSrc.get(Calendar.HOUR_OF_DAY));
                    calendarDes.set(Calendar.MINUTE, calendarSrc.get(Calendar.MINUTE));
                    calendarDes.set(Calendar.SECOND, calendarSrc.get(Calendar.SECOND));
                    tmpEndTime = calendarDes.getTimeInMillis();
                }
            }
            updateTimeRange(tmpStartTime, tmpEndTime);
            dateFormat = isChecked ? "yyyy\u5e74MM\u6708dd\u65e5" : "yyyy\u5e74MM\u6708dd\u65e5 HH:mm";
        }
    };

    /**
     * Colors the end texts, toggles save, stores startTime and endTime, fills the date/time or
     * hint texts, and re-chooses the reminder unless it is locked.
     */
    final void updateTimeRange(long startTime, long endTime) {
        int remindColorId;
        // A range is valid when start is before end, only start is set, neither is set (a to-do),
        // or full-day is on with equal times. E.g. a timed range with start equal to end fails, so
        // the end turns to the timeout color and save is disabled.
        if (startTime < endTime ||
                (startTime != 0 && endTime == 0) ||
                (startTime == 0 && endTime == 0) || // 两值等于0表示待办
                (fullDaySwitch.switchButton.isChecked() && startTime == endTime)) {
            remindColorId = R.color.calendar_add_agenda_text_color;
            // Even with a valid range, save stays off while the title is blank.
            saveView.setEnabled(!TextUtils.isEmpty(titleInput.getText().toString().trim()));
        } else {
            remindColorId = R.color.calendar_text_color_agenda_item_timeout;
            saveView.setEnabled(false);
        }
        endDateView.setTextColor(getResources().getColor(remindColorId));
        endTimeView.setTextColor(getResources().getColor(remindColorId));

        // Compares the old fields with the new arguments before they are overwritten below. Moving
        // between a to-do (both 0) and a timed item clears remindAutoSet, so the reminder is
        // chosen again.
        if ((this.startTime == 0 && this.endTime == 0) != (startTime == 0 && endTime == 0)) {
            remindAutoSet = false;
        }
        this.startTime = startTime;
        this.endTime = endTime;
        int year = Calendar.getInstance().get(Calendar.YEAR);

        // An unset start shows the hint texts, chosen by the full-day state.
        if (startTime == 0) {
            final String firstHint = fullDaySwitch.switchButton.isChecked() ?
                    getString(R.string.calendar_select_time_full_day_fist_hint) :
                    getString(R.string.calendar_select_time_fist_hint);
            final String secondHint = fullDaySwitch.switchButton.isChecked() ?
                    getString(R.string.calendar_select_time_full_day_second_hint) :
                    getString(R.string.calendar_select_time_second_hint);
            startDateView.setText(firstHint);
            startTimeView.setText(secondHint);
        } else {
            showTimeText(startTime, startDateView, startTimeView);
        }
        // An unset end shows the same hint texts as an unset start.
        if (endTime == 0) {
            final String firstHint = fullDaySwitch.switchButton.isChecked() ?
                    getString(R.string.calendar_select_time_full_day_fist_hint) :
                    getString(R.string.calendar_select_time_fist_hint);
            final String secondHint = fullDaySwitch.switchButton.isChecked() ?
                    getString(R.string.calendar_select_time_full_day_second_hint) :
                    getString(R.string.calendar_select_time_second_hint);
            endDateView.setText(firstHint);
            endTimeView.setText(secondHint);
        } else {
            showTimeText(endTime, endDateView, endTimeView);
        }
        // Clearing is only possible while at least one time is set.
        clearTimeView.setEnabled(!(startTime == 0 && endTime == 0));
        // 重新修改事件提醒项显示
        if (!remindAutoSet) {
            // Unless locked, the reminder follows the start. It is option 0 with no start;
            // otherwise it is 2 when TimeUtils.daysBetween from now to the start is below 2, and 7
            // when it is not. E.g. a result of 1 gives 2 and a result of 5 gives 7.
            if (startTime == 0) {
                showRemindText(0);
            } else {
                int diff = TimeUtils.daysBetween(System.currentTimeMillis(), startTime);
                showRemindText(diff < 2 ? 2 : 7);
            }
        }
    }

    private void showTimeText(long time, TextView dateView, TextView timeView) {
        // English systems format with the UK locale, all others with the Chinese locale.
        final Locale locale = LanguageManager.isEnglishSystem(this) ? Locale.UK : Locale.CHINA;
        String dateText = AgendaDateFormats.formatDate(time, locale);
        String weekText = AgendaDateFormats.formatWeekday(time, locale);
        String clockText = AgendaDateFormats.formatTimeOfDay(time);
        // Timed items show date and weekday above the clock time; full-day items show the weekday
        // above the date.
        String firstLine = !fullDaySwitch.switchButton.isChecked() ? dateText + "   " + weekText : weekText;
        String secondLine = !fullDaySwitch.switchButton.isChecked() ? clockText : dateText;
        dateView.setText(firstLine);
        timeView.setText(secondLine);
    }

    // UI
    @Override
    protected View createLeftView() {
        // In create mode the back button finishes at once; in edit mode it asks for confirmation
        // only if the form differs from editBean.
        View view = generateDefaultLeftView();
        view.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onContinuousClick(View v) {
                boolean changed = true;
                if (isEditMode && editBean != null) {
                    AgendaBean newAgenda = buildAgenda();
                    // Field-by-field comparison of the stored item with a freshly built one; id
                    // and raw are not compared, since buildAgenda doesn't set them.
                    if (TextUtils.equals(editBean.getTitle(), newAgenda.getTitle())
                            && TextUtils.equals(editBean.getLocation(), newAgenda.getLocation())
                            && editBean.isFullDay() == newAgenda.isFullDay()
                            && editBean.getRepeats() == newAgenda.getRepeats()
                            && editBean.getRemind() == newAgenda.getRemind()
                            && editBean.getImportance() == newAgenda.getImportance()
                            && TextUtils.equals(editBean.getRemark(), newAgenda.getRemark())
                            && editBean.getAgendaType() == newAgenda.getAgendaType()
                            && editBean.getStartTime() == newAgenda.getStartTime()
                            && editBean.getEndTime() == newAgenda.getEndTime()
                            && editBean.getCustomRemind() == newAgenda.getCustomRemind()) {
                        changed = false;
                    }
                }
                if (isEditMode && changed) {
                    // Built once and reused; the left button only closes it, and the right button
                    // closes it and finishes the screen.
                    if (exitDialog == null) {
                        String title = context.getString(R.string.permission_tips);
                        String message = context.getString(R.string.calendar_edit_cancel_wording);
                        String left = context.getString(R.string.cancel);
                        String right = context.getString(R.string.confirm);
                        exitDialog = new ConfirmDialog(context,
                                title,
                                message,
                                left,
                                right,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        exitDialog.cancel();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        exitDialog.cancel();
                                        finish();
                                    }
                                });
                    }
                    exitDialog.show();
                } else {
                    finish();
                }
            }
        });
        return view;
    }

    @Override
    protected View createRightView() {
        // Reads the injected mode, so injection has to have run before this point. The value 110
        // means edit, and the label switches between confirm and save.
        isEditMode = mode == 110;
        saveView = (TextView) generateTextRightView(!isEditMode ? getResources().getString(R.string.calendar_confirm)
                : getResources().getString(R.string.calendar_save));
        saveView.setOnClickListener(saveClickListener);
        return saveView;
    }

    @NonNull
    public final AgendaBean buildAgenda() {
        // Creates a new bean from the current form on each call. id and raw are never set here, so
        // callers that update an existing record copy them from editBean.
        AgendaBean agendaBean = new AgendaBean();
        agendaBean.setTitle(titleInput.getText().toString().trim());
        agendaBean.setLocation(locationInput.getText().toString().trim());
        agendaBean.setFullDay(fullDaySwitch.switchButton.isChecked());
        agendaBean.setType(typeIndex);
        agendaBean.setRepeats(repeatIndex);
        agendaBean.setRemind(remindIndex);
        agendaBean.setImportance(importance);
        agendaBean.setRemark(remarkView.getText().toString().trim());
        // Both times at 0 marks the item as agenda type 1, the to-do form; otherwise the agenda
        // type is left at the bean's default.
        if (startTime == 0 && endTime == 0) {
            agendaBean.setAgendaType(1);
        }
        agendaBean.setStartTime(startTime);
        agendaBean.setEndTime(endTime);
        agendaBean.setCustomRemind(customRemind);
        return agendaBean;
    }

    /**
     * 提交事件前的判定
     */
    private boolean checkAgenda(AgendaBean agendaBean) {
        boolean checkPass = false;
        // Checks stop at the first failure, each with its own toast: blank title, end without
        // start, start after end, then a repeat interval too short for the event's span. A start
        // with end 0 passes the time checks.
        if (TextUtils.isEmpty(agendaBean.getTitle())) {
            ToastUtils.show("标题不能为空");
        } else if (agendaBean.getStartTime() == 0 && agendaBean.getEndTime() != 0) {
            checkPass = false;
            ToastUtils.show(context, R.string.calendar_select_the_start_time);
        } else if (agendaBean.getStartTime() != 0 && agendaBean.getEndTime() != 0 && agendaBean.getStartTime() > agendaBean.getEndTime()) {
            checkPass = false;
            ToastUtils.show(context, R.string.calendar_start_time_shall_be_earlier_than_the_end_time);
        } else if (agendaBean.getRepeats() != 0 &&
                TimeUtils.daysBetween(agendaBean.getStartTime(), agendaBean.getEndTime()) >=
                        REPEAT_INTERVAL_DAYS[agendaBean.getRepeats()]) {
            // Reached when repeats is non-zero and daysBetween(start, end) is at least
            // REPEAT_INTERVAL_DAYS[repeats]. E.g. repeats 2 gives 7, so a span of 7 days or more
            // fails and 6 passes.
            checkPass = false;
            ToastUtils.show(getString(R.string.calendar_repeat_is_too_long_please_reset));
        } else {
            checkPass = true;
        }
        return checkPass;

    }

    /**
     * Offers delete choices for editBean through a dialog, so editBean has to be set.
     */
    public void onDeleteClick(View view) {
        List<String> opts = new ArrayList<>();
        List<View.OnClickListener> clickListeners = new ArrayList<>();
        // Repeating items get two options, with listeners in matching order: this occurrence only,
        // or the whole series.
        if (editBean.getRepeats() > 0) {
            opts.add(getString(R.string.calendar_del_only_the_agenda));
            opts.add(getString(R.string.calendar_del_all_the_agenda));
            clickListeners.add(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AgendaPresenter presenter = (AgendaPresenter) mPresenter;
                    // Deleting one occurrence is handed to CalendarDataManager along with a
                    // presenter callback.
                    CalendarDataManager.getInstance(presenter.context)
                            .delOnce(editBean, new AgendaPresenter.DeleteOnceCallback(presenter));
                }
            });
            clickListeners.add(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AgendaPresenter presenter = (AgendaPresenter) mPresenter;
                    // With no raw series, or when this occurrence is the series' first, the item
                    // is deleted directly. Otherwise deletion goes through DeleteAllSource on the
                    // io scheduler, with the result observed on the main thread.
                    if (editBean.getRaw() == null || editBean.getRaw().getStartTime() == editBean.getStartTime()) {
                        presenter.deleteAgenda(editBean);
                    } else {
                        Observable.create(new AgendaPresenter.DeleteAllSource(presenter, editBean))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new AgendaPresenter.DeleteAllObserver(presenter));
                    }
                }
            });
        } else {
            // A non-repeating item gets a single confirm option.
            opts.add(getString(R.string.calendar_confirm));
            clickListeners.add(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AgendaPresenter) mPresenter).deleteAgenda(editBean);
                }
            });
        }
        new OptionListDialog(this, opts, clickListeners);
    }

    /**
     * Code 0 is success: a refresh message is posted, the current form is built into a new bean
     * and returned with RESULT_OK, and the screen finishes. Any other code only shows a toast and
     * keeps the screen open.
     */
    public final void onSaveResult(int code) {
        boolean success = code == 0;
        if (success) {
            MessageDispatcher.getInstance().post("refresh");
            Intent result = new Intent();
            result.putExtra("key_calender_content", buildAgenda());
            setResult(RESULT_OK, result);
            finish();
        } else {
            ToastUtils.show("修改失败");
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A voice result with no data closes this screen as well.
            if (data == null && requestCode == REQUEST_CODE_VOICE) {
                finish();
                return;
            }
            // A value of -1 means no selection was returned; unknown request codes fall through
            // the switch and change nothing.
            int option = data.getIntExtra("current_select", -1);
            if (option != -1) {
                switch (requestCode) {
                    case REQUEST_CODE_TYPE:
                        typeIndex = option;
                        typeView.setText(AgendaOptHelper.getTypeText(this)[typeIndex]);
                        break;
                    case REQUEST_CODE_REPEAT:
                        showRepeatText(option);
                        break;
                    case REQUEST_CODE_REMIND:
                        // A timed reminder picked by hand is locked, so later time changes no
                        // longer replace it.
                        remindAutoSet = true;
                        showRemindText(option);
                        break;
                    case REQUEST_CODE_TODO_REMIND:
                        remindIndex = option;
                        customRemind = data.getLongExtra("custom_time", 0L);
                        // A non-zero custom_time locks the to-do reminder; 0 lets it be chosen
                        // automatically again.
                        remindAutoSet = customRemind == 0 ? false : true;
                        showTodoRemindText(option);
                        break;
                }
            }
        }
    }

    private void showTodoRemindText(int option) {
        // A custom reminder time takes precedence over the option text.
        String hint = customRemind != 0 ? AgendaDateFormats.formatShortDateTime(customRemind)
                : AgendaOptHelper.getNotifyTodoText(CreateAgendaActivity.this)[option];
        remindView.setText(hint);
    }

    private void showRemindText(int option) {
        // Also stores the option as remindIndex, which buildAgenda saves; full-day and timed items
        // index different text arrays.
        remindIndex = option;
        String remindText = fullDaySwitch.switchButton.isChecked() ?
                AgendaOptHelper.getNotifyFullDayText(this)[option] : AgendaOptHelper.getNotifyText(this)[option];
        remindView.setText(remindText);
    }

    private void showRepeatText(int option) {
        // Stores the option as repeatIndex before showing its text.
        repeatIndex = option;
        repeatView.setText(AgendaOptHelper.getRepeatText(this)[option]);
    }

    private final TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Save is toggled on every edit, before the timeEdited check, so it keeps tracking the
            // title even after times were chosen.
            String title = s.toString().trim();
            saveView.setEnabled(!TextUtils.isEmpty(title));
            if (timeEdited) {
                return;
            }
            TimeNormalizer normalizer = TimeNormalizer.getInstance();
            com.pelnemex.nlp.ParsedTime[] parseResults = normalizer.parse(title);
            // The first parsed result gives the start and the second gives the end; a missing
            // result leaves that end at 0.
            long startTime = parseResults.length > 0 ? parseResults[0].time.getTime() : 0L;
            long endTime = parseResults.length > 1 ? parseResults[1].time.getTime() : 0L;
            // The item becomes full-day only if the first result is full-day and any second result
            // is full-day too. E.g. one full-day result switches full-day on, while a full-day
            // start with a timed end switches it off and remembers both parsed times.
            boolean fullDay = startTime != 0 && parseResults[0].fullDay;
            boolean passOne = true;
            if (endTime != 0 && parseResults[1].fullDay == false) passOne = false;
            if (fullDay && passOne) {
                fullDaySwitch.setChecked(true);
            } else {
                selectedStartTime = startTime;
                selectedEndTime = endTime;
                fullDaySwitch.setChecked(false);
            }
            // The parsed range replaces the current times; a title with no times gives 0 and 0,
            // which makes the item a to-do.
            updateTimeRange(startTime, endTime);
        }
    };
}
