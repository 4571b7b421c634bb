/*
 * Each image setter passes straight to the plain superclass setter when the radius is 0 or below;
 * otherwise it scales the bitmap to the view's current size and rounds it with WhistleUtils. If
 * the view has no size yet, the unrounded image is shown first and a one-shot global layout
 * listener rounds it once a size is known. The radius comes in pixels from the ws_cornerRadius
 * attribute.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.WhistleUtils;

/***
 * 圆角图片,对图片的4个角做圆角处理,圆角半径为0时不做处理.
 * 尚未完成布局时,先设置原图,在布局完成后再做一次圆角处理.
 */
public class WSRoundCornerImageView extends AppCompatImageView
{
	/** 圆角 */
	private int cornerRadius = 0;

	public WSRoundCornerImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Both constructors read the radius, so it is fixed before any image setter can run.
		loadCornerRadius(attrs);
	}

	public WSRoundCornerImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		loadCornerRadius(attrs);
	}
	
	private void loadCornerRadius(AttributeSet attrs)
	{
		if (attrs != null)
		{
			// Without attributes the radius stays 0 and every image is shown unrounded.
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.WSRoundCornerImageView);
			// 默认为0,即不做圆角
			cornerRadius = a.getDimensionPixelSize(
					R.styleable.WSRoundCornerImageView_ws_cornerRadius, 0);
			
			// Returns the TypedArray to its pool; it must come after the dimension has been read.
			a.recycle();
		}
	}
	
	@Override
	public void setImageBitmap(final Bitmap bitmap)
	{
		// With a radius of 0 or a null bitmap the bitmap is set as is, without rounding.
		if (cornerRadius <= 0 || bitmap == null )
		{
			super.setImageBitmap(bitmap);
			return;
		}
		
		// A width and height above zero mean layout has already happened, so the bitmap can be
		// rounded right away.
		if(getWidth() > 0 && getHeight()> 0)
		{
			roundBitmap(bitmap,getWidth(),getHeight());
		}else{

		super.setImageBitmap(bitmap);
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// Unregisters first so the rounding runs once, on the first layout pass after this
				// call.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// Uses the bitmap captured when the setter was called, scaled to the size known by
				// then.
				roundBitmap(bitmap, getWidth(), getHeight());
			}
		});
		}
	}

	@Override
	public void setImageResource(int resId)
	{
		// A radius of 0 or less shows the resource without rounding.
		if (cornerRadius <= 0)
		{
			super.setImageResource(resId);
			return;
		}
		
		try
		{
			// A resource that cannot be loaded throws; the catch below logs it and leaves the
			// current image unchanged.
			final Drawable drawable = getContext().getResources().getDrawable(
					resId);
			if (drawable == null )
			{
				return;
			}
			if(getWidth() > 0 && getHeight()> 0)
			{
				roundDrawable(drawable,getWidth(),getHeight());
			}else{
				// Shows the unrounded resource until the layout listener rounds it.
				super.setImageResource(resId); 
				getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
						roundDrawable(drawable, getWidth(),getHeight());
					}
				});
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void setImageDrawable(final Drawable drawable)
	{
		if (cornerRadius <= 0 || drawable == null )
		{
			super.setImageDrawable(drawable);
			return;
		}
		
		if(getWidth() > 0 && getHeight()> 0)
		{
			roundDrawable(drawable,getWidth(),getHeight());
		}else{
		// Shows the drawable as is until the layout listener below rounds it.
		super.setImageDrawable(drawable);
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				roundDrawable(drawable, getWidth(),getHeight());
			}
		});
		}
	}
	
	/**
	 * Scales the bitmap to exactly w by h before rounding, so the corner radius is measured
	 * against the view's size rather than the source size. The result goes through
	 * super.setImageDrawable so the overridden setter is not entered again.
	 */
	private void roundBitmap(Bitmap bitmap, int w, int h) 
	{
		if (w <= 0 || h <=0 || bitmap == null)
		{
			return;
		}
		
		bitmap = WhistleUtils.scaleBitmap(bitmap, w, h);
		bitmap = WhistleUtils.toCircleBitmap(bitmap, cornerRadius);
		super.setImageDrawable(new BitmapDrawable(getContext().getResources(),
				bitmap));
	}

	/**
	 * Same scaling and rounding as roundBitmap, taking the bitmap out of a BitmapDrawable; a size
	 * of zero or a null drawable leaves the current image untouched.
	 */
	private void roundDrawable(Drawable drawable, int w, int h)
	{
		if (drawable == null || w <= 0 || h <= 0)
		{
			return;
		}

			// Only BitmapDrawable is rounded; any other drawable type is shown as is.
			if (!(drawable instanceof BitmapDrawable))
			{
				super.setImageDrawable(drawable);
				return;
			}
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// A BitmapDrawable without a bitmap leaves the view's current image as it is.
			if (bitmap == null)
			{
				return;
			}
			bitmap = WhistleUtils.scaleBitmap(bitmap, w, h);
			bitmap = WhistleUtils.toCircleBitmap(bitmap, cornerRadius);
			super.setImageDrawable(new BitmapDrawable(getContext().getResources(),
					bitmap));
	}
}
