/*
 * Builds a font icon for a number. PhoneIconUtils.isMobile picks the mobile or landline glyph, so
 * the choice follows the same rule as the drawable icons, and the app's theme colour state list
 * tints it.
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;

import com.mikepenz.iconics.IconicsDrawable;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.whistle.R;

public final class PhoneUtils {

    private PhoneUtils() {
    }

    /**
     * The theme-coloured icon of a phone number, mobile or landline.
     */
    public static IconicsDrawable getPhoneIcon(Context context, String phone) {
        return new IconicsDrawable(context, PhoneIconUtils.isMobile(phone)
                ? WhistleIconFont.Icon.ico_phone_default : WhistleIconFont.Icon.ico_person_landline)
                .color(context.getResources().getColorStateList(R.color.app_theme_color));
    }
}
