/*
 * Shows a ranked, paged list of applications from the server inside the app center, with
 * pull-to-refresh, load-more on scroll and an add/remove button on each row. loadApps fetches the
 * first page at offset 0 and replaces appList. The scroll listener appends later pages at offset
 * loadedCount. Both go through requestAppPage and share totalCount, loadedCount, hasMore and the
 * footer progress bar. The adapter renders appList directly, so each change to it is followed by
 * notifyDataSetChanged on the wrapping headerAdapter. Broadcasts and NativeAppManager callbacks,
 * registered in onCreate and removed in onDestroy, patch single entries or trigger a reload.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.widget.AnanProgressBar;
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
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.listener.AppCollectClickListener;
import com.prirarix.whistle.common.manager.NativeAppManager;
import com.prirarix.whistle.common.utils.AppAvailabilityUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.adapter.ViewHolder;
import com.prirarix.whistle.common.utils.recycler.adapter.BaseListAdapter;
import com.prirarix.whistle.common.utils.recycler.wrapper.HeaderAdapter;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppListFragment extends BaseFragment {
    /**
     * Item count the server reported for the current sort and category; another page may exist
     * while loadedCount stays below it.
     */
    int totalCount;
    private RecyclerView recyclerView;
    private AppCenterFragment appCenterFragment;
    AppCenterActivity appCenterActivity;
    HeaderAdapter headerAdapter;
    SwipeRefreshLayout refreshLayout;
    LinearLayoutManager layoutManager;
    AnanProgressBar footerProgressBar;
    /**
     * Adapter position of the last visible row, updated on every scroll so onScrollStateChanged
     * can tell when the footer has been reached once scrolling stops.
     */
    int lastVisiblePosition;
    NativeAppManager nativeAppManager;
    /**
     * Number of entries received so far, sent as the offset of the next page request; loadApps
     * resets it to the first page's size.
     */
    int loadedCount;
    /**
     * Handed to appListAdapter by reference, so it is only changed in place (clear, addAll, sort)
     * and never reassigned.
     */
    List<AppBean> appList = new ArrayList<>();
    private BaseListAdapter<AppBean> appListAdapter = null;
    /**
     * Gate for load-more. It is set false while a page request is in flight, so repeated idle
     * scroll events do not start duplicate requests, and set back to true whenever another page
     * may be fetched.
     */
    boolean hasMore = false;
    /**
     * False while the first page is loading; onLayoutCompleted only hides the footer once this is
     * true.
     */
    boolean hasLoaded = false;
    /**
     * True while a reload started by swipe, broadcast, retry or empty click runs. It blocks
     * load-more and keeps the scroll position, and only a successful first-page load clears it.
     */
    boolean refreshing = false;
    /**
     * Sent as the type parameter. "popularity" rows show popularity text; "time" rows show dates
     * and new badges, and popularity broadcasts are ignored in that mode.
     */
    String sortType = "popularity";
    /**
     * Sent unchanged as the category parameter of every page request.
     */
    String category = "all";
    boolean viewCreated = false;
    public static final String TAG = AppListFragment.class.getSimpleName();

    private BroadcastReceiver appInfoReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            AppBean bean;
            // The view fields are null until createContentView has run, so broadcasts that arrive
            // earlier are dropped.
            if (AppListFragment.this.appList != null && AppListFragment.this.recyclerView != null && AppListFragment.this.headerAdapter != null) {
                if (intent.getAction().equals("com.prirarix.whistle.app_info_changed")) {
                    AppBean appBean = (AppBean) intent.getSerializableExtra("data");
                    if (appBean != null) {
                        // The loop leaves bean at the last entry whose app_id matches, or null if
                        // none does; for ids [a, b, a] and target a, bean ends at the third entry.
                        Iterator<AppBean> it = AppListFragment.this.appList.iterator();
                        bean = null;
                        while (it.hasNext()) {
                            AppBean bean2 = it.next();
                            if (!bean2.getApp_id().equals(appBean.getApp_id())) {
                                bean2 = bean;
                            }
                            bean = bean2;
                        }
                        // Only icon, name and new flag are copied into the existing entry, so its
                        // position and other fields stay as they were.
                        if (bean != null) {
                            bean.setIcon(appBean.getIcon());
                            bean.setApp_name(appBean.getApp_name());
                            bean.setNewApp(appBean.isNewApp() ? 1 : 0);
                            AppListFragment.this.headerAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (intent.getAction().equals("com.prirarix.whistle.action_receive_service_manager_edit")) {
                    // Marks the reload as a refresh so it keeps the current scroll position and
                    // blocks load-more until it succeeds.
                    AppListFragment.this.refreshing = true;
                    AppListFragment.this.refresh();
                } else if ("com.prirarix.whistle.action_service_hot_changed".equals(intent.getAction())) {
                    AppBean appBean2 = (AppBean) intent.getSerializableExtra("data");
                    // Popularity updates are ignored in time order, where rows show dates instead
                    // of popularity.
                    if (appBean2 != null && !"time".equals(AppListFragment.this.sortType)) {
                        Iterator<AppBean> it2 = AppListFragment.this.appList.iterator();
                        bean = null;
                        while (it2.hasNext()) {
                            AppBean bean3 = it2.next();
                            if (!bean3.getApp_id().equals(appBean2.getApp_id())) {
                                bean3 = bean;
                            }
                            bean = bean3;
                        }
                        if (bean != null) {
                            bean.setPopularity(appBean2.getPopularity());
                            // Keep the list ordered by popularity, highest first
                            Collections.sort(AppListFragment.this.appList, new Comparator() {
                                @Override
                                public final int compare(Object obj, Object obj2) {
                                    // Descending order: for popularities "12" (obj) and "30"
                                    // (obj2) this returns 30 - 12 = 18, a positive value, so the
                                    // "30" entry sorts first.
                                    return Integer.parseInt(((AppBean) obj2).getPopularity()) - Integer.parseInt(((AppBean) obj).getPopularity());
                                }
                            });
                            AppListFragment.this.headerAdapter.notifyDataSetChanged();
                        }
                    }
                } else if ("com.prirarix.whistle.action_receive_app_disable".equals(intent.getAction())) {
                    // Reloads the first page as a refresh, like the service-manager broadcast
                    // above.
                    AppListFragment.this.reloadOnAppDisabled();
                }
            }
        }
    };
    /**
     * Formats cs_mtime for the row text whenever sortType is not "popularity".
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Only collection changes affect this list; the status and app callbacks are left empty.
     */
    private NativeAppManager.AppStateListener nativeAppListener = new NativeAppManager.AppStateListener() {
        @Override
        public final void onAppStatusChanged(String str, boolean z) {
        }

        @Override
        public final void onAppChanged(AppBean appBean, boolean z) {
        }

        @Override
        public final void onCollectionChanged(String str, boolean z) {
            AppBean bean;
            if (AppListFragment.this.appList != null) {
                Iterator<AppBean> it = AppListFragment.this.appList.iterator();
                bean = null;
                while (it.hasNext()) {
                    AppBean bean2 = it.next();
                    if (!bean2.getApp_id().equals(str)) {
                        bean2 = bean;
                    }
                    bean = bean2;
                }
                // The redraw is skipped when the entry already has the reported collection state.
                if (bean != null && z != bean.isCollection()) {
                    bean.setIscollection(z);
                    AppListFragment.this.headerAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an AppCenterActivity; any other activity fails this cast with
        // ClassCastException.
        this.appCenterActivity = (AppCenterActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens in onCreate and is undone in onDestroy, so it spans the fragment's
        // whole life, not only the life of its view.
        this.nativeAppManager = this.application.nativeAppManager;
        if (this.nativeAppManager != null) {
            this.nativeAppManager.registerListener(this.nativeAppListener);
        }
        BroadcastHelper.register(this.appInfoReceiver, "com.prirarix.whistle.app_info_changed", "com.prirarix.whistle.action_receive_service_manager_edit", "com.prirarix.whistle.action_receive_app_disable", "com.prirarix.whistle.action_service_hot_changed");
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.app_center_list_layout, null);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.app_lv);
        this.layoutManager = new LinearLayoutManager(this.hostActivity) {
            @Override
            public final void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                // Runs after each layout. Once the first page is in, and both the first and the
                // last adapter item (footer included) are on screen, the list fits without
                // scrolling, so the footer is hidden.
                if (AppListFragment.this.hasLoaded && AppListFragment.this.layoutManager.findFirstVisibleItemPosition() == 0 && AppListFragment.this.layoutManager.findLastVisibleItemPosition() == AppListFragment.this.headerAdapter.getItemCount() - 1) {
                    AppListFragment.this.footerProgressBar.setVisibility(8);
                }
            }
        };
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        this.refreshLayout.setColorSchemeResources(R.color.pull_refresh_color_1);
        this.loadingView.setEmptyImage(R.drawable.icon_app_or_file_empty);
        this.loadingView.setEmptyTitle(R.string.content_is_null);
        // Maps the server's category keys to display labels for each row's category text.
        Map<String, String> categoryMap = new HashMap<>();
        categoryMap.put("all", getResources().getString(R.string.app_category_all));
        categoryMap.put("study", getResources().getString(R.string.app_category_study));
        categoryMap.put("life", getResources().getString(R.string.app_category_life));
        categoryMap.put("social", getResources().getString(R.string.app_category_social));
        categoryMap.put("fun", getResources().getString(R.string.app_category_fun));
        categoryMap.put("office", getResources().getString(R.string.app_category_office));
        // The parent must be an AppCenterFragment. loadApps calls onLoadStart on it, so no load
        // can start before this assignment.
        this.appCenterFragment = (AppCenterFragment) getParentFragment();
        // Badge images for the first three ranks, indexed by adapter position 0 to 2.
        final int[] topResIds = new int[3];
        topResIds[0] = R.drawable.icon_service_top_first;
        topResIds[1] = R.drawable.icon_service_top_second;
        topResIds[2] = R.drawable.icon_service_top_third;
        this.appListAdapter = new BaseListAdapter(this.hostActivity, R.layout.service_center_item, this.appList) {
            @Override
            protected final void convert(ViewHolder holder, Object o, final int position) {
                int resId;
                final AppBean appBean = (AppBean) o;
                // Positions 0 to 2 show a badge image; later rows show the rank as text, position
                // plus one, so position 3 reads "4".
                if (position < 3) {
                    holder.setVisible(R.id.iv_top, true);
                    ((ImageView) holder.getView(R.id.iv_top)).setImageResource(topResIds[position]);
                    holder.setVisible(R.id.tv_top, false);
                } else {
                    holder.setVisible(R.id.iv_top, false);
                    holder.setVisible(R.id.tv_top, true);
                    holder.setText(R.id.tv_top, "" + (position + 1));
                    // Ranks of 100 and more (position 99 and up) have three digits, so they get a
                    // 12 dp font instead of 16 dp; unit 1 is TypedValue.COMPLEX_UNIT_DIP.
                    if (position > 98) {
                        resId = 12;
                    } else {
                        resId = 16;
                    }
                    ((TextView) holder.getView(R.id.tv_top)).setTextSize(1, resId);
                }
                holder.setText(R.id.app_name, appBean.getApp_name());
                // Popularity order shows the popularity label and value. Any other order shows the
                // date, with cs_mtime in seconds multiplied by 1000 into the milliseconds
                // SimpleDateFormat works with.
                String describe = AppListFragment.this.sortType.equals("popularity") ? AppListFragment.this.getResources().getString(R.string.popularity) + " " + appBean.getAppPopularity() : AppListFragment.this.dateFormat.format(Long.valueOf(appBean.getCs_mtime() * 1000L));
                holder.setText(R.id.app_describe, describe);
                // A category missing from categoryMap falls back to a fixed label.
                String category = categoryMap.containsKey(appBean.getCategory()) ? categoryMap.get(appBean.getCategory()) : "其它";
                holder.setText(R.id.app_category, category);
                holder.setImageUrl(R.id.app_icon, appBean.getIcon());
                // The new badge is only updated in time order.
                if (AppListFragment.this.sortType.equals("time")) {
                    holder.setVisible(R.id.app_new_tip_bg, appBean.isNewApp());
                }
                // The button's selected state and its text both follow whether the entry is
                // collected.
                holder.setSelected(R.id.app_add_icon, appBean.isCollection());
                holder.setText(R.id.app_add_icon, appBean.isCollection() ? AppListFragment.this.getString(R.string.core_app_added) : AppListFragment.this.getString(R.string.core_app_add));
                holder.setOnClickListener(R.id.container, new ThrottleClickListener(500) {
                    @Override
                    public final void onContinuousClick(View v) {
                        // Opens the detail screen with the entry's id, name and new flag, using
                        // request code 194.
                        Intent intent = new Intent(AppListFragment.this.hostActivity, AppDetailActivity.class);
                        intent.putExtra("app_id", appBean.getApp_id());
                        intent.putExtra("app_name", appBean.getApp_name());
                        intent.putExtra("app_is_new", appBean.isNewApp());
                        AppListFragment.this.startActivityForResult(intent, 194);
                    }
                });
                // The collect button is bound to this row's AppBean, so each callback below reads
                // and updates that entry.
                holder.setOnClickListener(R.id.app_add_icon, new AppCollectClickListener(appBean, AppListFragment.this.hostActivity, AppListFragment.this.nativeAppManager) {
                    @Override
                    public final void onRequestStart() {
                        // The activity's loading view is only shown when a network is present.
                        if (WhistleUtils.checkNetwork((Context) AppListFragment.this.hostContext)) {
                            AppListFragment.this.appCenterActivity.setLoadingViewState(1);
                        }
                    }

                    @Override
                    public final void onSuccess() {
                        super.onSuccess();
                        // Starts as the cancel message and becomes add_succeed below when the
                        // entry is collected after the parent onSuccess.
                        int i = R.string.cancel_succeed;
                        // After super.onSuccess, appBean.isCollection() drives the clicked
                        // button's selected state, its text and which toast is shown.
                        this.clickedView.setSelected(this.appBean.isCollection());
                        ((TextView) this.clickedView).setText(this.appBean.isCollection() ? AppListFragment.this.getString(R.string.core_app_added) : AppListFragment.this.getString(R.string.core_app_add));
                        Context c = AppListFragment.this.hostContext;
                        if (this.appBean.isCollection()) {
                            i = R.string.add_succeed;
                        }
                        CustomToast.makeText(c, i, 0).show();
                        AppListFragment.this.appCenterActivity.dismissLoadingView();
                    }

                    @Override
                    public final void onFailure(DataObject<Object> dataObject) {
                        super.onFailure(dataObject);
                        // Status 60082 is passed to AppAvailabilityUtils with the app id; any
                        // other failure shows the server message.
                        if (dataObject.getStatus() == 60082) {
                            AppAvailabilityUtils.handleAppUnavailable(AppListFragment.this.hostActivity, this.appBean.getApp_id(), null);
                        } else {
                            Context c = AppListFragment.this.hostContext;
                            CustomToast.makeText(dataObject.getMsg(), 0).show();
                        }
                        // Both outcomes dismiss the loading view shown in onRequestStart.
                        AppListFragment.this.appCenterActivity.dismissLoadingView();
                    }
                });
            }
        };
        // The list adapter is wrapped so a footer can follow the last entry. Positions and counts
        // used elsewhere come from headerAdapter and include that footer.
        this.headerAdapter = new HeaderAdapter<>(this.appListAdapter);
        this.footerProgressBar = new AnanProgressBar(this.hostActivity);
        this.footerProgressBar.hideDivider();
        this.footerProgressBar.setFooterState(R.string.pull_up_more);
        this.footerProgressBar.setBackgroundColorRes(R.color.act_bg);
        // Hidden until the first load decides whether more pages exist; 8 is View.GONE and 0 is
        // View.VISIBLE.
        this.footerProgressBar.setVisibility(8);
        HeaderAdapter adapter = this.headerAdapter;
        AnanProgressBar footer = this.footerProgressBar;
        // Register the progress bar as a footer view of the wrapped adapter
        adapter.footerViews.put(adapter.footerViews.size() + 200000, footer);
        this.recyclerView.setAdapter(this.headerAdapter);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded on each scroll step and read when scrolling goes idle.
                AppListFragment.this.lastVisiblePosition = AppListFragment.this.layoutManager.findLastVisibleItemPosition();
            }

            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more fires only when scrolling has stopped (state 0), the last item (the
                // footer) is visible, another page exists and no refresh is running.
                if (AppListFragment.this.hasMore && newState == 0 && AppListFragment.this.lastVisiblePosition + 1 == AppListFragment.this.headerAdapter.getItemCount() && !AppListFragment.this.refreshing) {
                    // Without a network, the footer goes back to the pull-up state and hasMore
                    // stays true, so the next scroll to the end tries again.
                    if (!WhistleUtils.isNetworkAvailable((Context) AppListFragment.this.hostActivity)) {
                        CustomToast.showResource(AppListFragment.this.hostActivity, R.string.network_Unavailable);
                        AppListFragment.this.hasMore = true;
                        AppListFragment.this.footerProgressBar.setVisibility(0);
                        AppListFragment.this.footerProgressBar.setFooterState(R.string.pull_up_more);
                        return;
                    }
                    // Cleared before the request so later idle events cannot start a second
                    // request for the same offset.
                    AppListFragment.this.hasMore = false;
                    AppListFragment.this.footerProgressBar.setFooterState(R.string.loading_wait);
                    // The offset is loadedCount. With a total of 45, the first page leaves it at
                    // 20. This request adds items 20 to 39 and brings it to 40, still below 45, so
                    // hasMore is set again. The next request adds 5 and reaches 45, which shows
                    // no_more.
                    AppListFragment.this.requestAppPage(AppListFragment.this.loadedCount, new ResponseCallback() {
                        @Override
                        public final void onResult(HttpTask httpTask) {
                            DataObject dataObject = (DataObject) httpTask.result;
                            if (dataObject.isOk() && ((GetAllSchoolAppResultBean) dataObject.getData()).getList_data() != null) {
                                GetAllSchoolAppResultBean getAllSchoolAppResultBean = (GetAllSchoolAppResultBean) dataObject.getData();
                                AppListFragment.this.totalCount = getAllSchoolAppResultBean.getTotal();
                                final List<AppBean> newAppList = getAllSchoolAppResultBean.getList_data();
                                LogUtils.debug("devlog", AppListFragment.this.getLogPrefix(AppListFragment.this.application) + "total=" + getAllSchoolAppResultBean.getTotal() + "   current=" + AppListFragment.this.loadedCount);
                                // New entries are appended to the existing list, so earlier pages
                                // and their positions stay in place.
                                AppListFragment.this.appList.addAll(newAppList);
                                AppListFragment.this.loadedCount = AppListFragment.this.loadedCount + newAppList.size();
                                if (AppListFragment.this.loadedCount < AppListFragment.this.totalCount) {
                                    AppListFragment.this.hasMore = true;
                                    AppListFragment.this.footerProgressBar.setVisibility(0);
                                    AppListFragment.this.footerProgressBar.setFooterState(R.string.pull_up_more);
                                } else {
                                    AppListFragment.this.hasMore = false;
                                    // The no_more footer is only shown when the layout manager
                                    // reports it can scroll vertically.
                                    if (AppListFragment.this.layoutManager.canScrollVertically()) {
                                        AppListFragment.this.footerProgressBar.setFooterState(R.string.no_more);
                                        AppListFragment.this.footerProgressBar.setVisibility(0);
                                    }
                                }
                                AppListFragment.this.headerAdapter.notifyDataSetChanged();
                                // The page goes to appDataManager through the application's
                                // handler, so it runs in a later message rather than inside this
                                // callback.
                                AppListFragment.this.application.getHandler().post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        AppListFragment.this.application.appDataManager.updateApps(newAppList);
                                    }
                                });
                            } else {
                                // A failed request or a missing list restores hasMore and the
                                // pull-up footer, so the same offset is requested on the next
                                // scroll.
                                AppListFragment.this.hasMore = true;
                                AppListFragment.this.footerProgressBar.setVisibility(0);
                                AppListFragment.this.footerProgressBar.setFooterState(R.string.pull_up_more);
                            }
                        }
                    });
                }
            }
        });
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // Marks a refresh so loadApps keeps the scroll position; the spinner is stopped
                // right away and the activity's loading view shows progress instead.
                AppListFragment.this.refreshing = true;
                AppListFragment.this.refresh();
                AppListFragment.this.refreshLayout.setRefreshing(false);
            }
        });
        this.viewCreated = true;
        loadApps(false);
        return rootView;
    }

    /**
     * Reloads from the first page without a toast on missing network; callers set refreshing first
     * when the scroll position should be kept.
     */
    public final void refresh() {
        loadApps(false);
    }

    /**
     * Same reload as refresh, with refreshing set here.
     */
    public final void reloadOnAppDisabled() {
        this.refreshing = true;
        loadApps(false);
    }

    /**
     * Replaces the list with the first page. Success updates totalCount, loadedCount, hasMore, the
     * footer and the empty view; failure leaves the current entries in place.
     */
    public final void loadApps(final boolean reportError) {
        // When the network check fails, no request is made; reportError, set by the retry and
        // empty callbacks, adds a toast.
        if (!WhistleUtils.checkNetworkWithLoadingView(this.hostActivity, this.appCenterActivity.getAnanLoadingView())) {
            if (reportError) {
                CustomToast.showResource(this.hostActivity, R.string.network_Unavailable);
                return;
            }
            return;
        }
        this.appCenterFragment.onLoadStart();
        // hasLoaded false stops onLayoutCompleted from hiding the footer while this load is
        // pending.
        this.hasLoaded = false;
        this.appCenterActivity.setLoadingViewState(1);
        // Always starts at offset 0; earlier pages are dropped only once the response succeeds.
        requestAppPage(0, new ResponseCallback() {
            @Override
            public final void onResult(HttpTask httpTask) {
                DataObject dataObject = (DataObject) httpTask.result;
                if (!dataObject.isOk()) {
                    // The missing-network toast is only shown for refreshes.
                    if (AppListFragment.this.refreshing && !WhistleUtils.isNetworkAvailable((Context) AppListFragment.this.hostActivity)) {
                        CustomToast.makeText(AppListFragment.this.hostActivity, R.string.network_Unavailable, 0).show();
                    }
                    if (WhistleUtils.isNetworkAvailable((Context) AppListFragment.this.hostActivity)) {
                        // With a network, status 408 puts the loading view into state 2, and any
                        // other error shows the server message and dismisses it; without a
                        // network, state 2 is used as well.
                        if (dataObject.getStatus() == 408) {
                            AppListFragment.this.appCenterActivity.setLoadingViewState(2);
                        } else {
                            AppCenterActivity activity = AppListFragment.this.appCenterActivity;
                            CustomToast.showText(dataObject.getMsg());
                            AppListFragment.this.appCenterActivity.dismissLoadingView();
                        }
                    } else {
                        AppListFragment.this.appCenterActivity.setLoadingViewState(2);
                    }
                } else {
                    GetAllSchoolAppResultBean getAllSchoolAppResultBean = (GetAllSchoolAppResultBean) dataObject.getData();
                    AppListFragment.this.totalCount = getAllSchoolAppResultBean.getTotal();
                    List list_data = getAllSchoolAppResultBean.getList_data();
                    // A null list is treated like a failure: the loading view goes to state 2 and
                    // the old entries stay.
                    if (list_data == null) {
                        AppListFragment.this.appCenterActivity.setLoadingViewState(2);
                        return;
                    }
                    AppListFragment.this.loadedCount = list_data.size();
                    // Cleared and refilled in place because the adapter holds this same list
                    // object.
                    AppListFragment.this.appList.clear();
                    AppListFragment.this.appList.addAll(list_data);
                    AppListFragment.this.headerAdapter.notifyDataSetChanged();
                    AppListFragment.this.hasLoaded = true;
                    // With a page of 20 and a total of 45, 20 < 45 sets hasMore; with a total of
                    // 20 or less, the no_more footer is shown instead.
                    if (AppListFragment.this.appList.size() < AppListFragment.this.totalCount) {
                        AppListFragment.this.hasMore = true;
                        AppListFragment.this.footerProgressBar.setVisibility(0);
                        AppListFragment.this.footerProgressBar.setFooterState(R.string.pull_up_more);
                    } else {
                        AppListFragment.this.hasMore = false;
                        AppListFragment.this.footerProgressBar.setFooterState(R.string.no_more);
                        AppListFragment.this.footerProgressBar.setVisibility(0);
                    }
                    // A refresh keeps the current scroll position; other loads jump to the top.
                    if (!AppListFragment.this.refreshing) {
                        AppListFragment.this.layoutManager.scrollToPosition(0);
                    }
                    // An empty first page shows the empty view; any entries hide it.
                    if (list_data.size() <= 0) {
                        AppListFragment.this.showEmptyView(0);
                    } else {
                        AppListFragment.this.hideEmptyView();
                    }
                    AppListFragment.this.appCenterActivity.dismissLoadingView();
                    if (AppListFragment.this.refreshing) {
                        AppListFragment.this.refreshLayout.setRefreshing(false);
                    }
                    // Reset only after a successful load; the failure branches leave it as it was.
                    AppListFragment.this.refreshing = false;
                    AppListFragment.this.application.getHandler().post(new Runnable() {
                        @Override
                        public final void run() {
                            AppListFragment.this.application.appDataManager.updateApps(list_data);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends a GET for one page of applications. currentPage is sent as the offset, an item index
     * rather than a page number, with a fixed limit of 20. Type and category are read from
     * sortType and category at call time, so changing those fields affects the next request. The
     * TypeToken captures the generic type, so the response is parsed into
     * DataObject<GetAllSchoolAppResultBean>, and listener receives the HttpTask holding it in
     * result.
     */
    protected final void requestAppPage(int currentPage, ResponseCallback listener) {
        WhistleHttpApi.getInstance(this.hostActivity);
        String type = this.sortType;
        String category = this.category;
        HashMap<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(currentPage));
        params.put("limit", "20");
        params.put("list_type", "opening");
        params.put("type", type);
        params.put("category", category);
        Type resultType = new TypeToken<DataObject<GetAllSchoolAppResultBean>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(400001, "m=app&a=opening", params, listener, resultType, HttpRequest.HttpMethod.GET));
    }

    @Override
    protected final void setupLoadingView() {
        this.refreshing = false;
        setLoadingViewListener(new WhistleLoadingView.ActionListener() {
            @Override
            public final void onRetry() {
                AppListFragment.this.refreshing = true;
                AppListFragment.this.loadApps(true);
            }

            @Override
            public final void onEmptyClick(View view) {
                AppListFragment.this.refreshing = true;
                AppListFragment.this.loadApps(true);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.nativeAppManager != null) {
            this.nativeAppManager.unregisterListener(this.nativeAppListener);
        }
        BroadcastHelper.unregister(this.appInfoReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
