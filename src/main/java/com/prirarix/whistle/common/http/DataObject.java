/*
 * Generic serializable envelope for a server reply, holding an error message, an error code, a
 * typed payload and a separate ret value. The error code drives the status checks, with zero
 * meaning success and 404 treated as a network error.
 */
package com.prirarix.whistle.common.http;

import java.io.Serializable;

public class DataObject<T> implements Serializable {
    private static final long serialVersionUID = -3621521543461393231L;
    private String errmsg;
    private int errcode;
    private T data;
    private int ret;
    
    public String getMsg() {
        return errmsg;
    }
    
    public void setMsg(String errmsg) {
        this.errmsg = errmsg;
    }
    
    /**
     * Returns the error code under the name status. isOk and isNetError test this same field,
     * never ret.
     */
    public int getStatus() {
        return errcode;
    }
    
    public void setStatus(int errcode) {
        this.errcode = errcode;
    }
    
    public T getData() {
        return data;
    }
    
    public void setData(T data) {
        this.data = data;
    }

    public boolean isOk() {
        return errcode == 0;
    }
    
    public boolean isNetError() {
        return errcode == 404;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }
    
    public int getRet() {
        return ret;
    }
    
}
