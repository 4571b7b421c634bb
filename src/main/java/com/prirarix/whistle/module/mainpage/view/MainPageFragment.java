/*
 * Builds and runs the home screen: a title bar whose center view follows the school configuration,
 * a carousel header, a refreshable list of favorite apps, an optional row of recommended apps, a
 * column of cards, and a dropdown "more" menu. Network loaders fill the fragment's state, and on
 * failure they fall back to cached JSON or to the card manager's cache. showFavoriteApps rebuilds
 * baseList and showCardList rebuilds cardItems. refreshList then joins the two into displayList,
 * which is the list the ContactListAdapter reads. Each list item is a map whose "itemType" matches
 * an index into itemLayouts and whose other keys feed itemBinder. loadingCount counts outstanding
 * requests, so the pull-to-refresh spinner stops only after the last one reports back through
 * onRequestFinished.
 */
package com.prirarix.whistle.module.mainpage.view;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.util.SettingsPrefs;
import com.prirarix.baselib.view.BaseActivity;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.baselib.widget.GuidePopup;
import com.prirarix.baselib.widget.IphoneTitleBar;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.BaseFragment;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.AuthorityListBean;
import com.prirarix.whistle.common.entity.CardListResultBean;
import com.prirarix.whistle.common.entity.CustomTitleBarBean;
import com.prirarix.whistle.common.entity.GetAllFavoriteResultBean;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;
import com.prirarix.whistle.common.entity.GetCarouselGalleryResultBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.entity.UserLoginResult;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.listener.AppClickListener;
import com.prirarix.whistle.common.listener.AppCollectListener;
import com.prirarix.whistle.common.manager.CardManager;
import com.prirarix.whistle.common.manager.NativeAppManager;
import com.prirarix.whistle.common.manager.RedDotManager;
import com.prirarix.whistle.common.preference.AppPreferences;
import com.prirarix.whistle.common.utils.AnalyticsUtils;
import com.prirarix.whistle.common.utils.AppAvailabilityUtils;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.MenuPopupUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.adapter.ViewHolder;
import com.prirarix.whistle.common.utils.adapter.delegate.ItemDelegate;
import com.prirarix.whistle.common.utils.adapter.base.MultiItemAdapter;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.common.widget.ADBanner.ADBannerView;
import com.prirarix.whistle.common.widget.CardView.CardView;
import com.prirarix.whistle.common.widget.CardView.ExpandableCardContentView;
import com.prirarix.whistle.common.widget.ContactListAdapter;
import com.prirarix.whistle.common.widget.MainAppItemView;
import com.prirarix.whistle.module.appcenter.view.AppCenterActivity;
import com.prirarix.whistle.module.appcenter.view.CardManageActivity;
import com.prirarix.whistle.module.contact.view.ContactsActivity;
import com.prirarix.whistle.module.mainpage.HomePageRefresher;
import com.prirarix.whistle.module.notice.view.NoticePublishActivity;
import com.prirarix.whistle.module.qrcode.view.QRDecodeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener only for the card-manager entry in the footer, which is the one view
 * given this fragment as its listener.
 */
final public class MainPageFragment extends BaseFragment implements OnClickListener {
    private ListView listView;
    ADBannerView adBanner;
    private View headerView;
    private NativeAppManager appManager;
    private GetAllFavoriteResultBean favoriteResult;
    /**
     * These three item maps are kept as fields so that broadcasts and updateDividers can find and
     * change them after the list is built. recommendItem is set to null whenever
     * buildRecommendSection decides not to build the row.
     */
    private Map<String, Object> recommendItem;
    private Map<String, Object> emptyItem;
    private Map<String, Object> appStoreItem;
    /**
     * The app-center entry appended after the favorite apps. Its new-app count drives the red dot
     * and is changed in place by broadcasts.
     */
    private AppBean appCenterBean;
    PopupWindow morePopup;
    private View titleLeftPanel;
    private View titleRightPanel;
    View morePanel;
    private View sendNoticeView;
    private LayoutInflater inflater;
    private RedDotManager redDotManager;

    /**
     * Holds the adapter of whichever recommend RecyclerView was bound most recently. itemBinder
     * sets it and updateFavoriteState notifies it.
     */
    private RecyclerView.Adapter recommendAdapter;
    private View footerView;
    /**
     * Set once this fragment instance has shown the first-run guide, so later onResume calls don't
     * show it again before the dismiss handler saves the preference.
     */
    private boolean guideShown;

    /**
     * Number of requests started but not yet finished. Each loader increments it just before
     * issuing its request, and its callback calls onRequestFinished exactly once, so it returns to
     * zero when all requests have answered.
     */
    public int loadingCount;
    private SwipeRefreshLayout refreshLayout;
    private View rootView;

    private ContactListAdapter mainAdapter;

    /**
     * This is the exact list instance handed to mainAdapter. refreshList clears and refills it
     * rather than replacing it, so the adapter always sees the current content.
     */
    private List<Map<String, Object>> displayList = new ArrayList<>();
    /**
     * Items above the cards, in order: the optional recommend row, the title, then either the
     * empty placeholder or the app rows and the app store entry. showFavoriteApps rebuilds it on
     * each call.
     */
    private List<Map<String, Object>> baseList = new ArrayList<>();
    /**
     * One map per card, each with itemType 2. showCardList rebuilds it and refreshList always
     * appends it after baseList.
     */
    private List<Map<String, Object>> cardItems = new ArrayList<>();
    /**
     * Row layouts indexed by the itemType values put into the item maps: 0 app row, 1 recommend
     * row, 2 card, 3 divider, 4 empty placeholder, 5 app store entry, 6 section title.
     */
    private int[] itemLayouts = new int[]{
            R.layout.item_list_main_app, R.layout.item_recommend_app, R.layout.item_list_main_card,
            R.layout.divider_list_title, R.layout.empty_view_collection_app,
            R.layout.item_main_app_store, R.layout.item_main_my_app_title};

    // 标题参数
    private String[] titleKeys = new String[]{};
    /**
     * Both arrays are empty, so the title row binds no data.
     */
    private int[] titleIds = new int[]{};
    // 应用列表行参数
    private String[] appRowKeys = new String[]{"rowData", "showBottomPadding"};
    private int[] appRowIds = new int[]{R.id.app_item_main, R.id.v_main_app_bottom_padding};

    // 应用商店条目参数
    private String[] storeKeys = new String[]{"click", "appStoreDivider"};
    private int[] storeIds = new int[]{R.id.ll_item_main_app_store, R.id.v_divider_main_app_store};

    // 推荐应用行参数
    private String[] recommendKeys = new String[]{"recommendList", "menuClick", "showRecDivider"};
    private int[] recommendIds = new int[]{R.id.rv_recommend_list, R.id.iv_recommend_app_menu, R.id.v_divider_recommend_card};

    // 卡片参数
    private String[] cardKeys = new String[]{"appInfo", "cardDivider"};
    private int[] cardIds = new int[]{R.id.cv_item_main, R.id.v_divider_card};

    // 列表分隔符
    private String[] dividerKeys = new String[]{"title", "bgColor"};
    private int[] dividerIds = new int[]{R.id.list_divider_tv_title, R.id.list_divider_ll_title};

    /**
     * Keys for the placeholder shown when the user has no favorite apps: the click listener that
     * opens the app center, and the divider flag written by updateDividers.
     */
    private String[] emptyKeys = new String[]{"emptyClick", "emptyDivider"};
    private int[] emptyIds = new int[]{R.id.ll_empty_app_store, R.id.v_divider_empty_my_app};

    /**
     * Binds the views whose data the key and id maps can't express directly. Each branch matches
     * on both the view id and the data type, returns true when it has handled the view, and false
     * is returned for any other pairing.
     */
    private ContactListAdapter.ViewBinder itemBinder = new ContactListAdapter.ViewBinder() {
        @Override
        public boolean setViewValue(View view, Object data, Object textRepresentation) {
            // 应用分组行
            if (view.getId() == R.id.app_item_main && data instanceof List) {
                MainAppItemView itemView = (MainAppItemView) view;
                List<AppBean> rowData = (List<AppBean>) data;
                // A row has four fixed slots. With a rowData of size 3, slot 3 is set INVISIBLE,
                // which keeps its space so the icons stay aligned with those in full rows.
                for (int i = 0; i < 4; i++) {
                    RelativeLayout iconLayout = (RelativeLayout) itemView.findViewById(MainAppItemView.ITEM_IDS[i]);
                    if (i >= rowData.size()) {
                        iconLayout.setVisibility(View.INVISIBLE);
                        continue;
                    }

                    iconLayout.setVisibility(View.VISIBLE);
                    AppBean app = rowData.get(i);
                    ImageView iv_head = (ImageView) iconLayout.findViewById(R.id.iv_item_app_head);
                    ImageView iv_new = (ImageView) iconLayout.findViewById(R.id.iv_item_app_new);
                    TextView appName = (TextView) iconLayout.findViewById(R.id.tv_item_app_name);
                    appName.setText(app.getApp_name());

                    // Both branches set the badge, the background and the icon, because row views
                    // are reused and any values left from a previous app must be overwritten.
                    if ("app_center".equals(app.getType())) {
                        // 显示应用中心红点
                        iv_new.setVisibility(app.getIsNewApp() > 0 ? View.VISIBLE : View.GONE);
                        iv_new.setImageResource(R.drawable.icon_main_app_red_dot);
                        iv_head.setBackgroundResource(AppBean.iconRes);
                        // The icon comes from the background resource, so the ImageView gets no
                        // URI to load and shows no image fetched for an earlier app in this reused
                        // view.
                        ImageLoader.getInstance().displayImage(null, iv_head);
                    } else {
                        iv_new.setVisibility(View.GONE);
                        iv_new.setImageResource(R.drawable.icon_main_app_new);
                        iv_head.setBackgroundResource(0);
                        ImageLoaderUtils.displayImage(iv_head, app.getIcon(), ImageLoaderUtils.APP_ICON_OPTIONS);
                    }

                    // Click and long-click handlers are rebound for each slot so they point at the
                    // app now shown there. The item view's context is cast to BaseActivity, so the
                    // host must be one.
                    iconLayout.setOnClickListener(itemView.new ItemClickListener((BaseActivity) itemView.context, app));
                    iconLayout.setOnLongClickListener(itemView.longClickListener);
                }
                return true;
            }

            // 卡片条目
            if (view.getId() == R.id.cv_item_main && data instanceof AppBean) {
                final AppBean app = (AppBean) data;
                final CardView cardView = (CardView) view;
                cardView.setData(app);
                // Toggling the flag on the bean keeps the expanded state across view reuse. The
                // whole list is notified because the card's height changes.
                cardView.onExpandListener = new ExpandableCardContentView.OnExpandListener() {
                    @Override
                    public void onExpandChanged() {
                        // 折叠和扩展条目
                        app.setExpand(!app.isExpand());
                        mainAdapter.notifyDataSetChanged();
                    }
                };
                return true;
            }

            // 分割线
            if (view.getId() == R.id.list_divider_ll_title && data instanceof String) {
                // The data is a color string such as "#F2F2F2". Color.parseColor throws
                // IllegalArgumentException for a string it can't parse.
                view.setBackgroundColor(Color.parseColor((String) data));
                return true;
            }

            if (view.getId() == R.id.rv_recommend_list && data instanceof List) {
                RecyclerView recommendList = (RecyclerView) view;
                recommendAdapter = recommendList.getAdapter();
                // 数据未变时仅刷新
                if (recommendAdapter != null && data == ((MultiItemAdapter) recommendAdapter).getData()) {
                    recommendAdapter.notifyDataSetChanged();
                    return true;
                }

                recommendList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                recommendAdapter = createRecommendAdapter((List<AppBean>) data);
                recommendList.setAdapter(recommendAdapter);
                return true;
            }

            return false;
        }
    };

    /**
     * Registers for app state changes and for eight broadcast actions, each of which is handled in
     * actionReceiver. Both registrations are undone in onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appManager = application.nativeAppManager;
        redDotManager = application.redDotManager;

        appManager.addOnAppStateChangeListener(appStateListener);
        BroadcastHelper.register(actionReceiver,
                "com.prirarix.whistle.action_receive_service_manager_edit", "com.prirarix.whistle.action_card_add_state_changed_4_main",
                "com.prirarix.whistle.app_is_new_info_changed", "com.prirarix.whistle.action_receive_hide_card",
                "com.prirarix.whistle.action_receive_hide_recommend_app", "com.prirarix.whistle.action_receive_app_disable",
                "RED_DOT_STATE_CHANGED", "com.prirarix.whistle.action_receive_recommend_app_setting_change"
        );
    }

    /**
     * Inflates the layout and builds the title bar, the header banner and the list adapter. It
     * starts the banner, favorites and card loads at once, and the user and authority loads 1500
     * ms later.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_main, null);
        initContentView();
        titleLeftPanel = rootView.findViewById(R.id.main_title_left_panel);
        titleLeftPanel.setOnClickListener(searchClickListener);
        titleRightPanel = rootView.findViewById(R.id.main_title_right_panel);
        titleRightPanel.setOnClickListener(moreClickListener);

        final RelativeLayout center_content_view = (RelativeLayout) rootView.findViewById(R.id.main_title_center_view);
        View center_view = null;
        CustomTitleBarBean ex_field = null;
        if (application.schoolConfig != null) {
            ex_field = application.schoolConfig.getEx_field();
        }
        // A missing school config or ex_field maps to the empty string, which falls through to the
        // default logo. Switching on a null String would throw NullPointerException.
        switch (ex_field != null ? ex_field.getSchool_top_flag() : "") {
            // Shows a logo plus the school name, both taken from the "schoollogo" entry of
            // school_top_url.
            case "schoollogo":
                Map<String, CustomTitleBarBean.TitleInfoBean> topUrl = application.schoolConfig.getEx_field().getSchool_top_url();
                CustomTitleBarBean.TitleInfoBean titleInfoBean = topUrl.get("schoollogo");
                String url = titleInfoBean.getImg();
                String text = titleInfoBean.getWords();
                center_view = LayoutInflater.from(activity).inflate(R.layout.title_content_logo_name, null);
                ImageView iv_school_logo = (ImageView) center_view.findViewById(R.id.iv_title_school_logo);
                TextView tv_school_name = (TextView) center_view.findViewById(R.id.tv_title_school_name);
                ImageLoaderUtils.displayImage(iv_school_logo, url, ImageLoaderUtils.SCHOOL_LOGO_OPTIONS);
                tv_school_name.setText(text);
                break;
            // Shows a single image, stretched with FIT_XY to fill the whole center area.
            case "customer":
                topUrl = application.schoolConfig.getEx_field().getSchool_top_url();
                url = topUrl.get("customer").getImg();
                ImageView iv_customer = new ImageView(activity);
                center_view = iv_customer;
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                );
                iv_customer.setLayoutParams(lp);
                iv_customer.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoaderUtils.displayImage(iv_customer, url, ImageLoaderUtils.TITLE_IMAGE_OPTIONS);
                break;
            case "default":
            default:
                center_view = IphoneTitleBar.createLogoView(activity, R.drawable.icon_first_page_logo);
                break;
        }

        center_content_view.addView(center_view);
        headerView = this.inflater.inflate(R.layout.header_main, null);
        adBanner = (ADBannerView) headerView.findViewById(R.id.ad_banner);
        // The banner height is half the first value returned by getScreenSize(). For example, 1080
        // gives 540 px.
        adBanner.getLayoutParams().height = DensityUtils.getScreenSize()[0] / 2;
        adBanner.requestLayout();
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.vsf_refresh);
        refreshLayout.setColorSchemeResources(R.color.pull_refresh_color_1);
        refreshLayout.setOnRefreshListener(new HomePageRefresher(activity, this, refreshLayout));

        listView = (ListView) rootView.findViewById(R.id.lv_main);
        // The header is added before setAdapter, which older Android versions require for a
        // ListView.
        listView.addHeaderView(headerView);

        // These two maps pair each row layout with the item-map keys it reads and the view ids
        // those keys fill, position by position. For example, "rowData" goes to app_item_main.
        Map<Integer, String[]> layoutKeyMaps = new HashMap<>();
        layoutKeyMaps.put(itemLayouts[0], appRowKeys);
        layoutKeyMaps.put(itemLayouts[1], recommendKeys);
        layoutKeyMaps.put(itemLayouts[2], cardKeys);
        layoutKeyMaps.put(itemLayouts[3], dividerKeys);
        layoutKeyMaps.put(itemLayouts[4], emptyKeys);
        layoutKeyMaps.put(itemLayouts[5], storeKeys);
        layoutKeyMaps.put(itemLayouts[6], titleKeys);

        Map<Integer, int[]> layoutIdMaps = new HashMap<>();
        layoutIdMaps.put(itemLayouts[0], appRowIds);
        layoutIdMaps.put(itemLayouts[1], recommendIds);
        layoutIdMaps.put(itemLayouts[2], cardIds);
        layoutIdMaps.put(itemLayouts[3], dividerIds);
        layoutIdMaps.put(itemLayouts[4], emptyIds);
        layoutIdMaps.put(itemLayouts[5], storeIds);
        layoutIdMaps.put(itemLayouts[6], titleIds);
        mainAdapter = new ContactListAdapter(activity, displayList, itemLayouts, layoutKeyMaps, layoutIdMaps, ImageLoaderUtils.DEFAULT_OPTIONS);

        mainAdapter.viewBinder = itemBinder;
        listView.setAdapter(mainAdapter);

        // 设置广告条
        loadCarouselGallery();
        // 显示应用
        loadFavoriteApps(true);
        //显示卡片
        loadHomeCards();

        // Both delayed loaders return early without counting a request when their precondition
        // fails.
        application.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMyInfo();
                loadAuthority();
            }
        }, 1500);

        return rootView;
    }

    /******************************************** 请求网络数据 ********************************************/

    public void loadMyInfo() {
        // Skips the request when the current user is the shared default user object. This is a
        // reference comparison, and loadingCount is not touched in that case.
        UserBean user = application.getCurrentUser();
        if (user == UserBean.getDefaultUser()) {
            return;
        }

        loadingCount++;
        // On success, the returned profile replaces the current user through updateUserInfo.
        WhistleHttpApi.getInstance(activity).getUserInfo(application.getCurrentUser().getUser_id(), new ResponseCallback<DataObject<UserLoginResult>>() {
            @Override
            public void onResult(HttpTask<DataObject<UserLoginResult>> task) {
                onRequestFinished();
                DataObject<UserLoginResult> response = task.result;
                if (!response.isOk()) {
                    LogUtils.d("refresh", "get my changed info failed : error code is " + task.result.getStatus() + " and error msg is " + task.result.getMsg());
                    return;
                }
                updateUserInfo(response.getData());
                LogUtils.d("refresh", "get my changed info succeed");
            }
        });
    }

    public void loadAuthority() {
        // Without a network, no request is made and the count is not changed.
        if (!WhistleUtils.isNetworkAvailable(application)) {
            return;
        }

        loadingCount++;
        WhistleHttpApi.getInstance().getUsrAuthority(0, new ResponseCallback<DataObject<AuthorityListBean>>() {
            @Override
            public void onResult(HttpTask<DataObject<AuthorityListBean>> task) {
                onRequestFinished();
                // Unlike the other loaders, this one handles a null result.
                if (task.result == null || !task.result.isOk()) {
                    LogUtils.d("refresh", "get user authority failed : " + (task.result == null ? "no result"
                            : "error code is " + task.result.getStatus() + " and error msg is " + task.result.getMsg()));
                    return;
                }

                LogUtils.d("refresh", "get authority succeed");
                AuthorityListBean authorityListBean = task.result.getData();
                // A flag equal to 1 turns chat or notice publishing on. Any other value turns it
                // off.
                boolean isChatOpen = authorityListBean.getFlag() == 1;
                boolean isNoticeOpen = authorityListBean.getIsAuthor() == 1;
                application.setAuthority(isChatOpen, isNoticeOpen, authorityListBean.canSendSMS());
                WhistleUtils.saveSmsTemplate(authorityListBean.getSms_template_flag(), authorityListBean.getSms_template_text());
                application.smsUrlFlag = authorityListBean.getSms_url_flag();
                application.setSendSMSOpen(authorityListBean.isSendSMSOpen());
            }
        });
    }

    public void loadCarouselGallery() {
        // Counted before the request is made. The callback decrements the count first, whatever
        // the outcome.
        loadingCount++;
        WhistleHttpApi.getInstance().getCarouselGallery(new ResponseCallback<DataObject<GetCarouselGalleryResultBean>>() {
            @Override
            public void onResult(HttpTask<DataObject<GetCarouselGalleryResultBean>> task) {
                onRequestFinished();
                DataObject<GetCarouselGalleryResultBean> response = task.result;
                if (!response.isOk()) {
                    LogUtils.d("refresh", "get carousel gallery failed : error code is " + task.result.getStatus() + " and error msg is " + task.result.getMsg());
                    if (!WhistleUtils.isNetworkAvailable(activity)) {
                        CustomToast.makeText(activity.getString(R.string.network_Unavailable), Toast.LENGTH_SHORT).show();
                    }
                    // On failure, the banner falls back to the last successful response, which the
                    // success path below caches as JSON under key_main_gallery_list.
                    String json = AppPreferences.getString("key_main_gallery_list", "");
                    if (!TextUtils.isEmpty(json)) {
                        GetCarouselGalleryResultBean resultBean = WhistleUtils.GSON.fromJson(json, GetCarouselGalleryResultBean.class);
                        // 设置轮播图初始化数据
                        adBanner.setData(resultBean.getCarousel_gallery());
                        adBanner.start();
                    }
                    return;
                }

                GetCarouselGalleryResultBean data = response.getData();
                if (data == null) {
                    CustomToast.makeText("", Toast.LENGTH_SHORT).show();
                } else {
                    // Each successful response overwrites that cache before the banner is updated.
                    AppPreferences.putString("key_main_gallery_list", WhistleUtils.GSON.toJson(data));
                    // 设置轮播图初始化数据
                    adBanner.setData(data.getCarousel_gallery());
                    adBanner.start();
                }

                LogUtils.d("refresh", "get carousel gallery succeed");
            }
        });
    }

    public void loadFavoriteApps(final boolean rebuildRecommend) {
        // rebuildRecommend is passed through to showFavoriteApps. True recomputes the recommend
        // row from the new data; false keeps the existing row object.
        loadingCount++;
        WhistleHttpApi.getInstance().getFavoriteList(999999, new ResponseCallback<DataObject<GetAllFavoriteResultBean>>() {
            @Override
            public void onResult(HttpTask<DataObject<GetAllFavoriteResultBean>> task) {
                onRequestFinished();
                DataObject<GetAllFavoriteResultBean> dataObject = task.result;
                if (!dataObject.isOk()) {
                    LogUtils.d("refresh", "get all favorite apps failed : error code is " + task.result.getStatus() + " and error msg is " + task.result.getMsg());
                    // On failure, falls back to the JSON that showFavoriteApps saved under
                    // key_main_app_list. Malformed JSON is printed and leaves the list unchanged.
                    String json = AppPreferences.getString("key_main_app_list", "");
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            GetAllFavoriteResultBean resultBean = WhistleUtils.GSON.fromJson(json, GetAllFavoriteResultBean.class);
                            showFavoriteApps(resultBean, rebuildRecommend);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }

                GetAllFavoriteResultBean resultBean = dataObject.getData();
                showFavoriteApps(resultBean, rebuildRecommend);

                LogUtils.d("refresh", "get all favorite apps succeed");
            }
        });
    }

    public void loadHomeCards() {
        loadingCount++;
        WhistleHttpApi.getInstance().collectCard(new ResponseCallback<DataObject<CardListResultBean>>() {
            @Override
            public void onResult(HttpTask<DataObject<CardListResultBean>> task) {
                onRequestFinished();
                DataObject<CardListResultBean> response = task.result;
                if (!response.isOk()) {
                    LogUtils.d("refresh", "get home card list failed : error code is " + task.result.getStatus() + " and error msg is " + task.result.getMsg());
                    // Status 404 shows the network-unavailable text. Any other failure passes an
                    // empty tip.
                    String tip = "";
                    if (response.getStatus() == 404) {
                        // 没有网络
                        tip = activity.getResources().getString(R.string.network_Unavailable);
                    }

                    CustomToast.showText(tip);

                    // 从缓存加载
                    CardListResultBean cardListResultBean = application.cardManager.getCachedCardList();
                    if (cardListResultBean != null) {
                        showCardList(cardListResultBean);
                    }

                    return;
                }
                CardListResultBean cardListResultBean = task.result.getData();
                showCardList(cardListResultBean);
                LogUtils.d("refresh", "get home card list succeed");
            }
        });
    }


    /******************************************** 刷新列表 ********************************************/

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action is handled on its own. App-list edits and disabled apps reload favorites
            // with the recommend row rebuilt, and card changes reload the cards.
            if ("com.prirarix.whistle.action_receive_service_manager_edit".equals(intent.getAction())) {
                loadFavoriteApps(true);
            } else if ("com.prirarix.whistle.action_card_add_state_changed_4_main".equals(intent.getAction())) {
                loadHomeCards();
            } else if ("com.prirarix.whistle.app_is_new_info_changed".equals(intent.getAction())) {
                // Without favorite apps the empty view stands in for the app section.
                if (appCenterBean != null) {
                    // Lowers the app-center new count by one for each broadcast. The binder shows
                    // the red dot while the count is above 0.
                    appCenterBean.setNewApp(appCenterBean.getIsNewApp() - 1);
                    mainAdapter.notifyDataSetChanged();
                }
            } else if ("com.prirarix.whistle.action_receive_hide_card".equals(intent.getAction())) {
                // The "data" extra holds the id of the card to hide. hideCard deletes it on the
                // server before removing it locally.
                String appId = (String) intent.getSerializableExtra("data");
                hideCard(appId);
            } else if ("com.prirarix.whistle.action_receive_hide_recommend_app".equals(intent.getAction())) {
                // Stores state 111 and the close time in whole seconds; for example, 5000123 ms
                // becomes 5000. shouldShowRecommend reads the state on the next build.
                AppPreferences.putInt("SP_KEY_MAIN_RECOMMEND_STATE", 111);
                // 保存关闭时间
                AppPreferences.putLong("sp_key_main_recommend_state_close_time", System.currentTimeMillis() / 1000);
                hideRecommendSection();
            } else if ("RED_DOT_STATE_CHANGED".equals(intent.getAction())) {
                // 更新应用红点
                int isNew = redDotManager.hasNewApp() ? 1 : 0;
                if (appCenterBean != null) {
                    appCenterBean.setNewApp(isNew);
                    mainAdapter.notifyDataSetChanged();
                }
            } else if ("com.prirarix.whistle.action_receive_recommend_app_setting_change".equals(intent.getAction())) {
                // 更新推荐应用设置
                if (AppPreferences.getInt("SP_KEY_MAIN_RECOMMEND_STATE", 110) == 112) {
                    // 隐藏推荐应用区
                    hideRecommendSection();
                } else {
                    if (recommendItem == null || baseList.indexOf(recommendItem) == -1) {
                        // 显示推荐应用区
                        buildRecommendSection(favoriteResult);
                        refreshList();
                    }
                }
            } else if ("com.prirarix.whistle.action_receive_app_disable".equals(intent.getAction())) {
                // 禁用应用时更新列表
                loadFavoriteApps(true);
            }
        }
    };

    private void hideRecommendSection() {
        // Does nothing when the row isn't displayed. Otherwise it removes the row from both lists,
        // so a later refreshList, which rebuilds displayList from baseList, doesn't bring it back.
        if (recommendItem == null || displayList.indexOf(recommendItem) == -1) {
            return;
        }
        baseList.remove(recommendItem);
        displayList.remove(recommendItem);
        updateDividers();
        mainAdapter.notifyDataSetChanged();
    }

    private void updateUserInfo(UserLoginResult result) {
        // The fetched profile replaces the current user. verify and skey are first copied from the
        // current user so they survive the swap.
        UserBean user = result.getMy_info();
        user.setVerify(application.getCurrentUser().getVerify());
        user.setSkey(application.getCurrentUser().getSkey());
        application.setUser(user);
        BroadcastHelper.send("");
    }

    /**
     * Reacts to app changes made elsewhere. Both handled callbacks reload favorites with
     * rebuildRecommend false, which keeps the existing recommend row and its order.
     */
    private NativeAppManager.OnAppStateChangeListener appStateListener = new NativeAppManager.OnAppStateChangeListener() {
        @Override
        public void onCollectChanged(String appId, boolean isCollected) {
            if (appId != null) {
                // 更新推荐列表
                updateFavoriteState(appId, isCollected);
                // 通知应用列表更新
                loadFavoriteApps(false);
            }
        }

        @Override
        public void onAppInfoChanged(AppBean bean, boolean unUseful) {

        }

        @Override
        public void onAppListChanged(String appId, boolean isUninstalled) {
            if (appId != null) {
                // 通知应用列表更新
                loadFavoriteApps(false);
            }
        }
    };

    private void hideCard(final String appId) {
        // Requires a network. The card is removed locally only after the server confirms the
        // delete.
        if (!WhistleUtils.checkNetwork(activity)) {
            return;
        }

        showLoading(1);
        LoadingResponseCallback<DataObject<Object>> callback = new LoadingResponseCallback<DataObject<Object>>(loadingView) {
            @Override
            public void onSuccess(HttpTask<DataObject<Object>> task) {
                super.onSuccess(task);
                removeCard(appId);
            }

            @Override
            public void onFailure(HttpTask<DataObject<Object>> task) {
                // Hides the loading view here, since the 60082 branch doesn't call
                // super.onFailure.
                if (MainPageFragment.this.loadingView != null) {
                    MainPageFragment.this.loadingView.hide();
                }

                // Status 60082 shows the app-unavailable dialog, whose button reloads the cards.
                // Any other status gets the callback's default failure handling.
                if (task.result.getStatus() == 60082) {
                    AppAvailabilityUtils.showAppUnavailableDialog(MainPageFragment.this.context, appId, new ThrottleClickListener() {
                        @Override
                        public void onContinuousClick(View v) {
                            loadHomeCards();
                        }
                    });
                } else {
                    super.onFailure(task);
                }
            }
        };
        callback.loadingOnly = true;
        callback.errorMessage = "";
        WhistleHttpApi.getInstance().delCard(appId, callback);
    }

    /**
     * 加载完成时回调
     */
    public void onRequestFinished() {
        // For example, the three loads started in createContentView raise the count to 3, and the
        // spinner stops only when the third callback brings it back to 0. The check is for exactly
        // 0, so it depends on each request being counted once and finished once.
        loadingCount--;
        if (loadingCount == 0) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * 搜索按钮监听
     */
    private OnClickListener searchClickListener = new ThrottleClickListener(500) {
        @Override
        public void onContinuousClick(View v) {
            // Navigates by ARouter route path with no extras attached.
            Postcard postcard = ARouter.getInstance().build("/core/main/search");
            postcard.navigation();
        }
    };

    /**
     * 更多按钮监听
     */
    private OnClickListener moreClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The same button toggles the popup. Analytics event "020" is logged only when the
            // popup opens.
            if (morePopup != null && morePopup.isShowing()) {
                morePopup.dismiss();
            } else {
                showMorePopup();
                AnalyticsUtils.onEvent(activity, "020", AnalyticsUtils.getEventParams());
            }
        }
    };

    /**
     * 显示更多弹窗
     */
    private void showMorePopup() {
        // The popup is built on first use and then reused. Only the notice entry's visibility, the
        // panel position and the animation are redone on each show.
        if (morePopup == null) {
            View popview = LayoutInflater.from(activity).inflate(R.layout.popup_first_page_more, null, false);
            morePopup = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
            morePanel = popview.findViewById(R.id.popup_more_btn_panel);
            sendNoticeView = popview.findViewById(R.id.ll_send_notice);
            View sendChatView = popview.findViewById(R.id.ll_start_chat);
            // The chat entry is only ever made visible here, never hidden, so its starting
            // visibility comes from the layout.
            if ((application.schoolConfig).isChatOpen()) {
                sendChatView.setVisibility(View.VISIBLE);
            }
            View sendQRDecodeView = popview.findViewById(R.id.ll_start_qrdecode);
            View startContactsView = popview.findViewById(R.id.ll_start_contacts);
            View v = popview.findViewById(R.id.pup_panel);
            // The panel's top margin clears the title bar: status bar plus 56 dp, or just 56 dp
            // above API 21. At density 3 with a 72 px status bar, that is 240 px up to API 21 and
            // 168 px on later versions.
            int statusBarHeight = AppAvailabilityUtils.getStatusBarHeight(activity);
            int toolbarHeight = AppAvailabilityUtils.dp2px(56, activity);
            int totalPadding = statusBarHeight + toolbarHeight;
            if (Build.VERSION.SDK_INT > 21) {
                totalPadding = toolbarHeight;
            }
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
            linearLayoutParams.setMargins(0, totalPadding, 0, 0);
            sendNoticeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, NoticePublishActivity.class);
                    startActivity(intent);
                    morePopup.dismiss();
                    AnalyticsUtils.onEvent(activity, "021", AnalyticsUtils.getEventParams());
                }
            });

            sendChatView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ContactsActivity.class);
                    intent.putExtra("start_for", 1);
                    startActivity(intent);
                    morePopup.dismiss();
                    AnalyticsUtils.onEvent(activity, "022", AnalyticsUtils.getEventParams());
                }
            });

            sendQRDecodeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, QRDecodeActivity.class);
                    startActivity(intent);
                    morePopup.dismiss();
                    AnalyticsUtils.onEvent(activity, "023", AnalyticsUtils.getEventParams());
                }
            });

            startContactsView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ContactsActivity.class);
                    startActivity(intent);
                    morePopup.dismiss();
                    AnalyticsUtils.onEvent(activity, "112", AnalyticsUtils.getEventParams());
                }
            });

            // 点击popview隐藏
            popview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    morePopup.dismiss();
                }
            });

            // Measured with unspecified size and pulled up by its own height, so it starts fully
            // above its slot. The animation below slides it down by that same height.
            morePanel.measure(0, 0);
            final int measuredHeight = morePanel.getMeasuredHeight();
            linearLayoutParams = (LinearLayout.LayoutParams) morePanel.getLayoutParams();
            linearLayoutParams.topMargin = -measuredHeight;
            morePopup.setAnimationStyle(0);
        }

        // 根据权限显示发布通知入口
        int oldNoticeVisibility = sendNoticeView.getVisibility();
        // The notice entry follows application.canPublishNotice on every show. When its visibility
        // flips, the panel height changes, so the panel is measured again and the negative margin
        // reset; for example, a 300 px panel that loses a 100 px row needs a margin of -200.
        sendNoticeView.setVisibility(application.canPublishNotice ? View.VISIBLE : View.GONE);
        if (oldNoticeVisibility != sendNoticeView.getVisibility()) {
            // 重新设置位置
            morePanel.measure(0, 0);
            final int measuredHeight = morePanel.getMeasuredHeight();
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) morePanel.getLayoutParams();
            linearLayoutParams.topMargin = -measuredHeight;
        }

        // 设置触摸关闭弹框
        morePopup.setOutsideTouchable(true);
        // Requires the host activity to be MainActivity. The popup is shown at the top-left of its
        // content view, and touches outside it dismiss it.
        morePopup.showAtLocation(((MainActivity) activity).getContentView(), 0, 0, 0);
        // 动画显示
        final int measuredHeight = morePanel.getMeasuredHeight();
        // Over 200 ms the translation goes from 0 to the measured height with deceleration,
        // exactly cancelling the negative margin at the end.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                morePanel.setTranslationY(value * measuredHeight);
            }
        });
        animator.start();
    }

    private RecyclerView.Adapter createRecommendAdapter(final List<AppBean> data) {
        // A single delegate handles every item, since isForViewType always returns true.
        RecyclerView.Adapter adapter = new MultiItemAdapter<AppBean>(activity, data);
        ((MultiItemAdapter<AppBean>) adapter).addItemDelegate(new ItemDelegate<AppBean>() {
            @Override
            public int getLayoutId() {
                return R.layout.item_recommend_app_item;
            }

            @Override
            public void convert(ViewHolder holder, AppBean appBean, int position) {
                LinearLayout rootLayout = (LinearLayout) holder.getView(R.id.ll_recommend_app_root);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) rootLayout.getLayoutParams();
                // Puts 12 dp before the first item and 6 dp between the others. The margin is set
                // on every bind because holders are reused across positions.
                lp.leftMargin = DensityUtils.dip2px(activity, position == 0 ? 12 : 6);
                rootLayout.requestLayout();
                ImageLoaderUtils.displayImage((ImageView) holder.getView(R.id.iv_recommend_app_icon), appBean.getIcon(), ImageLoaderUtils.APP_ICON_OPTIONS);
                holder.setText(R.id.tv_recommend_app_name, appBean.getApp_name());
                // The add button's selected state mirrors the app's collection flag.
                // RecommendCollectListener updates it after a collect call.
                holder.setSelected(R.id.btn_recommend_app_add, appBean.isCollection());
                holder.setOnClickListener(R.id.ll_recommend_app_root, new AppClickListener(activity, appBean));
                holder.setOnClickListener(R.id.btn_recommend_app_add, new RecommendCollectListener(appBean, activity, application.nativeAppManager));
            }

            @Override
            public boolean isForViewType(AppBean appBean) {
                return true;
            }
        });

        return adapter;
    }

    /**
     * 更新条目分割线
     */
    private void updateDividers() {
        // The empty placeholder and the app store entry show their bottom divider only when at
        // least one card follows. The recommend row always shows its divider.
        boolean hasCard = cardItems.size() > 0;
        if (emptyItem != null) {
            emptyItem.put(emptyKeys[1], hasCard);
        }

        if (appStoreItem != null) {
            appStoreItem.put(storeKeys[1], hasCard);
        }

        if (recommendItem != null) {
            recommendItem.put(recommendKeys[2], true);
        }
    }

    /**
     * 更新推荐应用收藏状态
     */
    private void updateFavoriteState(String appId, boolean isCollected) {
        // Finds the first recommended app with the given id, updates its flag and redraws the
        // horizontal list. With no match, nothing changes.
        if (recommendItem == null) {
            return;
        }
        List<AppBean> data = (List<AppBean>) recommendItem.get(recommendKeys[0]);
        for (AppBean bean : data) {
            if (bean.getApp_id().equals(appId)) {
                bean.setIscollection(isCollected);
                recommendAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    private void buildRecommendSection(GetAllFavoriteResultBean resultBean) {
        // Sets recommendItem to null when the result is missing, when the stored state hides the
        // row, or when there are no recommended apps.
        if (resultBean == null || !shouldShowRecommend()) {
            recommendItem = null;
            return;
        }
        List<AppBean> recommendData = resultBean.getRecommend().getList_data();
        if (recommendData == null || recommendData.size() == 0) {
            recommendItem = null;
            return;
        }
        // 把未收藏的排在前面
        List<AppBean> collectedApps = new ArrayList<>();
        List<AppBean> unCollectedApps = new ArrayList<>();
        // This is a stable partition. For example, [A collected, B, C collected, D] becomes [B, D,
        // A, C].
        for (AppBean bean : recommendData) {
            if (bean.isCollection()) {
                collectedApps.add(bean);
            } else {
                unCollectedApps.add(bean);
            }
        }
        // 全部收藏，则直接不显示该模组
        if (unCollectedApps.isEmpty()) {
            return;
        }

        // 排序
        recommendData.clear();
        recommendData.addAll(unCollectedApps);
        recommendData.addAll(collectedApps);

        // 构建数据
        View.OnClickListener menuClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuPopupUtils.showMenu(activity, v, null, 1);
            }
        };
        recommendItem = new HashMap<>();
        recommendItem.put(recommendKeys[0], recommendData);
        recommendItem.put(recommendKeys[1], menuClick);
        recommendItem.put("itemType", 1);
        // Inserted at index 0 so the row sits above the title and the apps.
        baseList.add(0, recommendItem);
    }

    private boolean shouldShowRecommend() {
        // Stored states: 112 never shows the row, 111 shows it again only once new apps exist, and
        // any other value, including the default 110, shows it.
        int recommendState = AppPreferences.getInt("SP_KEY_MAIN_RECOMMEND_STATE", 110);
        if (recommendState == 112) {
            return false;
        }
        // Reads favoriteResult, so a result must already be stored. showFavoriteApps stores it
        // before calling buildRecommendSection.
        GetAllSchoolAppResultBean schoolRecommend = favoriteResult.getRecommend();
        // 用户已经关闭，根据新应用调整显示状态
        if (recommendState == 111) {
            if (schoolRecommend.getNew_count() == 0) {
                return false;
            }
            // 清除关闭记录
            AppPreferences.putInt("SP_KEY_MAIN_RECOMMEND_STATE", 110);
            AppPreferences.remove("sp_key_main_recommend_state_close_time");
        }
        // 是否全部收藏另外处理
        return true;
    }

    private void buildAppSection(List<AppBean> data) {
        // Appends the app-center entry to the end of the given list, which changes that list, then
        // groups the entries into rows of four. For example, 6 apps plus the center make 7
        // entries, giving rows of 4 and 3.
        appCenterBean = AppBean.getAppCenterInfo(activity);
        int systemHasNew = redDotManager.hasNewApp() ? 1 : 0;
        appCenterBean.setNewApp(systemHasNew);
        data.add(appCenterBean);
        // 构建数据，每一行为一个List
        for (int i = 0; i < data.size(); i += 4) {
            // 构建一行数据
            List<AppBean> row = new ArrayList<>(4);
            for (int j = 0; j < 4; j++) {
                int index = i + j;
                if (index >= data.size()) {
                    break;
                }
                row.add(data.get(index));
            }

            Map<String, Object> item = new HashMap<>();
            item.put(appRowKeys[0], row);
            item.put(appRowKeys[1], true);
            item.put("itemType", 0);
            baseList.add(item);
        }
        // The app store entry always follows the last app row.
        appStoreItem = new HashMap<>();
        appStoreItem.put(storeKeys[0], appCenterClickListener);
        appStoreItem.put("itemType", 5);
        baseList.add(appStoreItem);
    }

    public void showFavoriteApps(GetAllFavoriteResultBean resultBean, boolean rebuildRecommend) {
        // Rebuilds baseList in order: recommend row, title, then the apps or the placeholder. The
        // result is cached as JSON for the offline fallback in loadFavoriteApps.
        baseList.clear();
        favoriteResult = resultBean;
        // 保存应用列表数据
        AppPreferences.putString("key_main_app_list", WhistleUtils.GSON.toJson(resultBean));

        if (rebuildRecommend) {
            // 显示推荐应用
            buildRecommendSection(resultBean);
        } else {
            // Reusing the existing row object keeps its adapter and sort order. The row is
            // re-added only while the stored state still allows it.
            if (recommendItem != null && shouldShowRecommend()) {
                baseList.add(recommendItem);
            }
        }

        List<AppBean> data;// 应用数据
        List<AppBean> mainData;// 首页应用数据
        GetAllSchoolAppResultBean schoolAppBean = resultBean.getCollection();// 学校应用列表数据

        // A missing collection counts as zero apps and leads to the placeholder.
        if (schoolAppBean == null || schoolAppBean.getList_data() == null) {
            redDotManager.appCount = (0);
            data = new ArrayList<>();
            mainData = new ArrayList<>();
        } else {
            redDotManager.appCount = (schoolAppBean.getCount());
            data = schoolAppBean.getList_data();
            mainData = schoolAppBean.getMain_data() == null ? new ArrayList<AppBean>() : schoolAppBean.getMain_data();
        }

       {
            // 显示大标题
            Map<String, Object> title = new HashMap<>();
            title.put("itemType", 6);
            baseList.add(title);
        }
        // Whether the placeholder is shown depends on list_data, while the rows are built from
        // main_data.
        if (data.isEmpty()) {
            emptyItem = new HashMap<>();
            emptyItem.put(emptyKeys[0], appCenterClickListener);
            emptyItem.put("itemType", 4);
            baseList.add(emptyItem);
        } else {
            buildAppSection(mainData);
        }

        refreshList();
    }

    /**
     * Opens the app center. Both the placeholder and the app store entry use this listener.
     */
    private View.OnClickListener appCenterClickListener = new ThrottleClickListener(1000) {
        @Override
        public void onContinuousClick(View v) {
            Intent intent = new Intent(context, AppCenterActivity.class);
            context.startActivity(intent);
        }
    };

    public void showCardList(CardListResultBean cardListResultBean) {
        // Clears the card manager's in-memory list, its data map and their preference entries
        // before storing and saving the new list.
        application.cardManager.cardList = null;
        AppPreferences.remove("key_card_app_list");
        application.cardManager.cardDataMap.clear();
        AppPreferences.remove("key_card_data_list");
        CardManager cardManager = application.cardManager;
        cardManager.cardList = cardListResultBean;
        cardManager.saveCardList();
        cardItems.clear();
        List<AppBean> list_data = cardListResultBean.getList_data();
        // Every card gets a divider except the last; for 3 cards the flags are true, true, false.
        for (int i = 0; i < list_data.size(); i++) {
            Map<String, Object> item = new HashMap<>();
            AppBean appBean = list_data.get(i);
            item.put(cardKeys[0], appBean);
            item.put(cardKeys[1], i != list_data.size() - 1);
            item.put("itemType", 2);
            cardItems.add(item);
        }

        // The manage entry is hidden when the server total is 0.
        int showManagerView = cardListResultBean.getTotal() == 0 ? View.GONE : View.VISIBLE;
        // The footer is inflated and added only on the first call. Later calls change only the
        // manage entry's visibility.
        if (listView.getFooterViewsCount() != 0) {
            // 刷新卡片管理入口
            footerView.findViewById(R.id.ll_main_manager_card).setVisibility(showManagerView);
        } else {
            // 添加卡片管理入口
            footerView = inflater.inflate(R.layout.footer_main_card_manager, null);
            View managerView = footerView.findViewById(R.id.ll_main_manager_card);
            managerView.setVisibility(showManagerView);
            managerView.setOnClickListener(this);
            // The support wording row is shown only when its string resource is non-empty.
            boolean wordingEmpty = TextUtils.isEmpty(getString(R.string.main_footer_support_wording));
            boolean showWording = !wordingEmpty;
            if (showWording) {
                TextView textView = (TextView) footerView.findViewById(R.id.tv_main_footer_support);
                textView.setVisibility(View.VISIBLE);
            }
            listView.addFooterView(footerView);
        }
        refreshList();
    }

    private void refreshList() {
        // updateDividers runs first because its flags depend on cardItems and are read when the
        // adapter binds the rows.
        updateDividers();
        displayList.clear();
        displayList.addAll(baseList);
        displayList.addAll(cardItems);
        mainAdapter.notifyDataSetChanged();
    }

    public void removeCard(String appId) {
        // Removes the first card with this id from the list, from the cached card data keyed by
        // card URL, and from the card manager's list, saving each. The loop breaks right after the
        // removal, because continuing an enhanced for loop over a list changed outside its
        // iterator would throw ConcurrentModificationException.
        for (Map<String, Object> itemMap : cardItems) {
            AppBean cardInfo = (AppBean) itemMap.get(cardKeys[0]);
            if (cardInfo.getApp_id().equals(appId)) {
                cardItems.remove(itemMap);
                refreshList();
                CardManager cardManager = application.cardManager;
                String cardUrl = cardInfo.getCard_url();
                if (cardManager.cardDataMap.containsKey(cardUrl)) {
                    cardManager.cardDataMap.remove(cardUrl);
                }
                cardManager.saveCardDataMap();
                // 同步移除缓存的卡片
                List<AppBean> cachedCards = application.cardManager.cardList.getList_data();
                if (cachedCards != null && cachedCards.size() > 0) {
                    AppBean cachedCard = null;
                    for (AppBean card : cachedCards) {
                        if (card.getApp_id().equals(cardInfo.getApp_id())) {
                            cachedCard = card;
                            break;
                        }
                    }
                    if (cachedCard != null) {
                        cachedCards.remove(cachedCard);
                        application.cardManager.saveCardList();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the footer's manage-cards entry has this fragment as its listener, so every click
        // here opens card management.
        Intent intent = new Intent(activity, CardManageActivity.class);
        startActivity(intent);
        AnalyticsUtils.onEvent(activity, "075", AnalyticsUtils.getEventParams());
    }

    @Override
    public void onResume() {
        super.onResume();
        adBanner.start();
        // Shows the first-run guide under the more button. The preference is written only when the
        // guide is dismissed, and until then guideShown stops repeats within this instance.
        if (!SettingsPrefs.getBoolean("is_show_guide_main", false) && !guideShown) {
            // Adding 0.5 rounds the dimension to the nearest pixel; for example, 40.6 becomes 41.
            int topMargin = (int) (activity.getResources().getDimension(R.dimen.popup_guide_main_margin_top) + 0.5);
            GuidePopup.show(activity, titleRightPanel, GuidePopup.MAIN_MORE, topMargin, false, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    SettingsPrefs.putBoolean("is_show_guide_main", true);
                }
            });
            guideShown = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops every pending callback and message on the banner's handler. onResume calls start
        // again.
        adBanner.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in onCreate.
        appManager.removeOnAppStateChangeListener(appStateListener);
        BroadcastHelper.unregister(actionReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes the more popup and consumes the press.
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
            return true;
        }
        return super.onBackPressed();
    }

    // 推荐应用收藏监听
    final class RecommendCollectListener extends AppCollectListener {
        public RecommendCollectListener(AppBean app, Context context, NativeAppManager appManager) {
            super(app, context, appManager);
        }

        @Override
        public void updateView() {
            super.updateView();
            // Keeps the add button's selected state in step with the app's collection flag after
            // the base update.
            targetView.setSelected(app.isCollection());
        }

        @Override
        public void onCollectFailed(DataObject<Object> dataObject) {
            // Status 60082 shows the app-unavailable dialog, whose button reloads favorites with a
            // rebuilt recommend row. Any other failure shows a toast with the server message.
            if (dataObject.getStatus() == 60082) {
                AppAvailabilityUtils.showAppUnavailableDialog(MainPageFragment.this.context, app.getApp_id(), new ThrottleClickListener() {
                    @Override
                    public void onContinuousClick(View v) {
                        loadFavoriteApps(true);
                    }
                });
                return;
            }

            String tip = MainPageFragment.this.context.getString(R.string.operation_failed_with_reason, dataObject.getMsg());
            CustomToast.makeText(tip, Toast.LENGTH_SHORT).show();
        }
    }
}
