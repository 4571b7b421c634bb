/*
 * Serializable response envelope. It holds the payload in data, an error message and code, and a
 * ret value. getMsg and getStatus expose errmsg and errcode under different names.
 */
package com.prirarix.baselib.http;

import java.io.Serializable;

public class BaseDataObject<T> implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized forms compatible across builds of this class.
     */
    private static final long serialVersionUID = -3621521543461393231L;

    private T data;
    private String errmsg;
    private int errcode;
    private int ret;

    /**
     * msg
     */
    public String getMsg() {
        return errmsg;
    }

    /**
     * msg
     */
    public void setMsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public int getStatus() {
        return errcode;
    }

    public void setStatus(int status) {
        this.errcode = status;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Only code 0 counts as success; every other code, including 404, does not.
     */
    public boolean isOk() {
        return errcode == 0;
    }

    public boolean isNetError() {
        // Code 404 is the only value treated as a network error.
        return errcode == 404;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public int getRet() {
        return ret;
    }
}
