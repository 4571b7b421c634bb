/*
 * A user as parsed by Gson, with helpers that turn its phone fields into display text, a call list
 * and matching icons, and that tell whether it is the logged-in user. As a BaseOrgBean it reports
 * itself as a user receiver and picks the user list out of an OrgTreeBean. Its authority-selection
 * methods do nothing and report nothing selected; OrgUserBean overrides them with real tracking.
 * getDefaultUser returns one shared empty instance.
 */
package com.prirarix.whistle.common.entity;

import android.text.TextUtils;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.utils.PhoneIconUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user as the server sends it (my_info, user_info, ...); field names are the JSON keys. A user
 * is also a node of the org tree (name and type, "teacher", "student" or "other", are kept by
 * BaseOrgBean), selectable for notices directly or through an authority.
 */
public class UserBean extends BaseOrgBean implements Serializable {

    /**
     * The one instance that stands for "nobody logged in"; callers compare against it by
     * reference. Made on first use, once the application exists.
     */
    private static UserBean defaultUser;

    private String user_id;
    private String student_number;
    private String sex; // boy / girl
    private String identity;
    private String title;
    private String head;
    private String jid;
    private String pinyin;
    private String verify;
    private String skey;
    private String email;
    private String celphone;
    private String celphone_two;
    private String celphone_three;
    private String phone_cornet;
    private String phone_cornet_two;
    private String phone_cornet_three;
    private String landline;
    private String landline_cornet;
    private int is_bind_phone; // 1: celphone is bound to the account
    private String short_url;
    private List<OrgInfoBean> org;
    private List<OrgInfoBean> org_path;

    /**
     * synchronized so two threads calling at once cannot create two instances, which would break
     * the reference comparison.
     */
    public static synchronized UserBean getDefaultUser() {
        if (defaultUser == null) {
            defaultUser = new UserBean();
        }
        return defaultUser;
    }

    @Override
    public String getId() {
        return user_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getStudent_number() {
        return student_number;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * type is inherited; the comparison is case-sensitive and null-safe, so a null or "Teacher"
     * type gives false.
     */
    public boolean isTeacher() {
        return "teacher".equals(type);
    }

    public String getIdentity() {
        return identity;
    }

    public String getTitle() {
        return title;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public String getSkey() {
        return skey;
    }

    public void setSkey(String skey) {
        this.skey = skey;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCelphone() {
        return celphone;
    }

    public void setCelphone(String celphone) {
        this.celphone = celphone;
    }

    public String getCelphone_two() {
        return celphone_two;
    }

    public void setCelphone_two(String celphone_two) {
        this.celphone_two = celphone_two;
    }

    public String getCelphone_three() {
        return celphone_three;
    }

    public void setCelphone_three(String celphone_three) {
        this.celphone_three = celphone_three;
    }

    public String getPhone_cornet() {
        return phone_cornet;
    }

    public void setPhone_cornet(String phone_cornet) {
        this.phone_cornet = phone_cornet;
    }

    public String getPhone_cornet_two() {
        return phone_cornet_two;
    }

    public void setPhone_cornet_two(String phone_cornet_two) {
        this.phone_cornet_two = phone_cornet_two;
    }

    public String getPhone_cornet_three() {
        return phone_cornet_three;
    }

    public void setPhone_cornet_three(String phone_cornet_three) {
        this.phone_cornet_three = phone_cornet_three;
    }

    public String getLandline() {
        return landline;
    }

    public void setLandline(String landline) {
        this.landline = landline;
    }

    public String getLandline_cornet() {
        return landline_cornet;
    }

    public void setLandline_cornet(String landline_cornet) {
        this.landline_cornet = landline_cornet;
    }

    /**
     * Only 1 counts as bound; a missing key leaves 0, so false.
     */
    public boolean hasBindPhone() {
        return is_bind_phone == 1;
    }

    public void setShort_url(String short_url) {
        this.short_url = short_url;
    }

    public List<OrgInfoBean> getOrg() {
        // Created on first call and kept, unlike getOrgPath, which returns null when the key was
        // missing.
        if (org == null) {
            org = new ArrayList<>();
        }
        return org;
    }

    public List<OrgInfoBean> getOrgPath() {
        return org_path;
    }

    /**
     * Whether this is the logged-in user.
     */
    public boolean isSelf() {
        // Both ids must be non-null: a user with no user_id, or no current user at all, is never
        // self.
        UserBean current = WhistleApplication.getInstance().getCurrentUser();
        return user_id != null && current != null && user_id.equals(current.getUser_id());
    }

    public String getLandlineText() {
        return joinNumber(landline, landline_cornet);
    }

    /**
     * Pairs the first cellphone with phone_cornet; the second and third use their own suffixed
     * fields.
     */
    public String getPhoneText1() {
        return joinNumber(celphone, phone_cornet);
    }

    public String getPhoneText2() {
        return joinNumber(celphone_two, phone_cornet_two);
    }

    public String getPhoneText3() {
        return joinNumber(celphone_three, phone_cornet_three);
    }

    /**
     * The cellphone numbers that are set, in order, for the call popup.
     */
    public List<String> getPhoneList() {
        List<String> phones = new ArrayList<>();
        // Skips null and empty numbers, so indexes can shift: with only celphone and
        // celphone_three set, the list is [celphone, celphone_three] and index 1 is the third
        // number, while getPhoneText2 still reads the second.
        for (String phone : new String[]{celphone, celphone_two, celphone_three}) {
            if (!TextUtils.isEmpty(phone)) {
                phones.add(phone);
            }
        }
        return phones;
    }

    public List<Integer> getPhoneIconList() {
        List<Integer> icons = new ArrayList<>();
        // Built from getPhoneList, so the icons line up one to one with the phones, in the same
        // order.
        for (String phone : getPhoneList()) {
            icons.add(PhoneIconUtils.getIconRes(phone));
        }
        return icons;
    }

    @Override
    public int getReceiverType() {
        // The constant is inherited from BaseOrgBean.
        return RECEIVER_TYPE_USER;
    }

    @Override
    public List<? extends BaseOrgBean> getTreeList(OrgTreeBean orgTreeBean) {
        // Returns the list object OrgTreeBean keeps, so changes to it change the tree bean.
        return orgTreeBean.getUser();
    }

    /**
     * A user met outside the org tree takes no part in authority selection; OrgUserBean does.
     */
    @Override
    public boolean isSelectedFrom(AuthorityBean authorityBean) {
        return false;
    }

    @Override
    public boolean isParentSelectedFrom(AuthorityBean authorityBean) {
        // Nothing above a plain user can be selected through an authority either.
        return false;
    }

    @Override
    public int getSelectedChildCount(String path) {
        // A user has no children, so the count is 0 whatever the path.
        return 0;
    }

    /**
     * Empty, because a plain UserBean keeps no authority list to change.
     */
    @Override
    public void removeSelectedFrom(AuthorityBean authorityBean) {
    }

    /**
     * Ignored here, so selecting a plain UserBean through an authority records nothing; only
     * OrgUserBean writes the shared map.
     */
    @Override
    public void setSelectedFrom(AuthorityBean authorityBean, boolean selected) {
    }

    /**
     * A number with its short number, e.g. "13800000000（短号 6123）"; either part alone is shown
     * as it is, and neither gives "".
     */
    private static String joinNumber(String number, String cornet) {
        // TextUtils.isEmpty treats null and "" alike, so a missing field behaves like an empty one
        // in every case.
        if (TextUtils.isEmpty(number)) {
            return TextUtils.isEmpty(cornet) ? "" : cornet;
        }
        return TextUtils.isEmpty(cornet) ? number : number + "（短号 " + cornet + "）";
    }
}
