/*
 * Shows short messages through one shared toast with a custom layout, placed at the bottom centre.
 * Every static helper goes through makeText, which overwrites the text and duration of the single
 * instance built when the class loads, so callers never hold separate toasts.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prirarix.baselib.BaseApplication;
import com.prirarix.baselib.R;

/**
 * 自定义Toast.
 */

public final class CustomToast extends Toast {
    private TextView messageView = null;
    /**
     * Built once at class initialisation, so it relies on BaseApplication.getInstance() returning
     * a usable context at that moment.
     */
    private static CustomToast instance = new CustomToast(BaseApplication.getInstance());
    public CustomToast(Context context) {
        super(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.poast, null);
        messageView = (TextView) layout.findViewById(R.id.text);
        setView(layout);
        // The bottom offset is 92dp converted to pixels, e.g. 184px at density 2.0.
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                (int) (92 * context.getResources().getDisplayMetrics().density));
    }
    /**
     * 会自动回收以前的toast
     *
     * @param context  上下文
     * @param resId    资源ID
     * @param duration 显示时长
     * @return Toast对象
     */
    public static CustomToast makeText(Context context, int resId, int duration) {
        // The context is used only to resolve the string; the returned toast is still the shared
        // instance.
        return makeText(context.getString(resId), duration);
    }
    /**
     * 会自动回收以前的toast
     *
     * @param content  文本内容
     * @param duration 显示时长
     * @return Toast对象
     */
    public static CustomToast makeText(CharSequence content, int duration) {
        instance.setText(content);
        instance.setDuration(duration);
        return instance;
    }
    @Override public final void show() {
        super.show();
    }
    /**
     * 网络不可用
     *
     * @param context context
     */
    public static void showNetworkUnavailable(Context context) {
        makeText(context, R.string.network_Unavailable, Toast.LENGTH_SHORT).show();
    }
    /**
     * Both setText overloads write into the TextView found in the inflated custom layout.
     */
    @Override public final void setText(CharSequence s) {
        messageView.setText(s);
    }
    @Override public final void setText(int resId) {
        messageView.setText(resId);
    }
    /**
     * show text.
     *
     * @param text String
     */
    public static void showText(String text) {
        makeText(text, Toast.LENGTH_SHORT).show();
    }
    /**
     * show resource.
     *
     * @param c  Context
     * @param id int
     */
    public static void showResource(Context c, int id) {
        makeText(c, id, Toast.LENGTH_SHORT).show();
    }
}
