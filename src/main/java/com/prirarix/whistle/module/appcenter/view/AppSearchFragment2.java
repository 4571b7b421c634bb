/*
 * Runs a live app search inside a CardManageActivity and lists the matching apps as rows that can
 * add or remove a card or open the app. Text in the search input starts a GET search when the
 * input's timeout fires or when Enter is pressed. Each result becomes a map row in the shared
 * items list behind a ContactListAdapter, with the name highlighted, an add/remove button and a
 * click that opens the app. Add and remove calls update the row and broadcast a state change. A
 * receiver applies card state changes and app-disable events from elsewhere to the same rows.
 * createContentView must run before searchApps or clearSearch, since both use the loading view and
 * adapter it creates.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.widget.AnanEditText;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.BaseFragment;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.manager.NativeAppManager;
import com.prirarix.whistle.common.utils.AnalyticsUtils;
import com.prirarix.whistle.common.utils.AppAvailabilityUtils;
import com.prirarix.whistle.common.utils.AppLaunchUtils;
import com.prirarix.whistle.common.utils.CollectionUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.common.widget.ContactListAdapter;
import com.prirarix.whistle.common.widget.SearchEditText;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * [应用搜索]
 * <p>
 * 表现: 实时搜索
 * </p>
 */
@SuppressLint("UseSparseArrays")
public final class AppSearchFragment2 extends BaseFragment {

    /**
     * Set in onAttach. Its fragment's nextSort is passed with each add-card request and each app
     * launch.
     */
    CardManageActivity activity;
    /**
     * 搜索组件
     */
    SearchEditText searchEdit;
    /**
     * 可循环利用的 [应用]列表 组件
     */
    ListView resultList;
    /**
     * Only resized by the show and hide listeners when it is set; while it is null, those
     * listeners skip the resize and only call the outer listeners.
     */
    View resultContainer;

    /**
     * Outer callbacks forwarded from the search widget's show and hide events; each may be null
     * and is checked before use.
     */
    SearchEditText.OnSearchShowListener searchOpenListener;
    SearchEditText.OnSearchHideListener searchCloseListener;
    WhistleLoadingView loadingView;

    private View rootView;
    AnanEditText searchInput;

    ContactListAdapter adapter;

    /**
     * 子条目样式
     */
    private int[] itemLayoutIds = {R.layout.item_card_manage};
    /**
     * Paired by index with itemViewIds. Index 2 holds the button's click listener and index 3 the
     * Boolean added state, and both target btn_card_add, so the view binder can turn the Boolean
     * into selected state and label.
     */
    String[] itemKeys = {"IMAGE_HEAD_PATH", "card_name", "btn_card_add", /*用于刷新开关状态*/"card_add_status", "item_click"};
    private int[] itemViewIds = {R.id.card_icon, R.id.card_name, R.id.btn_card_add, R.id.btn_card_add, R.id.container};
    /**
     * The only data source for the adapter. Searches, clearSearch, click callbacks and the
     * receiver all mutate this list and then call notifyDataSetChanged.
     */
    List<Map<String, Object>> items = new ArrayList<>();

    /**
     * 开发前缀
     */
    private final String testPrefix = "//TEST";
    /**
     * A leading //TEST or //DEV, matched without regard to case, is cut off for keyword
     * highlighting only.
     */
    private final String devPrefix = "//DEV";
    /**
     * Rows store the app id under this key for the receiver, and again under "app_id" for the
     * click callbacks' lookups.
     */
    private final String appIdKey = "APP_ID";

    /**
     * The last searched text. clearSearch resets it to "", so typing the same text again after an
     * edit still searches.
     */
    protected String keyword;
    private String searchText;

    private NativeAppManager appManager;
    /**
     * Replaced with the bean list of each non-empty search result.
     */
    private List<AppBean> allApps = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on BaseFragment having set application before this point.
        appManager = application.nativeAppManager;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a CardManageActivity; any other host throws
        // ClassCastException here.
        this.activity = (CardManageActivity) activity;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_common, container, false);

        searchEdit = (SearchEditText) rootView.findViewById(R.id.fm_search_et);
        searchInput = searchEdit.editText;
        loadingView = (WhistleLoadingView) rootView.findViewById(R.id.fm_search_loading);
        resultList = (ListView) rootView.findViewById(R.id.fm_search_lv_result);

        Map<Integer, String[]> itemKeyMaps = new HashMap<>();
        Map<Integer, int[]> itemViewIdMaps = new HashMap<>();

        itemKeyMaps.put(itemLayoutIds[0], itemKeys);
        itemViewIdMaps.put(itemLayoutIds[0], itemViewIds);

        // Binds one layout type, with keys and view ids registered under that layout's id.
        adapter = new ContactListAdapter(context, items, itemLayoutIds, itemKeyMaps, itemViewIdMaps, ImageLoaderUtils.iconOptions);
        // Handles only btn_card_add with Boolean data: selected state plus "added" or "add" label.
        // Any other pair returns false and the adapter binds it.
        adapter.viewBinder = new ContactListAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, Object textRepresentation) {
                boolean value = false;
                if (view.getId() == R.id.btn_card_add && data instanceof Boolean) {
                    view.setSelected((Boolean) data);
                    ((TextView) view).setText((Boolean) data ? getString(R.string.core_app_added) : getString(R.string.core_app_add));
                    /**
                     * 返回 true 说明已经 绑定 了 viewBinder ,无需再在外层设置 view 值
                     */
                    value = true;
                }
                return value;
            }
        };

        resultList.setAdapter(adapter);
        // Registered here and unregistered in onDestroy. It listens for card state changes and
        // app-disable events.
        BroadcastHelper.register(receiver, "com.prirarix.whistle.action_card_add_state_changed",
                "com.prirarix.whistle.action_receive_app_disable");
        // Opening search stretches the result container to fill its parent and shows the list; the
        // hide listener below undoes both.
        searchEdit.onShowListener = new SearchEditText.OnSearchShowListener() {
            @Override
            public void onSearchShow() {
                if (resultContainer != null) {
                    resultList.setVisibility(View.VISIBLE);
                    resultContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    resultContainer.requestLayout();
                }
                if (searchOpenListener != null) {
                    searchOpenListener.onSearchShow();
                }
                //打开应用搜索
                AnalyticsUtils.logEvent(context, "079", AnalyticsUtils.currentTime());
            }
        };

        searchEdit.onHideListener = new SearchEditText.OnSearchHideListener() {
            @Override
            public void onSearchHide() {
                if (resultContainer != null) {
                    resultList.setVisibility(View.GONE);
                    resultContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    resultContainer.requestLayout();
                }
                if (searchCloseListener != null) {
                    searchCloseListener.onSearchHide();
                }
            }
        };

        // Every text change clears the rows. When the timeout fires, non-blank text different from
        // keyword is searched with its trimmed form, and keyword stores the raw text.
        searchInput.setTimeoutListener(new AnanEditText.TimeoutListener() {

            @Override
            public void onTimeout(String s) {
                if (!TextUtils.isEmpty(s.trim()) && !s.trim().equals(keyword)) {
                    keyword = s;
                    searchApps(s.trim());
                }
            }

            @Override
            public void onTextChanged() {
                clearSearch();
            }
        });

        // Reacts only to the Enter key's ACTION_DOWN, so a press searches once. Blank input shows
        // a toast instead, and only while attached to an activity. Returning false lets other
        // handlers still see the key.
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String s = searchInput.getText().toString().trim();
                    if (TextUtils.isEmpty(s) && getActivity() != null) {
                        CustomToast.makeText(getActivity(), R.string.search_string_cannot_be_empty, Toast.LENGTH_SHORT).show();
                    } else {
                        clearSearch();
                        keyword = s;
                        searchApps(s);
                        WhistleUtils.hideKeyboard(context);
                    }
                }
                return false;
            }
        });

        loadingView.listener = new WhistleLoadingView.ActionListener() {
            @Override
            public void onEmptyClick(View view) {

            }

            // Retry repeats the search for keyword, which holds the text of the last started
            // search.
            @Override
            public void onRetry() {
                searchApps(keyword);
            }
        };
        return rootView;
    }

    /**
     * 搜索
     */
    protected void searchApps(String text) {
        // Moves the loading view to state 1 before the request; the callbacks below later hide it
        // or set the empty state 0.
        loadingView.setState(1);
        searchText = text;
        Locale defLocale = Locale.getDefault();
        // The length check needs at least one character after the prefix: "//testMail" upper-cases
        // to "//TESTMAIL", is longer than 6, and searchText becomes "Mail"; plain "//TEST" is kept
        // whole.
        if (text.length() > testPrefix.length() && text.toUpperCase(defLocale).startsWith(testPrefix)) {
            searchText = text.substring(testPrefix.length());
        } else if (text.length() > devPrefix.length() && text.toUpperCase(defLocale).startsWith(devPrefix)) {
            searchText = text.substring(devPrefix.length());
        }
        LoadingResponseCallback callback = new LoadingResponseCallback(loadingView) {
            @Override
            public void onSuccess(HttpTask task) {
                // The cast matches the type token the request is created with below.
                GetAllSchoolAppResultBean listBean = (GetAllSchoolAppResultBean) ((DataObject<GetAllSchoolAppResultBean>) task.result).getData();
                // Null bean, null list and empty list all clear the rows and show the empty view.
                if (listBean == null || listBean.getList_data() == null || listBean.getList_data().size() == 0) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                    loadingView.setEmptyTitle(R.string.search_results_empty);
                    loadingView.setEmptyImage(R.drawable.icon_app_or_file_empty);
                    loadingView.setState(0);
                } else {
                    // Rows are rebuilt from scratch, so nothing is kept from an earlier result.
                    loadingView.hide();
                    items.clear();
                    final List<AppBean> list = listBean.getList_data();
                    // Each bean is captured by the row's listeners, so a later click acts on that
                    // bean even after the list changes.
                    for (AppBean bean : list) {
                        Map<String, Object> map = new HashMap<>();
                        map.put(appIdKey, bean.getApp_id());
                        map.put(itemKeys[0], bean.getIcon());
                        map.put(itemKeys[1], AppAvailabilityUtils.highlightKeyword(context, bean.getApp_name(), searchText));
                        //子项 点击 添加/移除卡片
                        map.put(itemKeys[2], new ThrottleClickListener(500) {

                            @Override
                            public void onContinuousClick(View view) {
                                // The chosen call depends on the bean's current flag: an added
                                // card is deleted, otherwise it is added.
                                loadingView.setState(1);
                                if (bean.isAddCard()) {
                                    WhistleHttpApi.getInstance().delCard(bean.getApp_id(), new LoadingResponseCallback(loadingView) {

                                        @Override
                                        public void onSuccess(HttpTask task) {
                                            // Finds the row by "app_id"; the row may be gone if the
                                            // results changed meanwhile, so map may stay null.
                                            Map<String, Object> map = null;
                                            for (Map<String, Object> item : items) {
                                                if (((String) item.get("app_id")).equals(bean.getApp_id())) {
                                                    map = item;
                                                    break;
                                                }
                                            }
                                            // The bean flag is flipped even if the row is gone, so
                                            // the shared bean stays in step with the server.
                                            bean.setIsAddCard(false);
                                            if (map != null)
                                                map.put(itemKeys[3], bean.isAddCard());
                                            adapter.notifyDataSetChanged();
                                            // The broadcast carries no "data" extra, so if this
                                            // fragment's own receiver gets it, item is null and
                                            // nothing changes; other listeners can refresh.
                                            BroadcastHelper.send("com.prirarix.whistle.action_card_add_state_changed");
                                            super.onSuccess(task);
                                        }

                                        @Override
                                        public void onFailure(HttpTask task) {
                                            // Only the loading view is hidden here before the
                                            // status is checked.
                                            loadingOnly = true;
                                            if (loadingView != null)
                                                loadingView.hide();
                                            // Status 60082 shows the app-unavailable dialog, whose
                                            // confirm click removes the row and broadcasts a
                                            // change; any other status goes to the default failure
                                            // handling.
                                            if (((DataObject) task.result).getStatus() == 60082) {
                                                AppAvailabilityUtils.showAppUnavailableDialog(activity, bean.getApp_id(), new ThrottleClickListener() {
                                                    @Override
                                                    public void onContinuousClick(View view) {
                                                        Map<String, Object> map = null;
                                                        for (Map<String, Object> item : items) {
                                                            if (((String) item.get("app_id")).equals(bean.getApp_id())) {
                                                                map = item;
                                                                break;
                                                            }
                                                        }
                                                        items.remove(map);
                                                        adapter.notifyDataSetChanged();
                                                        BroadcastHelper.send("com.prirarix.whistle.action_card_add_state_changed");
                                                    }
                                                });
                                            } else {
                                                super.onFailure(task);
                                            }
                                        }
                                    });
                                } else {
                                    // Sends the host activity's fragment nextSort along with the add
                                    // request, as openApp does below.
                                    WhistleHttpApi.getInstance().addCard(bean.getApp_id(), activity.fragment.nextSort, new LoadingResponseCallback(loadingView) {

                                        @Override
                                        public void onSuccess(HttpTask task) {
                                            Map<String, Object> map = null;
                                            for (Map<String, Object> item : items) {
                                                if (((String) item.get("app_id")).equals(bean.getApp_id())) {
                                                    map = item;
                                                    break;
                                                }
                                            }
                                            bean.setIsAddCard(true);
                                            if (map != null)
                                                map.put(itemKeys[3], bean.isAddCard());
                                            adapter.notifyDataSetChanged();
                                            BroadcastHelper.send("com.prirarix.whistle.action_card_add_state_changed");
                                            super.onSuccess(task);
                                        }

                                        @Override
                                        public void onFailure(HttpTask task) {
                                            loadingOnly = true;
                                            if (loadingView != null)
                                                loadingView.hide();
                                            if (((DataObject) task.result).getStatus() == 60082) {
                                                AppAvailabilityUtils.showAppUnavailableDialog(context, bean.getApp_id(), new ThrottleClickListener() {
                                                    @Override
                                                    public void onContinuousClick(View view) {
                                                        Map<String, Object> map = null;
                                                        for (Map<String, Object> item : items) {
                                                            if (((String) item.get("app_id")).equals(bean.getApp_id())) {
                                                                map = item;
                                                                break;
                                                            }
                                                        }
                                                        items.remove(map);
                                                        adapter.notifyDataSetChanged();
                                                        BroadcastHelper.send("com.prirarix.whistle.action_card_add_state_changed");
                                                    }
                                                });
                                            } else {
                                                super.onFailure(task);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        // Starting state of the button, read by the view binder on each bind.
                        map.put(itemKeys[3], bean.isAddCard());
                        // A click anywhere on the row hides the keyboard and then launches the
                        // app.
                        map.put(itemKeys[4], new ThrottleClickListener(500) {
                            @Override
                            public void onContinuousClick(View view) {
                                WhistleUtils.hideKeyboard(context);
                                AppLaunchUtils.openApp(context, bean, activity.fragment.nextSort);
                            }
                        });
                        // Duplicate id under the key the click callbacks search by.
                        map.put("app_id", bean.getApp_id());
                        items.add(map);
                    }
                    // Updated only on a non-empty result; an empty result leaves the previous list
                    // here.
                    allApps.clear();
                    allApps.addAll(list);
                    adapter.notifyDataSetChanged();
                    // Called after the rows are ready, so the default success handling runs on the
                    // new list.
                    super.onSuccess(task);
                }
            }
        };
        // 服务端收到的是未去掉开发前缀的原始输入
        HashMap<String, String> params = new HashMap<>();
        params.put("name", text);
        params.put("type", "card");
        // Gson needs this type token to parse the generic DataObject wrapper that onSuccess casts
        // back.
        Type type = new TypeToken<DataObject<GetAllSchoolAppResultBean>>() {
        }.getType();
        // Sends a GET request with task id 400006 to the app search endpoint.
        HttpExecutor.execute(new HttpTask(400006, "m=app&a=search", params, callback, type, HttpRequest.HttpMethod.GET));
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A change with a serialized AppBean in "data" updates that row's button state;
            // without the extra it is ignored.
            if (intent.getAction().equals("com.prirarix.whistle.action_card_add_state_changed")) {
                AppBean item = (AppBean) intent.getSerializableExtra("data");
                if (item != null) {
                    Map<String, Object> newMap = null;
                    // The loop does not break, so if ids repeat the last matching row is the one
                    // used.
                    for (Map<String, Object> map : items) {
                        if (map.get(appIdKey).equals(item.getApp_id())) {
                            newMap = map;
                        }
                    }
                    if (newMap != null) {
                        newMap.put(itemKeys[3], item.isAddCard());
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.prirarix.whistle.action_receive_app_disable".equals(intent.getAction())) {
                // App disable removes the matching row and, when no rows remain, shows the same
                // empty view as an empty search.
                String appId = intent.getStringExtra("data");
                if (!TextUtils.isEmpty(appId)) {
                    Map<String, Object> newMap = null;
                    for (Map<String, Object> map : items) {
                        if (map.get(appIdKey).equals(appId)) {
                            newMap = map;
                        }
                    }
                    if (newMap != null) {
                        items.remove(newMap);
                        adapter.notifyDataSetChanged();
                        if (CollectionUtils.isEmpty(items)) {
                            loadingView.setEmptyTitle(R.string.search_results_empty);
                            loadingView.setEmptyImage(R.drawable.icon_app_or_file_empty);
                            loadingView.setState(0);
                        }
                    }
                }
            }
        }
    };

    /**
     * Called on every text change and before each Enter search, so stale rows never stay on screen
     * with new input.
     */
    protected void clearSearch() {
        loadingView.hide();
        keyword = "";
        items.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in createContentView so the receiver no longer touches this
        // fragment's views.
        BroadcastHelper.unregister(receiver);
    }
}
