/*
 * Lets the user reorder a list of apps by dragging rows, then saves the new order to the server.
 * The list arrives serialized in the launching intent and is shown below a tip header through a
 * HeaderAdapter. The drag callback reorders that same list in place, shifting adapter positions by
 * one to account for the header. The save button turns the current order into descending sort
 * values and posts them as JSON; on success it broadcasts an edit action and closes the screen.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.http.SortCardResultType;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.recycler.ItemTouchCallback;
import com.prirarix.whistle.common.utils.adapter.ViewHolder;
import com.prirarix.whistle.common.utils.recycler.adapter.BaseListAdapter;
import com.prirarix.whistle.common.utils.recycler.helper.ItemTouchHelper;
import com.prirarix.whistle.common.utils.recycler.wrapper.HeaderAdapter;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CardSortActivity extends IphoneTitleBarActivity{
    /**
     * Shared backing list: the adapter renders it, the drag callback reorders it in place, and the
     * save handler reads its final order.
     */
    private List<AppBean> appList = new ArrayList<>();
    private RecyclerView recyclerView;
    private BaseListAdapter adapter;
    private HeaderAdapter headerAdapter;
    private View saveView;
    ItemTouchHelper itemTouchHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_sort_layout);
        setIphoneTitle(R.string.sort);
        recyclerView = (RecyclerView) findViewById(R.id.rv_card_drag);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The helper must exist before any row is bound, because each row's touch listener calls
        // startDrag on it; dragCallback is a field initializer, so it is already set when onCreate
        // runs.
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        adapter = new BaseListAdapter(this, R.layout.item_card_sort_drag_view, appList) {
            @Override
            protected void convert(final ViewHolder holder, Object item, int position) {
                final AppBean appBean = (AppBean) item;
                holder.dragEnabled = true;
                holder.setImageUrl(R.id.card_icon, appBean.getIcon());
                holder.setText(R.id.card_name, appBean.getApp_name());
                // Any touch on the drag handle, including the first down event, starts a drag at
                // once; returning false leaves the event to other listeners.
                holder.getView(R.id.btn_drag_three).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        itemTouchHelper.startDrag(holder);
                        return false;
                    }
                });
            }
        };

        // With the header wrapped in, the header sits at adapter position 0 and list index i is
        // shown at position i + 1.
        headerAdapter = new HeaderAdapter(adapter);
        headerAdapter.addHeaderView(getHeaderView());
        recyclerView.setAdapter(headerAdapter);
        // The launching intent must carry a bundle under list_bundle that holds a serializable
        // list of AppBean under the key list.
        Bundle bundle = getIntent().getBundleExtra("list_bundle");
        List<AppBean> list = (List<AppBean>) bundle.getSerializable("list");
        appList.addAll(list);
        // Items are added after the adapter was attached, so the whole wrapper is refreshed once.
        headerAdapter.notifyDataSetChanged();

    }


    // position 0 is the header, so list indices are shifted by one
    private ItemTouchCallback.OnItemMoveListener dragCallback = new ItemTouchCallback.OnItemMoveListener() {
        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // Position 0 is the header, so a drop there moves nothing; returning true still
            // reports the move as handled.
            if (toPosition == 0 ) {
                return true;
            }
            if (appList != null) {
                // Example: dragging from position 3 to position 1 takes appList[2] and inserts it
                // at index 0, while the adapter is told about positions 3 to 1, which include the
                // header.
                AppBean item = appList.get(fromPosition - 1);
                appList.remove(item);
                appList.add(toPosition - 1, item);
                headerAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;

            }
            return false;
        }
    };


    @Override
    protected int getAnimType() {
        return 1;
    }

    @Override
    protected View createLeftView() {
        return generateTextLeftView(R.string.cancel);
    }

    @Override
    protected View createRightView() {
        saveView = generateTextRightView(R.string.save);
        saveView.setOnClickListener(new ThrottleClickListener(500) {
            @Override
            public void onContinuousClick(View v) {

                List<SortBean> sortBeans = new ArrayList<>();
                for (int i = 0 ; i< appList.size(); i ++) {
                    SortBean sortBean = new SortBean();
                    AppBean appBean = appList.get(i);
                    // The arithmetic runs before the string concatenation, so with three apps the
                    // values are "30003", "30002", "30001"; a higher value means earlier in the
                    // list.
                    sortBean.setSort(appList.size()-i+30000+"");
                    sortBean.setApp_id(appBean.getApp_id());
                    sortBeans.add(sortBean);
                }

                // Gson serializes each SortBean's private fields, so the JSON keys are sort and
                // app_id.
                String data= WhistleUtils.gson.toJson(sortBeans);
                // Without a network nothing is sent and the screen stays open with the user's
                // order unchanged.
                if (WhistleUtils.isNetworkAvailable((Context) CardSortActivity.this)) {
                    LoadingResponseCallback callback = new LoadingResponseCallback() {
                        @Override
                        public void onSuccess(HttpTask task) {
                            // Other screens are notified, and the screen closes only after the
                            // server accepts the order; a failed save keeps the edited order on
                            // screen.
                            BroadcastHelper.sendBroadcast("com.prirarix.whistle.action_receive_card_sort_edit");
                            CardSortActivity.this.finish();
                        }
                    };
                    callback.errorMessage = "排序失败！";
                    WhistleHttpApi api = WhistleHttpApi.getInstance();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("data", data);
                    Type type = new SortCardResultType(api).getType();
                    // The JSON goes as the form parameter data in a POST to the sortCard action,
                    // and the response is parsed into the type built by SortCardResultType.
                    HttpExecutor.execute(new HttpTask(400046, "m=app&a=sortCard", params, callback, type,
                            HttpRequest.HttpMethod.POST));
                }

            }
        });
        return saveView;
    }

    /**
     * Builds a white vertical header holding a 24dp tip line with 16dp left padding, followed by a
     * 1px grey divider.
     */
    private View getHeaderView() {
        LinearLayout headerView = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(lp);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerView.setBackgroundColor(Color.WHITE);
        /**
         * 长按图标拖动排序
         */
        TextView tipTv = new TextView(this);
        tipTv.setLayoutParams(new LinearLayout.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 24)));
        tipTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tipTv.setPadding(DensityUtils.dip2px(this, 16), 0, 0, 0);
        tipTv.setGravity(Gravity.CENTER_VERTICAL);
        tipTv.setTextColor(Color.GRAY);
        tipTv.setBackgroundColor(Color.WHITE);
        tipTv.setIncludeFontPadding(false);
        tipTv.setText(R.string.long_press_and_drag_the_icon_to_sort_lite);

        View line = new View(this);
        line.setLayoutParams(new LinearLayout.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, 1));
        line.setBackgroundColor(0xFFDCDCDC);

        headerView.addView(tipTv);
        headerView.addView(line);

        return headerView;
    }

    /**
     * One entry of the save request, holding an app id and its sort value as strings; Gson reads
     * the fields directly, so only setters are needed.
     */
    class SortBean implements Serializable{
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
