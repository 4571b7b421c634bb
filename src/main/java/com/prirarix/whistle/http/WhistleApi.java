/*
 * Eagerly created singleton with a private constructor and no state or behaviour of its own beyond
 * handing out that one instance.
 */
package com.prirarix.whistle.http;

/**
 * Owner of the QR login reply types (ScanQRStatusTypeToken, WebScanQRStatusTypeToken); the
 * requests themselves go through HttpExecutor.
 */
public final class WhistleApi {

    private static final WhistleApi instance = new WhistleApi();

    private WhistleApi() {
    }

    public static WhistleApi getInstance() {
        return instance;
    }
}
