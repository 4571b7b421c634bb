/*
 * Error placeholder that inflates a failure layout into itself and exposes setters for its image,
 * message, button text and button click listener. Every constructor chains to the three-argument
 * form, which looks up the three child views.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirarix.baselib.R;

public class FailedView extends RelativeLayout {

    private ImageView image;
    private TextView message;
    /**
     * Package-private, so other classes in this package can reach the button directly.
     */
    TextView button;

    public FailedView(Context context) {
        this(context, null);
    }

    public FailedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FailedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attaches the failure layout's children directly to this view before their ids are looked
        // up.
        LayoutInflater.from(context).inflate(R.layout.loading_view_failed, this);

        image = (ImageView) findViewById(R.id.failed_iv);
        message = (TextView) findViewById(R.id.failed_tv);
        button = (TextView) findViewById(R.id.failed_btn);
    }

    public final void setImageRes(@DrawableRes int resId) {
        image.setImageResource(resId);
    }

    public final void setMessage(String msg) {
        message.setText(msg);
    }

    public final void setButtonText(String msg) {
        button.setText(msg);
    }

    public final void setButtonClickListener(View.OnClickListener l) {
        button.setOnClickListener(l);
    }

}
