/*
 * Two dialogs for calling. showCallPopup confirms a single number through
 * WhistleUtils.showCenterDialog. showPhoneListPopup lists several numbers, and tapping one leads
 * into that confirmation, so a number picked from the list still passes the confirm step.
 */
package com.prirarix.whistle.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prirarix.whistle.R;

import java.util.List;

/**
 * Asks before calling a number, and lets the user pick one of several numbers.
 */
public final class PhonePopupUtils {

    private PhonePopupUtils() {
    }

    public static void showCallPopup(final Activity activity, final String phone) {
        WhistleUtils.showCenterDialog(activity, phone, null, activity.getString(R.string.cancel), "呼叫", true,
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the number filled in; it does not
                        // place the call itself.
                        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                    }
                });
    }

    public static void showPhoneListPopup(final Activity activity, final List<String> phones, final List<Integer> icons) {
        // The icons list runs parallel to phones: row i uses icons.get(i) as its left drawable.
        // Rows past the end of icons, or every row when icons is null, get no icon here.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, phones) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                if (icons != null && position < icons.size()) {
                    view.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), 0, 0, 0);
                }
                return view;
            }
        };
        new AlertDialog.Builder(activity).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's position, so it indexes phones directly.
                showCallPopup(activity, phones.get(which));
            }
        }).show();
    }
}
