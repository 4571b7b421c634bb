/*
 * Hosts the main screen as a drawer layout, with the user-info fragment on the left and the main
 * fragment as content. onCreate logs a statistics event, sets up the drawer, registers receivers,
 * push and feedback sync, and opens a detail or chat screen when launched with a "message" extra.
 * It then requests the school picture for the current user. Results of activities started through
 * the listener overload are passed to the stored listener. Back closes the drawer or sends the
 * task to the background instead of finishing.
 */
package com.prirarix.whistle.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;

import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.app.manager.ConnectivityMonitor;
import com.prirarix.whistle.app.manager.HistoryManager;
import com.prirarix.whistle.base.ActivityCallbacks;
import com.prirarix.baselib.view.BaseActivity;
import com.prirarix.whistle.db.ConfigStore;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.http.HttpManager;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.http.SchoolPicTypeToken;
import com.prirarix.whistle.module.mainpage.view.MainPageFragment;
import com.prirarix.whistle.ui.fragment.UserInfoFragment;
import com.prirarix.whistle.utils.BlurUtils;
import com.prirarix.whistle.common.utils.BroadcastUtils;
import com.prirarix.whistle.utils.EventStatistics;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.utils.PushRegistrar;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.umeng.fb.FeedbackAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import com.prirarix.whistle.module.appmsg.view.AppMessageDetailActivity;
import com.prirarix.whistle.module.notice.view.NoticeDetailActivity;

public class MainPage extends BaseActivity implements ActivityCallbacks {

	/** 应用 抽屉页面 菜单 */
	public DrawerLayout drawerLayout;
	MainPageFragment mainFragment;

	private UserInfoFragment leftFragment;

	private Handler mainHandler;
	WhistleApplication app;
	private boolean started = false;
	BroadcastReceiver myInfoReceiver = new MyInfoChangedReceiver(this);

	/**
	 * Blurs the current user's avatar (from the given file, or from the image
	 * disk cache when the path is null) and shows it as the page background.
	 */
	static void showBlurredBackground(MainPage page, String imagePath) {
		// Works only with a logged-in user who has an avatar URL. The file may be missing from the
		// disk cache, and a file that cannot be decoded is ignored.
		UserBean user = page.app.getCurrentUser();
		if (user != null && !TextUtils.isEmpty(user.getHead())) {
			File file;
			if (imagePath == null) {
				file = ImageLoader.getInstance().getDiskCache().get(user.getHead());
			} else {
				file = new File(imagePath);
			}
			if (file != null) {
				Bitmap source = BitmapFactory.decodeFile(file.getAbsolutePath());
				if (source != null) {
					Bitmap result = null;
					try {
						Bitmap blurred;
						// From API 19 it uses RenderScript's intrinsic blur at radius 13, within
						// that script's 25 maximum. Earlier versions use BlurUtils with the same
						// radius. Only the RenderScript path recycles the source and destroys the
						// script.
						if (Build.VERSION.SDK_INT >= 19) {
							blurred = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
									Bitmap.Config.ARGB_8888);
							RenderScript script = RenderScript.create(page.getApplicationContext());
							ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(script, Element.U8_4(script));
							Allocation input = Allocation.createFromBitmap(script, source);
							Allocation output = Allocation.createFromBitmap(script, blurred);
							blur.setRadius(13.0F);
							blur.setInput(input);
							blur.forEach(output);
							output.copyTo(blurred);
							source.recycle();
							script.destroy();
						} else {
							blurred = BlurUtils.blur(source, 13, false);
						}
						result = blurred;
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (result != null) {
						((ImageView) page.findViewById(R.id.bg)).setImageBitmap(result);
					}
				}
			}
		}
	}

	@Override
	protected void beforeSetContentView() {
		smoothSwitchScreen();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private boolean deviceTokenRequested = false;

	@Override
	protected void onResume() {
		super.onResume();

		LogUtils.debug("IMContainner", "onStart   device token : "
				+ app.getDeviceToken());
		// On the first resume, a missing token is fetched from the push SDK and saved, and the
		// message info is resent even if the token is still null. On later resumes it is resent
		// only when the token is non-empty.
		if (!deviceTokenRequested) {
			deviceTokenRequested = true;
			if (app.getDeviceToken() == null) {
				String token = PushManager.getInstance().getClientid(this);
				app.saveDeviceToken(token);
			}
			WhistleUtils.resendMsgInfo(app.getDeviceToken(), null);
		} else if (!TextUtils.isEmpty(app.getDeviceToken())) {
			WhistleUtils.resendMsgInfo(app.getDeviceToken(), null);

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passes null instead of the saved state, so the superclass starts fresh rather than
		// restoring state from a previous instance.
		super.onCreate(null);
		app = (WhistleApplication) getApplication();
		mainHandler = app.mainHandler;
		Map<String, String> attributes = EventStatistics
				.createParams();
		// The identity attribute is added only for a logged-in user, so anonymous launches log the
		// event without a type.
		if (app.getCurrentUser() != null) {
			attributes.put("type", app.getCurrentUser().getIdentity());
		}
		EventStatistics.onEvent(MainPage.this, "015", attributes);
		setContentView(R.layout.activity_main_page_layout);

		// 设置抽屉式菜单
		drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
		// A transparent scrim means the content is not dimmed while the drawer is open. Save is
		// disabled so the drawer's open state is not restored.
		drawerLayout.setScrimColor(Color.TRANSPARENT);
		drawerLayout.setSaveEnabled(false);
		app.mainHandler.postDelayed(new DelayedStartupTask(this), 1000);

		leftFragment = (UserInfoFragment) getSupportFragmentManager().findFragmentById(
				R.id.main_left);

		mainFragment = (MainPageFragment) getSupportFragmentManager().findFragmentById(
				R.id.content_fragment);
		LocalBroadcastManager.getInstance(app).registerReceiver(
				myInfoReceiver, new IntentFilter("com.prirarix.my_info_changed"));
		connectivityMonitor = new ConnectivityMonitor(this);

		PushRegistrar.register(this);
		ConnectivityReceiver cr = new ConnectivityReceiver(this);
		// Android delivers this action when network connectivity changes.
		registerReceiver(cr, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

		// 反馈消息
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.getDefaultConversation().sync(null);
		BroadcastUtils.sendBroadcast("com.prirarix.whistle.converstion_unread_changed");

		// A notification launch is routed by "type". 0 copies the intent into the notice detail
		// screen. 1 opens a chat with a single user when "chatType" is 1 (the default) and
		// otherwise another chat by uid. 2 copies the intent into the app-message detail screen.
		// Other values do nothing.
		if (getIntent().hasExtra("message")) {
			Intent i = getIntent();
			switch (i.getIntExtra("type", 0)) {
				case 0:
					Intent intent = new Intent(getIntent());
					intent.setClass(this, NoticeDetailActivity.class);
					startActivity(intent);
					break;
				case 1:
					if (i.getIntExtra("chatType", 1) == 1) {
						WhistleUtils.openChatWithUser(this, i.getStringExtra("uid"), "",
								"");
					} else {
						WhistleUtils.openChat(this, i.getStringExtra("uid"));
					}
					break;
				case 2:
					intent = new Intent(getIntent());
					intent.setClass(this, AppMessageDetailActivity.class);
					startActivity(intent);
					break;

				default:
					break;
			}
		}
		
		// Only a logged-in user's id can be sent as "aid"; SchoolPicCallback handles the reply.
		if (this.app.getCurrentUser() != null) {
			String uid = this.app.getCurrentUser().getUser_id();
			SchoolPicCallback callback = new SchoolPicCallback(this);
			HttpManager httpManager = HttpManager.getInstance();
			HashMap<String, String> params = new HashMap<>();
			params.put("aid", uid);
			Type type = new SchoolPicTypeToken(httpManager).getType();
			HttpExecutor.execute(new HttpTask(100020, "m=orginfo&a=getSchoolPic", params, callback,
					type, HttpRequest.HttpMethod.GET));
		}
		
		// Runs once per install: the stored list is removed and the flag is set, so later launches
		// skip this.
		if (!ConfigStore.getBoolean("has_clear_history_constants", false)) {
			HistoryManager historyManager = app.groupManager;
			ConfigStore.remove("last_send_line_list");
			ConfigStore.putBoolean("has_clear_history_constants", true);
		}

		drawerLayout.setDrawerListener(new DrawerStateListener(this));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {

			// Unregistering is wrapped so that an exception here is logged and the cleanup below
			// still runs.
			LocalBroadcastManager.getInstance(app).unregisterReceiver(myInfoReceiver);

		} catch (Exception e) {
			LogUtils.error("IMContainner", "IMContainer onDestroy Exception Happened "
					+ e.getLocalizedMessage());
			e.printStackTrace();
		}

		if (connectivityMonitor != null) {
			connectivityMonitor.context.unregisterReceiver(connectivityMonitor.receiver);
			connectivityMonitor.stop();
		}
	}

	private PreferenceManager.OnActivityResultListener activityResultListener;

	@Override
	public void startActivityForResult(Intent intent,
                                       int requestCode, PreferenceManager.OnActivityResultListener listener) {
		// A null listener does not replace an earlier one, so the last non-null listener keeps
		// getting results.
		if (listener != null) {
			activityResultListener = listener;
		}
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode,
                                       Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		// Every start through this overload plays the right-in and left-out slide.
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
		LogUtils.debug("caca", "onActivityResult llllll");
		// The stored listener sees every result before the superclass passes it on, whatever the
		// request code.
		if (activityResultListener != null) {
			activityResultListener.onActivityResult(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	ConnectivityMonitor connectivityMonitor;

	@Override
	public void onBackPressed() {

		// If the left drawer is open, back only closes it. Otherwise the task moves to the
		// background and this activity stays alive.
		if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			drawerLayout.closeDrawer(Gravity.LEFT);
		} else
			moveTaskToBack(true);

	}

}
