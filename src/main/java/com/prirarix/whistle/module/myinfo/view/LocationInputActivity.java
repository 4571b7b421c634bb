/*
 * Shows one address as province-city-district and lets the user change it through a
 * CityPickerPopup, returning the choice as JSON. The incoming KEY_CONTENT JSON seeds the three
 * fields, the picker listener overwrites them and refreshes the row text, and the right title
 * button builds the result from the current fields. Both result intents set here carry all the
 * incoming extras.
 */
package com.prirarix.whistle.module.myinfo.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.widget.CityPickerPopup;
import com.prirarix.whistle.common.widget.PreferenceRightDetailView;

import org.json.JSONObject;

/**
 * 【地区选择页面】
 */
public class LocationInputActivity extends SwipeBackActivity {

    private PreferenceRightDetailView addressView;
    private String province;
    private String city;
    private String district;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_input_select_layout);
        addressView = (PreferenceRightDetailView) findViewById(R.id.inputEt);

        Intent intent = getIntent();
        // Result code 0 with the incoming extras is set up front, so leaving without the action
        // button still hands back the original extras.
        Intent dataIntent = new Intent();
        dataIntent.putExtras(intent);
        setResult(0, dataIntent);
        String title = dataIntent.getStringExtra("KEY_TITLE");
        setIphoneTitle(title);
        String address = getIntent().getStringExtra("KEY_CONTENT");
        JSONObject json = null;
        // A missing or malformed KEY_CONTENT is caught and leaves json null, so all three fields
        // fall back to empty strings; a valid object lacking a key also yields empty for that key.
        try {
            json = new JSONObject(address);
        } catch (Exception e) {
            e.printStackTrace();
        }
        province = (json == null ? "" : json.optString("province", ""));
        city = (json == null ? "" : json.optString("city", ""));
        district = (json == null ? "" : json.optString("district", ""));
        String join = joinAddress(province, city, district);
        addressView.setDetailText(join);
        addressView.setTitleText(dataIntent.getStringExtra("KEY_TITLE"));
        addressView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CityPickerPopup cpp = new CityPickerPopup(LocationInputActivity.this, province,
                        city, district);
                // 监听获取选择的地区
                cpp.listener = new CityPickerPopup.OnLocationSelectedListener() {
                    @Override
                    public void onLocationSelected(String province, String city, String area) {
                        // The listener's parameters shadow the fields, hence the qualified
                        // assignments; the picker is built from the current fields, so reopening
                        // it starts at the last choice.
                        LocationInputActivity.this.province = province;
                        LocationInputActivity.this.city = city;
                        LocationInputActivity.this.district = area;
                        String join = joinAddress(province, city, area);
                        addressView.setDetailText(join);
                    }
                };
            }
        });

    }

    /**
     * Returns empty whenever province is empty, even if city or area is set; otherwise empty parts
     * are skipped, e.g. ("A", "", "C") gives "A-C".
     */
    private static String joinAddress(String province, String city, String area) {
        String result = "";
        if (TextUtils.isEmpty(province)) {
            // 为空
        } else {
            result += province;
            if (!TextUtils.isEmpty(city)) {
                result += ("-" + city);
            }
            if (!TextUtils.isEmpty(area)) {
                result += ("-" + area);
            }
        }
        return result;
    }

    @Override
    protected View createLeftView() {
        return super.generateDefaultLeftView();
    }

    @Override
    protected View createRightView() {
        Intent intent = getIntent();
        TextView rightView = (TextView) generateTextRightView(intent.getStringExtra("ActionName"));
        rightView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Built from the current fields even if the picker was never used, so an unchanged
                // address is still returned; it goes in TextContent beside the copied incoming
                // extras.
                JSONObject object = UserInfoEditActivity.buildAddressJson(province, city, district);
                String result = object.toString();
                Intent dataIntent = new Intent();
                dataIntent.putExtras(getIntent());
                dataIntent.putExtra("TextContent", result);
                setResult(RESULT_OK, dataIntent);
                finish();
            }
        });
        return rightView;
    }

}
