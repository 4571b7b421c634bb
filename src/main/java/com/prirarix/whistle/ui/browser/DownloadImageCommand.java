/*
 * Downloads the image at imageUrl into the app's download directory under a generated file name.
 * FileDownloader reports to an ImageDownloadCallback, which receives the browser's progress bar
 * and whether progress tips are shown.
 */
package com.prirarix.whistle.ui.browser;

import android.widget.ProgressBar;

import com.prirarix.whistle.common.utils.FileDownloader;
import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.io.File;
import java.util.Random;

import org.json.JSONObject;
import com.prirarix.whistle.module.browser.sdk.BrowserCommand;

public class DownloadImageCommand extends BrowserCommand {

    private static final String KEY_IS_SHOW_PROGRESS_TIPS = "isShowProgressTips";

    private static final String KEY_IMAGE_URL = "imageUrl";

    public DownloadImageCommand(BrowserProxy parser, String cmdId, String cmdName) {
        super(parser, cmdId, cmdName);
    }

    /**
     * 生成文件名
     * 
     * @param action
     * @return
     */
    private String generateFileName(String action) {
        String path = action.split("[?#]", 2)[0];
        int index = path.lastIndexOf(".");
        String extension = "";
        if (index > path.lastIndexOf("/"))
            extension = path.substring(index);
        // The long and int are added as numbers before the extension is appended: 5000 + (-20) +
        // ".png" gives "4980.png".
        return System.currentTimeMillis() + new Random().nextInt() + extension;
    }

    @Override
    public void execute(JSONObject jsonObject) {
        String imageUrl = JsonUtils.getString(jsonObject, KEY_IMAGE_URL);
        // Only 1, the default when absent, shows tips; 0, 2 or any other value hides them.
        boolean isShowProgressTips = (JsonUtils.getInt(jsonObject, KEY_IS_SHOW_PROGRESS_TIPS, 1) == 1 ? true
                : false);

        String filePath = WhistleUtils.getDownloadDir() + File.separator
                + generateFileName(imageUrl);

        ProgressBar progressBar = proxy.getBrowser().getProgressBar();
        FileDownloader.download(imageUrl, filePath,
                new ImageDownloadCallback(this, isShowProgressTips, progressBar), true);
    }
}
