/*
 * Image view that passes each image through WhistleUtils crop and rounding helpers, using its own
 * width and height and a cornerRadius read from the WSRoundCornerImageView styleable.
 * setImageBitmap, setImageResource and setImageDrawable round the image at once if the view
 * already has a size. Before layout they show the image as it is and register a global layout
 * listener. That listener detaches itself and rounds the image once the width and height are both
 * positive. setRoundBitmap and setRoundDrawable produce a new BitmapDrawable and pass it to
 * super.setImageDrawable, so the overridden setter is not entered again.
 */
package com.prirarix.whistle.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.WhistleUtils;

public class WSRoundCornerImageView extends ImageView {
	
	/**
	 * Stays 0 when no attributes are given; setImageBitmap and setImageResource then return early
	 * and the image is not set at all, while setImageDrawable shows it unrounded.
	 */
	private int cornerRadius = 0;
	
	public WSRoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs);
	}

	public WSRoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(attrs);
	}
	
	private void initAttributes(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray size = getContext().obtainStyledAttributes(attrs, R.styleable.WSRoundCornerImageView);
			// Index 0 is the first attribute in the styleable. A missing value gives 0, which
			// turns rounding off.
			cornerRadius = size.getDimensionPixelSize(0, 0);
			size.recycle();
			// The super constructor applies any XML source while cornerRadius is still 0, so that
			// image went in unrounded; passing it back now rounds it, or defers the rounding until
			// layout.
			Drawable d = getDrawable();
			if (cornerRadius > 0 && d != null) {
				setImageDrawable(d);
			}
		}
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		if (cornerRadius <= 0) {
			return;
		}
		if (bm == null) {
			return;
		}
		if (getWidth() > 0 && getHeight() > 0) {
			setRoundBitmap(bm, getWidth(), getHeight());
			return;
		}
		// The bitmap is shown as it is for now; the listener swaps in the rounded copy once the
		// view has a size.
		super.setImageBitmap(bm);
		// Each call made before layout adds its own listener, and that listener keeps the bitmap
		// to round later.
		getViewTreeObserver().addOnGlobalLayoutListener(new BitmapLayoutListener(this, bm));
	}
	
	@Override
	public void setImageResource(int resId) {
		if (cornerRadius <= 0) {
			return;
		}
		try {
			// The id is resolved to a Drawable here so that the listener can round it later. A bad
			// id throws, is caught below, and leaves the current image as it was.
			Drawable d = getContext().getResources().getDrawable(resId);
			if (d == null) {
				return;
			}
			if (getWidth() > 0 && getHeight() > 0) {
				setRoundDrawable(d, getWidth(), getHeight());
				return;
			}
			super.setImageResource(resId);
			getViewTreeObserver().addOnGlobalLayoutListener(new DrawableResLayoutListener(this, d));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		if (cornerRadius <= 0) {
			super.setImageDrawable(drawable);
			return;
		}
		// With rounding on, null is ignored, so the current image is kept rather than cleared.
		if (drawable == null) {
			return;
		}
		if (getWidth() > 0 && getHeight() > 0) {
			setRoundDrawable(drawable, getWidth(), getHeight());
			return;
		}
		super.setImageDrawable(drawable);
		getViewTreeObserver().addOnGlobalLayoutListener(new DrawableLayoutListener(this, drawable));
	}
	
	
	/**
	 * Holds the view and the bitmap until a layout pass gives the view a positive size, then
	 * detaches itself and rounds the bitmap.
	 */
	private static final class BitmapLayoutListener implements OnGlobalLayoutListener {
		private WSRoundCornerImageView imageView;
		private Bitmap bitmap = null;
		
		public BitmapLayoutListener(WSRoundCornerImageView imageView, Bitmap bitmap) {
			this.imageView = imageView;
			this.bitmap = bitmap;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
			// A pass that still reports a zero width or height leaves the listener attached for
			// the next pass.
			if (imageView.getWidth() > 0 && imageView.getHeight() > 0) {
				imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				imageView.setRoundBitmap(bitmap, imageView.getWidth(), imageView.getHeight());
			}
		}
	}
	
	/**
	 * Same one-shot wait as BitmapLayoutListener, used for a drawable passed to setImageDrawable.
	 */
	private static final class DrawableLayoutListener implements OnGlobalLayoutListener {
		private WSRoundCornerImageView imageView;
		private Drawable drawable = null;
		
		public DrawableLayoutListener(WSRoundCornerImageView imageView, Drawable drawable) {
			this.imageView = imageView;
			this.drawable = drawable;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
			if (imageView.getWidth() > 0 && imageView.getHeight() > 0) {
				imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				imageView.setRoundDrawable(drawable, imageView.getWidth(), imageView.getHeight());
			}
		}
	}
	
	
	/**
	 * Same wait for the drawable resolved by setImageResource; its body matches
	 * DrawableLayoutListener.
	 */
	private static final class DrawableResLayoutListener implements OnGlobalLayoutListener {
		private WSRoundCornerImageView imageView;
		private Drawable drawable = null;
		
		public DrawableResLayoutListener(WSRoundCornerImageView imageView, Drawable drawable) {
			this.imageView = imageView;
			this.drawable = drawable;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
			if (imageView.getWidth() > 0 && imageView.getHeight() > 0) {
				imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				imageView.setRoundDrawable(drawable, imageView.getWidth(), imageView.getHeight());
			}
		}
	}
	
	
	private void setRoundBitmap(Bitmap bm, int width, int height) {
		if (width <= 0 || height <= 0) {
			return;
		}
		if (bm == null) {
			return;
		}
		// The crop helper gets the view's width and height, and its result goes to toCircleBitmap
		// with cornerRadius; setRoundDrawable repeats these two steps.
		Bitmap temp = WhistleUtils.centerCropBitmap(bm, width, height);
		temp = WhistleUtils.toCircleBitmap(temp, cornerRadius);
		// Calling super.setImageDrawable skips this class's override, which would otherwise round
		// the finished bitmap a second time.
		super.setImageDrawable(new BitmapDrawable(getContext().getResources(), temp));
	}
	
	/**
	 * Called by setImageDrawable, by setImageResource and by both drawable listeners.
	 */
	private void setRoundDrawable(Drawable d, int width, int height) {
		if (d == null) {
			return;
		}
		if (width <= 0 || height <= 0) {
			return;
		}
		// Only a BitmapDrawable is rounded; any other drawable type is shown as it is.
		if (!(d instanceof BitmapDrawable)) {
			super.setImageDrawable(d);
			return;
		}
		// A BitmapDrawable that holds no bitmap leaves the current image unchanged.
		Bitmap bm = ((BitmapDrawable) d).getBitmap();
		if (bm == null) {
			return;
		}
		Bitmap temp = WhistleUtils.centerCropBitmap(bm, width, height);
		temp = WhistleUtils.toCircleBitmap(temp, cornerRadius);
		super.setImageDrawable(new BitmapDrawable(getContext().getResources(), temp));
	}
	
	
	
}
