/*
 * Supplies an icon font to the Iconics library: each Icon constant pairs a name with a character
 * code in fonts/iconfont.ttf. Lookups by name go through the enum, and getCharacters and getIcons
 * are rebuilt from the enum on each call. The Typeface is loaded once from assets and cached in a
 * static field shared by all instances.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Collection;
import java.util.HashMap;

public final class WhistleIconFont implements com.mikepenz.iconics.typeface.ITypeface {
    /**
     * Shared across instances; it stays null until the first successful load.
     */
    private static Typeface typeface = null;

    @Override public final com.mikepenz.iconics.typeface.IIcon getIcon(String name) {
        // Enum valueOf throws IllegalArgumentException for any name that is not an exact constant
        // name.
        return Icon.valueOf(name);
    }

    @Override public final String getMappingPrefix() {
        // Prefix for this font's icon names; every constant name starts with it.
        return "ico";
    }

    @Override public final HashMap<String, Character> getCharacters() {
        // A new map is built on every call, so callers may change it without affecting the enum,
        // and getIcons pays the same cost.
        HashMap<String, Character> characters = new HashMap<>();
        for (Icon icon : Icon.values()) {
            characters.put(icon.name(), icon.character);
        }
        return characters;
    }

    @Override public final String getFontName() {
        return "WhistleIconFont";
    }

    @Override public final String getVersion() {
        return "1.0";
    }

    @Override public final int getIconCount() {
        // Equals the key count of getCharacters, since enum names are unique.
        return Icon.values().length;
    }

    @Override public final Collection<String> getIcons() {
        return getCharacters().keySet();
    }

    @Override public final String getAuthor() {
        return "";
    }

    @Override public final String getUrl() {
        return "";
    }

    @Override public final String getDescription() {
        return "";
    }

    @Override public final String getLicense() {
        return "";
    }

    @Override public final String getLicenseUrl() {
        return "";
    }

    @Override public final Typeface getTypeface(Context context) {
        // A failed load returns null without caching, so the next call tries the asset again.
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/iconfont.ttf");
            } catch (Exception e) {
                return null;
            }
        }
        return typeface;
    }

    /**
     * Constant names double as the keys returned by getCharacters and accepted by getIcon, so
     * renaming one changes its public key; the characters are glyph code points in the font and do
     * not follow declaration order.
     */
    public enum Icon implements com.mikepenz.iconics.typeface.IIcon {
        ico_mine_user_info('\ue602'),
        ico_notice_link_copy('\ue603'),
        ico_browser_refresh('\ue604'),
        ico_first_page_more('\ue605'),
        ico_front_back('\ue606'),
        ico_person_card_edit('\ue607'),
        ico_gift_info('\ue608'),
        ico_btn_card_menu('\ue609'),
        ico_btn_change_head('\ue60a'),
        ico_create_new_notice('\ue60b'),
        icon_notice_activity_time('\ue629'),
        ico_menu_more('\ue60d'),
        ico_msg_default('\ue60e'),
        ico_notice_location('\ue60f'),
        ico_app_subscribed('\ue610'),
        ico_copy_url('\ue611'),
        ico_create_conversation('\ue612'),
        ico_add_app('\ue613'),
        ico_tab_main('\ue614'),
        ico_icon_search('\ue661'),
        ico_custom_add('\ue615'),
        ico_new_message_up('\ue616'),
        ico_notice_group('\ue617'),
        ico_tab_mine('\ue618'),
        ico_message_pressed('\ue619'),
        ico_btn_call('\ue61a'),
        ico_phone_default('\ue61b'),
        ico_send_by_time('\ue61c'),
        ico_btn_close('\ue61d'),
        ico_app_subscribe('\ue61e'),
        ico_start_contacts('\ue61f'),
        ico_tab_main_pre('\ue621'),
        ico_phone_pressed('\ue620'),
        ico_tab_me_pre('\ue622'),
        ico_flag_teacher('\ue623'),
        ico_tab_message('\ue624'),
        ico_menu_more_big('\ue625'),
        ico_tab_notice('\ue627'),
        ico_tab_notice_pre('\ue626'),
        ico_photo_selected('\ue628'),
        ico_start_qrcode('\ue62e'),
        ico_photo_select('\ue62a'),
        ico_tab_message_pre('\ue62b'),
        ico_sent_notice_refresh('\ue62c'),
        ico_custom_remove('\ue62d'),
        ico_loading('\ue62f'),
        ico_notice_receipt_export('\ue630'),
        ico_app_added('\ue660'),
        ico_sms_failed('\ue631'),
        ico_filter_box_checked('\ue633'),
        ico_filter_box_normal('\ue632'),
        ico_person_landline('\ue634'),
        ico_person_stru('\ue635'),
        ico_person_default_phone('\ue636'),
        ico_contacts_stru('\ue637'),
        ico_contact_unicom('\ue638'),
        ico_contact_telecom('\ue639'),
        ico_contact_cmcc('\ue63a'),
        ico_person_email('\ue63b'),
        ico_chatbar_take_pic('\ue63c'),
        ico_chatbar_select_file('\ue655'),
        ico_chatbar_select_pic('\ue656'),
        ico_calendar_setting_check_nor('\ue64c'),
        ico_calendar_setting_check_ced('\ue64f'),
        ico_calendar_btn_voice('\ue63e'),
        ico_calendar_btn_picture('\ue646'),
        ico_tab_calendar('\ue651'),
        ico_check_gou('\ue649'),
        ico_calendar_voice('\ue658'),
        ico_calendar_voice_pre('\ue659'),
        ico_calendar_setting('\ue64e'),
        ico_calendar_create_pre('\ue64b'),
        ico_calendar_switch_day('\ue653'),
        ico_calendar_create('\ue63d'),
        ico_calendar_today('\ue657'),
        ico_tab_calendar_pre('\ue652'),
        ico_main_search('\ue64a'),
        ;
        /**
         * Created lazily on the first getTypeface call and then shared by every constant.
         */
        private static com.mikepenz.iconics.typeface.ITypeface typeface;
        char character;

        Icon(char character) {
            this.character = character;
        }

        public final String getFormattedName() {
            // Wraps the name in braces, e.g. {ico_btn_close}.
            return "{" + name() + "}";
        }

        @Override public final char getCharacter() {
            return character;
        }

        public final String getName() {
            return name();
        }

        @Override public final com.mikepenz.iconics.typeface.ITypeface getTypeface() {
            if (typeface == null) {
                typeface = new WhistleIconFont();
            }
            return typeface;
        }
    }
}
