/*
 * A composite avatar that inflates an image, a name label drawn over it and a badge icon, then
 * fills them from a user, an organization or group name, a chat group, an app icon or a drawable
 * resource. Every picture goes through the shared image loader. When there is no picture, a
 * colored background with two characters of the name takes its place. onLayout keeps the label's
 * size at a third of the view's width. The many short public methods near the end only forward to
 * the loaders, so behavior changes belong in the loaders.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.BaseOrgBean;
import com.prirarix.whistle.common.entity.CustomOrgListBean;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.DisplayUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;

import java.util.regex.Pattern;

/**
 * 自定义头像view。
 */
public class CustomHeadView extends RelativeLayout {
    private static final String TAG = CustomHeadView.class.getSimpleName();

    public ImageView headImage;
    public TextView nameText;
    public ImageView verifiedIcon;
    /** Names the program's screens use for headImage, nameText, verifiedIcon and displayOptions. */
    public ImageView avatarView;
    public TextView nameView;
    public ImageView badgeView;
    public DisplayImageOptions avatarOptions;

    ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Default options for every loader, set from ImageLoaderUtils.exifHeadOptions in the
     * constructor; setUser(AppBean) copies them rather than changing them.
     */
    public DisplayImageOptions displayOptions;

    private static final Pattern SIZE_PATTERN = Pattern.compile(
            "^\\s*(\\d+(\\.\\d+)*)\\s*([a-zA-Z]+)\\s*$");

    private int defaultStyle = 0;
    private int defaultMode = 1;
    private int[] layoutAttrs =
            new int[] { android.R.attr.layout_width, android.R.attr.layout_height };

    public CustomHeadView(final Context c, AttributeSet attrs) {
        this(c, attrs, 0);
    }

    public CustomHeadView(Context context) {
        this(context, null);
    }

    public CustomHeadView(final Context c, final AttributeSet attrs, final int defStyle) {
        super(c, attrs, defStyle);
        displayOptions = ImageLoaderUtils.exifHeadOptions;
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs = headImage.getViewTreeObserver();
                    if (obs != null) {
                        obs.removeOnGlobalLayoutListener(this);
                    }
                } else {
                    obs = headImage.getViewTreeObserver();
                    if (obs != null) {
                        obs.removeGlobalOnLayoutListener(this);
                    }
                }
            }
        };

        // The layout is inflated without a parent, so its root's XML layout params are dropped and
        // addView gives it this RelativeLayout's defaults.
        View view = LayoutInflater.from(c).inflate(R.layout.custom_head_view_layout, null);
        headImage = (ImageView)view.findViewById(R.id.ch_head);
        nameText = (TextView)view.findViewById(R.id.ch_show_name);
        verifiedIcon = (ImageView)view.findViewById(R.id.ch_iv_v);
        addView(view);
        // The alias fields are copied once, after the views exist; assigning a new displayOptions
        // later leaves avatarOptions unchanged.
        avatarView = headImage;
        nameView = nameText;
        badgeView = verifiedIcon;
        avatarOptions = displayOptions;

        // An explicit XML width or height sizes the inner image minus this view's padding: 48px
        // wide with 4px padding on each side gives a 40px image. A missing attribute returns the
        // MATCH_PARENT default, and that and WRAP_CONTENT are skipped, so the image keeps its
        // layout's size in those cases.
        if (attrs != null) {
            TypedArray a = c.obtainStyledAttributes(attrs, layoutAttrs);
            float layoutWidth = a.getLayoutDimension(0, ViewGroup.LayoutParams.MATCH_PARENT);
            float layoutHeight = a.getLayoutDimension(1, ViewGroup.LayoutParams.MATCH_PARENT);
            a.recycle();
            if (layoutWidth != LayoutParams.MATCH_PARENT
                    && layoutWidth != LayoutParams.WRAP_CONTENT) {
                headImage.getLayoutParams().width =
                        (int)(layoutWidth - getPaddingLeft() - getPaddingRight());
            }
            if (layoutHeight != LayoutParams.MATCH_PARENT
                    && layoutHeight != LayoutParams.WRAP_CONTENT) {
                headImage.getLayoutParams().height =
                        (int)(layoutHeight - getPaddingTop() - getPaddingBottom());
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The label size tracks the width at every layout, by integer division: a 90px wide view
        // gets 30px text for the two characters the loaders show.
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (right - left) / 3);
    }

    /**
     * A null user changes nothing, so the view keeps what it showed before. A head counts as
     * present only if it is non-empty and not the word null in any letter case; a head without ://
     * is loaded as a local file path.
     */
    public final void loadUser(UserBean user) {
        if (user != null) {
            verifiedIcon.setVisibility(View.GONE);
            String name = "神秘人";
            String head = "";
            String sex = "boy";
            if (user != null) {
                if (user.getName() != null) {
                    name = user.getName();
                } else {
                    name = "";
                }
                head = user.getHead();
                sex = user.getSex();
            }
            name = name.trim();
            if (!TextUtils.isEmpty(head) && !head.toUpperCase().equals("NULL")) {
                ImageLoaderUtils.displayImageByTag(
                        !TextUtils.isEmpty(head) && !head.contains("://") ?
                                ImageDownloader.Scheme.FILE.wrap(head) : head, headImage,
                        displayOptions, null);
                nameText.setText("");
            }else{
                // Only the exact string boy picks the male label color; any other sex, null
                // included, picks the female one.
                int colorId = 0;
                if ("boy".equals(sex)) {
                    colorId = R.color.default_head_text_color_male;
                } else {
                    colorId = R.color.default_head_text_color_female;
                }
                nameText.setTextColor(getResources().getColor(colorId));
                // Displaying a null URI cancels any load still pending for this view, so an
                // earlier picture cannot replace the background set next.
                ImageLoader.getInstance().displayImage(null, headImage);
                headImage.setImageResource(WhistleUtils.getHeadBgRes(user));
                String showName = "";
                // The label shows the last two characters of the trimmed name, so 张三丰 shows 三丰,
                // while a shorter name is shown whole.
                if (name.length() >= 2) {
                    showName = name.substring(name.length() - 2);
                }else{
                    showName = name;
                }
                nameText.setText(showName);
            }
        }
    }

    public final void loadOrgInfo(BaseOrgBean orgInfoBean) {
        verifiedIcon.setVisibility(View.GONE);
        loadNameAvatar(orgInfoBean == null ? "" : orgInfoBean.getName());
    }

    /**
     * Shows the organization background with the first two characters of the name, so Whistle
     * gives Wh, and null shows a bare background. This method leaves the badge alone, so a direct
     * call keeps the badge's earlier visibility.
     */
    public final void loadNameAvatar(String name) {
        if (name == null) {
            name = "";
        }

        nameText.setTextColor(getResources().getColor(R.color.default_head_text_color_org));
        ImageLoaderUtils.displayImageByTag(ImageDownloader.Scheme.DRAWABLE
                .wrap(String.valueOf(WhistleUtils.getOrgHeadBgRes())), headImage, displayOptions,
                null);

        String showName = name.length() >= 2 ?
                name.substring(0, 2) :
                name;
        nameText.setText(showName);
    }

    public final void loadGroupInfo(CustomOrgListBean.GroupInfo groupInfo) {
        verifiedIcon.setVisibility(View.GONE);
        // A null group falls back to 神秘人, which loadNameAvatar cuts to 神秘.
        loadNameAvatar(groupInfo == null ? "神秘人" : groupInfo.getGroup_name());
    }

    public final void loadEMGroup(EMGroup emGroup) {
        // This is the only loader that shows the badge icon.
        verifiedIcon.setVisibility(View.VISIBLE);
        loadNameAvatar(emGroup == null ? "" : emGroup.getGroupName());
    }

    /**
     * The target size comes from the image view's own size, with the screen size as the fallback
     * when the view has none yet. The loader's key for the icon at that size then gets _ and the
     * class's simple name appended, so it differs from the plain key for the same icon and size.
     * appBean must not be null.
     */
    public final String generateCacheKey(AppBean appBean) {
        int[] displays = DisplayUtils.getScreenSize();
        ImageSize expectImageSize = new ImageSize(displays[0], displays[1]);
        ImageViewAware imageAware = new ImageViewAware(headImage);

        ImageSize targetSize = ImageSizeUtils.defineTargetSizeForView(imageAware, expectImageSize);
        return MemoryCacheUtils.generateKey(appBean.getIcon(), targetSize) + "_" + TAG;
    }

    /**
     * Shows the app icon rounded into a circle; the rounded bitmap is kept in the memory cache
     * under generateCacheKey.
     */
    public final void setUser(AppBean appBean) {
        verifiedIcon.setVisibility(View.GONE);
        // Clearing the label keeps initials from an earlier binding from showing over the icon.
        nameText.setText("");
        // The options are built from a copy of displayOptions, so the options shared by the other
        // loaders get no processor or displayer.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cloneFrom(displayOptions)
                .preProcessor(new RoundAppIconProcessor(this, appBean))
                .displayer(new RoundAppIconDisplayer(this, appBean)).build();
        ImageLoaderUtils.displayImageByTag(appBean.getIcon(), headImage, options, null);
    }

    /*
     * The names under which the program's screens call the loaders above.
     */

    public final void setUser(UserBean user) {
        loadUser(user);
    }

    public final void setUserHead(UserBean user) {
        loadUser(user);
    }

    public final void showUserHead(UserBean user) {
        loadUser(user);
    }

    public final void bindUser(UserBean user) {
        loadUser(user);
    }

    public final void setOrg(BaseOrgBean org) {
        loadOrgInfo(org);
    }

    public final void bindOrg(BaseOrgBean org) {
        loadOrgInfo(org);
    }

    public final void setTextHead(String name) {
        loadNameAvatar(name);
    }

    public final void setGroupHead(CustomOrgListBean.GroupInfo groupInfo) {
        loadGroupInfo(groupInfo);
    }

    public final void showGroupHead(EMGroup emGroup) {
        loadEMGroup(emGroup);
    }

    public final void setHeadResource(int imageResId) {
        loadDrawableAvatar(imageResId);
    }

    public final void bindDrawableRes(int imageResId) {
        loadDrawableAvatar(imageResId);
    }

    public final void setDefaultAvatar(int imageResId) {
        loadDrawableAvatar(imageResId);
    }

    /**
     * 直接显示图片资源作为头像
     */
    public final void loadDrawableAvatar(int imageResId) {
        // The resource id is wrapped as a drawable scheme URI so it takes the same loader path as
        // remote pictures.
        verifiedIcon.setVisibility(View.GONE);
        nameText.setText("");
        ImageLoaderUtils.displayImageByTag(
                ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(imageResId)), headImage,
                displayOptions, null);
    }
}
