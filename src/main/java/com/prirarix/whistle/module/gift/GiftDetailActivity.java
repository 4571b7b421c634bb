/*
 * Shows one gift's image, name, price, the other user and the time, on a screen built in code. The
 * gift arrives as JSON, and the type extra picks the wording of the user line. The layout and
 * title are set before the gift is checked, so a missing or unparsable gift still leaves a titled,
 * empty screen. Opening an unread received gift broadcasts its receive ID so that lists can mark
 * it read.
 */
package com.prirarix.whistle.module.gift;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.ReceiveGiftList;
import com.prirarix.whistle.common.utils.DateUtils;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;

/**
 * One gift, given as JSON in "key_gift_detail_data": "key_gift_detail_type" is 3002 for a gift
 * received and 3001 for one sent. Opening an unread received gift marks it read in the lists.
 */
public class GiftDetailActivity extends SwipeBackActivity {
    public static final int TYPE_SENT = 3001;
    public static final int TYPE_RECEIVED = 3002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing type extra defaults to received, so the gift_send_from label and the read
        // broadcast apply.
        int type = getIntent().getIntExtra("key_gift_detail_type", TYPE_RECEIVED);
        // Gson returns null for a null JSON string; that case is handled below by leaving every
        // field blank.
        ReceiveGiftList.ReceiveGiftBean gift = WhistleUtils.gson.fromJson(
                getIntent().getStringExtra("key_gift_detail_data"), ReceiveGiftList.ReceiveGiftBean.class);

        int padding = DensityUtils.dip2px(this, 24);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(getResources().getColor(R.color.white));
        ImageView imageView = new ImageView(this);
        int imageSize = DensityUtils.dip2px(this, 120);
        root.addView(imageView, new LinearLayout.LayoutParams(imageSize, imageSize));
        TextView nameView = addText(root, 18, R.color.text_color_50);
        TextView priceView = addText(root, 14, R.color.text_color_ffb80c);
        TextView userView = addText(root, 14, R.color.text_color_66);
        TextView timeView = addText(root, 12, R.color.text_color_88);
        setContentView(root);
        setIphoneTitle("礼物详情");

        if (gift == null) {
            return;
        }
        ImageLoaderUtils.displayImage(imageView, gift.getImage());
        nameView.setText(gift.getName());
        priceView.setText(String.valueOf(gift.getPrice()));
        // A missing su_info leaves an empty name after the label rather than failing.
        String user = gift.getSu_info() == null ? "" : gift.getSu_info().getName();
        userView.setText(getString(type == TYPE_SENT ? R.string.gift_to : R.string.gift_send_from) + " " + user);
        // The 1000L factor turns the seconds value into milliseconds using long arithmetic; for
        // example, 1500000000 becomes 1500000000000 without overflowing int.
        timeView.setText(DateUtils.formatTime(gift.getCreate_time() * 1000L));
        if (type == TYPE_RECEIVED && !gift.isReaded()) {
            BroadcastHelper.send("com.prirarix.whistle.action_receive_new_gift_read", gift.getRecv_gift_id());
        }
    }

    /**
     * Appends one text line to the parent, with a size in dp and 8dp of top padding. It returns
     * the view so onCreate can fill it once the gift is parsed.
     */
    private TextView addText(LinearLayout parent, int sizeDp, int colorRes) {
        TextView textView = new TextView(this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        textView.setTextColor(getResources().getColor(colorRes));
        textView.setPadding(0, DensityUtils.dip2px(this, 8), 0, 0);
        parent.addView(textView);
        return textView;
    }

    /**
     * The title bar uses the base class's default left view.
     */
    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }
}
