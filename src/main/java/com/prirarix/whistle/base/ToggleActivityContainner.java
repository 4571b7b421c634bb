/*
 * Hosts tab pages in a ViewPager under a title bar whose right view is a two-icon switch with two
 * red-dot markers. The order of calls matters. beforeCreateTitlePanel must fill tabs from
 * createTabs before both createRightView and the fragment loop in onCreate read it.
 * afterCreateTitlePanel then sets the title from the selected tab. The tab fragments go into one
 * list, and the adapter reads that list directly. The switch's change and click events go to
 * listener objects that hold this activity. Page changes come back through the
 * OnPageChangeListener registered on the pager.
 */
package com.prirarix.whistle.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class ToggleActivityContainner extends TabPageActivity implements ViewPager.OnPageChangeListener {

    /**
     * Position in tabs that updateTitle uses to choose the title. It starts at the first tab,
     * which matches setCurrentItem(0) in onCreate.
     */
    protected int selectedIndex = 0;

    protected List<TabInfo> tabs;

    protected com.prirarix.whistle.widget.AnanTabSwitch tabSwitch;

    private List<android.support.v4.app.Fragment> fragments;

    private final Context context = this;

    ViewPager pager;

    protected android.view.View redDotOne;

    protected android.view.View redDotTwo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.prirarix.whistle.R.layout.main_page_container);

        pager = (ViewPager) findViewById(com.prirarix.whistle.R.id.vPager);

        fragments = new java.util.ArrayList<android.support.v4.app.Fragment>();
        // The adapter keeps this same list object, so the fragments added in the loop below are
        // visible to it by the time setAdapter runs.
        TabFragmentAdapter m = new TabFragmentAdapter(getSupportFragmentManager(), fragments);
        for (TabInfo ti : tabs) {
            fragments.add(ti.fragment);
        }

        pager.setAdapter(m);
        pager.setCurrentItem(0);
        pager.setOnPageChangeListener(this);

    }

    protected abstract List<TabInfo> createTabs();

    @Override
    public void beforeCreateTitlePanel() {
        // Runs before the title panel is built, so createRightView and onCreate can both use tabs.
        tabs = createTabs();
    }

    @Override
    public void afterCreateTitlePanel() {
        updateTitle();
    }

    @Override
    protected android.view.View createRightView() {
        int resA = com.prirarix.whistle.R.drawable.ic_action_search;
        int resB = com.prirarix.whistle.R.drawable.ic_action_search;
        android.view.View view = android.view.LayoutInflater.from(this).inflate(
                com.prirarix.whistle.R.layout.toggle_indicator_rightview, null);
        tabSwitch = (com.prirarix.whistle.widget.AnanTabSwitch) view.findViewById(com.prirarix.whistle.R.id.indicator);
        tabSwitch.switchState.setChecked(false);
        redDotOne = view.findViewById(com.prirarix.whistle.R.id.red_dot_1);
        redDotTwo = view.findViewById(com.prirarix.whistle.R.id.red_dot_2);
        redDotOne.setVisibility(View.INVISIBLE);
        redDotTwo.setVisibility(View.INVISIBLE);
        List<Integer> icons = new ArrayList<Integer>();
        // Custom icons are used only when the first tab defines one; otherwise both keep the search icon
        if (tabs.get(0) != null && tabs.get(0).iconRes != 0) {
            resA = tabs.get(0).iconRes;
            // The second tab is read as well, so once the first tab defines an icon, createTabs
            // must return at least two entries.
            resB = tabs.get(1).iconRes;
        }

        tabSwitch.firstIcon.setImageResource(resA);
        tabSwitch.secondIcon.setImageResource(resB);
        tabSwitch.onSwitchListener = new TabSwitchListener(this);
        tabSwitch.setOnClickListener(new TabSwitchClickListener(this));
        double r = com.prirarix.whistle.common.utils.WhistleUtils.getDisplayDensity(this);
        // Converts 84 by 44 density-independent units to pixels, with the int cast truncating. For
        // example, density 2.0 gives 168 by 88 pixels, and density 1.5 gives 126 by 66.
        android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams((int) (r * 84), (int) (r * 44));
        view.setLayoutParams(params);
        return view;
    }

    final void updateTitle() {
        // Throws if selectedIndex falls outside tabs.
        setIphoneTitle(tabs.get(selectedIndex).title);
    }

    public static final class TabInfo {
        public TabFragment fragment;
        public String title;
        public int iconRes;
        
    }

    /**
     * Returns fragments straight from the shared list, so getCount always follows that list's
     * current size.
     */
    public final class TabFragmentAdapter extends android.support.v4.app.FragmentPagerAdapter {

        public List<android.support.v4.app.Fragment> fragments;

        public TabFragmentAdapter(android.support.v4.app.FragmentManager fm, List<android.support.v4.app.Fragment> frgmnts) {
            super(fm);
            fragments = frgmnts;
        }

        @Override
        public final android.support.v4.app.Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public final int getCount() {
            return fragments.size();
        }

        @Override
        public final int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the list the adapter reads and drops the tab data once the framework teardown
        // has finished.
        fragments.clear();
        tabs = null;
    }
}
