/*
 * Base activity that places every page under a shared title bar. onCreate either finishes and
 * opens WelcomeActivity when WhistleUtils.isFeatureOffA() reports true, or it inflates
 * fetchTitleLayout(), runs beforeCreateTitlePanel, createTitlePanel and afterCreateTitlePanel in
 * that order, and then looks up the error tip panel and both loading views. The setContentView
 * overloads put subclass content into main_panel below the error tip panel, so subclasses must
 * call them only after this onCreate. Subclasses fill the bar through createLeftView and
 * createRightView. They also share the loading dialog, the loading views, the theme check in
 * onResume and tap-outside keyboard hiding.
 */
package com.prirarix.whistle.common.app;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.module.welcome.view.WelcomeActivity;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.DisplayUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.widget.AnanLoadingView;
import com.prirarix.baselib.widget.ToastUtils;
import com.prirarix.baselib.view.BaseActivity;
import com.prirarix.baselib.view.BasePresenter;
import com.prirarix.baselib.view.BaseView;
import com.prirarix.baselib.widget.WhistleLoadingView;

public class IphoneTitleBarActivity<V extends BaseView, T extends BasePresenter<V>> extends BaseActivity<V, T> {

	public static final String ACTION_NETWORK_CHANGED = "android.net.conn.CONNECTIVITY_CHANGE";

	public static final int SWITCH_LEFT = -1;
	public static final int SWITCH_MIDDLE = 0;
	public static final int SWITCH_RIGHT = 1;

	public static String KEY_HASLEFTBUTTON = "hasLeftButton";
	
	public static String KEY_LEFTTEXT = "leftViewTexrt";
	
	
	public static boolean LEFT_BUTTON_VISIBLE_DEFAULT = false;
	
	/**
	 * Title mode values; getTitleMode returns TITLE_MODE_TITLE unless a subclass overrides it.
	 */
	public static final int TITLE_MODE_TITLE = 0;
	public static final int TITLE_MODE_SWITCH = 1;
	public static final int TITLE_MODE_GAME = 7001;
	
	
	/**
	 * Set only when a setContentView overload runs, so fullScreenContent and setUserInfoTitle need
	 * content to be set first.
	 */
	public RelativeLayout mainPanel;
	
	public ViewGroup titleContainer;
	private ViewGroup titleLeftContainer;
	private ViewGroup titleRightContainer;
	public TextView titleView;
	private boolean isDestoryed = false;
	protected ImageView ivTitleRedDot;
	protected RelativeLayout rlTitleCenter;
	
	public View leftView;
	public View rightView;
	private AnanLoadingView mAnanLoadingView = null;
	public WhistleLoadingView actLoadingView;
	public WhistleApplication application;
	/**
	 * app, appContext and whistleApp are aliases that onCreate points at the same object as
	 * application.
	 */
	public WhistleApplication app;
	public WhistleApplication appContext;
	public WhistleApplication whistleApp;
    protected RelativeLayout errorTipPanel; 
	private float density = 0.0F;
	
    protected int getTitleMode() {
        return TITLE_MODE_TITLE ;
    }

    /**
     * errorTipPanel is looked up only on the normal onCreate path, so these two methods need a
     * fully created page.
     */
    protected void hideErrorTipPanel() {
       errorTipPanel.setVisibility(View.GONE);
    }
	
    protected boolean isErrorTipPanelShowing() {
       return errorTipPanel.getVisibility() == View.VISIBLE;
    }

	public View getIphoneTitleView() {
		return titleContainer;
	}

	protected boolean shouldRunAfterRosterFected() {
		return true;
	}

	/**
	 * Swaps the text title for a custom centered view and removes any view placed here before;
	 * setIphoneTitle swaps back.
	 */
	public void setTitleCenterView(View view) {
		titleView.setVisibility(View.GONE);
		rlTitleCenter.setVisibility(View.VISIBLE);
		rlTitleCenter.removeAllViews();
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlTitleCenter.addView(view, lp);
	}

	/**
	 * The panel under the title bar that holds the page's content.
	 */
	public View getContentView() {
		return mainPanel;
	}

	public AnanLoadingView getAnanLoadingView() {
		return mAnanLoadingView;
	}
	

	/**
	 * Needs the title layout already set, since every part is found by id. The left slot is filled
	 * only when createLeftView returns a view, and the right slot goes through insertRightView.
	 */
	protected void createTitlePanel(Intent intent) {
		ivTitleRedDot = (ImageView) findViewById(R.id.iv_right_reddot);
		ivTitleRedDot.setVisibility(View.GONE);
		
		titleContainer = (ViewGroup) findViewById(R.id.rlCommenTitle);
		titleLeftContainer = (ViewGroup) findViewById(R.id.title_left_panel);
		titleRightContainer = (ViewGroup) findViewById(R.id.title_right_panel);
		// Clears the title container's padding and, on the next line, that of the first child of
		// its grandparent; those casts need both of them to be ViewGroups.
		titleContainer.setPadding(0, 0, 0, 0);
		((ViewGroup)((ViewGroup)titleContainer.getParent().getParent()).getChildAt(0)).setPadding(0, 0, 0, 0);
		
		titleView = (TextView) findViewById(R.id.ivTitleName);
		rlTitleCenter = (RelativeLayout) findViewById(R.id.title_center_view);
		
		leftView = createLeftView();
		if (leftView != null) {
			LayoutParams lp=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			
			titleLeftContainer.addView(leftView,lp);
		}
		insertRightView(createRightView());
		
		insertTitleContent(intent);
	}
	

	protected void showTitleRedDot() {
		ivTitleRedDot.setVisibility(View.VISIBLE);

	}

	protected void hideTitleRedDot() {
		ivTitleRedDot.setVisibility(View.GONE);
	}

	/**
	 * A null view is skipped. Left padding of 30dp is added for a TextView and 16dp for an
	 * ImageView, and nothing for other views. Existing layout params are kept but must be
	 * RelativeLayout ones, or the cast throws.
	 */
	protected void insertRightView(View rightView) {
		if (rightView != null){
			this.rightView = rightView;
			if (this.rightView instanceof TextView) {
				this.rightView.setPadding(
						DensityUtils.dp2px(30, this),
						this.rightView.getPaddingTop(), 
						this.rightView.getPaddingRight(), 
						this.rightView.getPaddingBottom());
			}else if (this.rightView instanceof ImageView) {
				this.rightView.setPadding(
						DensityUtils.dp2px(16, this),
						this.rightView.getPaddingTop(), 
						this.rightView.getPaddingRight(), 
						this.rightView.getPaddingBottom());
			}
			LayoutParams lp = (LayoutParams) rightView.getLayoutParams();
			if(lp == null){
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			titleRightContainer.addView(this.rightView,lp);
		}
	}
	
	
	public void hideIphoneTitleBar() {
		titleContainer.setVisibility(View.GONE);
	}

	private void insertTitleContent(Intent intent) {
	}

	protected View createLeftView() {
		return null;
	}
	
	public void setRightViewVisibility(int visibility) {
		if (rightView != null) {
			rightView.setVisibility(visibility);
		}
	}
	
	public void setRightViewEnable(boolean enabled) {
		if (rightView != null) {
			rightView.setEnabled(enabled);
		}
	}
	
	/**
	 * Default right slot is an invisible single-line TextView, so pages reveal it with
	 * setRightViewVisibility. Its maximum width is 100dp in pixels; for example, density 3.0 gives
	 * 300.
	 */
	protected View createRightView() {
		float de = getResources().getDisplayMetrics().density;
		TextView v = new TextView(this);
		v.setGravity(Gravity.CENTER);
		v.setMaxWidth((int)(de*100));
		v.setShadowLayer(1.0f, 0.0f, 1.0f,0x4c000000);
		v.setSingleLine(true);
		v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		v.setVisibility(View.INVISIBLE);
		return v;
	}
	
	public void setTitleViewClickListener(OnClickListener listener) {
		if (titleView != null) {
			titleView.setOnClickListener(listener);
		}
	}
	
	public View getTitleName() {
		return titleView;
	}

	/**
	 * Shows the text title and hides the custom center view, which undoes setTitleCenterView.
	 */
	public void setIphoneTitle(String title){
		titleView.setVisibility(View.VISIBLE);
		rlTitleCenter.setVisibility(View.GONE);
		if(titleView!=null)
			titleView.setText(title);
	}

	public void setIphoneTitle(int iTitile){
		titleView.setVisibility(View.VISIBLE);
		rlTitleCenter.setVisibility(View.GONE);
		if(titleView!=null)
			titleView.setText(iTitile);
	}
	
	
	@Override  
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	protected int fetchTitleLayout() {
		return R.layout.title_layout;
	}

	/**
	 * The answer comes from WhistleUtils.isFeatureOffA(), and savedInstanceState does not affect
	 * it.
	 */
	public boolean isInAbnormalState(Bundle savedInstanceState) {
		shouldRunAfterRosterFected();
		return WhistleUtils.isFeatureOffA();
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	application = (WhistleApplication) this.getApplicationContext();
    	app = appContext = whistleApp = application;
    	LogUtils.d("whistlepush", "IphoneTitleBar    before check isInAbnormalState!!"  );
    	LogUtils.d("whistlepush", "IphoneTitleBar    before super.onCreate"  );
    	super.onCreate(savedInstanceState);
    	LogUtils.d("whistlepush", "IphoneTitleBar    after super.onCreate"  );
    	// On this path the activity finishes and WelcomeActivity starts with
    	// FLAG_ACTIVITY_CLEAR_TOP; no views are looked up, so the view fields stay null.
    	if (isInAbnormalState(savedInstanceState) == true) {
    		LogUtils.d("ac", "IphoneTitleBar(" + toString() + ") oncreate  state error, close this activity, and start welcomeAcitivity.   savedInstanceState:" + savedInstanceState) ;
    		finish();
    		Intent intent = new Intent();
    		intent.setClass(this, WelcomeActivity.class);
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(intent);
    	} else
    	{
    	density = this.getResources().getDisplayMetrics().density;
    	isDestoryed = false;
		application = (WhistleApplication) this.getApplicationContext();
		// super.setContentView is used because this class's overloads add into main_panel, which
		// does not exist until this layout is set.
		super.setContentView(fetchTitleLayout());
		WhistleUtils.setRepeatBackground(findViewById(R.id.main_panel));
		// The hooks run around createTitlePanel: beforeCreateTitlePanel runs before any title
		// field is set, and both hooks run before errorTipPanel and the loading views are looked
		// up.
		beforeCreateTitlePanel();
		createTitlePanel(getIntent());
		afterCreateTitlePanel();
		
		errorTipPanel = (RelativeLayout) findViewById(R.id.error_tip_panel);
		mAnanLoadingView = (AnanLoadingView) findViewById(R.id.loading_view);
		actLoadingView = (WhistleLoadingView) findViewById(R.id.act_loading_view);
    	}
	}
    
    public boolean isDestoryed() {
		return isDestoryed  ;
	}    
    /**
     * Created on the first showLoadingPanel call and reused afterwards; onDestroy dismisses it if
     * it is showing.
     */
    private Dialog loadingDialog = null;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
        	loadingDialog.dismiss();
        }
        // isDestoryed turns true only after super.onDestroy and the dialog dismissal.
        isDestoryed = true;
    }


	/**
	 * Back text with 16dp right padding and the back drawable on its left; bounds are set first
	 * because setCompoundDrawables draws a drawable only at the bounds it already has.
	 */
	public View generateDefaultLeftView() {
		TextView backTextView = (TextView) generateTextLeftView(R.string.back_to);
		backTextView.setPadding(0, 0,DisplayUtils.dp2px(this, 16) , 0);
		backTextView.setIncludeFontPadding(false);
		
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		backTextView.setLayoutParams(lp);
		
		
		Drawable drawable = getResources().getDrawable(R.drawable.front_back_sel);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		backTextView.setCompoundDrawables(drawable, null, null, null);
		
		return backTextView;
	}
	public void beforeCreateTitlePanel(){};
	public void afterCreateTitlePanel(){};

	/**
	 * Inflates with no parent, so the layout root's own layout params are not applied; the View
	 * overload then gives it MATCH_PARENT in both directions.
	 */
	@Override
	public void setContentView(int layoutResID) {
		setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Each call adds another child to main_panel below error_tip_panel without removing earlier
	 * content. The params are copied into RelativeLayout params so that the BELOW rule can be
	 * added.
	 */
	@Override
	public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
		mainPanel = (RelativeLayout) findViewById(R.id.main_panel);
		LayoutParams lp = new LayoutParams(params);
		lp.addRule(RelativeLayout.BELOW, R.id.error_tip_panel);
		mainPanel.addView(view, lp);
	}
 
	
	/**
	 * Replaces the main panel's layout params with bare MATCH_PARENT ones, which drops any rules
	 * they held.
	 */
	public void fullScreenContent() {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mainPanel.setLayoutParams(lp);
	}

	
	/**
	 * Reuses one dialog: if it exists, it is reshown when hidden and its text is updated.
	 * isCancelled takes effect only on the call that creates the dialog.
	 */
	public void showLoadingPanel(String text, boolean isCancelled) {
		
		if(loadingDialog != null){
			if(!loadingDialog.isShowing()){
				loadingDialog.show();
			}
			TextView tv = (TextView)loadingDialog.findViewById(R.id.loading_tv);
			tv.setText(text);
		}else{
			loadingDialog = WhistleUtils.showLoadingDialog(this, text, isCancelled);
		}
	}

	
	public boolean isDialogShowing() {
		if (loadingDialog != null) {
			return loadingDialog.isShowing();
		}
		return false;
	}

	public void hideLoadingPanel() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	public Dialog getLoadingDialog() {
		return loadingDialog;
	}

	/**
	 * A bad id makes getString throw; the exception is printed and the view gets a null text.
	 */
	public void showLoadingView(int type, int stringId) {
		String string = null;
		try {
			string = getString(stringId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAnanLoadingView.setState(type, string);
	}

	/**
	 * The retry and empty-click listener of the page's loading view.
	 */
	public void setLoadingViewListener(WhistleLoadingView.ActionListener listener) {
		// Checks for null, unlike the AnanLoadingView overload below, which needs mAnanLoadingView
		// to be set.
		if (actLoadingView != null) {
			actLoadingView.listener = listener;
		}
	}

	public void setLoadingViewListener(AnanLoadingView.LoadingViewListener listener) {
		mAnanLoadingView.listener = listener;
	}

	public void setLoadingViewState(int type) {
		mAnanLoadingView.setState(type);
	}
	public void setLoadingViewState(int type, String text) {
		mAnanLoadingView.setState(type, text);
	}

	/**
	 * Both strings are resolved through the loading view's resources before setState runs.
	 */
	public void setLoadingViewState(int type, int firstId, int secondId) {
		Resources resources = mAnanLoadingView.getResources();
		mAnanLoadingView.setState(type, resources.getString(firstId),
				resources.getString(secondId));
	}

	public void setLoadingViewState(int type, boolean firstBoolean, int resourceId, int firstId, int secondId) {
		mAnanLoadingView.setState(type, firstId, secondId, resourceId);
	}

	public void setLoadingViewState(int type, boolean firstBoolean,  int firstId, int secondId) {
		mAnanLoadingView.setState(type, firstId, secondId);
	}

	/**
	 * Passes null as the second text.
	 */
	public void setLoadingViewState(int type, int id) {
		Resources resources = mAnanLoadingView.getResources();
		mAnanLoadingView.setState(type, resources.getString(id), null);
	}

	public void dismissLoadingView() {
		mAnanLoadingView.dismiss();
	}

	
    /**
     * Starts at -1 so the first onResume calls resetTheme, unless userManager.themeIndex is also
     * -1.
     */
    protected int currThemeIndex = -1;
	@Override
	protected void onResume() {
		super.onResume();
		// Example: with currThemeIndex 2 and themeIndex 3, the code stores 3 and calls resetTheme;
		// the next resume sees 3 on both sides and skips it.
		int themeIndex = this.application.userManager.themeIndex;
		if(themeIndex != currThemeIndex){
			currThemeIndex = themeIndex;
			resetTheme();
		}
	}
	/**
	 * Width is the display width. Height is the display height minus the visible frame's top minus
	 * the title bar height; for example, 1920 - 72 - 144 gives 1704. Before layout, the title
	 * height reads 0.
	 */
	public  int[] getEffectiveSize() {
		WindowManager manager =getWindowManager();
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); 
		int statusBarHeight = frame.top; 
		int[] m=new int[2];
		m[0]=manager.getDefaultDisplay().getWidth();
		m[1]=manager.getDefaultDisplay().getHeight()-statusBarHeight-titleContainer.getHeight();
		LogUtils.i("Iphone", "m[0]="+m[0]+" m[1]="+m[1]);
		return m;
	}
	
	
	public int getTitleHeight(){
		return titleContainer.getHeight();
	}

	public int getCurrThemeIndex() {
		return currThemeIndex;
	}

	public void resetTheme(){
		
	}
	
	/**
	 * Calls resetTheme unconditionally; a later onResume skips it only if userManager.themeIndex
	 * equals index.
	 */
	public void setIMThemeIndex(int index){
		currThemeIndex = index;
		resetTheme();
	}
	
	/**
	 * Builds 14dp centered text with 16dp side padding and the selector text color; the empty
	 * listener marks the view clickable so pressed colors can show.
	 */
	public TextView generateTextRightView(String text) {
		TextView textView = new TextView(this);
		if (text != null){
			textView.setText(text);
		}
		textView.setTextColor(getResources().getColorStateList(R.color.title_bar_right_text_color_sel));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(DisplayUtils.dp2px(this, 16), 0, DisplayUtils.dp2px(this, 16), 0);
		textView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		return textView;
	}
	
	public TextView generateTextRightView(int resId) {
		return generateTextRightView(getString(resId));
	}
	
	protected TextView generateTextRightView() {
		return generateTextRightView("");
	}

	/**
	 * Same view as generateTextRightView, but with the left-side color selector.
	 */
	public View generateTextLeftView(String text) {
		TextView textView = (TextView)generateTextRightView(text);
		textView.setTextColor(getResources().getColorStateList(R.color.title_bar_left_text_color_sel));
		return textView;
	}
	
	public View generateTextLeftView(int resId) {
		return generateTextLeftView(getString(resId));
	}
	
	protected View generateTextLeftView() {
		return generateTextLeftView("");
	}
	
	private boolean isSpecialTheme = false;
	public boolean isSpecialTheme() {
		return isSpecialTheme;
	}
	public void setSpecialTheme(boolean isSpecialTheme) {
		this.isSpecialTheme = isSpecialTheme;
	}

	/**
	 * Stretches the content to the top so the translucent title bar overlays it. The bar is made
	 * clickable so taps on it stop there instead of reaching the content underneath.
	 */
	protected void setUserInfoTitle() {
		setSpecialTheme(true);
		LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mainPanel.setLayoutParams(lps);
		
		titleContainer.setClickable(true);
		
		// Aligns the title bar's top with the main panel's by id, which needs the main panel to
		// have an id.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleContainer.getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_TOP, mainPanel.getId());
		titleContainer.setLayoutParams(lp);
		
		titleContainer.setBackgroundResource(R.color.title_translucent);
		
		
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	public void showToast(String text) {
		ToastUtils.makeText(text, Toast.LENGTH_SHORT).show();
	}
	
	private boolean isHideIMEWithoutEt = false;
	public void setHideIMEWithoutEt(boolean isHideIMEWithoutEt) {
		this.isHideIMEWithoutEt = isHideIMEWithoutEt;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only an ACTION_DOWN outside the focused EditText hides the keyboard, 100ms later on the
		// main handler; the event is still dispatched normally.
		if (isHideIMEWithoutEt) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				View v = getCurrentFocus();
				if (isShouldHideInput(v, ev)) {
					application.mainHandler.postDelayed(new Runnable() {
						public void run() {
							InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							inputmanger.hideSoftInputFromWindow(IphoneTitleBarActivity.this.getWindow().getDecorView().getWindowToken(), 0);
						}
					} ,100);
					
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its window
	 * bounds. Example: a field at (0, 200) sized 1080x120 gives false for y = 250 and true for y =
	 * 400, and a touch exactly on an edge counts as outside.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
	public View getTitleBarDivider() {
		return findViewById(R.id.titie_divider);
	}

	public void hideTitleDivider() {
		getTitleBarDivider().setVisibility(View.GONE);
	}

	/**
	 * The root of the title layout, which holds the title bar and the content.
	 */
	public View getToppestView() {
		return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Takes a color resource id, while setTitleBgColor takes a color value.
	 */
	public void setTitleNameColor(int colorRes) {
		titleView.setTextColor(getResources().getColor(colorRes));
	}

	public void setTitleBgColor(int titleBgColor){
		titleContainer.setBackgroundColor(titleBgColor);
	}
}
