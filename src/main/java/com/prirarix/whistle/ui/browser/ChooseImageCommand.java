/*
 * Handles the page's image-picking command. execute reads sizeType, sourceType and count, then
 * opens the camera, the album, or a dialog offering both through AlbumManager. Each picker
 * callback is given this command, and selectPicSucceed is the entry point for the chosen paths.
 * The size choice made in execute is kept in a field and read later in selectPicSucceed, so
 * execute must run first. Chosen paths are either turned into local ids straight away or sent
 * through compression on an IO thread.
 */
package com.prirarix.whistle.ui.browser;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.app.manager.AlbumManager;
import com.prirarix.baselib.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import com.prirarix.whistle.module.browser.sdk.BrowserCommand;

public class ChooseImageCommand extends BrowserCommand {

    private static final String KEY_COUNT = "count";

    private static final String KEY_SIZE_TYPE = "sizeType";

    private static final String KEY_SOURCE_TYPE = "sourceType";

    private static final String SIZE_TYPE_ORIGINAL = "original";

    private static final String SIZE_TYPE_COMPRESSED = "compressed";

    private static final String SOURCE_TYPE_ALBUM = "album";

    private static final String SOURCE_TYPE_CAMERA = "camera";

    /**
     * Internal size modes only; the sizeType field starts at TYPE_ALL.
     */
    private final int TYPE_ALL = 101;

    private final int TYPE_ORIGINAL = 102;

    private final int TYPE_COMPRESSED = 103;

    AlbumManager albumManager;

    int sizeType = TYPE_ALL;

    public ChooseImageCommand(BrowserProxy parser, String cmdId, String cmdName) {
        super(parser, cmdId, cmdName);
        albumManager = application.activityCallback;
    }

    @Override
    public void execute(JSONObject jsonObject) {
        JSONArray sizeTypes = null;
        if (jsonObject.has(KEY_SIZE_TYPE)) {
            sizeTypes = JsonUtils.getJSONArray(jsonObject, KEY_SIZE_TYPE);
        }
        // Any two entries count as both sizes; otherwise the array's JSON text is searched, with
        // "original" tested first. Example: ["compressed"] gives TYPE_COMPRESSED, while [] matches
        // nothing and keeps TYPE_ALL.
        if (sizeTypes == null || sizeTypes.length() == 2) {
            sizeType = TYPE_ALL;
        } else if (sizeTypes.toString().contains(SIZE_TYPE_ORIGINAL)) {
            sizeType = TYPE_ORIGINAL;

        } else if (sizeTypes.toString().contains(SIZE_TYPE_COMPRESSED)) {
            sizeType = TYPE_COMPRESSED;
        }
        /**
         * sourceType支持album相册，camera相机
         */
        JSONArray sourceTypes = null;
        if (jsonObject.has(KEY_SOURCE_TYPE)) {
            sourceTypes = JsonUtils.getJSONArray(jsonObject, KEY_SOURCE_TYPE);
        }

        // Up to 9 images when count is absent.
        int count = JsonUtils.getInt(jsonObject, KEY_COUNT, 9);
        String sourceType = null;

        // Exactly one source picks directly; no key, an empty array or two or more entries open
        // the selection dialog.
        if (sourceTypes != null && sourceTypes.length() > 0 && sourceTypes.length() < 2) {
            // 只有一个来源
            try {
                sourceType = sourceTypes.getString(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A JSONException above leaves sourceType null, which ends here with a toast and a
            // failure callback.
            if (TextUtils.isEmpty(sourceType)) {
                Toast.makeText(WhistleApplication.getInstance(),
                        "传入的参数错误，params:" + jsonObject, Toast.LENGTH_SHORT).show();
                sendFailedResult("参数错误");
            } else if (sourceType.equals(SOURCE_TYPE_CAMERA)) {
                startCamera();
            } else if (sourceType.equals(SOURCE_TYPE_ALBUM)) {
                startAlbum(count);
            } else {
                Toast.makeText(WhistleApplication.getInstance(),
                        "传入的参数错误，params:" + jsonObject, Toast.LENGTH_SHORT).show();
                sendFailedResult("参数错误");
            }
        } else {
            // 有两个来源或不传来源
            startSelectDialog(count);
        }
    }

    final void selectPicSucceed(List<String> paths) {
        // TYPE_ALL and TYPE_COMPRESSED both go through compression; only TYPE_ORIGINAL skips it.
        switch (sizeType) {
            case TYPE_ALL:
            case TYPE_COMPRESSED:
                needCompress(paths);
                break;
            case TYPE_ORIGINAL:
                List<String> ids = new ArrayList<String>();
                for (String path : paths) {
                    ids.add(albumManager.getLocalId(path));
                }
                JSONObject result = new JSONObject();
                JSONArray idArray = new JSONArray(ids);
                JsonUtils.put(result, "localIds", idArray);
                // The same id array goes under both keys because no compressed copy is made.
                JsonUtils.put(result, "uncompressIds", idArray);
                sendSucceedResult(result);
                break;
            default:
                break;
        }
    }

    /**
     * 
     * 压缩图片
     * 
     * @param paths
     */
    private void needCompress(final List<String> paths) {
        // unCompressIds is shared by the mapper and the subscriber, and ids is handed to the
        // subscriber.
        final ArrayList<String> unCompressIds = new ArrayList<String>();
        final ArrayList<String> ids = new ArrayList<String>();
        // observeOn(io) sits before map, so each path is mapped, and the subscriber is called, on
        // the IO scheduler; subscribeOn(main) only moves the emission of the list.
        Observable.from(paths).observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new CompressImageMapper(this, unCompressIds))
                .subscribe(new CompressImageSubscriber(this, ids, unCompressIds));
    }

    /**
     * 
     * 开启相机
     */
    void startCamera() {
        CameraPickCallback callback = new CameraPickCallback(this);
        albumManager.takePhoto(proxy.getBrowser(), callback);
    }

    /**
     * 开启相册
     * 
     * @param count
     */
    void startAlbum(int count) {
        // A count of 1 or less, including 0 or a negative value, uses single pick, which needs the
        // browser to be an Activity.
        if (count > 1) {
            AlbumMultiPickCallback callback = new AlbumMultiPickCallback(this);
            albumManager.pickImages(proxy.getBrowser(), count, callback);
        } else {
            AlbumSinglePickCallback callback = new AlbumSinglePickCallback(this);
            albumManager.pickImage((Activity) proxy.getBrowser(),
                    (AlbumManager.SinglePickCallback) callback);
        }
    }

    private void startSelectDialog(int count) {
        // The dialog gets count so either source can honour the limit.
        albumManager.showPickDialog(proxy.getBrowser(), count, new PickDialogCallback(this));
    }
}
