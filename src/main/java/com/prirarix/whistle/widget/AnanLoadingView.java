/*
 * A FrameLayout overlay built in code: a vertical panel of spinner, image, two texts and a button,
 * centered over the content and hidden until setState is called. Every setState overload ends in
 * setState(int, String, String), which records the state, picks the image, default text and button
 * label, and shows the view. dismiss hides it and resets the state to -1. The button's click is
 * routed by the recorded state, so the listener gets either the empty-state action or the retry
 * action. The view is clickable, so touches do not fall through to the content beneath it.
 */
package com.prirarix.whistle.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirarix.whistle.R;

/**
 * Overlay over a screen's content for its loading, empty and failure states. States: 0 empty,
 * 1 and 3 loading, 2 failed, 4 no network, 5 service failure. In a failure state the button
 * retries through normalBtnOnClick; in the empty state a second text labels a button that calls
 * normalBtnLeftOnClick.
 */
public class AnanLoadingView extends FrameLayout {

    public interface LoadingViewListener {
        void normalBtnOnClick();

        void normalBtnLeftOnClick();
    }

    /**
     * Listener for screens whose only action is to load again.
     */
    public abstract static class AbstractRefreshListener implements LoadingViewListener {
        public abstract void onPerformRefresh();

        @Override
        public void normalBtnOnClick() {
            onPerformRefresh();
        }

        @Override
        public void normalBtnLeftOnClick() {
        }
    }

    public LoadingViewListener listener;
    /**
     * -1 means hidden; the button handler and hideLoading both read this to decide what to do.
     */
    private int state = -1;
    private final ProgressBar progressBar;
    private final ImageView imageView;
    private final TextView firstText;
    private final TextView secondText;
    private final Button button;

    public AnanLoadingView(Context context) {
        this(context, null);
    }

    public AnanLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One dp in whole pixels, rounded: density 2.75 gives 3 and density 1.5 gives 2; every
        // padding and margin below is a multiple of it.
        int dp = (int) (context.getResources().getDisplayMetrics().density + 0.5f);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        progressBar = new ProgressBar(context);
        panel.addView(progressBar);
        imageView = new ImageView(context);
        panel.addView(imageView);
        firstText = new TextView(context);
        firstText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        firstText.setTextColor(0xFF666666);
        firstText.setGravity(Gravity.CENTER);
        firstText.setPadding(16 * dp, 12 * dp, 16 * dp, 0);
        panel.addView(firstText);
        secondText = new TextView(context);
        secondText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        secondText.setTextColor(0xFF999999);
        secondText.setGravity(Gravity.CENTER);
        secondText.setPadding(16 * dp, 6 * dp, 16 * dp, 0);
        panel.addView(secondText);
        button = new Button(context);
        LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLp.topMargin = 16 * dp;
        panel.addView(button, buttonLp);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // In the empty state the button carries the caller's second text, so it goes to
                // the left action; every other state's button is a retry.
                if (state == 0) {
                    listener.normalBtnLeftOnClick();
                } else {
                    listener.normalBtnOnClick();
                }
            }
        });
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setClickable(true);
        setVisibility(GONE);
    }

    public void setState(int type) {
        setState(type, null, null);
    }

    public void setState(int type, String text) {
        setState(type, text, null);
    }

    public void setState(int type, int firstId, int secondId) {
        // Resource id 0 means no text, so setState(type, 0, 0) shows the state's default wording
        // and no second line.
        setState(type, firstId == 0 ? null : getResources().getString(firstId),
                secondId == 0 ? null : getResources().getString(secondId));
    }

    public void setState(int type, int firstId, int secondId, int imageRes) {
        setState(type, firstId, secondId);
        // Applied after setState, so it replaces the state's default image; an id of 0 keeps the
        // default.
        if (imageRes != 0) {
            imageView.setImageResource(imageRes);
            imageView.setVisibility(VISIBLE);
        }
    }

    /**
     * Shows the state with the texts given; a null first text takes the state's own wording.
     */
    public void setState(int type, String first, String second) {
        state = type;
        // States 1 and 3 behave the same: spinner shown, image hidden, and no button, since
        // buttonText stays null.
        boolean loading = type == 1 || type == 3;
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        imageView.setVisibility(loading ? GONE : VISIBLE);
        String defaultText;
        String buttonText = null;
        switch (type) {
            case 0:
                imageView.setImageResource(R.drawable.icon_app_or_file_empty);
                defaultText = getResources().getString(R.string.content_is_null);
                // The empty state moves the second text onto the button and hides the second line;
                // with no second text there is no button.
                buttonText = second;
                second = null;
                break;
            case 1:
            case 3:
                defaultText = getResources().getString(R.string.loading_wait);
                break;
            case 5:
                imageView.setImageResource(com.prirarix.baselib.R.drawable.icon_service_un_connected);
                defaultText = getResources().getString(com.prirarix.baselib.R.string.service_unavailable_wording);
                buttonText = getResources().getString(com.prirarix.baselib.R.string.retry_once);
                break;
            // The default branch covers 2, 4 and any unknown code, and all of them show the
            // no-network image, wording and retry button.
            default:
                imageView.setImageResource(com.prirarix.baselib.R.drawable.icon_network_un_connected);
                defaultText = getResources().getString(com.prirarix.baselib.R.string.network_not_available);
                buttonText = getResources().getString(com.prirarix.baselib.R.string.retry_again);
                break;
        }
        // Only the first text falls back to a default; a null or empty second text just hides that
        // line.
        firstText.setText(first != null ? first : defaultText);
        secondText.setText(second);
        secondText.setVisibility(TextUtils.isEmpty(second) ? GONE : VISIBLE);
        button.setText(buttonText);
        // setState(0, null, "Add") shows the empty image, the default empty text and an "Add"
        // button; a null or empty label hides the button.
        button.setVisibility(TextUtils.isEmpty(buttonText) ? GONE : VISIBLE);
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        state = -1;
        setVisibility(GONE);
    }

    /**
     * Hides the view if it shows loading; other states stay.
     */
    public void hideLoading() {
        // Only loading states are dismissed, so a failure or empty view set in the meantime stays
        // up when a late load finishes.
        if (state == 1 || state == 3) {
            dismiss();
        }
    }
}
