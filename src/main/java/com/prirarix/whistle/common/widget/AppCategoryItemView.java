/*
 * Builds a category entry view by inflating the category item layout into itself and filling its
 * image and text views with the given icon resource and title.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.whistle.R;

public final class AppCategoryItemView extends LinearLayout {
    public ImageView iconView;
    public TextView titleView;
    private Context context;

    public AppCategoryItemView(Context context, int icon, String title) {
        super(context);
        this.context = context;
        // Attaching the inflated children to this view lets the findViewById lookups below find
        // them.
        LayoutInflater.from(context).inflate(R.layout.app_center_category_item, this, true);
        iconView = (ImageView) findViewById(R.id.image);
        titleView = (TextView) findViewById(R.id.text);
        iconView.setImageResource(icon);
        titleView.setText(title);
    }
}
