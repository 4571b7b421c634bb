/*
 * Wraps a platform Switch in a FrameLayout and forwards its checked-state changes to the public
 * onCheckedChangeListener field, which can be set or replaced at any time without touching the
 * inner switch.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;

/**
 * On/off switch of a settings row, aligned to the end. Every change of its state, by a tap or by
 * setChecked, goes to onCheckedChangeListener when one is set.
 */
public class SettingSwitch extends FrameLayout {
    /**
     * Public and final; the checked state is read from it, as this class has no getter.
     */
    public final Switch switchButton;
    public CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

    public SettingSwitch(Context context) {
        this(context, null);
    }

    public SettingSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        switchButton = new Switch(context);
        addView(switchButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (onCheckedChangeListener != null) {
                    // The listener receives the inner Switch as buttonView, not this
                    // SettingSwitch.
                    onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
    }

    public void setChecked(boolean checked) {
        // CompoundButton notifies only on a real change, so setting the value it already has calls
        // no listener.
        switchButton.setChecked(checked);
    }
}
