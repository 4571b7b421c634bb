/*
 * Keeps two card lists, the ones the user has added and the ones still available, and shows them
 * in one list: added rows, then a single "more" separator row, then available rows. loadData
 * requests the added list first and then the enabled list, and refreshList rebuilds the row maps
 * from both. Each row's button calls the add or delete API. On success it moves the bean between
 * the two lists on the device, so the screen updates without a reload. A broadcast receiver
 * reloads when cards change elsewhere. The changed flag makes onDestroy announce any change, and
 * the host activity's sort button is enabled or hidden to match the lists.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.BaseFragment;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.CardListResultBean;
import com.prirarix.whistle.common.http.CardListObservables;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.utils.AppAvailabilityUtils;
import com.prirarix.whistle.common.utils.AnalyticsUtils;
import com.prirarix.whistle.common.utils.CardPageUtils;
import com.prirarix.whistle.common.utils.CollectionUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.common.widget.ContactListAdapter;
import com.prirarix.whistle.common.widget.FanrRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

public class CardManageFragment extends BaseFragment {

    /**
     * Each item type is an index into itemLayouts, and every row map carries it under "itemType"
     * so the adapter picks its layout.
     */
    private final int                normalItemType = 0;
    private final int                moreItemType   = 1;

    private final String             cardIdKey      = "card_id";

    private FanrRefreshListView      listView;

    /**
     * Created in createContentView; refreshList clears it in place because the adapter holds this
     * same list.
     */
    private List<Map<String, Object>> items          = null;
    /**
     * Package-private because CardManageActivity passes it to the sort screen.
     */
    List<AppBean>                    addedApps      = new ArrayList<AppBean>();
    private List<AppBean>            availableApps  = new ArrayList<AppBean>();

    private ContactListAdapter       adapter        = null;

    private CardManageActivity       activity;
    private View                     emptyView;
    /**
     * Set by any add, remove or broadcast reload, so onDestroy knows whether to tell the main
     * screen.
     */
    private boolean                  changed;

    /**
     * Sort value for the next added card: one less than the sort of the last added card. It starts
     * at 0 when nothing is loaded.
     */
    int                              nextSort       = 0;
    private int                      itemLayouts[]  = { R.layout.item_card_manage,
            R.layout.item_card_manage_more };
    /**
     * itemKeys and itemViewIds are parallel: the value under key i is bound to view id i. The add
     * button gets both the click listener and the added status, which viewBinder turns into
     * selection state and text.
     */
    private String                   itemKeys[]     = { "IMAGE_HEAD_PATH", "card_name",
            "btn_card_add",
            "card_add_status", "item_click", "item_divider" };
    private int                      itemViewIds[]  = { R.id.card_icon, R.id.card_name, R.id.btn_card_add,
            R.id.btn_card_add, R.id.container, R.id.v_item_divider };

    

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (CardManageActivity) activity;
        // Registered when attached and unregistered in onDestroy. Both actions reload the lists.
        BroadcastHelper.register(receiver, "com.prirarix.whistle.action_card_add_state_changed",
                "com.prirarix.whistle.action_receive_card_sort_edit");
    }

    /**
     * failToast chooses whether an unavailable network shows a toast; the first load passes false.
     */
    public final void loadData(final boolean failToast) {
        // The check receives the activity's loading view, so with no network it returns before any
        // request is made.
        if (!WhistleUtils.checkNetwork(baseActivity, activity.getAnanLoadingView())) {
            if (failToast) {
                CustomToast.showResource(baseActivity, R.string.network_Unavailable);
            }
            return;
        }
        activity.dismissLoadingView();
        activity.setLoadingViewState(1);
        CardListObservables.getAddedCardList().flatMap(new Function<DataObject<CardListResultBean>, Observable<DataObject<CardListResultBean>>>() {

            @Override
            public Observable<DataObject<CardListResultBean>> apply(DataObject<CardListResultBean> dataObject) throws Exception {
                // A failed first response leaves addedApps as it was, but the enabled list is
                // still requested.
                if (dataObject.isOk()) {
                    List<AppBean> appList = dataObject.getData().getList_data();
                    if (!CollectionUtils.isEmpty(appList)) {
                        addedApps.clear();
                        for (AppBean appBean : appList) {
                            appBean.setIsAddCard(true);
                            addedApps.add(appBean);
                        }
                        // Assumes the server returns added cards in descending sort order.
                        // Example: sorts 10, 9, 8 give nextSort 7.
                        nextSort = addedApps.get(addedApps.size() - 1).getSort() - 1;
                    } else {
                        addedApps.clear();
                    }
                }
                return CardListObservables.getEnableCardList();
            }
        }).subscribe(new Consumer<DataObject<CardListResultBean>>() {
            @Override
            public void accept(DataObject<CardListResultBean> datBean) throws Exception {
                if (datBean.isOk()) {
                    List<AppBean> appList = datBean.getData().getList_data();
                    // Replaced in full on each load, so no duplicates build up between reloads.
                    availableApps.clear();
                    availableApps.addAll(appList);
                    refreshList();

                    activity.dismissLoadingView();
                } else {
                    // request timed out
                    if (408 == datBean.getStatus()) {
                        activity.setLoadingViewState(5);
                    } else {
                        CustomToast.showText(datBean.getMsg());
                        activity.dismissLoadingView();
                    }
                }
            }
        });
    }

    /**
     * Rebuilds every row from scratch, so callers only need to change addedApps or availableApps
     * and then call it.
     */
    private void refreshList() {
        // If both lists are empty, the sort button is hidden and state view 0 is shown in place of
        // the list.
        if (CollectionUtils.isEmpty(addedApps) && CollectionUtils.isEmpty(availableApps)) {
            activity.setRightViewVisible(false);
            showStateView(0);
        } else {
            activity.setRightViewVisible(true);
            hideStateView();
            items.clear();
            if (!CollectionUtils.isEmpty(addedApps)) {
                for (int i = 0; i < addedApps.size(); i++) {
                    AppBean appBean = addedApps.get(i);
                    // true marks the last row of a section, and viewBinder hides that row's
                    // divider.
                    if (i == addedApps.size() - 1) {
                        items.add(buildItem(appBean, true));
                    } else {
                        items.add(buildItem(appBean, false));
                    }
                }
            }
            // Sorting needs at least two added cards: size 1 disables the button, size 2 enables
            // it.
            activity.setRightViewEnable(addedApps.size() > 1);

            if (!CollectionUtils.isEmpty(availableApps)) {
                // The separator row holds only its type. Its layout maps to empty key and view id
                // arrays, so nothing is bound to it.
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("itemType", moreItemType);
                items.add(item);
            }

            if (!CollectionUtils.isEmpty(availableApps)) {
                for (int i = 0; i < availableApps.size(); i++) {
                    AppBean appBean = availableApps.get(i);
                    if (i == availableApps.size() - 1) {
                        items.add(buildItem(appBean, true));
                    } else {
                        items.add(buildItem(appBean, false));
                    }
                }
            }

            // The header's empty view appears when nothing is added, even if available cards are
            // listed.
            if (CollectionUtils.isEmpty(addedApps)) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_card_manage_layout, null);
        listView = (FanrRefreshListView) mainView.findViewById(R.id.service_lv);

        // The header holds emptyView, so it always stays above the rows.
        View headerView = LayoutInflater.from(baseActivity).inflate(R.layout.head_vew_card_manage, null);
        emptyView = headerView.findViewById(R.id.head_empty_view);
        listView.addHeaderView(headerView);

        Map<Integer, String[]> dataKeys = new HashMap<Integer, String[]>();
        Map<Integer, int[]> viewIds = new HashMap<Integer, int[]>();

        dataKeys.put(itemLayouts[normalItemType], itemKeys);
        dataKeys.put(itemLayouts[moreItemType], new String[0]);

        viewIds.put(itemLayouts[normalItemType], itemViewIds);
        viewIds.put(itemLayouts[moreItemType], new int[0]);

        items = new ArrayList<Map<String, Object>>();
        // The adapter chooses a layout per row and binds each key to its view id; viewBinder
        // handles values that need more than the default binding.
        adapter = new ContactListAdapter(baseActivity, items, itemLayouts, dataKeys, viewIds,
                ImageLoaderUtils.defaultOptions);

        adapter.viewBinder = new ContactListAdapter.ViewBinder() {

            @Override
            public boolean setViewValue(View view, Object data, Object textRepresentation) {
                // Returning true means the view was handled here; returning false leaves the value
                // to the adapter's default binding.
                if (view.getId() == R.id.btn_card_add && data instanceof Boolean) {
                    view.setSelected((Boolean) data);
                    ((TextView) view)
                            .setText((Boolean) data ? R.string.app_card_already_add
                                    : R.string.app_card_add);
                    return true;
                }
                if (view.getId() == R.id.v_item_divider && data instanceof Boolean) {
                    // bottomLine true hides the divider, so the last row of each section has no
                    // line under it.
                    view.setVisibility((Boolean) data ? View.GONE : View.VISIBLE);
                    return true;
                }
                return false;
            }
        };
        listView.setAdapter(adapter);
        // Loads as soon as the views exist, with no toast on network failure.
        loadData(false);
        return mainView;
    }

    /**
     * The listeners capture the app bean, so a click always acts on the card that built the row,
     * even after the lists change.
     */
    private Map<String, Object> buildItem(final AppBean app, boolean bottomLine) {
        Map<String, Object> item = new HashMap<String, Object>();
        item.put(itemKeys[0], app.getIcon());
        item.put(itemKeys[1], app.getApp_name());
        item.put(itemKeys[2], new ThrottleClickListener(500) {

            @Override
            public void onContinuousClick(View v) {
                // With no network the click does nothing.
                if (WhistleUtils.isNetworkAvailable(baseActivity)) {
                    showStateView(1);
                    if (app.isAddCard()) {
                        WhistleHttpApi.getInstance().delCard(app.getApp_id(),
                                new LoadingResponseCallback(loadingView) {
                                    @Override
                                    public void onSuccess(HttpTask task) {
                                        AppBean data = null;
                                        // Finds the entry in addedApps whose id matches. If none
                                        // is found, the list is not changed.
                                        for (AppBean appBean : addedApps) {
                                            if (app.getApp_id().equals(appBean.getApp_id())) {
                                                data = appBean;
                                            }
                                        }
                                        if (data != null) {
                                            addedApps.remove(data);
                                            // The captured bean, not the found one, is marked as
                                            // not added and moved to availableApps, so it shows up
                                            // in the available section.
                                            app.setIsAddCard(false);
                                            availableApps.add(app);
                                            refreshList();
                                            changed = true;
                                        }
                                        // The base callback runs after the lists are updated.
                                        super.onSuccess(task);
                                    }

                                    @Override
                                    public void onFailure(HttpTask task) {
                                        hideStateView();
                                        // For status 60082 the base failure handling is skipped.
                                        // If the card is still in addedApps, a dialog is shown,
                                        // and confirming it drops the card from the list without
                                        // adding it to the available list.
                                        if (((DataObject) task.result).getStatus() == 60082) {
                                            AppBean data = null;
                                            for (AppBean appBean : addedApps) {
                                                if (app.getApp_id().equals(appBean.getApp_id())) {
                                                    data = appBean;
                                                }
                                            }
                                            final AppBean appBean = data;
                                            if (appBean != null) {
                                                AppAvailabilityUtils.showUnavailableDialog(activity, app.getApp_id(),
                                                        new ThrottleClickListener() {

                                                            @Override
                                                            public void onContinuousClick(View v) {
                                                                addedApps.remove(appBean);
                                                                refreshList();
                                                                changed = true;
                                                            }
                                                        });
                                            }

                                        } else {
                                            super.onFailure(task);
                                        }
                                    }
                                });
                        AnalyticsUtils.onEvent(activity, "078",
                                AnalyticsUtils.createAppParams(app.getApp_name()));
                    } else {
                        // The new card is sent with the current nextSort, so it goes after the
                        // existing added cards.
                        WhistleHttpApi.getInstance().addCard(app.getApp_id(), nextSort,
                                new LoadingResponseCallback(loadingView) {
                                    @Override
                                    public void onSuccess(HttpTask task) {
                                        AppBean data = null;
                                        for (AppBean appBean : availableApps) {
                                            if (app.getApp_id().equals(appBean.getApp_id())) {
                                                data = appBean;
                                            }
                                        }
                                        if (data != null) {
                                            // Removes the captured bean, which matches only if it
                                            // is the same object as the found entry.
                                            availableApps.remove(app);
                                            app.setIsAddCard(true);
                                            app.setSort(nextSort);
                                            addedApps.add(app);
                                            refreshList();
                                            changed = true;
                                            // Recalculated from the card just added. Example:
                                            // added with sort 7, so nextSort becomes 6.
                                            nextSort = addedApps.get(addedApps.size() - 1).getSort() - 1;
                                        }
                                        super.onSuccess(task);
                                    }

                                    @Override
                                    public void onFailure(HttpTask task) {
                                        hideStateView();
                                        // Same 60082 handling as for delete, but here the
                                        // confirmation drops the card from availableApps.
                                        if (((DataObject) task.result).getStatus() == 60082) {
                                            AppBean data = null;
                                            for (AppBean appBean : availableApps) {
                                                if (app.getApp_id().equals(appBean.getApp_id())) {
                                                    data = appBean;
                                                }
                                            }
                                            final AppBean appBean = data;
                                            if (appBean != null) {
                                                AppAvailabilityUtils.showUnavailableDialog(activity,
                                                        appBean.getApp_id(),
                                                        new ThrottleClickListener() {

                                                            @Override
                                                            public void onContinuousClick(View v) {
                                                                availableApps.remove(appBean);
                                                                refreshList();
                                                                changed = true;
                                                            }
                                                        });
                                            }

                                        } else {
                                            super.onFailure(task);
                                        }
                                    }
                                });
                        AnalyticsUtils.onEvent(activity, "077",
                                AnalyticsUtils.createAppParams(app.getApp_name()));
                    }
                }
            }
        });
        // The added status drives the button's selected state and its text through viewBinder.
        item.put(itemKeys[3], app.isAddCard());
        item.put(itemKeys[4], new ThrottleClickListener(500) {

            @Override
            public void onContinuousClick(View v) {
                // Opens the card's page and passes nextSort, so the card can be added from there
                // with the same ordering.
                CardPageUtils.openCardPage(baseActivity, app, nextSort);
                AnalyticsUtils.onEvent(activity, "080",
                        AnalyticsUtils.createAppParams(app.getApp_name()));
            }
        });
        item.put(itemKeys[5], bottomLine);
        item.put("itemType", normalItemType);
        // The card id is stored on the row but not bound to any view.
        item.put(cardIdKey, app.getApp_id());
        return item;
    }

    /**
     * Both actions reload both lists and mark the data as changed, so onDestroy reports it.
     */
    BroadcastReceiver receiver                  = new BroadcastReceiver() {
                                                            @Override
                                                            public void onReceive(Context context,
                                                                    Intent intent) {
                                                                if (intent.getAction().equals(
                                                                        "com.prirarix.whistle.action_card_add_state_changed")) {
                                                                    loadData(false);
                                                                    changed = true;
                                                                }
                                                                if (intent
                                                                        .getAction()
                                                                        .equals("com.prirarix.whistle.action_receive_card_sort_edit")) {
                                                                    loadData(false);
                                                                    changed = true;
                                                                }
                                                            }
                                                        };
    @Override
    public void onDestroy() {
        // The main screen is told only when something changed on this screen.
        if (changed) {
            BroadcastHelper.send("com.prirarix.whistle.action_card_add_state_changed_4_main");
        }
        super.onDestroy();
        // Unregistered only after the base onDestroy has run.
        BroadcastHelper.unregister(receiver);
    }
}
