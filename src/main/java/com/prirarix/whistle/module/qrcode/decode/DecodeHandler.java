/*
 * Runs on the decode thread's looper and turns each camera preview frame into a decode attempt. A
 * decode message carries the frame bytes. The handler rotates the luminance plane a quarter turn,
 * crops it to the activity's framing rectangle and runs the shared MultiFormatReader. It then
 * posts decode_succeeded with the Result, or decode_failed, to the activity's handler. A quit
 * message clears running and stops this thread's looper, and any message handled after that is
 * ignored.
 */
package com.prirarix.whistle.module.qrcode.decode;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.prirarix.whistle.R;
import com.prirarix.whistle.module.qrcode.camera.CameraManager;
import com.prirarix.whistle.module.qrcode.utils.DecodeActivityHandler;
import com.prirarix.whistle.module.qrcode.view.QRDecodeActivity;

import java.util.Map;

/**
 * Handler for decoding from camera
 */
public final class DecodeHandler extends Handler {

	private final QRDecodeActivity activity;
	private final MultiFormatReader reader;
	private boolean running = true;

	public DecodeHandler(QRDecodeActivity activity, Map<DecodeHintType, Object> hints) {
		reader = new MultiFormatReader();
		reader.setHints(hints);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		if (!running) {
			return;
		}
		if (message.what == R.id.decode) {
			byte[] data = (byte[]) message.obj;
			int width = message.arg1;
			int height = message.arg2;
			PlanarYUVLuminanceSource source = null;
			CameraManager cameraManager = activity.cameraManager;
			Camera.Size previewSize = null;
			// With no camera the frame is dropped without a reply, so neither success nor failure
			// is posted for it.
			if (cameraManager.camera != null) {
				previewSize = cameraManager.camera.getParameters().getPreviewSize();
			}
			if (previewSize == null) {
				return;
			}
			int previewWidth = previewSize.width;
			int previewHeight = previewSize.height;
			byte[] rotatedData = new byte[data.length];
			// Rotates clockwise, so source (x, y) lands at row x, column previewHeight-1-y. With a
			// 640x480 preview, pixel (0, 0) goes to index 479. Only the first
			// previewWidth*previewHeight bytes are moved, and any remaining bytes stay zero.
			for (int y = 0; y < previewHeight; y++) {
				for (int x = 0; x < previewWidth; x++)
					rotatedData[x * previewHeight + previewHeight - y - 1] = data[x + y * previewWidth];
			}
			// The rotated frame is previewHeight wide and previewWidth tall, so the swapped size
			// replaces the message's arg1 and arg2.
			int tmp = previewSize.width;
			previewSize.width = previewSize.height;
			previewSize.height = tmp;
			width = previewSize.width;
			height = previewSize.height;
			Rect rect = activity.framingRect;
			// A null framing rect leaves source null, which is reported as decode_failed.
			if (rect != null) {
				source = new PlanarYUVLuminanceSource(rotatedData, width, height, rect.left, rect.top, rect.width(),
						rect.height(), false);
			}
			Result rawResult = null;
			if (source != null) {
				BinaryBitmap bitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
				try {
					// A ReaderException leaves rawResult null, so the frame counts as failed;
					// reset in finally clears the reader's state before the next frame.
					rawResult = reader.decodeWithState(bitmap);
					if (rawResult == null) {
						rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
					}
						} catch (ReaderException re) {
						} finally {
					reader.reset();
						}
			  }
			DecodeActivityHandler handler = activity.handler;
			if (rawResult != null) {
				if (handler != null) {
					Message success = Message.obtain(handler, R.id.decode_succeeded, rawResult);
					success.sendToTarget();
				}
			} else {
					if (handler != null) {
					Message failedToDecode = Message.obtain(handler, R.id.decode_failed);
					failedToDecode.sendToTarget();
			   }
			}
		} else if (message.what == R.id.quit) {
			running = false;
			Looper.myLooper().quit();
		}
	}
}
