/*
 * Presenter for the my-apps editing screen. loadData fetches the user's apps and builds both
 * grids, cancelCollect moves one app from the top grid back to the bottom one, and hasChanges and
 * getDeletedAppIds read the edited state for a save. appList always ends with a spacer, preceded
 * by emptySlot while there is room, and inserts rely on that layout. loadedHomeIds snapshots the
 * home ids at load time for change detection.
 */
package com.prirarix.whistle.module.appcenter.presenter;

import com.prirarix.baselib.swipeback.SwipeBackPresenter;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.GetAllFavoriteResultBean;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.module.appcenter.drag.AppListBuilder;
import com.prirarix.whistle.module.appcenter.view.AppSearchView;
import com.prirarix.whistle.module.appcenter.view.MyAppManageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state of the my-apps manager: the home-page apps (top grid, at most 11, then an empty
 * slot while there is room and a closing spacer), the other apps (bottom grid) and the apps
 * removed, until they are saved.
 */
public class MyAppManagerPresenter<V extends AppSearchView> extends SwipeBackPresenter<V> {
    /**
     * Once the home apps reach this count, no empty slot is added or restored.
     */
    private static final int MAX_HOME_APPS = 11;

    /**
     * The top grid; the view's top adapter shows this same list, so drags change it in place.
     */
    public List<AppBean> appList = new ArrayList<>();
    /**
     * The bottom grid as last built, headers and spacers included.
     */
    public List<AppBean> savedApps = new ArrayList<>();
    /**
     * Apps dropped on the remove panel; they leave the user's apps on save.
     */
    public List<AppBean> removedApps = new ArrayList<>();
    /**
     * The empty slot (item type 5) at the end of the home apps, where an app can be dragged to.
     */
    private final AppBean emptySlot = new AppBean();
    /**
     * Home app ids in load order; hasChanges compares against them, so a reorder alone counts as a
     * change.
     */
    private final List<String> loadedHomeIds = new ArrayList<>();

    public MyAppManagerPresenter() {
        // Set once here; this same instance goes in and out of appList, so contains and remove can
        // find it.
        emptySlot.setItemType(5);
    }

    public AppBean getDraggedBean() {
        return emptySlot;
    }

    /**
     * True once an app was removed or the home apps differ from the loaded ones, in content or
     * order.
     */
    public boolean hasChanges() {
        // homeIds takes only the entries filterNormalApps keeps, in list order; List.equals
        // compares order too, so loaded [a, b] and now [b, a] differ.
        return !removedApps.isEmpty() || !homeIds().equals(loadedHomeIds);
    }

    /**
     * The ids of the removed apps, comma separated.
     */
    public String getDeletedAppIds() {
        StringBuilder ids = new StringBuilder();
        for (AppBean app : removedApps) {
            // The separator goes before every id but the first, so ids a, b, c give "a,b,c" with
            // no trailing comma, and no removals give an empty string.
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(app.getApp_id());
        }
        return ids.toString();
    }

    /**
     * Loads the user's apps: the home-page ones go to the top grid, the rest, by category, to the
     * bottom one. A user without apps has nothing to manage, and the view closes.
     */
    public void loadData(WhistleLoadingView loadingView, final MyAppManageActivity activity) {
        if (loadingView != null) {
            loadingView.setState(1);
        }
        WhistleHttpApi.getInstance().getFavoriteList(10000, new LoadingResponseCallback(loadingView) {
            @Override
            public void onSuccess(HttpTask task) {
                super.onSuccess(task);
                // The view may have detached while the request ran; without this check the calls
                // on mView below would throw a NullPointerException.
                if (mView == null) {
                    return;
                }
                GetAllSchoolAppResultBean collection = ((GetAllFavoriteResultBean) ((DataObject) task.result).getData()).getCollection();
                // Null lists become empty ones, so a reply with neither list reaches showEmptyView
                // instead of failing.
                List<AppBean> homeApps = collection.getMain_data() == null ? new ArrayList<AppBean>() : collection.getMain_data();
                List<AppBean> allApps = collection.getList_data() == null ? new ArrayList<AppBean>() : collection.getList_data();
                if (homeApps.isEmpty() && allApps.isEmpty()) {
                    mView.showEmptyView();
                    return;
                }
                // All three lists are reset so a reload neither stacks on the previous grid nor
                // keeps earlier removals.
                appList.clear();
                loadedHomeIds.clear();
                removedApps.clear();
                for (AppBean app : homeApps) {
                    app.setItemType(0);
                    appList.add(app);
                    loadedHomeIds.add(app.getApp_id());
                }
                List<AppBean> otherApps = new ArrayList<>();
                for (AppBean app : allApps) {
                    // Apps already on the home page are left out of the bottom grid, matched by
                    // app id, so each app shows once.
                    if (!loadedHomeIds.contains(app.getApp_id())) {
                        app.setItemType(0);
                        otherApps.add(app);
                    }
                }
                // For example, 4 home apps give [4 apps, slot, spacer], while 11 or more give
                // [apps, spacer].
                if (appList.size() < MAX_HOME_APPS) {
                    appList.add(emptySlot);
                }
                appList.add(AppListBuilder.createSpacerItem(8));
                showApps(otherApps, activity);
            }
        });
    }

    /**
     * Takes an app off the home page: it goes back among the other apps, and the home apps get
     * their empty slot again.
     */
    public void cancelCollect(AppBean app, MyAppManageActivity activity) {
        appList.remove(app);
        // The slot returns only if absent and the home apps now number under 11. It goes before
        // the last element, the spacer, so removing one of 11 apps gives [10 apps, slot, spacer].
        if (!appList.contains(emptySlot) && AppListBuilder.filterNormalApps(appList).size() < MAX_HOME_APPS) {
            appList.add(appList.size() - 1, emptySlot);
        }
        List<AppBean> otherApps = AppListBuilder.filterNormalApps(savedApps);
        if (!otherApps.contains(app)) {
            otherApps.add(app);
        }
        showApps(otherApps, activity);
    }

    private void showApps(List<AppBean> otherApps, MyAppManageActivity activity) {
        // savedApps keeps exactly the list shown, so the next cancelCollect starts from what the
        // bottom grid displays.
        List<AppBean> bottomList = AppListBuilder.withSelfItem(otherApps, activity);
        savedApps.clear();
        savedApps.addAll(bottomList);
        mView.showSearchResults(appList, bottomList);
    }

    private List<String> homeIds() {
        List<String> ids = new ArrayList<>();
        for (AppBean app : AppListBuilder.filterNormalApps(appList)) {
            ids.add(app.getApp_id());
        }
        return ids;
    }

    /**
     * One entry of the saved order: a higher sort comes first.
     */
    public class SortBean {
        private String sort;
        private String app_id;

        public void setSort(String sort) {
            this.sort = sort;
        }

        public void setApp_id(String app_id) {
            this.app_id = app_id;
        }
    }
}
