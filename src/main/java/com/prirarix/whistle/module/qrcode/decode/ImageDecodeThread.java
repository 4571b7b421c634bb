/*
 * Decodes one still image, given either as a Bitmap or as a file path that is loaded when the
 * thread runs, and reports through resultHandler. It converts the bitmap with
 * BitmapLuminanceSource and makes one HybridBinarizer pass. On success it posts decode_succeeded
 * with the Result and a JPEG copy of the image, otherwise decode_failed_toast. In both cases, and
 * when the image cannot be loaded, it then posts restart_camera and counts down the latch.
 * resultHandler must be set before start(); if it is null, the decode still runs but nothing is
 * posted.
 */
package com.prirarix.whistle.module.qrcode.decode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public final class ImageDecodeThread extends Thread {

	private final Map<DecodeHintType, Object> hints;
	private final CountDownLatch latch;
	public Handler resultHandler;

	private Set<BarcodeFormat> productFormats;
	private Set<BarcodeFormat> industrialFormats;
	private Set<BarcodeFormat> qrFormats;
	private Set<BarcodeFormat> linearFormats;

	private Bitmap bitmap;

	private String imagePath;

	private MultiFormatReader multiReader;

	/**
	 * 从图像读取扫描结果
	 *
	 * @param bitmap
	 *            要扫描的图片
	 */
	public ImageDecodeThread(Bitmap bitmap) {
		this.bitmap = bitmap;
		latch = new CountDownLatch(1);
		this.hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		initFormats();
	}

	public ImageDecodeThread(String path) {
		this.imagePath = path;
		latch = new CountDownLatch(1);
		this.hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		initFormats();
	}

	/**
	 * Only AZTEC, PDF_417 and QR_CODE go into POSSIBLE_FORMATS, and unlike DecodeThread no
	 * TRY_HARDER or character set hint is set.
	 */
	private void initFormats() {
		productFormats = EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13,
				BarcodeFormat.EAN_8, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED);
		// Industrial formats, from 1D Readers
		industrialFormats = EnumSet.of(BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
				BarcodeFormat.ITF, BarcodeFormat.CODABAR);

		// All 1D formats
		linearFormats = EnumSet.copyOf(productFormats);
		linearFormats.addAll(industrialFormats);

		// QR codes
		qrFormats = EnumSet.of(BarcodeFormat.QR_CODE);

		Collection<BarcodeFormat> decodeFormats = new ArrayList<BarcodeFormat>();
		decodeFormats.addAll(EnumSet.of(BarcodeFormat.AZTEC));
		decodeFormats.addAll(EnumSet.of(BarcodeFormat.PDF_417));
		decodeFormats.addAll(qrFormats);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		multiReader = new MultiFormatReader();
		multiReader.setHints(hints);
	}

	@Override
	public void run() {
		if (bitmap == null) {
			// The path is loaded only when no bitmap was given, with 720 and 1080 passed as the
			// requested size and ARGB_8888 as the config.
			bitmap = BitmapUtils.decodeSampledBitmap(imagePath, 720, 1080, Bitmap.Config.ARGB_8888);
		}

		// A load failure sends the failure toast and the camera restart here and returns, so the
		// shared tail below is skipped.
		if (bitmap == null) {
			if (resultHandler != null) {
				Message.obtain(resultHandler, R.id.decode_failed_toast).sendToTarget();
				Message.obtain(resultHandler, R.id.restart_camera).sendToTarget();
			}
			latch.countDown();
			return;
		}

		Result rawResult = null;
		BitmapLuminanceSource source = new BitmapLuminanceSource(bitmap);
		BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
		try {
			// A ReaderException leaves rawResult null, and reset in finally runs either way.
			rawResult = multiReader.decodeWithState(bitmap1);
				} catch (ReaderException re) {
		} finally {
			multiReader.reset();
				}

		if (rawResult != null) {
			if (resultHandler != null) {
				Message message = Message.obtain(resultHandler, R.id.decode_succeeded, rawResult);
				Bundle bundle = new Bundle();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Quality 50 JPEG; the bytes travel in the message data under "barcode_bitmap".
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
				bundle.putByteArray("barcode_bitmap", out.toByteArray());
				message.setData(bundle);
				message.sendToTarget();
			}
		} else {
			if (resultHandler != null) {
				Message message = Message.obtain(resultHandler, R.id.decode_failed_toast);
				message.sendToTarget();
			}
		}
		if (resultHandler != null) {
			Message.obtain(resultHandler, R.id.restart_camera).sendToTarget();
		}
		latch.countDown();
	}
}
