/*
 * Shows one paged list of score records: either income from daily tasks or spending on sent gifts,
 * chosen by the isIncome flag kept in the arguments. createContentView sets up the list view and
 * adapter over the shared items list and calls loadRecords. loadRecords requests the next page
 * from WhistleHttpApi with the current item count as offset and appends one row map per record.
 * Load-more repeats the request while hasMore holds, and the loading view's retry clears the rows
 * and starts again from offset 0.
 */
package com.prirarix.whistle.module.gift;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.BaseFragment;
import com.prirarix.whistle.common.entity.ReceiveGiftList;
import com.prirarix.whistle.common.entity.ScoreList;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.utils.CollectionUtils;
import com.prirarix.whistle.common.utils.DateUtils;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.RefreshListViews;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.ContactListAdapter;
import com.prirarix.whistle.common.widget.FanrRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我收到和送出的积分列表
 *
 */
public final class ScoreListFragment extends BaseFragment {
    private MyScoreActivity activity;
    /**
     * A reply of exactly this many records is what sets hasMore.
     */
    private final int pageSize = 45;
    private FanrRefreshListView listView;

    /**
     * keys and viewIds pair by index. "in_out_text" and "in_out" both go to task_in_out: the
     * amount as a string and the direction as a Boolean, which the binder handles.
     */
    private String[] keys = new String[]{"task_name", "task_time", "in_out_text", "in_out"};
    private int[] viewIds = new int[]{R.id.task_name, R.id.task_time, R.id.task_in_out, R.id.task_in_out};
    private ContactListAdapter adapter;
    private List<Map<String, Object>> items;
    /**
     * True lists income records, false spending; restored from the arguments in onAttach.
     */
    private boolean isIncome = false;
    /**
     * Starts false and is only assigned true or false, so unboxing it in load-more never meets
     * null.
     */
    private Boolean hasMore = false;

    public ScoreListFragment() {
    }

    public ScoreListFragment(boolean isIncome) {
        super();
        this.isIncome = isIncome;
        // Kept in the arguments too, so a fragment that the system makes again keeps its list.
        Bundle args = new Bundle();
        args.putBoolean("isIncome", isIncome);
        setArguments(args);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments override the field, so a fragment rebuilt through the no-argument constructor
        // keeps its mode.
        if (getArguments() != null) {
            isIncome = getArguments().getBoolean("isIncome");
        }

        // The host must be a MyScoreActivity, or this cast throws ClassCastException.
        this.activity = (MyScoreActivity) activity;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = RefreshListViews.create(activity);

        Map<Integer, String[]> keysMap = new HashMap<>();
        keysMap.put(R.layout.item_list_score, keys);
        Map<Integer, int[]> viewsMap = new HashMap<>();
        viewsMap.put(R.layout.item_list_score, viewIds);

        items = new ArrayList<>();
        adapter = new ContactListAdapter(activity, items, new int[]{R.layout.item_list_score}, keysMap, viewsMap, 0,
                0);
        adapter.enabled = true;
        adapter.viewBinder = new ContactListAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, Object textRepresentation) {
                // Only the Boolean direction is handled here; the string amount bound to the same
                // view returns false.
                if (view.getId() == R.id.task_in_out && data instanceof Boolean) {
                    boolean isIn = (boolean) data;

                    ((TextView) view).setTextColor(
                            isIn ? getResources().getColorStateList(R.color.text_color_ffb80c) :
                                    getResources().getColorStateList(R.color.text_color_88));
                    if (isIn) {
                        Drawable leftDrawable = getResources().getDrawable(R.drawable.gold_coins);
                        // setCompoundDrawables draws with the drawable's own bounds, so they are
                        // set to its minimum size first.
                        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                        ((TextView) view).setCompoundDrawables(leftDrawable, null, null, null);
                    } else {
                        ((TextView) view).setCompoundDrawables(null, null, null, null);
                    }

                    return true;
                }
                return false;
            }
        };
        // Called before the adapter is set; the items list it fills is the one the adapter already
        // holds.
        loadRecords();
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(new FanrRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (hasMore) {
                    loadRecords();
                } else {
                    listView.showNoMore(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
                }
            }
        });

        loadingView.listener = new WhistleLoadingView.ActionListener() {

            @Override
            public void onEmptyClick(View v) {
            }

            @Override
            public void onRetry() {
                // Retry checks the network itself, so an offline retry toasts and keeps the rows
                // instead of clearing them.
                if (!WhistleUtils.isNetworkAvailable((Context) activity)) {
                    CustomToast.showResource(activity, R.string.network_Unavailable);

                    return;
                }

                // Clearing resets the offset to 0 for the next request.
                items.clear();
                loadRecords();
            }
        };

        return listView;
    }

    /**
     * Requests the next page. Offline, it shows state 4 when the list is empty, or toasts and ends
     * loading when rows exist. Otherwise it sets state 1 and calls getScoreList with "" for income
     * or "out" for spending, at offset items.size().
     */
    private void loadRecords() {
        if (!WhistleUtils.isNetworkAvailable((Context) activity)) {
            if (CollectionUtils.isEmpty(items)) {
                loadingView.setState(4);
            } else {
                CustomToast.showResource(activity, R.string.network_Unavailable);
                listView.finishLoading();
            }

            return;
        }

        loadingView.setState(1);
        if (isIncome) {
            // The offset is items.size() at the moment of the call.
            WhistleHttpApi.getInstance().getScoreList("", items.size(), new ResponseCallback() {
                @Override
                public void onResult(HttpTask task) {
                    loadingView.hide();

                    DataObject dataObject = (DataObject) task.result;
                    if (dataObject.isOk()) {
                        ScoreList data = (ScoreList) dataObject.getData();

                        List<ScoreList.TaskListBean> list = data
                                .getTask_list();

                        // Reached only when the first page is empty: the empty image and income
                        // title are set before state 0. An empty later page goes to the else
                        // branch and just ends paging.
                        if (CollectionUtils.isEmpty(list) && CollectionUtils.isEmpty(items)) {
                            // 第一页就没数据
                            hasMore = false;
                            loadingView.setEmptyImage(R.drawable.icon_app_or_file_empty);
                            loadingView.setEmptyTitle(R.string.do_not_have_any_income);
                            loadingView.setState(0);

                        } else {
                            // A page of exactly 45 records keeps paging on; fewer ends it.
                            // Example: 45 then 10 records gives 55 rows and the no-more footer.
                            hasMore = list.size() == pageSize;

                            // The previous last row gets 16dp back, so only the newest last row
                            // has 0 padding.
                            if (items.size() > 0) {
                                items.get(items.size() - 1).put("divider_padding",
                                        DensityUtils.dip2px(activity, 16.0F));
                            }
                            for (ScoreList.TaskListBean bean : list) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                // Integer.valueOf throws NumberFormatException if the task type is
                                // not a decimal number.
                                int taskType = Integer.valueOf(bean.getTask_type());
                                // Task names are looked up for types 1, 2 and 3; any other type
                                // leaves the name null. The map is rebuilt for every record.
                                Map<Integer, String> taskNames = new HashMap<>();
                                taskNames.put(1, activity.getString(R.string.gift_daily_login));
                                taskNames.put(2, activity.getString(R.string.gift_daily_use_light_app));
                                taskNames.put(3, activity.getString(R.string.gift_daily_chat));
                                map.put(keys[0], taskNames.get(taskType));
                                map.put(keys[1], DateUtils.formatTime(bean.getCreate_time() * 1000L));
                                // Income shows "+" and the score, and stores true, so the binder
                                // colours it and adds the coin icon.
                                map.put(keys[2], "+" + bean.getScore());
                                map.put(keys[3], true);
                                // The page's last record, found by reference, gets 0 padding; the
                                // rest get 16dp.
                                map.put("divider_padding", list.get(list.size() - 1) == bean ? 0
                                        : DensityUtils.dip2px(activity, 16.0F));

                                items.add(map);
                            }

                            adapter.notifyDataSetChanged();
                        }

                        if (hasMore) {
                            listView.finishLoading();
                        } else {
                            listView.showNoMore(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
                        }
                    } else {
                        CustomToast.showText(dataObject.getMsg());

                        if (!CollectionUtils.isEmpty(items)) {
                            listView.finishLoading();
                        }
                    }
                }
            });
        } else {
            // Spending uses the "out" filter, and its records come from getSend_list as gift beans
            // rather than task beans.
            WhistleHttpApi.getInstance().getScoreList("out", items.size(), new ResponseCallback() {
                @Override
                public void onResult(HttpTask task) {
                    loadingView.hide();

                    DataObject dataObject = (DataObject) task.result;
                    if (dataObject.isOk()) {
                        ScoreList data = (ScoreList) dataObject.getData();

                        List<ReceiveGiftList.ReceiveGiftBean> list = data.getSend_list();

                        if (CollectionUtils.isEmpty(list) && CollectionUtils.isEmpty(items)) {
                            // 第一页就没数据
                            hasMore = false;
                            loadingView.setEmptyImage(R.drawable.icon_app_or_file_empty);
                            loadingView.setEmptyTitle(R.string.do_not_have_any_payment);
                            loadingView.setState(0);

                        } else {
                            hasMore = list.size() == pageSize;

                            if (items.size() > 0) {
                                items.get(items.size() - 1).put("divider_padding",
                                        DensityUtils.dip2px(activity, 16.0F));
                            }
                            for (ReceiveGiftList.ReceiveGiftBean bean : list) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                // Spending rows are titled with the gift name in parentheses and
                                // show "-" and the price, stored with false, which gives the 88
                                // colour and no icon.
                                map.put(keys[0], activity.getString(R.string.gift_send_gift) + "(" + bean.getName()
                                        + ")");
                                map.put(keys[1], DateUtils.formatTime(bean.getCreate_time() * 1000L));
                                map.put(keys[2], "-" + bean.getPrice());
                                map.put(keys[3], false);
                                map.put("divider_padding", list.get(list.size() - 1) == bean ? 0
                                        : DensityUtils.dip2px(activity, 16.0F));

                                items.add(map);
                            }

                            adapter.notifyDataSetChanged();
                        }

                        // While more pages are expected, the list only finishes loading; otherwise
                        // it shows the no-more footer.
                        if (hasMore) {
                            listView.finishLoading();
                        } else {
                            listView.showNoMore(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
                        }
                    } else {
                        // On a server error the message is toasted, and finishLoading is only
                        // called when rows are already shown.
                        CustomToast.showText(dataObject.getMsg());

                        if (!CollectionUtils.isEmpty(items)) {
                            listView.finishLoading();
                        }
                    }
                }
            });
        }
    }
}
