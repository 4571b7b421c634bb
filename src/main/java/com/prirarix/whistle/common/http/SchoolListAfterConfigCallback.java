/*
 * Passes its arguments straight to SchoolListCallback and overrides nothing, so all of its
 * behavior comes from the parent.
 */
package com.prirarix.whistle.common.http;

/**
 * The school list request that follows the system config reply: the same as SchoolListCallback.
 */
public class SchoolListAfterConfigCallback extends SchoolListCallback {
    public SchoolListAfterConfigCallback(WhistleHttpApi api, ResponseCallback callback) {
        super(api, callback);
    }
}
