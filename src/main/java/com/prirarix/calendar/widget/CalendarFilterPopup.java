/*
 * Builds and immediately shows a popup with one checkbox per custom calendar type, plus a settings
 * entry. Each toggle of a type box publishes a new filter through MessageDispatcher. The
 * constructor runs showPopup before bindCheckChangeListeners, so the initial setChecked calls made
 * while building post nothing. The listeners added afterwards keep checkedIndices, a list of type
 * positions, in step with the boxes. Each post carries a fresh CalendarFilterBean built from
 * checkedIndices, with noFilter set when every type is checked.
 */
package com.prirarix.calendar.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsCheckBox;
import com.prirarix.baselib.util.DisplayUtil;
import com.prirarix.baselib.util.MessageDispatcher;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.calendar.R;
import com.prirarix.calendar.model.CalendarFilterBean;
import com.prirarix.calendar.model.CalendarTypeManager;

import java.util.ArrayList;
import java.util.List;

public final class CalendarFilterPopup{
    PopupWindow popupWindow;
    private Context context;
    private CalendarFilterBean filterBean;
    List<String> names;
    public CalendarFilterPopup(Context context, View parent, CalendarFilterBean filterBean) {
        this.context = context;
        this.filterBean =filterBean;
        // checkedIndices must exist before showPopup runs, because showPopup adds the initially
        // checked positions to it.
        checkedIndices=new ArrayList<>();
        this.showPopup(parent);
        this.bindCheckChangeListeners();
    }

    private void showPopup(final View parent) {
        // Inflated without a parent because the PopupWindow hosts the view itself; the final true
        // argument makes the popup focusable.
        final View popupView = LayoutInflater.from(context).inflate(R.layout.calendar_filter_popup_window_layout, null,false);
        popupWindow = new PopupWindow(
                popupView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                true
        );
        LinearLayout popupViewLayout = (LinearLayout) popupView.findViewById(R.id.filter_popup_view);
        // Kept in a field because each check listener compares its size with checkedIndices to
        // decide noFilter.
        names = CalendarTypeManager.getInstance(context).getCustomNameList();
        for (int i = 0; i < names.size();i++) {
        String text =names.get(i);
            // The color list is indexed by the same position i as the names, so it needs at least
            // as many entries as there are names; it is fetched again on every iteration.
            List<String> customColorList =  CalendarTypeManager.getInstance(context).getCustomColorList();
            IconicsCheckBox checkBox=new IconicsCheckBox(context);
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context,44));
            IconicsDrawable ic_flag_box = new IconicsDrawable(context);
            IconicsDrawable ic_flag_box_checked = new IconicsDrawable(context);
            ic_flag_box.icon(WhistleIconFont.Icon.ico_filter_box_normal).color(Color.parseColor("#ffcccccc")).sizeDp(17);
            // The checked icon takes the type's own color string through Color.parseColor, so
            // every entry must be a color string that parseColor accepts.
            ic_flag_box_checked.icon(WhistleIconFont.Icon.ico_filter_box_checked).color(Color.parseColor(customColorList.get(i))).sizeDp(17);
            checkBox.setUncheckedIcon(ic_flag_box);
            checkBox.setCheckedIcon(ic_flag_box_checked);
            checkBox.setText(text);
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
            checkBox.setTextColor(0xFF333333);
            checkBox.setSingleLine();
            checkBox.setPadding(DisplayUtil.dpToPx(context,8),0,0,0);
            lp.setMargins(DisplayUtil.dpToPx(context,20),0,DisplayUtil.dpToPx(context,20),0);
            checkBox.setLayoutParams(lp);
            popupViewLayout.addView(checkBox);

            // Boxes are added in the same order as names, so a box's position in checkBoxes equals
            // its type index, and bindCheckChangeListeners relies on that.
            checkBoxes.add(checkBox);
            // A box starts unchecked only when a bean exists, is not in the no-filter state, and
            // its list lacks i; a null bean or noFilter checks every box. Example: three types
            // with a filter list of [0, 2] leave box 1 unchecked and checkedIndices as [0, 2].
            if(filterBean!=null&&!filterBean.isNoFilter()&&!filterBean.getFilterList().contains(i)){
                checkBox.setChecked(false);
            }else{
                checkBox.setChecked(true);
                checkedIndices.add(i);
            }
        }

        // The settings entry is a plain CheckBox with its own button drawable. It is never added
        // to checkBoxes, so it has no effect on the filter; a tap goes to
        // CalendarFilterPopupClickListener.
        CheckBox settingCheckBox=new CheckBox(context);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context,44));
        settingCheckBox.setButtonDrawable(R.drawable.calendar_filter_pop_ic_setting);
        settingCheckBox.setText("日历设置");
        settingCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        settingCheckBox.setTextColor(0xFF333333);
        settingCheckBox.setSingleLine();
        settingCheckBox.setPadding(DisplayUtil.dpToPx(context,8),0,0,0);
        lp.setMargins(DisplayUtil.dpToPx(context,20),0,DisplayUtil.dpToPx(context,20),0);
        settingCheckBox.setLayoutParams(lp);
        settingCheckBox.setOnClickListener(new CalendarFilterPopupClickListener(this));
        popupViewLayout.addView(settingCheckBox);

        popupWindow.setOutsideTouchable(true);

        // Above API 23 the popup is pinned to the top end of the window, offset down by the status
        // bar height plus 54dp; otherwise it drops down from the parent's bottom-left corner.
        if(Build.VERSION.SDK_INT > 23) {
            popupWindow.showAtLocation(parent,
                    Gravity.END|Gravity.TOP,
                    0,
                    DisplayUtil.getStatusBarHeight(context)+ DisplayUtil.dpToPx(context,54)
            );
        } else {
            popupWindow.showAsDropDown(parent,0,0);
        }
    }

    List<Integer> checkedIndices;
    private List<IconicsCheckBox> checkBoxes = new ArrayList<>();


    /**
     * Must run after showPopup has filled checkBoxes; each listener captures its loop index as the
     * type index it maintains.
     */
    private void bindCheckChangeListeners() {
        for (int i = 0; i < checkBoxes.size(); i++) {
            final int finalI = i;
            checkBoxes.get(i).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        // The contains guard keeps each index in the list at most once.
                        if(!checkedIndices.contains(finalI)){
                            checkedIndices.add(finalI);
                        }
                    }else{
                        if(checkedIndices.contains(finalI)){
                           // Removes by position found with indexOf, because calling remove with
                           // the int finalI would select the int overload and remove by position
                           // instead of by value.
                           int index= checkedIndices.indexOf(finalI);
                            checkedIndices.remove(index);
                        }
                    }

                    CalendarFilterBean calendarFilterBean=new CalendarFilterBean(checkedIndices);
                    // noFilter is true exactly when the count of checked indices equals the count
                    // of types, for example 3 of 3; since duplicates are kept out, that means
                    // every box is checked.
                    calendarFilterBean.setNoFilter(names.size()==checkedIndices.size());
                    MessageDispatcher.getInstance().post(calendarFilterBean);
                }
            });
        }
    }
}
