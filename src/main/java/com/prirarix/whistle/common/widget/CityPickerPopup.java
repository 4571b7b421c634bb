/*
 * Shows a full-screen popup with three linked wheels for choosing a province, city and district
 * read from the city XML resource, and reports the choice to a listener. The constructor does all
 * the work: it parses the province list, shows the popup, fills the wheels from the given or
 * fallback selection, and then attaches one change handler to all three wheels. Turning the
 * province wheel reloads the city and district lists and caches each parsed province in cityCache.
 * Turning the city wheel reloads the districts. Pressing OK dismisses the popup and hands the
 * current wheel texts to the listener.
 */
package com.prirarix.whistle.common.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.spinnerwheel.AbstractWheel;
import com.prirarix.whistle.common.widget.spinnerwheel.OnWheelChangedListener;
import com.prirarix.whistle.common.widget.spinnerwheel.WheelVerticalView;
import com.prirarix.whistle.common.widget.spinnerwheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class CityPickerPopup {
    /**
     * The caller sets this after construction; while it is null, OK only dismisses the popup.
     */
    public OnLocationSelectedListener listener;
    /**
     * The current selection; the wheel handler keeps these in step as wheels turn, and OK rereads
     * them from the wheels when a listener is set.
     */
    String selectedProvince;
    String selectedCity;
    String selectedDistrict;
    private List<String> provinceList;
    /**
     * Maps a province name to its city-to-districts map, stored as Object so reads need a cast; a
     * province that loadCities could not find is cached as null, which the handler treats like a
     * province with no cities.
     */
    Map<String, Object> cityCache = new HashMap<String, Object>();
    PopupWindow popupWindow;
    WheelVerticalView districtWheel;
    WheelVerticalView cityWheel;
    WheelVerticalView provinceWheel;
    ArrayWheelAdapter<String> provinceAdapter;
    ArrayWheelAdapter<String> cityAdapter;
    ArrayWheelAdapter<String> districtAdapter;
    private View contentView;
    private Activity activity;
    private Button okButton;
    /**
     * Both loaders assign a new parser here before reading, so each load starts at the top of the
     * resource.
     */
    private XmlPullParser xmlParser;

    public CityPickerPopup(Activity activity, String selectedProvince,
            String selectedCity, String selectedDistrict) {
        this.activity = activity;
        this.selectedProvince = selectedProvince;
        this.selectedCity = selectedCity;
        this.selectedDistrict = selectedDistrict;
        // Parsed first because the fallback province below is taken from this list.
        this.provinceList = loadProvinces();
        WhistleUtils.hideSoftInput(activity);
        contentView = LayoutInflater.from(activity).inflate(
                R.layout.wheel_location_picker, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x8c000000));
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Taps that reach the backdrop view itself dismiss the popup; outside touch was enabled
        // above, so the check passes.
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public  void onClick(View v) {
                if (popupWindow.isOutsideTouchable()) {
                    popupWindow.dismiss();
                }
            }
        });
        // The popup is shown before its wheels are filled, anchored at the bottom of the
        // activity's decor view.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        popupWindow.update();

        this.provinceAdapter = new ArrayWheelAdapter<String>(this.activity,
                toStringArray(this.provinceList));

        // Falls back to the first province when the given one is empty or unknown.
        if (TextUtils.isEmpty(this.selectedProvince)
                || this.provinceList.indexOf(this.selectedProvince) == -1) {
            this.selectedProvince = this.provinceList.get(0);
        }
        // This first parse is not put in cityCache, so the city handler parses the province again
        // on the first city change unless the province wheel turned first.
        Map<String, List<String>> map = this.loadCities(this.selectedProvince);

        // City order is the key order of the HashMap from loadCities, not the order in the XML.
        this.cityAdapter = new ArrayWheelAdapter<String>(this.activity, toStringArray(map.keySet()));
        // Districts come from the given city when the province has it, else from the first listed
        // city, else the list is empty.
        if (map.containsKey(this.selectedCity)) {
            this.districtAdapter = new ArrayWheelAdapter<String>(this.activity,
                    toStringArray(map.get(this.selectedCity)));
        } else if (!TextUtils.isEmpty(this.cityAdapter.getItemText(0))) {
            this.districtAdapter = new ArrayWheelAdapter<String>(this.activity,
                    toStringArray(map.get(this.cityAdapter.getItemText(0).toString())));
        } else {
            this.districtAdapter = new ArrayWheelAdapter<String>(this.activity, new String[]{});
        }

        provinceWheel = (WheelVerticalView) contentView.findViewById(R.id.province);
        cityWheel = (WheelVerticalView) contentView.findViewById(R.id.city);
        districtWheel = (WheelVerticalView) contentView.findViewById(R.id.district);
        provinceWheel.setSelectionDivider(activity.getResources().getDrawable(R.drawable.divider_hor));
        cityWheel.setSelectionDivider(activity.getResources().getDrawable(R.drawable.divider_hor));
        districtWheel.setSelectionDivider(activity.getResources().getDrawable(R.drawable.divider_hor));

        provinceWheel.setViewAdapter(this.provinceAdapter);
        cityWheel.setViewAdapter(this.cityAdapter);
        districtWheel.setViewAdapter(this.districtAdapter);
        provinceWheel.setCurrentItem(this.provinceAdapter.indexOf(this.selectedProvince));
        cityWheel.setCurrentItem(this.cityAdapter.indexOf(this.selectedCity));
        districtWheel.setCurrentItem(this.districtAdapter.indexOf(this.selectedDistrict));

        // One handler serves all three wheels and branches on the wheel's view id.
        OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int newValue) {
                // When the province changes, its city map is taken from the cache or parsed and
                // cached. The handler then either clears both lower lists and selections, or
                // resets the city wheel to its first city and the district wheel to that city's
                // first district.
                if (wheel.getId() == provinceWheel.getId()) {
                    CityPickerPopup.this.selectedProvince = provinceAdapter.getItemText(newValue).toString();
                    Map<String, List<String>> map = null;
                    if (cityCache.containsKey(CityPickerPopup.this.selectedProvince)) {
                        map = (Map<String, List<String>>) cityCache.get(CityPickerPopup.this.selectedProvince);
                    } else {
                        map = loadCities(provinceAdapter.getItemText(newValue).toString());
                        cityCache.put(provinceAdapter.getItemText(newValue).toString(), map);
                    }

                    if (map == null || map.isEmpty()) {
                        cityAdapter.setItems(new String[]{});
                        districtAdapter.setItems(new String[]{});
                        CityPickerPopup.this.selectedCity = "";
                        CityPickerPopup.this.selectedDistrict = "";
                    } else {
                        String[] cities = toStringArray(map.keySet());
                        cityAdapter.setItems(cities);
                        if (cities.length == 0) {
                            districtAdapter.setItems(new String[]{});
                        } else {
                            cityWheel.setCurrentItem(0);
                            CityPickerPopup.this.selectedCity = cityAdapter.getItemText(0).toString();
                            String[] districts = toStringArray(map.get(CityPickerPopup.this.selectedCity));
                            districtAdapter.setItems(districts);
                            districtWheel.setCurrentItem(0);
                            // A first city without districts gives an empty district name.
                            CityPickerPopup.this.selectedDistrict = itemText(districtAdapter.getItemText(0));
                        }
                    }
                } else if (wheel.getId() == cityWheel.getId()) {
                    // When the city changes, the handler makes sure the current province's map is
                    // cached, then shows that city's districts, or none when the map or the city
                    // entry is missing. District changes match neither branch; the district is
                    // read from its wheel on OK.
                    CityPickerPopup.this.selectedCity = cityAdapter.getItemText(newValue).toString();
                    if (!cityCache.containsKey(CityPickerPopup.this.selectedProvince)) {
                        Map<String, List<String>> districtMap = loadCities(CityPickerPopup.this.selectedProvince);
                        cityCache.put(CityPickerPopup.this.selectedProvince, districtMap);
                    }

                    // The cast is unchecked; the values put in cityCache are only loadCities
                    // results, which may be null.
                    Map<String, List<String>> map = (Map<String, List<String>>) cityCache.get(
                            CityPickerPopup.this.selectedProvince);
                    if (map == null || map.get(CityPickerPopup.this.selectedCity) == null) {
                        districtAdapter.setItems(new String[]{});
                    } else {
                        districtAdapter.setItems(toStringArray(map.get(CityPickerPopup.this.selectedCity)));
                    }
                }
            }
        };
        okButton = (Button) contentView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed whether or not a listener is set; the selection fields
                // are updated only when there is a listener to receive them.
                popupWindow.dismiss();
                if (listener != null) {
                    // Each wheel's current text is read here rather than the tracked fields, so a
                    // district chosen on its own wheel is included; itemText turns a missing item
                    // into an empty string.
                    CityPickerPopup.this.selectedProvince = itemText(provinceAdapter.getItemText(provinceWheel.getCurrentItem()));
                    CityPickerPopup.this.selectedCity = itemText(cityAdapter.getItemText(cityWheel.getCurrentItem()));
                    CityPickerPopup.this.selectedDistrict = itemText(districtAdapter.getItemText(districtWheel.getCurrentItem()));
                    listener.onLocationSelected(CityPickerPopup.this.selectedProvince, CityPickerPopup.this.selectedCity, CityPickerPopup.this.selectedDistrict);
                }
            }
    });
        // Listeners are added last, after every initial setCurrentItem, so the setup positions do
        // not run the handler.
        provinceWheel.addChangingListener(wheelChangedListener);
        cityWheel.addChangingListener(wheelChangedListener);
        districtWheel.addChangingListener(wheelChangedListener);
    }

    /**
     * Returns the item text as a string, or an empty string when there is no item.
     */
    private static String itemText(CharSequence text) {
        return text == null ? "" : text.toString();
    }

    /**
     * Copies a collection into an array in its iteration order; null gives an empty array. For
     * example, a HashMap key set of two cities gives a two-element array in that set's order.
     */
    static String[] toStringArray(Collection<String> collections) {
        String[] strings = null;
        if (collections == null) {
            strings = new String[]{};
        } else {
            strings = new String[collections.size()];
            Iterator<String> iter = collections.iterator();
            int i = 0;
            while (iter.hasNext()) {
                strings[i] = iter.next();
                i++;
            }
        }
        return strings;
    }

    /**
     * Collects attribute index 1 of every Province start tag in document order and stops at the
     * end of the China element. On a parse or read error the stack trace is printed and the
     * provinces found so far are returned.
     */
    private List<String> loadProvinces() {
        this.xmlParser = this.activity.getResources().getXml(R.xml.city);
        List<String> provinceList = new ArrayList<String>();
        try {
            int eventType = xmlParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is read for every event but compared only for tag events, where it is
                // set.
                String nodeName = xmlParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (nodeName.equals("Province")) {
                            String province = xmlParser.getAttributeValue(1);
                            provinceList.add(province);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (nodeName.equals("China")) {
                            return provinceList;
                        }
                        break;
                }
                eventType = xmlParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return provinceList;
    }

    /**
     * Returns the city-to-districts map for the province whose attribute index 1 equals the
     * argument, or null when none matches or parsing fails. Each City after the match adds an
     * entry with a new list, and each Area adds its attribute to the latest City's list. Parsing
     * stops at the first Province end tag after the match. For example, a matching Province
     * holding City X with Areas Y and Z gives {X=[Y, Z]}.
     */
    final Map<String, List<String>> loadCities(String province) {
        this.xmlParser = this.activity.getResources().getXml(R.xml.city);
        Map<String, List<String>> districtsByCity = null;
        List<String> districts = null;
        try {
            int eventType = xmlParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = xmlParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (nodeName.equals("Province")) {
                            String provinceName = xmlParser.getAttributeValue(1);
                            if (province.equals(provinceName)) {
                                districtsByCity = new HashMap<String, List<String>>();
                            }
                        } else if (nodeName.equals("City")) {
                            if (districtsByCity != null) {
                                districts = new ArrayList<String>();
                                String city = xmlParser.getAttributeValue(1);
                                districtsByCity.put(city, districts);
                            }
                        } else if (nodeName.equals("Area")) {
                            // districts stays null until a City of the matched province starts, so
                            // areas of earlier provinces are dropped.
                            if (districts != null) {
                                String area = xmlParser.getAttributeValue(1);
                                if (area != null) {
                                    districts.add(area);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // An end tag of an earlier province is ignored because the map is still
                        // null.
                        if (nodeName.equals("Province") && districtsByCity != null) {
                            return districtsByCity;
                        }
                        break;
                }
                eventType = xmlParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Receives the three wheel texts, each passed through itemText, so a missing item arrives as
     * an empty string.
     */
    public interface OnLocationSelectedListener {
        void onLocationSelected(String province, String city, String district);
    }
}
