/*
 * Shows a user's profile card built from the UserBean passed as the "user" extra. onCreate fills
 * the card from that bean at once. Then, unless the user id is empty or "forSchoolCard" is true,
 * it requests the user's info and fills the same root view again from the response.
 * populateUserInfo can run more than once on one view: it empties the org-title and contact
 * containers before adding to them, and it resets the name drawable and the edit button's text and
 * listener on each call. Without a "user" extra the layout is shown but never filled.
 */
package com.prirarix.whistle.module.contact.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.entity.UserLoginResult;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.listener.SimpleClickListener;
import com.prirarix.whistle.common.utils.ActivityUtils;
import com.prirarix.whistle.common.utils.AnalyticsUtils;
import com.prirarix.whistle.common.utils.CollectionUtils;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.PhoneUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.CustomHeadView;
import com.prirarix.whistle.module.myinfo.view.UserInfoEditActivity;
import com.prirarix.whistle.module.preview.view.HeadPreviewActivity;

import java.util.List;

public class UserDetailInfoActivity extends SwipeBackActivity {
    /**
     * Set to this activity in onCreate; the click listeners built in populateUserInfo use it to
     * start other screens.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setIphoneTitle(R.string.core_personal_profile);
        context = this;
        // Inflated here so the same root view can be handed to both populateUserInfo calls.
        final View rootView = LayoutInflater.from(this).inflate(R.layout.layout_user_detail_activity, null, false);
        setContentView(rootView);
        final UserBean mUser;
        UserBean user = (UserBean) getIntent().getSerializableExtra("user");
        boolean forSchoolCard = getIntent().getBooleanExtra("forSchoolCard", false);
        // Returns before any view is filled or any request is made.
        if (user == null) {
            return;
        } else {
            mUser = user;
        }
        // Filled first from the intent data so the card shows while the request is pending.
        populateUserInfo(mUser, rootView);

        // Tests the intent's bean; a school-card launch shows only the passed data.
        if (!TextUtils.isEmpty(user.getUser_id()) && !forSchoolCard) {
            String userId = user.getUser_id();
            WhistleHttpApi.getInstance().getUserInfo(userId, new LoadingResponseCallback() {
                @Override
                public void onSuccess(HttpTask task) {
                    // The parent callback runs before the result is read.
                    super.onSuccess(task);
                    DataObject<UserLoginResult> tokenObj = (DataObject<UserLoginResult>) task.result;
                    UserLoginResult result = tokenObj.getData();
                    // The fresh profile comes from getMy_info; if it is null the card keeps the
                    // intent data.
                    UserBean user = result.getMy_info();
                    if (user != null) {
                        populateUserInfo(user, rootView);
                    }
                }
            });
        }
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    /***
     * for dynamic load user info
     */
    final void populateUserInfo(UserBean user, final View rootView) {
        final String nameStr = user.getName();
        String sexTmp = user.getSex();
        // A missing sex counts as "boy"; any other value, an empty string included, later shows
        // the girl icon.
        if (null == sexTmp) {
            sexTmp = "boy";
        }
        final String sex = sexTmp;
        final ImageView sexIv = (ImageView) rootView.findViewById(R.id.card_personal_sex);
        CustomHeadView headView = (CustomHeadView) rootView.findViewById(R.id.card_personal_head);
        final TextView nameTv = (TextView) rootView.findViewById(R.id.card_personal_name);
        LinearLayout orgTitleContainer = (LinearLayout) rootView.findViewById(R.id.title_org_container);
        LinearLayout detailContainer = (LinearLayout) rootView.findViewById(R.id.card_personal_info_panel);
        final TextView editTv = (TextView) rootView.findViewById(R.id.card_personal_edit);
        // Final copy captured by the click listeners, so each listener acts on the bean of the
        // call that created it.
        final UserBean mUser = user;
        nameTv.setSelected(true);
        headView.setUser(user);

        // Emptied first so a second call does not repeat the titles.
        orgTitleContainer.removeAllViews();
        List<String> titles = ActivityUtils.getOrgTitles(user, true);
        // No titles leaves the container empty.
        if (!CollectionUtils.isEmpty(titles)) {
            for (String title : titles) {
                View titleView = LayoutInflater.from(this).inflate(R.layout.item_user_detail_org_title_layout, null);
                TextView tvTitle = (TextView) titleView.findViewById(R.id.card_personal_org_title);
                tvTitle.setText(title);
                orgTitleContainer.addView(titleView);
            }
        }

        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HeadPreviewActivity.class);
                intent.putExtra("user_info", mUser);
                context.startActivity(intent);
                // The analytics event is logged only when the shown user id differs from the
                // current user's.
                if (!WhistleApplication.getInstance().getCurrentUser().getUser_id().equals(mUser.getUser_id())) {
                    AnalyticsUtils.onEvent(context, "069", AnalyticsUtils.getCurrentPage());
                }
            }
        });

        nameTv.setText(nameStr);
        if ("boy".equals(sex)) {
            sexIv.setImageResource(R.drawable.icon_sex_boy);
        } else {
            sexIv.setImageResource(R.drawable.icon_sex_girl);
        }

        // setCompoundDrawables uses the drawable's own bounds, hence setBounds from its minimum
        // size; the else branch clears the flag and padding so a repeat call for a non-teacher
        // removes them.
        if (user.isTeacher()) {
            nameTv.setCompoundDrawablePadding(DensityUtils.dip2px(context, 4.0F));
            IconicsDrawable teacherDrawable = new IconicsDrawable(context, WhistleIconFont.Icon.ico_flag_teacher).sizeDp(18).colorRes(R.color.WhiteColor);
            teacherDrawable.setBounds(0, 0, teacherDrawable.getMinimumWidth(), teacherDrawable.getMinimumHeight());
            nameTv.setCompoundDrawables(null, null, teacherDrawable, null);
        } else {
            nameTv.setCompoundDrawablePadding(0);
            nameTv.setCompoundDrawables(null, null, null, null);
        }

        // Three cases: one's own profile gets an edit link; someone else's profile hides the
        // button when chat is off in the app config; otherwise the button starts a chat with that
        // user's jid, name and sex.
        if (user.isSelf()) {
            editTv.setText(getString(R.string.chat_edit_profile));
            editTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    context.startActivity(new Intent(context, UserInfoEditActivity.class));
                }
            });
        } else if (!application.config.isChatOpen()) {
            editTv.setVisibility(View.GONE);
        } else {
            editTv.setText(getString(R.string.core_person_detail_chat));
            editTv.setOnClickListener(new SimpleClickListener() {
                @Override
                public void onClicked() {
                    WhistleUtils.startChat(context, mUser.getJid(), mUser.getName(), mUser.getSex());
                }
            });
        }

        // Contact rows are created with clickable false on one's own profile and true otherwise.
        final boolean clickable = user.isSelf() ? false : true;
        String emailTmp = user.getEmail();
        detailContainer.removeAllViews();
        // The panel is hidden only when the phone list is empty and there is no email; the
        // landline row is checked inside this branch, so it is only added when one of those two is
        // present.
        if (CollectionUtils.isEmpty(user.getPhoneList()) && TextUtils.isEmpty(emailTmp)) {
            detailContainer.setVisibility(View.GONE);
        } else {
            detailContainer.setVisibility(View.VISIBLE);
            // Rows are added in a fixed order: landline, up to three phones, then email, each only
            // when its display text is not empty.
            if (!TextUtils.isEmpty(user.getLandlineText())) {
                IconicsDrawable landLineDrawable = new IconicsDrawable(context,
                        WhistleIconFont.Icon.ico_person_landline).color(context.getResources()
                        .getColorStateList(R.color.app_theme_color));
                View landLineItem = WhistleUtils.createContactItem(context, landLineDrawable, user.getLandlineText(), "landline", clickable);
                detailContainer.addView(landLineItem);
            }

            if (!TextUtils.isEmpty(user.getPhoneText1())) {
                // The icon comes from the raw number field while the label comes from the matching
                // phone text getter; the second and third phones follow the same pattern.
                View phoneItem = WhistleUtils.createContactItem(context, PhoneUtils.getPhoneIcon(context, user.getCelphone()), user.getPhoneText1(), "celphone", clickable);
                detailContainer.addView(phoneItem);
            }

            if (!TextUtils.isEmpty(user.getPhoneText2())) {
                View phoneItem = WhistleUtils.createContactItem(context, PhoneUtils.getPhoneIcon(context, user.getCelphone_two()), user.getPhoneText2(), "celphone", clickable);
                detailContainer.addView(phoneItem);
            }

            if (!TextUtils.isEmpty(user.getPhoneText3())) {
                View phoneItem = WhistleUtils.createContactItem(context, PhoneUtils.getPhoneIcon(context, user.getCelphone_three()), user.getPhoneText3(), "celphone", clickable);
                detailContainer.addView(phoneItem);
            }

            if (!TextUtils.isEmpty(emailTmp)) {
                IconicsDrawable emailDrawable = new IconicsDrawable(context,
                        WhistleIconFont.Icon.ico_person_email).color(context.getResources()
                        .getColorStateList(R.color.app_theme_color));
                View emailItem = WhistleUtils.createContactItem(context, emailDrawable, emailTmp, "email", clickable);
                detailContainer.addView(emailItem);
            }
        }
    }
}
