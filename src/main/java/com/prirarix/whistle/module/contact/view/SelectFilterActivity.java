/*
 * Lets the user pick filter values, grouped by field, starting from the selections
 * SelectionManager returns. loadFilterData fetches the groups from the server and swaps in the
 * saved item objects, marked as selected. It then adds one row per group to dataList, which backs
 * the adapter. While rows are bound, viewBinder fills each row's SelectFilterLayout with one
 * checkbox per item and records that layout in filterLayouts. The reset and save buttons then walk
 * filterLayouts: reset only unchecks boxes, while save calls save() on each layout's selectedItems
 * and closes the screen.
 */
package com.prirarix.whistle.module.contact.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.SelectFilterBean;
import com.prirarix.whistle.common.entity.SelectFilterBean.FilterItemBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.manager.SelectionManager;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.common.widget.ContactListAdapter;
import com.prirarix.whistle.common.widget.SelectFilterLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * filter item selection
 */
public class SelectFilterActivity extends IphoneTitleBarActivity implements View.OnClickListener {
    private ContactListAdapter adapter;
    private List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * Saved selections keyed by field, matched against SelectFilterBean.getField(); read again on
     * every load.
     */
    private Map<String, List<FilterItemBean>> filterItemsByField;
    /**
     * Layouts bound so far: the binder adds to it and the reset and save buttons read it, so it
     * only covers rows the list has bound.
     */
    private List<SelectFilterLayout> filterLayouts = new ArrayList<>();
    /**
     * Single row type; strMap and listDataMap key the data keys and view ids below under this
     * layout id, pairing them by index: "title" with the group-name text view and "itemList" with
     * the checkbox layout.
     */
    private static final int[] itemLayoutIds = {
            R.layout.item_filter_list
    };

    private static final String[] dataKeys = {
            "title",
            "itemList"
    };

    private static final int[] viewIds = {
            R.id.tv_item_filter_group_name,
            R.id.fl_filter_item_list
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIphoneTitle(R.string.select_user_filter);
        setContentView(R.layout.activity_select_filter);
        ListView filterListView = (ListView) this.findViewById(R.id.lv_filter_list);
        Map<Integer, String[]> strMap = new HashMap<>();
        strMap.put(itemLayoutIds[0], dataKeys);
        Map<Integer, int[]> listDataMap = new HashMap<>();
        listDataMap.put(itemLayoutIds[0], viewIds);
        adapter = new ContactListAdapter(this, dataList, itemLayoutIds, strMap, listDataMap, ImageLoaderUtils.defaultImageOptions);
        // The binder is needed because the "itemList" value is a whole SelectFilterBean, which it
        // turns into checkboxes.
        adapter.viewBinder = viewBinder;
        filterListView.setAdapter(adapter);
        this.findViewById(R.id.btn_filter_reset).setOnClickListener(this);
        this.findViewById(R.id.btn_filter_save).setOnClickListener(this);

        loadFilterData();
        setLoadingViewListener(new WhistleLoadingView.ActionListener() {
            @Override
            public void onRetry() {
                // Retry reloads only when the network check passes.
                if (WhistleUtils.checkNetworkBeforeRetry(SelectFilterActivity.this, SelectFilterActivity.this.getAnanLoadingView())) {
                    loadFilterData();
                }
            }

            @Override
            public void onEmptyClick(View v) {

            }
        });
    }

    private void loadFilterData() {
        setLoadingViewState(1);
        // Read before the request so the callback can restore saved choices into the server's
        // lists.
        filterItemsByField = SelectionManager.getInstance().getFilterItems();
        WhistleHttpApi.getInstance().requestFilterField(new LoadingResponseCallback(actLoadingView) {
            @Override
            public void onSuccess(HttpTask task) {
                List<SelectFilterBean> filterList = ((DataObject<List<SelectFilterBean>>) task.result).getData();
                // A missing or empty list leaves dataList untouched and returns before the parent
                // callback runs.
                if (null == filterList || filterList.size() == 0) {
                    setLoadingViewState(0);
                    return;
                }

                // change select item by filter item selected
                for (SelectFilterBean filter : filterList) {
                    List<FilterItemBean> selectItemList = filterItemsByField.get(filter.getField());
                    if (null != selectItemList && selectItemList.size() > 0) {
                        for (FilterItemBean selItem : selectItemList) {
                            // indexOf relies on FilterItemBean equality. Example: server values
                            // [A, B, C] with saved [B] give index 1, so the list becomes [A, saved
                            // B, C] and that checkbox starts checked.
                            int endIndex = filter.getValue().indexOf(selItem);
                            // The saved item is flagged selected and unchanged whether or not the
                            // server still offers it.
                            selItem.setSelected(true);
                            selItem.setSelectChanged(false);
                            // the saved item may no longer be offered by the server
                            if (endIndex >= 0) {
                                filter.getValue().set(endIndex, selItem);
                            }
                        }
                    }
                }

                // Each group becomes one row: its name under "title" and the whole bean under
                // "itemList" for the binder.
                for (SelectFilterBean filter : filterList) {
                    Map<String, Object> itemData = new HashMap<>();
                    itemData.put(dataKeys[0], filter.getName());
                    itemData.put(dataKeys[1], filter);
                    dataList.add(itemData);
                }

                // Cleared before the refresh so the binder refills it from the rows bound for the
                // new data.
                filterLayouts.clear();
                adapter.notifyDataSetChanged();
                // The parent callback runs only after the list has been filled.
                super.onSuccess(task);
            }
        });
    }

    @Override
    protected View createLeftView() {
        View leftView = generateTextLeftView(R.string.cancel);
        // Cancel closes the screen without calling save() on any item.
        leftView.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onContinuousClick(View v) {
                finish();
            }
        });
        return leftView;
    }

    @Override
    public void onClick(View v) {
        // Reset only unchecks the boxes on screen and saves nothing, so nothing reaches save()
        // unless save is pressed next.
        if (v.getId() == R.id.btn_filter_reset) {
            // clear all select item and view
            for (SelectFilterLayout layout : filterLayouts) {
                if (layout.getChildCount() > 0) {
                    for (int i = 0; i < layout.getChildCount(); i++) {
                        CheckBox cb = (CheckBox) layout.getChildAt(i);
                        cb.setChecked(false);
                    }
                }
            }
        } else if (v.getId() == R.id.btn_filter_save) {
            // if option save, save the changes
            for (SelectFilterLayout layout : filterLayouts) {
                // Only items in each layout's selectedItems get save().
                List<FilterItemBean> selectItemList = layout.selectedItems;
                for (FilterItemBean item : selectItemList) {
                    item.save();
                }
            }
            finish();
        }
    }

    /**
     * Handles only the checkbox layout holding a SelectFilterBean and returns false for every
     * other view, such as the group title, leaving it to the adapter.
     */
    private ContactListAdapter.ViewBinder viewBinder = new ContactListAdapter.ViewBinder() {
        @Override
        public boolean setViewValue(View view, Object data, Object textRepresentation) {
            boolean returnBool = false;
            if (view.getId() == R.id.fl_filter_item_list) {
                if (data instanceof SelectFilterBean) {
                    SelectFilterLayout rootView = (SelectFilterLayout) view;
                    SelectFilterBean dataTmp = (SelectFilterBean) data;
                    // Rows can be bound again, so old checkboxes are removed before the current
                    // group's are added.
                    rootView.removeAllViews();
                    for (FilterItemBean itemTmp : dataTmp.getValue()) {
                        // Each item is linked back to its group before its checkbox is built.
                        itemTmp.setGroup(dataTmp);
                        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Right and bottom margins of itemMargin space the boxes apart.
                        params.setMargins(0, 0, rootView.itemMargin, rootView.itemMargin);
                        CheckBox cb = (CheckBox) View.inflate(rootView.context, R.layout.item_cb_filter, null);
                        cb.setLayoutParams(params);
                        cb.setText(itemTmp.getName());
                        // Starts checked for items restored as selected in loadFilterData.
                        cb.setChecked(itemTmp.isSelected());
                        // The listener gets both the layout and the item, tying this box to that
                        // layout.
                        cb.setOnCheckedChangeListener(new SelectFilterLayout.OnCheckedChangeListener(rootView, itemTmp));
                        rootView.addView(cb);
                    }
                    // Recorded so reset and save can reach this group's checkboxes.
                    SelectFilterActivity.this.filterLayouts.add(rootView);
                    returnBool = true;
                }
            }
            return returnBool;
        }
    };
}
