/*
 * Abstract tab activity that builds one tab per TabInfo from createTabInfos(), each tab showing
 * its own activity. onCreate registers a local close receiver and a global receiver, builds the
 * tabs, picks the starting tab from the launch intent's "type" extra and stores the shown tab's
 * activity in tabPages under its tag. onNewIntent repeats only the tab pick. onDestroy undoes both
 * registrations and clears both collections, while Back sends the task to the background rather
 * than finishing it.
 */
package com.prirarix.whistle.base;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.baselib.listener.CloseMySelfReceiver;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract  class TabContainer extends TabActivity  implements TabHost.OnTabChangeListener{
	
	private  static  String KEY_CURRENT_TAB = "current_tab";
	
	protected List<TabInfo> tabs;
	
	private WhistleApplication app;
	private static Handler sHandler = null;
	private static Handler sWorkerHandler = null;
	/**
	 * Maps a tab tag to its page activity; only the tab shown at the end of onCreate is stored,
	 * and onDestroy clears the map.
	 */
	private Map<String, TabPageActivity> tabPages = new HashMap<String, TabPageActivity>();
	
	/**
	 * Tag of the tab shown after the last selectTabFromIntent call with a non-null intent; it
	 * stays null until then.
	 */
	String currentTag = null;
	
	/**
	 * Registered in onCreate for the redindicator action and unregistered in onDestroy; its
	 * onReceive does nothing.
	 */
	private BroadcastReceiver tabChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	private CloseMySelfReceiver closeSelfReceiver = new CloseMySelfReceiver(this);

	private int selectedIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.d("recreate", "TabContainer onCreate enter, " + hashCode());
		super.onCreate(savedInstanceState);
		
		
		// Local broadcasts of the close_myself action reach closeSelfReceiver, and onDestroy
		// unregisters it through the same LocalBroadcastManager.
		LocalBroadcastManager.getInstance(this).registerReceiver(closeSelfReceiver, new IntentFilter("com.prirarix.whistle.close_myself"));
		
		setContentView(R.layout.tab_host);
		
		getWindow().setFlags(0x40000000, 0x40000000);
		app  = (WhistleApplication) getApplication();
		
		TabHost tabHost = getTabHost();
		
		
		LogUtils.e("Alex.Chen", "removeStrip");
		tabHost.setPadding(tabHost.getPaddingLeft(),
				tabHost.getPaddingTop(),
				tabHost.getPaddingRight(),
				tabHost.getPaddingBottom()-4);

		// tabs must be set before setupTabs and selectTabFromIntent run, since both iterate it and
		// a null list makes them throw.
		tabs = createTabInfos();
		
		IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.prirarix.anan.redindicator");
        this.registerReceiver(tabChangeReceiver, iFilter);
		
		WhistleUtils.isFeatureOffB();
		
		setupTabs();
		tabHost.setOnTabChangedListener(this);
		
		selectTabFromIntent(getIntent());

		// The tab is chosen just above, so this is the shown tab's activity; the cast throws
		// ClassCastException if that tab's activity class is not a TabPageActivity.
		TabPageActivity activity = (TabPageActivity)getCurrentActivity();
		if(activity != null && currentTag != null && tabPages != null)
		{
			tabPages.put(currentTag, activity);
		}
	}
	
	@Override
	public void onBackPressed() {
		getCurrentActivity();
		TabPageActivity.isTabBackDisabled();
		// Moving the task back keeps this activity and its tabs alive instead of finishing them.
		moveTaskToBack(true);
	}

	private void setupTabs() {
		TabHost tabHost = getTabHost();
		getResources();
		
		// List order sets the tab index: the i-th TabInfo becomes tab i, and its intent carries i
		// as "index" and its tag as "key".
		for (int i = 0; i < tabs.size(); i++) {
			TabInfo info = tabs.get(i);
			
			Intent intent = new Intent(this, info.activityClass);
			
			intent.putExtra("key", info.tag);
			intent.putExtra("index", i);
			
			// equals is called on the tag itself, so every TabInfo needs a non-null tag here.
			if (info.tag.equals("userinfo")) {
				intent.putExtra("show_right_view", true);
			}
			TabHost.TabSpec spec = tabHost.newTabSpec(info.tag);
			
			String label = info.label;
			int iconId = info.iconRes;
			
			View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_widget_item, null);
			((ImageView)tabIndicator.findViewById(R.id.tab_icon)).setImageResource(iconId);
			((TextView)tabIndicator.findViewById(R.id.tab_label)).setText(label);
			
			spec.setIndicator(tabIndicator).setContent(intent);
			
			tabHost.addTab(spec);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		selectTabFromIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getCurrentActivity();
		TabPageActivity.prepareTabs();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		getCurrentActivity();
		TabPageActivity.releaseTabs();
		MobclickAgent.onPause(this);
	}
	
	private void selectTab(int tabIndex)
	{
		long start = System.currentTimeMillis();
		TabHost tabHost = getTabHost();
		tabHost.setCurrentTab(tabIndex);
		LogUtils.d("ac", "setCurrentTab " + tabIndex + " used " + (System.currentTimeMillis() - start) );
	}
	
	private void selectTabFromIntent(Intent intent)
	{
		if (intent != null) {
			String actionType = intent.getStringExtra("type") ;

			TabHost tabHost = getTabHost();
			LogUtils.i("TabContainner", "checkIntentAction-> set tab : " + actionType) ;
			// Example: with tags home and userinfo, type "userinfo" breaks at i = 1 and selects
			// tab 1, while a null or unknown type runs i up to size and falls back to tab 0.
			final int size = tabs.size();
			int i = 0;
			for (i = 0; i < size; i ++) {
				TabInfo info = tabs.get(i);
				if (info.tag != null && info.tag.equals(actionType)) {
					selectTab(i);
					break;
				}
			}
			// i is declared outside the loop so this can tell a break (i < size) from a full pass;
			// with an empty list, tab 0 is still requested.
			if (i >= size) {
				selectTab(0);
			}
			// Records the tab actually shown, which differs from actionType whenever the fallback
			// picked tab 0.
			currentTag = tabHost.getCurrentTabTag();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(closeSelfReceiver);
            LogUtils.d("recreate", "TabContainer onDestroy enter");
		if ( tabs != null) {
			// Clears the list returned by createTabInfos, so a subclass still holding that list
			// sees it empty.
			tabs.clear();
		}
		tabPages.clear();
		unregisterReceiver(tabChangeReceiver);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		LogUtils.d("ac", "TabContainer onConfigurationChanged enter");
		super.onConfigurationChanged(newConfig);
	}

	protected abstract List<TabInfo> createTabInfos();  
	
	/**
	 * Plain holder: activityClass is launched as the tab content, tag names the tab and is matched
	 * against the intent's "type" extra, and label and iconRes fill the inflated indicator.
	 */
	public static final class TabInfo {
		public Class<? extends Activity> activityClass;
		public String tag;
		public String label;
		public int iconRes;
	}
	
	@Override
	public void finish() {
		super.finish();
		// The transition is set right after super.finish() so it replaces the default exit
		// animation.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	};
	
}
