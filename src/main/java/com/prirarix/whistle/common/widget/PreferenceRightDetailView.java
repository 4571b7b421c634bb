/*
 * Builds a settings row by inflating a preset layout into itself, then styling its title, detail
 * text and arrow from XML attributes read by position, adding optional top and bottom dividers,
 * and appending an icon and a tag badge in code. Both constructors run applyAttributes, which must
 * finish the view lookups before addExtraViews places the icon and badge next to the title and
 * detail views. After that, screens change text, colors, the icon and the arrow only through the
 * public setters and fields.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirarix.whistle.R;

public class PreferenceRightDetailView extends RelativeLayout {
	/**
	 * Kept for the inflaters and resource lookups that run after the super constructor.
	 */
	private Context context;
	private RelativeLayout container;
	private ImageView arrowView;
	/**
	 * Public so callers can restyle it directly; set once in applyAttributes.
	 */
	public TextView titleView;
	public TextView contentView;
	/** Holds tagView, right of the title; hidden until a caller shows it. */
	public View extraView;
	public TextView tagView;
	private ImageView iconView;

	public PreferenceRightDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		applyAttributes(attrs);
	}

	public PreferenceRightDetailView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		applyAttributes(attrs);
	}

	public final void setTitleText(String text) {
		titleView.setText(text);
	}

	public final void setContentText(String text) {
		contentView.setText(text);
	}

	/*
	 * The names under which the program's screens call the two setters above.
	 */

	public final void setTitle(String text) {
		setTitleText(text);
	}

	public final void setDetail(String text) {
		setContentText(text);
	}

	public final void setDetailText(String text) {
		setContentText(text);
	}

	public final void setDetailColor(int color) {
		contentView.setTextColor(color);
	}

	/**
	 * Shows the icon left of the detail text.
	 */
	public final void setIcon(int resId) {
		iconView.setImageResource(resId);
		iconView.setVisibility(View.VISIBLE);
	}

	/**
	 * Visibility of the icon beside the detail text.
	 */
	public final void setRightVisibility(int visibility) {
		iconView.setVisibility(visibility);
	}

	/**
	 * 1 shows the arrow; any other value hides it, keeping its space, like the attribute.
	 */
	public final void setArrowMode(int mode) {
		arrowView.setVisibility(mode == 1 ? View.VISIBLE : View.INVISIBLE);
	}

	private void addExtraViews() {
		// The density is rounded to whole pixels before it is multiplied. At density 1.5 one unit
		// is 2px, so the 4-unit icon margin becomes 8px rather than 6px.
		int dp = (int) (context.getResources().getDisplayMetrics().density + 0.5f);
		iconView = new ImageView(context);
		// Starts GONE so the detail text keeps its place until setIcon shows it.
		iconView.setVisibility(View.GONE);
		LayoutParams iconLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// RelativeLayout rules resolve only against siblings. This rule, and RIGHT_OF title below,
		// work only while views with those ids sit directly in container.
		iconLp.addRule(LEFT_OF, R.id.content);
		iconLp.addRule(CENTER_VERTICAL);
		iconLp.rightMargin = 4 * dp;
		container.addView(iconView, iconLp);

		tagView = new TextView(context);
		tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		tagView.setPadding(6 * dp, dp, 6 * dp, dp);
		android.widget.FrameLayout extra = new android.widget.FrameLayout(context);
		extra.addView(tagView);
		extra.setVisibility(View.GONE);
		LayoutParams extraLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		extraLp.addRule(RIGHT_OF, R.id.title);
		extraLp.addRule(CENTER_VERTICAL);
		extraLp.leftMargin = 8 * dp;
		container.addView(extra, extraLp);
		extraView = extra;
	}

	private void applyAttributes(AttributeSet attrs) {
		// Inflating with this as root and attaching returns the root, so preferenceDetail is the
		// widget itself and the layout's views become its children.
		RelativeLayout preferenceDetail = (RelativeLayout) LayoutInflater
				.from(context).inflate(R.layout.preference_detail_item, this);
		container = (RelativeLayout) preferenceDetail.findViewById(R.id.container);
		titleView = (TextView) preferenceDetail.findViewById(R.id.title);
		contentView = (TextView) preferenceDetail.findViewById(R.id.content);
		arrowView = (ImageView) preferenceDetail.findViewById(R.id.arrow);
		// Attributes are read by position in the styleable array: 0 title, 1 detail, 2 and 3 their
		// sizes, 4 and 5 their colors, 6 divider mode, 7 arrow mode, 8 arrow drawable.
		TypedArray a = context
				.getTheme()
				.obtainStyledAttributes(attrs, R.styleable.PreferenceRightDetailView, 0, 0);
		int boolValue;
		titleView.setText(a.getString(0));
		contentView.setText(a.getString(1));
		// A color is applied only when the attribute is set; otherwise the layout's own colors
		// stay.
		if (a.getColorStateList(4) != null) {
			titleView.setTextColor(a.getColorStateList(4));
		}
		if (a.getColorStateList(5) != null) {
			contentView.setTextColor(a.getColorStateList(5));
		}
		// Sizes come back in pixels. An unset size falls back to 14dp, for example 28px at density
		// 2.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a
				.getDimensionPixelSize(2,
						getDefaultTextSizePx(context)));
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a
				.getDimensionPixelSize(3,
						getDefaultTextSizePx(context)));
		// Arrow mode defaults to 1, which shows the arrow. Any other value hides it with
		// INVISIBLE, so the row keeps its width.
		boolValue = a.getInteger(7, 1);
		arrowView.setImageResource(a.getResourceId(8,
				R.drawable.setting_right_arrow));
		if (boolValue != 1) {
			arrowView.setVisibility(View.INVISIBLE);
		} else {
			arrowView.setVisibility(View.VISIBLE);
		}
		// Divider mode defaults to 2. Mode 0 adds none, 1 a top divider, 2 a bottom divider, and
		// any other value both.
		boolValue = a.getInteger(6, 2);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		if (boolValue != 0) {
			if (boolValue == 1) {
				View up = LayoutInflater.from(context).inflate(
						R.layout.divider_hor, preferenceDetail);
				lp.addRule(ALIGN_PARENT_TOP);
				up.setLayoutParams(lp);
			} else if (boolValue == 2) {
				// Inflated without attaching so it can be added with the bottom-aligned params in
				// one step.
				View down = LayoutInflater.from(context).inflate(
						R.layout.divider_hor, preferenceDetail, false);
				lp.addRule(ALIGN_PARENT_BOTTOM);
				preferenceDetail.addView(down, lp);
			} else {
				View up = LayoutInflater.from(context).inflate(
						R.layout.divider_hor, preferenceDetail);
				lp.addRule(ALIGN_PARENT_TOP);
				up.setLayoutParams(lp);
				View down = LayoutInflater.from(context).inflate(
						R.layout.divider_hor, preferenceDetail, false);
				// A fresh params object is needed because lp already carries ALIGN_PARENT_TOP and
				// was just given to the top view. Changing it would alter that view's params too.
				lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
				lp.addRule(ALIGN_PARENT_BOTTOM);
				preferenceDetail.addView(down, lp);
			}
		}
		// The container fills the widget and is centered in it.
		lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		lp.addRule(CENTER_IN_PARENT);
		container.setLayoutParams(lp);
		// Must run last, because it needs container and anchors to the title and content ids
		// inflated above.
		addExtraViews();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * Returns 14dp in pixels.
	 */
	private static int getDefaultTextSizePx(Context context) {
		// At density 1.5 this is 14 × 1.5 + 0.5 = 21.5, truncated to 21px; the added 0.5 rounds to
		// the nearest pixel.
		return (int) (14 * context.getResources().getDisplayMetrics().density + 0.5f);
	}
	
}
