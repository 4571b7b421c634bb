/*
 * Base callback that receives a finished HttpTask through onResult.
 */
package com.prirarix.whistle.common.http;

public abstract class ResponseCallback<T> {

    boolean handled;

    public abstract void onResult(HttpTask<T> result);

}
