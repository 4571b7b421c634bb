package com.prirarix.baselib.http;

/**
 * Single callback invoked with the response value after a request returns.
 */
public abstract class BaseHttpCallback<T> {

    /**
     * Call after the response returned
     */
    public abstract void afterReq(T t);

}
