package com.prirarix.baselib.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirarix.baselib.util.DisplayUtil;

/**
 * One-time hints that point at a control: the screen is dimmed and a bubble with the hint sits
 * beside the control; a tap anywhere closes it.
 */
public final class GuidePopup {
    /**
     * The "more" button of the home page title bar.
     */
    public static final int MAIN_MORE = 1;

    private GuidePopup() {
    }

    private static String hintOf(int type) {
        switch (type) {
            case MAIN_MORE:
                return "点这里可以发通知、发起聊天、扫一扫";
            default:
                return "";
        }
    }

    /**
     * Shows the hint of the given type topMargin px below the top of the window, lined up with
     * the anchor: its left edge on the anchor's left edge when alignLeft is true, else its right
     * edge on the anchor's right edge.
     */
    public static PopupWindow show(Activity activity, View anchor, int type, int topMargin, boolean alignLeft,
                                   PopupWindow.OnDismissListener onDismissListener) {
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.parseColor("#99000000"));

        TextView bubble = new TextView(activity);
        bubble.setText(hintOf(type));
        bubble.setTextColor(Color.parseColor("#333333"));
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = DisplayUtil.dpToPx(activity, 12);
        bubble.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(DisplayUtil.dpToPx(activity, 6));
        bubble.setBackgroundDrawable(background);

        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | (alignLeft ? Gravity.START : Gravity.END));
        if (alignLeft) {
            lp.leftMargin = location[0];
        } else {
            int screenWidth = DisplayUtil.getScreenSizePixels(activity)[0];
            lp.rightMargin = Math.max(0, screenWidth - location[0] - anchor.getWidth());
        }
        lp.topMargin = topMargin;
        root.addView(bubble, lp);

        final PopupWindow popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(onDismissListener);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        return popup;
    }
}
