/*
 * Shows a searchable, letter-indexed list of schools for the user to choose from. onCreate sets a
 * cancelled result, reads the from_login flag and calls loadSchools, which sends a
 * GetSchoolListTask with a SchoolListCallback only when the network check passes. showSchoolList
 * turns a school list into row maps through buildDisplayItems and binds them to a pinned-header
 * list with a letter bar. It also sets up a separate search result list fed by the search box
 * listeners. isSearching records which panel is visible; showSearchPanel and hideSearchPanel
 * switch it together with panel visibility, and onBackPressed uses it to decide between leaving
 * search and closing.
 */
package com.prirarix.whistle.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.GetSchoolListResultBean;
import com.prirarix.whistle.http.GetSchoolListTask;
import com.prirarix.whistle.http.HttpManager;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.BladeView;
import com.prirarix.whistle.widget.MapListAdapter;
import com.prirarix.whistle.common.widget.PinnedHeaderAdapter;
import com.prirarix.whistle.common.widget.PinnedHeaderListView;
import com.prirarix.whistle.common.widget.SearchEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SelectSchoolActivity extends IphoneTitleBarActivity {


    PinnedHeaderListView pinnedListView;

    Map<String, Integer> letterPositionMap;

    List<String> sectionLetters;

    List<Integer> sectionPositions;

    Map<String, List<String>> sectionItemsByLetter;

    BladeView letterBladeView;

    PinnedHeaderAdapter contactAdapter;




    boolean isSearching=false;

    View searchPanel;

    View listPanel;

    ListView searchResultList;

    EditText searchInput;

    MapListAdapter searchAdapter;

    /**
     * Replaced by a new list inside showSchoolList, and the search adapter is built over that
     * replacement.
     */
    List<Map<String, Object>> searchResults = new ArrayList<Map<String, Object>>();

    /**
     * Row maps for the main list, created in onCreate; showSchoolList dereferences it, so it
     * cannot run before onCreate.
     */
    List<Map<String, Object>> displayItems;

    List<GetSchoolListResultBean.SchoolItemInfo> schools = new ArrayList<GetSchoolListResultBean.SchoolItemInfo>();

    List<GetSchoolListResultBean.SchoolItemInfo> matchedSchools = new ArrayList<GetSchoolListResultBean.SchoolItemInfo>();

    /**
     * Row keys by index: 0 is the shown name, 1 goes to the header text view, 2 holds the row's
     * click listener; buildDisplayItems fills them in this order.
     */
    String[] mapKeys = new String[] { "name", "letter", "bodyclick" };

    /**
     * Parallel to mapKeys, so index 0 and index 2 both bind to the same item view.
     */
    int[] viewIds = new int[] { R.id.friends_item, R.id.friends_item_header_text, R.id.friends_item };

    Locale locale = Locale.getDefault();

    /**
     * Chooses the exit animation in showExitAnimation.
     */
    boolean fromLogin=false;


    // Fills the school list with the loaded schools and sets up the letter index and the search views
    static void showSchoolList(SelectSchoolActivity activity, List<GetSchoolListResultBean.SchoolItemInfo> list) {
        // Clearing before adding makes a repeated call replace the rows instead of appending to
        // them.
        activity.displayItems.clear();
        // A null filter stores plain school names, with no keyword highlighting.
        activity.displayItems.addAll(activity.buildDisplayItems(list, null));
        activity.pinnedListView = (PinnedHeaderListView) activity.findViewById(R.id.friends_display);
        activity.letterBladeView = (BladeView) activity.findViewById(R.id.friends_myletterlistview);
        activity.letterBladeView.onItemClickListener = new SchoolLetterListener(activity);
        activity.contactAdapter = new PinnedHeaderAdapter(activity, activity.displayItems, activity.sectionLetters,
                activity.sectionPositions, R.layout.cloud_config_listview_item, activity.mapKeys, activity.viewIds);
        activity.pinnedListView.setAdapter(activity.contactAdapter);
        // The adapter is also registered as the list's scroll listener, so it receives every
        // scroll event.
        activity.pinnedListView.setOnScrollListener(activity.contactAdapter);
        // Inflated with the list as parent for layout parameters, but not attached to it.
        activity.pinnedListView.setPinnedHeaderView(LayoutInflater.from(activity)
                .inflate(R.layout.cloud_config_listview_head, activity.pinnedListView, false));
        activity.searchPanel = activity.findViewById(R.id.search_panel);
        activity.listPanel = activity.findViewById(R.id.list_panel);
        activity.searchResultList = (ListView) activity.searchPanel.findViewById(R.id.search_result_list);
        SearchEditText searchEditText = (SearchEditText) activity.findViewById(R.id.search_fake_button);
        activity.searchInput = searchEditText.editText;
        activity.searchResults = new ArrayList<Map<String, Object>>();
        // Maps the single row layout to the same keys and view ids the main list uses, so search
        // rows look like list rows.
        Map<Integer, String[]> itemlayout2keys = new HashMap<Integer, String[]>();
        itemlayout2keys.put(R.layout.cloud_config_listview_item, activity.mapKeys);
        Map<Integer, int[]> itemlayout2ids = new HashMap<Integer, int[]>();
        itemlayout2ids.put(R.layout.cloud_config_listview_item, activity.viewIds);
        activity.searchAdapter = new MapListAdapter(activity, activity.searchResults,
                new int[] { R.layout.cloud_config_listview_item }, itemlayout2keys, itemlayout2ids, 0, 0);
        activity.searchAdapter.viewBinder = new SchoolSearchViewBinder(activity);
        WhistleUtils.initListView(activity.searchResultList);
        activity.searchResultList.setAdapter(activity.searchAdapter);
        searchEditText.searchListener = new SchoolSearchListener(activity);
        searchEditText.cancelListener = new SchoolSearchCancelListener(activity);
        activity.searchInput.addTextChangedListener(new SchoolSearchTextWatcher(activity));
    }

    // Shows the search result panel in place of the school list
    static void showSearchPanel(SelectSchoolActivity activity) {
        activity.isSearching = true;
        activity.searchPanel.setVisibility(View.VISIBLE);
        activity.listPanel.setVisibility(View.INVISIBLE);
        // Any empty view is hidden when the panel opens, so it is not visible before results
        // arrive.
        View emptyView = activity.searchResultList.getEmptyView();
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("unchecked")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHideIMEWithoutEt(true);

        // Returns before the layout, result or request are set up.
        if( isInAbnormalState(savedInstanceState)){	return;}

        // Stays the result unless other code changes it.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.school_list_layout);
        setIphoneTitle(R.string.choose_school);

        // Must exist before loadSchools, because showSchoolList fills this list rather than
        // creating it.
        this.displayItems = new ArrayList<Map<String, Object>>();

        // Defaults to false when the extra is absent.
        this.fromLogin = this.getIntent().getBooleanExtra("from_login", false);

        loadSchools();

        setLoadingViewListener(new SchoolListReloadListener(this));
    }

    @Override
    protected void beforeSetContentView() {
        smoothSwitchScreen();
    }

    @Override protected boolean shouldRunAfterRosterFected() { return false; }

    final void loadSchools() {
        setLoadingViewState(1);
        // If the check fails, no request is sent; the loading view handed to it is used for that
        // case.
        if (WhistleUtils.checkNetworkWithLoading(SelectSchoolActivity.this, getAnanLoadingView())) {
            HttpManager httpManager = HttpManager.getInstance();
            SchoolListCallback callback = new SchoolListCallback(this);
            httpManager.execute(new GetSchoolListTask(httpManager, callback));
        }
    }

    /**
     * Builds one map per school in list order; an empty list gives an empty result. With a
     * non-null filter, even an empty string, each name goes through highlightKeyword, so filter
     * "Tech" over two schools yields two maps holding highlighted names. Each row gets its own
     * SchoolItemClickListener bound to that school.
     */
    final List<Map<String, Object>> buildDisplayItems(final List<GetSchoolListResultBean.SchoolItemInfo> schools,
            final String filter) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < schools.size(); i++) {
            GetSchoolListResultBean.SchoolItemInfo userSchool = schools.get(i);
            Map<String, Object> map = new HashMap<String, Object>();
            if (filter == null) {
                map.put(mapKeys[0], userSchool.getName());
            } else {
                map.put(mapKeys[0], DensityUtils.highlightKeyword(userSchool.getName(), filter));
            }
            map.put(mapKeys[1], false);
            map.put(mapKeys[2], new SchoolItemClickListener(this, userSchool));

            items.add(map);
        }
        return items;
    }

    /**
     * Does not clear the search text; onBackPressed clears it before calling this.
     */
    final void hideSearchPanel() {
        isSearching=false;
        searchPanel.setVisibility(View.INVISIBLE);
        listPanel.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showEnterAnimation() {}

    @Override
    protected void showExitAnimation() {
        // Coming from login, the screen slides out toward the bottom with no incoming animation;
        // otherwise both screens fade.
        if(this.fromLogin){
            this.overridePendingTransition(0, R.anim.act_bottom_out);
        } else {
            overridePendingTransition(R.anim.act_alpha_in, R.anim.act_alpha_out);
        }
    }

    @Override
    public void onBackPressed() {
        // Back while searching empties the query and returns to the list instead of closing the
        // screen.
        if(isSearching){
            this.searchInput.setText("");
            this.hideSearchPanel();
        } else {
            this.finish();
        }
    }
}
