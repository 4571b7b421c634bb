/*
 * Shows the apps the user is subscribed to, loaded page by page from the server. Each row is a map
 * keyed by the entries of keys, so a generic map adapter can bind it to the matching viewIds.
 * onCreate wires a loading view, a search fragment, the adapter and the refresh, load-more and
 * item listeners, and starts the first page request. Responses arrive through
 * SubscriptionResponseCallback, which is told whether the request was a load-more. An app status
 * listener and a broadcast receiver for new-app info are added and removed around pause, resume
 * and destroy, and newAppCount is broadcast when the screen finishes.
 */
package com.prirarix.whistle.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.manager.NativeAppManager;
import com.prirarix.whistle.common.listener.SubscribeClickListener;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.http.HttpManager;
import com.prirarix.whistle.ui.fragment.SearchFragment3;
import com.prirarix.whistle.common.utils.BroadcastUtils;
import com.prirarix.whistle.common.utils.DisplayUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.widget.AnanLoadingView;
import com.prirarix.whistle.common.widget.FanrRefreshListView;
import com.prirarix.whistle.widget.MapListAdapter;
import com.prirarix.baselib.widget.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscriptionManageActivity extends SwipeBackActivity {
	
	Context context = this;
	
    private ViewGroup container;
    private FrameLayout searchContainer;
    private SearchFragment3 searchFragment;
    
    NativeAppManager appManager;
    
    MapListAdapter adapter = null;
    AnanLoadingView loadingView;
    FanrRefreshListView listView;

    List<Map<String, Object>> subscriptionList = new ArrayList<>();
    private int[] layoutIds = {R.layout.subscription_manage_list_item};
    String[] keys = {"IMAGE_HEAD_PATH", "app_name", "app_describe","add_subscription","item_click","subscription_img","subscription_panel","app_new_tip"};
    /**
     * Listed in the same order as keys, one view id per key, so the entries at index 3 and 5 both
     * point at the add_subscription view.
     */
    private int[] viewIds = {R.id.app_icon,R.id.app_name,R.id.app_describe,R.id.add_subscription,R.id.container,R.id.add_subscription,R.id.subscription_panel,R.id.sub_app_new_tip_bg};

    private WhistleApplication app = null;
    
    List<AppBean> appBeans = new ArrayList<>();
    boolean isRequesting = false; 
    /**
     * The value carried by the broadcast sent from finish.
     */
    int newAppCount = 0;
    
    /**
     * When true, back cancels the search in the fragment instead of leaving the screen.
     */
    boolean isSearching;

    /**
     * Builds one row map from an app bean. The subscribe listener is handed this same map, along
     * with keys and the adapter, so it can change the row in place. keys[6] is true only when
     * getIssubscription returns 2. The extra app_id entry has no view id and exists for
     * findItemByAppId.
     */
    Map<String, Object> createItemMap(AppBean bean) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(keys[0], bean.getIcon());
        map.put(keys[1], bean.getApp_name());
        map.put(keys[2], bean.getDescribe());
        map.put(keys[3], new SubscribeClickListener(context, bean, appManager, listView, map, keys, adapter));
        map.put(keys[4], new AppItemClickListener(this, bean));
        boolean subscribe = bean.isSubscribe();
        map.put(keys[5], subscribe);
        map.put(keys[6], bean.getIssubscription() == 2);
        map.put(keys[7], bean.isNewApp());
        map.put("app_id", bean.getApp_id());
        return map;
    }

    /**
     * Linear search over the loaded rows that returns null when nothing matches. Every row must
     * carry an app_id String, as createItemMap puts, or the cast or the equals call throws.
     */
    Map<String, Object> findItemByAppId(String appId) {
        for (Map<String, Object> map : subscriptionList) {
            if (((String) map.get("app_id")).equals(appId)) {
                return map;
            }
        }
        return null;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_subscription_manage);
        setIphoneTitle(R.string.subscription_manage);
        setHideIMEWithoutEt(true);
		app  = (WhistleApplication) getApplication();
        appManager = app.nativeAppManager;
		this.container = (ViewGroup) findViewById(R.id.container);              
		this.searchContainer = (FrameLayout) findViewById(R.id.act_subscription_fl_search);
		this.loadingView = new AnanLoadingView(context);
		this.listView = (FanrRefreshListView) findViewById(R.id.subscription_lv);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Places the loading view below the search container, filling the rest of the space; the
		// BELOW rule takes effect only if container lays out its children as a RelativeLayout.
		layoutParams.addRule(RelativeLayout.BELOW, searchContainer.getId());
		loadingView.setLayoutParams(layoutParams);
		container.addView(loadingView);
		
		searchFragment = new SearchFragment3();
		// The fragment draws into searchContainer in mode 1, and its callback and action listener
		// report back to this activity.
		searchFragment.container = searchContainer;
		searchFragment.mode = 1;
		searchFragment.callback = new SearchCallback(this);
		searchFragment.actionListener = new SearchActionListener(this);
		getSupportFragmentManager().beginTransaction().replace(R.id.act_subscription_fl_search, searchFragment).commit();

		loadSubscriptions(false);
		
        Map<Integer, String[]> key = new HashMap<Integer, String[]>();
        key.put(layoutIds[0], keys);

        Map<Integer, int[]> imgId = new HashMap<Integer, int[]>();
        imgId.put(layoutIds[0], viewIds);
        
        // The last two arguments are 60 dp and 30 dp converted to pixels for the current display.
        adapter = new MapListAdapter(context, subscriptionList, layoutIds, key, imgId,DisplayUtils.dip2px(context, 60.0F), DisplayUtils.dip2px(context, 30.0F));
        adapter.viewBinder = new SubscriptionAdapterCallback(this); 
        listView.setAdapter(adapter);
   
        listView.setOnRefreshListener(new SubscriptionRefreshListener(this));
        
        listView.setOnLoadMoreListener(new SubscriptionLoadMoreListener(this));

        listView.setOnItemClickListener(new SubscriptionItemClickListener(this));
        
        registerAppListener();
        
        // Retry on the loading view is wired last, after the first request has already been sent.
        loadingView.onRetryListener = new LoadingRetryListener2(this);
	}
	
	@Override
	protected View createLeftView() {
		return super.generateDefaultLeftView();
	}
	
    /**
     * Without network the loading view goes to state 4, loses its click listener, a toast is shown
     * and no request is made. Otherwise it shows state 1 and asks for the subscription list. The
     * page index is the number of rows already loaded when loading more, so 20 rows gives index
     * 20; a fresh load uses 0 and does not clear the list itself.
     */
    public final void loadSubscriptions(final boolean isMore) {
    	
    	if(!WhistleUtils.isNetworkAvailable(context)){
    		loadingView.setState(4);
        	loadingView.setOnClickListener(null);
    		ToastUtils.makeText(context.getString(R.string.network_Unavailable),Toast.LENGTH_SHORT).show();
    	}else{
    		loadingView.setState(1);
    		int currentPageIndex = 0;
        	if (isMore) {
        		currentPageIndex = subscriptionList.size(); 
        	}
        	
        	HttpManager.getInstance().requestAppList(currentPageIndex, "subscription", new SubscriptionResponseCallback(this,isMore));
    	}
        	
    }
	
    final void registerAppListener() {
    	appManager.addListener(appChangeListener);
        // Taken off first, as each pause comes here again and a receiver would be added twice.
        BroadcastUtils.unregister(newInfoReceiver);
        BroadcastUtils.register(newInfoReceiver, "com.prirarix.whistle.app_is_new_info_changed");
    }
    
    final void unregisterAppListener() {
    	appManager.removeListener(appChangeListener);
    }
    
	/**
	 * Field initialisers run before onCreate, so both objects exist before registerAppListener is
	 * first called from onCreate.
	 */
	private NativeAppManager.AppStatusListener appChangeListener = new AppNewInfoListener(this);
    
    private BroadcastReceiver newInfoReceiver = new NewInfoReceiver(this);
    
	@Override
    protected void onResume() {
		super.onResume();
		// Listeners stay registered only while the screen is paused and are removed on resume. The
		// broadcast receiver stays registered once and is unregistered only in onDestroy.
		unregisterAppListener();
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		registerAppListener();
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		unregisterAppListener();
		BroadcastUtils.unregister(newInfoReceiver);
	}
	
	@Override
	public void onBackPressed() {
		if (isSearching) {
			searchFragment.cancelSearch();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Request code 194 marks a return from a screen that may delete an app. On deletion the
		 // footer handler is reset, the list is emptied and redrawn, and the first page is loaded
		 // again from index 0.
		 if(requestCode == 194) {
		        if (resultCode == RESULT_OK) {
		       	boolean isDelete = data.getBooleanExtra("app_delete_flag",false);
		        	if(isDelete){
		        	listView.setNoMoreHandler(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_SHOW_FOOTER_VIEW);
		        	subscriptionList.clear();
		        	adapter.notifyDataSetChanged();
		        	loadSubscriptions(false);
		        	}
		        }    
		 }
		super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void finish() {
		super.finish();
		// Sent after super.finish, so this action is broadcast with the count on every call to
		// finish.
		BroadcastUtils.send("com.prirarix.whistle.action_app_center_new_app_count", newAppCount);
	}
}
