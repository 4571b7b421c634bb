/*
 * Shows the user's custom calendar types as rows, one per name and color pair, and keeps four
 * collections aligned by index: the name list, the color list, the row list and the container's
 * child views. Tapping a row opens the type editor for a result. onActivityResult then writes the
 * edited pair back, saves both lists, and either rebinds the row or inserts a new one. Deleting a
 * row, after confirmation, removes that type's agendas on an IO thread, drops the entry at the
 * same position from all four collections and saves. A trailing "自定义日历" row with no color is kept
 * at the end while there are fewer than six custom types.
 */
package com.prirarix.calendar.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prirarix.baselib.util.DisplayUtil;
import com.prirarix.baselib.util.MessageDispatcher;
import com.prirarix.baselib.view.TitleBarActivity;
import com.prirarix.calendar.R;
import com.prirarix.calendar.model.CalendarDataManager;
import com.prirarix.calendar.model.CalendarTypeManager;
import com.prirarix.calendar.widget.SettingItemView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 日历类型设置页面
 */
@Route(path = "/app/calendar/calendarTypeSetting")
public class CalendarTypeSettingActivity extends TitleBarActivity {
    /**
     * Request code sent with the editor navigation, and matched in onActivityResult to pick out
     * the editor's reply.
     */
    private static final int REQUEST_CODE_OF_SELECT_COLOR = 1988;

    /**
     * customNameList and customColorList are parallel lists: entry i of each describes the same
     * type, which is shown by row i of itemViews and child i of container.
     */
    private List<String> customNameList;
    private List<String> customColorList;
    /**
     * Rows in display order, including the trailing placeholder row when present, so that position
     * i here is child i of container.
     */
    List<SettingItemView> itemViews = new ArrayList<>();

    private LinearLayout container;
    private CalendarTypeManager calendarTypeManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIphoneTitle("日程类型设置");
        setContentView(R.layout.calendar_activity_calendar_type_setting);
        container = findViewById(R.id.container_panel);
        calendarTypeManager = CalendarTypeManager.getInstance(this);
        customNameList = new ArrayList<>();
        // Copied into new ArrayLists so that the add and remove calls below work on lists owned
        // here; changes reach the manager only through the explicit save calls.
        customNameList.addAll(calendarTypeManager.getCustomNameList());
        customColorList = new ArrayList<>();
        customColorList.addAll(calendarTypeManager.getCustomColorList());
        addItemViews();
    }

    private void addItemViews() {
        for (int i = 0; i < customNameList.size(); i++) {
            // Colors are read by the same index as names, so the color list must be at least as
            // long as the name list.
            SettingItemView itemView = createItemView(customNameList.get(i), customColorList.get(i), i);
            container.addView(itemView);
            itemViews.add(itemView);
        }
        addCustomItemIfNeeded();
    }

    private void addCustomItemIfNeeded() {
        // A placeholder row is added only when there are fewer than six custom types and the last
        // row has a color, which means it is a real type and not already a placeholder. For
        // example, after one of six types is deleted the size drops to 5 and the last row is
        // colored, so a placeholder is appended.
        if (customNameList.size() < 6 && !"".equals(itemViews.get(itemViews.size() - 1).content.color)) {
            SettingItemView itemView = createItemView("自定义日历", "", itemViews.size());
            // The placeholder cannot be swiped, so it offers no delete button even if
            // createItemView enabled one.
            itemView.setSwipeEnabled(false);
            // addView gives the row default LinearLayout params, which the next statement casts in
            // order to set a 16dp top margin.
            container.addView(itemView);
            itemViews.add(itemView);
            ((LinearLayout.LayoutParams) itemView.getLayoutParams()).topMargin = DisplayUtil.convertDpToPx(16.0F, this);
        }
    }

    /**
     * The index passed here only seeds the bean and can go stale once rows are removed; the click
     * handler recomputes it.
     */
    private SettingItemView createItemView(String itemNameText, String itemColor, int index) {
        final SettingItemView.ContentBean contentBean = new SettingItemView.ContentBean(itemNameText, itemColor, index);
        final SettingItemView itemView = new SettingItemView(this).bind(contentBean);
        itemView.findViewById(R.id.item_view).setOnClickListener(v -> {
            // The position is looked up at click time because earlier deletions shift rows. The
            // editor sends this index back in its result, and onActivityResult uses it to choose
            // the row.
            itemView.content.index = itemViews.indexOf(itemView);
            ARouter.getInstance().build("/app/calendar/calendarSetting/typeEdit").
                    withObject("key_item_content_data", itemView.content)
                    .navigation(CalendarTypeSettingActivity.this, REQUEST_CODE_OF_SELECT_COLOR);
        });
        //默认日历及自定义日历不允许进行删除操作
        if (!calendarTypeManager.getDefaultNameList().contains(itemNameText)) {
            // Only names outside the default name list get swipe-to-delete and a delete handler.
            itemView.setSwipeEnabled(true);
            View.OnClickListener deleteListener = v -> {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                builder.setMessage("是否删除此日历及其所属日程？");
                DialogInterface.OnClickListener onNegativeButtonListener = (dialog, which) -> dialog.dismiss();
                String buttonText = "我在想想";
                builder.setNegativeButton(buttonText, onNegativeButtonListener);
                String confirmButtonText = getString(R.string.calendar_delete);
                DialogInterface.OnClickListener onPositiveButtonListener = (dialog, which) -> {
                    // 先删除日程再删除日历类型
                    final int typeIndex = itemViews.indexOf(itemView);
                    // The agendas are deleted by type position on an IO thread, and a "refresh"
                    // message is posted on the main thread when the count is emitted. typeIndex
                    // was captured before the lists are trimmed below.
                    Observable.create(new ObservableOnSubscribe<Integer>() {
                        @Override
                        public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                            int result = CalendarDataManager.getInstance(context).delAgendaByType(typeIndex);
                            e.onNext(result);
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                        @Override
                        public void accept(Object result) throws Exception {
                            MessageDispatcher.getInstance().post("refresh");
                        }
                    });
                    dialog.dismiss();
                    // The position is looked up again, and the same position is removed from the
                    // names, colors, rows and container so they stay aligned.
                    int position = itemViews.indexOf(itemView);
                    customNameList.remove(position);
                    customColorList.remove(position);
                    itemViews.remove(position);
                    container.removeViewAt(position);
                    // Both lists are saved after the removal so the stored types match the rows
                    // shown.
                    calendarTypeManager.saveCustomNameList(customNameList);
                    calendarTypeManager.saveCustomColorList(customColorList);
                    // Restores the placeholder row if the count has now dropped below six.
                    addCustomItemIfNeeded();
                };
                builder.setPositiveButton(confirmButtonText, onPositiveButtonListener);
                android.support.v7.app.AlertDialog dialog = builder.create();
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            };
            itemView.deleteButton.setOnClickListener(deleteListener);
        }
        return itemView;
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_OF_SELECT_COLOR && resultCode == Activity.RESULT_OK) {
            // The editor returns the bean it received, carrying the index set in the click
            // handler.
            SettingItemView.ContentBean resultBean = (SettingItemView.ContentBean) data.getSerializableExtra("key_item_content_data");
            int index = resultBean.index;
            String nameText = resultBean.itemNameText;
            String colorText = resultBean.color;
            // An index inside the name list edits an existing type. Otherwise the placeholder was
            // tapped, and the new pair is appended. For example, with 3 types the placeholder sits
            // at index 3, so 3 < 3 is false and the pair is added.
            if (index < customNameList.size()) {
                calendarTypeManager.updateNameItem(customNameList, index, nameText);
                calendarTypeManager.updateColorItem(customColorList, index, colorText);
            } else {
                customColorList.add(colorText);
                customNameList.add(nameText);
            }
            calendarTypeManager.saveCustomColorList(customColorList);
            calendarTypeManager.saveCustomNameList(customNameList);
            // Rows before the last are rebound in place. For the last row, which is the
            // placeholder, a new row is inserted just before it in both the container and
            // itemViews. For example, with 3 types plus the placeholder, itemViews.size() is 4;
            // editing index 3 fails 3 < 3, so the new row goes to position 3 and the placeholder
            // moves to 4.
            if (index < itemViews.size() - 1) {
                itemViews.get(index).bind(resultBean);
            } else {
                SettingItemView itemView = createItemView(nameText, colorText, index);
                container.addView(itemView, container.getChildCount() - 1);
                itemViews.add(itemViews.size() - 1, itemView);
            }
            // Six type rows plus the placeholder make seven, so the last row, the placeholder, is
            // dropped from both the list and the container.
            if (itemViews.size() > 6) {
                itemViews.remove(itemViews.size() - 1);
                container.removeViewAt(container.getChildCount() - 1);
            }
        }
    }
}
