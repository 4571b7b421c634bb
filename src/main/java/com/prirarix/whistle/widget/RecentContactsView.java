/*
 * Shows the first ten recent contacts from the group manager as a row of check boxes and keeps
 * their check marks in step with the session's selection maps. Each box is tagged with its contact
 * bean, or with the copy held in the matching selection map, and given a listener class for that
 * contact's kind. After the selection changes elsewhere, refreshCheckStates re-reads the maps held
 * since construction. notifyListener forwards to the single public OnContactsChangedListener.
 */
package com.prirarix.whistle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.app.manager.AppDataManager;
import com.prirarix.whistle.common.entity.AuthAdhocBean;
import com.prirarix.whistle.common.entity.AuthLabelBean;
import com.prirarix.whistle.common.entity.AuthorityBean;
import com.prirarix.whistle.common.entity.BaseBean;
import com.prirarix.whistle.common.entity.CustomOrgListBean;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.utils.DisplayUtils;
import com.prirarix.whistle.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecentContactsView extends LinearLayout {
	private static final String TAG = RecentContactsView.class.getSimpleName();

	public interface OnContactsChangedListener {
		public void onChanged();
	}

	private Context context;
	/**
	 * Optional callback; notifyListener skips it when null.
	 */
	public OnContactsChangedListener listener;
	private LinearLayout container;
	/**
	 * Null when there were no recent contacts, in which case refreshCheckStates does nothing.
	 */
	private List<CheckBox> checkBoxes;
	/**
	 * Fetched once in the constructor; refreshCheckStates reads these fields rather than asking
	 * the manager again.
	 */
	Map<String, CustomOrgListBean.GroupInfo> selectedGroups;
	Map<String, AuthAdhocBean> selectedAdhocs;
	Map<String, AuthLabelBean> selectedLabels;
	Map<String, OrgInfoBean> selectedOrgs;
	Map<String, OrgUserBean> selectedUsers;
	AuthorityBean searchAuthority;
	AppDataManager contactManager;

	public RecentContactsView(Context context) {
		this(context, null);
	}

	public RecentContactsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecentContactsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		contactManager = WhistleApplication.getInstance().getSessionManager();
		selectedGroups = contactManager.getSelectedGroups();
		selectedOrgs = contactManager.getSelectedOrgs();
		selectedAdhocs = contactManager.getSelectedAdhocs();
		selectedLabels = contactManager.getSelectedLabels();
		selectedUsers = contactManager.getSelectedUsers();
		// Every bean other than a group is judged checked by isSelectedFrom against this
		// authority.
		searchAuthority = new AuthorityBean();
		searchAuthority.setAuthority_id("search");
		// Inflated before the container lookup and before populateRecentContacts, which adds the
		// boxes into it.
		LayoutInflater.from(context).inflate(R.layout.view_recent_contacts, this);
		container = (LinearLayout) findViewById(R.id.ll_recent_contacts_container);
		populateRecentContacts();
	}

	private void populateRecentContacts() {
		List<BaseBean> datas = WhistleApplication.getInstance().groupManager.getRecentContacts();
		if (datas != null && !datas.isEmpty()) {
			checkBoxes = new ArrayList<CheckBox>();
			int maxContacts = 10;

			// At most ten boxes are built: 25 contacts give 10, and 3 give 3.
			for (int i = 0; i < Math.min(maxContacts, datas.size()); i++) {
				BaseBean entry = datas.get(i);
				// Inflated without a parent, so the item layout's own params are dropped in favour
				// of lp below.
				CheckBox checkBox = (CheckBox) LayoutInflater.from(context).inflate(R.layout.item_recent_contacts, null);
				String title = entry.getName() == null ? "" : entry.getName();
				// A 20-character name becomes its first 16 characters plus "...", 19 in all; a
				// null name shows as empty.
				if (title.length() > 16) {
					title = title.substring(0, 16) + "...";
				}
				checkBox.setText(title);
				if (entry instanceof CustomOrgListBean.GroupInfo) {
					CustomOrgListBean.GroupInfo cachedGroup = (CustomOrgListBean.GroupInfo) entry;
					// A group counts as checked just by its id being in the map, and the map's
					// instance becomes the tag.
					if (selectedGroups.containsKey(cachedGroup.getGroup_id())) {
						cachedGroup = selectedGroups.get(cachedGroup.getGroup_id());
						checkBox.setChecked(true);
					}
					checkBox.setTag(cachedGroup);
					// Each listener is attached only after the initial setChecked, so building the
					// row fires no check callback.
					checkBox.setOnCheckedChangeListener(new GroupCheckListener(this));
				} else if (entry instanceof AuthLabelBean) {
					AuthLabelBean label = (AuthLabelBean) entry;
					if (selectedLabels.containsKey(label.getId())) {
						AuthLabelBean cachedLabel = selectedLabels.get(label.getId());
						label = cachedLabel;
					}
					checkBox.setTag(label);
					checkBox.setChecked(label.isSelectedFrom(searchAuthority));
					checkBox.setOnCheckedChangeListener(new LabelCheckListener(this));
				} else if (entry instanceof AuthAdhocBean) {
					AuthAdhocBean adhoc = (AuthAdhocBean) entry;
					if (selectedAdhocs.containsKey(adhoc.getId())) {
						AuthAdhocBean cachedAdhoc = selectedAdhocs.get(adhoc.getId());
						adhoc = cachedAdhoc;
					}
					checkBox.setTag(adhoc);
					checkBox.setChecked(adhoc.isSelectedFrom(searchAuthority));
					checkBox.setOnCheckedChangeListener(new AdhocCheckListener(this));
				} else if (entry instanceof OrgInfoBean) {
					OrgInfoBean org = (OrgInfoBean) entry;
					// Orgs are keyed by AppDataManager.getOrgKey rather than an id field, here and
					// in refreshCheckStates.
					if (selectedOrgs.containsKey(AppDataManager.getOrgKey(org))) {
						OrgInfoBean cachedOrg = selectedOrgs.get(AppDataManager.getOrgKey(org));
						org = cachedOrg;
					}
					checkBox.setTag(org);
					checkBox.setChecked(org.isSelectedFrom(searchAuthority));
					checkBox.setOnCheckedChangeListener(new OrgCheckListener(this));
				} else if (entry instanceof OrgUserBean) {
					OrgUserBean user = (OrgUserBean) entry;
					if (selectedUsers.containsKey(user.getUser_id())) {
						OrgUserBean cachedUser = selectedUsers.get(user.getUser_id());
						user = cachedUser;
					}
					checkBox.setTag(user);
					checkBox.setChecked(user.isSelectedFrom(searchAuthority));
					checkBox.setOnCheckedChangeListener(new UserCheckListener(this));
				}

				// Every entry is added at 24dp high with 4dp side margins, including one of none
				// of the five kinds, which gets no tag or listener.
				LayoutParams lp = new LayoutParams(
						LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(context, 24F));
				lp.leftMargin = DisplayUtils.dpToPx(context, 4F);
				lp.rightMargin = DisplayUtils.dpToPx(context, 4F);
				container.addView(checkBox, lp);
				checkBoxes.add(checkBox);
			}
		} else {
			LogUtils.log(TAG, "there's no recent contacts !!!");
		}
	}

	public final void notifyListener() {
		if (listener != null) {
			listener.onChanged();
		}
	}

	// when temp selected contacts modified, we must refresh check state in
	// recent contacts view as well
	public final void refreshCheckStates() {
		// A box is checked only when its bean's key is in the matching map and, for all but
		// groups, the mapped bean also passes isSelectedFrom(searchAuthority). A missing key
		// unchecks the box.
		if (checkBoxes != null && checkBoxes.size() > 0) {
			for (CheckBox checkBox : checkBoxes) {
				if (checkBox != null) {
					Object tag = checkBox.getTag();
					if (tag instanceof CustomOrgListBean.GroupInfo) {
						// setChecked runs the box's listener whenever the state actually changes,
						// so a refresh can call back into the listener classes.
						checkBox.setChecked(selectedGroups.containsKey(((CustomOrgListBean.GroupInfo) tag).getGroup_id()));
					}
					if (tag instanceof AuthAdhocBean) {
						AuthAdhocBean adhoc = selectedAdhocs.get(((AuthAdhocBean) tag).getId());
						checkBox.setChecked(adhoc == null
								? false
								: adhoc.isSelectedFrom(searchAuthority));
					}
					if (tag instanceof AuthLabelBean) {
						AuthLabelBean label = selectedLabels.get(((AuthLabelBean) tag).getId());
						checkBox.setChecked(label == null
								? false
								: label.isSelectedFrom(searchAuthority));
					}
					if (tag instanceof OrgInfoBean) {
						OrgInfoBean org = selectedOrgs.get(AppDataManager
								.getOrgKey((OrgInfoBean) tag));
						checkBox.setChecked(org == null
								? false
								: org.isSelectedFrom(searchAuthority));
					}
					if (tag instanceof OrgUserBean) {
						OrgUserBean user = selectedUsers.get(((OrgUserBean) tag).getUser_id());
						checkBox.setChecked(user == null ? false : user.isSelectedFrom(searchAuthority));
					}
				}
			}
		}
	}
}
