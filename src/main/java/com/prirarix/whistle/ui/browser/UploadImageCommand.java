package com.prirarix.whistle.ui.browser;

import android.widget.ProgressBar;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.utils.ImageUploader;
import com.prirarix.baselib.util.JsonUtils;

import org.json.JSONObject;
import com.prirarix.whistle.module.browser.sdk.BrowserCommand;

public class UploadImageCommand extends BrowserCommand {

    private static final String KEY_LOCAL_ID = "localId";
    private static final String KEY_IS_SHOW_PROGRESS_TIPS = "isShowProgressTips";
    private static final String KEY_SERVER_URL = "serverUrl";

    public UploadImageCommand(BrowserProxy proxy, String callback, String id) {
        super(proxy, callback, id);
    }

    @Override
    public void execute(JSONObject obj) {
        String localId = JsonUtils.getString(obj, KEY_LOCAL_ID);
        if (localId.startsWith("wslocal://")) {
            localId = localId.replace("wslocal://", "");
        }
        String path = WhistleApplication.getInstance().activityCallback.getLocalPath(localId);
        // Tips stay on unless isShowProgressTips is present and not 1: for example, 0 turns them
        // off, and an absent field counts as 1.
        boolean isShowTips = JsonUtils.getInt(obj, KEY_IS_SHOW_PROGRESS_TIPS, 1) == 1;
        ProgressBar bar = proxy.getBrowser().getProgressBar();
        ImageUploader.upload(path, proxy.getBrowser(),
                new UploadStartCallback(this, bar),
                new UploadResultCallback(this, isShowTips, bar));
    }
}
