/*
 * Shows a QR code built from the "type" and "id" intent extras. The code is JSON with a "code"
 * object holding id and type, plus "version" 1.0 and "name" whistle. ZXing encodes it at a 240 dp
 * square, it is drawn into a bitmap, and the title-bar save button is enabled only after drawing
 * succeeds.
 */
package com.prirarix.whistle.ui.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.ui.qrcode.utils.QRCodeUtils;
import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 二维码展示
 * 
 */
@Deprecated
public class QREncodeActivity extends SwipeBackActivity {
    String               codeType;                        // 二维码类型
    private String       id;                              // 二维码关联的id
    Bitmap               bitmap;                          // 二维码bitmap
    private QRCodeUtils.QRCodeType   qrCodeType;          // 二维码的类型
    private String       content;                         // 二维码的内容
    private float        density;
    private int          qrWidth;                         // 二维码宽度
    private int          qrHeight;                        // 二维码高度
    private int          hintWidth;                       // 二维码提示的宽度
    private int          hintHeight;                      // 二维码提示的高度

    private ImageView    qrImage;                          // 二维码展示
    private LinearLayout namePanel;
    private TextView     nameText;
    private TextView     idText;
    private View         imageHint;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isInAbnormalState(savedInstanceState))
            return;
        setContentView(R.layout.qrcode_create_layout);

        density = WhistleUtils.getDensity(this);
        // Sizes are converted from dp to pixels and truncated. At density 3.0 the code is 720 px
        // square and the hint 180 px.
        qrWidth = qrHeight = (int) (density * 240);
        hintWidth = hintHeight = (int) (density * 60);
        
        Intent intent = getIntent();
        codeType = intent.getStringExtra("type");
        id = intent.getStringExtra("id");

        // 二维码的内容
        JSONObject code = new JSONObject();
        JsonUtils.put(code, "id", id);
        JsonUtils.put(code, "type", codeType);
        JSONObject qrJson = new JSONObject();
        JsonUtils.put(qrJson, "code", code);
        JsonUtils.put(qrJson, "version", "1.0");
        JsonUtils.put(qrJson, "name", "whistle");
        content = qrJson.toString();
        // The type extra is also mapped to a QRCodeUtils.QRCodeType through createByValue.
        qrCodeType = QRCodeUtils.QRCodeType.createByValue(codeType);

        // 标题
        setIphoneTitle(R.string.qrcode);

        qrImage = (ImageView) findViewById(R.id.qrcode_image);
        namePanel = (LinearLayout) findViewById(R.id.qrc_name_panel);
        nameText = (TextView) findViewById(R.id.qrc_name);
        idText = (TextView) findViewById(R.id.qrc_id);
        imageHint = findViewById(R.id.qrcode_image_hint);

        // 生成二维码
        generateQrCode(content);
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected View createRightView() {
        TextView view = (TextView) generateTextRightView(R.string.save);
        // Saving is handled by SaveQrCodeListener.
        view.setOnClickListener(new SaveQrCodeListener(this));
        // Save stays disabled until the code is drawn.
        view.setEnabled(false);
        return view;
    }

    private void generateQrCode(String qrContent) {
        try {
            QRCodeWriter writer = new QRCodeWriter();
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            // UTF-8 keeps non-ASCII ids intact. Level H is ZXing's highest error correction, and a
            // zero margin drops the quiet border so the modules fill the image.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 0);
            // ZXing returns a matrix at least qrWidth by qrHeight, with the modules scaled up to
            // fit.
            BitMatrix bitMatrix = writer.encode(qrContent, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);

            // Pixels are stored row by row at index y * width + x. Set modules become opaque black
            // and all others opaque white.
            int[] pixels = new int[bitMatrix.getWidth() * bitMatrix.getHeight()];
            for (int y = 0; y < bitMatrix.getHeight(); y++) {
                for (int x = 0; x < bitMatrix.getWidth(); x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * bitMatrix.getWidth() + x] = 0xff000000;
                    } else {
                        pixels[y * bitMatrix.getWidth() + x] = 0xffffffff;
                    }
                }
            }

            bitmap = Bitmap.createBitmap(bitMatrix.getWidth(), bitMatrix.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, bitMatrix.getWidth(), 0, 0, bitMatrix.getWidth(), bitMatrix.getHeight());
            // The ARGB_8888 bitmap is passed to WhistleUtils.scaleBitmap with the target qrWidth
            // by qrHeight size.
            bitmap = WhistleUtils.scaleBitmap(bitmap, qrWidth, qrHeight);
            qrImage.setImageBitmap(bitmap);
            // Save is enabled only here. If encoding throws a WriterException, the stack trace is
            // printed and the button stays disabled.
            setRightViewEnable(true);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
