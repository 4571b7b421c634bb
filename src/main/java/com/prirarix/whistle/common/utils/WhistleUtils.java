/*
 * Static helpers shared across the client: storage paths, bitmap shaping, network checks, dialogs,
 * starting chat, browser and other apps, the personal card, sharing, and a few message requests.
 * The storage paths are built on getStorageRoot, which reads the useExternalStorage flag that
 * updateStorageState sets, so a change in mount state shows up only after that call. The dialog
 * helpers lead into four builders: showCenterDialog, createCenterDialog, showSingleButtonDialog
 * and createLoadingDialog. The chat openers read unread extras from the IM conversation, start
 * ChatActivity and only then mark the conversation read. The static fields read the application
 * instance when the class loads, so that instance must exist before the class is first used.
 */
package com.prirarix.whistle.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.mikepenz.iconics.IconicsDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirarix.whistle.R;
import com.prirarix.whistle.app.MsgInfoResultListener;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.app.manager.BizBridgeCallback;
import com.prirarix.whistle.base.ActivityCallbacks;
import com.prirarix.whistle.common.entity.AppConfigBean;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.CloudConfig;
import com.prirarix.whistle.common.entity.CustomOrgListBean;
import com.prirarix.whistle.common.entity.GetMessageInfoResult;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.entity.NoticeContentBean;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.entity.ReceiverBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.http.AuthMsgResultType;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.http.HttpManager;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.http.MessageInfoResponseListener;
import com.prirarix.whistle.http.MessageInfoType;
import com.prirarix.whistle.http.ResendMsgInfoType;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.listener.AppClickListener;
import com.prirarix.whistle.common.manager.sync.SyncCallback;
import com.prirarix.whistle.common.preference.AppPreferences;
import com.prirarix.whistle.module.contact.view.UserDetailInfoActivity;
import com.prirarix.whistle.module.setting.view.BindPhoneActivity;
import com.prirarix.whistle.module.appcenter.view.AppDetailActivity;
import com.prirarix.whistle.ui.ChatActivity;
import com.prirarix.whistle.ui.browser.InnerBrowser;
import com.prirarix.whistle.ui.fragment.ImageAlbumFragment;
import com.prirarix.whistle.widget.AnanLoadingView;
import com.prirarix.whistle.widget.CardDialogFactory;
import com.prirarix.whistle.common.widget.CustomHeadView;
import com.prirarix.baselib.widget.ToastUtils;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.baselib.widget.WhistleLoadingView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.prirarix.baselib.util.JsonUtils;

public final class WhistleUtils {
    
    /**
     * One Gson instance shared by the whole class; the lowercase gson field below is the same
     * object under a second name, so both behave alike with default Gson settings, and Gson can be
     * used from several threads.
     */
    public static final Gson GSON = new Gson();
    public static final Gson gson = GSON;
    
    /** 本地存储是否启用SD卡 */
    private static boolean useExternalStorage = true;

    /**
     * Computed once when the class loads, from WhistleApplication.getInstance(), which must
     * already return a live application at that moment. The dp fields below are multiples of it;
     * for example, 34 dp at density 3.0 gives 102.0 pixels, and later changes to the display do
     * not update them.
     */
    private static double density = getDisplayDensity(WhistleApplication.getInstance());
    private static double dp34 = 34 * density;
    private static double dp34Copy = 34 * density;
    private static double dp180 = 180 * density;
    private static double dp135 = 135 * density;

    /**
     * Prints the seconds, then a colon and three digits of milliseconds; the constructor without a
     * Locale uses the default locale.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

    /**
     * Built from the current storage root at each call; nothing here creates the folder.
     */
    public static String getDownloadDir() {
        return getStorageRoot() + File.separator + Environment.DIRECTORY_DOWNLOADS;
    }

    /**
     * The folder name is fixed here, while getRootPath further down may take a configured name, so
     * the two can point to different folders under the same root.
     */
    public static String getWhistleDir() {
        return getStorageRoot() + File.separator + "new_Whistle";
    }

    /**
     * Like the temp, cache and adb-log getters that follow, this only joins a subfolder name onto
     * getWhistleDir and never creates anything on disk.
     */
    public static String getLocalDir() {
        return getWhistleDir() + File.separator + "local";
    }

    public static String getTempDir() {
        return getWhistleDir() + File.separator + "temp"; 
    }

    public static String getCacheDir() {
        return getWhistleDir() + File.separator + "cache";                             
    }

    public static String getAdbLogDir() {
        return getWhistleDir() + File.separator + "adb-log";
    }

    /** 根据位图和大小进行缩放 */
    public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
        // Each axis is scaled on its own, so the aspect ratio is not kept: a 200×100 bitmap asked
        // for 100×100 gets factors 0.5 and 1.0. The last argument of createBitmap turns on
        // filtering, which gives smoother scaled pixels.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = (float) w / width;
        float scaleHeight = (float) h / height;
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Call this when the mount state may have changed. Until the next call, getStorageRoot and
     * isStorageAvailable use primary external storage if it was mounted at this moment, and the
     * StorageConfig paths if it was not.
     */
    public static void updateStorageState() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            useExternalStorage = true;
        } else {
            useExternalStorage = false;
        }
    }

    /** 判断存储（SD卡、USB）是否挂载可用 */
    public static boolean isStorageAvailable() {
        boolean availble = false;
        // With the flag set, the mount state is checked again right now. Without it, a single
        // known SD card path or USB path is enough to count as available.
        if (useExternalStorage) {
            String state = Environment.getExternalStorageState();
            availble = Environment.MEDIA_MOUNTED.equals(state);
        } else {
            StorageConfig config = StorageConfig.getInstance();
            availble = !config.sdCardPaths.isEmpty() || !config.usbPaths.isEmpty();
        }
        return availble;
    }

    /** 获取存储路径（SD卡为根路径，USB为U盘根路径） */
    public static String getStorageRoot() {
        String root;
        if (useExternalStorage) {
            // Reads the same flag as isStorageAvailable. The else branch returns whatever rootPath
            // StorageConfig holds, and every directory getter in this class inherits that choice.
            root = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            StorageConfig config = StorageConfig.getInstance();
            root = config.rootPath;
        }
        return root;
    }

    public static boolean isNetworkConnected(Context context) {
        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // not connected here.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean checkNetworkConnected(Context context) {
        // Uses the same test as isNetworkConnected and adds a toast only when it fails; several of
        // the network aliases further down end up here.
        boolean connected = isNetworkConnected(context);
        if (!connected) {
            ToastUtils.makeText(context.getString(R.string.network_Unavailable), 0).show();
        }
        return connected;
    }

    /** 检查网络连接状态，提示并设置提示图标 */
    public static boolean checkNetworkWithLoading(Context context, AnanLoadingView loadingView) {
        // Unlike the WhistleLoadingView overload of checkNetwork, this one calls loadingView with
        // no null check, so callers must pass a view. On failure it shows a toast and sets state
        // 4.
        boolean connected = isNetworkConnected(context);
        if (!connected) {
            ToastUtils.makeText(context.getString(R.string.network_Unavailable), 0).show();
            loadingView.setState(4);
        }
        return connected;
    }

    public static float getDisplayDensity(Context context) {
        // The display's scale factor, which is dpi divided by 160; for example, 2.0 on a 320-dpi
        // screen.
        return context.getResources().getDisplayMetrics().density;
    }
    
    /**
     * 获取圆角位图
     * @param bitmap 原图
     * @param pixels 圆角的弧度
     * @return 圆角位图
     */
    public static Bitmap toRoundedCorners(Bitmap bitmap , int diameter, float pixels) {
    	// diameter is passed on as the side of the square and pixels as the corner radius, so the
    	// result is a side×side bitmap, or null when bitmap is null or cannot be allocated.
    	return clipRoundRect(bitmap, diameter, pixels);
     }
    
    /**
     * 居中裁剪并缩放到指定大小
     */
    public static Bitmap centerCropBitmap(Bitmap bmp, int width, int height) {
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();

        int bestWidth = width;
        int bestHeight = height;
        float bestScale = 0;

        // Finds the largest window with the target's aspect ratio that fits in the source, centers
        // it, then scales it to width×height. For example, 400×300 into 100×100 gives scales 4 and
        // 3; the smaller, 3, gives a 300×300 window at x 50, y 0, which is then scaled down to
        // 100×100.
        float scaleX = bmpWidth / (float) bestWidth;
        float scaleY = bmpHeight / (float) bestHeight;
        bestScale = Math.min(scaleX, scaleY);

        int newBmpWidth = (int) (bestWidth * bestScale);
        int newBmpHeight = (int) (bestHeight * bestScale);
        int cutWidth = bmpWidth - newBmpWidth;
        int cutHeight = bmpHeight - newBmpHeight;

        // If either step throws, the stack trace is printed and the original bitmap is returned
        // unchanged.
        try {
            Bitmap cropped = Bitmap.createBitmap(bmp, cutWidth / 2, cutHeight / 2, newBmpWidth, newBmpHeight);
            bmp = Bitmap.createScaledBitmap(cropped, bestWidth, bestHeight, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }
    
    /**
     * 将位图裁剪为指定边长的圆角正方形
     * @param bitmap
     * @param side 位图的边长
     * @param radius 圆角半径
     * @return
     */
    private static Bitmap clipRoundRect(Bitmap bitmap, int side, float radius) {
        Bitmap backgroundBmp = null;
        
        // A null bitmap skips all drawing, so backgroundBmp stays null and null is returned.
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Rect rect = new Rect(0, 0, width, height); // 图片截取范围
            // The whole source (rect) is drawn into the side×side square (right), so a source that
            // is not square is stretched rather than cropped.
            Rect right = new Rect(0, 0, side, side);

            RectF rectF = new RectF(right); // 位图截取后的大小
            Paint paint = new Paint();
            paint.setAntiAlias(true); // 抗锯齿
            paint.setFilterBitmap(true); // 位图过滤
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            try {
                // Catching Throwable also covers an OutOfMemoryError from allocating the square;
                // the caller then gets null.
                backgroundBmp = Bitmap.createBitmap(side, side, config);
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
            Canvas canvas = new Canvas(backgroundBmp);
            // The draw filter turns on anti-aliasing and bitmap filtering for every draw on this
            // canvas, in addition to the flags on the paint.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawRoundRect(rectF, radius, radius, paint);
            // The rounded rectangle drawn just before acts as a mask. With SRC_IN, the bitmap
            // drawn next keeps only the pixels where the mask is opaque, and that is what rounds
            // the corners. Swapping these steps would lose the mask.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, right, paint);
        }

        return backgroundBmp;
    }

    /**
     * 将普通的位图变成圆角位图
     * 
     * @param bitmap 传入的位图
     * @return 圆角位图
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap, int pixels) {
        // The output keeps the source size, and pixels is the corner radius. A 100×100 source with
        // radius 50 comes out as a full circle; a smaller radius gives a rounded square.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        // Clears to transparent, so the area outside the mask stays see-through in the ARGB_8888
        // output.
        canvas.drawARGB(0, 0, 0, 0);
        // Under SRC_IN only the mask's alpha matters; this grey never shows in the result.
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    public static void hideSoftInput(Context content) {
        InputMethodManager inputMethodManager = (InputMethodManager) content.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (content != null) {
            // Only an Activity with a focused view has its keyboard hidden. Any other context, or
            // an activity with nothing focused, does nothing. The focused view's window token
            // tells the input manager which window to close the keyboard for.
            if (content instanceof Activity) {
                View view = ((Activity) content).getCurrentFocus();
                if (view == null) {
                    return;
                }
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    public static void showSoftInput2(Context content, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) content.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is not requested here, so the view should already hold focus. showSoftInput
        // further down requests focus first and then calls this.
        inputMethodManager.showSoftInput(view, 0);
    }

    /**
     * Used by startGroupChat. It passes chatType 2 with the id. The unread extras are read before
     * the screen starts, and the conversation is marked read only afterwards, so ChatActivity gets
     * the counts from before marking; reversing the two calls would always give it 0.
     */
    public static void openChat(Context context, String uid) {
        Intent intent = new Intent();
        intent.setClass(context, ChatActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("chatType", 2);
        // NEW_TASK lets a context that is not an Activity start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        putUnreadExtras(uid, intent);
        context.startActivity(intent);
        markConversationRead(uid);
    }

    public static void openChatWithUser(Context context, String jid, String name, String sex) {
        
        // The logged-in user's jid must not be null. Trying to chat with yourself shows a toast
        // and opens nothing.
        String currentJid = WhistleApplication.getInstance().getCurrentUser().getJid();
        if (currentJid.equals(jid)) {
            ToastUtils.makeText(context, R.string.can_not_chat_with_self, 0).show();
            return;
        }
        
        // A cached user supplies the name that is shown. Otherwise a minimal UserBean is built
        // from the arguments and cached under the part of the jid before the first "_"; for
        // example, "1024_domain" is stored as "1024".
        UserBean bean = WhistleApplication.getInstance().chatDataManager.getUser(jid);
        if (null != bean) {
            name = bean.getName();
        } else {
            String uid = jid.split("_")[0];
            bean = new UserBean();
            bean.setUser_id(uid);
            bean.setJid(jid);
            bean.setName(name);
            bean.setSex(sex);
            WhistleApplication.getInstance().chatDataManager.put(uid, bean);
        }
        Intent intent = new Intent();
        intent.setClass(context, ChatActivity.class);
        intent.putExtra("uid", jid);
        intent.putExtra("name", name);
        // Single chats use chatType 1 and pass the name; openChat uses 2 and passes no name.
        intent.putExtra("chatType", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        putUnreadExtras(jid, intent);
        context.startActivity(intent);
        markConversationRead(jid);
    }

    /**
     * Puts newMsgCount and lastMsgId on the intent; lastMsgId is the first unread message's id, or
     * null when nothing is unread. For group chats with @-mentions it also puts hasAtMeMsg and
     * firstAtMeMsgId. The first unread message is found by counting back from the end of the
     * loaded messages, and older ones are read from the database when too few are loaded.
     */
    public static void putUnreadExtras(String jid, Intent intent) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(jid);
        int unreadCount = conversation == null ? 0 : conversation.getUnreadMsgCount();
        String firstUnreadMsgId = null;
        if (conversation != null && unreadCount != 0) {
            List<EMMessage> messages = conversation.getAllMessages();
            int messageCount = messages.size();
            // Enough messages are loaded: with 20 loaded and 5 unread, the position is 15, the
            // oldest of the last five.
            if (messageCount >= unreadCount) {
                int position = messageCount - unreadCount;
                EMMessage in = messages.get(position);
                firstUnreadMsgId = in.getMsgId();
            } else {
                String startMessageId = null;
                if (!ListUtils.isEmpty(messages)) {
                    startMessageId = messages.get(0).getMsgId();
                }
                // Too few are loaded: with 20 loaded and 60 unread, requestCount is 40 and at
                // least 45 older messages are asked for, before the oldest loaded one. fix counts
                // requestCount back from the end of what comes back: 45 returned gives index 5; 30
                // returned gives -10, which is clamped to 0, the oldest returned.
                int requestCount = unreadCount - messageCount;
                int pageSize = 45;
                List<EMMessage> newMessages = conversation.loadMoreMsgFromDB(startMessageId, requestCount > pageSize ? requestCount : pageSize);
                if (ListUtils.isEmpty(newMessages)) {
                    // The database has nothing older, so the screen gets a count of 0 and a null
                    // id.
                    unreadCount = 0;
                } else {
                    int fix = newMessages.size() - requestCount;
                    if (fix < 0) {
                        fix = 0;
                    }
                    EMMessage message = newMessages.get(fix);
                    firstUnreadMsgId = message.getMsgId();
                }
            }
        }
        intent.putExtra("newMsgCount", unreadCount);
        intent.putExtra("lastMsgId", firstUnreadMsgId);
        
        // Mention extras are set only for group conversations and only when the helper both
        // reports a mention and has ids; the first id in its list is passed.
        if (null != conversation && conversation.getType() == EMConversation.EMConversationType.GroupChat) {
            boolean hasAtMeMsg = EaseAtMessageHelper.get().hasAtMeMsg(jid);
            List<String> atMeMsgIds = EaseAtMessageHelper.get().getAtMeMsgIds(jid);
            if (hasAtMeMsg && !ListUtils.isEmpty(atMeMsgIds)) {
                intent.putExtra("hasAtMeMsg", true);
                intent.putExtra("firstAtMeMsgId", atMeMsgIds.get(0));
            }
        }
    }

    /**
     * Everything is marked read and the unread-changed broadcast is sent, unless there is no
     * conversation, nothing is unread, or the conversation is a group that userManager reports as
     * shielded. A shielded group keeps its unread messages and sends no broadcast.
     */
    private static void markConversationRead(String jid) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(jid);
        if (conversation == null) {
            return;
        }
        boolean group = conversation.getType() == EMConversation.EMConversationType.GroupChat;
        if (!group && conversation.getUnreadMsgCount() == 0) {
            return;
        }
        if (group && WhistleApplication.getInstance().userManager.isShielded(jid)) {
            return;
        }
        if (group && conversation.getUnreadMsgCount() == 0) {
            return;
        }
        conversation.markAllMessagesAsRead();
        BroadcastUtils.sendBroadcast("com.prirarix.whistle.converstion_unread_changed");
    }

    public static void openAppDetail(Context context, AppBean app) {
        // No NEW_TASK flag is added here, so the context should be an Activity, since Android
        // needs that flag to start a screen from any other context.
        Intent intent = new Intent(context, AppDetailActivity.class);
        intent.putExtra("app_id", app.getApp_id());
        intent.putExtra("app_name", app.getApp_name());
        intent.putExtra("app_is_new", app.isNewApp());
        context.startActivity(intent);
    }

    public static void openInnerBrowser(Context context, String url, String appId, String appName) {
        Intent intent = new Intent(context, InnerBrowser.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(url)) {
            if (!url.contains("://")) {
                url = "http://" + url;
            }
            intent.putExtra("url", url);
            if (!TextUtils.isEmpty(appId)) {
                intent.putExtra("app_id", appId);
            }
            if (!TextUtils.isEmpty(appName)) {
                intent.putExtra("app_name", appName);
            }
            context.startActivity(intent);
        }
    }

    public static void openUrl(Context context, String url) {
        openInnerBrowser(context, url, null, null);
    }

    /**
     * First tries schemeUrl as the intent action. If nothing handles it, the same intent is reused
     * for the package's launcher activity, so the fallback keeps the token extra and the NEW_TASK
     * flag. If no launcher is found, the action stays as it was, and a failed start shows a toast
     * instead of throwing.
     */
    public static void openApp(Context context, String packageName, String schemeUrl) {
        PackageManager pm;
        PackageInfo pi = null;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext();
        String token = "this_is_a_temp_token";
        intent.putExtra("token", token);
        boolean start = false;
        if (!TextUtils.isEmpty(schemeUrl)) {
            intent.setAction(schemeUrl);
            try {
                context.startActivity(intent);
                start = true;
            } catch (android.content.ActivityNotFoundException anfe) {
                // Scheme Url错误
                start = false;
                anfe.printStackTrace();
            }
        }
        if (!start) {
            pm = context.getPackageManager();
            try {
                pi = pm.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(packageName);
            List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);
            // The first launcher activity in the query result is used. An unknown package gives an
            // empty list, so ri stays null and the intent gets no component.
            ResolveInfo ri = apps.iterator().hasNext() ? apps.iterator().next() : null;
            if (ri != null) {
                String className = ri.activityInfo.name;
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName(packageName, className);
                intent.setComponent(cn);
            }

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtils.makeText(context, R.string.app_open_failed_param_error, 0).show();
            }
        }
    }

    public static Dialog showCenterDialog(Context context, int titleId, int msgId, int cancelId, int okId, boolean cancelable,
            View.OnClickListener cancelListener, View.OnClickListener okListener) {
        // All four ids are turned into strings here, so each must be a valid string resource.
        String title = context.getString(titleId);
        String msg = context.getString(msgId);
        String cancelText = context.getString(cancelId);
        String okText = context.getString(okId);
        return showCenterDialog(context, title, msg, cancelText, okText, cancelable, cancelListener, okListener);
    }

    public static Dialog showCenterDialog(Context context, String title, String msg, String cancelText,
            String okText, boolean cancelable, View.OnClickListener cancelListener, View.OnClickListener okListener) {
        // Passes null tips, so the tips line is hidden.
        return showCenterDialog(context, title, msg, null, cancelText, okText, cancelable, cancelListener, okListener);
    }

    public static Dialog showCenterDialog(Context context, String title, String msg, String tips, String cancelText,
            String okText, boolean cancelable, View.OnClickListener cancelListener, View.OnClickListener okListener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View view = inflateCenterView(context, dialog, title, msg, tips, cancelText, okText, cancelListener, okListener);
        dialog.setCancelable(cancelable);

        // AlertDialog installs its own layout during the first show, so the custom view is set
        // after show() to replace it; if it were set before, it would be overwritten.
        // hideSoftInput closes the calling screen's keyboard in between.
        dialog.show();
        hideSoftInput(context);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Like showCenterDialog, but the dialog is only built; the caller shows it. The layout is put
     * in when it is shown, for the same reason as there.
     */
    public static Dialog createCenterDialog(final Context context, String title, String msg, String cancelText,
            String okText, boolean cancelable, View.OnClickListener cancelListener, View.OnClickListener okListener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        final View view = inflateCenterView(context, dialog, title, msg, null, cancelText, okText, cancelListener, okListener);
        dialog.setCancelable(cancelable);
        // Each time the dialog is shown, the listener closes the keyboard and sets the same view
        // again, so showing the dialog a second time reuses the layout built here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                hideSoftInput(context);
                dialog.setContentView(view);
            }
        });
        return dialog;
    }

    /**
     * The two-button layout: a null title or tips is hidden, and so is a null message.
     */
    private static View inflateCenterView(Context context, AlertDialog dialog, String title, String msg, String tips,
            String cancelText, String okText, View.OnClickListener cancelListener, View.OnClickListener okListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent; each dialog gets its own copy of the layout.
        View view = inflater.inflate(R.layout.dialog_center_view, null);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView msgView = (TextView) view.findViewById(R.id.msg);
        TextView tipsView = (TextView) view.findViewById(R.id.tips);
        Button cancelBtn = (Button) view.findViewById(R.id.dialog_btn_left);
        Button okBtn = (Button) view.findViewById(R.id.dialog_btn_right);
        LogUtils.info("AnanUtils", "showCenterDialog 11 " + Build.VERSION.SDK_INT);
        if (11 > Build.VERSION.SDK_INT) {    // SDK不满11使用传统背景控制状态，否则使用selector控制状态
            cancelBtn.setBackgroundResource(R.drawable.dialog_center_cancel_bg_sel);
            okBtn.setBackgroundResource(R.drawable.dialog_center_ok_bg_sel);
        }
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (tips != null) {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(tips);
        } else {
            tipsView.setVisibility(View.GONE);
        }
        // Only null hides the message; an empty string still shows an empty message view. When it
        // is hidden, the title gets a 12 dp bottom margin, and the cast requires the title's
        // parent in this layout to be a LinearLayout.
        if (msg == null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            lp.bottomMargin = (int) (12 * getDisplayDensity(context));
            msgView.setVisibility(View.GONE);
        } else {
            msgView.setText(msg);
        }

        cancelBtn.setText(cancelText);
        okBtn.setText(okText);
        // Cancel goes on the left button and ok on the right; each listener class is also given
        // the dialog.
        cancelBtn.setOnClickListener(new LeftButtonClickListener(dialog, cancelListener));
        okBtn.setOnClickListener(new RightButtonClickListener(dialog, okListener));
        return view;
    }
    
    /**
     * 填充个人名片
     * @param context
     * @param card
     */
    static void fillPersonalCard(Context context, UserBean card, final AlertDialog dialog, View view) {
        // The context must be an Activity or the cast throws. A finishing activity returns before
        // any view is touched.
        final Activity act = (Activity) context;
        if (act.isFinishing()) {
            return;
        }
        String name = card.getName();
        String type = card.getSex();
        // A missing sex counts as "boy". Any value other than "boy", including "girl", gets the
        // female icon below.
        if (type == null)
            type = "boy";
        String orgname = "";
        String title = card.getTitle();
        String mobile = card.getCelphone();
        String landline = card.getLandline();
        String email = card.getEmail();
        // getOrg must not be null here. The first org's name is used when no longer org path is
        // found.
        if (card.getOrg().size() > 0 ) {
            orgname = card.getOrg().get(0).getName();
        }
        // For a path [School, Dept, Group], the loop skips index 0 and builds "Dept-Group-". The
        // trailing "-" is cut, giving "Dept-Group", which replaces the first org's name.
        if (card.getOrgPath() != null && card.getOrgPath().size() > 1) {
            String orgpath = "";
            for (int i = 1; i < card.getOrgPath().size(); i++) {
                orgpath += card.getOrgPath().get(i).getName() + "-";
            }
            orgpath = orgpath.substring(0, orgpath.lastIndexOf("-"));
            orgname = orgpath;
        }
        
        ImageView close = (ImageView) view.findViewById(R.id.card_close);
        ImageView typeImage = (ImageView) view.findViewById(R.id.card_personal_sex);
        CustomHeadView headView = (CustomHeadView) view.findViewById(R.id.card_personal_head);
        TextView nameView = (TextView) view.findViewById(R.id.card_personal_name);
        TextView orgtitleView = (TextView) view.findViewById(R.id.card_personal_org_title);
        TextView mobileViewView = (TextView) view.findViewById(R.id.card_personal_mobile);
        TextView landlineView = (TextView) view.findViewById(R.id.card_personal_phone);
        TextView emailView = (TextView) view.findViewById(R.id.card_personal_email);
        View teacherView = view.findViewById(R.id.card_personal_identity);
        //设置跑马灯效果
        nameView.setSelected(true);
        orgtitleView.setSelected(true);
        
        /*
         * 设置外面空白处的点击事件（使用panel拦截事件，避免触发外面的空白指点击）
         */
        View panelView = view.findViewById(R.id.panel);
        // The panel has its own click listener, so taps on the card's content go to the panel
        // instead of counting as taps outside the card.
        panelView.setOnClickListener(new PanelClickListener(dialog));
        // 头像
        if (card != null) {
            headView.loadUser(card);
        }
        headView.setOnClickListener(new HeadClickListener(act, card));

        nameView.setText(name);
        // The sex icon is set only when there is a name; otherwise the layout's default image
        // stays.
        if (!TextUtils.isEmpty(name)) {
            if (type.equals("boy")) {
                typeImage.setImageResource(R.drawable.personal_info_card_sex_male);
            } else {
                typeImage.setImageResource(R.drawable.personal_info_card_sex_female);
            }
        }
        // When both are empty the line becomes INVISIBLE, not GONE, so it still takes up its
        // space.
        if (TextUtils.isEmpty(orgname) && TextUtils.isEmpty(title)) {
            orgtitleView.setVisibility(View.INVISIBLE);
        } else {
            orgtitleView.setVisibility(View.VISIBLE);
            // With org "Dept" and title "Lecturer" the text is " - Dept - Lecturer", and
            // substring(3) removes the leading " - ", leaving "Dept - Lecturer". With only a
            // title, " - Lecturer" becomes "Lecturer".
            String organdtitle = "";
            if (!TextUtils.isEmpty(orgname)) {
                organdtitle = " - " + orgname;
            }
            if (!TextUtils.isEmpty(title)) {
                organdtitle += " - " + title;
            } 
            orgtitleView.setText(organdtitle.substring(3, organdtitle.length()));
        }
        if (card.isTeacher()) {
            teacherView.setVisibility(View.VISIBLE);
        } else {
            teacherView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mobile)) {
            mobileViewView.setVisibility(View.VISIBLE);
            mobileViewView.setText(mobile);
        } else {
            mobileViewView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(landline)) {
            landlineView.setVisibility(View.VISIBLE);
            landlineView.setText(landline);
        } else {
            landlineView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(email)) {
            emailView.setVisibility(View.VISIBLE);
            emailView.setText(email);
        } else {
            emailView.setVisibility(View.GONE);
        }

        close.setOnClickListener(new CloseCardClickListener(dialog));
        
        // On your own card the connect panel is hidden and the edit panel is shown. On anyone
        // else's, the message entry is wired, and the call entry is enabled with a listener only
        // if a mobile or landline number exists; otherwise it is disabled and has no listener.
        // getUser_id must not be null.
        if (card.getUser_id().equals(WhistleApplication.getInstance().getCurrentUser().getUser_id())) {
            view.findViewById(R.id.card_personal_info_connect_panel).setVisibility(View.GONE);
            view.findViewById(R.id.card_personal_info_edit_info_panel).setVisibility(View.VISIBLE);
            view.findViewById(R.id.card_personal_info_edit_info_panel).setOnClickListener(new EditInfoClickListener(context, dialog));
        } else {
            view.findViewById(R.id.card_personal_info_connect_panel).setVisibility(View.VISIBLE);
            view.findViewById(R.id.card_personal_info_edit_info_panel).setVisibility(View.GONE);
            view.findViewById(R.id.card_personal_info_msg_panel).setOnClickListener(new SendMessageClickListener(context, card, dialog));
            if(TextUtils.isEmpty(card.getCelphone())&&TextUtils.isEmpty(card.getLandline())){
                view.findViewById(R.id.card_personal_info_call_panel).setEnabled(false);
                view.findViewById(R.id.card_personal_info_img_call).setEnabled(false);
                view.findViewById(R.id.card_personal_info_text_call).setEnabled(false);
            }else {
                view.findViewById(R.id.card_personal_info_call_panel).setEnabled(true);
                view.findViewById(R.id.card_personal_info_img_call).setEnabled(true);
                view.findViewById(R.id.card_personal_info_text_call).setEnabled(true);
                view.findViewById(R.id.card_personal_info_call_panel).setOnClickListener(new CallClickListener(card, act, dialog));
            }
        }
    }
    
    /**
     * 显示个人名片
     */
    public static void showPersonalCard(final Context context, final UserBean card) {
        // A null card or missing user id shows a toast and no card.
        if (card == null|| card.getUser_id() == null) {
            ToastUtils.makeText("用户信息获取失败", 0).show();
            return;
        }
        if(card.getJid()==null){
            // A missing jid is built as "<user_id>_<domain>", the same form openChatWithUser
            // splits on "_".
            card.setJid(card.getUser_id()+"_"+WhistleApplication.getInstance().getDomain());
        }
        final AlertDialog dialog = CardDialogFactory.create((Activity)context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.personal_info_card, null);
        
        /*
         * 设置卡片顶部的背景
         */
        Resources rs = context.getResources();   
        Bitmap topBgBitmap = null;
        int[] topBgArray = {
            R.drawable.personal_info_card_bg1,
            R.drawable.personal_info_card_bg2,
            R.drawable.personal_info_card_bg3,
            R.drawable.personal_info_card_bg4,
            R.drawable.personal_info_card_bg5
        };
        //根据用户id取余选取背景
        long uid = Long.parseLong(card.getUser_id()) % 5;
        // user_id must be numeric, or parseLong throws. The remainder picks one of the five
        // backgrounds: id 1237 gives 2, the third drawable.
        topBgBitmap = BitmapFactory.decodeResource(rs, topBgArray[(int)uid]);
        // The background's corners are rounded by 2 dp.
        BitmapDrawable topBgDrawable = new BitmapDrawable(context.getResources(), BitmapUtils.toRoundCorner(topBgBitmap
                , DisplayUtils.dip2px(context, 2)));
        view.findViewById(R.id.top_panel).setBackgroundDrawable(topBgDrawable);
        // ShadowViewHelper gets the card's panel and a shadow property with an 8 dp radius.
        ShadowProperty sp1 = new ShadowProperty().setShadowColor(0x7f000000).setShadowRadius(DisplayUtils.dip2px(context, 8));
        View root = view.findViewById(R.id.panel);
        new ShadowViewHelper(sp1, root);
        
        // The card is first filled from the bean that was passed in, then shown, with the content
        // set after show() for the same reason as in showCenterDialog.
        fillPersonalCard(context, card, dialog, view);
        
        dialog.show();
        // The card appears at once with the data already at hand. The getUserInfo request that
        // follows passes its answer, the dialog and the view to CardUserInfoListener.
        dialog.setContentView(view);
        /*
         * 重新加载用户数据
         */
        HttpManager.getInstance(context).getUserInfo(card.getUser_id(), new CardUserInfoListener(context, dialog, view));
    }
    
    
    public static Dialog showHintDialog(Context context, int msg4Hint, 
            int sureId, boolean cancelable, View.OnClickListener listener) {
        // The title is always the hint string; only the message and button text come from the ids.
        String title = context.getString(R.string.hint);
        String msg = context.getString(msg4Hint);
        String sureText = context.getString(sureId);
        return showSingleButtonDialog(context, title, msg, sureText, cancelable, listener); 
    };
    
    /**
     * A 提示 单按钮
     * @param context
     * @param title
     * @param msg
     * @param cancelText
     * @param cancelable
     * @param cancelListener
     * @return
     */
    public static Dialog showSingleButtonDialog(Context context, String title, String msg,
            String cancelText, boolean cancelable, View.OnClickListener cancelListener) {

        final AlertDialog dialog = new AlertDialog.Builder(context).create();

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_center_single_btn, null);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView msgView = (TextView) view.findViewById(R.id.msg);
        Button cancelBtn = (Button) view.findViewById(R.id.ok);
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // Here an empty message, not just null, hides the message view. The title's params are
        // cast to RelativeLayout, matching this single-button layout rather than the two-button
        // one.
        if (TextUtils.isEmpty(msg)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            params.bottomMargin = (int) (12 * getDisplayDensity(context));
            msgView.setVisibility(View.GONE);
        } else {
            msgView.setText(msg);
        }
        cancelBtn.setText(cancelText);
        dialog.setCancelable(cancelable);
        cancelBtn.setOnClickListener(new SingleButtonClickListener(dialog, cancelListener));

        // show() comes before setContentView so the custom layout replaces the AlertDialog's own
        // one, as in showCenterDialog.
        dialog.show();
        hideSoftInput(context);
        dialog.setContentView(view);
        return dialog;
    }

    public static Dialog showLoadingDialog(Context context, String msg, Boolean cancelable) {
        // Built and shown in one step; the layout appears only through the show listener set in
        // createLoadingDialog.
        Dialog dialog = createLoadingDialog(context, msg, cancelable);
        dialog.show();
        return dialog;
    }

    /**
     * The loading dialog of showLoadingDialog, built but not shown. Its layout is put in each time
     * it is shown.
     */
    public static Dialog createLoadingDialog(final Context context, final String msg, boolean cancelable) {
        // The context must be an Activity. For a child activity its parent builds the dialog, so
        // the dialog is attached to the top-level window.
        Activity activity = (Activity) context;
        if (activity.isChild()) {
            activity = activity.getParent();
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // A dim amount of 0 leaves the screen behind the dialog undarkened.
        dialog.getWindow().setDimAmount(0);
        dialog.setCancelable(cancelable);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // Each show inflates a fresh view. It starts INVISIBLE, and
                // ShowLoadingViewRunnable gets the dialog and view on the main handler after 500
                // ms. The animation runnable gets the image after 100 ms, through a Handler on the
                // looper of the UI thread, where onShow runs.
                LayoutInflater inflater = LayoutInflater.from(context);
                View v = inflater.inflate(R.layout.loading_dialog_layout, null);

                // 加载视图先隐藏，延迟500ms再显示
                v.setVisibility(View.INVISIBLE);

                WhistleApplication.getInstance().mainHandler.postDelayed(new ShowLoadingViewRunnable(dialog, v), 500L);

                dialog.setContentView(v);
                // The window is made match_parent after the content is set, so the loading layout
                // fills the screen.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                ImageView rvLoadingImg = (ImageView) v.findViewById(R.id.loading_img);
                new Handler().postDelayed(new StartLoadingAnimRunnable(rvLoadingImg), 100);

                TextView textView = (TextView) v.findViewById(R.id.loading_tv);
                // A null msg shows an empty text rather than the layout's default text.
                if (msg != null) {
                    textView.setText(msg);
                } else {
                    textView.setText("");
                }
            }
        });
        return dialog;
    }

    /**
     * Each line gets "\n" appended, so the result ends with a newline even if the file does not.
     * An empty asset gives "", and an asset that cannot be opened or read gives null. Bytes are
     * decoded with the default charset.
     */
    public static String readAssetText(Context context, String fileName) {
        AssetManager am = context.getAssets();
        String text = null;
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(am.open(fileName)));
            text = "";
            String line = null;
            while ((line = br.readLine()) != null) {
                text += line + "\n";
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
            text = null;
        }
        return text;
    }

    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        try {
            // Only versionName is read; null is returned if the package cannot be found.
            packInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            return packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setEmptyView(ListView listView) {
    	// The view is added to the ListView's parent, which must be a ViewGroup. It starts GONE,
    	// and the ListView shows it only while the adapter is empty. Each call adds one more view.
    	String cue = listView.getContext().getString(R.string.empty_no_search_results);
    	LayoutInflater inflater = LayoutInflater.from(listView.getContext());
    	View v = inflater.inflate(R.layout.empty_view_line_layout, null);
    	v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	v.setVisibility(View.GONE);
    	TextView empty_tip = (TextView) v.findViewById(R.id.empty_tip);
    	empty_tip.setText(cue);
        ((ViewGroup) listView.getParent()).addView(v);
        listView.setEmptyView(v);
    }
    
    public static void setEmptyViewWith(ListView listView, View emptyView) {
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView); 
    }
    
    /**
     * 获取保存主体图片的文件夹，不存在则自动创建
     * @return
     */
    public static String getImagesDir() {
    	// The folder and any missing parents are created on first use; the returned path is
    	// absolute.
    	File dir = new File(getWhistleDir() + File.separator + "images"); 
    	if(!dir.exists()){
			dir.mkdirs();
		}
        return dir.getAbsolutePath();
    }

    /** The images directory (created when missing). */
    public static String getImagePath() {
        // Same as getImagesDir, so the folder is created when missing.
        return getImagesDir();
    }

    public static String getImagePath(String fileName) {

        // fileName must not be null. Only the text after the last "/" is kept, so "a/b/c.jpg"
        // becomes "<images>/c.jpg".
        if (fileName.contains("/")) {
            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        }

        File dir = new File(getWhistleDir() + File.separator + "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return getWhistleDir() + File.separator + "images" + File.separator + fileName;
    }
    
    public static String getDownloadFilePath(String fileUrl) {
        String savePath = null;
        if (!TextUtils.isEmpty(fileUrl)) {
            String downloadPath = getWhistleDir() + File.separator + "download";
            if (fileUrl.contains("/")) {
            	fileUrl = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
            }
            savePath = downloadPath + File.separator + fileUrl;
        }
        return savePath;
    }
    
    /**
     * 格式化单位
     * 
     * @param size
     */
    public static String formatFileSize(long size) {
        String unitInfo = "B";

        float showSize = size;
        // The MB and GB checks sit inside this one, so anything under 1024 stays in bytes, and
        // each step divides by 1024 once more.
        if (showSize >= 1024) {
            unitInfo = "KB";
            showSize /= 1024;

            if (showSize >= 1024) {
                unitInfo = "MB";
                showSize /= 1024;
            }

            if (showSize >= 1024) {
                unitInfo = "GB";
                showSize /= 1024;
            }
        }

        // Always two decimals, with the default locale's separator: 512 gives "512.00B", 1536
        // gives "1.50KB", and 5000000 gives 4882.81 KB and then "4.77MB".
        DecimalFormat fnum = new DecimalFormat("#0.00");
        StringBuilder sb = new StringBuilder(fnum.format(showSize));
        sb.append(unitInfo);
        return sb.toString();
    }

    public static void doNothing() {

    }

    /**
     * A 判断api版本是否小于11
     * 
     * @return
     */
    public static boolean isApiLevelAtMost10() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        // GINGERBREAD_MR1 is API level 10, so this is true on level 10 and below.
        if (currentapiVersion <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A 判断api版本是否不大于11
     * 
     * @return
     */
    public static boolean isApiLevelAtMost11() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        // HONEYCOMB is API level 11, so this is true on level 11 and below.
        if (currentapiVersion <= Build.VERSION_CODES.HONEYCOMB) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean showOperateFailed(WhistleApplication context) {
        // Always returns false, so a caller can show the toast and return failure in one
        // statement.
        ToastUtils.makeText(context, R.string.operate_failed_check_status, 0).show();
        return false;
    }
    
    /************************* 发送广播通知系统图库刷新 ********************/
	public static void scanMediaFile(Context context, String imgPath) {
		// The completion callback is null, so nothing reports when the scan is done; the path and
		// type arrays are passed as given.
		MediaScannerConnection.scanFile(
						context,
						new String[] { imgPath },
						new String[] { "image/png", "image/jpeg", "image/gif", "image/bmp", "image/" },
						null
				);
	}
	
    /**
     * 将图片存储到系统相机文件夹
     */
    public static void saveBitmapToCamera(Context context, Bitmap bitmap, String imgName) {
    	// The picture is saved under DCIM/Camera of the current storage root as "<imgName>.png",
    	// replacing any file with that name. PNG ignores the quality value. The scan runs after
    	// the stream is closed, so the gallery finds a complete file.
    	File file = new File(getStorageRoot() + "/DCIM/Camera");
    	file.mkdirs();
    	File myCaptureFile = new File(file, imgName + ".png");
    	try {
    		FileOutputStream fos = new FileOutputStream(myCaptureFile);
    		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            ToastUtils.makeText(context.getString(R.string.image_copy, file), 0).show();
            MediaScannerConnection.scanFile(context, new String[] { myCaptureFile.getAbsolutePath() },
                    new String[] { "media/png" }, null);
    	} catch (IOException e) {
    		ToastUtils.makeText(context, R.string.image_copy_failure, 0).show();
    	}
    }
    
    /**
     * Finds first activity instance that is not child of any other activity.
     *
     * @param act
     * @return activity instance that has no parents
     */
    public static ActivityCallbacks getRootActivity(Activity act) {
        LogUtils.debug("AnanUtils", "getRootActivity  enter   act : " + act);
        // Follows getParent until it reaches an activity that is not a child. That activity must
        // implement ActivityCallbacks or the cast throws ClassCastException.
        Activity result = act;
        while (result.isChild()) {
            result = result.getParent();
        }
        LogUtils.debug("AnanUtils", "getRootActivity  leave   result : " + result);
        return (ActivityCallbacks) result;
    }
    
    /**
     * 设置背景Drawable平铺重复
     * @param drawableView
     */
    public static void setRepeatBackground(View drawableView) {
        Drawable drawable = drawableView.getBackground();
        
        // Only a BitmapDrawable background is changed; any other background is left as it is.
        if (drawable != null &&  drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmapDrawable.mutate();    // make child objects not global
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }
    
    
    /**
     * The NewApi suppression is for Cursor.getType, which exists only from API level 11.
     */
    @SuppressLint("NewApi")
    /**
     * 遍历系统图库的图片
     * @param context
     * @return
     */
    public static List<ImageAlbumFragment.ImageItem> queryLocalImages(Context context) {
        
        List<ImageAlbumFragment.ImageItem> list = new ArrayList<ImageAlbumFragment.ImageItem>();
        Cursor cursor = null;
        // Every row of the external image store is read with the PROJECTION columns, with no
        // filter and the default order; the cursor must not be null.
        cursor = context.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        ImageAlbumFragment.ImageItem.PROJECTION, null, null, null);  
        
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            JSONObject jsonInfo = new JSONObject();
            for (int i = 0; i < ImageAlbumFragment.ImageItem.PROJECTION.length; i++) {
                String columnName = ImageAlbumFragment.ImageItem.PROJECTION[i];
                int columnIndex = cursor.getColumnIndex(columnName);
                // Integer columns go in as int, float columns as float and string columns as
                // strings. Blob and null columns are left out of the JSON, so ImageItem sees them
                // as missing keys.
                int type = cursor.getType(columnIndex);
                switch (type) {
                case Cursor.FIELD_TYPE_INTEGER:
                    JsonUtils.put(jsonInfo, columnName, cursor.getInt(columnIndex));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    float value = cursor.getFloat(columnIndex);
                    if (columnName != null) {
                        try {
                            jsonInfo.put(columnName, value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    JsonUtils.put(jsonInfo, columnName, cursor.getString(columnIndex));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                case Cursor.FIELD_TYPE_NULL:
                    break;
                default:
                    break;
                }
            }
            // Each row becomes one ImageItem, in cursor order.
            list.add(new ImageAlbumFragment.ImageItem(jsonInfo));
            LogUtils.verbose("AnanUtils", "scanImageQuickly " + jsonInfo);
            cursor.moveToNext();
        } 
            
        cursor.close();
        return list;
    }
    
    public static boolean hasTaskService() {
        // This and the next two checks always return false; the getInstance calls in the other two
        // do not change the result.
        return false;
    }  
    
    
    public static boolean hasKejiaoService() {
        WhistleApplication.getInstance();
        return false;
    }  
    
    public static boolean hasYikeService() {
        WhistleApplication.getInstance();
        WhistleApplication.getInstance();
        return false;
    }  
    
  //将数组转换为List 
  	public static  <T>  List<T>  arrayToList(T[] arr) { 
  		// A new ArrayList, so changing the result leaves the array alone; a null or empty array
  		// gives an empty list.
  		List<T> list = new ArrayList<T>();
  		if (null != arr && arr.length != 0) {
  		    for (int i = 0; i < arr.length; i++) { 
  	  			list.add(arr[i]);
  	  		}
  		}
  		return list; 
  	}
  	
	public static boolean isEnabled() {
		// Always true.
		return true;
	}
	
	/**
	 * 删除指定路径的文件或文件夹
	 * @param path
	 */
    public static void deletePath(String path) {
        // Deletes a single file or a whole folder tree at the given path.
        File file = new File(path);
        deleteRecursive(file);
    }
    
	//递归删除
	private static boolean deleteRecursive(File file) {
	    // Depth first: children are removed before their folder. The first failure returns false
	    // at once, so the remaining siblings and all parent folders stay in place.
	    if (file.isDirectory()) {
	        File childrens[] = file.listFiles();
	        if (childrens.length == 0) {
				return renameAndDelete(file);
			} else {
			    for (int i = 0; i < childrens.length; i++) {
			        if (!deleteRecursive(childrens[i])) {
						return false;
					}
			    }
			    return renameAndDelete(file);
			}
	    } else {
	    	return renameAndDelete(file);
	    }
	}
	
	/**重命名，再删除，防止文件夹删除不了
	 * @param file
	 * @return
	 */
	private static boolean renameAndDelete(File file) {
		// "/x/data" is first renamed to "/x/data_r", and that name is then deleted. If the rename
		// fails, the file is deleted under its original name.
		File to = new File(file.getAbsolutePath()+"_r");
		if (file.renameTo(to)) {
			return to.delete();
		} else {
			return file.delete();
		}
	}

    /**
     * Each head type has an index and a default drawable. Indexes 36 and 38 are used twice
     * (MALEOTHER and APP_MEESAGE, FEMALEOTHER and APP_DEFAULT), so createByIndex returns the one
     * declared first for them.
     */
    public enum Identity {
        MALETEACHER(0, "MALETEACHER", R.drawable.head_male_teacher), 
        FEMALETEACHER(2, "FEMALETEACHER", R.drawable.head_female_teacher), 
        MALESTUDENT(4, "MALESTUDENT", R.drawable.head_male_student), 
        FEMALESTUDENT(6, "FEMALESTUDENT", R.drawable.head_female_student), 
        
        MALEOTHER(36,"MALEOTHER",R.drawable.other_male),
        FEMALEOTHER(38,"FEMALEOTHER", R.drawable.other_female),
        
        CHATGROUP(8, "CHATGROUP", R.drawable.def_chat_group_head), 
        SYSTEMMSG(10, "SYSTEMMSG", R.drawable.system_message_head),
        ACTIVITY_NOTICE(110, "ACTIVITY_NOTICE", R.drawable.activity_notice_head),
        ADD(12, "ADD", R.drawable.chat_group_member_add_sel),
        NOTICE(16, "NOTICE", R.drawable.notice_head_normal),
        CROWD_COURSE(18, "CROWD_COURSE", R.drawable.crowd_default_course),
        CROWD_CLUB(20, "CROWD_CLUB", R.drawable.crowd_default_mass),
        CROWD_STUDY(22, "CROWD_STUDY", R.drawable.crowd_default_study),
        CROWD_LIFE(24, "CROWD_LIFE", R.drawable.crowd_default_life),
        CROWD_INTEREST(26, "CROWD_INTEREST", R.drawable.crowd_default_interest),
        CROWD_FELLOW(28, "CROWD_FELLOW", R.drawable.crowd_default_townsman),
        CROWD_FRIEND(30, "CROWD_FRIEND", R.drawable.crowd_default_friend),
        CROWD_OTHER(32, "CROWD_OTHER", R.drawable.crowd_default_other),
        CROWD_DEF(14, "CROWD_DEF", R.drawable.crowd_default_head),
        CROWD_CLASS(34, "CROWD_CLASS", R.drawable.crowd_default_class),
        APP_MEESAGE(36, "APP_MESSAGE", R.drawable.app_def),
        APP_DEFAULT(38, "APP_DEFAULT", R.drawable.app_default),
        LIGHT_APP(40, "LIGHT_APP", R.drawable.app_default),
        CROWD_UNIT(42, "CROWD_UNIT", R.drawable.crowd_default_unit),
        CROWD_WORKTEAM(44, "CROWD_WORKTEAM", R.drawable.crowd_default_workteam),
        CROWD_DEPARTMENT(46, "CROWD_DEPARTMENT", R.drawable.crowd_default_department),
        DEVICE_PC(48, "DEVICE_PC", R.drawable.my_pc),
        DEVICE_MOBILE(50, "DEVICE_MOBILE", R.drawable.my_mobile),
        SPECIAL(52, "special", R.drawable.icon),
        BULLETIN_IMAGE_DEF(54, "BULLETIN_IMAGE_DEF", R.drawable.talk_default_pic);

        private int index;

        private String identity;

        private int headSrcId;

        private Identity(int index, String identity, int headSrcId) {
            this.index = index;
            this.identity = identity;
            this.headSrcId = headSrcId;
        }

        public final int getIndex() {
            return index;
        }

        /**
         * These setters change the enum constant itself for the whole process; for example,
         * setHeadSrcId on MALESTUDENT changes what every later lookup of MALESTUDENT returns.
         */
        public final void setIndex(int index) {
            this.index = index;
        }

        public final void setIdentity(String identity) {
            this.identity = identity;
        }

        public final String getIdentity() {
            return identity;
        }

        public final int getHeadSrcId() {
            return headSrcId;
        }

        public final void setHeadSrcId(int headSrcId) {
            this.headSrcId = headSrcId;
        }

        public static Identity getIdentity(String sex, String type) {
            Identity identity;
            // Matches the "biz.vcard." sex and type values. A girl with any other type falls to
            // FEMALESTUDENT, and every other input, including null, falls to MALESTUDENT.
            if ("biz.vcard.boy".equals(sex)&&"biz.vcard.teacher".equals(type)) {
                identity = MALETEACHER;
            } else if ("biz.vcard.girl".equals(sex)&&"biz.vcard.teacher".equals(type)) {
                identity = FEMALETEACHER;
            } else if ("biz.vcard.boy".equals(sex)&&"biz.vcard.student".equals(type)) {
                identity = MALESTUDENT;
            } else if ("biz.vcard.girl".equals(sex)&&"biz.vcard.student".equals(type)) {
                identity = FEMALESTUDENT;
            } else if ("biz.vcard.girl".equals(sex)&&"biz.vcard.other".equals(type)) {
                identity = FEMALEOTHER;
            }else if ("biz.vcard.boy".equals(sex)&&"biz.vcard.other".equals(type)) {
                identity = MALEOTHER;
            }else if (CHATGROUP.equals(sex)&&CHATGROUP.equals(type)) {
                identity = CHATGROUP;
            } else if ("biz.vcard.girl".equals(sex)) {
                identity = FEMALESTUDENT;
            } else {
                identity = MALESTUDENT;
            }
            return identity;
        }
        
        /*
         * 用于个人名片显示的身份
         */
        public static Identity getIdentityShow(String sex, String type) {
            // The same mapping for the plain values used on the card, "boy", "girl", "teacher" and
            // "student". There is no "other" case, so those inputs fall to the girl or default
            // rules.
            Identity identity;
            if ("boy".equals(sex)&&"teacher".equals(type)) {
                identity = MALETEACHER;
            } else if ("girl".equals(sex)&&"teacher".equals(type)) {
                identity = FEMALETEACHER;
            } else if ("boy".equals(sex)&&"student".equals(type)) {
                identity = MALESTUDENT;
            } else if ("girl".equals(sex)&&"student".equals(type)) {
                identity = FEMALESTUDENT;
            } else if (CHATGROUP.equals(sex)&&CHATGROUP.equals(type)) {
                identity = CHATGROUP;
            } else if ("girl".equals(sex)) {
                identity = FEMALESTUDENT;
            } else {
                identity = MALESTUDENT;
            }
            return identity;
        }

        public static Bitmap getIdetityDefaltHead(Identity identity, Resources res) {
            int headSrcId = identity.headSrcId;
            // The resource is decoded again on every call; nothing is cached.
            Bitmap headIcon = BitmapFactory.decodeResource(res, headSrcId);
            return headIcon;
        }

        public static Bitmap getIdetityDefaultHead(String sex, String type, Resources res) {
            Identity identity = getIdentity(sex, type);
            return getIdetityDefaltHead(identity, res);
        }

        public static Identity createByIndex(int index) {
            // values() is in declaration order, so the first constant with a matching index wins.
            // An index that matches none gives MALESTUDENT.
            Identity[] values = values();
            for (Identity id : values) {
                if (id.index == index) {
                    return id;
                }
            }
            return WhistleUtils.Identity.MALESTUDENT;
        }
    }

    public interface OnResultListener {
        void onResult(boolean success, String content);
    }
    
    /**
     * 返回默认的头像背景框
     */
    public static int getHeadBgRes(UserBean user) {
        // Any sex other than "girl", null included, gives the male frame.
        int resId = "girl".equals(user.getSex()) ? R.drawable.head_bg_female : R.drawable.head_bg_male;
        return resId;
    }
    
    /**
     * 返回机构默认的头像背景框
     * @return
     */
    public static int getOrgHeadBgRes() {
        int resId = R.drawable.head_bg_org;
        return resId;
    }
    
    /**
     * 给listview增加空白的foot
     */
    public static void addFooter(ListView listview,Context mContext) {
        listview.getFooterViewsCount();
        // Each call adds one more transparent 16 dp spacer at the end of the list.
        View foot = new View(mContext);
        foot.setBackgroundColor(Color.TRANSPARENT);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(mContext, 16f));
        foot.setLayoutParams(lp);
        listview.addFooterView(foot);
    }

    private static String getNoticeContent(NoticeBean notice) {
        NoticeContentBean contentEntity;
        try {
            // Parses msg_content as a NoticeContentBean and returns its first message line,
            // trimmed. Content that Gson cannot parse is returned raw and untrimmed. The message
            // list must have at least one entry.
            contentEntity = GSON.fromJson(notice.getMsg_content(), NoticeContentBean.class);
        } catch (Exception e) {
            return notice.getMsg_content();
        }
        String content = contentEntity.getMessage().get(0);
        content = content.trim();
        return content;
    }

    public static String getNoticeTitle(NoticeBean notice) {
        String title = null;
        // getTitle must not be null. The title is trimmed, and an empty result falls back to the
        // content.
        title = notice.getTitle();
        title = title.trim();
        if (TextUtils.isEmpty(title)) {
            title = getNoticeContent(notice);
        }
        return title;
    }
    
    
    private static String getShareUrlPrefix() {
        String share_url_prefix = null;
        // Uses the cloud config's api server when it is set. Otherwise it reads share_url_prefix
        // from the bundled newwhistle_config.json asset, and the result stays null if that asset
        // is not valid JSON.
        CloudConfig server = WhistleApplication.getInstance().cloudConfig;
        if (server == null || TextUtils.isEmpty(server.getApi_server())) {
            String config = WhistleUtils.readAssetText(WhistleApplication.getInstance(), "newwhistle_config.json");
            try {
                JSONObject json = new JSONObject(config);
                share_url_prefix = JsonUtils.getString(json, "share_url_prefix");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            share_url_prefix = server.getApi_server();
        }
        return share_url_prefix;
    }
    
    public static View.OnClickListener createAppClickListener(final Context context, final AppBean app) {
        View.OnClickListener appClickListener = new AppClickListener(context, app);
        return appClickListener;
    }
    
    public static String buildShareParams(String msgId ) {
        // msgId, domain, version and serverIP are written as JSON, Base64-encoded, and appended as
        // "params=". The prefix is used exactly as it is, so any "?" or "&" must already be in it.
        String share_url_prefix = getShareUrlPrefix();
        
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "msgId", msgId);
        CloudConfig server = WhistleApplication.getInstance().cloudConfig;
        JsonUtils.put(json, "domain", server == null ? null : server.getDomain());
        JsonUtils.put(json, "version", WhistleUtils.getVersionName(WhistleApplication.getInstance()));
        String server_ip = null;
        try {
            // serverIP is the URL's authority, meaning the host plus the port when there is one,
            // such as "host:8080". A missing config gives "", which is not a valid URL, so
            // serverIP is left out of the JSON.
            URL url = new URL(server == null ? "" : server.getUrl_main_server());
            server_ip = url.getAuthority();
            JsonUtils.put(json, "serverIP", server_ip);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // getBytes uses the default charset for the JSON text before it is encoded.
        String base64 = Base64Utils.encode(json.toString().getBytes());
        String url = share_url_prefix + "params=" + base64;
        return url;
    
    }
    
    public static void shareToPlatform(Context context, String title, String titleUrl, String text, String imagePath, String comment, PlatformActionListener listener, String platformName) {
        boolean needCheckInstall = false;
        String shareApp = "";
        boolean isAppInstalled = true;
        // Four platform names need their client app installed. QQ accepts either of two packages,
        // and QZone accepts any of three. Any other name skips the check and goes straight to
        // sharing.
        if ("Wechat".equals(platformName)) {
            needCheckInstall = true;
            String packageName = "com.tencent.mm";
            isAppInstalled =  isAppInstalled(context,packageName);
            shareApp = "微信";
        } else if ("WechatMoments".equals(platformName)) {
            needCheckInstall = true;
            String packageName = "com.tencent.mm";
            isAppInstalled =  isAppInstalled(context,packageName);
            shareApp = "微信";
        } else if ("QQ".equals(platformName)) {
            needCheckInstall = true;
            String packName1 = "com.tencent.mobileqq";
            String packName2 = "com.tencent.minihd.qq";
            isAppInstalled =  isAppInstalled(context,packName1) || isAppInstalled(context,packName2);
            shareApp = "QQ";
        } else if ("QZone".equals(platformName)) {
            needCheckInstall = true;
            String packageName0 = "com.qzone";    
            String packName1 = "com.tencent.mobileqq";
            String packName2 = "com.tencent.minihd.qq";
            isAppInstalled =  isAppInstalled(context, packageName0) || isAppInstalled(context,packName1) || isAppInstalled(context,packName2);
            shareApp = "QQ或QQ空间";
        }
        
        if (!isAppInstalled) {
            final String tips = "请先安装" + shareApp + "客户端";
            // The toast is posted to the main handler, so this works when the share is started off
            // the UI thread.
            WhistleApplication.getInstance().mainHandler.post(new ToastRunnable(context, tips));
        }
        
        // With the client missing, the listener's onCancel is called with null and 0 instead of
        // sharing, so listener must not be null in that case.
        if (needCheckInstall && !isAppInstalled) {
            listener.onCancel(null, 0);
        } else {
            OnekeyShare oks = new OnekeyShare();
            oks.setTitle(title);
            oks.setTitleUrl(titleUrl);
            oks.setText(text);
            if (imagePath != null) {
                oks.setImagePath(imagePath);
            } else {
                try {
                    // Without an image path, the default icon is written once to
                    // temp/tempIconV3.png and that file is reused later; an existing file is never
                    // rewritten.
                    String iconFile = WhistleUtils.getTempDir() + File.separator + "tempIconV3.png";
            		File file = new File(iconFile);
            		if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
            		}
                    if (!file.exists()) {
                        file.createNewFile();
                        Bitmap icon = BitmapFactory.decodeResource(WhistleApplication.getInstance().getResources(), R.drawable.share_default_icon);
                        FileOutputStream os = null;
                        try {
                            os = new FileOutputStream(file);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        icon.compress(Bitmap.CompressFormat.PNG, 90, os);
                        os.close();
                    }
                    oks.setImagePath(iconFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            oks.setComment(comment);
            oks.setUrl(titleUrl);
            String appName = context.getString(R.string.app_name);
            oks.setSite(appName);
            oks.setSiteUrl("http://www.campus-app.example");

            // The theme's name, lowercased, is compared with className: a match selects SKYBLUE
            // and anything else selects CLASSIC.
            String className = "classic";
            OnekeyShareTheme onekeyShareTheme = OnekeyShareTheme.SKYBLUE;
            className = className.toLowerCase(Locale.CHINA);
            if (onekeyShareTheme.toString().toLowerCase(Locale.CHINA).equals(className)) {
                onekeyShareTheme = OnekeyShareTheme.SKYBLUE;
            } else {
                onekeyShareTheme = OnekeyShareTheme.CLASSIC;
            }
            oks.setTheme(onekeyShareTheme);
            boolean silent = false;
            oks.setSilent(silent);
            oks.setDialogMode();
            oks.disableSSOWhenAuthorize();
            oks.setCallback(listener);
            if (platformName != null) {
                oks.setPlatform(platformName);
            }
            oks.show(context);
        }
    }
    
    public static boolean isAppInstalled(Context context, String packagename) {
        // A linear scan of all installed applications by exact package name, stopping at the first
        // match.
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.PERMISSION_GRANTED);
        boolean installFlag = false;  
        for (ApplicationInfo info : packages) {  
            if (info.packageName.equals(packagename)) {
                installFlag = true;
                break;  
            }  
        }  
        return installFlag;  
    }
    
    public static void resendMsgInfo(String clientId,final BizBridgeCallback.ResultCallback callback) {
    	final BizBridgeCallback.BridgeResult result = BizBridgeCallback.BridgeResult.create();

		// An empty clientId fails at once, and the callback, if given, gets enabled false and a
		// message. Otherwise a GET carries client_id, and ResendMsgInfoListener receives the
		// result object and the callback.
		if (TextUtils.isEmpty(clientId)) {
			if (callback != null) {
				result.enabled = false;
				result.message = "传入的token为空";
				callback.onResult(result);
			}
		} else {
			HttpManager httpManager = HttpManager.getInstance();
			ResendMsgInfoListener resendListener = new ResendMsgInfoListener(result, callback);
			HashMap<String, String> params = new HashMap<>();
			params.put("client_id", clientId);
			Type type = new ResendMsgInfoType(httpManager).getType();
			HttpExecutor.execute(new HttpTask(100013, "m=orginfo&a=reSendMsgInfo", params, resendListener,
					type, HttpRequest.HttpMethod.GET));
		}
	}

    /**
     * 收到的私信没有ease_flag标记时，回复对方版本过低的提示
     */
    static void replyLowVersionTip(HttpTask request) {
        // The response data must be a DataObject whose data is a GetMessageInfoResult; nothing is
        // sent unless isOk() is true.
        DataObject dataObject = (DataObject) request.responseData;
        if (dataObject.isOk()) {
            for (NoticeBean notice : ((GetMessageInfoResult) dataObject.getData()).getMsg_info()) {
                String msgContent = notice.getMsg_content();
                try {
                    // The first notice whose content has ease_flag ends the whole method, so later
                    // notices are not checked. Content that is not JSON prints the error and gets
                    // a reply.
                    if (new JSONObject(msgContent).has("ease_flag")) {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String sendUid = notice.getSend_uid();
                JSONObject content = new JSONObject();
                try {
                    // The reply's message is URL-encoded and carries ease_flag true, so a reply
                    // itself passes the check above.
                    content.put("message",
                            URLEncoder.encode("\u3010\u6e29\u99a8\u63d0\u793a\u3011\u60a8\u6240\u4f7f\u7528\u7684\u7248\u672c\u8fc7\u4f4e\uff0c\u65e0\u6cd5\u4e0e\u5bf9\u65b9\u804a\u5929\uff0c\u8bf7\u524d\u5f80\u5e94\u7528\u5e02\u573a\u66f4\u65b0\u3002"));
                    content.put("ease_flag", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String replyContent = content.toString();
                String sendTime = String.valueOf(System.currentTimeMillis());
                HttpManager httpManager = HttpManager.getInstance();
                ActionLogger.record(httpManager.context, "012", ActionLogger.timestamp());
                HashMap<String, String> params = new HashMap<>();
                params.put("aid", WhistleApplication.getInstance().getAid());
                params.put("msg_content", replyContent);
                params.put("title", "");
                params.put("msgTitle", "\u3010\u79c1\u4fe1\u3011");
                params.put("send_time", sendTime);
                params.put("isSendFlag", "1");
                params.put("type", "conversation");
                // Receivers go as {"user":[sendUid]}, so each reply goes only to the sender of
                // that notice.
                JSONObject receivers = new JSONObject();
                JSONArray users = new JSONArray();
                users.put(sendUid);
                try {
                    receivers.put("user", users);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params.put("recv_user_list", receivers.toString());
                Type type = new AuthMsgResultType(httpManager).getType();
                // No response listener is given, so the result of sending the reply is not looked
                // at.
                HttpExecutor.execute(new HttpTask(300000, "m=authority&a=sendAuthMsgInfo",
                        params, null, type, HttpRequest.HttpMethod.POST));
            }
        }
    }

    /**
     * 请求列表中第一条消息的详情
     */
    static void requestMessageInfo(List msgIds) {
        HttpManager httpManager = HttpManager.getInstance();
        // The list must not be empty. Only the first id is requested, while MessageInfoCallback
        // receives the whole list.
        String msgId = (String) msgIds.get(0);
        MessageInfoCallback callback = new MessageInfoCallback(msgIds);
        MessageInfoResponseListener responseListener = new MessageInfoResponseListener(httpManager, callback);
        HashMap<String, String> params = new HashMap<>();
        params.put("aid", WhistleApplication.getInstance().getAid());
        params.put("msg_id", msgId);
        params.put("type", "conversation");
        Type type = new MessageInfoType(httpManager).getType();
        HttpExecutor.execute(new HttpTask(300001, "m=orginfo&a=getMsgInfo", params, responseListener, type,
                HttpRequest.HttpMethod.GET));
    }

    /**
     * 加载列表中第一条消息的详情，结果交给listener
     */
    static void loadMessageInfo(List msgIds, ResponseCallback listener) {
        WhistleApplication application = WhistleApplication.getInstance();
        // The list must not be empty. As with requestMessageInfo, only the first id is loaded;
        // MessageLoadCallback gets the whole list and the listener.
        String msgId = (String) msgIds.get(0);
        MessageLoadCallback callback = new MessageLoadCallback(msgIds, listener);
        HttpManager.getInstance(WhistleApplication.appContext)
                .getMessageInfo(application.getAid(), msgId, new MsgInfoResultListener(application, callback));
    }
    
    /**
     * 给文件名添加后缀
     * @param originalFileName
     * @param suffix
     * @return
     */
    public static String addFileSuffix(String originalFileName, String suffix) {
        String newFileName = originalFileName;
        // The suffix goes before the last dot: "a.pdf" with "7" gives "a_7.pdf", "archive.tar.gz"
        // gives "archive.tar_7.gz", and "README" gives "README_7".
        int index = newFileName.lastIndexOf(".");
        if(index == -1){
            newFileName += "_" + suffix;
        }else{
            newFileName = newFileName.substring(0,index) + "_" + suffix + newFileName.substring(index);
        }
        return newFileName;
    }
    
    public static void saveUser(UserBean user) {
        // Stored in chatDataManager under user_id; saveApp below uses app_id as its key in the
        // same manager.
        WhistleApplication.getInstance().chatDataManager.put(user.getUser_id(), user);
    }

    public static void saveApp(AppBean app) {
        WhistleApplication.getInstance().chatDataManager.put(app.getApp_id(), app);
    }
    
    /**
     * 把对象转换为原来的json格式
     * @param receiverBean
     * @return
     * @throws JSONException
     */
    public static String buildReceiverJson(ReceiverBean receiverBean) throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray org = new JSONArray();
        JSONArray group = new JSONArray();
        JSONArray user = new JSONArray();
        // Each list becomes an array of ids, and a null list becomes an empty array, so the result
        // always has all three keys, like {"org":[],"user":[],"group":[]}.
        if (receiverBean.getOrg() != null) {
            for (OrgInfoBean orgInfo : receiverBean.getOrg()) {
                org.put(orgInfo.getOrganization_id());
            }
        }
        if (receiverBean.getCustom() != null) {
            for (CustomOrgListBean.GroupInfo groupInfo : receiverBean.getCustom()) {
                group.put(groupInfo.getGroup_id());
            }
        }
        if (receiverBean.getUser() != null) {
            for (OrgUserBean orgUser : receiverBean.getUser()) {
                user.put(orgUser.getUser_id());
            }
        }
        json.put("org", org);
        json.put("user", user);
        json.put("group", group);
        return json.toString();
    }

    /**
     * 复制文本到剪贴板
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "info" is the clip's label; only the plain text is copied.
        ClipData clipData = ClipData.newPlainText("info", text);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(clipData);
    }

    /**
     * 正则表达式隐藏电话号码中间4位
     * 
     * @param phoneNum - 电话号
     * @return
     */
    public static String maskPhone(final String phoneNum) {
        // The first run of 3+4+4 digits has its middle four replaced: "12345678901" gives
        // "123****8901". A string without eleven digits in a row comes back unchanged.
        return phoneNum.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    /* ---------------- 网络检查 ---------------- */

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    /** Toasts when there is no network. */
    public static boolean checkNetwork(Context context) {
        // Like checkNetworkAvailable and checkNetworkWithToast, this is checkNetworkConnected
        // under another name.
        return checkNetworkConnected(context);
    }

    public static boolean checkNetworkAvailable(Context context) {
        return checkNetworkConnected(context);
    }

    public static boolean checkNetworkWithToast(Context context) {
        return checkNetworkConnected(context);
    }

    /** Without network: a toast, and the loading view shows the network error. */
    public static boolean checkNetwork(Context context, AnanLoadingView loadingView) {
        return checkNetworkWithLoading(context, loadingView);
    }

    public static boolean checkNetwork(Context context, WhistleLoadingView loadingView) {
        // Unlike checkNetworkWithLoading, this accepts a null view and then only shows the toast.
        boolean connected = isNetworkConnected(context);
        if (!connected) {
            ToastUtils.makeText(context.getString(R.string.network_Unavailable), 0).show();
            if (loadingView != null) {
                loadingView.setState(4);
            }
        }
        return connected;
    }

    /** Without network the loading view shows the network error; no toast. */
    public static boolean checkNetworkWithLoadingView(Context context, AnanLoadingView loadingView) {
        boolean connected = isNetworkConnected(context);
        // No toast here, and a null view is skipped.
        if (!connected && loadingView != null) {
            loadingView.setState(4);
        }
        return connected;
    }

    public static boolean isNetworkReady(Context context, WhistleLoadingView loadingView) {
        return checkNetwork(context, loadingView);
    }

    /**
     * Before a request: with network the loading view shows loading (the request's callback
     * hides it), without it the network error.
     */
    public static boolean checkNetworkBeforeLoading(Context context, AnanLoadingView loadingView) {
        // The connection is checked first, which sets state 4 and shows a toast on failure; state
        // 1 is set only when connected. A null view is allowed only when connected, because
        // checkNetworkWithLoading does not check it.
        boolean connected = checkNetworkWithLoading(context, loadingView);
        if (connected && loadingView != null) {
            loadingView.setState(1);
        }
        return connected;
    }

    public static boolean checkNetworkBeforeRetry(Context context, AnanLoadingView loadingView) {
        // This and the retry, load and should* methods below all behave exactly like
        // checkNetworkBeforeLoading.
        return checkNetworkBeforeLoading(context, loadingView);
    }

    public static boolean checkNetworkOnRetry(Context context, AnanLoadingView loadingView) {
        return checkNetworkBeforeLoading(context, loadingView);
    }

    public static boolean shouldLoad(Context context, AnanLoadingView loadingView) {
        return checkNetworkBeforeLoading(context, loadingView);
    }

    public static boolean shouldRetry(Context context, AnanLoadingView loadingView) {
        return checkNetworkBeforeLoading(context, loadingView);
    }

    /** Feedback is only opened with network. */
    public static boolean isAvailable(Context context) {
        return checkNetworkConnected(context);
    }

    /* ---------------- 屏幕与键盘 ---------------- */

    public static float getDensity(Context context) {
        return getDisplayDensity(context);
    }

    public static float getScreenDensity(Context context) {
        return getDisplayDensity(context);
    }

    public static int getScreenWidth(Context context) {
        // Width in pixels for the current configuration, so it changes when the screen rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void hideKeyboard(Context context) {
        hideSoftInput(context);
    }

    public static void hideSoftKeyboard(Context context) {
        hideSoftInput(context);
    }

    /** Focuses the field and opens the keyboard for it. */
    public static void showSoftInput(Context context, View view) {
        // Focus comes first, because the keyboard opens only for a focused view.
        view.requestFocus();
        showSoftInput2(context, view);
    }

    public static boolean isActivityAlive(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // isDestroyed exists only from API level 17; older versions rely on isFinishing alone.
        return Build.VERSION.SDK_INT < 17 || !activity.isDestroyed();
    }

    /** Run from finish(): the keyboard of the closing screen is put away. */
    public static void onActivityFinish(Activity activity) {
        hideSoftInput(activity);
    }

    /**
     * Switches of features that this build no longer has: always false, so the callers take
     * their normal path.
     */
    public static boolean isFeatureOffA() {
        return false;
    }

    public static boolean isFeatureOffB() {
        return false;
    }

    public static void setListEmptyView(ListView listView) {
        setEmptyView(listView);
    }

    public static void setListEmptyView(ListView listView, View emptyView) {
        setEmptyViewWith(listView, emptyView);
    }

    /* ---------------- 对话框 ---------------- */

    /**
     * Two buttons: the first text and listener are the confirming (right) button, the second the
     * cancelling (left) one. A null listener only closes the dialog.
     */
    public static Dialog showConfirmDialog(Context context, int titleId, int msgId, int okId, int cancelId,
            boolean cancelable, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        // The arguments are reordered: this method takes ok before cancel, while showCenterDialog
        // takes cancel first.
        return showCenterDialog(context, titleId, msgId, cancelId, okId, cancelable, cancelListener, okListener);
    }

    /**
     * msgGravity, when not 0, sets the gravity of the message text.
     */
    public static Dialog showConfirmDialog(Context context, int titleId, int msgId, int okId, int cancelId,
            boolean cancelable, View.OnClickListener okListener, View.OnClickListener cancelListener, int msgGravity) {
        return showConfirmDialog(context, context.getString(titleId), context.getString(msgId), context.getString(okId),
                context.getString(cancelId), cancelable, okListener, cancelListener, msgGravity);
    }

    public static Dialog showConfirmDialog(Context context, String title, String msg, String okText, String cancelText,
            boolean cancelable, View.OnClickListener okListener, View.OnClickListener cancelListener, int msgGravity) {
        Dialog dialog = showCenterDialog(context, title, msg, cancelText, okText, cancelable, cancelListener, okListener);
        if (msgGravity != 0) {
            // The lookup runs after showCenterDialog has set the content, so the layout's msg view
            // can be found.
            TextView msgView = (TextView) dialog.findViewById(R.id.msg);
            if (msgView != null) {
                msgView.setGravity(msgGravity);
            }
        }
        return dialog;
    }

    /** One button. */
    public static Dialog showConfirmDialog(Context context, int titleId, int msgId, int okId, boolean cancelable,
            View.OnClickListener listener) {
        return showTipDialog(context, titleId, msgId, okId, cancelable, listener);
    }

    public static Dialog showDialog(Context context, int titleId, int msgId, int okId, int cancelId,
            boolean cancelable, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        return showConfirmDialog(context, titleId, msgId, okId, cancelId, cancelable, okListener, cancelListener);
    }

    public static Dialog showDialog(Context context, int titleId, int msgId, int okId, int cancelId,
            boolean cancelable, View.OnClickListener okListener, View.OnClickListener cancelListener, int msgGravity) {
        return showConfirmDialog(context, titleId, msgId, okId, cancelId, cancelable, okListener, cancelListener, msgGravity);
    }

    public static Dialog showDialog(Context context, String title, String msg, String okText, String cancelText,
            boolean cancelable, View.OnClickListener okListener, View.OnClickListener cancelListener, int msgGravity) {
        return showConfirmDialog(context, title, msg, okText, cancelText, cancelable, okListener, cancelListener, msgGravity);
    }

    /** One button. */
    public static Dialog showDialog(Context context, String title, String msg, String okText, boolean cancelable,
            View.OnClickListener listener) {
        return showSingleButtonDialog(context, title, msg, okText, cancelable, listener);
    }

    /** One button. */
    public static Dialog showTipDialog(Context context, int titleId, int msgId, int okId, boolean cancelable,
            View.OnClickListener listener) {
        return showSingleButtonDialog(context, context.getString(titleId), context.getString(msgId),
                context.getString(okId), cancelable, listener);
    }

    /** Like showConfirmDialog, but not shown yet. */
    public static Dialog createConfirmDialog(Context context, int titleId, int msgId, int okId, int cancelId,
            boolean cancelable, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        // The strings are resolved now, and cancel and ok are swapped into createCenterDialog's
        // order.
        return createCenterDialog(context, context.getString(titleId), context.getString(msgId),
                context.getString(cancelId), context.getString(okId), cancelable, cancelListener, okListener);
    }

    public static Dialog showProgressDialog(Context context, String msg, boolean cancelable) {
        return showLoadingDialog(context, msg, cancelable);
    }

    public static Dialog createRequestDialog(Context context, String msg, boolean cancelable) {
        return createLoadingDialog(context, msg, cancelable);
    }

    /* ---------------- 页面跳转 ---------------- */

    public static void startChat(Context context, String jid, String name, String sex) {
        openChatWithUser(context, jid, name, sex);
    }

    public static void startGroupChat(Context context, String groupId) {
        openChat(context, groupId);
    }

    /** The user's detail screen. */
    public static void openUserDetail(Context context, UserBean user) {
        // A null user is ignored. NEW_TASK is added only when the context is not an Activity.
        if (user == null) {
            return;
        }
        Intent intent = new Intent(context, UserDetailInfoActivity.class);
        intent.putExtra("user", user);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openUserInfo(Context context, UserBean user) {
        openUserDetail(context, user);
    }

    public static void showUserDetail(Context context, OrgUserBean user) {
        // An OrgUserBean is accepted where a UserBean is expected, so OrgUserBean is a kind of
        // UserBean.
        openUserDetail(context, user);
    }

    /**
     * The school's own binding page when its config names one (bind_tell for a local deployment,
     * bind_phone_url otherwise), else the app's bind screen.
     */
    public static void startBindPhone(Activity activity, boolean forResult) {
        AppConfigBean appConfig = getAppConfig();
        String url = null;
        if (appConfig != null) {
            url = appConfig.isLocalGround() ? appConfig.getBind_tell() : appConfig.getBind_phone_url();
        }
        if (!TextUtils.isEmpty(url)) {
            openInnerBrowser(activity, url, null, activity.getString(R.string.bind_phone));
            return;
        }
        Intent intent = new Intent(activity, BindPhoneActivity.class);
        // forResult matters only for the in-app bind screen; the browser path above ignores it.
        if (forResult) {
            activity.startActivityForResult(intent, REQUEST_BIND_PHONE);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void startBindPhoneActivity(Activity activity, boolean forResult) {
        startBindPhone(activity, forResult);
    }

    /** Email is bound on the school's page (bind_mail); without one a tip says it is not offered. */
    public static void startBindEmail(Activity activity) {
        AppConfigBean appConfig = getAppConfig();
        String url = appConfig == null ? null : appConfig.getBind_mail();
        if (TextUtils.isEmpty(url)) {
            showTipDialog(activity, R.string.tips, R.string.core_setting_un_support_tips, R.string.confirm, true, null);
            return;
        }
        openInnerBrowser(activity, url, null, null);
    }

    /** Request code of the bind screen when started for a result. */
    public static final int REQUEST_BIND_PHONE = 1018;

    private static AppConfigBean getAppConfig() {
        // Reads the config field, not the cloudConfig field that the share helpers use.
        CloudConfig config = WhistleApplication.getInstance().config;
        return config == null ? null : config.getApp_cfg();
    }

    public static View.OnClickListener getAppClickListener(Context context, AppBean app) {
        return createAppClickListener(context, app);
    }

    public static boolean isLoggedIn(Context context) {
        // A reference comparison: only the exact default user object counts as logged out.
        return WhistleApplication.getInstance().getCurrentUser() != UserBean.getDefaultUser();
    }

    /**
     * Asks the server to push again the messages this device missed, then refreshes the unread
     * count. The callback, when given, hears whether the request went through.
     */
    public static void syncData(Activity activity, final SyncCallback callback) {
        WhistleApplication application = WhistleApplication.getInstance();
        // With no network or no login, onSyncFinished(false) is called at once and no request is
        // made.
        if (!isNetworkConnected(application) || !isLoggedIn(application)) {
            if (callback != null) {
                callback.onSyncFinished(false);
            }
            return;
        }
        resendMsgInfo(application.getClientId(), new BizBridgeCallback.ResultCallback() {
            @Override
            public void onResult(BizBridgeCallback.BridgeResult result) {
                // The unread count is refreshed whatever the result was; the callback then gets
                // the result's enabled flag.
                WhistleApplication app = WhistleApplication.getInstance();
                if (app.dataManager != null) {
                    app.dataManager.updateUnreadCount();
                }
                if (callback != null) {
                    callback.onSyncFinished(result.enabled);
                }
            }
        });
    }

    /* ---------------- 用户卡片 ---------------- */

    /**
     * Fills a user detail layout (card_personal_* ids): head, name, sex, org titles and the
     * contact entries. Views the layout lacks are skipped.
     */
    public static void bindUserDetail(final Activity activity, final UserBean user, View rootView) {
        // Any of these lookups may return null, and each part is filled only when its view exists.
        CustomHeadView headView = (CustomHeadView) rootView.findViewById(R.id.card_personal_head);
        TextView nameView = (TextView) rootView.findViewById(R.id.card_personal_name);
        ImageView sexView = (ImageView) rootView.findViewById(R.id.card_personal_sex);
        LinearLayout orgContainer = (LinearLayout) rootView.findViewById(R.id.title_org_container);
        LinearLayout detailContainer = (LinearLayout) rootView.findViewById(R.id.card_personal_info_panel);
        if (headView != null) {
            headView.setUser(user);
        }
        if (nameView != null) {
            nameView.setSelected(true);
            nameView.setText(user.getName());
        }
        if (sexView != null) {
            // A missing sex shows as "boy".
            sexView.setImageResource("girl".equals(user.getSex()) ? R.drawable.icon_sex_girl : R.drawable.icon_sex_boy);
        }
        if (orgContainer != null) {
            // Old rows are removed first, so binding again replaces the content instead of adding
            // to it; each title from getOrgTitles becomes one inflated row.
            orgContainer.removeAllViews();
            for (String title : ActivityUtils.getOrgTitles(user, true)) {
                View titleView = LayoutInflater.from(activity).inflate(R.layout.item_user_detail_org_title_layout, orgContainer, false);
                TextView tvTitle = (TextView) titleView.findViewById(R.id.card_personal_org_title);
                tvTitle.setText(title);
                orgContainer.addView(titleView);
            }
        }
        if (detailContainer != null) {
            detailContainer.removeAllViews();
            // On your own profile the contact rows do not react to taps. Empty values add no row,
            // and a container left with no rows is hidden below.
            boolean clickable = !user.isSelf();
            addContactItem(activity, detailContainer, PhoneUtils.getPhoneIcon(activity, user.getCelphone()),
                    user.getCelphone(), "celphone", clickable);
            addContactItem(activity, detailContainer, PhoneUtils.getPhoneIcon(activity, user.getLandline()),
                    user.getLandline(), "landline", clickable);
            addContactItem(activity, detailContainer, new IconicsDrawable(activity, WhistleIconFont.Icon.ico_person_email)
                    .color(activity.getResources().getColorStateList(R.color.app_theme_color)), user.getEmail(), "email", clickable);
            detailContainer.setVisibility(detailContainer.getChildCount() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    private static void addContactItem(Context context, ViewGroup container, Drawable icon, String text, String type,
            boolean clickable) {
        if (!TextUtils.isEmpty(text)) {
            container.addView(createContactItem(context, icon, text, type, clickable));
        }
    }

    /**
     * One contact row (icon and text), built in code. When clickable, a phone opens the call
     * popup and an email opens the mail app; type is "celphone", "landline" or "email".
     */
    public static View createContactItem(final Context context, Drawable icon, final String text, final String type,
            boolean clickable) {
        // Sizes follow the display density: 12 dp padding, a 20 dp square icon, and text that
        // takes the remaining width through weight 1.
        float density = getDisplayDensity(context);
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.HORIZONTAL);
        item.setGravity(android.view.Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * density);
        item.setPadding(padding, padding, padding, padding);
        ImageView iconView = new ImageView(context);
        iconView.setImageDrawable(icon);
        int iconSize = (int) (20 * density);
        item.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(15);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        textParams.leftMargin = padding;
        item.addView(textView, textParams);
        // The type is kept as the row's tag, so callers can tell the rows apart.
        item.setTag(type);
        if (clickable) {
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Email opens a mailto: intent and shows a toast when no app handles it. A
                    // phone number opens the call popup, but only when the context is an Activity;
                    // otherwise the tap does nothing.
                    if ("email".equals(type)) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + text));
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ToastUtils.makeText(context, R.string.core_program_not_found, 0).show();
                        }
                    } else if (context instanceof Activity) {
                        PhonePopupUtils.showCallPopup((Activity) context, text);
                    }
                }
            });
        }
        return item;
    }

    /** " - title" after a member's org name, or "" without a title. */
    public static String getUserOrgSuffix(OrgUserBean user) {
        // A null user or empty title gives ""; the title "Lecturer" gives " - Lecturer".
        String title = user == null ? null : user.getTitle();
        return TextUtils.isEmpty(title) ? "" : " - " + title;
    }

    public static String maskPhoneNumber(String phone) {
        return maskPhone(phone);
    }

    /* ---------------- 存储与文件 ---------------- */

    /** The app's folder on the storage, named after the build ("new_Whistle" by default). */
    public static String getRootPath() {
        String appName = null;
        WhistleApplication app = WhistleApplication.getInstance();
        // A failure while reading the configured name is printed and treated as no name, so the
        // fixed "new_Whistle" folder is used.
        if (app != null && app.urlConfig != null) {
            try {
                appName = app.urlConfig.getAppName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(appName)) {
            appName = "new_Whistle";
        }
        return getStorageRoot() + File.separator + appName;
    }

    /**
     * The school domain a customized build is made for (CONFIG_DOMAIN in the manifest); "" for
     * the general build.
     */
    public static String getDefaultDomain(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Missing metadata or a missing key gives "", and so does a package that cannot be
            // found.
            String domain = appInfo.metaData == null ? null : appInfo.metaData.getString("CONFIG_DOMAIN");
            return domain == null ? "" : domain;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getStorageDir() {
        // Like getStoragePath and getStorageRootPath, this only returns getStorageRoot.
        return getStorageRoot();
    }

    public static String getStoragePath() {
        return getStorageRoot();
    }

    public static String getStorageRootPath() {
        return getStorageRoot();
    }

    public static void deleteDir(String path) {
        deletePath(path);
    }

    /** Where downloaded pictures are saved for the gallery; created when missing. */
    public static String getImageSaveDir() {
        // This folder sits directly on the storage root, not inside the app's folder.
        File dir = new File(getStorageRoot() + File.separator + "whistle_Images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getTempImageDir() {
        // Created under the temp folder when missing.
        File dir = new File(getTempDir() + File.separator + "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** The last path segment of a URL, without query or fragment. */
    public static String getFileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String name = url;
        int cut = name.indexOf('?');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        cut = name.indexOf('#');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /**
     * The local file for a picture URL in the images directory. The name keeps the URL's file
     * name behind a hash of the whole URL, so two URLs ending alike do not share a file.
     */
    public static String getImageFilePath(String url) {
        String name = Integer.toHexString(url == null ? 0 : url.hashCode()) + "_" + getFileNameFromUrl(url);
        return getImagesDir() + File.separator + name;
    }

    public static String getImageCachePath(String url) {
        return getImageFilePath(url);
    }

    /**
     * Where a shown picture lies on disk: a local path as it is, otherwise the image loader's
     * cache file (or, when not cached, the images directory file).
     */
    public static String getCachedImagePath(String url) {
        if (url == null) {
            return null;
        }
        if (url.startsWith("file://")) {
            return url.substring("file://".length());
        }
        if (!url.contains("://")) {
            return url;
        }
        ImageLoader loader = ImageLoader.getInstance();
        if (loader.isInited() && loader.getDiskCache() != null) {
            File cached = loader.getDiskCache().get(url);
            if (cached != null && cached.exists()) {
                return cached.getAbsolutePath();
            }
        }
        return getImageFilePath(url);
    }

    /**
     * The app's icon as a picture file, for shares that come without an image. Written once to
     * the images directory; null if it cannot be written.
     */
    public static String getDefaultShareImagePath() {
        // Written once and reused afterwards. If the application icon cannot be decoded as a
        // bitmap, or the file cannot be written, null is returned.
        File file = new File(getImagesDir(), "share_default_icon.png");
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        WhistleApplication app = WhistleApplication.getInstance();
        Bitmap icon = BitmapFactory.decodeResource(app.getResources(), app.getApplicationInfo().icon);
        if (icon == null) {
            return null;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    /** "name_msgId.ext": attachments of different notices do not overwrite each other. */
    public static String getLocalFileName(String fileName, String msgId) {
        // Built by addFileSuffix: "a.pdf" with msgId "9" gives "a_9.pdf".
        return addFileSuffix(fileName, msgId);
    }

    /** The shareable link of a notice. */
    public static String getNoticeUrl(String msgId) {
        return buildShareParams(msgId);
    }

    /** Copies the file; false when it cannot be read or written. */
    public static boolean copyFile(File source, String targetPath) {
        // A null or missing source returns false. The target's parent folders are created, and an
        // existing target file is replaced.
        if (source == null || !source.exists()) {
            return false;
        }
        File target = new File(targetPath);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            // The file is copied in 8 KB chunks, and both streams are closed in finally whether
            // the copy succeeded or not.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        // Null is allowed, and an error while closing is only printed.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Lets the gallery know about a new picture. */
    public static void scanFileToGallery(Context context, File file) {
        // The file is announced twice, once through MediaScannerConnection and once through the
        // scan broadcast.
        scanMediaFile(context, file.getAbsolutePath());
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    public static String readAssetFile(Context context, String fileName) {
        return readAssetText(context, fileName);
    }

    public static int getVersionCode(Context context) {
        try {
            // 0 when the package cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /* ---------------- 本地保存 ---------------- */

    public static void saveUserInfo(UserBean user) {
        // A null user or a missing user_id is ignored; saveAppInfo below does the same check on
        // app_id.
        if (user != null && user.getUser_id() != null) {
            saveUser(user);
        }
    }

    public static void saveAppInfo(AppBean app) {
        if (app != null && app.getApp_id() != null) {
            saveApp(app);
        }
    }

    /**
     * The SMS template of the school: flag and text, kept in the app preferences.
     */
    public static void saveSmsTemplate(int flag, String text) {
        // A null text is stored as "", so getSmsTemplateText never returns null; the flag defaults
        // to 0 when nothing has been saved.
        AppPreferences.putInt("sms_template_flag", flag);
        AppPreferences.putString("sms_template_text", text == null ? "" : text);
    }

    public static void setSmsTemplate(int flag, String text) {
        saveSmsTemplate(flag, text);
    }

    public static int getSmsTemplateFlag() {
        return AppPreferences.getInt("sms_template_flag", 0);
    }

    public static String getSmsTemplateText() {
        return AppPreferences.getString("sms_template_text", "");
    }

    /** Whether the guide has been shown on this phone. */
    public static boolean isGuideShown() {
        // false until setGuideShown has been called on this install.
        return AppPreferences.getBoolean("guide_shown", false);
    }

    public static void setGuideShown() {
        AppPreferences.putBoolean("guide_shown", true);
    }

    /* ---------------- 分享 ---------------- */

    public static void share(Context context, String title, String titleUrl, String text, String imagePath,
            String comment, PlatformActionListener listener, String platformName) {
        // The same as shareToPlatform, with the same arguments.
        shareToPlatform(context, title, titleUrl, text, imagePath, comment, listener, platformName);
    }
}
