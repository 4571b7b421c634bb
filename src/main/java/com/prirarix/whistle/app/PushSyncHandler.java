/*
 * A callback that runs when a push sync ends. It first clears the receiver class's static
 * isSyncing flag, then, if the static pendingPush flag is set, calls syncPushToken on the receiver
 * it was built with. pendingPush itself is not changed here.
 */
package com.prirarix.whistle.app;

import com.prirarix.whistle.app.manager.BizBridgeCallback;

/**
 * Ends a push sync; a push that came in meanwhile starts the next one.
 */
final class PushSyncHandler implements BizBridgeCallback.ResultCallback {
    private final GeTuiPushReceiver receiver;

    PushSyncHandler(GeTuiPushReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onResult(BizBridgeCallback.BridgeResult result) {
        GeTuiPushReceiver.isSyncing = false;
        if (GeTuiPushReceiver.pendingPush) {
            receiver.syncPushToken();
        }
    }
}
