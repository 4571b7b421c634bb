/*
 * Lets the user pick a school from a server-loaded list, then fetches that school's cloud config
 * and finishes with RESULT_OK. loadSchools fills schoolItems, normalizes and sorts their pinyin,
 * and then calls rebuildList and startLocate. rebuildList rewrites displayItems, sectionTitles,
 * sectionOffsets and titlePositions in place, because both the section adapter and the letter
 * index read those same objects. startLocate and requestLocation fill nearbySchools from a
 * one-shot position fix, and each location state is shown as a header row. A search panel filters
 * schoolItems by name or pinyin into a second adapter, and tapping any school row goes through the
 * click listener built in buildItems.
 */
package com.fenvolix.school.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.prirarix.baselib.permission.PermissionActivity;
import com.prirarix.baselib.permission.PermissionHelper;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.CloudConfig;
import com.prirarix.whistle.common.entity.GetSchoolCloudConfigResultBean;
import com.prirarix.whistle.common.entity.GetSchoolListResultBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.http.SchoolListAfterConfigCallback;
import com.prirarix.whistle.common.utils.AnalyticsUtils;
import com.prirarix.whistle.common.utils.AppAvailabilityUtils;
import com.prirarix.whistle.common.utils.CollectionUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.BladeView;
import com.prirarix.whistle.common.widget.ContactListAdapter;
import com.prirarix.whistle.common.widget.PinnedHeaderListView;
import com.prirarix.whistle.common.widget.SearchEditText;
import com.prirarix.whistle.common.widget.SectionListAdapter;
import com.prirarix.whistle.module.login.view.LoginActivity;
import com.fenvolix.school.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Screen for choosing a school, reached with a "from_login" extra that decides what happens after
 * a school is chosen and which exit animation plays.
 */
public class SelectSchoolActivity extends IphoneTitleBarActivity {

    /** 学校列表 */
    PinnedHeaderListView friendsListView;
    /** 字母索引控件 */
    private BladeView letterBladeView;
    /** 学校，Header等等的项的数据 */
    private List<Map<String, Object>> displayItems;
    /** 学校列表的Adapter */
    private SectionListAdapter schoolAdapter;
    /** 列表里面的各个Section的名字 */
    private List<String> sectionTitles;
    /** 每组都对应着一个item的内容列表，key是每组的名字，value是该组各项的拼音 */
    private Map<String, List<String>> sectionItemsByTitle;
    /** 每个section的偏移量 */
    private List<Integer> sectionOffsets;
    /** section名字到位置的映射，用于字母索引的跳转 */
    Map<String, Integer> titlePositions;

    /** 查找panel */
    View searchPanel;
    /** 列表panel */
    View listPanel;
    /** 查找结果列表 */
    ListView searchResultList;
    /** 搜索输入框 */
    private EditText searchInput;
    /**
     * Adapter for the search result list, backed by searchDisplayItems and limited to the plain
     * school row layout.
     */
    ContactListAdapter searchAdapter;
    /**
     * True while the search panel is showing; onBackPressed reads it to decide between leaving
     * search and closing the screen.
     */
    boolean searching = false;
    /**
     * Reassigned in onCreate before searchAdapter is created, so the adapter holds that second
     * list; later updates clear and refill it rather than replace it.
     */
    List<Map<String, Object>> searchDisplayItems = new ArrayList<Map<String,Object>>();

    /**
     * Replaced with the server's list on a successful load; it stays empty until then, which keeps
     * onResume from starting a location request.
     */
    List<GetSchoolListResultBean.SchoolItemInfo> schoolItems = new ArrayList<GetSchoolListResultBean.SchoolItemInfo>();

    /**
     * Schools that isAround reports for the last successful fix, sorted by ascending distance;
     * cleared before each fix is applied.
     */
    private List<GetSchoolListResultBean.SchoolItemInfo> nearbySchools = new ArrayList<GetSchoolListResultBean.SchoolItemInfo>();

    /**
     * Reused buffer of schools matching the current search text, cleared on every text change.
     */
    List<GetSchoolListResultBean.SchoolItemInfo> searchResults = new ArrayList<GetSchoolListResultBean.SchoolItemInfo>();


    /** 学校项里面用到的key */
    private String[] itemKeys = {"name", "letter", "bodyclick"};
    /** 对应着上面的key */
    int[] itemViewIds = {R.id.friends_item, R.id.friends_item_header_text, R.id.friends_item};

    /**
     * Keys of the single locate header row built by rebuildList: the text, the click listener and
     * the left drawable id.
     */
    private String[] locateKeys = {"stateText", "stateClick", "drawableLeft"};
    /**
     * Both the text and the drawable go to locate_state; the Integer drawable value is applied by
     * the section adapter's viewBinder, not by plain text binding.
     */
    private int[] locateViewIds = {R.id.locate_state, R.id.locate_panel, R.id.locate_state};

    /**
     * Locale used to lower-case both the pinyin and the query, so that pinyin matching ignores
     * case.
     */
    Locale locale = Locale.getDefault();

    /**
     * When false, choosing a school also starts LoginActivity; it also picks the exit animation.
     */
    private boolean fromLogin = false;

    /**
     * Set by the permission dialog button so that the next onResume retries locating.
     */
    private boolean locatePending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHideIMEWithoutEt(true);
        // Any exit before a school's config is saved reports RESULT_CANCELED; only the school
        // click path switches this to RESULT_OK.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.school_list_layout);
        setIphoneTitle(R.string.choose_school);
        hideTitleDivider();

        Intent intent = getIntent();
        fromLogin = intent.getBooleanExtra("from_login", false);

        // These containers are created once and handed to schoolAdapter by reference, so
        // rebuildList must clear and refill them and never reassign them.
        displayItems = new ArrayList<Map<String,Object>>();
        sectionTitles = new ArrayList<String>();
        sectionItemsByTitle = new HashMap<String, List<String>>();
        sectionOffsets  = new ArrayList<Integer>();
        titlePositions = new HashMap<String, Integer>();

        friendsListView = (PinnedHeaderListView) findViewById(R.id.friends_display);
        letterBladeView = (BladeView) findViewById(R.id.friends_myletterlistview);
        // "#" is not a section title; onLetterChange below treats it as a jump to the top, where
        // the locate header sits.
        letterBladeView.letters = new String[]{"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
                "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        letterBladeView.onLetterChangeListener = new BladeView.OnLetterChangeListener() {
            @Override
            public void onLetterChange(String letter) {
                if(letter.equals("#")) {
                    friendsListView.setSelection(0);
                } else {
                    // A letter that no school starts with has no entry in titlePositions and is
                    // ignored, so the list does not move.
                    if(titlePositions.get(letter)!=null)
                        friendsListView.setSelection(titlePositions.get(letter));
                }
            }
        };

        // Two row layouts: index 0 for a school row, index 1 for the locate header, each mapped to
        // its own keys and view ids.
        int[] layouts = {R.layout.cloud_config_listview_item, R.layout.header_select_school_locate};
        Map<Integer, String[]> layoutKeys = new HashMap<Integer, String[]>();
        layoutKeys.put(layouts[0], itemKeys);
        layoutKeys.put(layouts[1], locateKeys);

        Map<Integer, int[]> layoutIds = new HashMap<Integer, int[]>();
        layoutIds.put(layouts[0], itemViewIds);
        layoutIds.put(layouts[1], locateViewIds);

        schoolAdapter = new SectionListAdapter(this, displayItems,
                sectionTitles, sectionOffsets, layouts, layoutKeys, layoutIds);
        // Handles only an Integer value bound to locate_state, setting it as the left drawable;
        // with 0, as in the LOCATING state, no drawable is shown. Returning false leaves every
        // other binding to the adapter.
        schoolAdapter.viewBinder = new SectionListAdapter.ViewBinder() {

            @Override
            public boolean setViewValue(View view, Object data) {
                boolean bind = false;
                if (view.getId() == R.id.locate_state) {
                    if (data instanceof Integer) {
                        TextView lableText = (TextView) view;
                        lableText.setCompoundDrawablesWithIntrinsicBounds((Integer)data, 0, 0, 0);
                        bind = true;
                    }
                }
                return bind;
            }
        };
        friendsListView.setAdapter(schoolAdapter);
        // The adapter is also the scroll listener, so it is told about scrolling for the pinned
        // section header set just below.
        friendsListView.setOnScrollListener(schoolAdapter);
        View dividerView = LayoutInflater.from(this).inflate(R.layout.divider_list_title, friendsListView, false);
        friendsListView.setPinnedHeaderView(dividerView);

        searchPanel = findViewById(R.id.search_panel);
        listPanel = findViewById(R.id.list_panel);
        searchResultList = (ListView) searchPanel.findViewById(R.id.search_result_list);

        SearchEditText fakeSearchEt = (SearchEditText) findViewById(R.id.search_fake_button);
        // Typing goes to the EditText inside the SearchEditText widget, so the text watcher is
        // attached to that field.
        searchInput = fakeSearchEt.editText;

        searchDisplayItems = new ArrayList<Map<String,Object>>();

        // Fresh maps for the search adapter, which only knows the school row layout, so it never
        // shows a locate header.
        layoutKeys = new HashMap<Integer, String[]>();
        layoutKeys.put(R.layout.cloud_config_listview_item, itemKeys);
        layoutIds = new HashMap<Integer, int[]>();
        layoutIds.put(R.layout.cloud_config_listview_item, itemViewIds);

        searchAdapter = new ContactListAdapter(this, searchDisplayItems, new int[]{R.layout.cloud_config_listview_item},
                layoutKeys, layoutIds, 0, 0);
        searchAdapter.viewBinder = new ContactListAdapter.ViewBinder() {

            @Override
            public boolean setViewValue(final View view, Object data, Object text) {

                boolean bind = false;

                // itemViewIds[1] is the per-row header text; buildItems always stores false under
                // "letter", so that header is hidden in every search result row.
                if (view.getId() == itemViewIds[1]) {
                    boolean show = (Boolean) data;
                    view.setVisibility(show ? View.VISIBLE : View.GONE);
                    bind = true;
                }
                return bind;
            }
        };

        WhistleUtils.setListEmptyView(searchResultList);
        searchResultList.setAdapter(searchAdapter);

        fakeSearchEt.onSearchShowListener = new SearchEditText.OnSearchShowListener() {

            @Override
            public void onSearchShow() {
                // The empty view is hidden on opening so that an empty-result message does not
                // appear before anything is typed.
                searching = true;
                searchPanel.setVisibility(View.VISIBLE);
                listPanel.setVisibility(View.INVISIBLE);
                View empty = searchResultList.getEmptyView();
                if (null != empty){
                    empty.setVisibility(View.GONE);
                }
            }
        };

        fakeSearchEt.onSearchHideListener = new SearchEditText.OnSearchHideListener() {

            @Override
            public void onSearchHide() {
                showListPanel();
            }
        };

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text: keeps each school whose name contains the text, or whose pinyin
                // contains it ignoring case. For example, "jing" matches the pinyin "BEIJING"
                // after both sides are lower-cased.
                if (s.length() > 0) {
                    // The empty view may have been removed by the empty-text branch, so it is put
                    // back before results can come up empty.
                    if (null == searchResultList.getEmptyView()){
                        WhistleUtils.setListEmptyView(searchResultList);
                    }
                    if (searchResults == null){
                        searchResults = new ArrayList<GetSchoolListResultBean.SchoolItemInfo>();
                    } else {
                        searchResults.clear();
                    }

                    for (GetSchoolListResultBean.SchoolItemInfo item : schoolItems) {
                        if (item.getName().contains(s) ||
                                item.getPinyin().toLowerCase(locale).contains(String.valueOf(s).toLowerCase(locale))) {
                            searchResults.add(item);
                        }
                    }

                    // Passing the query makes buildItems highlight it in each matching name.
                    List<Map<String, Object>> searchResultItems = buildItems(searchResults, s.toString());
                    searchDisplayItems.clear();
                    searchDisplayItems.addAll(searchResultItems);
                    searchAdapter.notifyDataSetChanged();
                } else {
                    // Cleared text: the empty view is dropped so a blank result list shows no
                    // "nothing found" message, and the list is emptied.
                    searchResultList.setEmptyView(null);
                    searchResults.clear();
                    List<Map<String, Object>> searchResultItems = buildItems(searchResults, s.toString());
                    searchDisplayItems.clear();
                    searchDisplayItems.addAll(searchResultItems);
                    searchAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                // Logging only; all filtering happens in onTextChanged.
                LogUtils.verbose("SchoolListActivity", "beforeTextChanged " + s + " " + start + " " + count + " " + after);
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtils.verbose("SchoolListActivity", "afterTextChanged " + s.toString());
            }

        });

        // Loading starts right away; the retry listener set below can start it again.
        loadSchools();

        setLoadingViewListener(new WhistleLoadingView.ActionListener() {

            @Override
            public void onRetry() {
                // Retry does nothing while there is no network, so the loading view stays as it
                // is.
                if (!WhistleUtils.isNetworkAvailable(SelectSchoolActivity.this)) {
                    return;
                }

                loadSchools();
            }

            @Override
            public void onEmptyClick(View v) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes locating only after the list has loaded and the permission dialog button has set
        // the flag. The flag is reset first so that the retry runs once per tap.
        if (!CollectionUtils.isEmpty(schoolItems) && locatePending) {
            locatePending = false;
            rebuildList(LocateState.LOCATING);
            startLocate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void beforeSetContentView() {
        smoothSwitchScreen();
    }

    @Override
    protected boolean shouldRunAfterRosterFected() {
        return false;
    }

    private void loadSchools() {
        SelectSchoolActivity.this.setLoadingViewState(1);
        // The callback is tied to actLoadingView, and the parsing below runs only on success.
        LoadingResponseCallback lrc = new LoadingResponseCallback(actLoadingView) {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(HttpTask t) {
                DataObject<GetSchoolListResultBean> dataObj = (DataObject<GetSchoolListResultBean>) t.result;
                GetSchoolListResultBean resultBean = dataObj.getData();
                // An empty server list shows a toast and switches the loading view state;
                // schoolItems keeps its previous contents.
                if (resultBean.getItems().size() <= 0) {
                    CustomToast.makeText("学校列表为空", Toast.LENGTH_SHORT).show();
                    SelectSchoolActivity.this.setLoadingViewState(0);
                } else {
                    SelectSchoolActivity.this.dismissLoadingView();
                    schoolItems = resultBean.getItems();

                    // 去掉拼音开头的数字
                    for (GetSchoolListResultBean.SchoolItemInfo itemInfo : schoolItems) {
                        // Pinyin is upper-cased and trimmed, then leading digits are stripped one
                        // at a time. For example, "12ABC" becomes "2ABC" and then "ABC".
                        String pinyin = itemInfo.getPinyin().toUpperCase().trim();
                        if (pinyin.isEmpty()) {
                            pinyin = "a";
                        }
                        while (true) {
                            // A pinyin that is empty or made only of digits becomes "a" and then
                            // ends as "A". For example, "123" shrinks to "" and is replaced, so
                            // every stored pinyin has at least one character.
                            if (pinyin.isEmpty()) {
                                pinyin = "a";
                            }
                            String firstLatter = pinyin.substring(0, 1);
                            try {
                                // A first character that parses as a number is dropped; the first
                                // non-digit ends the loop and stores the cleaned value.
                                Integer.parseInt(firstLatter);
                                pinyin = pinyin.substring(1);
                            } catch (Exception e) {
                                itemInfo.setPinyin(pinyin.toUpperCase().trim());
                                break;
                            }
                        }
                    }

                    // Sorted by SchoolItemInfo's natural ordering; rebuildList relies on schools
                    // with the same initial being next to each other so its section offsets line
                    // up with the rows.
                    Collections.sort(schoolItems);

                    // The header shows the locating state before startLocate runs, even if
                    // startLocate fails at once.
                    rebuildList(LocateState.LOCATING);
                    startLocate();
                }
            }
        };
        lrc.errorMessage = "学校列表获取失败";
        WhistleHttpApi api = WhistleHttpApi.getInstance();
        // The list request is wrapped in SchoolListAfterConfigCallback, with lrc receiving the
        // result.
        api.enqueue(new SchoolListAfterConfigCallback(api, lrc));
    }

    /**
     * Rebuilds all section data and rows from scratch for the given header state, then refreshes
     * schoolAdapter. Rows always come in this order: the locate header, then the nearby schools,
     * then all schools.
     */
    private void rebuildList(LocateState state) {
        displayItems.clear();
        sectionItemsByTitle.clear();
        sectionTitles.clear();
        titlePositions.clear();
        sectionOffsets.clear();

        // Header row map; its three values are bound through locateKeys, and "itemType" 1 marks it
        // apart from the school rows.
        Map<String, Object> t = new HashMap<String, Object>();
        final String locateStateTxt;
        int stateDrawable = 0;
        View.OnClickListener stateListener = null;
        switch (state) {
            case REJECT:
                locateStateTxt = getResources().getString(R.string.select_school_click_to_open_locate);
                stateDrawable = R.drawable.icon_allow_locate;
                // In the REJECT state, tapping the header asks for location again through
                // startLocate, which repeats the permission request.
                stateListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startLocate();
                    }
                };
                break;
            case FAILED:
            case SUCCEED:
                locateStateTxt = getResources().getString(R.string.select_school_click_to_locate_here);
                stateDrawable = R.drawable.icon_start_locate;
                stateListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startLocate();
                    }
                };
                break;
            case LOCATING:
                locateStateTxt = getResources().getString(R.string.select_school_locating);
                // While locating, the header keeps a click listener that does nothing, so taps are
                // swallowed.
                stateListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                };
                break;
            default:
                locateStateTxt = null;
                break;
        }
        t.put(locateKeys[0], locateStateTxt);
        t.put(locateKeys[1], stateListener);
        t.put(locateKeys[2], stateDrawable);
        t.put("itemType", 1);
        displayItems.add(t);
        // The header counts as its own one-row section so that the offsets of later sections skip
        // past it.
        String sectionTitle = "#place_holder";
        sectionTitles.add(sectionTitle);
        List<String> emptyn = new ArrayList<String>();
        emptyn.add(sectionTitle);
        sectionItemsByTitle.put(sectionTitle, emptyn);

        // Nearby schools share one section, titled by a string resource, with one entry per nearby
        // school.
        String nearlySchoolLetter = getResources().getString(R.string.nearly_school_letter);
        for (int i = 0; i < nearbySchools.size(); i++) {
            String initialLetter = schoolItems.get(i).getPinyin();
            if (initialLetter == null) {
                initialLetter = "#";
            }
            // Only the size of each section list is used below, so each entry simply counts one
            // row.
            if (sectionTitles.contains(nearlySchoolLetter)) {
                List<String> listOfCurSection = sectionItemsByTitle.get(nearlySchoolLetter);
                listOfCurSection.add(initialLetter);
            } else {
                List<String> list = new ArrayList<String>();
                list.add(initialLetter);
                sectionTitles.add(nearlySchoolLetter);
                sectionItemsByTitle.put(nearlySchoolLetter, list);
            }
        }
        displayItems.addAll(buildItems(nearbySchools, null));

        for (int i = 0; i < schoolItems.size(); i++) {
            String initialLetter = schoolItems.get(i).getPinyin();
            // The section title is the first character of the normalized pinyin, which loadSchools
            // guarantees is non-empty.
            String s = initialLetter.substring(0, 1);
            // Only initials matched by this pattern open or join a letter section.
            if (s.matches("^[a-z,A-Z].*$")) {
                if (sectionTitles.contains(s)) {
                    List<String> listOfCurSection = sectionItemsByTitle.get(s);
                    listOfCurSection.add(initialLetter);
                } else {
                    sectionTitles.add(s);
                    List<String> list = new ArrayList<String>();
                    list.add(initialLetter);
                    sectionItemsByTitle.put(s, list);
                }
            }
        }

        // Offsets are running totals of section sizes. For example, a header of 1, 2 nearby
        // schools, 3 under "A" and 1 under "B" give offsets 0, 1, 3 and 6, and the "A" index jumps
        // to row 3.
        int currentPos = 0;
        for (int i = 0; i < sectionTitles.size(); i++) {
            titlePositions.put(sectionTitles.get(i), currentPos);
            sectionOffsets.add(currentPos);
            currentPos += sectionItemsByTitle.get(sectionTitles.get(i)).size();
        }

        // Every school is appended after the nearby rows, so a nearby school appears twice: once
        // in its nearby row and once under its letter.
        displayItems.addAll(buildItems(schoolItems, null));
        schoolAdapter.notifyDataSetChanged();
    }

    void startLocate() {
        // Without a network the header goes straight to FAILED, with no permission request and no
        // location request.
        if(!WhistleUtils.isNetworkAvailable(this)) {
            rebuildList(LocateState.FAILED);
            return;
        }

        // Missing location permission is requested first; locating only continues from the
        // callback once permission is granted.
        if (!PermissionHelper.hasAllPermissionsAlt(this)) {
            PermissionActivity.PermissionCallback callback = new PermissionActivity.PermissionCallback(false) {

                @Override
                public void onGranted() {
                    AnalyticsUtils.onEvent(SelectSchoolActivity.this, "071");
                    requestLocation();
                }

                @Override
                public void onDenied(Context context, List<String> denyPermissions) {
                    super.onDenied(context, denyPermissions);
                    AnalyticsUtils.onEvent(SelectSchoolActivity.this,  "070");
                    // Denial leaves the header in REJECT, whose tap calls startLocate again.
                    rebuildList(LocateState.REJECT);
                }

                @Override
                public boolean onNeverAsk(List<String> deniedPermissions) {
                    AnalyticsUtils.onEvent(SelectSchoolActivity.this,  "070");
                    // When the system will not ask again, a dialog is shown whose button sets
                    // locatePending, so onResume retries when the activity next resumes.
                    rebuildList(LocateState.REJECT);
                    String premName = PermissionHelper.getPermissionGroupLabel(SelectSchoolActivity.this,
                            Manifest.permission.ACCESS_FINE_LOCATION);
                    PermissionHelper.buildPermissionDialog
                            (SelectSchoolActivity.this, premName, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            locatePending = true;
                        }
                    }, null).show();

                    return true;
                }
            };
            requestPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, callback);
            return;
        }
        requestLocation();
    }

    /**
     * Starts a single high-accuracy location request and turns its result into the nearby list and
     * the header state.
     */
    private void requestLocation() {
        // A new client is created on every call, and its listener stops that client on the first
        // result.
        final AMapLocationClient client = new AMapLocationClient(getApplicationContext());
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                client.stopLocation();
                // Error code 0 means the fix succeeded; any other code shows the no-school toast
                // and the FAILED header.
                if(location.getErrorCode() == 0) {
                    double longitude = location.getLongitude();
                    double latitude = location.getLatitude();
                    LogUtils.debug("SchoolListActivity", "on locate result --> longitude = " + longitude + ", latitude = " + latitude
                            + "; errorInfo-->" + location.getErrorInfo());
                    nearbySchools.clear();
                    for (GetSchoolListResultBean.SchoolItemInfo itemInfo : schoolItems) {
                        // Each school decides for itself whether it is around the fix coordinates.
                        boolean isAround = itemInfo.isAround(longitude, latitude);
                        if(isAround) {
                            nearbySchools.add(itemInfo);
                        }
                    }

                    // An empty nearby list still ends in the SUCCEED header; only a toast reports
                    // that no school was found around.
                    if(nearbySchools.isEmpty()) {
                        showToast(R.string.locate_no_school_around);
                    } else {
                        Collections.sort(nearbySchools, new Comparator<GetSchoolListResultBean.SchoolItemInfo>() {
                            @Override
                            public int compare(GetSchoolListResultBean.SchoolItemInfo lhs, GetSchoolListResultBean.SchoolItemInfo rhs) {
                                // Ascending distance, so distances 300 and 120 are ordered 120
                                // first and 300 second.
                                if(lhs.getDistance() > rhs.getDistance()) {
                                    return 1;
                                }else if(lhs.getDistance() < rhs.getDistance()) {
                                    return -1;
                                }
                                return 0;
                            }
                        });
                    }
                    rebuildList(LocateState.SUCCEED);
                } else {
                    showToast(R.string.locate_no_school_around);
                    rebuildList(LocateState.FAILED);
                }
            }
        });
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(false);
        // One-shot mode, so the 5000 ms interval set below has no repeat effect; mock locations
        // are refused and no address is requested.
        option.setOnceLocation(true);
        option.setWifiActiveScan(true);
        option.setMockEnable(false);
        option.setInterval(5000);
        client.setLocationOption(option);
        client.startLocation();
        // Rebuilt as LOCATING after the request starts, so the header stays in that state until
        // the listener replaces it.
        rebuildList(LocateState.LOCATING);
    }

    /**
     * Turns schools into row maps for either adapter. A null key gives plain names; a non-null key
     * gives names with that text highlighted.
     */
    List<Map<String, Object>> buildItems(List<GetSchoolListResultBean.SchoolItemInfo> items, String key) {
        List<Map<String, Object>> rst = new ArrayList<Map<String,Object>>();
        for (int i = 0; i < items.size(); i++) {
            final GetSchoolListResultBean.SchoolItemInfo mySchoolInfo = items.get(i);
            Map<String, Object> tmp = new HashMap<String, Object>();
            if (key == null) {
                tmp.put(itemKeys[0], mySchoolInfo.getName());
            } else {
                tmp.put(itemKeys[0], AppAvailabilityUtils.highlight(this, mySchoolInfo.getName(), key));
            }
            // The "letter" value is always false, so the per-row header text is hidden in rows
            // built here.
            tmp.put(itemKeys[1], false);
            tmp.put(itemKeys[2], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectSchoolActivity.this.setLoadingViewState(1);
                    // The same loading view is reused; loadingOnly is set before the request is
                    // sent below.
                    LoadingResponseCallback lrc = new LoadingResponseCallback(actLoadingView) {

                        @SuppressWarnings("unchecked")
                        @Override
                        public void onSuccess(HttpTask t) {
                            super.onSuccess(t);
                            DataObject<GetSchoolCloudConfigResultBean> dataObj
                                    = (DataObject<GetSchoolCloudConfigResultBean>) t.result;

                            // An empty config list only shows a toast and leaves the screen open,
                            // so the user can tap again.
                            if (dataObj.getData().getItems().size() <= 0) {
                                CustomToast.makeText("获取配置失败，请重试！", Toast.LENGTH_SHORT).show();
                            } else {
                                // Only the first config returned is used; the school is marked as
                                // selected before the activity finishes with RESULT_OK.
                                CloudConfig curConf = dataObj.getData().getItems().get(0);
                                SelectSchoolActivity.this.application.setCloudConfig(curConf);
                                SelectSchoolActivity.this.application.setSchoolSelected(true);
                                SelectSchoolActivity.this.setResult(RESULT_OK);
                                SelectSchoolActivity.this.finish();
                                // When the screen was not opened from login, LoginActivity is
                                // started next with "from_select_school" set to true.
                                if (!fromLogin) {
                                    Intent in = new Intent(SelectSchoolActivity.this, LoginActivity.class);
                                    in.putExtra("from_select_school", true);
                                    SelectSchoolActivity.this.startActivity(in);
                                }
                            }
                        }
                    };
                    lrc.errorMessage = "获取配置失败，请重试！";
                    lrc.loadingOnly = true;
                    // The config is requested by the tapped school's domain.
                    WhistleHttpApi.getInstance().getSchoolInfo(mySchoolInfo.getDomain(), lrc);
                }
            });
            rst.add(tmp);
        }
        return rst;
    }

    /**
     * Makes the school list visible again and clears the search flag; the search text is not
     * touched here.
     */
    void showListPanel() {
        searching = false;
        searchPanel.setVisibility(View.INVISIBLE);
        listPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (searching) {
            // Clearing the text runs the empty-text branch of the watcher, which empties the
            // results before the list panel returns.
            searchInput.setText("");
            showListPanel();
        } else {
            WhistleUtils.hideSoftInput(this);
            finish();
        }
    }

    @Override
    protected void showEnterAnimation() {
    }

    @Override
    protected void showExitAnimation() {
        // Opened from login: the screen slides out at the bottom; otherwise it fades.
        if (fromLogin) {
            overridePendingTransition(0, R.anim.act_bottom_out);
        } else {
            overridePendingTransition(R.anim.act_alpha_in, R.anim.act_alpha_out);
        }
    }

    /**
     * States of the locate header: REJECT after permission is refused, LOCATING while waiting, and
     * SUCCEED or FAILED after a fix attempt.
     */
    enum LocateState {
        REJECT,
        LOCATING,
        SUCCEED,
        FAILED,
    }
}
