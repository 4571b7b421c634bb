/*
 * Placeholder shown for an empty calendar list. It inflates a fixed layout, centered vertically
 * over the app background color. Only setButtonListener acts, passing the listener to the layout's
 * button. The image, title, description, message and reset calls have empty bodies, so the view
 * always shows the inflated layout unchanged.
 */
package com.prirarix.calendar.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.prirarix.baselib.widget.PlaceholderView;
import com.prirarix.calendar.R;

public class CalendarEmptyView extends LinearLayout implements PlaceholderView {



    private View emptyButton;

    /**
     * Delegates with a default style attribute of 0, so inflation from XML always ends in the
     * three-argument constructor.
     */
    public CalendarEmptyView(Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public CalendarEmptyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.color.app_background_color);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with this as the root attaches the layout's children straight to this view, so
        // header is this view and the button lookup searches those children.
        View header = LayoutInflater.from(context).inflate(R.layout.calendar_loading_view_empty, this);
        emptyButton = header.findViewById(R.id.btn_empty_calendar_list);
    }

    @Override
    public final void setImage(int resourceId) {

    }

    @Override
    public final void setTitle(int resourceId) {

    }

    @Override
    public final void setDescription(String description) {

    }

    @Override
    public final void setMessage(int resourceId) {

    }

    @Override
    public final void reset() {

    }

    @Override
    public final void setButtonListener(View.OnClickListener listener) {
        // Relies on the button found once at construction; any listener set earlier is replaced.
        emptyButton.setOnClickListener(listener);
    }
}
