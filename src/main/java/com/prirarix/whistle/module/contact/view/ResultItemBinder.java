/*
 * Custom binding step for search result rows, called with each view and the value mapped to it. It
 * returns true only for the cases it handles. Head views get a user or org avatar. cb_item views
 * get a checked or unchecked icon taken from the SelectionManager's current state, not from the
 * bean's flag. tv_item_name gets a teacher flag to the right of the name when its Boolean is true.
 */
package com.prirarix.whistle.module.contact.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.CheckBtnResID;
import com.prirarix.whistle.common.widget.ContactListAdapter;
import com.prirarix.whistle.common.widget.CustomHeadView;

final class ResultItemBinder implements ContactListAdapter.ViewBinder {
    final ContactSearchFragment2 fragment;

    ResultItemBinder(ContactSearchFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean setViewValue(View view, Object data, Object adapterBean) {
        boolean isBind = false;
        if (view.getId() == R.id.iv_item_head && data instanceof OrgUserBean) {
            isBind = true;
            CustomHeadView imageView = (CustomHeadView) view;
            imageView.setUser((UserBean) data);
        } else if (view.getId() == R.id.iv_item_head && data instanceof OrgInfoBean) {
            isBind = true;
            CustomHeadView imageView = (CustomHeadView) view;
            imageView.setOrg((OrgInfoBean) data);
        } else if (view.getId() == R.id.cb_item && data instanceof OrgInfoBean) {
            isBind = true;
            view.setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) view;
            int resId = fragment.selectionManager.isSelected(((OrgInfoBean) data)) ? CheckBtnResID.CHECKED.getResId() : CheckBtnResID.UNCHECKED.getResId();
            imageView.setImageResource(resId);
        } else if (view.getId() == R.id.cb_item && data instanceof OrgUserBean) {
            isBind = true;
            view.setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) view;
            int resId = fragment.selectionManager.isSelected(((OrgUserBean) data)) ? CheckBtnResID.CHECKED.getResId() : CheckBtnResID.UNCHECKED.getResId();
            imageView.setImageResource(resId);
        } else if (view.getId() == R.id.tv_item_name && data instanceof Boolean) {
            isBind = true;
            TextView nameText = (TextView) view;
            boolean isShow = (boolean) data;
            if (isShow) {
                nameText.setCompoundDrawablePadding((int) fragment.activity.getResources().getDimension(R.dimen.padding_flag_teacher));
                IconicsDrawable iconDrawable = new IconicsDrawable(fragment.activity, WhistleIconFont.Icon.ico_flag_teacher).colorRes(R.color.app_theme_color).sizeDp(16);
                // Bounds are set by hand because setCompoundDrawables uses the drawable's existing
                // bounds.
                iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
                nameText.setCompoundDrawables(null, null, iconDrawable, null);
            } else {
                // Both padding and drawable are cleared so that a reused row view does not keep a
                // previous row's teacher flag.
                nameText.setCompoundDrawablePadding(0);
                nameText.setCompoundDrawables(null, null, null, null);
            }
        }
        return isBind;
    }
}
