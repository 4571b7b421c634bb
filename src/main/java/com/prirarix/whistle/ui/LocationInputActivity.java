/*
 * Shows an address received as a JSON extra, with its province, city and district joined into one
 * line, and lets the user act on it through the listeners attached here. The result defaults to
 * RESULT_CANCELED and carries a copy of the incoming extras, so leaving without choosing hands
 * back the original data.
 */
package com.prirarix.whistle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.widget.PreferenceRightDetailView;

import org.json.JSONObject;

public class LocationInputActivity extends SwipeBackActivity {

    PreferenceRightDetailView locationView;
    String province;
    String city;
    String district;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isInAbnormalState(savedInstanceState)) {
            return;
        }
        setContentView(R.layout.content_input_select_layout);
        locationView = (PreferenceRightDetailView) findViewById(R.id.inputEt);
        Intent getIntent = getIntent();
        // The answer copies all of the launching intent's extras. The listeners can then return
        // them with changes, and a cancel still returns them unchanged.
        Intent answer = new Intent();
        answer.putExtras(getIntent);
        setResult(RESULT_CANCELED, answer);
        setIphoneTitle(answer.getStringExtra("KEY_TITLE"));
        String json = getIntent().getStringExtra("KEY_CONTENT");
        JSONObject address = null;
        try {
            address = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the extra cannot be parsed, the caught exception leaves address null and all three
        // parts empty. Missing keys also give empty strings.
        province = (address == null) ? "" : address.optString("province", "");
        city = (address == null) ? "" : address.optString("city", "");
        district = (address == null) ? "" : address.optString("district", "");
        locationView.setDetailText(joinAddress(province, city, district));
        locationView.setTitleText(answer.getStringExtra("KEY_TITLE"));
        locationView.setOnClickListener(new LocationClickListener(this));
    }

    /**
     * Without a province the result is empty, even when city or district are set. Otherwise each
     * non-empty later part is appended after "-". For example, ("A", "", "C") gives "A-C".
     */
    static String joinAddress(String province, String city, String district) {
        String address = "";
        if (TextUtils.isEmpty(province)) {
            address = "";
        } else {
            address = province;
            if (!TextUtils.isEmpty(city)) {
                address += ("-" + city);
            }
            if (!TextUtils.isEmpty(district)) {
                address += ("-" + district);
            }
        }
        return address;
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected View createRightView() {
        TextView rightAction = (TextView) generateTextRightView(getIntent().getStringExtra(
                "ActionName"));
        rightAction.setOnClickListener(new ActionClickListener(this));
        return rightAction;
    }

}
