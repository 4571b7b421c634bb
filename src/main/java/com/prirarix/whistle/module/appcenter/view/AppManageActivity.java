/*
 * Lets the user reorder their favourite apps by dragging in a four-column grid, remove apps from
 * the list, and save the result. appList is shared by the list adapter, the drag callback, the
 * delete buttons and the save handler. A header view sits at adapter position 0, so each app's
 * list index is its adapter position minus one. The list comes from an intent bundle when one is
 * supplied, or else from a network load. Save sends the new order plus the removed ids, broadcasts
 * an edit action on success, and closes the screen.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.GetAllFavoriteResultBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.http.SortAppResultType;
import com.prirarix.whistle.common.utils.CollectionUtils;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.recycler.DragCallback.OnItemMoveListener;
import com.prirarix.whistle.common.utils.adapter.ViewHolder;
import com.prirarix.whistle.common.utils.recycler.adapter.BaseListAdapter;
import com.prirarix.whistle.common.utils.recycler.drag.DragHelper;
import com.prirarix.whistle.common.utils.recycler.wrapper.HeaderAdapter;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppManageActivity extends IphoneTitleBarActivity {
    HeaderAdapter headerAdapter;
    /**
     * This is the same list object passed to BaseListAdapter, so every change to it must be
     * followed by a notify on headerAdapter to keep the grid in step.
     */
    List<AppBean> appList = new ArrayList<AppBean>();
    /**
     * Collects the ids of apps deleted on this screen; save sends them as the "del" parameter.
     */
    List<String> removedAppIds = new ArrayList<String>();
    private RecyclerView dragRecyclerView;
    private BaseListAdapter dragAdapter;
    private DragHelper dragHelper;
    private View saveView;
    private OnItemMoveListener dragCallback = new OnItemMoveListener() {

        // Target position 0 is the header: the move reports success without changing anything.
        // Otherwise both positions shift by one to index appList. For example, dragging adapter
        // position 3 onto 1 removes index 2 and reinserts it at index 0, then tells the header
        // adapter about the move.
        @Override
        public boolean onItemMove(int fromPos, int toPos) {
            boolean isOK = false;
            if (toPos == 0) {
                isOK = true;
            } else {
                if (appList != null) {
                    isOK = true;
                    AppBean moveTo = appList.get(fromPos - 1);
                    appList.remove(moveTo);
                    appList.add(toPos - 1, moveTo);
                    headerAdapter.notifyItemMoved(fromPos, toPos);
                }
            }
            return isOK;
        }
    };

    @Override
    protected int getAnimType() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_manage_layout);
        setIphoneTitle(getString(R.string.manage));
        dragRecyclerView = (RecyclerView) findViewById(R.id.rv_service_drag);
        dragRecyclerView.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        dragHelper = new DragHelper(dragCallback);
        // Long-press drag is turned on before the helper is attached to the grid.
        dragHelper.callback.longPressDragEnabled = true;
        dragHelper.attachToRecyclerView(dragRecyclerView);

        dragAdapter = new BaseListAdapter(this, R.layout.item_service_manage_drag_view, appList) {
            @Override
            protected void convert(ViewHolder helper, Object o, int pos) {
                final AppBean bean = (AppBean) o;
                helper.setText(R.id.service_name, bean.getApp_name());
                helper.setImageUrl(R.id.service_head, bean.getIcon());
                helper.setOnClickListener(R.id.btn_service_delete, new ThrottleClickListener(500) {

                    @Override
                    public void onContinuousClick(View v) {

                        String delAppId = bean.getApp_id();
                        // 取列表中最后一个匹配项
                        AppBean delApp = null;
                        // Matches by app id rather than by object, so the removed entry can differ
                        // from the bean that was clicked when ids repeat.
                        for (AppBean app : appList) {
                            if (delAppId.equals(app.getApp_id())) {
                                delApp = app;
                            }
                        }
                        if (delApp != null) {
                            appList.remove(delApp);
                            // A full refresh is used because removing an item shifts the adapter
                            // positions of everything after it, header offset included.
                            headerAdapter.notifyDataSetChanged();
                            removedAppIds.add(delApp.getApp_id());
                        }
                    }

                });
            }
        };
        // Wrapping dragAdapter makes the header added below occupy adapter position 0, which is
        // the offset onItemMove depends on.
        headerAdapter = new HeaderAdapter(dragAdapter);

        TextView header = new TextView(this);
        header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        header.setPadding(DensityUtils.dp2px(this, 16), DensityUtils.dp2px(this, 12),
                DensityUtils.dp2px(this, 16), DensityUtils.dp2px(this, 10));
        header.setTextColor(Color.GRAY);
        header.setBackgroundColor(Color.WHITE);
        header.setIncludeFontPadding(false);
        header.setText(R.string.core_app_manage_drag_tips);
        headerAdapter.addHeaderView(header);

        dragRecyclerView.setAdapter(headerAdapter);
        // The bundle's "service_list" entry is cast unchecked to List<AppBean>. Only when the
        // bundle is absent is the list fetched from the server.
        Bundle mBundle = getIntent().getBundleExtra("list_service_bundle");
        if (mBundle != null) {
            appList.addAll((List<AppBean>) mBundle.getSerializable("service_list"));
            headerAdapter.notifyDataSetChanged();
        } else {
            loadAppList();
        }
        // Retry reloads the list only when a network connection is available.
        setLoadingViewListener(new WhistleLoadingView.ActionListener() {
            @Override
            public void onRetry() {
                if (WhistleUtils.isNetworkConnected(AppManageActivity.this)) {
                    loadAppList();
                }
            }

            @Override
            public void onEmptyClick(View view) {

            }

        });
    }

    @Override
    protected View createLeftView() {
        return generateTextLeftView(getString(R.string.cancel));
    }

    @Override
    protected View createRightView() {
        saveView = generateTextRightView(getString(R.string.save));
        saveView.setOnClickListener(new ThrottleClickListener(500) {

            @Override
            public void onContinuousClick(View v) {

                // Without a network connection a tap on save does nothing.
                if (WhistleUtils.isNetworkConnected(AppManageActivity.this)) {
                    setLoadingViewState(1);
                    LoadingResponseCallback o = new LoadingResponseCallback(actLoadingView) {
                        @Override
                        public void onSuccess(HttpTask task) {
                            // The edit broadcast goes out before the activity finishes and before
                            // the superclass success handling runs.
                            BroadcastHelper.send("com.prirarix.whistle.action_receive_service_manager_edit");
                            finish();
                            super.onSuccess(task);
                        }

                        @Override
                        public void onFailure(HttpTask task) {
                            DataObject dataObject = (DataObject) task.result;
                            CustomToast.showText(dataObject.getMsg());
                            super.onFailure(task);
                        }
                    };

                    //生成移动后的排序
                    List<SortBean> list = new ArrayList<SortBean>();
                    // Sort values count down from the list size, so the first item ranks highest.
                    // With three apps, indices 0, 1 and 2 get "3", "2" and "1".
                    for (int i = 0; i < appList.size(); i++) {
                        SortBean sortBean = new SortBean();
                        AppBean appBean = appList.get(i);
                        sortBean.setSort((appList.size() - i) + "");
                        sortBean.setApp_id(appBean.getApp_id());
                        list.add(sortBean);
                        System.out.println(appBean.getApp_id());
                    }
                    WhistleHttpApi api = WhistleHttpApi.getInstance();
                    HashMap<String, String> params = new HashMap<>();
                    // Gson writes each SortBean's sort and app_id fields as a JSON array in the
                    // current display order.
                    params.put("data", WhistleUtils.gson.toJson(list));
                    params.put("del", buildDeleteJson(removedAppIds));
                    Type type = new SortAppResultType(api).getType();
                    HttpExecutor.execute(new HttpTask(400041, "m=app&a=sortApp", params, o, type,
                            HttpRequest.HttpMethod.POST));
                }
            }
        });
        return saveView;
    }


    /**
     * On success with an ok status, the fetched list_data replaces appList. An empty result sets
     * the loading view to state 0 and returns without calling super.onSuccess. A non-ok status
     * leaves the list unchanged. On failure the server message is shown as a toast before the
     * default handling.
     */
    private void loadAppList() {
        LoadingResponseCallback o = new LoadingResponseCallback(actLoadingView) {

            @Override
            public void onSuccess(HttpTask task) {
                DataObject dataObject = (DataObject) task.result;
                if (dataObject.isOk()) {
                    List<AppBean> datas = new ArrayList<AppBean>();
                    datas.addAll(((GetAllFavoriteResultBean) dataObject.getData()).getCollection().getList_data());
                    if (CollectionUtils.isEmpty(datas)) {
                        actLoadingView.setState(0);
                        return;
                    }
                    appList.clear();
                    appList.addAll(datas);
                    headerAdapter.notifyDataSetChanged();
                }
                super.onSuccess(task);
            }

            @Override
            public void onFailure(HttpTask task) {
                DataObject dataObject = (DataObject) task.result;
                CustomToast.showText(dataObject.getMsg());
                super.onFailure(task);
            }
        };
        WhistleHttpApi.getInstance().getFavoriteList(10000, o);
    }

    /**
     * Produces a one-element array holding an object with an "app_id" array. For ids "a" and "b"
     * the result is [{"app_id":["a","b"]}], and an empty list gives [{"app_id":[]}]. The "{}"
     * default is returned only if a JSONException is thrown.
     */
    private static String buildDeleteJson(List<String> removedAppId) {
        String toServer = "{}";
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject object = new JSONObject();
            JSONArray appIds = new JSONArray();
            for (int i = 0; i < removedAppId.size(); i++) {
                appIds.put(i, removedAppId.get(i));
            }
            object.put("app_id", appIds);
            jsonArray.put(0, object);
            toServer = jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return toServer;
    }

    /**
     * Has setters only: Gson reads the sort and app_id fields directly when building the "data"
     * parameter.
     */
    class SortBean implements Serializable {
        private String sort;
        private String app_id;

        public void setApp_id(String app_id) {
            this.app_id = app_id;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

    }
}
