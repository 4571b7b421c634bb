/*
 * Tracks selection in a tree of org, user, adhoc and label nodes. Whether a node is selected lives
 * in the SelectionManager from the application. Each node also keeps per-type counts of selected
 * descendants and pushes changes up the selectParent chain. Selecting or deselecting a node takes
 * its counts off its ancestors, clears its selected descendants and records the new state.
 * Deselecting under a selected ancestor turns that ancestor's selection into selections of the
 * siblings, and selecting can re-select a parent whose children are now all selected. Subtrees
 * come from the manager's selected map under path keys built from getSelectPath and getId.
 */
package com.prirarix.whistle.common.entity;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.manager.SelectionManager;
import com.prirarix.whistle.common.utils.LogUtils;

import java.util.List;

/**
 * 组织机构公共类
 */
public abstract class BaseOrgBean extends BaseBean {

	protected String organization_id;

	protected String recv_user_lable;

	protected String type;

	protected String name;

	protected String lable_name;

	protected boolean canChecked = true; //是否可勾选

	/**
	 * Read from the application instance when each bean is constructed; transient keeps it out of
	 * serialized form.
	 */
	protected transient SelectionManager selectedManager = WhistleApplication.getInstance().getSelectionManager(); //选择状态管理器

	/**
	 * These count selected descendants at any depth, not just direct children, because
	 * onChildSelectChanged passes every change to each ancestor; the type codes there are 1 org, 2
	 * user, 3 adhoc, 4 label.
	 */
	protected int selectChildUserCount; // 已选中的子项数量（按类型统计）
	protected int selectChildOrgCount;
	protected int selectChildAdhocCount;
	protected int selectChildLabelCount;

	/**
	 * Snapshot of the four counts above, written by backupSelectChildCount and restored by
	 * recoverySelectChildCount.
	 */
	protected int tempSelectChildUserCount;
	protected int tempSelectChildOrgCount;
	protected int tempSelectChildAdhocCount;
	protected int tempSelectChildLabelCount;

	public String getLable_name() {
		return lable_name;
	}

	public void setLable_name(String lable_name) {
		this.lable_name = lable_name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrganization_id() {
		return organization_id;
	}

	public void setOrganization_id(String organization_id) {
		this.organization_id = organization_id;
	}

	public String getRecv_user_lable() {
		return recv_user_lable;
	}

	public void setRecv_user_lable(String recv_user_lable) {
		this.recv_user_lable = recv_user_lable;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The id is also the suffix of the map key for this node's children, getSelectPath() + "-" +
	 * getId().
	 */
	@Override
	public String getId() {
		return organization_id;
	}

	@Override
	public String getName() {
		return name;
	}

	//获取父节点对应移动列表
	public abstract List<? extends BaseOrgBean> getTreeList(OrgTreeBean orgTreeBean);

	//单独获取对应子项选择状态
	public abstract boolean isSelectedFrom(AuthorityBean selectAuth);

	//单独获取的父项选择状态
	public abstract boolean isParentSelectedFrom(AuthorityBean allAuth);

	//获取不含子项的构造选项可用选择项
	public abstract int getSelectedChildCount(String path);

	//移除已选择子项
	public abstract void removeSelectedFrom(AuthorityBean allAuth);

	//针对取消选择父节点的子节点逻辑
	public abstract void setSelectedFrom(AuthorityBean bean, boolean isSelect);


	public boolean isCanChecked() {
		return canChecked;
	}

	public void setCanChecked(boolean canChecked) {
		this.canChecked = canChecked;
	}

	/**
	 * Nothing is stored on the bean; the answer is whatever the manager holds for it.
	 */
	public boolean isSelected() {
		return selectedManager.isSelected(this);
	}

	public void setSelected(boolean isSelect){
		setSelected(isSelect, true);
	}

	public void setSelected(boolean isSelect, boolean isNotifyParent){
		// Ancestor bookkeeping is skipped when an ancestor is already selected, since this node
		// then counts only through that ancestor.
		if (isNotifyParent && selectParent != null && !isParentSelected()) {
			// Descendant counts are taken off every ancestor before removeSelectedChild zeroes
			// them; with 2 selected users below, the parent and every higher node lose 2 users.
			selectParent.onChildSelectChanged(false, selectChildUserCount, 2);
			selectParent.onChildSelectChanged(false, selectChildOrgCount, 1);
			selectParent.onChildSelectChanged(false, selectChildAdhocCount, 3);
			selectParent.onChildSelectChanged(false, selectChildLabelCount, 4);
			// The node itself is then added or removed as one item of its own receiver type.
			selectParent.onChildSelectChanged(isSelect, getReceiverType());
		}
		// A node's new state replaces whatever was picked below it, so selected descendants are
		// cleared first.
		removeSelectedChild();
		selectedManager.setSelected(isSelect, this);
		// This node was covered by a selected ancestor, so that ancestor is dropped and its other
		// children are selected instead.
		if (!isSelect && isParentSelected()) {
			setOtherItemSelect();
		}
		// Selecting may complete the parent's children, which can re-select the parent and so
		// continue upward.
		if (isSelect && selectParent != null && selectParent.isCanChecked()) {
			selectParent.checkIsAllChildSelect();
		}
	}

	/**
	 * Uses the subtree stored at this node's child key; if none is stored nothing happens and the
	 * counts stay. Selected children are deselected without notifying parents, and unselected org,
	 * adhoc and label children that still have selected descendants are cleared recursively; users
	 * get no recursion.
	 */
	protected void removeSelectedChild() {
		OrgTreeBean orgTreeBean = (OrgTreeBean) selectedManager.getSelectedMap().get(getSelectPath() + "-" + getId());
		if (orgTreeBean != null) {
			for (OrgUserBean orgUserBean : orgTreeBean.getUser()) {
				if (orgUserBean.isSelected()) {
					orgUserBean.setSelected(false, false);
				}
			}
			for (OrgInfoBean orgInfoBean : orgTreeBean.getOrg()) {
				if (orgInfoBean.isSelected()) {
					orgInfoBean.setSelected(false, false);
				} else if (orgInfoBean.getSelectChildTotalCount() > 0) {
					orgInfoBean.removeSelectedChild();
				}
			}
			for (AuthAdhocBean authAdhocBean : orgTreeBean.getAdhoc()) {
				if (authAdhocBean.isSelected()) {
					authAdhocBean.setSelected(false, false);
				} else if (authAdhocBean.getSelectChildTotalCount() > 0) {
					authAdhocBean.removeSelectedChild();
				}
			}
			for (AuthLabelBean authLabelBean : orgTreeBean.getLabel()) {
				if (authLabelBean.isSelected()) {
					authLabelBean.setSelected(false, false);
				} else if (authLabelBean.getSelectChildTotalCount() > 0) {
					authLabelBean.removeSelectedChild();
				}
			}
			// Children were deselected without telling their parents, so the counts are reset here
			// in one step.
			selectChildLabelCount = 0;
			selectChildAdhocCount = 0;
			selectChildOrgCount = 0;
			selectChildUserCount = 0;
		}
	}

	public void onChildSelectChanged(boolean isSelected, int receiverType) {
		onChildSelectChanged(isSelected, 1, receiverType);
	}

	/**
	 * Adds or subtracts childCount on the counter for receiverType, then repeats the call on the
	 * parent up to the root; a user selected two levels down raises selectChildUserCount by 1 in
	 * both its parent and grandparent.
	 */
	public void onChildSelectChanged(boolean isSelected, int childCount, int receiverType) {
		// A count of zero or less changes nothing and is not passed up, so setSelected can send
		// all four counts unchecked.
		if (childCount > 0) {
			// A receiverType outside 1 to 4 changes no counter but is still passed up.
			switch (receiverType) {
				case 1:
					selectChildOrgCount = isSelected ? (selectChildOrgCount + childCount) : (selectChildOrgCount - childCount);
					break;
				case 2:
					selectChildUserCount = isSelected ? (selectChildUserCount + childCount) : (selectChildUserCount - childCount);
					break;
				case 3:
					selectChildAdhocCount = isSelected ? (selectChildAdhocCount + childCount) : (selectChildAdhocCount - childCount);
					break;
				case 4:
					selectChildLabelCount = isSelected ? (selectChildLabelCount + childCount) : (selectChildLabelCount - childCount);
					break;
			}
			if (selectParent != null) {
				selectParent.onChildSelectChanged(isSelected, childCount, receiverType);
			}
		}
	}

	/**
	 * Deselects the parent, then selects each sibling under the parent's path key. The id
	 * comparison skips this node only within its own type's list. Users are skipped the same way,
	 * so a user node stays deselected.
	 */
	private void setOtherItemSelect() {
		if (selectParent != null) {
			// If a higher ancestor is also selected, this call repeats the same expansion one
			// level up.
			selectParent.setSelected(false); //取消上层选中
			OrgTreeBean orgTreeBean = (OrgTreeBean) selectedManager.getSelectedMap().get(getSelectPath());
			if (orgTreeBean != null) {
				// With three children and this one deselected, the other two are selected;
				// checkIsAllChildSelect then counts 2 of 3, so the parent stays unselected.
				for (OrgUserBean orgUserBean : orgTreeBean.getUser()) {
					if (getReceiverType() == RECEIVER_TYPE_USER && orgUserBean.getId().equals(getId())) {
						continue;
					}
					orgUserBean.setSelected(true);
				}
				for (OrgInfoBean orgInfoBean : orgTreeBean.getOrg()) {
					if (getReceiverType() == RECEIVER_TYPE_ORG && orgInfoBean.getId().equals(getId())) {
						continue;
					}
					orgInfoBean.setSelected(true);
				}
				for (AuthAdhocBean authAdhocBean : orgTreeBean.getAdhoc()) {
					if (getReceiverType() == RECEIVER_TYPE_ADHOC && authAdhocBean.getId().equals(getId())) {
						continue;
					}
					authAdhocBean.setSelected(true);
				}
				for (AuthLabelBean authLabelBean : orgTreeBean.getLabel()) {
					if (getReceiverType() == RECEIVER_TYPE_LABEL && authLabelBean.getId().equals(getId())) {
						continue;
					}
					authLabelBean.setSelected(true);
				}
			}
		}
	}

	/**
	 * The parent counts as fully selected only when the number of selected direct children equals
	 * the number of listed children. For example, 3 users, 2 orgs and 0 adhoc or labels gives 5.
	 * An empty or missing list never auto-selects.
	 */
	public void checkIsAllChildSelect() {
		OrgTreeBean orgTreeBean = (OrgTreeBean) selectedManager.getSelectedMap().get(getSelectPath() + "-" + getId());
		int size = 0;
		int selectedCount = 0;
		if (orgTreeBean != null) {
			size = orgTreeBean.getUser().size() + orgTreeBean.getOrg().size() + orgTreeBean.getAdhoc().size();
			size += orgTreeBean.getLabel().size();
			selectedCount = countSelected(orgTreeBean.getUser()) + countSelected(orgTreeBean.getOrg())
					+ countSelected(orgTreeBean.getAdhoc()) + countSelected(orgTreeBean.getLabel());
		}
		if (size != 0) {
			// Only logged; the decision below uses selectedCount, not these counters.
			LogUtils.log(BaseOrgBean.class.getSimpleName(), getName() + " total : " + size);
			LogUtils.log(BaseOrgBean.class.getSimpleName(), getName() + " : " + selectChildUserCount + " - " + selectChildOrgCount + " - " + selectChildAdhocCount + " - " + selectChildLabelCount);
			if (size == selectedCount) {
				// Goes through the notifying setSelected, so the grandparent may be re-selected in
				// turn.
				setSelected(true);
			}
		}
	}

	private static int countSelected(List<? extends BaseOrgBean> list) {
		int count = 0;
		for (BaseOrgBean bean : list) {
			if (bean.isSelected()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The walk stops at the first parent that cannot be checked, so selections above it are not
	 * inherited.
	 */
	public boolean isParentSelected() {
		return selectParent != null && selectParent.isCanChecked() && (selectParent.isSelected() || selectParent.isParentSelected());
	}

	public int getSelectChildTotalCount(){
		return selectChildUserCount + selectChildOrgCount + selectChildAdhocCount + selectChildLabelCount;
	}

	public void backupSelectChildCount() {
		tempSelectChildUserCount = selectChildUserCount;
		tempSelectChildOrgCount = selectChildOrgCount;
		tempSelectChildAdhocCount = selectChildAdhocCount;
		tempSelectChildLabelCount = selectChildLabelCount;
	}

	/**
	 * Restores the last snapshot; before any backup the temp fields are 0.
	 */
	public void recoverySelectChildCount() {
		selectChildUserCount = tempSelectChildUserCount;
		selectChildOrgCount = tempSelectChildOrgCount;
		selectChildAdhocCount = tempSelectChildAdhocCount;
		selectChildLabelCount = tempSelectChildLabelCount;
	}

	//用当前对象替换上层列表中的对应项，并依次向上更新
	public void rebuildParentTree() {
		// Takes the list of this node's type from the parent's stored children and swaps the entry
		// with an equal select key, the first one found, for this instance.
		OrgTreeBean orgTreeBean = (OrgTreeBean) selectedManager.getSelectedMap().get(getSelectPath());
		if (orgTreeBean != null) {
			List<? extends BaseOrgBean> getTreeList = getTreeList(orgTreeBean);
			int index = -1;
			for (int i = 0; i < getTreeList.size(); i++) {
				if (getTreeList.get(i).getSelectKey().equals(this.getSelectKey())) {
					index = i;
					break;
				}
			}
			// Climbing stops at the first level with no matching entry; the unchecked cast relies
			// on getTreeList returning the list for this node's own class.
			if (index != -1) {
				((List<BaseOrgBean>) getTreeList).set(index, this);
				if (selectParent != null) { //若当前节点填充出已成功依次向上填充
					selectParent.rebuildParentTree();
				}
			}
		}
	}

}
