/*
 * Static factories for the small image views of the title bar: icon buttons drawn from an icon
 * font through IconicsDrawable, and a logo drawn from a drawable resource. createIconView only
 * fixes the default size and colour and passes them on to createIcon, so both produce the same
 * kind of view.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.prirarix.baselib.R;

/**
 * Views for the title bar: icon buttons and the centred logo.
 */
public final class IphoneTitleBar {
    /**
     * Size of a title bar icon in dp.
     */
    private static final int ICON_SIZE_DP = 20;

    private IphoneTitleBar() {
    }

    /**
     * An icon button; colorRes is a colour (state list) resource, so a pressed button can tint.
     */
    public static View createIcon(Context context, IIcon icon, int sizeDp, int colorRes) {
        ImageView view = new ImageView(context);
        view.setImageDrawable(new IconicsDrawable(context, icon).colorListRes(colorRes).sizeDp(sizeDp));
        // CENTER draws the icon at its own size, sizeDp, without scaling it to the view, so the
        // button can be taller than its icon.
        view.setScaleType(ImageView.ScaleType.CENTER);
        // The title bar's right container is a RelativeLayout, which reuses these params.
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * An icon button of the default size, grey that turns to the theme colour when pressed.
     */
    public static View createIconView(Context context, IIcon icon) {
        return createIcon(context, icon, ICON_SIZE_DP, R.color.select_gray_to_theme);
    }

    public static View createLogoView(Context context, int drawableRes) {
        ImageView view = new ImageView(context);
        view.setImageResource(drawableRes);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // With adjustViewBounds the view takes the image's aspect ratio when one side is limited,
        // and FIT_CENTER scales the whole image into it without cropping; no layout params are
        // set, so the parent's defaults apply.
        view.setAdjustViewBounds(true);
        return view;
    }
}
