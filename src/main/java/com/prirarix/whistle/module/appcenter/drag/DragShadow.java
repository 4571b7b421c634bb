/*
 * Holds the floating drag preview view, its window layout params and manager, and the finger
 * offset.
 */
package com.prirarix.whistle.module.appcenter.drag;

import android.view.View;
import android.view.WindowManager;

public final class DragShadow {
    public int offsetX;
    public int offsetY;

    public View view;
    public WindowManager.LayoutParams params;
    public WindowManager windowManager;

}
