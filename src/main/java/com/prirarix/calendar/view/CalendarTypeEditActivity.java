/*
 * Edits one calendar type's name and color. It starts from the ContentBean that ARouter injects
 * and draws a six-column grid of color checkboxes from CalendarTypeManager. Colors already used by
 * types are shown checked and locked, except this type's own color. Clicking a box clears the free
 * boxes and records the chosen color. The save button returns a new ContentBean with the same
 * index through setResult, but only when the name or the color changed.
 */
package com.prirarix.calendar.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prirarix.baselib.util.DisplayUtil;
import com.prirarix.baselib.view.TitleBarActivity;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.calendar.R;
import com.prirarix.calendar.model.CalendarTypeManager;
import com.prirarix.calendar.widget.SettingItemView;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/app/calendar/calendarSetting/typeEdit")
public class CalendarTypeEditActivity extends TitleBarActivity {

    /**
     * Filled by the inject call in onCreate, and read there right away for its name, color and
     * index, so it must be present when the screen opens.
     */
    @Autowired(name = "key_item_content_data")
    SettingItemView.ContentBean contentBean;
    private EditText nameEdit;
    private GridLayout colorContainer;
    private View deleteView;

    CalendarTypeManager typeManager;
    // 选中颜色
    String selectedColor;
    // 原始类型颜色
    String originalColor;
    // color的多选框
    List<CheckBox> colorCheckBoxes = new ArrayList<>();

    /**
     * customColors holds the colors already used by types. defaultNames holds the built-in type
     * names, whose last entry stays editable.
     */
    List<String> customColors = new ArrayList<>();
    private List<String> defaultNames = new ArrayList<>();
    private String originalName;
    private String newName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ARouter.getInstance().inject(this); // 注入@Autowired字段
        setIphoneTitle("类型设置");
        setContentView(R.layout.calendar_activity_calendar_type_layout);
        nameEdit = (EditText) findViewById(R.id.item_name_edit);
        colorContainer = (GridLayout) findViewById(R.id.color_container);
        deleteView = findViewById(R.id.edit_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setText("");
            }
        });
        typeManager = CalendarTypeManager.getInstance(this);
        customColors = typeManager.getCustomColorList();
        defaultNames = typeManager.getDefaultNameList();
        originalName = contentBean.itemNameText;
        originalColor = contentBean.color;
        nameEdit.setText(originalName);
        // 如果类型名在defaultName中，并且不是defaultName中的最末名，名字输入框置灰，删除按钮gone
        if (defaultNames.contains(originalName) && !originalName.equals(defaultNames.get(defaultNames.size() - 1))) {
            nameEdit.setEnabled(false);
            deleteView.setVisibility(View.GONE);
        }
        // 获得类型颜色列表
        List<String> typeColors = typeManager.getAllTypeColorList();
        int itemCount = typeColors.size();
        // Adds one cell for each color in getAllTypeColorList. colorCheckBoxes is filled in the
        // same order, so index j in the click handler refers to color j.
        for (int i = 0; i < itemCount; i++) {
            final String color = typeColors.get(i);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.height = DisplayUtil.dpToPx(this, 45);
            params.width = 0;
            int screenWidth = DisplayUtil.getScreenSize(CalendarTypeEditActivity.this).x;
            // The gap is what remains of the screen width after six 45dp cells and two 16dp edges,
            // split into five gaps. For example, at 1080px width and 3x density: (1080 - 6*135 -
            // 2*48) / 5 = 174 / 5 = 34px.
            int horizontalSpacing = (screenWidth - params.height * 6 - DisplayUtil.dpToPx(CalendarTypeEditActivity.this, 16) * 2) / 5;
            // Every sixth cell starts a row and gets no left margin, and each row after the first
            // gets a 14dp top margin. A width of 0 with column weight 1 lets the grid share the
            // row width between cells.
            int leftMargin = i % 6 == 0 ? 0 : horizontalSpacing;
            int topMargin = i < 6 ? 0 : DisplayUtil.dpToPx(CalendarTypeEditActivity.this, 14);
            params.setMargins(leftMargin, topMargin, 0, 0);
            View view = LayoutInflater.from(this).inflate(R.layout.calendar_color_check_box, null);
            // The inflated layout's background must be a GradientDrawable, or this cast throws. It
            // is tinted with the color that the cell stands for.
            GradientDrawable drawable = (GradientDrawable) view.getBackground();
            drawable.setColor(Color.parseColor(color));
            view.setLayoutParams(params);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);
            if (customColors.contains(color)) {//已被使用的颜色置为选中，除原始颜色外不可点击
                checkBox.setEnabled(color.equals(originalColor));
                checkBox.setChecked(true);//多选框置为true。
            }
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unchecks every free color and the original color, and leaves the colors used
                    // by other types checked. The clicked box is then checked, so at most one
                    // selectable box ends up checked.
                    List<String> allTypeColorList = typeManager.getAllTypeColorList();
                    for (int j = 0; j < allTypeColorList.size(); j++) {
                        CheckBox childCheckBox = colorCheckBoxes.get(j);
                        String cl = allTypeColorList.get(j);
                        if (!customColors.contains(cl) || originalColor.equals(cl)) {
                            // 未被使用的颜色和原始颜色取消选中
                            childCheckBox.setChecked(false);
                        }
                    }
                    checkBox.setChecked(true);
                    selectedColor = color;
                }
            });
            colorCheckBoxes.add(checkBox);
            colorContainer.addView(view);//添加颜色选项
        }
    }




    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected View createRightView() {
        View rightView = generateTextRightView(R.string.calendar_save);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no color was clicked, the original color is reused only when index is below
                // the size of the custom color list. For example, index 2 with 5 custom colors
                // keeps originalColor, while index 5 leaves the color empty and shows the
                // pick-a-color toast.
                if (TextUtils.isEmpty(selectedColor) && CalendarTypeEditActivity.this.contentBean.index < typeManager.getCustomColorList().size()) {
                    // 解决未选择颜色只修改类型名称时selectedColor为空的情况
                    selectedColor = originalColor;
                }
                newName = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(newName)) {
                    CustomToast.showText("起个名字先！");
                } else if (TextUtils.isEmpty(selectedColor)) {
                    CustomToast.showText("选个颜色先！");
                } else if (!selectedColor.equals(originalColor) || !newName.equals(originalName)) { //更改颜色或者名字才提交。
                    Intent data = new Intent();
                    // The result keeps the incoming bean's index next to the new name and color.
                    resultContentBean = new SettingItemView.ContentBean(newName, selectedColor, contentBean.index);
                    data.putExtra("key_item_content_data", resultContentBean);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    finish();
                }
            }
        });
        return rightView;
    }

    /**
     * Set only by the save handler, right before the result is returned.
     */
    SettingItemView.ContentBean resultContentBean;
}
