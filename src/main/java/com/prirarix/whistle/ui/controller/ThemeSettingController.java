/*
 * Lets the user pick one of three title-bar themes from panels in an inflated layout and keeps
 * that choice consistent across the screen, a shared settings object and persisted config. The
 * nested enum maps between a string tag, a drawable resource and a numeric index, and falls back
 * to Blue when a lookup matches nothing. On construction the stored index selects an enum value
 * whose tag locates the panel to mark. Each click runs the other way: the clicked panel's tag
 * becomes an index that is stored and handed to the hosting activity.
 */
package com.prirarix.whistle.ui.controller;

import android.app.Activity;
import android.view.View;

import com.prirarix.whistle.R;
import com.prirarix.whistle.app.manager.SettingsManager;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.db.ConfigStore;

public final class ThemeSettingController extends BaseController implements View.OnClickListener {

    View bluePanel;
    View redPanel;
    View blackPanel;

    /**
     * Field initializers run after the BaseController constructor returns, so this reads whatever
     * application value the superclass constructor has set.
     */
    SettingsManager themeManager = application.userManager;

    public enum ThemeSelect {
        Blue("blue", R.drawable.top_bar_bg_blue, R.drawable.top_bar_bg_blue, 0),
        Red("red", R.drawable.top_bar_bg_red, R.drawable.top_bar_bg_red, 1),
        Green("green", R.drawable.top_bar_bg_green, R.drawable.top_bar_bg_green, 2);

        /**
         * All three lookups return this when no constant matches, so out-of-range or unknown input
         * quietly selects Blue.
         */
        private static ThemeSelect defaultTheme = Blue;

        String tag;

        public int themeSrcId;

        public int index;

        public int mainPageThemeSrcId;

        public View view;

        ThemeSelect(String string, int res, int mainPageRes, int i) {
            this.tag = string;
            this.themeSrcId = res;
            this.index = i;
            this.mainPageThemeSrcId = mainPageRes;
        }

        /**
         * Uses case-sensitive equals on each constant's tag in declaration order: "red" gives Red,
         * while "Red" or null gives Blue.
         */
        public static ThemeSelect createByTag(String string) {
            ThemeSelect[] values = values();
            for (ThemeSelect s : values) {
                if (s.tag.equals(string)) {
                    return s;
                }
            }
            return defaultTheme;
        }

        /**
         * Returns the first constant in declaration order whose themeSrcId equals id, or Blue if
         * none does.
         */
        public static ThemeSelect createByTagSrcId(int id) {
            ThemeSelect[] values = values();
            for (ThemeSelect s : values) {
                if (s.themeSrcId == id) {
                    return s;
                }
            }
            return defaultTheme;
        }

        /**
         * For example, 2 gives Green, while 3 or -1 gives Blue.
         */
        public static ThemeSelect createByIndex(int index) {
            ThemeSelect[] values = values();
            for (ThemeSelect s : values) {
                if (s.index == index) {
                    return s;
                }
            }
            return defaultTheme;
        }
    }

    public ThemeSettingController(Activity activity, View inflate) {
        super(activity, inflate);

        bluePanel = inflate.findViewById(R.id.blue_panel);
        redPanel = inflate.findViewById(R.id.red_panel);
        blackPanel = inflate.findViewById(R.id.black_panel);

        ThemeSelect checkThemeSelect = ThemeSelect.createByIndex(themeManager.themeIndex);
        // The whole window is searched for a view whose tag equals "blue", "red" or "green", so
        // the panel for the stored theme must carry that exact tag to be marked.
        View checkView = activity.getWindow().getDecorView().findViewWithTag(checkThemeSelect.tag);

        highlightSelected(checkView);

        bluePanel.setOnClickListener(this);
        redPanel.setOnClickListener(this);
        blackPanel.setOnClickListener(this);
    }

    /**
     * Hides the select_btn child of all three panels first and then shows only the selected one,
     * so exactly one mark is visible; selectedView must itself contain a select_btn child.
     */
    private void highlightSelected(View selectedView) {
        bluePanel.findViewById(R.id.select_btn).setVisibility(View.INVISIBLE);
        redPanel.findViewById(R.id.select_btn).setVisibility(View.INVISIBLE);
        blackPanel.findViewById(R.id.select_btn).setVisibility(View.INVISIBLE);

        selectedView.findViewById(R.id.select_btn).setVisibility(View.VISIBLE);
    }

    @Override
    public final void onClick(View v) {
        // The clicked panel must have a tag set; a tag that matches no constant is treated as
        // Blue.
        String tag = v.getTag().toString();
        ThemeSelect ts = ThemeSelect.createByTag(tag);
        highlightSelected(v);

        // The chained assignment updates the shared in-memory index and the local copy together,
        // for example 1 for Red. The value is persisted under "themeIndex" before the activity is
        // told to apply it.
        int index = themeManager.themeIndex = ts.index;
        ConfigStore.putInt("themeIndex", index);

        ((IphoneTitleBarActivity) activity).setIMThemeIndex(index);
    }
}
