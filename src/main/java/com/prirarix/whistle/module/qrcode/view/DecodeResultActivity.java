/*
 * Shows the decoded text received in the "result" extra, with a copy button in the title bar. When
 * the entire text is a web URL, it also reveals a panel whose button opens that URL.
 */
package com.prirarix.whistle.module.qrcode.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 扫描结果
 * 
 */
public class DecodeResultActivity extends SwipeBackActivity {
    String     result;

    private TextView resultText;
    private View urlPanel;
    private View urlButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decode_result);

        setIphoneTitle(R.string.title_decode_result);
        resultText = (TextView) findViewById(R.id.result_text);

        urlPanel = findViewById(R.id.decode_result_url_panal);
        urlButton = findViewById(R.id.decode_result_url_btn);

        Intent intent = getIntent();
        result = intent.getStringExtra("result");
        resultText.setText(result);

        // Only offer to open the result when the whole text is a URL
        Pattern pattern = Patterns.WEB_URL;
        Matcher matcher = pattern.matcher(result);
        if(matcher.find()){
            // The match must span the whole string, not merely appear in it. For example "see
            // example.com" matches only from index 4, so the URL panel stays hidden, while
            // "example.com" alone spans 0 to its length and shows it.
            if(matcher.start() == 0 && matcher.end() == result.length()){
                urlPanel.setVisibility(View.VISIBLE);
                urlButton.setOnClickListener(new OpenUrlListener(this));
            }
        }
        
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected View createRightView() {
        // The right title button copies the scan result; the copying itself is done by
        // CopyResultListener.
        TextView rv = (TextView) generateTextRightView(R.string.decode_result_copy);
        rv.setOnClickListener(new CopyResultListener(this));

        return rv;
    }

}
