/*
 * Holds app-wide state: the cloud (school) config, the logged-in user, the push device token and
 * the manager objects, several of them reachable under more than one field name. onCreate records
 * the singleton and runs initApp only when the required permissions are held; otherwise
 * onStoragePermissionGranted runs it later. initApp reads config.txt, installs the crash handler
 * and, in the main process only, builds the managers, restores the stored user and sets up the
 * push and chat SDKs. setCurrentUser handles every login change: it persists the user, logs into
 * chat, chooses the per-user chat database directory and reloads groups, and the logout paths end
 * in it with null.
 */
package com.prirarix.whistle.common.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.igexin.sdk.PushManager;
import com.prirarix.baselib.BaseApplication;
import com.prirarix.baselib.util.LanguageManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirarix.whistle.app.DeviceTokenCallback;
import com.prirarix.whistle.app.LogoutCallback;
import com.prirarix.whistle.app.PushConfig;
import com.prirarix.whistle.common.manager.account.AccountManager;
import com.prirarix.whistle.app.PushConfigImpl;
import com.prirarix.whistle.app.PushHandler;
import com.prirarix.whistle.app.StatusRestoreRunnable;
import com.prirarix.whistle.app.manager.AlbumManager;
import com.prirarix.whistle.app.manager.AppDataManager;
import com.prirarix.whistle.app.manager.BizBridgeCallback;
import com.prirarix.whistle.app.manager.ChatDataManager;
import com.prirarix.whistle.app.manager.ChatGroupManager;
import com.prirarix.whistle.common.manager.DataManager;
import com.prirarix.whistle.app.manager.GroupListTypeToken;
import com.prirarix.whistle.app.manager.HistoryManager;
import com.prirarix.whistle.app.manager.HomePageManager;
import com.prirarix.whistle.common.manager.NativeAppManager;
import com.prirarix.whistle.app.manager.SessionManager;
import com.prirarix.whistle.app.manager.SettingsManager;
import com.prirarix.whistle.app.manager.StatusBarManager;
import com.prirarix.whistle.base.CrashHandler;
import com.prirarix.whistle.db.ConfigStore;
import com.prirarix.whistle.db.UserDatabase;
import com.prirarix.whistle.common.entity.CloudConfig;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.config.ConfigManager;
import com.prirarix.whistle.common.feedback.FeedbackHelper;
import com.prirarix.whistle.common.manager.CardManager;
import com.prirarix.whistle.common.manager.CustomGroupManager;
import com.prirarix.whistle.common.manager.IMSettingManager;
import com.prirarix.whistle.common.manager.ImagePickerManager;
import com.prirarix.whistle.common.manager.ReceiverManager;
import com.prirarix.whistle.common.manager.RedDotManager;
import com.prirarix.whistle.common.manager.SelectionManager;
import com.prirarix.whistle.common.manager.StepCountManager;
import com.prirarix.whistle.common.manager.callback.ConfirmCallback;
import com.prirarix.whistle.R;
import com.prirarix.whistle.http.HttpManager;
import com.prirarix.whistle.common.utils.BroadcastUtils;
import com.prirarix.whistle.utils.ChatGroupChangeListener;
import com.prirarix.whistle.utils.ChatHelper;
import com.prirarix.whistle.utils.ChatMessageListener;
import com.prirarix.whistle.utils.ChatNotificationInfoProvider;
import com.prirarix.whistle.utils.ChatSettingsProvider;
import com.prirarix.whistle.utils.ChatUserProfileProvider;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistleui.PermissionUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;

public class WhistleApplication extends BaseApplication {

	private static final String TAG = WhistleApplication.class.getSimpleName();

	public enum ApplicationStatus {
		READY, RUNNING, BACKGROUND, FOREGROUND
	};
	/**
	 * Starts as BACKGROUND and becomes READY in initApp.
	 */
	public ApplicationStatus status = ApplicationStatus.BACKGROUND;

	public DataManager dataManager;
	public AlbumManager activityCallback = null;
	public HomePageManager cloudManager;
	public HistoryManager groupManager;
	public NativeAppManager nativeAppManager;
	public SettingsManager userManager;
	public SessionManager sessionManager;

	public ChatDataManager chatDataManager;
	public StatusBarManager statusBarManager;
	public ChatGroupManager chatGroupManager;
	/**
	 * When true, setCurrentUser also rewrites the stored my_info row of the new user.
	 */
	public boolean dbEnabled = false;
	public CloudConfig cloudConfig;
	/**
	 * Cached copy of the token in the "gt_device_token" preferences, filled lazily by
	 * getDeviceToken.
	 */
	private String deviceToken;
	public static WhistleApplication instance;

	private AppDataManager loginManager = null;
	private    UserBean currentUser;
	public WhistleApplication() {
	}

	public final boolean hasConfigFile() {
		File filesDir = this.getFilesDir();
		File config = new File(filesDir, "config.txt");
		return config.exists();
	}

	/**
	 * If config.txt is missing it is created and written even when overwrite is false; when
	 * overwrite is true it is then written a second time with the same JSON. With cloudConfig
	 * null, Gson writes the text "null".
	 */
	public final void saveConfig(boolean overwrite) {
		File filesDir = this.getFilesDir();
		File config = new File(filesDir, "config.txt");
		String json = WhistleUtils.gson.toJson(cloudConfig);
		if (!config.exists()) {
			try {
				config.createNewFile();
				PrintWriter out = new PrintWriter(config);
				out.write(json);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (overwrite) {
			try {
				PrintWriter out = new PrintWriter(config);
				out.write(json);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public final String getDomain() {
		return cloudConfig == null ? null : cloudConfig.getDomain();
	}

	public final String getDeviceToken() {
		// A stored null leaves the field null, so preferences are read again on each call until a
		// token is saved.
		if (deviceToken == null) {
			deviceToken = getSharedPreferences("gt_device_token", MODE_PRIVATE).getString("device_token", null);
		}
		return deviceToken;
	}

	public final void saveDeviceToken(String deviceToken) {
		// With no user logged in the token is neither stored nor sent to the server.
		if (getCurrentUser() != UserBean.getDefaultUser()) {
			SharedPreferences.Editor edit = getSharedPreferences("gt_device_token", MODE_PRIVATE).edit();
			edit.putString("device_token", deviceToken);
			edit.commit();
			// Sends the student number and the new token; DeviceTokenCallback handles the server
			// reply.
			HttpManager.getInstance().updateDeviceToken(getCurrentUser().getStudent_number(), deviceToken,
					new DeviceTokenCallback(this));
		}
	}

	public final void setCloudConfig(CloudConfig cloudConfig) {
		this.cloudConfig = cloudConfig;
		// The same object is shared by all of these alias fields, so clearing it clears them all.
		config = schoolConfig = appConfig = schoolInfo = userEntity = cloudConfig;
		if (cloudConfig != null) {
			// The base URL and the analytics start are only set for a non-null config. Each call
			// with a config starts analytics again.
			baseUrl = cloudConfig.getUrl_main_server();
			MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, cloudConfig.getUmeng_app_key(), null));
		}
	}

	public final String getVerify() {
		return getCurrentUser() == UserBean.getDefaultUser() ? null : currentUser.getVerify();
	}

	public final UserBean getCurrentUser() {
		// A null field means nothing is cached yet, so the stored login is read. When nothing is
		// stored, the default user comes back, never null.
		if (currentUser == null) {
			currentUser = loadUserFromPrefs();
		}
		return currentUser == null ? UserBean.getDefaultUser() : currentUser;
	}

	public final void setCurrentUser(UserBean currentUser) {
		this.currentUser = currentUser;
		isLoggedIn = currentUser != null;
		loginInfo = currentUser;
		SharedPreferences.Editor edit = getSharedPreferences("login", MODE_PRIVATE).edit();
		if (currentUser != null) {
			//用户信息做base64编码后保存
			edit.putString("info", "magic" + Base64.encodeToString(WhistleUtils.gson.toJson(currentUser).getBytes(), Base64.DEFAULT));
		} else {
			edit.remove("info");
		}
		edit.commit();
		if (currentUser != null) {
			currentUser.getStudent_number();
			// userManager, chatDataManager, groupManager and chatGroupManager must already exist,
			// which is why initApp builds them before it calls this method.
			userManager.onUserChanged();
			// The chat client works as the user now logged in, under the user's jid.
			EMClient.getInstance().login(currentUser.getJid(), currentUser.getSkey(), null);
			try {
				String studentNumber = currentUser.getStudent_number();
				// If cloudConfig is null this throws, and the catch below skips the database
				// setup, so userDatabase keeps its earlier value.
				String fullId = studentNumber + "@" + instance.cloudConfig.getDomain();
				// getCurrentUser now returns the user just set, so this is the new user's jid.
				String jid = instance.getCurrentUser().getJid();
				String oldPath = ChatDataManager.getUserDirPath(studentNumber);
				String newPath = ChatDataManager.getUserDirPath(fullId);
				String newestPath = ChatDataManager.getUserDirPath(jid);
				File oldDir = new File(oldPath);
				File newDir = new File(newPath);
				File newestDir = new File(newestPath);
				// 旧版本的用户目录迁移到以jid命名的目录
				boolean renamed = true;
				if (oldDir.exists() && !newestDir.exists()) {
					LogUtils.log(ChatDataManager.TAG,
							"newDir(" + newPath + " is not exist, but oldDir(" + oldPath
							+ " is exist, so rename the old to the new!))");
					renamed = oldDir.renameTo(newestDir);
				}
				if (newDir.exists() && !newestDir.exists()) {
					LogUtils.log(ChatDataManager.TAG, "newestDir(" + newestPath + "is not exist, but newDir" + newPath + "is exist, so rename))");
					renamed = newDir.renameTo(newestDir);
				}
				// If a rename failed, the database opens under the id of whichever older directory
				// still exists, and under the student number if neither exists.
				if (!renamed) {
					if (oldDir.exists()) {
						jid = studentNumber;
					} else if (newDir.exists()) {
						jid = fullId;
					} else {
						jid = studentNumber;
					}
				}
				chatDataManager.userDatabase = new UserDatabase(chatDataManager.context, jid);
				// Cleared so cached entries of the previous user are not served for the new one.
				chatDataManager.cache.clear();
				if (dbEnabled) {
					String infoKey = currentUser.getStudent_number();
					ContentValues values = new ContentValues();
					values.put("my_info", WhistleUtils.gson.toJson(currentUser));
					Cursor cursor = null;
					try {
						cursor = chatDataManager.myInfoDao.query(infoKey);
						// Only an existing row is updated; when no row is stored for this student
						// number nothing is inserted.
						if (cursor.moveToNext()) {
							chatDataManager.myInfoDao.update(infoKey, values);
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			groupManager.reload();
			String groupJson = ConfigStore.getString("group_list", (String) null);
			// The stored group list replaces the in-memory list only when it is non-empty and
			// parses to a non-null list; otherwise the current list is kept.
			if (!TextUtils.isEmpty(groupJson)) {
				List groups = (List) WhistleUtils.gson.fromJson(groupJson, new GroupListTypeToken(chatGroupManager).getType());
				if (groups != null) {
					chatGroupManager.groups.clear();
					chatGroupManager.groups.addAll(groups);
				}
			}
			chatGroupManager.refresh();
			// All four notice-permission fields take the stored value, and they default to true
			// when nothing is stored.
			noticeAuthority = canPublishNotice = hasNoticePermission = hasRelayAuthority = ConfigStore.getBoolean(SEND_NOTICE_KEY, true);
		} else {
			// Logging out empties the groups and resets chat notifications; the chat database and
			// cache are left as they are.
			chatGroupManager.groups.clear();
			if (EaseUI.getInstance() != null && EaseUI.getInstance().getNotifier() != null) {
				EaseUI.getInstance().getNotifier().reset();
			}
		}
	}


	private UserBean loadUserFromPrefs() {
		// Returns null when the "info" entry is absent or empty; a malformed entry makes the Gson
		// call throw.
		String userinfo = getSharedPreferences("login", MODE_PRIVATE).getString("info", null);
		if (!TextUtils.isEmpty(userinfo)) {
			if (userinfo.startsWith("magic")) {//带magic前缀的是base64编码后的数据
				String substring = userinfo.substring("magic".length());
				userinfo = new String(Base64.decode(substring.getBytes(), Base64.DEFAULT));
			}
			return WhistleUtils.gson.fromJson(userinfo, UserBean.class);
		}
		return null;
	}

	@Override
	public final String getCurrentUserId() {
		return getCurrentUser() == UserBean.getDefaultUser() ? null : currentUser.getUser_id();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = this;
		// The same helper object fills both fields; subclasses can supply their own through
		// createAppConfig.
		urlConfig = feedbackHelper = createAppConfig();
		accountManager = new AccountManager(this);
		// Without the permissions none of the managers exist yet, so code that uses them must wait
		// until initApp has run.
		if (PermissionUtils.hasRequiredPermissions(this)) {//如果已获取必需权限,初始化app
			initApp();
		}
	}

	public static WhistleApplication getInstance() {
		return instance;
	}

	private PushConfig pushConfig;
	private float fontScale;
	private Locale locale;

	public Handler workerHandler;
	public Handler mainHandler;

	/**
	 * app启动初始化数据的，在获取必须权限后才初始化
	 */
	public final void initApp() {
		// onCreate and onStoragePermissionGranted can both reach this point, and the flag keeps
		// the setup to a single run.
		if (initialized) {
			return;
		}

		File filesDir = this.getFilesDir();
		File config = new File(filesDir, "config.txt");
		if (config.exists()) {
			try {
				String line;
				String string = "";
				BufferedReader buf = new BufferedReader(new FileReader(config));
				while ((line = buf.readLine()) != null) {
					// Lines are joined back with "\n"; a parse error is caught, and then
					// cloudConfig stays null.
					string += line + "\n";
				}
				setCloudConfig(WhistleUtils.gson.fromJson(string, CloudConfig.class));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.context = this.getApplicationContext();
		// The previous default handler is kept on the crash handler before it is replaced, so it
		// stays available to it.
		crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		LogUtils.init(instance);

		// These startup values are what onConfigurationChanged compares against.
		fontScale = getResources().getConfiguration().fontScale;
		locale = getResources().getConfiguration().locale;

		Log.d("whistlepush", "Application   " + getProcessName(this) + " oncreate" + hashCode());

		instance.status = ApplicationStatus.READY;

		// Other processes get the config and crash handler only, with no managers or SDK setup.
		if (isMainProcess()) {
			// 主进程 开始初始化 部分内容
			ImageLoaderUtils.initLoader(this);
			//the worker thread and main handler are the ones BaseApplication started
			workerHandler = getWorkerHandler();
			mainHandler = getMainHandler();

			// The push SDK makes its client id in initialize, so it runs before the push config
			// hands that id on.
			PushManager.getInstance().initialize(this);
			PushConfigImpl.Builder builder = PushConfigImpl.builder();
			builder.handler = new PushHandler();
			pushConfig = new PushConfigImpl(builder);
			pushConfig.init(this);
			// One DataManager serves as the notice, app-message and local-search manager under
			// four field names.
			dataManager = noticeManager = appMessageManager = localSearcher = new DataManager(this);
			activityCallback = albumManager = new AlbumManager(this);
			receiverManager = new ReceiverManager(this);
			customGroupManager = new CustomGroupManager();
			imSettingManager = settingManager = new IMSettingManager();
			cloudManager = new HomePageManager();
			groupManager = new HistoryManager(this);
			nativeAppManager = new NativeAppManager(this);
			userManager = new SettingsManager(this);
			sessionManager = new SessionManager();
			chatDataManager = userCache = new ChatDataManager(this);
			statusBarManager = new StatusBarManager();
			chatGroupManager = new ChatGroupManager(this);
			appDataManager = getSessionManager();
			imagePicker = new ImagePickerManager(this);
			cardManager = new CardManager();
			redDotManager = new RedDotManager(this);
			stepCountManager = new StepCountManager(this);
			// Runs after every manager it uses is built. With no stored user it receives null and
			// takes the logout branch, which empties the groups.
			setCurrentUser(loadUserFromPrefs());

			//Init the sdk
			ChatHelper chatHelper = ChatHelper.getInstance();
			EaseUI easeUI = EaseUI.getInstance();
			EMOptions options = new EMOptions();
			options.setRequireDeliveryAck(false);
			options.setRequireAck(false);
			options.setDeleteMessagesAsExitGroup(true);

			// Auto-login follows the stored "ease_auto_login" flag and defaults to true.
			options.setAutoLogin(ConfigStore.getBoolean("ease_auto_login", true));
			/*离线消息推送设置*/
			options.setMipushConfig("YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
			options.setHuaweiPushAppId("YOUR_HUAWEI_PUSH_APP_ID");
			options.setSortMessageByServerTime(true);
			//初始化
			easeUI.init(this, options);

			//注册一个监听连接状态的listener

			EMClient.getInstance().addConnectionListener(chatHelper.new ConnectionListener());
			EMClient.getInstance().setDebugMode(true);

			//设置头像提供者
			easeUI.setUserProfileProvider(new ChatUserProfileProvider(chatHelper));
			easeUI.setSettingsProvider(new ChatSettingsProvider(chatHelper, this));
			easeUI.getNotifier().setNotificationInfoProvider(new ChatNotificationInfoProvider(chatHelper, this));
			EMClient.getInstance().chatManager().addMessageListener(new ChatMessageListener(chatHelper, this, easeUI));
			EMClient.getInstance().groupManager().addGroupChangeListener(new ChatGroupChangeListener(chatHelper));
		}
		// Set in every process, so a second call does nothing even where the main-process setup
		// was skipped.
		initialized = true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Once initialized, a change of font scale or locale ends the process, so the next start
		// reads the new values into fontScale and locale. Other configuration changes are ignored.
		if (initialized && (fontScale != newConfig.fontScale || !locale.equals(newConfig.locale))) {
			System.exit(0);
		}
	}

	public final AppDataManager getSessionManager() {
		// Created on first use and then reused by getSelectManager, getAuthSelectCache and
		// clearLoginData.
		if (loginManager == null) {
			loginManager = AppDataManager.getInstance();
		}
		return loginManager;
	}

	public final void logout(final Activity activity, final BizBridgeCallback.ResultCallback resultCallback) {
		// With no network, nothing happens: no dialog is shown and resultCallback is not called.
		if (WhistleUtils.checkNetworkConnected(this)) {

			final Dialog progressDialog = WhistleUtils.showLoadingDialog(activity, "", false);
			progressDialog.show();
			LogUtils.log("StatusBarService", "StatusBarService clearNotification");
			statusBarManager.notification = null;
			statusBarManager.notificationManager.cancelAll();
			try {
				ImageLoader.getInstance().clearMemoryCache();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// No user is logged in, so there is no token to clear on the server, and the callback
			// gets the shared BridgeResult at once.
			if (getCurrentUser() == UserBean.getDefaultUser()) {
				progressDialog.dismiss();
				resultCallback.onResult(BizBridgeCallback.BridgeResult.getInstance());
			} else {
				// An empty token is sent to the server; LogoutCallback receives the dialog, the
				// callback and the activity to finish the logout.
				HttpManager.getInstance(this).updateDeviceToken(getCurrentUser().getStudent_number(), "", new LogoutCallback(this, progressDialog, resultCallback, activity));
			}
		}
	}

	//发送通知权限
	public boolean noticeAuthority = true;
	private final String SEND_NOTICE_KEY = "can_send_notice";
	public final void setNoticeAuthority(boolean authority) {
		// Only a real change stores the value and sends the broadcast; setting the current value
		// again does nothing.
		if (noticeAuthority != authority) {
			noticeAuthority = canPublishNotice = hasNoticePermission = hasRelayAuthority = authority;
			ConfigStore.putBoolean(SEND_NOTICE_KEY, noticeAuthority);
			BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_notice_authority_changed");
		}
	}
	public Handler fallbackHandler = null;
	public Handler backupHandler = null;
	private Handler restoreHandler = null;
	/**
	 * 2 × 60 × 1000 = 120000 ms, that is two minutes.
	 */
	private static final long RESTORE_TIME = 2 * 60 * 1000;
	public boolean statusFlagA = true;
	public boolean statusFlagB = true;
	public boolean statusFlagC = true;

	public final void scheduleStatusReset() {
		// 2分钟后执行状态恢复任务
		statusFlagC = false;
		if (restoreHandler == null) {
			restoreHandler = new Handler();
		}
		// Drops any earlier pending restore, so each call restarts the two-minute timer and only
		// one restore is queued.
		restoreHandler.removeCallbacksAndMessages(null);
		restoreHandler.postDelayed(new StatusRestoreRunnable(this), RESTORE_TIME);
	}

	public final void resetFlags() {
		statusFlagA = true;
		statusFlagB = true;
		statusFlagC = true;
		backupHandler = null;
		fallbackHandler = null;
		// With the handler cleared, the next scheduleStatusReset creates a new Handler on the
		// thread that calls it, and that thread needs a Looper.
		restoreHandler = null;
	}

	public CloudConfig config;
	public CloudConfig schoolConfig;
	public CloudConfig appConfig;
	public CloudConfig schoolInfo;
	public CloudConfig userEntity;
	public FeedbackHelper urlConfig;
	public FeedbackHelper feedbackHelper;
	public static WhistleApplication appContext;
	public boolean isLoggedIn;
	/** The logged-in user, null while nobody is logged in. */
	public UserBean loginInfo;
	/** Accounts that have logged in on this phone, for the login screen. */
	public AccountManager accountManager;
	public String smsUrlFlag;
	public boolean canPublishNotice = true;
	public boolean hasNoticePermission = true;
	public boolean hasRelayAuthority = true;
	public boolean chatAuthority = true;
	public boolean canSendSms;
	public boolean sendSMSOpen;
	public boolean smsSendChecked;
	public DataManager noticeManager;
	public DataManager appMessageManager;
	public DataManager localSearcher;
	public ChatDataManager userCache;
	public AlbumManager albumManager;
	public AppDataManager appDataManager;
	public ReceiverManager receiverManager;
	public CustomGroupManager customGroupManager;
	public IMSettingManager imSettingManager;
	public IMSettingManager settingManager;
	public ImagePickerManager imagePicker;
	public CardManager cardManager;
	public RedDotManager redDotManager;
	public StepCountManager stepCountManager;
	public ConfigManager configManager;
	private boolean cloudConfigReady;
	private boolean started;

	/**
	 * The branch supplies its app name, database schema and config path (BranchApplication).
	 */
	protected FeedbackHelper createAppConfig() {
		return new FeedbackHelper();
	}

	public static WhistleApplication getAppComponent() {
		return instance;
	}

	public final void onStoragePermissionGranted() {
		initApp();
	}

	public final Handler getWorkHandler() {
		return getWorkerHandler();
	}

	public final Handler getHandler() {
		return getMainHandler();
	}

	public final Handler getUiHandler() {
		return getMainHandler();
	}

	/**
	 * Once a school's config is ready it is kept in config.txt, so the next start reads it back.
	 */
	public final void setCloudConfigReady(boolean ready) {
		// Only a true value writes config.txt; false clears the flag but leaves the file in place.
		cloudConfigReady = ready;
		if (ready) {
			saveConfig(true);
		}
	}

	public final void setSchoolSelected(boolean selected) {
		setCloudConfigReady(selected);
	}

	public final boolean isCloudConfigReady() {
		// Needs a loaded config plus either the ready flag or an existing config.txt; a leftover
		// file alone is not enough when cloudConfig is null.
		return (cloudConfigReady || hasConfigFile()) && cloudConfig != null;
	}

	/**
	 * A customized build (CONFIG_DOMAIN in the manifest) fetches its own school's config instead
	 * of letting the user pick a school.
	 */
	public final boolean needFetchCloudConfig() {
		return isCustomized() && !isCloudConfigReady();
	}

	public final boolean isStarted() {
		return started;
	}

	public final void setStarted(boolean started) {
		this.started = started;
	}

	public final UserBean getUserBean() {
		return getCurrentUser();
	}

	public final void setUser(UserBean user) {
		setCurrentUser(user);
	}

	/**
	 * Stores the edited profile of the logged-in user.
	 */
	public final void saveUser(UserBean user) {
		setCurrentUser(user);
	}

	public final Activity getCurrentActivity() {
		return currentActivity;
	}

	public final AppDataManager getSelectManager() {
		return getSessionManager();
	}

	public final AppDataManager getAuthSelectCache() {
		return getSessionManager();
	}

	public final SelectionManager getSelectionManager() {
		return SelectionManager.getInstance();
	}

	@Override
	public final String getAid() {
		String userId = getCurrentUserId();
		// Gives "" rather than null when no user is logged in, as the other overrides below also
		// do.
		return userId == null ? "" : userId;
	}

	@Override
	public final String getStudentNumber() {
		return getCurrentUser() == UserBean.getDefaultUser() ? "" : getCurrentUser().getStudent_number();
	}

	@Override
	public final String getSchoolId() {
		// Calls getDomain twice; both calls read the current cloudConfig.
		return getDomain() == null ? "" : getDomain();
	}

	@Override
	public final String getVerifyCode() {
		return getVerify() == null ? "" : getVerify();
	}

	@Override
	public final String getIdentity() {
		return getCurrentUser() == UserBean.getDefaultUser() ? "" : getCurrentUser().getIdentity();
	}

	/**
	 * The device's own id (ANDROID_ID), for web apps that ask for it.
	 */
	public final String getUniqueDeviceId() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public final String getClientId() {
		return PushManager.getInstance().getClientid(this);
	}

	public final boolean isLanguageVisible() {
		return isDebuggable();
	}

	/**
	 * A debuggable build (android:debuggable): only there the language can be picked.
	 */
	@Override
	public boolean isDebuggable() {
		// Tests the FLAG_DEBUGGABLE bit of the application flags.
		return (getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * A language picked in the settings (not "follow the system").
	 */
	public final boolean isLanguageSet() {
		// Type 0 means the system language is followed; any positive type means the user picked
		// one.
		return LanguageManager.getInstance(this).getLanguageType() > 0;
	}

	public final String getLanguageCode() {
		// Only type 2 maps to "en"; every other type, including 0, maps to "zh".
		return LanguageManager.getInstance(this).getLanguageType() == 2 ? "en" : "zh";
	}

	@Override
	public void onKeyChanged(String key) {
		// Only the language field is updated here; no resources are reloaded.
		language = key;
	}

	/**
	 * Chat, notice publishing and SMS rights as the server reports them.
	 */
	public final void setAuthority(boolean chatOpen, boolean noticeOpen, boolean canSendSms) {
		// The chat and SMS rights are set directly, while the notice right goes through
		// setNoticeAuthority, which stores it and sends a broadcast only when it changes.
		chatAuthority = chatOpen;
		this.canSendSms = canSendSms;
		setNoticeAuthority(noticeOpen);
	}

	public final void setSendSMSOpen(boolean open) {
		sendSMSOpen = open;
	}

	public final void setSmsSendChecked(boolean checked) {
		smsSendChecked = checked;
	}

	public final void logout(final Activity activity, final ConfirmCallback callback) {
		logout(activity, new BizBridgeCallback.ResultCallback() {
			@Override
			public void onResult(BizBridgeCallback.BridgeResult result) {
				// Turns the bridge result into the two-way ConfirmCallback: isSuccess true calls
				// onSuccess, otherwise onFailure.
				if (result.isSuccess) {
					callback.onSuccess();
				} else {
					callback.onFailure();
				}
			}
		});
	}

	/**
	 * Asks the user to confirm the logout.
	 */
	public final void confirm(Activity activity, final com.prirarix.whistle.common.manager.account.ConfirmCallback callback) {
		// The dialog is shown as non-cancelable; the first listener sits on the cancel button and
		// the second on the ok button.
		WhistleUtils.showCenterDialog(activity, R.string.hint, R.string.app_quit_login, R.string.cancel, R.string.ok, false,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callback.onCancel();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callback.onConfirm();
					}
				});
	}

	/**
	 * Logs the current user out on this device: chat session, notifications and login data.
	 */
	public final void logout() {
		// The chat logout comes first, then notifications are cleared. Unlike the network logout,
		// no server request is sent here.
		EMClient.getInstance().logout(true, null);
		if (EaseUI.getInstance().getNotifier() != null) {
			EaseUI.getInstance().getNotifier().reset();
		}
		statusBarManager.notificationManager.cancelAll();
		clearLoginData();
	}

	/**
	 * Drops the stored user and the selection and card caches of the logged-out user, and closes
	 * the screens that close on close_myself (all but the login screen).
	 */
	public final void clearLoginData() {
		// Goes through setCurrentUser's null branch, which removes the stored "info", sets
		// isLoggedIn false and empties the chat groups.
		setCurrentUser(null);
		getSessionManager().clearSelection();
		cardManager.clear();
		BroadcastUtils.sendBroadcast("com.prirarix.whistle.close_myself");
	}
}
