/*
 * Shows one paged list of gifts, either received or sent, chosen by the received flag that the
 * constructor stores in the arguments and onAttach reads back. createContentView builds the list
 * view and adapter over the shared items list, then loadGifts asks the server for the next page,
 * using the current item count as the offset. Its callback turns each bean into a row map and
 * appends it. Reaching the end loads more while hasMore holds, the loading view's retry restarts
 * through reload, and a broadcast receiver marks received gifts read until onDestroy unregisters
 * it.
 */
package com.prirarix.whistle.module.gift;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.BaseFragment;
import com.prirarix.whistle.common.entity.ReceiveGiftList;
import com.prirarix.whistle.common.entity.SendGiftList;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.http.ReceivedGiftListResultType;
import com.prirarix.whistle.common.http.SentGiftListResultType;
import com.prirarix.whistle.common.utils.CollectionUtils;
import com.prirarix.whistle.common.utils.DateUtils;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.RefreshListViews;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.ContactListAdapter;
import com.prirarix.whistle.common.widget.FanrRefreshListView;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.widget.CustomToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我送出和收到的礼物列表
 *
 */
public final class GiftListFragment extends BaseFragment {
    /**
     * Host activity, set in onAttach; GiftItemClickListener also reads it to build its intent.
     */
    MyGiftsActivity activity;
    /**
     * Page size; it must match the "limit" parameter sent in loadGifts, because a reply of exactly
     * this many rows is what sets hasMore.
     */
    private final int pageSize = 45;
    private FanrRefreshListView listView;
    /**
     * Row maps shared with the adapter. Its size is the next request offset, so rows may only be
     * appended in server order or cleared all at once.
     */
    private List<Map<String, Object>> items;
    private ContactListAdapter adapter;

    /**
     * Map keys for the row layout, matched by index to viewIds: keys[5], "is_new", pairs with the
     * new-gift badge, and the callbacks write rows through these indices.
     */
    private String[] keys = new String[]{"icon", "name", "user", "time", "item_click", "is_new"};
    private int[] viewIds = new int[]{R.id.icon_gift, R.id.gift_name, R.id.gift_user, R.id.gift_time,
            R.id.container, R.id.icon_gift_new};

    /**
     * True lists received gifts, false sent ones; package-visible so the click listener can choose
     * the detail type.
     */
    boolean received = false;
    /**
     * Set from each page's size; load-more only requests another page while it is true.
     */
    private boolean hasMore = false;

    public GiftListFragment() {
    }

    public GiftListFragment(boolean received) {
        super();
        this.received = received;
        // Kept in the arguments too, so a fragment that the system makes again keeps its list.
        Bundle args = new Bundle();
        args.putBoolean("received", received);
        setArguments(args);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments override the field, so a fragment rebuilt through the no-argument constructor
        // still gets its mode; without arguments the field keeps its current value.
        if (getArguments() != null) {
            received = getArguments().getBoolean("received");
        }

        // The host must be a MyGiftsActivity, or this cast throws ClassCastException.
        this.activity = (MyGiftsActivity) activity;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        listView = RefreshListViews.create(this.activity);

        Map<Integer, String[]> keysMap = new HashMap<>();
        keysMap.put(R.layout.item_list_receive_sent_gifts, keys);
        Map<Integer, int[]> viewsMap = new HashMap<>();
        viewsMap.put(R.layout.item_list_receive_sent_gifts, viewIds);

        // items must exist before the adapter and before loadGifts, which reads its size and
        // appends to it.
        items = new ArrayList<>();

        adapter = new ContactListAdapter(activity, items, new int[]{R.layout.item_list_receive_sent_gifts},
                keysMap, viewsMap, 0, 0);

        adapter.enabled = true;
        adapter.viewBinder = new ContactListAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, Object textRepresentation) {
                switch (view.getId()) {
                    case R.id.icon_gift_new:
                        // "is_new" holds the read flag: true hides the badge, false shows it. This
                        // is the only view the binder handles; every other view returns false.
                        view.setVisibility((Boolean) data ? View.GONE : View.VISIBLE);
                        return true;
                    default:
                        return false;
                }
            }
        };
        // Called before the adapter is attached; the callback appends to the same items list the
        // adapter was given, so new rows show up once it notifies.
        loadGifts();
        listView.setAdapter(adapter);

        listView.setOnLoadMoreListener(new FanrRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: a first page of 45 rows sets hasMore, so reaching the end requests
                // offset 45; a page of 12 clears it and the no-more footer shows instead.
                if (hasMore) {
                    loadGifts();
                } else {
                    listView.showNoMore(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
                }
            }
        });

        // 注册礼物已读的广播
        BroadcastHelper.register(receiver, "com.prirarix.whistle.action_receive_new_gift_read");

        loadingView.listener = new WhistleLoadingView.ActionListener() {

            @Override
            public void onEmptyClick(View v) {
            }

            @Override
            public void onRetry() {
                // Verbose retry: with no network this only toasts and leaves the list as it was.
                reload(true);
            }
        };

        return listView;
    }

    /**
     * Marks a received gift read. For each row whose bean's recv gift id matches the broadcast's
     * "data" extra, it sets "is_new" to true, which hides that row's badge, and refreshes the
     * adapter. An empty or missing id is ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.prirarix.whistle.action_receive_new_gift_read".equals(intent.getAction())) {
                String recvGiftId = intent.getStringExtra("data");
                if (!TextUtils.isEmpty(recvGiftId)) {
                    for (Map<String, Object> map : items) {
                        // Each row built by loadGifts stores its bean under "bean", in both the
                        // received and the sent modes.
                        ReceiveGiftList.ReceiveGiftBean bean = (ReceiveGiftList.ReceiveGiftBean) map.get("bean");
                        if (bean.getRecv_gift_id().equals(recvGiftId)) {
                            map.put(keys[5], true);
                            adapter.notifyDataSetChanged();
                        }
                    }

                }
            }
        }
    };

    /**
     * 重新加载数据
     *
     * @param verbose 无网络时是否提示
     */
    public void reload(boolean verbose) {
        // The network is checked before clearing, so an offline reload keeps the rows already
        // shown.
        if (!WhistleUtils.isNetworkAvailable((Context) activity)) {
            if (verbose) {
                CustomToast.showResource(activity, R.string.network_Unavailable);
            }

            return;
        }

        // Clearing makes the next offset 0, so loadGifts starts again from the first page.
        items.clear();
        loadGifts();
    }

    /**
     * 从服务器获取数据
     */
    private void loadGifts() {
        // Offline with nothing loaded, the loading view goes to state 4. With rows already shown,
        // it toasts and calls finishLoading, keeping the rows.
        if (!WhistleUtils.isNetworkAvailable((Context) activity)) {
            if (CollectionUtils.isEmpty(items)) {
                loadingView.setState(4);
            } else {
                CustomToast.showResource(activity, R.string.network_Unavailable);
                listView.finishLoading();
            }

            return;
        }

        // Each callback hides the loading view first, whatever the result.
        loadingView.setState(1);

        if (received) {
            WhistleHttpApi api = WhistleHttpApi.getInstance();
            // The offset is taken when the request is built, not when the reply arrives.
            int offset = items.size();
            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onResult(HttpTask task) {
                    loadingView.hide();

                    DataObject dataObject = (DataObject) task.result;
                    if (dataObject.isOk()) {
                        ReceiveGiftList data = (ReceiveGiftList) dataObject.getData();

                        List<ReceiveGiftList.ReceiveGiftBean> list = data.getRecv_list();

                        // This branch is taken only when the reply and the list are both empty,
                        // which is the first page: the empty title and image are set before state
                        // 0. An empty later page goes to the else branch, adds nothing and ends
                        // paging.
                        if (CollectionUtils.isEmpty(list) && CollectionUtils.isEmpty(items)) {
                            // 第一页就没数据
                            hasMore = false;
                            loadingView.setEmptyTitle(R.string.do_not_have_any_received_gifts);
                            loadingView.setEmptyImage(R.drawable.icon_app_or_file_empty);
                            loadingView.setState(0);

                        } else {
                            // A full page means more may follow: 45 rows sets hasMore, 44 clears
                            // it. If the total is an exact multiple of 45, one extra request
                            // returns nothing and ends paging.
                            hasMore = list.size() == pageSize;

                            // The old last row had 0 padding and gets 16dp back, so only the new
                            // last row has 0. Example: after page one, row 44 has 0; page two
                            // resets it to 16dp, and page two's own last row gets 0.
                            if (items.size() > 0) {
                                items.get(items.size() - 1).put("divider_padding",
                                        DensityUtils.dip2px(activity, 16.0F));
                            }
                            for (ReceiveGiftList.ReceiveGiftBean bean : list) {
                                Map<String, Object> map = new HashMap<>();
                                map.put(keys[0], bean.getImage());
                                map.put(keys[1], bean.getName());
                                // The create time is multiplied by 1000L, so the product is a
                                // long, before DateUtils formats it.
                                map.put(keys[3], DateUtils.formatTime(bean.getCreate_time() * 1000L));
                                // Each row gets its own listener holding its bean, so a click
                                // opens that row's gift.
                                map.put(keys[4], new GiftItemClickListener(
                                        GiftListFragment.this, bean));
                                // Received rows name the sender and carry the bean's read flag;
                                // sent rows name the recipient and store true, so their badge
                                // stays hidden.
                                if (received) {
                                    map.put(keys[2], activity.getString(R.string.gift_send_from) + " "
                                            + bean.getSu_info().getName());
                                    map.put(keys[5], bean.isReaded());
                                } else {
                                    map.put(keys[2], activity.getString(R.string.gift_to) + " "
                                            + bean.getSu_info().getName());
                                    map.put(keys[5], true);
                                }

                                // The page's last bean is found by reference and gets 0 padding;
                                // every other row gets 16dp.
                                map.put("divider_padding", list.get(list.size() - 1) == bean ? 0
                                        : DensityUtils.dip2px(activity, 16.0F));
                                // Kept for the read broadcast, which matches rows by this bean's
                                // recv gift id.
                                map.put("bean", bean);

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
            };
            HashMap<String, String> params = new HashMap<>();
            // offset and limit page through the list; limit must stay equal to pageSize.
            params.put("offset", String.valueOf(offset));
            params.put("limit", "45");
            // The callback casts the reply data to ReceiveGiftList, so this result type and that
            // cast must agree.
            Type type = new ReceivedGiftListResultType(api).getType();
            HttpExecutor.execute(new HttpTask(100055, "m=gift&a=getUserRecvGift", params, callback, type,
                    HttpRequest.HttpMethod.GET));
        } else {
            // Sent branch: the same flow as above, but it uses its own request, reads getSend_list
            // and has its own empty title.
            WhistleHttpApi api = WhistleHttpApi.getInstance();
            int offset = items.size();
            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onResult(HttpTask task) {
                    loadingView.hide();

                    DataObject dataObject = (DataObject) task.result;
                    if (dataObject.isOk()) {
                        SendGiftList data = (SendGiftList) dataObject.getData();

                        // Sent gifts use the same bean class as received ones, so their rows and
                        // click listeners are built the same way.
                        List<ReceiveGiftList.ReceiveGiftBean> list = data.getSend_list();

                        if (CollectionUtils.isEmpty(list) && CollectionUtils.isEmpty(items)) {
                            // 第一页就没数据
                            hasMore = false;
                            loadingView.setEmptyTitle(R.string.do_not_have_any_sent_gifts);
                            loadingView.setEmptyImage(R.drawable.icon_app_or_file_empty);
                            loadingView.setState(0);

                        } else {
                            hasMore = list.size() == pageSize;

                            if (items.size() > 0) {
                                items.get(items.size() - 1).put("divider_padding",
                                        DensityUtils.dip2px(activity, 16.0F));
                            }
                            for (ReceiveGiftList.ReceiveGiftBean bean : list) {
                                Map<String, Object> map = new HashMap<>();
                                map.put(keys[0], bean.getImage());
                                map.put(keys[1], bean.getName());
                                map.put(keys[3], DateUtils.formatTime(bean.getCreate_time() * 1000L));
                                map.put(keys[4], new GiftItemClickListener(
                                        GiftListFragment.this, bean));
                                if (received) {
                                    map.put(keys[2], activity.getString(R.string.gift_send_from) + " "
                                            + bean.getSu_info().getName());
                                    map.put(keys[5], bean.isReaded());
                                } else {
                                    map.put(keys[2], activity.getString(R.string.gift_to) + " "
                                            + bean.getSu_info().getName());
                                    map.put(keys[5], true);
                                }
                                map.put("divider_padding", list.get(list.size() - 1) == bean ? 0
                                        : DensityUtils.dip2px(activity, 16.0F));
                                map.put("bean", bean);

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
            };
            HashMap<String, String> params = new HashMap<>();
            params.put("offset", String.valueOf(offset));
            params.put("limit", "45");
            Type type = new SentGiftListResultType(api).getType();
            HttpExecutor.execute(new HttpTask(100056, "m=gift&a=getUserSendGift", params, callback, type,
                    HttpRequest.HttpMethod.GET));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in createContentView, so the receiver lives from view
        // creation until the fragment is destroyed.
        BroadcastHelper.unregister(receiver);
    }
}
