/*
 * Keeps itself as the switch's only OnCheckedChangeListener and fans each state change out to two
 * public listener fields. Either field may be null or set at any time.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch of a settings row. A change of state, by the user or by setChecked, goes to the
 * listener in either of the two fields.
 */
public class AnanSettingSwitch extends SwitchCompat implements CompoundButton.OnCheckedChangeListener {
    public CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    public CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public AnanSettingSwitch(Context context) {
        super(context);
        // Registered through super; there is no override of setOnCheckedChangeListener here, so a
        // later call to it would replace this fan-out. The fields are the intended way to listen.
        super.setOnCheckedChangeListener(this);
    }

    public AnanSettingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // onCheckedChangeListener is always told before checkedChangeListener.
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
    }
}
