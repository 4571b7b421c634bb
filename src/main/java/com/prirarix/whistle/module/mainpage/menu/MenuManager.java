/*
 * Turns the school's cloud configuration into the bottom tabs of the main page. getModules yields
 * the ordered module keys, and MainActivity then asks getTitle, getIcon and createPage for each
 * key. All three fall back to the home page for any key they do not recognise. Titles are looked
 * up by position in the raw module_array, not in the filtered list.
 */
package com.prirarix.whistle.module.mainpage.menu;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.mikepenz.iconics.typeface.IIcon;
import com.prirarix.baselib.util.LanguageManager;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.calendar.view.CalendarListFragment;
import com.prirarix.whistle.common.entity.AppConfigBean;
import com.prirarix.whistle.common.entity.CloudConfig;
import com.prirarix.whistle.module.contact.view.ConversationListFragment;
import com.prirarix.whistle.module.mainpage.view.MainPageFragment;
import com.prirarix.whistle.ui.fragment.UserInfoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页底部菜单：把学校配置的 module_array 转成主页的各个标签页
 */
public final class MenuManager {

    public static final String MODULE_MAIN = "main";
    public static final String MODULE_MESSAGE = "message";
    public static final String MODULE_CALENDAR = "calendar";
    public static final String MODULE_MINE = "mine";

    /**
     * 服务器未下发 module_array 时使用的默认模块
     */
    public static final String[] DEFAULT_MODULES = {MODULE_MAIN, MODULE_MESSAGE, MODULE_CALENDAR, MODULE_MINE};

    private MenuManager() {
    }

    /**
     * 按配置顺序返回可显示的模块：未知模块、未开启聊天时的消息页、未开启日程时的日程页不显示。
     * 没有可显示的模块时只显示首页。
     */
    public static List<String> getModules(CloudConfig config) {
        List<String> modules = new ArrayList<>();
        List<String> configured = config == null ? null : config.getApp_cfg().getModule_array();
        if (configured != null) {
            for (String module : configured) {
                // A key listed twice is kept only once, at its first position.
                if (modules.contains(module)) {
                    continue;
                }
                // Example: configured main, calendar, main, message with chat open and schedule
                // closed gives main, message; calendar is dropped and the second main is skipped.
                if (MODULE_MAIN.equals(module) || MODULE_MINE.equals(module)
                        || (MODULE_MESSAGE.equals(module) && config.isChatOpen())
                        || (MODULE_CALENDAR.equals(module) && config.isScheduleOpen())) {
                    modules.add(module);
                }
            }
        }
        // Covers a null config, a missing module_array and a list where every entry was filtered
        // out, so the caller always gets at least one tab.
        if (modules.isEmpty()) {
            modules.add(MODULE_MAIN);
        }
        return modules;
    }

    /**
     * 模块标题：优先用服务器下发的名称（module_name / module_name_en 与 module_array 同序），否则用默认名称
     */
    public static String getTitle(Context context, CloudConfig config, String module) {
        if (config != null) {
            AppConfigBean appConfig = config.getApp_cfg();
            List<String> names = LanguageManager.isEnglishSystem(context)
                    ? appConfig.getModuleNameEn() : appConfig.getModuleName();
            // indexOf finds the first occurrence in the unfiltered array, which is the position
            // the name lists follow.
            int index = appConfig.getModule_array() == null ? -1 : appConfig.getModule_array().indexOf(module);
            // Example: module_array main, mine with names Home and an empty string gives Home for
            // main, while mine falls through to its default; a name list shorter than the array
            // also falls through.
            if (names != null && index >= 0 && index < names.size() && names.get(index) != null
                    && names.get(index).length() > 0) {
                return names.get(index);
            }
        }
        // The default branch covers main as well as any unknown key.
        switch (module) {
            case MODULE_MESSAGE:
                return "消息";
            case MODULE_CALENDAR:
                return "日程";
            case MODULE_MINE:
                return "我的";
            default:
                return "首页";
        }
    }

    public static IIcon getIcon(String module, boolean selected) {
        switch (module) {
            case MODULE_MESSAGE:
                return selected ? WhistleIconFont.Icon.ico_tab_message_pre : WhistleIconFont.Icon.ico_tab_message;
            case MODULE_CALENDAR:
                return selected ? WhistleIconFont.Icon.ico_tab_calendar_pre : WhistleIconFont.Icon.ico_tab_calendar;
            case MODULE_MINE:
                return selected ? WhistleIconFont.Icon.ico_tab_me_pre : WhistleIconFont.Icon.ico_tab_mine;
            default:
                return selected ? WhistleIconFont.Icon.ico_tab_main_pre : WhistleIconFont.Icon.ico_tab_main;
        }
    }

    public static Fragment createPage(String module) {
        switch (module) {
            case MODULE_MESSAGE:
                return new ConversationListFragment();
            case MODULE_CALENDAR:
                return new CalendarListFragment();
            case MODULE_MINE:
                // 个人信息、我的通知、设置和反馈的入口
                return new UserInfoFragment();
            default:
                return new MainPageFragment();
        }
    }
}
