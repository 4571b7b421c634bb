/*
 * Opens every manifest activity whose class name matches the package pattern, each with the extras
 * that entry() gives it. A screen that throws or finishes by itself is recorded, and all failures
 * are gathered in one list so a run reports them together. The test also checks that no crash
 * files were written under WhistleUtils.getRootPath().
 */
package com.prirarix.whistle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.prirarix.fileselector.util.SelectorConstants;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.notice.view.NoticePublishActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StubServer;

/** The older version's screens, each opened from its manifest entry after logging in. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    @Before
    public void seed() throws Exception {
        // reset gives each screen the same seeded data.
        StubServer.start().reset();
    }

    /** The extras that the screen's callers always give it. */
    private static Intent entry(String name) {
        // An explicit component is needed, as Phone.start reads the class name from it.
        Intent intent = new Intent().setClassName("com.prirarix.whistle", name);
        // Switch on the simple class name, after the last dot.
        switch (name.substring(name.lastIndexOf('.') + 1)) {
            case "AttachmentSelectActivity":
                // An empty list of initial paths, and EXTRA_TYPE names the publish screen as the
                // caller.
                intent.putStringArrayListExtra(SelectorConstants.EXTRA_INITIAL_PATHS, new ArrayList<String>());
                intent.putExtra(SelectorConstants.EXTRA_TYPE, NoticePublishActivity.class.getName());
                break;
            case "ChatActivity":
                intent.putExtra("uid", "1002_demo").putExtra("name", "李同学").putExtra("chatType", 1);
                break;
            case "DownloadFileActivity":
                // The file JSON points at a.doc under the server's /files/ path, for msg_id 7001.
                intent.putExtra("file", "{\"type\":\"doc\",\"path\":\"" + StubServer.HOST + "/files/a.doc\",\"name\":\"a.doc\",\"size\":\"1\"}")
                        .putExtra("MSG_ID", "7001").putExtra("JUMP_TO_DOWNLOAD_FILE", 0);
                break;
            case "EaseShowBigImageActivity":
                // Empty local and remote paths, so this screen closes by itself; the loop below
                // allows that.
                intent.putExtra("localUrl", "").putExtra("remotepath", "");
                break;
            case "ImagePreviewActivity":
                intent.putStringArrayListExtra("IMAGE_PREVIEW_LIST", new ArrayList<>(Arrays.asList("/sdcard/a.jpg")));
                intent.putExtra("BITMATSRC", "/sdcard/a.jpg");
                break;
            case "NoticeSendSucceededActivity":
                NoticeBean notice = new NoticeBean();
                notice.setMsg_id("7001");
                notice.setTitle("停课通知");
                notice.setMsg_content("{\"message\":[\"明天停课一天\"]}");
                intent.putExtra("notice", notice);
                break;
            case "FileChooserActivity":
                // KEY_FILE_DIR is the app's own files directory, which exists under Robolectric.
                intent.putExtra("type", 1).putExtra("KEY_FILE_DIR",
                        RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath());
                break;
            case "HomePageBackgroundSettingActivity":
                intent.putExtra("KEY_IMAGE_SOURCE_URI", "/sdcard/a.jpg");
                break;
            case "InnerBrowser":
                intent.putExtra("url", StubServer.HOST + "/apps/demo.html");
                break;
            // Other screens are started without extras.
            default:
                break;
        }
        return intent;
    }

    @Test
    public void eachOlderScreenOpensFromItsManifestEntry() throws Exception {
        // Logging in first lets screens that need a signed-in user open.
        Phone phone = StartTest.loggedIn("t001", "123456");
        List<String> broken = new ArrayList<>();
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.prirarix.whistle", PackageManager.GET_ACTIVITIES).activities) {
            String name = info.name;
            if (!name.matches("com\\.prirarix\\.whistle(\\.(ui|base|app|widget|utils)|ui)\\..*")) {
                continue;
            }
            try {
                phone.start(entry(name));
                // The screen is taken before settle, as follow() may drop a finishing screen,
                // after which current() would be another one.
                Activity screen = phone.current();
                phone.settle();
                // The big image closes without a chat message to show; the download closes once
                // its file is fetched and opened.
                if (screen.isFinishing() && !name.endsWith("EaseShowBigImageActivity")
                        && !name.endsWith("DownloadFileActivity")) {
                    broken.add(name + " closed");
                }
            } catch (Throwable t) {
                broken.add(name + ": " + t);
            }
        }
        // Comparing with an empty list puts every failure in the assertion message.
        assertEquals(new ArrayList<String>(), broken);
        // No screen's work crashed in the background either.
        String[] crashes = new File(WhistleUtils.getRootPath(), "crash").list();
        // list() gives null when the crash directory doesn't exist, which counts as no crashes.
        assertEquals(0, crashes == null ? 0 : crashes.length);
    }
}
