/*
 * A centred confirmation dialog that the user cannot cancel. The constructor only stores the texts
 * and callbacks. onCreate inflates the layout, fills in or hides the title, tips and message
 * views, and wires up both buttons. Each button gets a LeftButtonListener or RightButtonListener,
 * which reads the package-private leftListener or rightListener field, dismisses the dialog and
 * then runs the caller's callback if there is one.
 */
package com.prirarix.baselib.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.baselib.R;

public final class ConfirmDialog extends AlertDialog {

    private String title;
    private String tips;
    private String message;
    private boolean cancelable;

    private String leftButtonText;
    private String rightButtonText;
    /**
     * These are package-private so the button listener classes in this package can read them;
     * either may be null, and then that button only dismisses the dialog.
     */
    View.OnClickListener leftListener;
    View.OnClickListener rightListener;

    private Context context;
    public ConfirmDialog(Context context, String title, String message, String leftButton, String rightButton,
                         View.OnClickListener leftListener, View.OnClickListener rightListener) {
        super(context);
        this.context = context;
        this.title = title;
        // Tips and cancelable are fixed by this constructor, so the tips view always ends up
        // hidden, and setCancelable(false) in onCreate stops the back key and outside touches from
        // closing the dialog.
        this.tips = null;
        this.message = message;
        this.leftButtonText = leftButton;
        this.rightButtonText = rightButton;
        this.cancelable = false;

        this.leftListener = leftListener;
        this.rightListener = rightListener;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_center_view, null);
        getWindow().setDimAmount(0.5f);

        final TextView titleTV = (TextView) view.findViewById(R.id.title);
        final TextView msgTV = (TextView) view.findViewById(R.id.msg);
        final TextView tipsTV = (TextView) view.findViewById(R.id.tips);
        Button leftButton = (Button) view.findViewById(R.id.dialog_btn_left);
        Button rightButton = (Button) view.findViewById(R.id.dialog_btn_right);
        rightButton.getPaint().setFakeBoldText(true);

        if (title != null) {
            titleTV.setText(title);
        } else {
            titleTV.setVisibility(View.GONE);
        }
        if (tips != null) {
            tipsTV.setVisibility(View.VISIBLE);
            tipsTV.setText(tips);
        } else {
            tipsTV.setVisibility(View.GONE);
        }
        if (message == null) {
            // With no message, the title gets a 12dp bottom margin in place of the hidden message
            // view, e.g. 36px at density 3.0; the cast requires the title's parent in the layout
            // to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleTV.getLayoutParams();
            int marginBottom = (int) (12 * context.getResources().getDisplayMetrics().density);
            layoutParams.bottomMargin = marginBottom;

            msgTV.setVisibility(View.GONE);
        } else {
            msgTV.setText(message);
        }

        leftButton.setText(leftButtonText);
        rightButton.setText(rightButtonText);
        setCancelable(cancelable);

        leftButton.setOnClickListener(new LeftButtonListener(this));
        rightButton.setOnClickListener(new RightButtonListener(this));

        setContentView(view);
    }
}
