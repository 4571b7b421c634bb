/*
 * A RelativeLayout that inflates a search bar and switches it between an idle mode and a search
 * mode with a 300 ms decelerating animation. Tapping the bar enters search mode, the cancel button
 * leaves it, and the clean button empties the text field. Each switch first notifies the search or
 * cancel listener and then the show or hide listeners. The animating flag then blocks any further
 * switch until the animation's listener clears it. The constructor also registers layout listeners
 * on the cancel button, icon and text, and a text watcher on the edit field.
 */
package com.prirarix.whistle.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.baselib.widget.AnanEditText;

public class SearchEditText extends RelativeLayout implements View.OnClickListener {

	View searchLayout;
	View searchText;
	View searchIcon;
	View searchPanel;
	View cleanButton;
	public AnanEditText editText;
	Button cancelButton;
	float iconStartX = -1.0f;
	float textStartX = -1.0f;
	int textWidth;
	int cancelWidth;
	int iconWidth;
	/**
	 * True from start() until the animator listener clears it; while it is true, toggleSearchMode
	 * returns at once.
	 */
	boolean animating = false;
	private int animDuration = 300;
	Context context;
	int smallMarginPx;
	int largeMarginPx;
	public SearchEditText(Context context) {
		this(context, null);
	}
	public SearchEditText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// attachToRoot is true, so the item_search views become children of this layout and the
		// findViewById calls below can find them.
		LayoutInflater.from(context).inflate(R.layout.item_search, this, true);
		cancelButton = (Button)findViewById(R.id.btn_search_cancel);
		searchLayout = findViewById(R.id.item_search_et_ll);
		searchIcon = findViewById(R.id.item_search_icon);
		searchText = findViewById(R.id.item_search_txt);
		searchPanel = findViewById(R.id.item_serach_panel);
		editText = (AnanEditText)findViewById(R.id.item_search_et);
		cleanButton = (View)findViewById(R.id.item_search_clean_btn);
		searchLayout.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		cleanButton.setOnClickListener(this);
		editText.addTextChangedListener(new SearchTextWatcher(this));
		// 3 dp and 6 dp are converted once here for the current screen density.
		smallMarginPx = dpToPx(context, 3);
		largeMarginPx = dpToPx(context, 6);
		cancelButton.getViewTreeObserver().addOnGlobalLayoutListener(
				new CancelButtonLayoutListener(this));
		

		searchIcon.getViewTreeObserver().addOnGlobalLayoutListener(
				new SearchIconLayoutListener(this));

		searchText.getViewTreeObserver().addOnGlobalLayoutListener(
				new SearchTextLayoutListener(this));
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_search_cancel: {
				toggleSearchMode(false);
				break;
			}
			case R.id.item_search_et_ll: {
				toggleSearchMode(true);
				break;
			}
			case R.id.item_search_clean_btn: {
				// Clearing the text does not change the mode, but the text watcher added in the
				// constructor still sees the change.
				editText.setText("");
			}
		}
	}
	private static int dpToPx(Context context, float dp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Adding 0.5 before the cast rounds to the nearest pixel for positive values: at density
		// 1.5, 3 dp gives 4.5 + 0.5 = 5.0, so 5 px.
		return (int) (dp * metrics.density + 0.5f);
	}
	
	
	
	
	public final void toggleSearchMode(boolean searchMode) {
		// A call made during the animation is dropped completely, listeners included, rather than
		// queued.
		if (animating) {
			return;
		}
		if (searchMode && searchListener != null) {
			searchListener.onSearch();
		} else if (!searchMode && cancelListener != null) {
			cancelListener.onCancel();
		}
		// The program's screens set their listeners under three names each.
		OnSearchShowListener[] showListeners = {onSearchShowListener, onShowListener, showListener};
		OnSearchHideListener[] hideListeners = {onSearchHideListener, onHideListener, hideListener};
		// Both arrays have three entries, so one index covers both. In each mode the listeners
		// fire in array order, after the search or cancel listener.
		for (int i = 0; i < showListeners.length; i++) {
			if (searchMode && showListeners[i] != null) {
				showListeners[i].onSearchShow();
			} else if (!searchMode && hideListeners[i] != null) {
				hideListeners[i].onSearchHide();
			}
		}
		
		
		// Leaving search mode resets the field, swaps the panel for the bar and hides the keyboard
		// before the animation starts; entering search mode changes no visibility here.
		if (!searchMode) {
			editText.setText("");
			searchPanel.setVisibility(INVISIBLE);
			searchLayout.setVisibility(VISIBLE);
			WhistleUtils.hideSoftInput(context);
		}

		// The animator runs from 0 to 1, and the update listener receives each fraction along with
		// the target mode.
		ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
		va.setDuration(animDuration);
		va.setInterpolator(new DecelerateInterpolator());
		va.addUpdateListener(new SearchAnimatorUpdateListener(this, searchMode));
		va.addListener(new SearchAnimatorListener(this, searchMode));

		// Set before start(), so that the animator listener's clear at the end always comes after
		// it; toggling stays blocked until then.
		animating = true;
		va.start();
	}
	
	
	
	
	
	public interface OnSearchListener {
		void onSearch();
	}
	public interface OnCancelListener {
		void onCancel();
	}
	public OnSearchListener searchListener;
	public OnCancelListener cancelListener;

	public interface OnSearchShowListener {
		void onSearchShow();
	}
	public interface OnSearchHideListener {
		void onSearchHide();
	}
	public OnSearchShowListener onSearchShowListener;
	public OnSearchHideListener onSearchHideListener;
	public OnSearchShowListener onShowListener;
	public OnSearchHideListener onHideListener;
	public OnSearchShowListener showListener;
	public OnSearchHideListener hideListener;

	/*
	 * The names under which the program's screens call toggleSearchMode.
	 */

	public final void setSearchMode(boolean searchMode) {
		toggleSearchMode(searchMode);
	}

	/**
	 * Each of these setters passes through the same animating guard, so a call made mid-animation
	 * is ignored.
	 */
	public final void setSearching(boolean searching) {
		toggleSearchMode(searching);
	}

	public final void setExpanded(boolean expanded) {
		toggleSearchMode(expanded);
	}
}
