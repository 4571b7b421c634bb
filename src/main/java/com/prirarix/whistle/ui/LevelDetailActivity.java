/*
 * Shows a titled page whose text comes from the level_detail_html string resource, rendered as
 * HTML, with the default back view on the left.
 */
package com.prirarix.whistle.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;

public class LevelDetailActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isInAbnormalState(savedInstanceState)) {
            return;
        }

        setContentView(R.layout.level_detail_layout);

        setIphoneTitle(R.string.title_level_detail);
        TextView detailText = (TextView) findViewById(R.id.level_detail);
        // Html.fromHtml turns the resource's markup into styled text, so the tags in the string
        // show as formatting rather than as literal text.
        detailText.setText(Html.fromHtml(getString(R.string.level_detail_html)));
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

}
