/*
 * Backs the app home page: a promotional image carousel, a latest-notice panel, a grid of the
 * user's apps with an app-center tile, and a title bar with avatar, unread dot and a contacts
 * link. onCreate restores the saved app list from SharedPreferences and starts a network refresh;
 * onCreateView builds the views, registers broadcast receivers and fills the grid; onDestroy
 * undoes the listener and receiver registrations. Callback and listener objects receive this
 * fragment and reach back through package-level fields and static helpers such as
 * onRequestFinished, showLatestNotice and setupGallery. The carousel is driven by galleryHandler,
 * whose message 1 is posted 3.5 s ahead from onResume, setupGallery and onRequestFinished, and
 * removed in onPause and onDestroy.
 */
package com.prirarix.whistle.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.app.manager.LocalAppInfoManager;
import com.prirarix.whistle.app.manager.LocalAppInfoTypeToken;
import com.prirarix.whistle.common.manager.NativeAppManager;
import com.prirarix.baselib.view.BaseActivity;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.CarouselGalleryBean;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.entity.NoticeContentBean;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.http.CollectionTypeToken;
import com.prirarix.whistle.http.GalleryTypeToken;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.http.HttpManager;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.utils.BroadcastUtils;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.DisplayUtils;
import com.prirarix.whistle.utils.ListItemBinder;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.utils.StringUtils;
import com.prirarix.baselib.util.TimeUtils;
import com.prirarix.whistle.common.widget.WhistleGridView;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.widget.AnanViewPager;
import com.prirarix.whistle.common.widget.CustomHeadView;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.widget.MapListAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.prirarix.whistle.common.app.BaseFragment;

/**
 * onCreate must run before onCreateView, because onCreateView reads app, screenWidth and
 * localApps, which onAttach and onCreate set.
 */
public class MainPageFragment extends BaseFragment {
	static final String TAG = MainPageFragment.class.getSimpleName();

	/**
	 * 使用固定滚动时长的 Scroller
	 */
	public final class FixedSpeedScroller extends Scroller {

		private int scrollDuration = 1500;// 规定好 1.5s 动画持续时间

		public FixedSpeedScroller(Context context) {
			super(context);
		}

		/**
		 * The caller's duration is discarded, so every page change ViewPager starts lasts
		 * scrollDuration (1500 ms), whether it comes from a swipe settle or from setCurrentItem.
		 */
		@Override
		public final void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			// 调用父类的startScroll, 使用scrollDuration
			super.startScroll(startX, startY, dx, dy, scrollDuration);
		}

		/**
		 * The four-argument form is routed to the same fixed duration instead of Scroller's own
		 * default.
		 */
		@Override
		public final void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, scrollDuration);
		}
	}

	LocalAppInfoManager localAppInfoManager = null;
	private WhistleGridView appGrid = null;
	public ImageView menuHeadView;
	public CustomHeadView avatarView;
	public ImageView unreadDot;
	/**
	 * Filled from the per-user cache in onCreate; onCreateView puts the app-center entry at index
	 * 0 if it is not already there.
	 */
	List<AppBean> localApps = new ArrayList<AppBean>();
	/**
	 * Backing list shared with appGridAdapter; buildAppItems clears and refills this same object,
	 * so the adapter never needs a new list reference.
	 */
	List<Map<String, Object>> appItems = new ArrayList<Map<String, Object>>();
	MapListAdapter appGridAdapter = null;
	private int[] itemLayoutIds = { R.layout.fragment_self_item_a };
	/**
	 * Parallel to itemViewIds by index: each map key is bound to the view id at the same position,
	 * e.g. "item_click_p" to R.id.container.
	 */
	String[] itemKeys = { "IMAGE_HEAD_PATH", "name", "item_click",
			"item_click_p", "app_new_tip", "app_center_new_tip" };
	private int[] itemViewIds = { R.id.head, R.id.name, R.id.head_pre,
			R.id.container, R.id.app_new_tip_bg, R.id.app_center_new_tip };
	/**
	 * Set once setupAppGrid has attached the adapter to the grid.
	 */
	boolean adapterReady = false;

	WhistleApplication app;
	private NativeAppManager nativeAppManager = null;
	private String fragmentName = "";

	View rootView;
	FrameLayout slidePanel;
	AnanViewPager promotionPager;
	private LinearLayout indicatorLayout;
	/**
	 * One bean per carousel item; its size decides the page count, the indicator count and the
	 * stride used in instantiateItem.
	 */
	ArrayList<CarouselGalleryBean> galleryBeans = new ArrayList<CarouselGalleryBean>();
	/**
	 * Lists of page views; instantiateItem alternates between element 0 and element 1 every
	 * galleryBeans.size() positions, so a single list must hold all pages.
	 */
	ArrayList<List<View>> galleryPages = new ArrayList<List<View>>();
	ImageView noticeIcon;
	TextView noticeTitle, noticeDesc;
	GalleryPagerAdapter pagerAdapter;

	// 刷新数据
	SwipeRefreshLayout swipeLayout;
	/**
	 * Counted by onRequestFinished; the UI is only updated once four requests have reported.
	 */
	int completedRequests = 0, successRequests = 0;
	/**
	 * Refresh state flag; onRequestFinished clears it together with the swipe spinner.
	 */
	boolean refreshing = false;
	ImageView[] indicatorViews;
	NoticeBean latestNotice;
	int newAppCount = 0;

	// 屏幕宽度
	int screenWidth;

	/**
	 * Adapter for an endless carousel: with two or more beans it reports Integer.MAX_VALUE pages
	 * and maps each position back onto a small set of reused views.
	 */
	final class GalleryPagerAdapter extends PagerAdapter {
		private ArrayList<List<View>> pages;
		/**
		 * Number of upcoming getItemPosition calls that must answer POSITION_NONE, so ViewPager
		 * rebuilds every page after a data change.
		 */
		private int pendingNotifyCount = 0;

		public GalleryPagerAdapter(ArrayList<List<View>> data) {
			super();
			pages = data;
		}

		@Override
		public final void notifyDataSetChanged() {
			// With more than one bean this is Integer.MAX_VALUE, so in practice every existing
			// page is reported as changed.
			pendingNotifyCount = getCount();
			// Pages are reused View objects that destroyItem never removes, so they are cleared
			// here before ViewPager re-instantiates them.
			promotionPager.removeAllViews();
			super.notifyDataSetChanged();
		}

		@Override
		public final int getCount() {
			// Zero or one bean gives a plain pager with that many pages; more gives an effectively
			// endless range so swiping never reaches an end.
			return galleryBeans.size() <= 1 ? galleryBeans.size()
					: Integer.MAX_VALUE;
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// Example with 3 beans and position 7: 7 / 3 = 2, 2 % 2 = 0, so list 0 is used, and 7
			// % 3 = 1 picks its second view; getCount returns 0 for no beans, so the division by
			// zero is not reached.
			List<View> subPages = pages.get(position / galleryBeans.size() % 2);
			View page = subPages.get(position % subPages.size());
			// The same View serves many positions, so it is taken out of the container before
			// being added again.
			if (page.getParent() != null) {
				container.removeView(page);
			}
			container.addView(page);
			return page;
		}

		/**
		 * Left empty because views are shared across positions; removal is handled by
		 * notifyDataSetChanged.
		 */
		@Override
		public final void destroyItem(ViewGroup container, int position,
				Object object) {
		}

		@Override
		public final int getItemPosition(Object object) {
			// 数据刷新后让已有页面全部重新创建
			int ret = PagerAdapter.POSITION_NONE;
			// Example: after a notify with getCount() == 1, the first call returns POSITION_NONE
			// and later calls fall through to the default answer.
			if (pendingNotifyCount > 0) {
				pendingNotifyCount--;
			} else {
				ret = super.getItemPosition(object);
			}
			return ret;
		}
	}

	private BroadcastReceiver conversationReceiver = new ConversationReceiver(
			this);
	private BroadcastReceiver infoReceiver = new InfoReceiver(this);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Read after super.onAttach so the base class's activity field is used; half this width is
		// the carousel height everywhere, e.g. 1080 px wide gives 540 px.
		screenWidth = DisplayUtils.getScreenSize(this.activity).x;
	}

	private NativeAppManager.Listener nativeAppListener = new NativeAppListener(this);
	private UserChangeListener userChangeListener = new UserChangeListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		fragmentName = getClass().getSimpleName();
		super.onCreate(savedInstanceState);

		// 获取本地所有应用本地缓存Info
		localAppInfoManager = new LocalAppInfoManager(activity);
		// Any failure while reading or parsing the cache ends in an empty list rather than
		// aborting fragment creation.
		try {
			String userId = whistleApp.getUserId();
			String simpleName = getClass().getSimpleName();
			List<AppBean> list = new ArrayList<AppBean>();
			// The cache key is the user id joined to the class name with an underscore, so each
			// user's list is kept apart.
			String json = localAppInfoManager.context.getSharedPreferences(
					"local_app_infos", 0).getString(userId + "_" + simpleName, "");
			LogUtils.info("LocalAppInfoManager", "readList = " + json);
			// A missing or empty entry leaves the empty list in place without calling Gson.
			if (!TextUtils.isEmpty(json)) {
				Type type = new LocalAppInfoTypeToken(localAppInfoManager).getType();
				list = WhistleUtils.gson.fromJson(json, type);
			}
			localApps = list;
		} catch (Exception e) {
			e.printStackTrace();
			localApps = new ArrayList<AppBean>();
		}

		nativeAppManager = whistleApp.nativeAppManager;
		LogUtils.info(TAG, "onCreate nativeMan = " + nativeAppManager);
		// Paired with removeListener in onDestroy.
		nativeAppManager.addListener(nativeAppListener);

		// The app field is set before refreshData and before onCreateView, which calls
		// app.chatDataManager.
		app = (WhistleApplication) activity.getApplicationContext();
		refreshData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// activeGallery
		LogUtils.debug(TAG, "activeGallery");
		// Pending messages are dropped first so a resume never queues a second timer chain.
		galleryHandler.removeCallbacksAndMessages(null);
		// With at most one page list there is nothing to rotate, so no timer is started.
		if (galleryPages.size() > 1) {
			galleryHandler.sendEmptyMessageDelayed(1, 3500);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// inactiveGallery
		LogUtils.debug(TAG, "inactiveGallery");
		galleryHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadCollectionList();
	}

	final void loadCollectionList(

	) {
		HttpManager manager = HttpManager.getInstance();

		CollectionCallback callback = new CollectionCallback(this);
		HashMap<String, String> params = new HashMap<String, String>();
		// Requests the first page of up to 100 collection entries.
		params.put("offset", "0");
		params.put("limit", "100");
		Type type = new CollectionTypeToken(manager).getType();
		HttpTask request = new HttpTask(
				400005, "m=collection&a=list", params, callback, type,
				HttpRequest.HttpMethod.GET);
		HttpExecutor.execute(request);
	}

	final void refreshData() {
		// Offline, nothing is requested and any cached state stays on screen.
		if (WhistleUtils.isNetworkConnected(whistleApp)) {
			HttpManager manager = HttpManager.getInstance();
			manager.refresh(0, new RefreshCallback(this));
		}
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater,
			ViewGroup container) {

		rootView = inflater.inflate(R.layout.fragment_self, null);
		slidePanel = (FrameLayout) rootView.findViewById(R.id.slidePanel);
		// Gives the carousel panel a 2:1 width-to-height ratio based on the screen width.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, screenWidth / 2);
		slidePanel.setLayoutParams(params1);
		appGrid = (WhistleGridView) rootView.findViewById(R.id.file_container);

		// 通过服务获取的公告
		noticeIcon = (ImageView) rootView.findViewById(R.id.head);
		noticeTitle = (TextView) rootView.findViewById(R.id.tv_title);
		noticeDesc = (TextView) rootView.findViewById(R.id.tv_last_msg_desc);

		// 刷新数据
		swipeLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_layout);
		swipeLayout.setColorSchemeResources(R.color.pull_refresh_color_1,
				R.color.pull_refresh_color_2, R.color.pull_refresh_color_3);

		// Receivers are registered here but unregistered in onDestroy, so they stay active while
		// the fragment is alive even after its view is gone.
		BroadcastUtils.register(infoReceiver, "com.prirarix.my_info_changed",
				"com.prirarix.whistle.unread_count_changed",
				"com.prirarix.whistle.app_info_changed",
				"com.prirarix.whistle.action_notice_is_canceled",
				"com.prirarix.whistle.app_is_new_info_changed",
				"com.prirarix.whistle.action_app_center_new_app_count");

		// The action string is matched exactly, spelling included, against whatever broadcasts it.
		BroadcastUtils.register(conversationReceiver,
				"com.prirarix.whistle.converstion_main_page_red_dot_changed");

		pagerAdapter = new GalleryPagerAdapter(galleryPages);

		swipeLayout.setOnRefreshListener(new SwipeRefreshListener(this));
		rootView.findViewById(R.id.notice_title).setOnClickListener(
				new NoticeClickListener(this));

		TextView messageCenter = new TextView(activity);
		messageCenter.setText("通讯录");
		messageCenter.setTextColor(activity.getResources().getColorStateList(
				R.color.text_color_4ba980_sel));
		messageCenter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		messageCenter.setGravity(Gravity.CENTER);
		messageCenter.setPadding(DensityUtils.dp2px(activity, 16), 0,
				DensityUtils.dp2px(activity, 16), 0);
		messageCenter.setOnClickListener(new MessageCenterClickListener(this));
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		((ViewGroup) rootView.findViewById(R.id.title_right_panel)).addView(
				messageCenter, params2);

		menuHeadView = new ImageView(activity);
		menuHeadView.setImageResource(R.drawable.icon_menu_main_head);
		menuHeadView.setId(R.id.main_iv_menu_head);
		RelativeLayout.LayoutParams menuHeadViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		menuHeadViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		menuHeadViewParams.leftMargin = DensityUtils.dp2px(activity, 16);
		((RelativeLayout) rootView.findViewById(R.id.title_left_panel))
				.addView(menuHeadView, menuHeadViewParams);

		avatarView = new CustomHeadView(activity);
		avatarView.setId(R.id.avatar);
		avatarView.nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
		RelativeLayout.LayoutParams avatarViewParams = new RelativeLayout.LayoutParams(
				DensityUtils.dp2px(activity, 32), DensityUtils.dp2px(
						activity, 32));
		avatarViewParams.addRule(RelativeLayout.RIGHT_OF,
				R.id.main_iv_menu_head);
		avatarViewParams.leftMargin = DensityUtils.dp2px(activity, 4);
		avatarView.setOnClickListener(new AvatarClickListener(this));

		// Paired with removeListener in onDestroy.
		app.chatDataManager.addListener(userChangeListener);

		((RelativeLayout) rootView.findViewById(R.id.title_left_panel))
				.addView(avatarView, avatarViewParams);
		avatarView.loadUser(WhistleApplication.getInstance().getCurrentUser());

		unreadDot = new ImageView(activity);
		unreadDot.setImageResource(R.drawable.notice_unread_count);
		unreadDot.setVisibility(View.GONE);
		RelativeLayout.LayoutParams unreadDotParams = new RelativeLayout.LayoutParams(
				DensityUtils.dp2px(activity, 8), DensityUtils.dp2px(activity,
						8));
		// Places the 8 dp dot on the avatar's top-right corner; the avatar id set above is what
		// these rules refer to.
		unreadDotParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.avatar);
		unreadDotParams.addRule(RelativeLayout.ALIGN_TOP, R.id.avatar);
		unreadDot.setLayoutParams(unreadDotParams);
		((RelativeLayout) rootView.findViewById(R.id.title_left_panel))
				.addView(unreadDot, unreadDotParams);

		((TextView) rootView.findViewById(R.id.ivTitleName))
				.setText(R.string.indicator_apps);

		View pagerGroup = inflater.inflate(
				R.layout.fragment_recommend_applist, null);
		promotionPager = (AnanViewPager) pagerGroup
				.findViewById(R.id.promotion_vp);
		indicatorLayout = (LinearLayout) pagerGroup
				.findViewById(R.id.indicator_group);
		promotionPager.setOnTouchListener(new GalleryTouchListener(this));
		promotionPager.setOnPageChangeListener(new GalleryPageChangeListener(this));
		// The gallery request starts after promotionPager and indicatorLayout exist, since its
		// results are shown in them.
		loadGalleryData();
		slidePanel.addView(pagerGroup);

		setupAppGrid();

		// The app-center entry is inserted at the head of the list because buildAppItems takes
		// element 0 as that entry. Since localApps persists, it is inserted only when not already
		// at the head.
		if (localApps.isEmpty() || !"app_center".equals(localApps.get(0).getType())) {
			localApps.add(0, AppBean.getAppCenterInfo(activity));
		}
		buildAppItems(localApps);
		appGrid.setFocusable(false);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.info(TAG, "onDestroy nativeMan = " + nativeAppManager);
		// Releases everything onCreate and onCreateView registered, and stops the carousel timer.
		nativeAppManager.removeListener(nativeAppListener);
		app.chatDataManager.removeListener(userChangeListener);
		galleryHandler.removeCallbacksAndMessages(null);
		BroadcastUtils.unregister(infoReceiver);
		BroadcastUtils.unregister(conversationReceiver);
	}

	@Override
	public final void onLazyLoad() {
	}

	public final void setupAppGrid() {
		Map<Integer, String[]> layoutKeyMap = new HashMap<Integer, String[]>();
		layoutKeyMap.put(itemLayoutIds[0], itemKeys);
		Map<Integer, int[]> layoutViewIdMap = new HashMap<Integer, int[]>();
		layoutViewIdMap.put(itemLayoutIds[0], itemViewIds);
		// Item image size is 60 dp and its secondary size 30 dp, converted by density, e.g.
		// density 3.0 gives 180 px and 90 px.
		appGridAdapter = new MapListAdapter(activity, appItems, itemLayoutIds,
				layoutKeyMap, layoutViewIdMap,
				(int) (WhistleUtils.getDisplayDensity(activity) * 60),
				(int) (WhistleUtils.getDisplayDensity(activity) * 30));
		// The grid's click handling goes through AppGridListener, which holds this fragment.
		appGridAdapter.listener = new AppGridListener(this);
		appGrid.setAdapter(appGridAdapter);
		adapterReady = true;
	}

	private void buildAppItems(List<AppBean> apps) {
		List<Map<String, Object>> allMap = new ArrayList<Map<String, Object>>();
		String content = "";
		for (int i = 0; i < apps.size(); i++) {
			AppBean app = apps.get(i);
			// Entries without a type produce no grid item at all.
			if (!TextUtils.isEmpty(app.getType())) {

				AppItemListener itemClickListener = new AppItemListener(this,
						(BaseActivity) activity, app, app);

				Map<String, Object> map = new HashMap<String, Object>();
				// This branch fills a drawable resource id instead of an icon string and leaves
				// the head click slot false, so only the container reacts to taps.
				if (app.getType() == "app_center") {
					map.put(itemKeys[0], R.drawable.app_center_bg_sel);
					map.put(itemKeys[1], app.getApp_name());
					map.put(itemKeys[2], false);
					map.put(itemKeys[3], itemClickListener);
					map.put(itemKeys[4], false);
					// The app-center badge follows newAppCount, e.g. 2 shows it and 0 hides it.
					map.put(itemKeys[5], (newAppCount > 0) ? true : false);
				} else {
					if (app.getIcon() == null) {
						content = "";
					} else {
						content = app.getIcon();
					}

					map.put(itemKeys[0], content);
					map.put(itemKeys[1], app.getApp_name());
					map.put(itemKeys[2], itemClickListener);
					map.put(itemKeys[3], itemClickListener);
					map.put(itemKeys[4], app.isNewApp());
					map.put(itemKeys[5], false);
				}
				// These extra keys are not in itemKeys, so they are not bound to views;
				// findAppItem uses "app_id" and "APP_KEY" holds the bean.
				map.put("identity", WhistleUtils.Identity.APP_DEFAULT);
				map.put("app_id", app.getApp_id());
				map.put("APP_KEY", app);

				allMap.add(map);

				LogUtils.debug(TAG,
						"MapChecker = "
								+ ListItemBinder.checkMap(activity, itemKeys,
										map));
			}
		}

		appItems.clear();
		// 应用中心条目移到列表末尾
		Map<String, Object> addAppMap = allMap.get(0);
		// Requires allMap to hold at least one entry, or get(0) throws; example: [center, A, B]
		// becomes [A, B, center].
		allMap.remove(addAppMap);
		allMap.add(addAppMap);
		// Filling the shared list in place keeps the adapter's reference valid; the caller
		// refreshes the grid.
		appItems.addAll(allMap);
	}

	/**
	 * Linear search by "app_id"; returns null when no item matches or appItems is empty.
	 */
	static Map<String, Object> findAppItem(MainPageFragment fragment, String appId) {
		for (Map<String, Object> map : fragment.appItems) {
			if (map.get("app_id") != null && map.get("app_id").equals(appId)) {
				return map;
			}
		}
		return null;
	}

	/**
	 * Updates an existing grid map in place; "app_id" and the app-center badge key are left as
	 * they were.
	 */
	static void updateAppItem(MainPageFragment fragment, Map<String, Object> map, AppBean bean) {
		String icon = bean.getIcon();
		String iconPath = icon == null ? "" : icon;
		map.put(fragment.itemKeys[1], bean.getApp_name());
		UpdatedAppClickListener itemClickListener = new UpdatedAppClickListener(fragment,
				(BaseActivity) fragment.activity, bean, bean);
		// This branch mirrors buildAppItems: drawable background, no head click, and no new-app
		// tip.
		if (bean.getType() == "app_center") {
			map.put(fragment.itemKeys[0], R.drawable.app_center_bg_sel);
			map.put(fragment.itemKeys[2], false);
			map.put(fragment.itemKeys[3], itemClickListener);
			map.put(fragment.itemKeys[4], false);
		} else {
			map.put(fragment.itemKeys[0], iconPath);
			map.put(fragment.itemKeys[2], itemClickListener);
			map.put(fragment.itemKeys[3], itemClickListener);
			map.put(fragment.itemKeys[4], bean.isNewApp());
		}
		map.put("APP_KEY", bean);
	}

	static void showLatestNotice(MainPageFragment fragment, int unreadCount, NoticeBean notice) {
		fragment.latestNotice = notice;
		// A count of zero or below hides the badge; any positive count is shown as its decimal
		// text.
		if (unreadCount <= 0) {
			fragment.rootView.findViewById(R.id.unread_tip_bg).setVisibility(View.GONE);
		} else {
			fragment.rootView.findViewById(R.id.unread_tip_bg).setVisibility(View.VISIBLE);
			((TextView) fragment.rootView.findViewById(R.id.unread_no))
					.setText(Integer.toString(unreadCount));
		}
		// With no notice, the panel background is shown and the panel is disabled so it cannot be
		// tapped.
		if (notice == null) {
			fragment.rootView.findViewById(R.id.notice_panel_background).setVisibility(View.VISIBLE);
			fragment.rootView.findViewById(R.id.notice_panel).setEnabled(false);
		} else {
			fragment.rootView.findViewById(R.id.notice_panel_background).setVisibility(View.GONE);
			fragment.rootView.findViewById(R.id.notice_panel).setEnabled(true);
			// Type 0 shows the default notice icon and the parsed signature; type 2 shows the
			// linked app's icon and name; other types only update time and click target.
			if (notice.getMsg_type() == 0) {
				NoticeContentBean noticeContent;
				try {
					noticeContent = WhistleUtils.gson.fromJson(notice.getMsg_content(),
							NoticeContentBean.class);
				} catch (Throwable e) {
					e.printStackTrace();
					// On a parse failure the description is left as it was rather than cleared.
					noticeContent = null;
				}
				// 按资源 id 显示默认公告图标
				ImageLoader.getInstance().displayImage(
						ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.notice_head_normal)), fragment.noticeIcon);
				fragment.noticeTitle.setText(notice.getTitle());
				// Line breaks in the signature become commas so the description stays on one line.
				if (noticeContent != null) {
					String desc = StringUtils.formatSignature(noticeContent.getSignature())
							.replaceAll("\n", ",");
					fragment.noticeDesc.setText(desc);
				}
			} else if (notice.getMsg_type() == 2) {
				loadGalleryImage(fragment.noticeIcon, notice.getApp_info().getIcon());
				fragment.noticeTitle.setText(notice.getApp_info().getApp_name());
				fragment.noticeDesc.setText(notice.getTitle());
			}
			((TextView) fragment.rootView.findViewById(R.id.tv_datetime))
					.setText(TimeUtils.formatTime(notice.getSend_time()));
			// A new listener is bound each time so a tap opens the notice just shown.
			fragment.rootView.findViewById(R.id.notice_panel).setOnClickListener(
					new NoticePanelClickListener(fragment, notice));
		}
	}

	// 刷新的四个请求全部结束后再更新界面
	static void onRequestFinished(MainPageFragment fragment, boolean success) {
		// Counted on every callback, success or not, so one failure still lets the batch finish.
		fragment.completedRequests++;
		if (success) {
			fragment.successRequests++;
		}
		// The UI is updated once, after the fourth report; example: 4 reports with 3 successes
		// shows a network or failure toast and skips the carousel update.
		if (fragment.completedRequests >= 4) {
			if (fragment.successRequests >= 4) {
				fragment.refreshIndicators();
				fragment.pagerAdapter.notifyDataSetChanged();
				if (fragment.buildGalleryViews().size() > 1) {
					// Advancing one page after the rebuild restarts the visible rotation from the
					// next item.
					fragment.promotionPager.setCurrentItem(fragment.promotionPager.getCurrentItem() + 1);
					fragment.galleryHandler.sendEmptyMessageDelayed(1, 3500);
				}
			} else if (!WhistleUtils.isNetworkConnected(fragment.activity)) {
				CustomToast.makeText(fragment.activity.getString(R.string.network_Unavailable), 0)
						.show();
			} else {
				CustomToast.makeText(fragment.activity, R.string.refresh_failed, 0).show();
			}
			// Runs in both the success and failure paths so the spinner never stays on.
			fragment.swipeLayout.setRefreshing(false);
			fragment.refreshing = false;
		}
	}

	static void refreshAppData(MainPageFragment fragment) {
		WhistleUtils.loadData(fragment.app.getSession(), new AppRefreshCallback(fragment));
	}

	static void refreshUserData(MainPageFragment fragment) {
		// Without a logged-in user no request is made.
		if (fragment.app.getCurrentUser() != null) {
			HttpManager.getInstance(fragment.activity).requestUserData(
					fragment.app.getCurrentUser().getUser_id(), new UserInfoCallback(fragment));
		}
	}

	// =============================Gallery相关代码==========================
	protected final void loadGalleryData() {
		HttpManager manager = HttpManager.getInstance();
		GalleryCallback callback = new GalleryCallback(this);

		HashMap<String, String> params = new HashMap<String, String>();

		Type type = new GalleryTypeToken(manager).getType();
		// Sent with an empty parameter map; results arrive in GalleryCallback.
		HttpTask request = new HttpTask(
				400010, "m=orginfo&a=getGallery", params, callback, type,
				HttpRequest.HttpMethod.GET);
		HttpExecutor.execute(request);
	}

	static void showDefaultGallery(MainPageFragment fragment) {
		// Appends a blank bean so getCount and the indicators see one more item alongside the
		// placeholder page.
		fragment.galleryBeans.add(new CarouselGalleryBean());
		ImageView defaultView = new ImageView(fragment.activity);
		defaultView.setImageResource(R.drawable.whistle_looper_default);
		defaultView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, fragment.screenWidth / 2));
		List<View> page = new ArrayList<View>();
		page.add(defaultView);
		// The page lists are replaced with a single list holding only the placeholder image.
		fragment.galleryPages.clear();
		fragment.galleryPages.add(page);
	}

	static void setupGallery(MainPageFragment fragment) {
		fragment.refreshIndicators();
		try {
			// 通过反射替换 ViewPager 的 Scroller，固定翻页动画时长
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			FixedSpeedScroller scroller = fragment.new FixedSpeedScroller(
					fragment.promotionPager.getContext());
			scrollerField.set(fragment.promotionPager, scroller);
		} catch (Exception e) {
			// If the field cannot be replaced, the pager keeps its default Scroller and the
			// carousel still works.
			e.printStackTrace();
		}
		fragment.promotionPager.setAdapter(fragment.pagerAdapter);
		// Starts far into the range so swiping backward works at once; example with 3 beans: item
		// 300, 300 / 3 = 100 picks list 0 and 300 % 3 = 0 picks its first view.
		fragment.promotionPager.setCurrentItem(fragment.buildGalleryViews().size() * 100);
		fragment.pagerAdapter.notifyDataSetChanged();
		if (fragment.buildGalleryViews().size() > 1) {
			fragment.galleryHandler.sendEmptyMessageDelayed(1, 3500);
		}
	}

	static void updateIndicators(MainPageFragment fragment, int position) {
		// Only the index equal to position gets the focus drawable; a position outside the array
		// leaves every dot normal.
		for (int i = 0; i < fragment.indicatorViews.length; i++) {
			if (i == position) {
				fragment.indicatorViews[i].setBackgroundResource(R.drawable.mainpage_banner_focus);
			} else {
				fragment.indicatorViews[i].setBackgroundResource(R.drawable.mainpage_banner_normal);
			}
		}
	}

	/**
	 * Inflates fresh views on every call, one per bean, so its size always equals
	 * galleryBeans.size().
	 */
	final List<View> buildGalleryViews() {
		ArrayList<View> viewList = new ArrayList<View>();
		for (final CarouselGalleryBean gallerItemData : galleryBeans) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			View view = inflater.inflate(
					R.layout.app_center_promotion_item,
					null);
			ImageView iv = (ImageView) view.findViewById(R.id.iv);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, screenWidth / 2);
			iv.setLayoutParams(params);

			ImageLoaderUtils.displayTalkImage(iv, gallerItemData.getPic_uri());

			// Items with a null or empty URL are made not clickable; the rest open through
			// GalleryItemClickListener.
			if (gallerItemData.getUrl() == null
					|| gallerItemData.getUrl().isEmpty()) {
				iv.setClickable(false);
			} else {
				iv.setOnClickListener(new GalleryItemClickListener(this, gallerItemData));
			}

			viewList.add(view);
		}
		return viewList;
	}

	final void refreshIndicators() {
		indicatorLayout.removeAllViews();
		// One indicator per bean, replacing the previous array; the dots have no drawable until
		// updateIndicators runs.
		indicatorViews = new ImageView[galleryBeans.size()];
		if (galleryBeans.size() <= 1) {
			indicatorLayout.setVisibility(View.GONE);
		} else {
			indicatorLayout.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < indicatorViews.length; i++) {
			ImageView imageView = new ImageView(activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			int margin = DensityUtils.dp2px(activity, 4);
			// Only the first dot gets a left margin, so 3 dots get margins (4,4), (0,4), (0,4) dp
			// and the gaps are even.
			if (i == 0) {
				params.setMargins(margin, 0, margin, 0);
			} else {
				params.setMargins(0, 0, margin, 0);
			}
			imageView.setLayoutParams(params);
			indicatorViews[i] = imageView;
			indicatorLayout.addView(imageView);
		}
	}

	/**
	 * Message 1, posted 3.5 s ahead, drives carousel rotation.
	 */
	Handler galleryHandler = new GalleryHandler(this);

	static void loadGalleryImage(ImageView iv, String uriString) {
		if (!TextUtils.isEmpty(uriString) && !uriString.contains("://")) {
			uriString = ImageDownloader.Scheme.FILE.wrap(uriString);
		}
		ImageLoaderUtils.displayImageByTag(uriString, iv,
				ImageLoaderUtils.exifHeadOptions, null);
	}
}
