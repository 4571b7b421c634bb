/*
 * Makes a category tab radio button that shows only centered text. Its radio mark and background
 * are replaced with transparent drawables, and its text color comes from a color state list, so
 * the color follows the button's state.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.TypedValue;
import android.view.Gravity;

import com.prirarix.whistle.R;

public final class CategoryRadioButton extends AppCompatRadioButton {
    private Context context;

    public CategoryRadioButton(Context context, String categoryName) {
        super(context);
        this.context = context;
        setGravity(Gravity.CENTER);
        setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The size is in density-independent units, so 16 keeps the same physical size on any
        // screen density.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        setTextColor(this.context.getResources().getColorStateList(
                R.color.selector_app_center_title_bar_category_top_txt_color));
        setText(categoryName);
    }
}
