/*
 * Footer view for lists that inflates a layout with an animated image, a text line and a divider,
 * and switches its look according to a string resource id. The image's animation is started in a
 * runnable posted after inflation. setFooterState shows either a compact, image-only "no more"
 * state or a text state with or without the spinner, and it returns early when the requested state
 * is already showing.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirarix.baselib.R;

public class AnanProgressBar extends RelativeLayout {

    private TextView footerText;
    private ImageView image;
    private Context context;
    private LinearLayout container;
    private View divider;

    public AnanProgressBar(Context context) {
        super(context);

        init(context);
    }

    public AnanProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent and then added, so the XML root's layout attributes are
        // dropped and RelativeLayout's default params apply.
        View view = inflater.inflate(R.layout.progressbar_item, null);

        addView(view);

        container = (LinearLayout) view.findViewById(R.id.container);
        image = (ImageView) view.findViewById(R.id.progress_item_image);
        footerText = (TextView) view.findViewById(R.id.progress_item_text);
        divider = view.findViewById(R.id.footer_top_divider);

        // The image's drawable must be an AnimationDrawable, or this cast throws; starting it in a
        // posted runnable delays the start until the view's message queue runs.
        final AnimationDrawable animation = (AnimationDrawable) image.getDrawable();
        image.post(new Runnable() {
            @Override
            public void run() {
                animation.start();
            }
        });
    }

    public final void setBackgroundColorRes(int resid) {

        int color = context.getResources().getColor(resid);
        setBackgroundColor(color);
    }

    /**
     * stringid 为底部提示文字资源，如R.string.pull_up_more、R.string.no_more
     */
    public final void setFooterState(int stringid) {

        // The no_more state leaves the text empty, so an empty text means no_more is already
        // shown; the next check catches any other state whose text is already displayed.
        if (stringid == R.string.no_more && footerText.getText().equals("")) {
            return;
        }

        if (context.getResources().getString(stringid).equals(footerText.getText())) {
            return;
        }
        if (stringid == R.string.no_more) {
            // The no_more state uses the image height and a background drawable instead of text,
            // and it hides the spinner.
            container.getLayoutParams().height = Math.round(context.getResources().getDimension(R.dimen.progressbar_item_height_img));
            container.requestLayout();

            footerText.setBackgroundResource(R.drawable.icon_footer_nomore);
            footerText.setText("");

            image.setVisibility(View.GONE);

        } else {

            // pull_up_more shows text only; any other id, for example a loading message, shows the
            // spinner beside the text.
            if (stringid == R.string.pull_up_more) {
                image.setVisibility(View.GONE);

            } else {

                image.setVisibility(View.VISIBLE);
            }

            container.getLayoutParams().height = Math.round(context.getResources().getDimension(R.dimen.progressbar_item_height_text));
            container.requestLayout();

            // Clears the no_more background left by an earlier state.
            footerText.setBackgroundDrawable(null);

            footerText.setText(stringid);
        }
    }

    /**
     * Only GONE and VISIBLE are applied; INVISIBLE or any other value is ignored.
     */
    public final void setImageVisibility(int visibility) {

        if (image.getVisibility() == visibility)
            return;

        if (View.GONE == visibility) {
            image.setVisibility(visibility);
        } else if (View.VISIBLE == visibility) {
            image.setVisibility(visibility);
        }
    }

    public final void hideDivider() {
        // INVISIBLE keeps the divider's space in the layout.
        divider.setVisibility(INVISIBLE);
    }

}
