/*
 * Supplies BaseImageView, through the getBitmap override, with a fully black rectangle the size of
 * this view, drawn afresh on each call.
 */
package com.prirarix.whistle.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class RectangleImageView extends BaseImageView {

	public RectangleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RectangleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public final Bitmap getBitmap() {
		return createBlackBitmap(getWidth(), getHeight());
	}

	public static Bitmap createBlackBitmap(int width, int height) {
		// Bitmap.createBitmap throws IllegalArgumentException for zero sizes, so getBitmap fails
		// if called before layout, while width or height is 0.
		Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(source);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		canvas.drawRect(new RectF(0, 0, width, height), paint);
		return source;
	}

}
