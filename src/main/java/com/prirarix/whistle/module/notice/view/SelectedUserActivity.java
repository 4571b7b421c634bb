/*
 * Lists the recipients currently selected in the application's selection manager (groups, custom
 * labels, ad hoc groups, organizations and users), each checked at first, and lets the user
 * uncheck some before leaving. onCreate reads the manager's maps, builds one row map per selection
 * key, sorted by name within each kind, and binds the rows through a ContactListAdapter with a
 * custom view binder. Row clicks and the check-all box both edit the isChecked value in the row
 * maps and keep selectedCount in step. finish writes the result back by marking every bean under
 * an unchecked row's key as unselected. When filters exist, a tips header opens the filter screen
 * and is refreshed or removed when that screen returns.
 */
package com.prirarix.whistle.module.notice.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.AuthAdhocBean;
import com.prirarix.whistle.common.entity.AuthLabelBean;
import com.prirarix.whistle.common.entity.BaseBean;
import com.prirarix.whistle.common.entity.CustomOrgListBean;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.entity.SelectFilterBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.manager.SelectionManager;
import com.prirarix.whistle.common.utils.CheckBtnResID;
import com.prirarix.whistle.common.utils.CompareUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.DisplayOptionsBuilder;
import com.prirarix.whistle.common.widget.ContactListAdapter;
import com.prirarix.whistle.common.widget.CustomHeadView;
import com.prirarix.whistle.module.contact.view.SelectFilterActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 已选接收者的展示界面
 */
@SuppressLint("UseSparseArrays")
public class SelectedUserActivity extends SwipeBackActivity {

    private ListView listView;
    /**
     * Number of rows whose isChecked value is true; it starts as the sum of the five map sizes,
     * which equals items.size() once the rows are built because each map key yields exactly one
     * row.
     */
    int selectedCount;
    CheckBox checkAll;
    ContactListAdapter adapter;
    List<Map<String, Object>> items;

    private int[] layoutIds = new int[]{ R.layout.item_list_selected_user };
    /**
     * Positional pairs with itemViewIds: 0 name, 1 row click listener, 2 the bean used for the
     * head image and for write-back in finish, 3 checked flag, 4 and 5 description flag and text,
     * 6 teacher flag; both 0 and 6 target tv_item_name, and 4 and 5 both target tv_item_desc.
     */
    String[] itemKeys = new String[]{ "name", "onItemClick", "head", "isChecked", "showParentName", "ParentName", "isTeacher" };
    private int[] itemViewIds = new int[]{ R.id.tv_item_name, R.id.ll_item, R.id.iv_item_head, R.id.cb_item, R.id.tv_item_desc, R.id.tv_item_desc, R.id.tv_item_name };
    /**
     * These fields hold the selection manager's own map references, so beans reached through them
     * in finish are the manager's beans; each key maps to a list of beans sharing that selection
     * key.
     */
    private Map<String, List<CustomOrgListBean.GroupInfo>> groupMap;
    private Map<String, List<OrgInfoBean>> orgMap;
    private Map<String, List<AuthAdhocBean>> adhocMap;
    private Map<String, List<AuthLabelBean>> labelMap;
    private Map<String, List<OrgUserBean>> userMap;
    private Map<String, List<SelectFilterBean.FilterItemBean>> filterMap;
    private View tipsView;
    private TextView tipsText;

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_list);
        setIphoneTitle(getString(R.string.core_have_selected_receivers));
        // Set before anything else so every way of leaving this screen reports RESULT_OK.
        setResult(Activity.RESULT_OK);
        
        SelectionManager s = application.getSelectionManager();
        // Called before the maps are read below, so the fields pick up whatever it prepares.
        s.fillLists();
        groupMap = s.groupMap;
        orgMap = s.orgMap;
        adhocMap = s.adhocMap;
        labelMap = s.labelMap;
        userMap = s.userMap;
        filterMap = s.getFilterMap();
        // Filter entries are not rows, so filterMap is left out of the count.
        selectedCount = groupMap.size() + orgMap.size() + adhocMap.size() + labelMap.size() + userMap.size();

        listView = (ListView)findViewById(R.id.lv_list);
        // The tips header is added first so it appears above the check-all header.
        if (filterMap.size() > 0) {
        	tipsView = View.inflate(this, R.layout.item_list_tips, null);
        	tipsText = (TextView)tipsView.findViewById(R.id.item_list_tips_tv);
        	ImageView iv = (ImageView)tipsView.findViewById(R.id.item_list_tips_iv);
        	tipsText.setMaxLines(2);
        	tipsText.setEllipsize(TextUtils.TruncateAt.END);
        	iv.setImageResource(R.drawable.btn_filter_tips_arrow);
        	tipsView.findViewById(R.id.ll_list_tips).setOnClickListener(new ThrottleClickListener() {
				@Override
				public void onContinuousClick(View v) {
					Intent intent = new Intent(SelectedUserActivity.this, SelectFilterActivity.class);
					// Request code 1; onActivityResult does not check the request or result code.
					startActivityForResult(intent, 1);
				}
			});
        	listView.addHeaderView(tipsView);
        }
        
        View headerView = View.inflate(this, R.layout.item_list_check_all, null);
        checkAll = (CheckBox)headerView.findViewById(R.id.cb_item_check_all);
        checkAll.setChecked(true);
        // Tapping anywhere on the header row goes through performClick, which toggles the box and
        // runs its click listener below.
        headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAll.performClick();
			}
		});
        checkAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = ((CheckBox)v).isChecked();
				// Checking all makes every row selected, so the count is items.size(); unchecking
				// all makes it zero.
				selectedCount = checked ? items.size() : 0;
				for (Map<String, Object> m : items) {
					m.put(itemKeys[3], checked); // 更改UI数据源中的数据(isChecked)
				}
				adapter.notifyDataSetChanged();
			}
		});
        listView.addHeaderView(headerView);
        
        items = new ArrayList<Map<String,Object>>();
        Map<Integer, String[]> itemKeyMap = new HashMap<Integer, String[]>();
        itemKeyMap.put(layoutIds[0], itemKeys);
        Map<Integer, int[]> viewIdMap = new HashMap<Integer, int[]>();
        viewIdMap.put(layoutIds[0], itemViewIds);
        // Head images are 60 dp square converted to pixels; with density 2.0 that is 120 by 120
        // pixels.
        DisplayOptionsBuilder d = new DisplayOptionsBuilder(R.drawable.app_def, (int)(WhistleUtils.getDensity(this) * 30));
        d.imageHeight = (int)(WhistleUtils.getDensity(this) * 60.0F);
        d.imageWidth = (int)(WhistleUtils.getDensity(this) * 60.0F);
        DisplayImageOptions options = d.build();
        adapter = new ContactListAdapter(this, items, layoutIds, itemKeyMap, viewIdMap, options);
		// Returning true means the view was handled here; false leaves the adapter's own binding
		// for that view and value.
		adapter.viewBinder = new ContactListAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, Object textRepresentation) {
				// The checkbox slot is an ImageView that shows a checked or unchecked drawable for
				// the isChecked value.
				if (view.getId() == R.id.cb_item && data instanceof Boolean) {
					ImageView iv = (ImageView)view;
					int drawableid = ((Boolean)data).booleanValue()
							? CheckBtnResID.CHECKED.getResId() : CheckBtnResID.UNCHECKED.getResId();
					iv.setImageResource(drawableid);
					return true;

				} else if (view.getId() == R.id.iv_item_head && data instanceof OrgUserBean) {
					((CustomHeadView)view).setUserHead((UserBean)data);
					return true;
					
				} else if (view.getId() == R.id.iv_item_head 
						&& (data instanceof OrgInfoBean 
								|| data instanceof AuthAdhocBean 
								|| data instanceof AuthLabelBean)) {
					((CustomHeadView)view).setTextHead(((BaseBean)data).getName());
					return true;

				} else if (view.getId() == R.id.iv_item_head && data instanceof CustomOrgListBean.GroupInfo) {
					((CustomHeadView)view).setGroupHead((CustomOrgListBean.GroupInfo)data);
					return true;

				} else if (view.getId() == R.id.tv_item_name && data instanceof Boolean) {
					TextView tv = (TextView)view;
					if ((Boolean)data == true) {
						tv.setCompoundDrawablePadding((int)application.getResources().getDimension(R.dimen.padding_flag_teacher));
						IconicsDrawable icon = new IconicsDrawable(
								application, WhistleIconFont.Icon.ico_flag_teacher).colorRes(R.color.app_theme_color).sizeDp(16);
					    // Bounds are set by hand because setCompoundDrawables uses the drawable's
					    // bounds as they are.
					    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
					    tv.setCompoundDrawables(null, null, icon, null);
					} else {
						// Clears padding and icon that an earlier binding may have set on this
						// view.
						tv.setCompoundDrawablePadding(0);
						tv.setCompoundDrawables(null, null, null, null);
					}
					return true;
				}
				return false;
			}
		};
		listView.setAdapter(adapter);
        
        // The extra defaults to 1; only values 2 and 3 switch the title.
        int stype = getIntent().getIntExtra("JUMP_TO_SELECT_USER", 1);
        switch (stype) {
		case 2:
		case 3:
			setIphoneTitle(getString(R.string.core_selected_group_detail));
			break;
		}
        
        // With nothing selected no rows are built and the empty hint is shown instead.
        if (selectedCount == 0) {
        	actLoadingView.setEmptyTitle(R.string.selected_user_empty_hint);
        	setLoadingViewState(0);
        } else {
        	// The call order fixes the section order on screen: groups, labels, ad hoc groups,
        	// organizations, then users.
        	addGroupItems(); // 班组item
        	addLabelItems(); // 自定义组item
        	addAdhocItems(); // 临时组item
            addOrgItems();   // 机构item
        	addUserItems();  // 个人item
        	
        	adapter.notifyDataSetChanged();
        	if (filterMap.size() > 0) {
        		updateFilterTips();
        	}
        }
	}
	
	/**
	 * Joins the names of every filter item across all filter entries with "、" and puts the tips
	 * prefix before them; items A and B give the prefix followed by "A、B".
	 */
	private void updateFilterTips() {
		String names = "";
    	for (Entry<String, List<SelectFilterBean.FilterItemBean>> entry : filterMap.entrySet()) {
    		for (SelectFilterBean.FilterItemBean f : entry.getValue()) {
    			names += f.getName();
    			names += "、";
    		}
    	}
    	// Drops the trailing separator; the empty check keeps substring from running on an empty
    	// string.
    	names = TextUtils.isEmpty(names) ? "" : names.substring(0, names.length()-1);
		names = getResources().getString(R.string.selected_filter_tips) + names;
		tipsText.setText(names);	
	}
    
    @SuppressWarnings("unchecked")
	private void addGroupItems() {
    	if (groupMap.size() == 0) {
    		return;
    	}
    	// Only the first bean under each key is shown; finish still unselects the whole list for
    	// that key.
    	List<CustomOrgListBean.GroupInfo> groupList = new ArrayList<CustomOrgListBean.GroupInfo>();
    	for (Entry<String, List<CustomOrgListBean.GroupInfo>> entry : groupMap.entrySet()) {
    		groupList.add(entry.getValue().get(0));
    	}
    	Collections.sort(groupList, new NameComparator()); // 姓名排序
    	
    	for (CustomOrgListBean.GroupInfo group : groupList) {
    		Map<String, Object> m = new HashMap<String, Object>();
    		m.put(itemKeys[0], group.getGroup_name());
    		m.put(itemKeys[1], new ItemCheckListener(m));
    		m.put(itemKeys[2], group);
    		m.put(itemKeys[3], true);
    		// Groups show no description and no teacher icon.
    		m.put(itemKeys[4], false);
    		m.put(itemKeys[5], "");
    		m.put(itemKeys[6], false);
    		items.add(m);
    	}
    }
    
    @SuppressWarnings("unchecked")
	private void addLabelItems() {
    	if (labelMap.size() == 0) {
    		return;
    	}
    	// Same pattern as groups: one representative per label key, sorted by name, no
    	// description.
    	List<AuthLabelBean> authadhocList = new ArrayList<AuthLabelBean>();
    	for (Entry<String, List<AuthLabelBean>> entry : labelMap.entrySet()) {
    		authadhocList.add(entry.getValue().get(0));
    	}
    	Collections.sort(authadhocList, new NameComparator()); // 姓名排序
    	
    	for (AuthLabelBean authadhoc : authadhocList) {
    		Map<String, Object> m = new HashMap<String, Object>();
    		m.put(itemKeys[0], authadhoc.getName());
    		m.put(itemKeys[1], new ItemCheckListener(m));
    		m.put(itemKeys[2], authadhoc);
    		m.put(itemKeys[3], true);
    		m.put(itemKeys[4], false);
    		m.put(itemKeys[5], "");
    		m.put(itemKeys[6], false);
    		items.add(m);
    	}
    }
    
    @SuppressWarnings("unchecked")
    private void addAdhocItems() {
    	if (adhocMap.size() == 0) {
    		return;
    	}
    	// Same pattern for ad hoc groups.
    	List<AuthAdhocBean> authadhocList = new ArrayList<AuthAdhocBean>();
    	for (Entry<String, List<AuthAdhocBean>> entry : adhocMap.entrySet()) {
    		authadhocList.add(entry.getValue().get(0));
    	}
    	Collections.sort(authadhocList, new NameComparator()); // 姓名排序
    	
    	for (AuthAdhocBean authadhoc : authadhocList) {
    		Map<String, Object> m = new HashMap<String, Object>();
    		m.put(itemKeys[0], authadhoc.getName());
    		m.put(itemKeys[1], new ItemCheckListener(m));
    		m.put(itemKeys[2], authadhoc);
    		m.put(itemKeys[3], true);
    		m.put(itemKeys[4], false);
    		m.put(itemKeys[5], "");
    		m.put(itemKeys[6], false);
    		items.add(m);
    	}
    }
    
    @SuppressWarnings("unchecked")
    private void addOrgItems() {
    	if (orgMap.size() == 0) {
    		return;
    	}
    	List<OrgInfoBean> orgList = new ArrayList<OrgInfoBean>();
    	for (Entry<String, List<OrgInfoBean>> entry : orgMap.entrySet()) {
    		orgList.add(entry.getValue().get(0));
    	}
    	Collections.sort(orgList, new NameComparator()); // 姓名排序
    	
    	for (OrgInfoBean org : orgList) {
    		Map<String, Object> m = new HashMap<String, Object>();
    		m.put(itemKeys[0], org.getName());
    		m.put(itemKeys[1], new ItemCheckListener(m));
    		m.put(itemKeys[2], org);
    		m.put(itemKeys[3], true);
    		
    		// The description is the name of the second-to-last entry of the org path; a path of
    		// fewer than two entries gives an empty name and hides the description.
    		List<OrgInfoBean> orgPath = org.getOrgPath();
    		String parentName = "";
    		if (orgPath != null && orgPath.size() > 1) {
    			parentName = orgPath.get(orgPath.size()-2).getName();
    		}
    		m.put(itemKeys[4], !TextUtils.isEmpty(parentName));
    		m.put(itemKeys[5], parentName);
    		m.put(itemKeys[6], false);
    		items.add(m);
    	}	
    }
    
    @SuppressWarnings("unchecked")
    private void addUserItems() {
    	if (userMap.size() == 0) {
    		return;
    	}
    	List<OrgUserBean> userList = new ArrayList<OrgUserBean>();
    	for (Entry<String, List<OrgUserBean>> entry : userMap.entrySet()) {
    		userList.add(entry.getValue().get(0));
    	}
    	Collections.sort(userList, new NameComparator()); // 姓名排序
    	
    	for (OrgUserBean user : userList) {
    		Map<String, Object> m = new HashMap<String, Object>();
    		m.put(itemKeys[0], user.getName());
    		m.put(itemKeys[1], new ItemCheckListener(m));
    		m.put(itemKeys[2], user);
    		m.put(itemKeys[3], true);
    		
    		// For users the description is the name of the last entry of the org path; a null or
    		// empty path hides it.
    		List<OrgInfoBean> orgPath = user.getOrgPath();
    		String orgName = "";
    		if (orgPath != null && orgPath.size() > 0) {
    			orgName = orgPath.get(orgPath.size()-1).getName();
    		}
    		m.put(itemKeys[4], !TextUtils.isEmpty(orgName));
    		m.put(itemKeys[5], orgName);
    		// Only user rows can carry a true teacher flag.
    		m.put(itemKeys[6], user.isTeacher());
    		items.add(m);
    	}
    }
    
    @SuppressWarnings({ "rawtypes" })
	private final class NameComparator implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			// A null bean or a null name sorts as the empty string; the comparison itself is left
			// to CompareUtils.compare.
			BaseBean l = (BaseBean)lhs, r = (BaseBean)rhs;
			String lstr = l == null || l.getName() == null ? "" : l.getName();
			String rstr = r == null || r.getName() == null ? "" : r.getName();
			return CompareUtils.compare(lstr, rstr);
		}
    }
    
    /**
     * One listener per row, bound to that row's map, so toggling edits the same map the adapter
     * and finish read.
     */
    private final class ItemCheckListener implements View.OnClickListener {
    	private Map<String, Object> itemData;
    	public ItemCheckListener(Map<String, Object> data) {
    		itemData = data;
    	}
		@Override
		public void onClick(View v) {
            // The flag is flipped in the row map first, then the image in the clicked row is
            // updated directly without notifying the adapter.
            itemData.put(itemKeys[3], !(Boolean)itemData.get(itemKeys[3]));
            boolean checked = (Boolean)itemData.get(itemKeys[3]);
            ImageView iv = (ImageView)v.findViewById(R.id.cb_item);
            int drawableid = checked ? CheckBtnResID.CHECKED.getResId() : CheckBtnResID.UNCHECKED.getResId();
            iv.setImageResource(drawableid);
            // Example: with 5 rows and 4 checked, checking one more makes the count 5 and ticks
            // check-all; setChecked does not run the check-all click listener, so rows are not
            // reset.
            selectedCount = checked ? selectedCount + 1 : selectedCount - 1;
            checkAll.setChecked(items.size() == selectedCount);
		}
    }
    
    @Override
    public void finish() {
    	// Only unchecked rows are written back; checked rows leave their beans as they are.
    	for (Map<String, Object> m : items) {
    		if (!(Boolean)m.get(itemKeys[3])) { // 查找不选中的item
    			// The row's bean supplies both its kind and the selection key used to find the
    			// full list in the matching map.
    			Object o = m.get(itemKeys[2]);
    			if (o instanceof OrgInfoBean) {
    				List<OrgInfoBean> orgList = orgMap.get(((OrgInfoBean)o).getSelectKey());
    				for (int i = orgList.size()-1; i >= 0; i--) {
    					orgList.get(i).setSelected(false);
    				}
    			}
    			if (o instanceof OrgUserBean) {
    				List<OrgUserBean> userList = userMap.get(((OrgUserBean)o).getSelectKey());
    				for (int i = userList.size()-1; i >= 0; i--) {
    					userList.get(i).setSelected(false);
    				}
    			}
    			if (o instanceof AuthAdhocBean) {
    				List<AuthAdhocBean> adhocList = adhocMap.get(((AuthAdhocBean)o).getSelectKey());
    				for (int i = adhocList.size()-1; i >= 0; i--) {
    					adhocList.get(i).setSelected(false);
    				}
    			}
    			if (o instanceof AuthLabelBean) {
    				List<AuthLabelBean> labelList = labelMap.get(((AuthLabelBean)o).getSelectKey());
    				for (int i = labelList.size()-1; i >= 0; i--) {
    					labelList.get(i).setSelected(false);
    				}
    			}
				if (o instanceof CustomOrgListBean.GroupInfo) {
	    			List<CustomOrgListBean.GroupInfo> groupList = groupMap.get(((CustomOrgListBean.GroupInfo)o).getSelectKey());
	    			for (int i = groupList.size()-1; i >= 0; i--) {
	    				groupList.get(i).setSelected(false);
	    			}
				}
    		}
    	}
    	// The base finish runs only after the write-back, so the selection manager already
    	// reflects the choices when the screen closes.
    	super.finish();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If no filter entries remain the tips header is taken off the list; otherwise its text is
		// rebuilt from the current filter names.
		if (filterMap.size() == 0) {
			listView.removeHeaderView(tipsView);
		} else {
			updateFilterTips();
		}
	}
    
}
