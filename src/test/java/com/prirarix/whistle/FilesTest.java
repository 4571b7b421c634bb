/*
 * Robolectric tests that drive the notice editor's file selector and picture album, and also the
 * album list, the image preview, the head preview and the video screen, all through the Phone
 * helper. The StubServer is reset before each test. Each test first writes files into PhoneStorage
 * so the screens find them when they open. It then taps through the screens and checks the texts,
 * the views, the result codes or the copied bytes that come out. The static helpers editor, views,
 * check and pickPicture are shared steps. views walks the visible view tree, and check and
 * pickPicture build on it to act on one row or grid cell and then settle the phone. Native
 * graphics mode makes the photo helper encode real JPEG bytes and lets the tests read real bitmap
 * sizes and pixels.
 */
package com.prirarix.whistle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.contact.view.UserDetailInfoActivity;
import com.prirarix.whistle.module.notice.view.NoticePublishActivity;
import com.prirarix.whistle.module.preview.view.HeadPreviewActivity;
import com.prirarix.whistle.module.videorecord.view.RecordVideoActivity;
import com.prirarix.whistle.ui.AlbumListActivity;
import com.prirarix.whistle.ui.AttachmentSelectActivity;
import com.prirarix.whistle.ui.ImageAlbumActivity;
import com.prirarix.whistle.ui.ImagePreviewActivity;
import com.prirarix.whistle.ui.fragment.FileAttachmentHelper;
import com.prirarix.whistle.ui.fragment.PicAttachmentHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** Files and media: the file selector and the album for the notice editor, image and head previews, the video screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesTest {

    @Before
    public void seed() throws Exception {
        // Every test starts from the server's reset data, and the logins below, such as t001 with
        // its password, depend on it.
        StubServer.start().reset();
        // The editor's attachment lists are singletons that only its onDestroy clears; a new
        // process starts with them empty.
        FileAttachmentHelper.getInstance().clear();
        // Both picture lists are emptied, the paths as well as the items, because the comment
        // above holds for each of them.
        PicAttachmentHelper.getInstance().imagePaths.clear();
        PicAttachmentHelper.getInstance().imageItems.clear();
    }

    /** A photo of one colour, as a camera leaves it on the storage. */
    static File photo(String path, int color) throws Exception {
        // The 120 by 80 size is what the preview test reads back from the shown bitmap, so
        // changing it means changing those asserts too.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        // The colour is an ARGB int with alpha in its top byte, so a value such as 0xff2080c0
        // fills the whole picture opaquely.
        bitmap.eraseColor(color);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Quality 90 JPEG gives real encoded bytes, and the preview test compares the saved copy
        // with them byte for byte.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return PhoneStorage.put(path, out.toByteArray());
    }

    /** The notice editor, opened from the home page's "more" popup (its guide dismissed). */
    static Phone editor() throws Exception {
        // The login and the popup item come from StartTest and QrTest. If a guide is still on top,
        // the current activity is not yet the editor, and tapping "我知道了" closes the guide. The
        // assert below then fails at once if the editor never shows.
        Phone phone = QrTest.fromMore(StartTest.loggedIn("t001", "123456"), R.id.ll_send_notice);
        if (!(phone.current() instanceof NoticePublishActivity)) {
            phone.tap("我知道了");
        }
        assertTrue(phone.current() instanceof NoticePublishActivity);
        return phone;
    }

    /**
     * Collects, depth first and in child order, every visible view under root that is an instance
     * of type, including root itself. Callers rely on that order when they take get(0).
     */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> into) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so rows in a
        // hidden or GONE panel are never returned.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // isInstance also matches subclasses, so asking for TextView returns CheckBox rows as
        // well, since CheckBox extends TextView.
        if (type.isInstance(view)) {
            into.add(type.cast(view));
        }
        // The walk carries on inside a matching ViewGroup, so views nested in a match are
        // collected too.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
    }

    /** Taps the check box of the file row with this name. */
    static Phone check(Phone phone, String name) {
        // Each file row is a CheckBox whose text starts with the file name followed by a newline.
        // Requiring the newline stops "工作总结.doc" from also matching a row named "工作总结.docx".
        for (CheckBox row : views(phone.screen(), CheckBox.class)) {
            if (row.getText().toString().startsWith(name + "\n")) {
                // performClick toggles the box as a tap would, and settle lets the selector update
                // its count before the next step. Returning the phone lets calls nest, as in
                // check(check(phone, a), b).
                row.performClick();
                return phone.settle();
            }
        }
        // On failure the message lists every text on the screen, so it shows what the selector
        // listed instead.
        throw new AssertionError("no file " + name + " on the screen: " + phone.texts());
    }

    /** Taps the picture at this place of the album grid. */
    static Phone pickPicture(Phone phone, int position) {
        // Takes the first visible GridView in tree order, which on the album screen is the picture
        // grid.
        GridView grid = views(phone.screen(), GridView.class).get(0);
        // The item click listener gets the laid-out child at that index, with position also passed
        // as the id. The index therefore matches the picture only while the grid shows its first
        // items.
        grid.performItemClick(grid.getChildAt(position), position, position);
        return phone.settle();
    }

    /**
     * Reads by id from the current activity, so the view must be a TextView on that screen.
     */
    private static String text(Phone phone, int id) {
        return ((TextView) phone.current().findViewById(id)).getText().toString();
    }

    @Test
    public void twoDocumentsAndAnAlbumPictureBecomeTheNoticesAttachments() throws Exception {
        PhoneStorage.put("Documents/学期计划.docx", "plan".getBytes());
        PhoneStorage.put("Documents/工作总结.doc", "summary".getBytes());
        PhoneStorage.put("Download/通知.pdf", "%PDF-1.4".getBytes());
        photo("DCIM/Camera/campus.jpg", 0xff2080c0);
        Phone phone = editor();

        phone.tap(R.id.file_edit);
        assertTrue(phone.current() instanceof AttachmentSelectActivity);
        // Under the Word type only the .doc and .docx files are listed, so the pdf in Download
        // never gets a check box here.
        phone.tap("Word文档");
        // Two checked files make the count label read "2个文档". The confirm button then carries them
        // back to the editor.
        check(check(phone, "学期计划.docx"), "工作总结.doc");
        assertEquals("2个文档", text(phone, R.id.tv_doc_count));
        phone.tap(R.id.confirm_btn);

        phone.tap(R.id.pic_edit);
        assertTrue(phone.current() instanceof ImageAlbumActivity);
        // Position 0 is the one photo on the storage. Saving returns the picture to the editor as
        // an attachment.
        pickPicture(phone, 0).tap("保存");

        assertTrue(phone.current() instanceof NoticePublishActivity);
        List<String> texts = phone.texts();
        assertTrue(texts.toString(), texts.contains("学期计划.docx") && texts.contains("工作总结.doc"));
        assertTrue(texts.contains("campus.jpg"));
        // The pdf was on the storage but never checked, so it must not show among the attachments.
        assertFalse(texts.contains("通知.pdf"));
    }

    @Test
    public void theTypesCountTheDocumentsOnStorageAndAnEmptyTypeSaysSo() throws Exception {
        PhoneStorage.put("Documents/学期计划.docx", "plan".getBytes());
        PhoneStorage.put("Download/通知.pdf", "%PDF-1.4".getBytes());
        // A pdf at the storage root is counted along with the one in Download, so pdf_count is 2.
        // The root and its folders are both searched.
        PhoneStorage.put("课表.pdf", "%PDF-1.4".getBytes());
        // App data and hidden folders are not searched.
        PhoneStorage.put("Android/data/com.example/cache.zip", "PK".getBytes());
        PhoneStorage.put(".trash/old.zip", "PK".getBytes());
        // Expected counts: one docx gives 1, two pdfs give 2, and both zips lie in places that are
        // not searched, which gives 0.
        Phone phone = editor().tap(R.id.file_edit);
        assertEquals("1", text(phone, R.id.word_count));
        assertEquals("2", text(phone, R.id.pdf_count));
        assertEquals("0", text(phone, R.id.zip_count));
        phone.tap("压缩文档");
        assertTrue(phone.texts().contains("没有找到压缩文档"));
        // An empty type shows its message and no file rows at all.
        assertTrue(views(phone.screen(), CheckBox.class).isEmpty());
    }

    @Test
    public void theAttachedFilesComeBackChosenAndTheNewChoiceReplacesThem() throws Exception {
        PhoneStorage.put("Documents/学期计划.docx", "plan".getBytes());
        PhoneStorage.put("Documents/工作总结.doc", "summary".getBytes());
        Phone phone = editor().tap(R.id.file_edit).tap("Word文档");
        check(check(phone, "学期计划.docx"), "工作总结.doc").tap(R.id.confirm_btn);

        // Reopening the selector starts from the files already attached, so the label again reads
        // two documents.
        phone.tap(R.id.file_edit);
        assertEquals("2个文档", text(phone, R.id.tv_doc_count));
        phone.tap(R.id.selected_count_click_panel);
        assertTrue(phone.texts().contains("已选文件"));
        // Unchecking one of the two drops the count to "1个文档". The next confirm replaces the
        // editor's list with this choice rather than adding to it.
        check(phone, "学期计划.docx");
        assertEquals("1个文档", text(phone, R.id.tv_doc_count));
        phone.tap(R.id.confirm_btn);

        assertTrue(phone.current() instanceof NoticePublishActivity);
        assertTrue(phone.texts().contains("工作总结.doc"));
        assertFalse(phone.texts().contains("学期计划.docx"));
    }

    @Test
    public void leavingTheSelectorWithAChangedChoiceAsksFirst() throws Exception {
        PhoneStorage.put("Documents/学期计划.docx", "plan".getBytes());
        Phone phone = editor().tap(R.id.file_edit).tap("Word文档");
        check(phone, "学期计划.docx");
        // The selector is kept so the test can check that it stays open while the dialog asks.
        Activity selector = phone.current();
        phone.tap(R.id.btn_back);
        assertTrue(phone.texts().contains("放弃已选择的文件并退出吗？"));
        // Only confirming the dialog leaves the screen; until then the selector is not finishing.
        assertFalse(selector.isFinishing());
        phone.tap("确定");
        assertTrue(phone.current() instanceof NoticePublishActivity);
        // Leaving this way discards the choice, so the editor shows no file.
        assertFalse(phone.texts().contains("学期计划.docx"));
    }

    @Test
    public void theAlbumTakesNoMorePicturesThanTheEditorAllows() throws Exception {
        for (int i = 1; i <= 6; i++) {
            // 0x202020 * i gives each picture its own grey, for example 0x606060 when i is 3, and
            // 0xff000000 makes it opaque. Six pictures is one more than the editor allows.
            photo("DCIM/Camera/IMG_" + i + ".jpg", 0xff000000 | 0x202020 * i);
        }
        Phone phone = editor().tap(R.id.pic_edit);
        for (int i = 0; i < 6; i++) {
            // The sixth pick is refused, and the toast below names the limit.
            pickPicture(phone, i);
        }
        assertEquals("最多选择5张图片", Phone.toast());
        phone.tap("保存");
        // The drawer shows one attachment a row, so not every row is on the screen: its list counts.
        int attached = 0;
        // Each visible grid's adapter items are matched by their string form. The single \d covers
        // the names IMG_1 to IMG_6.
        for (GridView drawer : views(phone.screen(), GridView.class)) {
            for (int i = 0; i < drawer.getCount(); i++) {
                attached += String.valueOf(drawer.getItemAtPosition(i)).matches(".*IMG_\\d\\.jpg.*") ? 1 : 0;
            }
        }
        // The failure message carries the current screen and its texts.
        assertEquals(phone.current() + " " + phone.texts(), 5, attached);
    }

    @Test
    public void theAlbumListShowsEachFolderWithItsPictures() throws Exception {
        // Three photos in two folders: Trip holds two and Screenshots holds one.
        photo("DCIM/Trip/a.jpg", 0xff2080c0);
        photo("DCIM/Trip/b.jpg", 0xff20c080);
        photo("Pictures/Screenshots/s.jpg", 0xffc08020);
        Phone phone = StartTest.loggedIn("t001", "123456");
        phone.start(new Intent(RuntimeEnvironment.getApplication(), AlbumListActivity.class));
        phone.settle();
        List<String> texts = phone.texts();
        // A folder's picture count is the text that comes straight after its name in screen order.
        assertEquals("2张", texts.get(texts.indexOf("Trip") + 1));
        assertEquals("1张", texts.get(texts.indexOf("Screenshots") + 1));
        ListView list = views(phone.screen(), ListView.class).get(0);
        Activity albums = phone.current();
        // The first row's name is read before the click so it can be compared with the album_name
        // in the result.
        String first = ((TextView) list.getChildAt(0).findViewById(R.id.album_list_item_name)).getText().toString();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The shadow reports the result code and intent that the album list passed to setResult.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(albums).getResultCode());
        assertEquals(first, Shadows.shadowOf(albums).getResultIntent().getStringExtra("album_name"));
    }

    @Test
    public void thePreviewShowsThePictureAndSavesACopy() throws Exception {
        File campus = photo("DCIM/Camera/campus.jpg", 0xff2080c0);
        ArrayList<String> images = new ArrayList<>();
        images.add(campus.getPath());
        Phone phone = StartTest.loggedIn("t001", "123456");
        // The list holds the one path, and BITMATSRC names the picture to show first.
        phone.start(new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class)
                .putStringArrayListExtra("IMAGE_PREVIEW_LIST", images).putExtra("BITMATSRC", campus.getPath()));
        phone.settle();
        Bitmap shown = ((BitmapDrawable) views(phone.screen(), ImageView.class).get(0).getDrawable()).getBitmap();
        // The shown bitmap keeps the photo's 120 by 80 size.
        assertEquals(120, shown.getWidth());
        assertEquals(80, shown.getHeight());
        // With a single picture in the list, the position label is GONE.
        assertEquals(View.GONE, phone.current().findViewById(R.id.preview_text_position).getVisibility());
        phone.tap("保存");
        // The copy goes to whistle_Images under external storage with the same file name, and its
        // bytes must equal the original's.
        File copy = new File(Environment.getExternalStorageDirectory(), "whistle_Images/campus.jpg");
        assertArrayEquals(Files.readAllBytes(campus.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void aContactsHeadOpensItsPreviewDrawnFromTheNameWithoutAPhoto() throws Exception {
        Phone phone = StartTest.loggedIn("t001", "123456");
        // An empty head means the user has no photo, so the preview is drawn from the name.
        UserBean user = WhistleUtils.gson.fromJson("{\"user_id\":\"1003\",\"name\":\"张同学\",\"sex\":\"girl\",\"head\":\"\"}",
                UserBean.class);
        phone.start(new Intent(RuntimeEnvironment.getApplication(), UserDetailInfoActivity.class).putExtra("user", user));
        phone.settle().tap(R.id.card_personal_head);
        assertTrue(phone.current() instanceof HeadPreviewActivity);
        ImageView head = (ImageView) phone.current().findViewById(R.id.tiv_head_preview);
        Bitmap drawn = ((BitmapDrawable) head.getDrawable()).getBitmap();
        // The drawn head is as wide as the screen, and its corner pixel must be exactly
        // 0xffffeeee.
        assertEquals(phone.current().getResources().getDisplayMetrics().widthPixels, drawn.getWidth());
        assertEquals(0xffffeeee, drawn.getPixel(0, 0));
    }

    @Test
    public void theVideoScreenOpensOverTheCameraAndItsBackButtonAnswers() throws Exception {
        Phone phone = StartTest.loggedIn("t001", "123456");
        // The question extra is the text that the screen must show.
        phone.start(new Intent(RuntimeEnvironment.getApplication(), RecordVideoActivity.class).putExtra("question", "请说明来意"));
        phone.settle();
        Activity record = phone.current();
        assertTrue(record instanceof RecordVideoActivity);
        assertTrue(phone.texts().contains("请说明来意"));
        phone.tap("返回");
        assertTrue(record.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(record).getResultCode());
        // The default of 0 makes a missing result_code extra fail, since 2 is expected.
        assertEquals(2, Shadows.shadowOf(record).getResultIntent().getIntExtra("result_code", 0));
    }
}
