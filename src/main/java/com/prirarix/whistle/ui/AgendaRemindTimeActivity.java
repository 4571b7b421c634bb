/*
 * Lists one row per ReminderTime option and returns the chosen option's minute count to the caller
 * in the "time" extra with RESULT_OK. onCreate builds each row as a map holding the option's text
 * and a RemindTimeClickListener bound to that option, and feeds the rows to a MapListAdapter
 * through layout-keyed maps of keys and view IDs. setReminderResult writes the result, while
 * swipe-back and the back button lead elsewhere.
 */
package com.prirarix.whistle.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.widget.MapListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 事件提醒 */
@SuppressLint("UseSparseArrays")
public class AgendaRemindTimeActivity extends SwipeBackActivity {
    
    /** 提醒模式 */
    public enum ReminderTime {
        
        /**
         * time is the number of minutes before the event start. NONE uses -1, and getInstance also
         * returns NONE for any value it does not recognise.
         */
        NONE("无", -1), ZERO("事件发生时", 0), MINS_5("5分钟前", 5), MINS_10("10分钟前", 10),
        MINS_30("30分钟前", 30), HOURS_1("1小时前", 60), HOURS_2("2小时前", 120),
        DAYS_1("1天前", 24*60), DAYS_2("2天前", 2*24*60), WEEK_1("1周前", 7*24*60);
        
        
        /** 显示文字 */
        public String showText;
        
        /** 时长 */
        public int time;
        
        private ReminderTime(String text, int time) {
            this.showText = text;
            this.time = time;
        }
        
        /** 获取实例对象 */
        public static ReminderTime getInstance(int time){
            // Scans in declaration order and returns the first equal time; for example, 120 gives
            // HOURS_2, and 45 matches nothing and falls through to NONE.
            for(ReminderTime obj : values()){
                if(obj.time == time){
                    return obj;
                }
            }
            
            return ReminderTime.NONE;
        }
    }
    
    /** 数据KEY */
    private String[] keys = new String[]{"time", "click"};
    
    /** 视图ID */
    private int[] viewIds = new int[]{R.id.tv_item_agenda, R.id.tv_item_agenda};
    
    /** 获取项布局ID */
    private int[] layoutIds = new int[] {R.layout.item_list_agenda_remind_time};
    
    /** 提醒项 */
    private List<Map<String, Object>> remindItems = new ArrayList<Map<String,Object>>();

    /** 返回选中的提醒时间 */
    static void setReminderResult(AgendaRemindTimeActivity activity, ReminderTime time) {
        // The minutes are sent rather than the enum, and the caller rebuilds the option with
        // getInstance.
        Intent intent = new Intent();
        intent.putExtra("time", time.time);
        activity.setResult(RESULT_OK, intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setIphoneTitle("事件提醒");
        setContentView(R.layout.activity_agenda_remind_time);
        
        ListView listView = (ListView) findViewById(R.id.lv_agenda_list);
        WhistleUtils.addFooter(listView, this);
        
        // Rows follow declaration order, so the list runs from NONE to WEEK_1.
        for(ReminderTime reminder : ReminderTime.values()){
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(keys[0], reminder.showText);
            map.put(keys[1], new RemindTimeClickListener(this, reminder));
            remindItems.add(map);
        }
        
        // One layout ID keys both maps; the two keys pair with the same view ID, so the text and
        // the listener both target one view in each row.
        Map<Integer, String[]> infoMap = new HashMap<Integer, String[]>();
        infoMap.put(layoutIds[0], keys);
        
        Map<Integer, int[]> viewMap = new HashMap<Integer, int[]>();
        viewMap.put(layoutIds[0], viewIds);
        
        MapListAdapter adapter = new MapListAdapter(this, remindItems, layoutIds, 
                infoMap, viewMap, ImageLoaderUtils.talkOptions);
        listView.setAdapter(adapter);
    }
    
    @Override
    protected final boolean isSwipeBackEnabled() {
        // Each time the base class asks whether swipe-back is enabled, the result is reset to 0
        // (RESULT_CANCELED) before the base answer is returned.
        setResult(0);
        return super.isSwipeBackEnabled();
    }

    @Override
    protected View createLeftView() {
        View backView = generateDefaultLeftView();
        // The default back view gets its own listener, which is bound to this activity.
        backView.setOnClickListener(new AgendaRemindBackListener(this));
        return backView;
    }

}
