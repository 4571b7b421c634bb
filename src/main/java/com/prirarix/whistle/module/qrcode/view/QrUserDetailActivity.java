/*
 * Shows a user's details full screen beneath a transparent, divider-less title bar with a white
 * back button. onCreate inflates the layout, restyles the title bar and, when the intent carries a
 * UserBean under "user", binds it into the inflated root view; without that extra the layout stays
 * unfilled. createLeftView takes the base bar's default left TextView, tints it with a white
 * selector and gives it a 14dp back icon.
 */
package com.prirarix.whistle.module.qrcode.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.prirarix.baselib.view.BasePresenter;
import com.prirarix.baselib.view.BaseView;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.WhistleUtils;

public class QrUserDetailActivity extends IphoneTitleBarActivity<BaseView, BasePresenter<BaseView>> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = LayoutInflater.from(this).inflate(R.layout.layout_qr_user_detail, null, false);
        setContentView(rootView);
        //标题栏透明
        setTitleNameColor(R.color.WhiteColor);
        setIphoneTitle("");
        getTitleBarDivider().setVisibility(View.GONE);
        setTitleBgColor(getResources().getColor(android.R.color.transparent));
        fullScreenContent();

        UserBean user = (UserBean) getIntent().getSerializableExtra("user");
        if (user != null) {
            WhistleUtils.bindUserDetail(this, user, rootView);
        }
    }

    @Override
    protected View createLeftView() {
        TextView leftBack = (TextView) generateDefaultLeftView();
        leftBack.setTextColor(getResources().getColorStateList(R.color.select_white_menu_btn));
        IconicsDrawable backIcon = new IconicsDrawable(this, WhistleIconFont.Icon.ico_front_back).sizeDp(14)
                .color(getResources().getColorStateList(R.color.select_white_menu_btn));
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size first.
        backIcon.setBounds(0, 0, backIcon.getMinimumWidth(), backIcon.getMinimumHeight());
        leftBack.setCompoundDrawables(backIcon, null, null, null);
        return leftBack;
    }
}
