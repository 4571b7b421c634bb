package com.prirarix.whistle.module.setting.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.utils.WhistleUtils;

public class ServiceArgumentActivity extends SwipeBackActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_argument);
        setIphoneTitle(R.string.service_agreement);
        TextView title = (TextView) findViewById(R.id.title);
        TextView content = (TextView) findViewById(R.id.content);
        TextView copyright = (TextView) findViewById(R.id.copyright);
        String argument = WhistleUtils.readAssetText(this, "about_me.txt");
        // If the asset read returns null, the content view keeps the text from its layout.
        if (argument != null)
            content.setText(argument);
        title.setText(R.string.whistle_service_agreement);
        copyright.setText(R.string.about_page_copy_right);
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

}
