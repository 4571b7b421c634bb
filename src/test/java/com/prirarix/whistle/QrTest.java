/*
 * These Robolectric tests drive the app's QR screens the way a user would: log in through
 * StartTest.loggedIn, open the scan screen from the home page's "more" popup, and pick an image
 * from the gallery. Each test then checks which screen follows, what it shows and what StubServer
 * stored. The images are real QR codes drawn with ZXing into bitmaps, so the native graphics mode
 * set on the class is needed for the bitmaps to hold actual pixels that the app can decode. The
 * stub server is reset before every test, so login records changed by one test are not seen by the
 * next.
 */
package com.prirarix.whistle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prirarix.whistle.ui.browser.InnerBrowser;
import com.prirarix.whistle.module.contact.view.UserDetailInfoActivity;
import com.prirarix.whistle.module.mainpage.view.MainActivity;
import com.prirarix.whistle.module.qrcode.view.DecodeResultActivity;
import com.prirarix.whistle.module.qrcode.view.QRCodeLoginActivity;
import com.prirarix.whistle.module.qrcode.view.QRDecodeActivity;
import com.prirarix.whistle.ui.qrcode.QREncodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.StubServer;

/** QR codes: scanning a picked image (user cards, web logins, links, no code) and the user's own code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrTest {
    /**
     * A card-shaped code under the stub server's QR address; the card test expects it to open the
     * detail of the user shown as "李同学".
     */
    private static final String CARD = "http://127.0.0.1:8808/qr/c1002x7";
    /**
     * The whistle_info value is the key that webLogin looks up in the qr_logins store, so the
     * server-side status of this code can be read back.
     */
    private static final String LOGIN = "http://127.0.0.1:8808/qr/login?whistle_info=w5e81a4";

    @Before
    public void seed() throws Exception {
        // Resetting restores the seeded records, such as the web login's status, which the login
        // tests move to confirmed or cancelled.
        StubServer.start().reset();
    }

    /** Opens an entry of the home page's "more" popup. */
    static Phone fromMore(Phone phone, int entry) {
        phone.tap(R.id.main_title_right_panel);
        // The popup is taken from the application's shadow as the latest one shown, so the title
        // panel must be tapped first; its entries live in the popup's own view tree, not the
        // activity's.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(entry).performClick();
        return phone.settle();
    }

    /** A photo of a QR code holding the text, in the phone's camera folder. */
    static File photoOf(String text, String name) throws Exception {
        // In the 300 by 300 matrix, true marks a dark module.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Each module is written as opaque black or opaque white, one pixel each.
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        return PhoneStorage.put("DCIM/Camera/" + name, png(bitmap));
    }

    static byte[] png(Bitmap bitmap) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // PNG is lossless, so every module reaches the decoder exactly as encoded; Android ignores
        // the quality argument for PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** On the scan screen: "选择图片", then the image is picked in the phone's gallery. */
    static Phone pick(Phone phone, File image) {
        phone.tap("选择图片");
        // The result is delivered to the activity that started a matching pick intent (same action
        // and images URI), which is how Robolectric finds the request code; the returned data is
        // the picked file's URI.
        Shadows.shadowOf(phone.current()).receiveResult(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), Activity.RESULT_OK,
                new Intent().setData(PhoneStorage.uriOf(image)));
        return phone.settle();
    }

    private static Phone scanScreen() throws Exception {
        Phone phone = fromMore(StartTest.loggedIn("t001", "123456"), R.id.ll_start_qrdecode);
        assertTrue(phone.current() instanceof QRDecodeActivity);
        return phone;
    }

    private static JsonObject webLogin() {
        // Queried fresh on each call, so every assertion sees the status as it is after the latest
        // step.
        return StubServer.get().store().find("qr_logins", "whistle_info", "w5e81a4");
    }

    @Test
    public void aUsersCardPickedOnTheScanScreenOpensTheirDetail() throws Exception {
        Phone phone = scanScreen();
        // Kept so the test can still check, after the hand-off to the detail screen, that the scan
        // screen was finished.
        Activity scan = phone.current();
        pick(phone, photoOf(CARD, "card.png"));
        assertTrue(phone.current() instanceof UserDetailInfoActivity);
        assertTrue(phone.texts().contains("李同学"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aWebLoginCodeAsksToConfirmAndConfirmingLogsThePageIn() throws Exception {
        Phone phone = pick(scanScreen(), photoOf(LOGIN, "login.png"));
        assertTrue(phone.current() instanceof QRCodeLoginActivity);
        // Scanning alone moves the record to scanned; only "确认登录" confirms it and records the
        // logged-in user's id.
        assertEquals("scanned", webLogin().get("status").getAsString());
        phone.tap("确认登录");
        assertEquals("confirmed", webLogin().get("status").getAsString());
        assertEquals("1001", webLogin().get("user_id").getAsString());
        assertTrue(phone.current() instanceof MainActivity);
    }

    @Test
    public void aCancelledLoginCodeShowsAsSpentWhenScannedAgain() throws Exception {
        // The same file is picked twice, so the second scan reads the very code whose login was
        // cancelled.
        File code = photoOf(LOGIN, "login.png");
        Phone phone = pick(scanScreen(), code);
        phone.tap("取消登录");
        assertEquals("cancelled", webLogin().get("status").getAsString());
        assertTrue(phone.current() instanceof QRDecodeActivity);
        pick(phone, code);
        assertTrue(phone.current() instanceof QRCodeLoginActivity);
        // On the spent code, the login screen offers a rescan in place of the cancel button.
        assertTrue(phone.texts().contains("二维码已失效，请重新扫描"));
        assertTrue(phone.texts().contains("重新扫描"));
        assertFalse(phone.texts().contains("取消登录"));
    }

    @Test
    public void anImageWithoutACodeOrACardNotOnTheServerShowsItsMessageAndTheScanGoesOn() throws Exception {
        Bitmap sky = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // A single flat colour has no finder patterns, so no code is found; the scan screen must
        // stay open and show the message.
        sky.eraseColor(0xff3366aa);
        Phone phone = pick(scanScreen(), PhoneStorage.put("DCIM/Camera/sky.png", png(sky)));
        assertEquals("未识别到二维码", Phone.toast());
        assertTrue(phone.current() instanceof QRDecodeActivity);
        assertFalse(phone.current().isFinishing());
        // Same address and shape as CARD, but with no matching card on the server, so the server's
        // answer gives a different message.
        pick(phone, photoOf("http://127.0.0.1:8808/qr/c9999zz", "old.png"));
        assertEquals("二维码无效", Phone.toast());
        assertTrue(phone.current() instanceof QRDecodeActivity);
        assertFalse(phone.current().isFinishing());
    }

    @Test
    public void aLinkOpensInTheBrowserOnlyWhereTheServerAllowsIt() throws Exception {
        // Card-shaped, but not under the school's QR address: a plain link, which the server does not allow.
        Phone phone = pick(scanScreen(), photoOf("https://example.org/qr/c1002x7", "foreign.png"));
        assertTrue(phone.current() instanceof DecodeResultActivity);
        assertTrue(phone.texts().contains("https://example.org/qr/c1002x7"));
        // The URL panel is shown for link results; compare the GONE check for plain text at the
        // end of the file.
        assertEquals(View.VISIBLE, phone.current().findViewById(R.id.decode_result_url_panal).getVisibility());
        // Back returns to the scan screen for the second pick.
        phone.back();
        pick(phone, photoOf("https://www.demo.edu.cn/news/12", "news.png"));
        // The message carries the current screen and its texts, to show where the app went if it
        // is not the browser.
        assertTrue(phone.current() + " " + phone.texts(), phone.current() instanceof InnerBrowser);
        assertEquals("https://www.demo.edu.cn/news/12", phone.current().getIntent().getStringExtra("url"));
    }

    @Test
    public void cancellingTheSettingsOfferForADeniedCameraStaysOnTheScanScreen() throws Exception {
        Phone phone = StartTest.loggedIn("t001", "123456");
        // Denied before the scan screen opens, so the screen has to ask for the camera.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Activity scan = fromMore(phone, R.id.ll_start_qrdecode).current();
        // getNextStartedActivity removes each started intent as it returns it, so this empty loop
        // drains the queue; the final peek then sees only what the dialog's button starts.
        while (Shadows.shadowOf(scan).getNextStartedActivity() != null) {
            // what was started so far, the system's permission request last
        }
        // The denial is handed to the activity directly, as the system permission dialog would
        // report it.
        scan.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_left).performClick();
        // Nothing was started after cancelling, so no settings screen was opened.
        assertNull(Shadows.shadowOf(scan).peekNextStartedActivity());
    }

    @Test
    public void myOwnCodeIsSavedAndReadsBackAsItsText() throws Exception {
        Phone phone = StartTest.loggedIn("t001", "123456");
        phone.start(new Intent(RuntimeEnvironment.getApplication(), QREncodeActivity.class)
                .putExtra("type", "user").putExtra("id", "1001"));
        phone.settle().tap("保存");
        File[] saved = new File(Environment.getExternalStorageDirectory(), "whistle_Images").listFiles();
        // Exactly one file is expected, which holds because the folder is assumed to start empty.
        assertEquals(1, saved.length);
        phone.back();
        // The saved image is picked from the scan screen, reopened through the popup after leaving
        // the code screen.
        pick(fromMore(phone, R.id.ll_start_qrdecode), saved[0]);
        assertTrue(phone.current() instanceof DecodeResultActivity);
        // The code holds a JSON payload rather than a URL, so the result screen shows the raw text
        // and keeps the URL panel hidden.
        assertTrue(phone.texts().contains("{\"code\":{\"id\":\"1001\",\"type\":\"user\"},\"version\":\"1.0\",\"name\":\"whistle\"}"));
        assertEquals(View.GONE, phone.current().findViewById(R.id.decode_result_url_panal).getVisibility());
    }
}
