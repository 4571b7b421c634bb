/*
 * Shows a full-screen guide over a translucent style that cannot be closed by the back key or by
 * touching outside. Its only exit is the "know" button, which stores the guide flag as true in
 * AppPreferences and dismisses the dialog if it is showing. The button is throttled, so fast
 * repeated taps do not run the handler over and over.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.preference.AppPreferences;

public final class GuideDialog extends Dialog {

    public GuideDialog(@NonNull Context context) {
        super(context, R.style.full_screen_translucent_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Inflated with no parent, so the root's own layout size is not applied; show() sets the
        // window size itself.
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_layout_my_app_manage_guide, null);
        View known = layout.findViewById(R.id.btn_know);
        known.setOnClickListener(new ThrottleClickListener(500) {
            @Override
            public void onContinuousClick(View view) {
                AppPreferences.putBoolean("key_my_app_manage_guide_flag", true);
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        setContentView(layout);
    }

    @Override
    public void show() {
        // The window attributes are set after super.show() so the dialog window fills the screen
        // in both directions.
        super.show();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
    }

}
