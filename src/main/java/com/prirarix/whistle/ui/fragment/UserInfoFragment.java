/*
 * Builds its whole view in code: a vertical LinearLayout holding a CustomHeadView and a name
 * TextView, both of which open UserInfoEditActivity, followed by one tappable TextView per entry,
 * each starting its own activity. The last entry is added only when the school config's showGift
 * is true. refresh fills the avatar and name from WhistleApplication's current user; it runs once
 * while the view is built and can be called again later.
 */
package com.prirarix.whistle.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.widget.CustomHeadView;
import com.prirarix.whistle.module.gift.MyScoreActivity;
import com.prirarix.whistle.module.myinfo.view.UserInfoEditActivity;
import com.prirarix.whistle.module.setting.view.AboutActivity;
import com.prirarix.whistle.module.setting.view.AccountSafeActivity;
import com.prirarix.whistle.module.setting.view.SettingActivity;
import com.prirarix.whistle.ui.FeedBackActivity;
import com.prirarix.whistle.ui.MyNoticeActivity;

/**
 * The home page's side drawer: the current user's avatar and name (a tap edits the profile), then
 * the user's notices, account safety, the settings, about and the feedback form, and the points when
 * the school has them.
 */
public class UserInfoFragment extends Fragment {

    /**
     * Null until onCreateView runs; refresh checks it so that it never touches views that have not
     * been built.
     */
    CustomHeadView headView;

    TextView nameView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels; the top padding is twice that.
        int padding = dp(16);
        root.setPadding(padding, padding * 2, padding, padding);

        headView = new CustomHeadView(getActivity());
        // The avatar is 64 by 64 dp.
        root.addView(headView, new LinearLayout.LayoutParams(dp(64), dp(64)));
        nameView = new TextView(getActivity());
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        nameView.setPadding(0, dp(8), 0, dp(24));
        root.addView(nameView);
        // One listener is shared by the avatar and the name, so both open the editor.
        View.OnClickListener editListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), UserInfoEditActivity.class));
            }
        };
        headView.setOnClickListener(editListener);
        nameView.setOnClickListener(editListener);

        addEntry(root, "我的通知", MyNoticeActivity.class);
        addEntry(root, "账号与安全", AccountSafeActivity.class);
        addEntry(root, "设置", SettingActivity.class);
        addEntry(root, "关于", AboutActivity.class);
        addEntry(root, "意见反馈", FeedBackActivity.class);
        // Checked only while the view is built, so a later config change shows up only when the
        // view is created again.
        if (WhistleApplication.getInstance().schoolConfig.showGift()) {
            addEntry(root, "我的积分", MyScoreActivity.class);
        }
        // Called before returning, so the view already shows the user when one is known.
        refresh();
        return root;
    }

    /**
     * Each entry captures its target class, and a tap starts that activity with an explicit
     * Intent.
     */
    private void addEntry(LinearLayout root, String text, final Class<?> target) {
        TextView entry = new TextView(getActivity());
        entry.setText(text);
        entry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        entry.setGravity(Gravity.CENTER_VERTICAL);
        // A minimum height of 48 dp keeps every entry a full-size touch target.
        entry.setMinHeight(dp(48));
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), target));
            }
        });
        root.addView(entry, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Shows the current user again, e.g. after the profile changed. */
    public void refresh() {
        // Before onCreateView there are no views, so the call is ignored.
        if (headView == null) {
            return;
        }
        UserBean user = WhistleApplication.getInstance().getCurrentUser();
        // Reference comparison: when the current user is the shared default user object, the
        // avatar and name are left as they are.
        if (user != UserBean.getDefaultUser()) {
            headView.loadUser(user);
            nameView.setText(user.getName());
        }
    }

    /**
     * Converts dp to pixels with the fragment's display metrics and truncates: 16 dp at density
     * 2.0 gives 32 px. The fragment must be attached for getResources.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
