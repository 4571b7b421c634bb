/*
 * Maps the four importance levels 0..3 to radio button ids, colors and labels by their position in
 * parallel arrays. applyDefaultColors paints every button in a RadioGroup with its pale tint and
 * colored text. The two selected-color methods repaint one button with a solid color and white
 * text, found by view id or by level index. The getters supply color strings for screens that show
 * an importance index.
 */
package com.prirarix.calendar.agenda;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.prirarix.calendar.R;

import java.util.Arrays;

/**
 * 日程动态颜色
 */
public final class ImportanceColors {
    /**
     * Boxed Integer elements let Arrays.asList produce a List<Integer> whose indexOf matches view
     * ids; an int[] would become a single list element.
     */
    private static final Integer[] importanceIds = {
            R.id.calendar_rb_importance_non,
            R.id.calendar_rb_importance_low,
            R.id.calendar_rb_importance_mid,
            R.id.calendar_rb_importance_high
    };
    /**
     * Each entry is the matching selected color with a "26" alpha byte in #AARRGGBB form, which
     * makes it a translucent tint.
     */
    private static final String[] importanceBackgroundColors = {"#269B9B9B", "#2655C494", "#26FFD079", "#26FF999B"};
    private static final String[] importanceSelectedColors = {"#9B9B9B", "#55C494", "#FFD079", "#FF999B"};
    private static final String[] importanceTextColors = {"#9B9B9B", "#55C494", "#FFD079", "#FF999B"};
    private static final String[] importanceWhiteTextColors = {"#FFFFFF", "#FFFFFF", "#FFFFFF", "#FFFFFF"};
    private static final String[] importanceLabels = {"无优先级", "低优先级", "中优先级", "高优先级"};

    public static void applyDefaultColors(RadioGroup importanceRG) {
        for (int i = 0; i < importanceRG.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) importanceRG.getChildAt(i);
            // Every child must be one of the four ids with a GradientDrawable background; any
            // other id gives -1, and indexing with it throws.
            int curIndex = Arrays.asList(importanceIds).indexOf(radioButton.getId());
            // The button's own background drawable is recolored in place.
            GradientDrawable background = (GradientDrawable) radioButton.getBackground();
            background.setColor(Color.parseColor(importanceBackgroundColors[curIndex]));
            radioButton.setBackground(background);
            radioButton.setTextColor(Color.parseColor(importanceTextColors[curIndex]));
        }
    }

    public static void applySelectedColor(RadioGroup importanceRG, int checkedId) {
        // checkedId must be one of the four ids, or the lookup returns -1 and the array access
        // throws.
        int curIndex = Arrays.asList(importanceIds).indexOf(checkedId);
        RadioButton checkedView = importanceRG.findViewById(checkedId);
        GradientDrawable checkedBackground = (GradientDrawable) checkedView.getBackground();
        checkedBackground.setColor(Color.parseColor(importanceSelectedColors[curIndex]));
        checkedView.setTextColor(Color.parseColor(importanceWhiteTextColors[curIndex]));
    }

    public static void applySelectedColorByIndex(RadioGroup importanceRG, int importance) {
        // The level is used directly as the index and must be 0..3.
        int curIndex = importance;
        RadioButton checkedView = importanceRG.findViewById(importanceIds[importance]);
        GradientDrawable checkedBackground = (GradientDrawable) checkedView.getBackground();
        checkedBackground.setColor(Color.parseColor(importanceSelectedColors[curIndex]));
        checkedView.setTextColor(Color.parseColor(importanceWhiteTextColors[curIndex]));
    }

    public static int indexOfImportanceId(int importanceId) {
        int curIndex = Arrays.asList(importanceIds).indexOf(importanceId);
        // Any id not in the list, such as -1, maps to level 0.
        if (curIndex == -1) {
            curIndex = 0;
        }
        return curIndex;
    }

    public static String getBackgroundColor(int importanceIndex) {
        return importanceBackgroundColors[importanceIndex];
    }

    public static String getTextColor(int importanceIndex) {
        return importanceTextColors[importanceIndex];
    }
}
