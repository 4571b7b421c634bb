/*
 * Lists every recipient the user has picked, in five kinds: custom groups, labels, ad-hoc entries,
 * organisations and users. The selections are read from the app data manager, and unchecked
 * entries are dropped from them when the screen closes. onCreate adds a check-all header, sets up
 * one row layout, sums the five selection sizes into selectedCount, and either shows an empty hint
 * or fills rows through the add methods. Every row starts checked. ItemCheckListener flips a row's
 * flag, updates selectedCount and syncs the check-all box. finish() then calls the removal for
 * each unchecked row's bean.
 */
package com.prirarix.whistle.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.prirarix.whistle.R;
import com.prirarix.whistle.app.manager.AppDataManager;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.AuthAdhocBean;
import com.prirarix.whistle.common.entity.AuthLabelBean;
import com.prirarix.whistle.common.entity.CustomOrgListBean;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.utils.CheckBtnResID;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.utils.imageloader.ImageOptionsBuilder;
import com.prirarix.whistle.widget.MapListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

@SuppressLint("UseSparseArrays")
public class SelectedUserActivity extends SwipeBackActivity {

    private ListView listView;

    /**
     * One map per selected entry, keyed by itemKeys; the adapter and each row's ItemCheckListener
     * share these map instances.
     */
    List<Map<String, Object>> selectionItems;

    MapListAdapter selectionAdapter;

    private int[] itemLayouts = { R.layout.item_list_selected_user };;

    /**
     * Index 3 is the row's checked flag and index 2 the selected bean itself; finish() relies on
     * both.
     */
    String[] itemKeys = { "name",
            "onItemClick",
            "head",
            "isChecked",
            "showParentName",
            "ParentName"
            };

    /**
     * Parallel to itemKeys: keys 4 and 5 both target the description view, one as a show flag and
     * one as its text.
     */
    private int[] itemViewIds = new int[] { R.id.tv_item_name, R.id.ll_item, R.id.iv_item_head, R.id.cb_item,
            R.id.tv_item_desc, R.id.tv_item_desc };

    /**
     * Starts as the total of the five selection maps, which equals the row count because each
     * entry adds one checked row. Clicks move it up or down by one.
     */
    int selectedCount;

    CheckBox checkAllBox;


    /**
     * Comes from the same getter as groupSelections; finish() removes unchecked groups from it by
     * group id.
     */
    protected Map<String, CustomOrgListBean.GroupInfo> selectedGroups;

    private Map<String, CustomOrgListBean.GroupInfo> groupSelections;

    private Map<String, OrgInfoBean> orgSelections;

    private Map<String, AuthAdhocBean> adhocSelections;

    private Map<String, AuthLabelBean> labelSelections;

    private Map<String, OrgUserBean> userSelections;



    @SuppressWarnings("unchecked") @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.fragment_list);

        this.selectedGroups = application.getAppDataManager().getSelectedGroups();

        this.setIphoneTitle("已选择的接收范围");
        // Set before anything else, so every way out of the screen reports RESULT_OK.
        this.setResult(RESULT_OK);

        this.listView = (ListView) this.findViewById(R.id.lv_list);


        View headView = View.inflate(this, R.layout.item_list_check_all, null);
        this.checkAllBox = (CheckBox) headView.findViewById(R.id.cb_item_check_all);
        // Starts checked because every row is added checked.
        this.checkAllBox.setChecked(true);
        headView.setOnClickListener(new SelectedUserHeaderClickListener(this)
       );
        this.checkAllBox.setOnClickListener(new SelectedUserCheckAllListener(this)
            );
        // The header is added before setAdapter, which older ListView versions require.
        this.listView.addHeaderView(headView);

        this.selectionItems = new ArrayList<Map<String, Object>>();

        Map<Integer, String[]> itemlayout2keys = new HashMap<Integer, String[]>();
        itemlayout2keys.put(this.itemLayouts[0], this.itemKeys);
        Map<Integer, int[]> itemlayout2ids = new HashMap<Integer, int[]>();
        itemlayout2ids.put(this.itemLayouts[0], this.itemViewIds);

        ImageOptionsBuilder imageoption = new ImageOptionsBuilder(
                R.drawable.app_def, (int) (30 * WhistleUtils.getDisplayDensity(this)));
        imageoption.imageHeight = ((int) (60 * WhistleUtils.getDisplayDensity(this)));
        imageoption.imageWidth = ((int) (60 * WhistleUtils.getDisplayDensity(this)));

        DisplayImageOptions displayImageOptions = imageoption.build();

        this.selectionAdapter = new MapListAdapter(this, this.selectionItems, this.itemLayouts, itemlayout2keys,
                itemlayout2ids, displayImageOptions);
        this.selectionAdapter.viewBinder = new SelectedUserViewBinder(this);
        this.listView.setAdapter(this.selectionAdapter);

        // Missing extra means 1; only 2 and 3 switch to the group-detail title.
        switch (this.getIntent().getIntExtra("JUMP_TO_SELECT_USER", 1)) {
            case 2:
            case 3:
                this.setIphoneTitle("已选择的组详情");
                break;
            default:
                break;
        }

        AppDataManager appDataMgr = application.getAppDataManager();
        this.groupSelections = appDataMgr.getSelectedGroups();
        this.orgSelections = appDataMgr.getSelectedOrgs();
        this.adhocSelections = appDataMgr.getSelectedAdhocs();
        this.labelSelections = appDataMgr.getSelectedLabels();
        this.userSelections = appDataMgr.getSelectedUsers();

        this.selectedCount =
                this.groupSelections.size() + this.orgSelections.size() + this.adhocSelections.size()
                        + this.labelSelections.size() + this.userSelections.size();

        // With nothing selected, no rows are built and the loading view shows the empty hint
        // instead.
        if (this.selectedCount == 0) {
            this.setLoadingViewState(0, R.string.selected_user_empty_hint);
        } else {
            // This call order fixes the list order: groups, labels, ad-hoc entries, organisations,
            // then users. Within each kind, rows follow the map's iteration order.
            this.addGroupItems();
            this.addLabelItems();
            this.addAdhocItems();
            this.addOrgItems();
            this.addUserItems();
            selectionAdapter.notifyDataSetChanged();
        }
    }

    @Override protected View createLeftView() {
        return this.generateDefaultLeftView();
    }
    /**
     * Uses the second-to-last element of the organisation path as the parent name. A path [A, B,
     * C] shows "B"; a null path or one of length 0 or 1 leaves it empty, which also hides the
     * description.
     */
    private void addOrgItems() {
        if (this.orgSelections.size() == 0) { return; }
        Iterator<Entry<String, OrgInfoBean>> entries = this.orgSelections.entrySet().iterator();
        while (entries.hasNext()) {
            Entry<String, OrgInfoBean> entry = entries.next();
            final OrgInfoBean value = entry.getValue();
            Map<String, Object> item = new HashMap<String, Object>();
            item.put(this.itemKeys[0], value.getName());
            // The listener keeps this very map, so a click changes the flag stored in the row
            // itself.
            item.put(this.itemKeys[1], new ItemCheckListener(item));
            // The bean sits under the image key; finish() reads it back and removes it from the
            // selection by its type.
            item.put(this.itemKeys[2], value);
            item.put(this.itemKeys[3], true);
            List<OrgInfoBean> list = value.getOrgPath();
            String parentName = "";
            if (list != null && list.size() > 1) {
                parentName = list.get(list.size() - 2).getName();
            }
            item.put(this.itemKeys[4], !TextUtils.isEmpty(parentName));
            item.put(this.itemKeys[5], parentName);
            this.selectionItems.add(item);
        }
    }

    /**
     * Ad-hoc rows have no parent name, so the description is hidden.
     */
    private void addAdhocItems() {
        if (this.adhocSelections.size() == 0) { return; }
        Iterator<Entry<String, AuthAdhocBean>> entries = this.adhocSelections.entrySet().iterator();
        while (entries.hasNext()) {
            Entry<String, AuthAdhocBean> entry = entries.next();
            final AuthAdhocBean value = entry.getValue();
            Map<String, Object> item = new HashMap<String, Object>();
            item.put(this.itemKeys[0], value.getName());
            item.put(this.itemKeys[1], new ItemCheckListener(item));
            item.put(this.itemKeys[2], value);
            item.put(this.itemKeys[3], true);
            item.put(this.itemKeys[4], false);
            item.put(this.itemKeys[5], "");
            this.selectionItems.add(item);
        }
    }

    /**
     * Label rows, like ad-hoc rows, carry no parent name.
     */
    private void addLabelItems() {
        if (this.labelSelections.size() == 0) { return; }
        Iterator<Entry<String, AuthLabelBean>> entries = this.labelSelections.entrySet().iterator();
        while (entries.hasNext()) {
            Entry<String, AuthLabelBean> entry = entries.next();
            final AuthLabelBean value = entry.getValue();
            Map<String, Object> item = new HashMap<String, Object>();
            item.put(this.itemKeys[0], value.getName());
            item.put(this.itemKeys[1], new ItemCheckListener(item));
            item.put(this.itemKeys[2], value);
            item.put(this.itemKeys[3], true);
            item.put(this.itemKeys[4], false);
            item.put(this.itemKeys[5], "");
            this.selectionItems.add(item);
        }
    }

    /**
     * Unlike organisations, users take the last element of their path as the parent name. A path
     * [A, B] shows "B", and any non-empty path yields a name.
     */
    private void addUserItems() {
        if (this.userSelections.size() == 0) { return; }
        Iterator<Entry<String, OrgUserBean>> entries = this.userSelections.entrySet().iterator();
        while (entries.hasNext()) {
            Entry<String, OrgUserBean> entry = entries.next();
            final OrgUserBean value = entry.getValue();
            Map<String, Object> item = new HashMap<String, Object>();
            item.put(this.itemKeys[0], value.getName());
            item.put(this.itemKeys[1], new ItemCheckListener(item));
            item.put(this.itemKeys[2], value);
            item.put(this.itemKeys[3], true);
            List<OrgInfoBean> list = value.getOrgPath();
            String parentName = "";
            if (list != null && list.size() > 0) {
                parentName = list.get(list.size() - 1).getName();
            }
            item.put(this.itemKeys[4], !TextUtils.isEmpty(parentName));
            item.put(this.itemKeys[5], parentName);
            this.selectionItems.add(item);
        }
    }

    /**
     * Groups show their group name and never a parent name.
     */
    private void addGroupItems() {
        if (this.groupSelections.size() == 0) { return; }
        Iterator<Entry<String, CustomOrgListBean.GroupInfo>> entries = this.groupSelections.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, CustomOrgListBean.GroupInfo> entry = entries.next();
            final CustomOrgListBean.GroupInfo value = entry.getValue();
            Map<String, Object> item = new HashMap<String, Object>();
            item.put(this.itemKeys[0], value.getGroup_name());
            item.put(this.itemKeys[1], new ItemCheckListener(item));
            item.put(this.itemKeys[2], value);
            item.put(this.itemKeys[3], true);
            item.put(this.itemKeys[4], false);
            item.put(this.itemKeys[5], "");
            this.selectionItems.add(item);
        }
    }

    /**
     * Toggles one row's checked flag and keeps the row image, selectedCount and the check-all box
     * in step with it.
     */
    private final class ItemCheckListener implements View.OnClickListener {

        public ItemCheckListener(Map<String, Object> item) {
            this.itemData = item;
        }

        @Override public final void onClick(View v) {
            // The flag is safe to unbox here because every add method stores true under this key.
            this.itemData.put(SelectedUserActivity.this.itemKeys[3],
                    !(Boolean) this.itemData.get(SelectedUserActivity.this.itemKeys[3]));
            final boolean checked = (Boolean) this.itemData.get(SelectedUserActivity.this.itemKeys[3]);
            // Looks up the check image inside the clicked view, which must contain R.id.cb_item.
            ImageView checkboxFiled = ((ImageView) v.findViewById(R.id.cb_item));
            checkboxFiled.setImageResource(checked ? CheckBtnResID.CHECKED.getResId() : CheckBtnResID.UNCHECKED
                    .getResId());
            SelectedUserActivity.this.selectedCount =
                    checked ? SelectedUserActivity.this.selectedCount + 1 : SelectedUserActivity.this.selectedCount - 1;
            // Check-all is ticked only when every row is checked. With 3 rows, unchecking one
            // gives count 2 and clears the box; checking it again restores 3 and ticks it.
            SelectedUserActivity.this.checkAllBox.setChecked(selectionItems.size() == selectedCount);

        }

        private Map<String, Object> itemData;
    }

    @Override public void finish() {
        // Checked rows are left as they are; only rows whose flag is false lose their selection.
        for (Map<String, Object> item : selectionItems) {
            if (!(Boolean) item.get(this.itemKeys[3])) {
                Object o = item.get(this.itemKeys[2]);
                if (o instanceof OrgInfoBean) {
                    ((OrgInfoBean) o).removeSelected();
                }
                if (o instanceof OrgUserBean) {
                    ((OrgUserBean) o).removeSelected();
                }
                if (o instanceof AuthAdhocBean) {
                    ((AuthAdhocBean) o).removeSelected();
                }
                if (o instanceof AuthLabelBean) {
                    ((AuthLabelBean) o).removeSelected();
                }
                // Groups are unselected by flag and also removed from the shared group map by id;
                // the other kinds only call removeSelected.
                if (o instanceof CustomOrgListBean.GroupInfo) {
                    ((CustomOrgListBean.GroupInfo) o).setSelected(false);
                    this.selectedGroups.remove(((CustomOrgListBean.GroupInfo) o).getGroup_id());
                }
            }
        }
        super.finish();
    }
}
