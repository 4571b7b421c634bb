/*
 * Stand-in for Baidu OCR's CameraActivity (the Baidu OCR SDK is not served by any registry). The
 * camera is a device and the recognition a cloud service, neither rebuilt here: the screen has a
 * field for the text that the camera is pointed at and a shutter button. Taking the picture
 * recognizes that text, one word line per line; with no text in sight recognition fails.
 */
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;

import java.util.ArrayList;
import java.util.List;

public abstract class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText scene = new EditText(this);
        scene.setHint("镜头中的文字");
        root.addView(scene);
        Button shutter = new Button(this);
        shutter.setText("拍照");
        shutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<WordSimple> words = new ArrayList<>();
                for (String line : scene.getText().toString().split("\n")) {
                    if (line.trim().length() > 0) {
                        words.add(new WordSimple(line.trim()));
                    }
                }
                if (words.isEmpty()) {
                    onRecognizeError(new OCRError("no text recognized"));
                } else {
                    onRecognizeResult(new GeneralResult(words));
                }
            }
        });
        root.addView(shutter);
        setContentView(root);
    }

    protected abstract void onRecognizeResult(GeneralResult result);

    protected abstract void onRecognizeError(OCRError error);
}
