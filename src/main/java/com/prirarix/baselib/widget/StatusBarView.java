/*
 * A bare View subclass with no drawing or state of its own; its two constructors allow creation
 * from code or from XML.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StatusBarView extends View {
    public static final String TAG = StatusBarView.class.getSimpleName();

    public StatusBarView(Context context, AttributeSet set) {
        super(context, set);
    }

    public StatusBarView(Context context) {
        super(context);
    }
}
