/*
 * Lets the current user edit a landline, its short number, an email and up to three
 * phone/short-number rows, then sends them through setUserInfo. onCreate fills the inputs from the
 * stored user, hides empty second and third rows and locks some fields depending on config. The
 * add and remove buttons only toggle row visibility, and a GONE row counts as absent. The finish
 * button validates, compacts the visible non-empty rows to the front and maps them to fixed
 * request keys. Only when the request succeeds does it copy the same values into the user, save it
 * and return RESULT_OK.
 */
package com.prirarix.whistle.module.myinfo.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.utils.ActivityUtils;
import com.prirarix.whistle.common.utils.AnalyticsUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.ContactInputView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditContactActivity extends IphoneTitleBarActivity {

    private ContactInputView landlineInput;
    private ContactInputView landlineCornetInput;
    private ContactInputView emailInput;
    private View addButton;
    private ViewGroup contactContainer;

    /**
     * Trimmed phone and short-number text of one row; both default to empty strings so padding
     * entries yield empty request values.
     */
    private class ContactPair implements Serializable {
        private String phone = "";
        private String cornet = "";
    }

    /**
     * Row views of contactContainer in layout order; index i is shown as row i+1 in error toasts,
     * and both the submit loop and the third-row title lookup assume at least three entries.
     */
    List<View> contactRows = new ArrayList<View>();

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts as cancelled so that backing out or a failed request reports no change; only a
        // successful save replaces it.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_edit_contact);
        setIphoneTitle(R.string.edit);

        // Read once here; the finish handler later compares against and mutates this same object.
        user = application.getCurrentUser();

        landlineInput = (ContactInputView) findViewById(R.id.civ_landline);
        landlineCornetInput = (ContactInputView) findViewById(R.id.civ_landline_cornet);
        emailInput = (ContactInputView) findViewById(R.id.civ_email);
        addButton = findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reveals the first hidden row in layout order, so after removing row 2 while row
                // 3 stays visible, the next add brings back row 2.
                for (View v1 : contactRows) {
                    if (v1.getVisibility() == View.GONE) {
                        v1.setVisibility(View.VISIBLE);
                        break;
                    }
                }
                updateAddButtonState();
            }
        });
        contactContainer = (ViewGroup) findViewById(R.id.ll_container);
        // Every child of the container must be a ViewGroup row holding civ_phone and civ_cornet,
        // since the casts and lookups below assume it; a row without btn_remove cannot be hidden
        // by the user.
        for (int i = 0; i < contactContainer.getChildCount(); i++) {
            final ViewGroup childAt = (ViewGroup) contactContainer.getChildAt(i);
            View btnRemove = childAt.findViewById(R.id.btn_remove);
            if (btnRemove != null) {
                btnRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hiding marks the row absent for submission, which skips GONE rows;
                        // clearing its inputs means a later add shows the row empty.
                        childAt.setVisibility(View.GONE);
                        updateAddButtonState();
                        ((ContactInputView) childAt.findViewById(R.id.civ_phone)).clear();
                        ((ContactInputView) childAt.findViewById(R.id.civ_cornet)).clear();
                    }
                });
            }
            contactRows.add(childAt);
        }

        // 第3组使用专用的标题
        View r3 = contactRows.get(2);
        ContactInputView phone3 = (ContactInputView) r3.findViewById(R.id.civ_phone);
        ContactInputView cornet3 = (ContactInputView) r3.findViewById(R.id.civ_cornet);
        phone3.setTitle(getString(R.string.friend_info_cellphone_3));
        cornet3.setTitle(getString(R.string.cell_phone_3_short));

        // Inputs are filled with the stored values before any disabling, so locked fields still
        // show the current data.
        landlineInput.setInputText(user.getLandline());
        landlineCornetInput.setInputText(user.getLandline_cornet());
        emailInput.setInputText(user.getEmail());
        View r1 = contactContainer.getChildAt(0);
        ContactInputView phone1 = (ContactInputView) r1.findViewById(R.id.civ_phone);
        ContactInputView cornet1 = (ContactInputView) r1.findViewById(R.id.civ_cornet);
        phone1.setInputText(user.getCelphone());
        cornet1.setInputText(user.getPhone_cornet());
        // 禁用第一组手机、短号和邮箱
        if (application.config.getApp_cfg().isLocalGround()) {
            // Under this config the first row and the email become read-only with blank hints;
            // otherwise only the first phone is locked, and only when the user has a bound phone.
            disableInput(phone1);
            phone1.editText.setHint("");
            disableInput(cornet1);
            cornet1.editText.setHint("");
            disableInput(emailInput);
            emailInput.editText.setHint("");
        } else {
            if (user.hasBindPhone()) {
                //绑定手机,禁用第一组
                disableInput(phone1);
            }
        }


        View r2 = contactContainer.getChildAt(1);
        ContactInputView phone2 = (ContactInputView) r2.findViewById(R.id.civ_phone);
        ContactInputView cornet2 = (ContactInputView) r2.findViewById(R.id.civ_cornet);
        // Rows 2 and 3 start hidden when both of their stored values are empty, and start visible
        // with those values otherwise.
        if (TextUtils.isEmpty(user.getCelphone_two())
                && TextUtils.isEmpty(user.getPhone_cornet_two())) {
            // 没有内容，需要自己隐藏
            r2.setVisibility(View.GONE);
        } else {
            r2.setVisibility(View.VISIBLE);
            phone2.setInputText(user.getCelphone_two());
            cornet2.setInputText(user.getPhone_cornet_two());
        }
        View r3v = contactContainer.getChildAt(2);
        ContactInputView phone3v = (ContactInputView) r3v.findViewById(R.id.civ_phone);
        ContactInputView cornet3v = (ContactInputView) r3v.findViewById(R.id.civ_cornet);
        if (TextUtils.isEmpty(user.getCelphone_three())
                && TextUtils.isEmpty(user.getPhone_cornet_three())) {
            // 没有内容，需要自己隐藏
            r3v.setVisibility(View.GONE);
        } else {
            r3v.setVisibility(View.VISIBLE);
            phone3v.setInputText(user.getCelphone_three());
            cornet3v.setInputText(user.getPhone_cornet_three());
        }
        // Must run after rows 2 and 3 have had their visibility set, since it counts visible rows.
        updateAddButtonState();

        // After 200 ms the title view is made focusable and takes focus, so no input field holds
        // focus when the screen opens.
        application.getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                View view = getIphoneTitleView();
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
            }
        }, 200);
    }

    /**
     * Turns off the wrapper and its inner edit text for focus, click and cursor, and greys the
     * text; nothing in this class turns them back on.
     */
    private static void disableInput(ContactInputView inputView) {
        inputView.setEnabled(false);
        inputView.editText.setEnabled(false);
        inputView.editText.setFocusable(false);
        inputView.editText.setClickable(false);
        inputView.editText.setCursorVisible(false);
        inputView.editText.setFocusableInTouchMode(false);
        inputView.editText.setTextColor(inputView.context.getResources().getColor(R.color.text_color_8d));
    }

    /**
     * Disables the add button when all three rows are visible, e.g. 3 visible gives false and 2
     * visible gives true; it has to be called after every visibility change.
     */
    final void updateAddButtonState() {
        View viewToChange = addButton;
        int visibleCount = 0;
        for (View v : contactRows) {
            if (v.getVisibility() == View.VISIBLE) {
                visibleCount++;
            }
        }
        viewToChange.setEnabled(visibleCount != 3);
    }

    UserBean user;

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected View createRightView() {
        View rightView = generateTextRightView(getString(R.string.finish));
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the tap stops here, before any loading state or request.
                if (!WhistleUtils.checkNetwork(EditContactActivity.this)) {
                    return;
                }
                String email = emailInput.getInputText();
                // An empty email is accepted; a non-empty one is checked after trimming, and the
                // trimmed value is what gets sent.
                if (!TextUtils.isEmpty(email) && !ActivityUtils.isEmail(email.trim())) {
                    showToast(R.string.email_type_is_error);
                    return;
                }
                List<ContactPair> phones = new ArrayList<ContactPair>();
                // Walks the three rows by fixed index and skips hidden ones; kept rows stay in
                // order but not in position, so gaps close up.
                for (int i = 0; i < 3; i++) {
                    View row = contactRows.get(i);
                    if (row.getVisibility() == View.GONE) {
                        continue;
                    }
                    ContactInputView phone = (ContactInputView) row.findViewById(R.id.civ_phone);
                    ContactInputView cornet = (ContactInputView) row.findViewById(R.id.civ_cornet);
                    ContactPair pair = new ContactPair();
                    pair.phone = phone.getInputText().trim();
                    pair.cornet = cornet.getInputText().trim();
                    // Only the phone is checked: empty or valid passes. The row number in the
                    // toast counts hidden rows too, so an invalid phone in the third row gives
                    // "3".
                    if(TextUtils.isEmpty(pair.phone)||ActivityUtils.isPhoneNumber(pair.phone)){

                    }else{
                        showToast(getResources().getString(R.string.phone_type_is_error, (i + 1)+""));
                        return;
                    }
                    // Under the local config the first row is always kept, even when empty, so it
                    // always fills the celphone pair. Any other row is dropped when both values
                    // are empty, and outside that config this includes the first row. Example: row
                    // 1 filled, row 2 empty, row 3 filled gives celphone from row 1 and
                    // celphone_two from row 3.
                    if (i == 0 && application.config.getApp_cfg().isLocalGround()) {
                        //上传空数据第一组
                        phones.add(pair);
                    } else {
                        //如果都为空数据，不加入该组
                        if (!TextUtils.isEmpty(pair.phone)|| !TextUtils.isEmpty(pair.cornet)){
                            phones.add(pair);
                        }
                    }
                }

                // 确保至少有3个组
                phones.add(new ContactPair());
                // With zero to three kept pairs, the three appended empty pairs mean get(0) to
                // get(2) never run out of range; surplus entries are ignored.
                phones.add(new ContactPair());
                phones.add(new ContactPair());

                // The loading state starts only after every check has passed, so the early returns
                // above leave the screen as it was.
                setLoadingViewState(1);
                final Map<String, String> map = new HashMap<String, String>();
                map.put("landline", landlineInput.getInputText().trim());
                map.put("landline_cornet", landlineCornetInput.getInputText().trim());
                map.put("email", emailInput.getInputText().trim());
                map.put("celphone", phones.get(0).phone);
                map.put("phone_cornet", phones.get(0).cornet);
                map.put("celphone_two", phones.get(1).phone);
                map.put("phone_cornet_two", phones.get(1).cornet);
                map.put("celphone_three", phones.get(2).phone);
                map.put("phone_cornet_three", phones.get(2).cornet);

                // Each key whose submitted value differs from the stored one fires its own
                // analytics event; a stored null never equals the submitted string, so it always
                // counts as changed.
                if (!map.get("landline").equals(user.getLandline())) {
                    AnalyticsUtils.onEvent(EditContactActivity.this, "103", AnalyticsUtils.getDefaultExtra());
                }
                if (!map.get("landline_cornet").equals(user.getLandline_cornet())) {
                    AnalyticsUtils.onEvent(EditContactActivity.this, "104", AnalyticsUtils.getDefaultExtra());
                }
                if (!map.get("email").equals(user.getEmail())) {
                    AnalyticsUtils.onEvent(EditContactActivity.this, "105", AnalyticsUtils.getDefaultExtra());
                }
                if (!map.get("celphone").equals(user.getCelphone())) {
                    AnalyticsUtils.onEvent(EditContactActivity.this, "106", AnalyticsUtils.getDefaultExtra());
                }
                if (!map.get("phone_cornet").equals(user.getPhone_cornet())) {
                    AnalyticsUtils.onEvent(EditContactActivity.this, "107", AnalyticsUtils.getDefaultExtra());
                }
                if (!map.get("celphone_two").equals(user.getCelphone_two())) {
                    AnalyticsUtils.onEvent(EditContactActivity.this, "108", AnalyticsUtils.getDefaultExtra());
                }
                if (!map.get("phone_cornet_two").equals(user.getPhone_cornet_two())) {
                    AnalyticsUtils.onEvent(EditContactActivity.this, "109", AnalyticsUtils.getDefaultExtra());
                }
                if (!map.get("celphone_three").equals(user.getCelphone_three())) {
                    AnalyticsUtils.onEvent(EditContactActivity.this, "110", AnalyticsUtils.getDefaultExtra());
                }
                if (!map.get("phone_cornet_three").equals(user.getPhone_cornet_three())) {
                    AnalyticsUtils.onEvent(EditContactActivity.this, "111", AnalyticsUtils.getDefaultExtra());
                }

                LoadingResponseCallback callback = new LoadingResponseCallback(
                        actLoadingView) {
                    @Override
                    public void onSuccess(HttpTask task) {
                        // The user object and its saved copy change only here, after the server
                        // accepted the map, using the same trimmed values that were sent; on
                        // failure nothing is written and the result stays cancelled.
                        super.onSuccess(task);
                        CustomToast.makeText(EditContactActivity.this, R.string.modify_succeed,
                                1).show();
                        user.setLandline(map.get("landline"));
                        user.setLandline_cornet(map.get("landline_cornet"));
                        user.setEmail(map.get("email"));
                        user.setCelphone(map.get("celphone"));
                        user.setCelphone_two(map.get("celphone_two"));
                        user.setCelphone_three(map.get("celphone_three"));
                        user.setPhone_cornet(map.get("phone_cornet"));
                        user.setPhone_cornet_two(map.get("phone_cornet_two"));
                        user.setPhone_cornet_three(map.get("phone_cornet_three"));
                        application.saveUser(user);
                        setResult(RESULT_OK);
                        finish();
                    }
                };
                callback.loadingOnly = true;
                WhistleHttpApi.getInstance(EditContactActivity.this).setUserInfo(map,
                        callback);
            }
        });
        return rightView;
    }
}
