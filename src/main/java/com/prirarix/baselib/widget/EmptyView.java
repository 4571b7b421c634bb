/*
 * Placeholder view for the PlaceholderView contract: it inflates its own layout and exposes an
 * image, a title line and an action button. The title hides itself when given empty text.
 * setMessage puts its text on the button and shows it, and reset hides the button again.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirarix.baselib.R;

/**
 * 占位视图
 */

public class EmptyView extends RelativeLayout implements PlaceholderView {

    private Context context;
    private ImageView image;
    private TextView title;
    private TextView subtitle;
    private TextView button;

    public EmptyView(Context context) {
        // All constructors chain to the three-argument form, which does the inflation.
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        // Inflating with this as root attaches the layout's children directly to this view.
        LayoutInflater.from(context).inflate(R.layout.loading_view_empty, this);

        image = (ImageView) findViewById(R.id.empty_iv);
        title = (TextView) findViewById(R.id.empty_tv);
        subtitle = (TextView) findViewById(R.id.second_empty_tv);


        button = (TextView) findViewById(R.id.empty_btn);
    }

    @Override
    public final void setImage(@DrawableRes int resId) {
        image.setImageResource(resId);
    }

    @Override
    public final void setTitle(@StringRes int resId) {
        // Resolves the string and delegates, so an empty resource string hides the title.
        setDescription(context.getResources().getString(resId));
    }

    @Override
    public final void setDescription(String description) {
        if (TextUtils.isEmpty(description)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(description);
        }
    }

    @Override
    public final void setMessage(@StringRes int resId) {

        String message = context.getResources().getString(resId);

        // The message is shown on the button itself, not on a separate text line.
        button.setVisibility(View.VISIBLE);
        button.setText(message);
    }

    @Override
    public final void reset() {
        button.setVisibility(View.GONE);
    }

    @Override
    public final void setButtonListener(OnClickListener l) {
        button.setOnClickListener(l);
    }
}
