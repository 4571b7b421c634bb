/*
 * The end of the compression chain. Each emitted path becomes a local id, and completion sends
 * both id lists to ChooseImageCommand in one JSON result.
 */
package com.prirarix.whistle.ui.browser;

import com.prirarix.baselib.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import rx.Subscriber;

/**
 * Collects the ids of the compressed pictures and, once all are done, gives the page both the
 * compressed ("localIds") and the original ("uncompressIds") ids.
 */
final class CompressImageSubscriber extends Subscriber<String> {
    final ChooseImageCommand command;
    final List<String> ids;
    final List<String> unCompressIds;

    CompressImageSubscriber(ChooseImageCommand command, List<String> ids, List<String> unCompressIds) {
        this.command = command;
        this.ids = ids;
        this.unCompressIds = unCompressIds;
    }

    @Override
    public void onNext(String path) {
        // ids is filled here and unCompressIds by CompressImageMapper; both are read only on
        // completion.
        ids.add(command.albumManager.getLocalId(path));
    }

    @Override
    public void onCompleted() {
        JSONObject result = new JSONObject();
        JsonUtils.put(result, "localIds", new JSONArray(ids));
        JsonUtils.put(result, "uncompressIds", new JSONArray(unCompressIds));
        command.sendSucceedResult(result);
    }

    @Override
    public void onError(Throwable e) {
        // String.valueOf turns a null message into the text "null" instead of throwing.
        command.sendFailedResult(String.valueOf(e.getMessage()));
    }
}
