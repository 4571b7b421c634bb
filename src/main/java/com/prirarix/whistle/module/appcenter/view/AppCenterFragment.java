/*
 * Builds its view in code: a horizontal RadioGroup of category tabs above a frame that holds an
 * AppListFragment. The checked tab and listFragment.category are kept in step both ways. Checking
 * a tab sets the category and refreshes the list, while onLoadStart, called when a list load
 * starts, checks the tab that matches the category.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.BaseFragment;
import com.prirarix.whistle.common.widget.CategoryRadioButton;

/**
 * The school's apps in the app center: a row of category tabs over an AppListFragment, which
 * loads the apps of the checked category.
 */
public class AppCenterFragment extends BaseFragment {
    /**
     * The new-app count that the app center hands to the home page when it closes.
     */
    public int position = 0;
    /**
     * Tab tags, matched by index with categoryNames; both arrays must keep the same length and
     * order, as the loop reads them with one index.
     */
    private static final String[] categories = {"all", "study", "life", "social", "fun", "office"};
    private static final int[] categoryNames = {R.string.app_category_all, R.string.app_category_study,
            R.string.app_category_life, R.string.app_category_social, R.string.app_category_fun,
            R.string.app_category_office};
    RadioGroup categoryGroup;
    AppListFragment listFragment;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        categoryGroup = new RadioGroup(context);
        categoryGroup.setOrientation(LinearLayout.HORIZONTAL);
        categoryGroup.setBackgroundColor(getResources().getColor(R.color.white));
        for (int i = 0; i < categories.length; i++) {
            CategoryRadioButton button = new CategoryRadioButton(context, getString(categoryNames[i]));
            // Generated ids let check and getCheckedRadioButtonId work on views that are made in
            // code.
            button.setId(View.generateViewId());
            // The tag carries the category key; the listener and onLoadStart both find tabs by it.
            button.setTag(categories[i]);
            // Width 0 with weight 1 spreads the six tabs evenly across the row.
            categoryGroup.addView(button, new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // The first tab, tagged "all", is checked before the listener is set, so this check
        // triggers no refresh.
        categoryGroup.check(categoryGroup.getChildAt(0).getId());
        categoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String category = (String) group.findViewById(checkedId).getTag();
                // A tab checked by onLoadStart already matches the list and loads nothing.
                if (!category.equals(listFragment.category)) {
                    listFragment.category = category;
                    listFragment.refresh();
                }
            }
        });
        root.addView(categoryGroup);

        FrameLayout listContainer = new FrameLayout(context);
        // A generated id is needed so the child fragment manager can place listFragment into this
        // frame.
        listContainer.setId(View.generateViewId());
        root.addView(listContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        listFragment = new AppListFragment();
        getChildFragmentManager().beginTransaction().replace(listContainer.getId(), listFragment).commit();
        return root;
    }

    /**
     * Called as the list starts a load: the checked tab follows the category being loaded.
     */
    public void onLoadStart() {
        // Finds the tab whose tag equals the category; an unknown category finds none and the
        // checked tab stays as it is.
        View tab = categoryGroup.findViewWithTag(listFragment.category);
        if (tab != null && categoryGroup.getCheckedRadioButtonId() != tab.getId()) {
            categoryGroup.check(tab.getId());
        }
    }
}
