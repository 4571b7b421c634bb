/*
 * Keeps a pair of icons in step with one checked flag: the constructor lays the icons side by side
 * and wires the CheckBox so that every change of its state re-marks the icons and then tells
 * onSwitchListener. The CheckBox is not added to the layout, so its state changes only when code
 * sets or toggles switchState.
 */
package com.prirarix.whistle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Two-icon switch of a title bar: switchState holds which side is on (checked is the second);
 * the icon of that side is shown selected, and a change goes to onSwitchListener.
 */
public class AnanTabSwitch extends LinearLayout {

    public interface OnSwitchListener {
        void onSwitch(boolean checked);
    }

    public ImageView firstIcon;
    public ImageView secondIcon;
    public CompoundButton switchState;
    public OnSwitchListener onSwitchListener;

    public AnanTabSwitch(Context context) {
        this(context, null);
    }

    public AnanTabSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        firstIcon = new ImageView(context);
        secondIcon = new ImageView(context);
        // Width 0 with weight 1 on both icons splits the row evenly, whatever the sizes of the
        // images.
        addView(firstIcon, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(secondIcon, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        switchState = new CheckBox(context);
        switchState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Icons are updated before the listener runs, so a listener that reads them sees
                // the new state.
                updateIcons();
                if (onSwitchListener != null) {
                    onSwitchListener.onSwitch(isChecked);
                }
            }
        });
        // A new CheckBox is unchecked, so the first icon starts out selected.
        updateIcons();
    }

    private void updateIcons() {
        firstIcon.setSelected(!switchState.isChecked());
        secondIcon.setSelected(switchState.isChecked());
    }
}
