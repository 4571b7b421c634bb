/* Stand-in for the Hyphenate chat SDK (not served by any registry): result of an asynchronous call with a value. */
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
