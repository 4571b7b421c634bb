/*
 * Wraps the Universal Image Loader singleton. It holds shared DisplayImageOptions presets,
 * configures the loader once, and routes display calls to it. initLoader must run before the
 * loader is used; resumeLoading and pauseLoading call it themselves. displayImageByTag picks
 * options from the ImageView tag and from a map with "presence" and "identity" entries. For an
 * empty URL it draws a default head through showDefaultHead instead of loading. Default heads and
 * rounded drawables come from cropRoundBitmap and are kept in the loader's memory cache under
 * composed string keys, so later calls reuse them.
 */
package com.prirarix.whistle.common.utils.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.io.File;
import java.util.Map;

/**
 * 图片加载类，使用的是Android-Universal-Image-Loader<br>
 */
public class ImageLoaderUtils {

    // 标签
    private static final String TAG = ImageLoaderUtils.class.getSimpleName();

    // 图片样式类别（微区，游戏，福利的类别共有)
    public enum ImageType {
        /**
         * Used only inside displayImageByTag to turn a tag string into a preset: Zone, Game and
         * Default all get talkOptions, and Benefit gets dialogOptions.
         */
        ImageTypeZone, // 微区图片
        ImageTypeGift, // 微吧礼物图片
        ImageTypeGame, // 逗你玩&游戏图片
        ImageTypeBenefit, // 微吧福利
        ImageTypeDefault, // 微吧聊天内容图片
    }

    /**
     * Built once and shared; showDefaultHead falls back to it when the options it receives carry
     * no displayer of their own.
     */
    private static final WSHeadDisplayer defaultHeadDisplayer = new WSHeadDisplayer((byte) 0); // 微吧默认头像

    /**
     * 福利图片加载使用option
     */
    public static final DisplayImageOptions dialogOptions = new DisplayImageOptions.Builder()
            .delayBeforeLoading(300) // 延迟300毫秒
            .showImageForEmptyUri(R.drawable.microtemporal_dialog_bitmap_default)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.microtemporal_dialog_bitmap_default)
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .build();

    /**
     * Chat-picture preset: one placeholder while loading and for an empty URI, a broken-picture
     * image on failure, RGB_565, both caches. displayImage(view, url), displayTalkImage and the
     * DEFAULT_OPTIONS aliases all use this same instance.
     */
    public static final DisplayImageOptions talkOptions = new DisplayImageOptions.Builder()
            .delayBeforeLoading(300) // 延迟300毫秒
            .showImageForEmptyUri(R.drawable.talk_default_pic).showImageOnLoading(R.drawable.talk_default_pic).bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnFail(R.drawable.talk_pic_breaked).cacheOnDisk(true)
            .cacheInMemory(true)
            .build();

    /** 带有图片失败的样式(无加载过程的图片显示样式) */
    public static final DisplayImageOptions talkFailOptions = new DisplayImageOptions.Builder()
            .delayBeforeLoading(300) // 延迟300毫秒
            .showImageForEmptyUri(R.drawable.talk_default_pic).bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnFail(R.drawable.talk_pic_breaked).cacheOnDisk(true)
            .cacheInMemory(true)
            .build();

    /**
     * Like talkOptions but with its own placeholder for loading and empty URI; on failure it shows
     * the same broken-picture image.
     */
    public static final DisplayImageOptions looperOptions = new DisplayImageOptions.Builder()
            .delayBeforeLoading(300) // 延迟300毫秒
            .showImageForEmptyUri(R.drawable.whistle_looper_default).showImageOnLoading(R.drawable.whistle_looper_default)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnFail(R.drawable.talk_pic_breaked).cacheOnDisk(true)
            .cacheInMemory(true)
            .build();

    /**
     * 微吧公告加载option
     */
    public static final DisplayImageOptions noticeOptions = new DisplayImageOptions.Builder()
            .delayBeforeLoading(300) // 延迟300毫秒
            .showImageForEmptyUri(R.drawable.notice_img_default).showImageOnLoading(R.drawable.notice_img_default).bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnFail(R.drawable.notice_img_default).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.NONE_SAFE).cacheInMemory(true)
            .build();

    /**
     * 头像加载需要单独的option
     */
    public static final DisplayImageOptions headOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .delayBeforeLoading(300) // 延迟300毫秒
            .cacheOnDisk(true)
            .showImageOnFail(R.drawable.app_def) // 图片加载失败显示的图标
            .showImageForEmptyUri(R.drawable.app_def) // 当url为空的时候，显示的图片
            .showImageOnLoading(R.drawable.app_def) // 当加载的时候显示的图标
            .bitmapConfig(Bitmap.Config.RGB_565) // 配置图片质量，RGB_565比ARGB_8888少消耗一半的内存
            .displayer(new WSHeadDisplayer()).build();

    /**
     * Evaluated once, during class initialization, from the application instance.
     */
    private static float screenDensity = WhistleUtils.getScreenDensity(WhistleApplication.getInstance()); // 屏幕密度

    /**
     * 带有exif参数的图片加载option
     */
    public static final DisplayImageOptions exifHeadOptions = new DisplayImageOptions.Builder()
            // 设置是否缓存到内存中
            .cacheInMemory(true)
            .delayBeforeLoading(300)
            // 设置是否缓存到sd卡中
            .cacheOnDisk(true)
            .showImageOnFail(R.drawable.app_def) // 图片加载失败显示的图标
            .showImageForEmptyUri(R.drawable.app_def) // 当url为空的时候，显示的图片
            .showImageOnLoading(R.drawable.app_def) // 当加载的时候显示的图标
            .bitmapConfig(Bitmap.Config.RGB_565) // 配置图片质量，RGB_565比ARGB_8888少消耗一半的内存
            .displayer(new WSHeadDisplayer()).considerExifParams(true).build();

    /** App icons. */
    public static final DisplayImageOptions APP_ICON_OPTIONS = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.app_default).showImageOnLoading(R.drawable.app_default)
            .showImageOnFail(R.drawable.app_default).bitmapConfig(Bitmap.Config.RGB_565)
            .cacheOnDisk(true).cacheInMemory(true)
            .build();
    /**
     * Both names refer to the APP_ICON_OPTIONS instance itself, so all three behave identically.
     */
    public static final DisplayImageOptions appIconOptions = APP_ICON_OPTIONS;
    public static final DisplayImageOptions iconOptions = APP_ICON_OPTIONS;

    /** Pictures in lists, with the default picture while loading. */
    public static final DisplayImageOptions DEFAULT_OPTIONS = talkOptions;
    /**
     * These aliases and DEFAULT_OPTIONS all refer to the single talkOptions instance.
     */
    public static final DisplayImageOptions defaultOptions = talkOptions;
    public static final DisplayImageOptions defaultImageOptions = talkOptions;
    public static final DisplayImageOptions displayOptions = talkOptions;

    /** Images of the title bar (school logo, custom title), shown without a placeholder. */
    public static final DisplayImageOptions SCHOOL_LOGO_OPTIONS = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.ARGB_8888).cacheOnDisk(true).cacheInMemory(true)
            .build();
    /**
     * Same instance as SCHOOL_LOGO_OPTIONS: ARGB_8888, cached, and no placeholder of any kind.
     */
    public static final DisplayImageOptions TITLE_IMAGE_OPTIONS = SCHOOL_LOGO_OPTIONS;

    /**
     * Aliases of headOptions and noticeOptions, not copies.
     */
    public static final DisplayImageOptions headImageOptions = headOptions;
    public static final DisplayImageOptions noticeImageOptions = noticeOptions;

    /** A head shown large: full quality, no placeholder. */
    public static final DisplayImageOptions previewOptions = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.ARGB_8888).considerExifParams(true).cacheOnDisk(true).cacheInMemory(true)
            .build();

    /**
     * Falls back to the chat-picture preset when the caller gives no options.
     */
    public static void displayImage(ImageView view, String imageUrl) {
        ImageLoader.getInstance().displayImage(imageUrl, view, talkOptions);
    }

    public static void displayImage(ImageView view, String imageUrl, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(imageUrl, view, options);
    }

    public static void displayImage(ImageView view, String imageUrl, DisplayImageOptions options, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(imageUrl, view, options, listener);
    }

    /**
     * Same call as the overload above, with the URL first; both pass their arguments to the loader
     * unchanged.
     */
    public static void displayImage(String imageUrl, ImageView view, DisplayImageOptions options, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(imageUrl, view, options, listener);
    }

    /**
     * A picture from a local file path.
     */
    public static void displayLocalImage(ImageView view, String path) {
        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(path), view, noticeOptions);
    }

    /**
     * 初始化加载器
     *
     */
    public static void initLoader(Context context) {
        // Any failure is only printed. The caller gets no signal, and the loader stays
        // uninitialized.
        try {
            // 初始化加载器
            ImageLoader imageLoader = ImageLoader.getInstance();
            // With this guard, repeated calls are no-ops, which lets resumeLoading and
            // pauseLoading call initLoader every time. LIFO makes the most recently requested
            // images load first.
            if (!imageLoader.isInited()) {
                // imageLoader配置
                ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context).threadPriority(3).imageDecoder(new WSImageDecoder())
                        .tasksProcessingOrder(QueueProcessingType.LIFO);

                // If the disk cache cannot be created, the exception is printed and the
                // configuration is still built without this cache.
                try {
                    /**
                     * 磁盘缓存：LruDiskCache 限制大小，Md5 文件名映射
                     */
                    DiskCache diskCache = new LruDiskCache(new File(WhistleUtils.getCacheDir() + File.separator + "uil"), // 磁盘缓存的目录
                            new Md5FileNameGenerator(), 200 * 1024 * 1024L); // 磁盘缓存的大小
                    // Up to 200 * 1024 * 1024 = 209,715,200 bytes in the "uil" folder under the
                    // app cache directory, with least recently used files evicted first and file
                    // names made from the MD5 of the key.
                    config.diskCache(diskCache);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                ImageLoaderConfiguration conf = config.build();
                imageLoader.init(conf);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 恢复加载
     */
    public static void resumeLoading() {
        // initLoader runs first so that the singleton has a configuration before resume is called
        // on it.
        initLoader(WhistleApplication.getInstance());
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.resume();
    }

    /**
     * 暂停加载
     */
    public static void pauseLoading() {
        // Same ordering as resumeLoading: configure first, then pause.
        initLoader(WhistleApplication.getInstance());
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.pause();
    }

    /**
     * 按照ImageView tag的方式来显示
     *
     * @param imageUrl
     * @param view
     * @param options
     * @param values 是否在线的标识，false不在线，其他行为都为true
     */
    public static void displayImageByTag(String imageUrl, ImageView view, DisplayImageOptions options, Map<String, Object> values) {

        // A missing map or a missing "presence" key counts as online; only a Boolean false marks
        // offline. A value of another type fails the cast.
        boolean isOnline = true;
        ImageType selMode = ImageType.ImageTypeDefault;

        // 是否在线状况
        isOnline = (values == null ? true : (((Boolean) values.get("presence")) == null ? true : ((Boolean) values.get("presence"))));
        // 获取身份（主要用于非在线状况，其他默认为空）
        WhistleUtils.Identity identity = (values == null ? null : ((WhistleUtils.Identity) values.get("identity")));
        // A view without a tag gives a null picTag; the view itself must be non-null here.
        String picTag = (view.getTag() == null ? null : view.getTag().toString());
        // 如果options没配置
        if (options == null) {
            // With no options and no tag, the method returns without touching the view or starting
            // a load.
            if (!TextUtils.isEmpty(picTag)) {
                // 头像
                if (picTag.equals("IMAGE_HEAD_PATH")) {
                    boolean presence = isOnline;
                    // Starts from the shared head preset; it is replaced below only for an offline
                    // head.
                    options = headOptions;
                    // 创建副本进行修改并用于替换
                    if (options.getDisplayer() instanceof WSHeadDisplayer && !presence) {
                        // 如果是离线
                        WSHeadDisplayer displayer = (WSHeadDisplayer) options.getDisplayer();
                        // The copy is built only when the shared displayer is an online one. This
                        // leaves the static headOptions unchanged for other callers.
                        if (displayer.presence == true) {
                            options = new DisplayImageOptions.Builder().cloneFrom(options).displayer(new WSHeadDisplayer(presence, displayer.cornerRadius)).build();
                        }
                    }
                    if (TextUtils.isEmpty(imageUrl) || "file:///".equals(imageUrl))// 加载图片内容为空
                    {
                        showDefaultHead(options, view, identity, presence);
                    } else {
                        ImageLoader.getInstance().displayImage(imageUrl, view, options, null);
                    }
                } else {
                    // 微区
                    if (picTag.equals("IMAGE_ZONE_PATH")) {
                        selMode = ImageType.ImageTypeZone;
                    }
                    // 游戏
                    else if (picTag.equals("IMAGE_GAME_PATH")) {
                        selMode = ImageType.ImageTypeGame;
                    }
                    // 福利
                    else if (picTag.equals("IMAGE_BENEFIT_PATH")) {
                        selMode = ImageType.ImageTypeBenefit;
                    }
                    // 微吧
                    else if (picTag.equals("IMAGE_CONTENT_PATH")) {
                        selMode = ImageType.ImageTypeDefault;
                    }

                    // A tag matching none of the four names keeps ImageTypeDefault, so any unknown
                    // tag also ends up with talkOptions.
                    switch (selMode) {
                        case ImageTypeZone:
                        case ImageTypeGame:
                            options = talkOptions;
                            break;
                        case ImageTypeBenefit:
                            options = dialogOptions;
                            break;
                        case ImageTypeDefault:
                            options = talkOptions;
                            break;
                        default:
                            options = talkOptions;
                            break;
                    }

                    ImageLoader.getInstance().displayImage(imageUrl, view, options, null);
                }
            }
        }
        // 如果options已配置
        else {
            // 头像
            if (options.getDisplayer() instanceof WSHeadDisplayer) {
                // This branch runs only when the caller's options carry a WSHeadDisplayer; any
                // other options go straight to the empty-URL check below.
                WSHeadDisplayer mDisplayer = (WSHeadDisplayer) options.getDisplayer();
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cloneFrom(options);
                boolean presence = isOnline;
                // This displayer belongs to the options the caller passed in, so this write is
                // seen by every other user of the same options object.
                mDisplayer.imageTag = picTag;
                // 非头像的图片显示
                if (picTag != null
                        // 普通聊天内容内容
                        && (picTag.equals("IMAGE_CONTENT_PATH")
                        // 福利
                        || picTag.equals("IMAGE_BENEFIT_PATH")
                        // 游戏图片
                        || picTag.equals("IMAGE_GAME_PATH")
                        // 微区图片
                        || picTag.equals("IMAGE_ZONE_PATH"))) {
                    // 只有聊天内容图片改用聊天图片的option
                    if (picTag.equals("IMAGE_CONTENT_PATH")) {
                        // The other three picture tags keep the caller's options unchanged, with
                        // no per-identity placeholder.
                        options = talkOptions;
                    }
                } else {
                    // 图片为空情况下，默认显示的形式
                    if (identity != null) {
                        // Width and height are used only when both are positive; otherwise both
                        // stay 0 and cropRoundBitmap keeps the source size.
                        int disWidth = 0, disHeight = 0;
                        if (mDisplayer.displayWidth > 0 && mDisplayer.displayHeight > 0) {
                            disWidth = mDisplayer.displayWidth;
                            disHeight = mDisplayer.displayHeight;
                        }
                        // The key joins identity, presence, width, height and corner radius with
                        // "/". For example, identity text X, online, 80 by 80, radius 10 gives
                        // "Xol/80/80/10", so each variant is cached separately.
                        String imgUri = identity.getIdentity() + (presence ? "ol" : "off") + File.separator + ((disWidth > 0) ? disWidth : "0") + File.separator
                                + ((disHeight > 0) ? disHeight : "0") + File.separator + mDisplayer.cornerRadius;

                        // A hit reuses the rounded head built by an earlier call with the same
                        // key.
                        Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(imgUri);

                        if (bitmap == null) {
                            // Decodes the identity's head resource, then scales, crops and rounds
                            // it; the result is grayscale when offline, because gray is passed as
                            // !presence.
                            int imgSrcId = identity.getHeadSrcId();
                            // 设置默认显示的图片
                            bitmap = cropRoundBitmap(BitmapFactory.decodeResource(WhistleApplication.getInstance().getResources(), imgSrcId), disWidth,
                                    disHeight, mDisplayer.cornerRadius, mDisplayer.cornerRadius, !presence);
                        }

                        // 存入缓存
                        if (bitmap != null) {
                            // The same drawable serves as the image for empty URI, failure and
                            // loading. The bitmap is put back in the memory cache even when it
                            // came from there.
                            BitmapDrawable drawable = new BitmapDrawable(WhistleApplication.getInstance().getResources(), bitmap);
                            builder.showImageForEmptyUri(drawable).showImageOnFail(drawable).showImageOnLoading(drawable);
                            ImageLoader.getInstance().getMemoryCache().put(imgUri, bitmap);
                        }
                    }


                    // 设置离线或者在线显示的状况
                    WSHeadDisplayer displayer = new WSHeadDisplayer(presence, mDisplayer.cornerRadius, mDisplayer.displayWidth, mDisplayer.displayHeight);

                    // The fresh displayer carries the current presence, the caller's radius and
                    // size, and the tag.
                    displayer.imageTag = picTag;

                    builder.displayer(displayer);
                    // Only this copy is passed on; the caller's options object is not replaced.
                    options = builder.build();
                }
            }
            // isOnline is passed here; for an unknown identity showDefaultHead uses the options'
            // empty-URI image.
            if (TextUtils.isEmpty(imageUrl) || "file:///".equals(imageUrl))// 加载图片内容为空
            {
                showDefaultHead(options, view, identity, isOnline);
            } else {
                ImageLoader.getInstance().displayImage(imageUrl, view, options, null);
            }

        }
    }

    /**
     * 加载头像图片
     *
     * @param view
     * @param imageUrl
     */
    public static void displayHeadImage(ImageView view, String imageUrl) {
        ImageLoader.getInstance().displayImage(imageUrl, view, headOptions);
    }

    /**
     * 展示默认头像
     *
     * @param options
     * @param view
     * @param identity
     * @param isOnline
     */
    private static void showDefaultHead(DisplayImageOptions options, ImageView view, WhistleUtils.Identity identity, boolean isOnline) {
        // Acts only when the options define an image for an empty URI; otherwise the view is left
        // as it is.
        if (options.shouldShowImageForEmptyUri()) {
            // 图片显示
            Bitmap imgBitmap = null;
            // 还没有身份信息，使用空地址时的默认图片
            if (identity == null) {
                // Without an identity there is nothing to personalise, so the options' own
                // empty-URI image is shown.
                view.setImageDrawable(options.getImageForEmptyUri(WhistleApplication.getInstance().getResources()));
            } else {
                // This key has only identity and presence, for example "Xoff". It carries no size
                // or radius, unlike the key built in displayImageByTag.
                String imgUri = identity.getIdentity() + (isOnline ? "ol" : "off");
                imgBitmap = ImageLoader.getInstance().getMemoryCache().get(imgUri);
                if (imgBitmap == null) {
                    // 设置默认显示的图片
                    imgBitmap = WhistleUtils.Identity.getIdetityDefaltHead(identity, WhistleApplication.getInstance().getResources());

                    // The pre-processor runs before caching and the post-processor after it. The
                    // cache therefore holds the pre-processed bitmap, and the post step runs only
                    // when a bitmap is freshly built, not on a cache hit.
                    if (options.getPreProcessor() != null) {
                        imgBitmap = options.getPreProcessor().process(imgBitmap);
                    }

                    // 存入缓存
                    ImageLoader.getInstance().getMemoryCache().put(imgUri, imgBitmap);

                    if (options.getPostProcessor() != null) {
                        imgBitmap = options.getPostProcessor().process(imgBitmap);
                    }
                }

                if (imgBitmap != null) {
                    // The options' displayer draws the bitmap as if it came from memory; if the
                    // options have none, the shared default head displayer is used.
                    if (options.getDisplayer() != null) {
                        options.getDisplayer().display(imgBitmap, new ImageViewAware(view), LoadedFrom.MEMORY_CACHE);
                    } else {
                        defaultHeadDisplayer.display(imgBitmap, new ImageViewAware(view), LoadedFrom.MEMORY_CACHE);
                    }
                }
            }
        }
    }

    /**
     * 加载聊天图片
     *
     * @param view
     * @param imageUrl
     */
    public static void displayTalkImage(ImageView view, String imageUrl) {
        // Same as displayImage(view, url): talkOptions, no listener.
        ImageLoader.getInstance().displayImage(imageUrl, view, talkOptions);
    }

    /**
     * 换一种Image加载的模式
     *
     * @param view
     * @param imageUrl
     * @param options
     * @param imageLoadingListener
     */
    public static void displayImage2(ImageView view, String imageUrl, DisplayImageOptions options, ImageLoadingListener imageLoadingListener) {
        // Passes straight through with the caller's options and listener.
        ImageLoader.getInstance().displayImage(imageUrl, view, options, imageLoadingListener);
    }

    public static BitmapDrawable createRoundedDrawable(int srcId, int width, int height, int rx, int ry) {
        String cacheKey = ImageDownloader.Scheme.DRAWABLE.wrap(srcId + "_" + width + "_" + height + "_" + rx + "_" + ry);
        Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(cacheKey);

        if (bitmap == null) {
            Bitmap srcBitmap = BitmapFactory.decodeResource(WhistleApplication.getInstance().getResources(), srcId);

            // decodeResource gives null when the resource cannot be decoded as a bitmap; nothing
            // is cached then, and the method returns null.
            if (srcBitmap == null) {
                bitmap = null;
            } else {
                bitmap = cropRoundBitmap(srcBitmap, width, height, rx, ry, true);
                ImageLoader.getInstance().getMemoryCache().put(cacheKey, bitmap);
            }
        }
        // A new drawable wraps the cached bitmap on each call.
        return bitmap != null ? new BitmapDrawable(WhistleApplication.getInstance().getResources(), bitmap) : null;
    }

    /**
     * 将图片缩放、居中裁剪为指定大小并绘制圆角，可选灰度
     *
     * @param bitmap 原图，为空时返回null
     * @param width 目标宽度，不大于0时使用原图尺寸
     * @param height 目标高度，不大于0时使用原图尺寸
     * @param rx 圆角横向半径，小于0时取宽度的一半
     * @param ry 圆角纵向半径
     * @param gray 是否灰度显示
     * @return 处理后的图片
     */
    private static Bitmap cropRoundBitmap(Bitmap bitmap, int width, int height, int rx, int ry, boolean gray) {
        if (bitmap == null) {
            return null;
        }

        float scale = 1.0f;

        // This first scale only sets a matrix that the aspect check below replaces. When width or
        // height is not positive, the target becomes the source size, so later steps neither scale
        // nor crop.
        if (width > 0 && height > 0) {
            if (bitmap.getWidth() < bitmap.getHeight()) {
                scale = width / (float) bitmap.getWidth();
            } else {
                scale = height / (float) bitmap.getHeight();
            }
        } else {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);

        if (rx < 0) {
            rx = width / 2;
        }

        // 绘制时的横向圆角半径：ry小于0时取高度的一半，否则沿用rx
        int cornerX = ry < 0 ? height / 2 : rx;
        // When ry is negative, both drawn radii become half the height: 80 by 60 with rx and ry of
        // -1 gives 30 and 30.
        if (ry < 0) {
            ry = height / 2;
        }

        // 原图的长和宽
        final int srcWidth = bitmap.getWidth();
        final int srcHeight = bitmap.getHeight();

        float sx = (float) srcWidth;
        float sy = (float) srcHeight;

        // Scales so the image covers the target, by height when the source is relatively wider and
        // by width otherwise. For example, a 200 by 100 source with an 80 by 80 target gives 80 /
        // 100 = 0.8 and a 160 by 80 image.
        if (sx / sy > width / (float) height) {
            scale = height / sy;

            // A scale from 0.9 to 1.0 skips scaling, and the crop trims the small excess. For
            // example, 95 by 95 into 90 by 90 gives 90 / 95 ≈ 0.947, so there is no matrix, and 5
            // pixels are cropped.
            if (scale < 0.9f || scale > 1.0f) {
                matrix.setScale(scale, scale);
            } else {
                matrix = null;
            }
        } else {
            scale = width / sx;

            if (scale < 0.9f || scale > 1.0f) {
                matrix.setScale(scale, scale);
            } else {
                matrix = null;
            }
        }

        // 如果需要缩放，则进行缩放
        Bitmap scaledBitmap;
        if (matrix != null) {
            scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } else {
            scaledBitmap = bitmap;
        }

        // 释放原图
        if (scaledBitmap != bitmap) {
            // The caller's bitmap is recycled whenever a scaled copy was made, so callers must not
            // use it after this call.
            bitmap.recycle();
        }

        // 选择出指定的宽度和长度
        int scaledWidth = scaledBitmap.getWidth();
        int scaledHeight = scaledBitmap.getHeight();
        // The excess is split evenly to centre the crop: 160 by 80 cut to 80 by 80 gives dx = 80,
        // so the crop starts at x = 40.
        int dx = Math.max(0, scaledWidth - width);
        int dy = Math.max(0, scaledHeight - height);
        // The scaled image must be at least width by height, or createBitmap throws.
        final Bitmap diBitmap = Bitmap.createBitmap(scaledBitmap, dx / 2, dy / 2, width, height);

        // The output matches the crop's size and config, and starts blank, so only the rounded
        // shape gets pixels.
        final Bitmap output = Bitmap.createBitmap(width, height, diBitmap.getConfig());
        final Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        if (gray) {
            final ColorMatrix greyMatrix = new ColorMatrix();
            // Saturation 0 turns every colour to its gray value.
            greyMatrix.setSaturation(0.0f);
            paint.setColorFilter(new ColorMatrixColorFilter(greyMatrix));
        }
        paint.setAntiAlias(true);
        // The shader paints the cropped pixels inside whatever shape is drawn next; CLAMP repeats
        // edge pixels beyond the bitmap bounds.
        paint.setShader(new BitmapShader(diBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        final RectF rectF = new RectF(0.0F, 0.0F, diBitmap.getWidth(), diBitmap.getHeight());
        // After this draw the output holds the pixels, so the crop and scaled images can be
        // released below.
        canvas.drawRoundRect(rectF, cornerX, ry, paint);

        // 释放中间图片
        if (diBitmap != scaledBitmap) {
            // The crop can be the scaled bitmap itself when createBitmap returns its source; then
            // only the single recycle below applies.
            scaledBitmap.recycle();
        }
        // When no scale and no crop were needed, this object is the caller's input, which is
        // recycled here as well.
        diBitmap.recycle();
        return output;
    }

}
