/*
 * Owns the looper thread on which DecodeHandler processes preview frames. The constructor builds
 * the ZXing hints from formatFlag. run then prepares the looper, creates the handler and releases
 * the latch, so getHandler, called from another thread, blocks until the handler exists.
 */
package com.prirarix.whistle.module.qrcode.decode;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.prirarix.whistle.module.qrcode.view.QRDecodeActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images.
 */
public final class DecodeThread extends Thread {

	private final QRDecodeActivity activity;
	private final Map<DecodeHintType, Object> hints;
	private Handler handler;
	private final CountDownLatch latch;

	private Set<BarcodeFormat> productFormats;
	private Set<BarcodeFormat> industrialFormats;
	private Set<BarcodeFormat> qrFormats;
	private Set<BarcodeFormat> linearFormats;

	public DecodeThread(QRDecodeActivity activity, int formatFlag) {

		this.activity = activity;
		latch = new CountDownLatch(1);

		hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		productFormats = EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.UPC_EAN_EXTENSION,
				BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED);
		// Industrial formats, from 1D Readers
		industrialFormats = EnumSet.of(BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
				BarcodeFormat.ITF, BarcodeFormat.CODABAR);

		// All 1D formats
		linearFormats = EnumSet.copyOf(productFormats);
		linearFormats.addAll(industrialFormats);

		// QR codes
		qrFormats = EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX);

		// AZTEC, PDF_417 and MAXICODE are always allowed, and formatFlag only adds to them. For
		// example, 768 adds every 1D format plus QR_CODE and DATA_MATRIX. Any value other than
		// 256, 512 or 768 leaves just the three.
		Collection<BarcodeFormat> decodeFormats = new ArrayList<BarcodeFormat>();
		decodeFormats.addAll(EnumSet.of(BarcodeFormat.AZTEC));
		decodeFormats.addAll(EnumSet.of(BarcodeFormat.PDF_417));
		decodeFormats.addAll(EnumSet.of(BarcodeFormat.MAXICODE));

		// 256：一维码，512：二维码，768：一维码和二维码
		switch (formatFlag) {
		case 256: {
			decodeFormats.addAll(linearFormats);
		}
			break;
		case 512: {
			decodeFormats.addAll(qrFormats);
		}
			break;
		case 768: {
			decodeFormats.addAll(linearFormats);
			decodeFormats.addAll(qrFormats);
		}
			break;
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		// TRY_HARDER trades speed for accuracy, and text is decoded as UTF-8.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
	}

	public Handler getHandler() {
		try {
			// If the waiting thread is interrupted, the wait ends early and the returned handler
			// may still be null.
			latch.await();
		} catch (InterruptedException ie) {
		}
		return handler;
	}

	@Override
	public void run() {
		// The looper must be prepared before the handler is created, since a Handler binds to the
		// current thread's looper.
		Looper.prepare();
		handler = new DecodeHandler(activity, hints);
		latch.countDown();
		Looper.loop();
	}
}
