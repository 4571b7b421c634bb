package com.prirarix.whistle.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.utils.WhistleUtils;

public class ServiceArgumentActivity extends SwipeBackActivity {

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        this.setContentView(R.layout.service_argument);
        this.setIphoneTitle(R.string.service_agreement);

        TextView t1 = (TextView) this.findViewById(R.id.title);
        TextView t2 = (TextView) this.findViewById(R.id.content);
        TextView t3 = (TextView) this.findViewById(R.id.copyright);

        String str = WhistleUtils.readAssetText(this, "about_me.txt");
        // If the asset read gives null, the body keeps whatever text the layout defines.
        if(str != null){ t2.setText(str); }
        t1.setText(R.string.whistle_service_agreement);
        t3.setText(R.string.about_page_copy_right);
    }

    /**
     * Always returns false, so this screen never treats its start as abnormal.
     */
    @Override protected boolean isInAbnormalState(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected View createLeftView() {
        return this.generateDefaultLeftView();
    }
}
