/*
 * Drives the QR scan loop on the handler's looper by reacting to message ids from the decoder and
 * the activity. A frame is requested for the DecodeThread's handler only when state moves from
 * SUCCESS to PREVIEW, or after a failed decode, so one frame is in flight at a time. A successful
 * decode either sends the raw text back to the calling activity or passes it on for routing. The
 * activity and camera are shared by reference and are never released here.
 */
package com.prirarix.whistle.module.qrcode.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.zxing.Result;
import com.prirarix.whistle.R;
import com.prirarix.whistle.module.qrcode.view.QRCodeLoginActivity;
import com.prirarix.whistle.module.qrcode.view.DecodeResultActivity;
import com.prirarix.whistle.module.qrcode.view.QRDecodeActivity;
import com.prirarix.whistle.module.qrcode.camera.CameraManager;
import com.prirarix.whistle.module.qrcode.decode.DecodeThread;
import com.prirarix.whistle.module.qrcode.decode.QRDecodeResultHandler;
import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.baselib.widget.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import com.prirarix.whistle.ui.qrcode.utils.QRCodeUtils;
import com.prirarix.whistle.ui.qrcode.utils.QRCodeUtils.QRCodeResult;

public final class DecodeActivityHandler extends Handler {
	private final QRDecodeActivity activity;
	public final DecodeThread decodeThread;
	public final CameraManager cameraView;
	public State state;

	public enum State {
		PREVIEW, SUCCESS, DONE
	}

	/**
	 * Sets state to SUCCESS before starting preview so restartPreviewIfSuccess passes its check
	 * and queues the first frame.
	 */
	public DecodeActivityHandler(QRDecodeActivity activity, CameraManager cameraView) {
		this.activity = activity;
		decodeThread = new DecodeThread(activity, 512);
		decodeThread.start();
		state = State.SUCCESS;

		this.cameraView = cameraView;
		cameraView.startPreview();
		restartPreviewIfSuccess();
	}

	/**
	 * Without a camera, cameraView stays null, so every frame request is skipped and only result
	 * and restart messages do work.
	 */
	public DecodeActivityHandler(QRDecodeActivity activity) {
		this.activity = activity;
		decodeThread = new DecodeThread(activity, 512);
		decodeThread.start();
		state = State.SUCCESS;
		cameraView = null;
	}

	@Override
	public final void handleMessage(Message message) {
		// The id is read from message.what; an unknown id is ignored.
		switch (message.what) {
		case R.id.restart_preview:
			restartPreviewIfSuccess();
			break;
		case R.id.decode_succeeded:
			state = State.SUCCESS;

			// The text goes into the bundle and is parsed; QRDecodeResultHandler routes it.
			Result result = (Result) message.obj;
			QRDecodeActivity qrActivity = activity;
			Bundle bundle2 = new Bundle();
			bundle2.putString("result", result.getText());
			QRCodeResult qrCodeResult = QRCodeUtils.parseQRCode(result.getText());

			boolean bNeedResult = false;
			// Raw return needs both the from_js_sdk extra and a non-null param; for example, param
			// {"needResult":1} finishes the activity with the text, while a missing key, another
			// number or unparsable JSON leaves bNeedResult false.
			if (qrActivity.getIntent().hasExtra("from_js_sdk") && qrActivity.getIntent().getStringExtra("param") != null) {
				try {
					// js sdk中，是否需要原样返回
					bNeedResult = (1 == JsonUtils.getInt(new JSONObject(qrActivity.getIntent().getStringExtra("param")),
							"needResult", 0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (bNeedResult) {
				Intent intenta = new Intent();
				intenta.putExtra("result", result.getText());
				qrActivity.setResult(Activity.RESULT_OK, intenta);
				qrActivity.finish();
			} else {
				new QRDecodeResultHandler(qrActivity).handleResult(result);
			}
			break;
		// Shows the toast and then falls through into decode_failed, so a new frame is requested
		// as well.
		case R.id.decode_failed_toast:
			ToastUtils.makeText(activity, R.string.qrcode_decode_failed, Toast.LENGTH_SHORT).show();
		case R.id.decode_failed:
			state = State.PREVIEW;
			if (cameraView != null) {
				cameraView.requestPreviewFrame(decodeThread.getHandler());
			}
			break;
		// message.obj must be an Intent, or the cast throws.
		case R.id.return_scan_result:
			activity.setResult(Activity.RESULT_OK, (Intent) message.obj);
			activity.finish();
			break;
		// Hides the loading panel before scanning starts again.
		case R.id.restart_camera:
			activity.hideLoadingPanel();
			activity.startScanning();
			break;
		default:
			break;
		}
	}

	/**
	 * A request made while in PREVIEW or DONE is ignored, which keeps a second frame request from
	 * being queued.
	 */
	private void restartPreviewIfSuccess() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			if (cameraView != null) {
				cameraView.requestPreviewFrame(decodeThread.getHandler());
			}
		}
	}
}
