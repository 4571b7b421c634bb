/*
 * Holds the app's configuration values as a plain bean whose fields are filled by name from JSON,
 * with the two @SerializedName fields taking the keys module_name and module_name_en instead. The
 * no-argument constructor supplies defaults for the version and agreement URLs and the module
 * list, and these hold for any field the JSON leaves out. The getters mostly return fields as
 * stored, while the three boolean helpers turn the numeric status codes into yes/no answers for
 * callers.
 */
package com.prirarix.whistle.common.entity;

import com.google.gson.annotations.SerializedName;
import com.prirarix.whistle.module.mainpage.menu.MenuManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppConfigBean {

    private String version_url;
    private String protocol_url;
    private String reset_pwd_url;
    @SerializedName("module_name")
    private List<String> moduleName;
    @SerializedName("module_name_en")
    private List<String> moduleNameEn;
    private List<String> module_array;
    private String account_security_url; // 账号安全
    private String bind_phone_url; // 绑定手机
    private int login_bind; // 2、3 时需要显示绑定手机
    private String bind_tell;
    private String bind_mail;
    private int password_change = 1;
    private int cloudGround_status;// 2-本地权限

    /**
     * module_array is a new ArrayList filled from MenuManager.DEFAULT_MODULES, so callers can add
     * or remove entries without changing the shared default array.
     */
    AppConfigBean() {
        version_url = "https://cms.campus.example/versions/";
        protocol_url = "http://172.16.56.117:4008/agreements/";
        module_array = new ArrayList<>();
        module_array.addAll(Arrays.asList(MenuManager.DEFAULT_MODULES));
    }

    public String getVersion_url() {
        return version_url;
    }

    public String getProtocol_url() {
        return protocol_url;
    }

    /**
     * A null field is replaced by "" and kept that way, so the result is never null; trimming
     * affects only the returned value, e.g. a stored " x " comes back as "x".
     */
    public String getReset_pwd_url() {
        if (reset_pwd_url == null) {
            reset_pwd_url = "";
        }
        return reset_pwd_url.trim();
    }

    public List<String> getModule_array() {
        return module_array;
    }

    public List<String> getModuleName() {
        return moduleName;
    }

    public List<String> getModuleNameEn() {
        return moduleNameEn;
    }

    public String getAccount_security_url() {
        return account_security_url;
    }

    public String getBind_phone_url() {
        return bind_phone_url;
    }

    public int getLogin_bind() {
        return login_bind;
    }

    public String getBind_tell() {
        return bind_tell;
    }

    public String getBind_mail() {
        return bind_mail;
    }


    /**
     * login_bind starts at 0 when no value is set, so the answer is false unless the config sends
     * exactly 2 or 3.
     */
    public boolean needShowBindPhone() {
        return 2 == login_bind || 3 == login_bind;
    }

    /**
     * cloudGround_status defaults to 0, so only an explicit 2 gives true.
     */
    public boolean isLocalGround(){
        return cloudGround_status == 2;
    }

}
