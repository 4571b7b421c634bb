/*
 * Converts an Android Bitmap into the 8-bit greyscale array that ZXing binarizers read, and serves
 * rows, the whole matrix or cropped views of it. Only the public constructor does pixel work, and
 * it does it once. Crops share that same luminance array and only shift the left and top offsets
 * and shrink the reported size, so getRow and getMatrix index into the full-width data with
 * dataWidth as the row stride.
 */
package com.prirarix.whistle.module.qrcode.decode;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * 该对象为Android的Bitmap提供灰度
 */
public final class BitmapLuminanceSource extends LuminanceSource {

	/**
	 * Row-major, with dataWidth bytes per row, and shared by every crop made from this source.
	 */
	private final byte[] luminances;
	private final int dataWidth;
	private final int dataHeight;
	private final int left;
	private final int top;

	public BitmapLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());

		dataWidth = bitmap.getWidth();
		dataHeight = bitmap.getHeight();
		left = 0;
		top = 0;

		int[] pixels = new int[dataWidth * dataHeight];

		bitmap.getPixels(pixels, 0, dataWidth, 0, 0, dataWidth, dataHeight);

		luminances = new byte[dataWidth * dataHeight];

		// 灰度 = (r + 2g + b) / 4
		for (int y = 0; y < dataHeight; y++) {
			int offset = y * dataWidth;
			for (int x = 0; x < dataWidth; x++) {
				int pixel = pixels[offset + x];
				int r = (pixel >> 16) & 0xff;
				int g = (pixel >> 8) & 0xff;
				int b = pixel & 0xff;
				if (r == g && g == b) {
					// Image is already greyscale, so pick any channel.
					luminances[offset + x] = (byte) r;
			} else {
					// Green counts twice and the sum is shifted right by 2; e.g. r=200, g=100,
					// b=40 gives (200+100+100+40)>>2 = 110. Alpha is ignored.
					luminances[offset + x] = (byte) ((r + g + g + b) >> 2);
				}
			}
	  }
	}

	private BitmapLuminanceSource(byte[] pixels, int dataWidth, int dataHeight, int left, int top, int width,
			int height) {
		super(width, height);

		// Only the right and bottom edges are checked against the full data, because left and top
		// arrive already offset by crop().
		if (left + width > dataWidth || top + height > dataHeight) {
			throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
		}

		this.luminances = pixels;
		this.dataWidth = dataWidth;
		this.dataHeight = dataHeight;
		this.left = left;
		this.top = top;
	}

	@Override
	public boolean isCropSupported() {
		return true;
	}

	@Override
	public LuminanceSource crop(int left, int top, int width, int height) {
		// The offsets add to this source's own, so cropping a crop still points into the original
		// array at the right place.
		return new BitmapLuminanceSource(luminances, dataWidth, dataHeight, this.left + left, this.top + top, width,
				height);
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		if (y < 0 || y >= getHeight()) {
			throw new IllegalArgumentException("Requested row is outside the image: " + y);
	  }
		int width = getWidth();
		if (row == null || row.length < width) {
			row = new byte[width];
		}
		// Row y is read starting at (y+top)*dataWidth+left in the luminance array.
		System.arraycopy(luminances, (y + top) * dataWidth + left, row, 0, width);
		return row;
	}

	@Override
	public byte[] getMatrix() {
		int width = getWidth();
		int height = getHeight();
		// Returns the backing array itself when uncropped, otherwise a copy of the crop.
		if (width == dataWidth && height == dataHeight) {
			return luminances;
		}
		byte[] matrix = new byte[width * height];
		for (int y = 0; y < height; y++) {
			System.arraycopy(luminances, (y + top) * dataWidth + left, matrix, y * width, width);
		}
		return matrix;
	}

}
