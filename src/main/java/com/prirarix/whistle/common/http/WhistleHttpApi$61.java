package com.prirarix.whistle.common.http;

/**
 * The school list request that follows the system config reply: the same as SchoolListCallback.
 */
public class WhistleHttpApi$61 extends SchoolListCallback {
    public WhistleHttpApi$61(WhistleHttpApi api, ResponseCallback callback) {
        super(api, callback);
    }
}
