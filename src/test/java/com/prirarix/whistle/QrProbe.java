package com.prirarix.whistle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prirarix.whistle.ui.qrcode.QREncodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrProbe {
    @Before
    public void seed() throws Exception {
        StubServer.start().reset();
    }

    static File qr(String text, String name) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) for (int x = 0; x < 300; x++) b.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        return f;
    }

    static void show(Phone phone, String what) {
        System.out.println("== " + what + ": " + phone.current().getClass().getSimpleName() + " " + phone.texts() + " toast=" + Phone.toast());
    }

    static Phone scan(Phone phone) {
        phone.tap(R.id.main_title_right_panel);
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.ll_start_qrdecode).performClick();
        return phone.settle();
    }

    static void pick(Phone phone, File image) {
        Shadows.shadowOf(phone.current()).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                Activity.RESULT_OK, new Intent().setData(PhoneStorage.uriOf(image)));
        phone.settle();
    }

    @Test
    public void walk() throws Exception {
        Phone phone = StartTest.loggedIn("t001", "123456");
        show(phone, "home");
        File card = qr("http://127.0.0.1:8808/qr/c1002x7", "card.png");
        File login = qr("http://127.0.0.1:8808/qr/login?whistle_info=w5e81a4", "login.png");
        File blank = PhoneStorage.put("DCIM/Camera/blank.png", new byte[0]);
        try {
            scan(phone);
            show(phone, "scan");
            phone.tap("选择图片");
            pick(phone, card);
            show(phone, "card");
            phone.tap(R.id.card_personal_head);
            show(phone, "head");
            android.widget.ImageView head = (android.widget.ImageView) phone.current().findViewById(R.id.tiv_head_preview);
            System.out.println("headimg " + head.getDrawable() + " " + head.getDrawable().getIntrinsicWidth());
            phone.back();
            show(phone, "after head");
            phone.back();
            show(phone, "back");
        } catch (Throwable e) { e.printStackTrace(System.out); }
        try {
            scan(phone);
            phone.tap("选择图片");
            pick(phone, login);
            show(phone, "login");
            System.out.println("state " + StubServer.get().store().find("qr_logins", "whistle_info", "w5e81a4"));
            phone.tap("确认登录");
            show(phone, "confirmed");
            System.out.println("state " + StubServer.get().store().find("qr_logins", "whistle_info", "w5e81a4"));
        } catch (Throwable e) { e.printStackTrace(System.out); }
        try {
            Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            b.eraseColor(0xff336699);
            File f = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/sky.png");
            try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
            scan(phone);
            phone.tap("选择图片");
            pick(phone, f);
            show(phone, "noqr");
            phone.back();
        } catch (Throwable e) { e.printStackTrace(System.out); }
        try {
            phone.start(new Intent(RuntimeEnvironment.getApplication(), QREncodeActivity.class).putExtra("type", "user").putExtra("id", "1002"));
            phone.settle();
            show(phone, "encode");
            phone.tap("保存");
            show(phone, "saved");
            File[] saved = new File(Environment.getExternalStorageDirectory(), "whistle_Images").listFiles();
            System.out.println("saved " + Arrays.toString(saved));
            phone.back();
            scan(phone);
            phone.tap("选择图片");
            pick(phone, saved[0]);
            show(phone, "encoded-scan");
        } catch (Throwable e) { e.printStackTrace(System.out); }
    }
}
