/*
 * Wraps a single UserBean, read through getUser_info.
 */
package com.prirarix.whistle.entity;

import com.prirarix.whistle.common.entity.UserBean;

public class CheckStudentNumberBean {
    private UserBean user_info;

    public UserBean getUser_info() {
        return user_info;
    }
}
