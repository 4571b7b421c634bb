/*
 * Stand-in for Baidu OCR's CameraActivity (the Baidu OCR SDK is not served by any registry). The
 * camera is a device and the recognition a cloud service, neither rebuilt here: the screen shows a
 * shutter button, and taking a picture reports that no recognition service is reachable.
 */
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralResult;

public abstract class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button shutter = new Button(this);
        shutter.setText("拍照");
        shutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecognizeError(new OCRError("no recognition service on this device"));
            }
        });
        setContentView(shutter);
    }

    protected abstract void onRecognizeResult(GeneralResult result);

    protected abstract void onRecognizeError(OCRError error);
}
