/*
 * Activity that shows a dialog with two buttons and a message above them. onCreate builds a
 * ButtonDialog from two labels and two click listeners, inserts a centred TextView at the top of
 * its contentLayout, hides the title and shows it; killProcess ends the app process.
 */
package com.prirarix.whistle.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.widget.ButtonDialog;

import java.util.ArrayList;
import java.util.List;

public class CrashDialog extends Activity {
    private ButtonDialog dialog;

    /**
     * 结束当前进程
     */
    static void killProcess() {
        // Kills this process by its pid; System.exit(10) stops the VM if the process is still
        // running afterwards.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgray_dialog);

        // Labels and listeners are added in the same order, positive first, then negative.
        List<String> stringList = new ArrayList<String>();
        stringList.add(getString(R.string.crashdialog_positive));
        stringList.add(getString(R.string.crashdialog_negative));

        List<View.OnClickListener> listenerList = new ArrayList<View.OnClickListener>();
        listenerList.add(new PositiveClickListener(this));
        listenerList.add(new NegativeClickListener(this));

        dialog = new ButtonDialog(this, stringList, listenerList);

        // 在按钮上方插入提示文字
        ButtonDialog buttonDialog = dialog;
        String message = buttonDialog.context.getString(R.string.crashdialog_win_prize);
        buttonDialog.hasMessage = true;
        TextView textView = new TextView(buttonDialog.context);
        textView.setText(message);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 16 dp in pixels, e.g. density 2.0 gives 32 px of margin on every side.
        int margin = (int) (WhistleUtils.getDensity(buttonDialog.context) * 16.0F);
        params.setMargins(margin, margin, margin, margin);
        textView.setLayoutParams(params);
        textView.setTextColor(buttonDialog.context.getResources().getColor(R.color.setting_text));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        textView.setIncludeFontPadding(false);
        textView.setGravity(Gravity.CENTER);
        textView.setClickable(false);
        // Index 0 places the text ahead of everything already in contentLayout.
        buttonDialog.contentLayout.addView(textView, 0);
        WhistleUtils.getScreenWidth(buttonDialog.context);

        dialog.titleView.setVisibility(View.GONE);
        dialog.show(false);
    }
}
