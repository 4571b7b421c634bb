/*
 * Composite input: a horizontal layout holding a single-line EditText that takes all spare width
 * and a 19dp clear button to its right. initView builds both children in code, styles them, and
 * attaches a text watcher, a click listener and a focus listener, each constructed with this
 * wrapper.
 */
package com.prirarix.whistle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.DisplayUtils;

public class XEditText extends LinearLayout {
	public EditText inputField;
	public ImageView clearButton;
	/**
	 * Public and not assigned here; inputField gets a FocusChangeListener built on this view
	 * instead.
	 */
	public OnFocusChangeListener focusChangeListener;

	public XEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public XEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XEditText(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(0, 0, 0, 0);
		
		//editText
		inputField = new EditText(getContext());
		inputField.setGravity(Gravity.CENTER_VERTICAL);
		// Removes the EditText's own background so that only this layout's background shows.
		inputField.setBackgroundDrawable(null);
		inputField.setTextColor(getResources().getColor(R.color.text_color_66));
		inputField.setHintTextColor(getResources().getColor(R.color.text_color_bb));
		inputField.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 16);
		inputField.setPadding(0, 0, 0, 0);
		inputField.setSingleLine(true);
		// A width of 0 with weight 1 gives the text field all the width left after the button and
		// its margin.
		LayoutParams etLp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		etLp.weight = 1;
		addView(inputField , etLp);
		
		
		//清空按钮
		clearButton = new ImageView(getContext());
		// Converts 19dp to pixels for the screen density, for example 38px at density 2.0, and
		// uses it for both the button's width and height.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				19, getContext().getResources().getDisplayMetrics());
		clearButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_btn_login_et_clear));
		clearButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// INVISIBLE rather than GONE keeps the button's space, so the text field does not resize
		// when the button appears.
		clearButton.setVisibility(View.INVISIBLE);
		LayoutParams lp = new LayoutParams(size , size);
		lp.gravity = Gravity.CENTER;
		lp.leftMargin = DisplayUtils.dip2px(context, 10);
		addView(clearButton , lp);
		
		//监听器
		inputField.addTextChangedListener(new EditTextWatcher(this));
		clearButton.setOnClickListener(new ClearClickListener(this));
		inputField.setOnFocusChangeListener(new FocusChangeListener(this));
	}

}
