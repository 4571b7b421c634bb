/*
 * Row view for one calendar type in the settings list. It inflates a swipe-menu layout into
 * itself, and bind fills the name and the flag color from a ContentBean. The delete button and the
 * bound bean are public, so outside code can attach handlers and read which item a row shows.
 * setSwipeEnabled writes straight to a field of the swipe layout.
 */
package com.prirarix.calendar.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.prirarix.calendar.R;

import java.io.Serializable;

public class SettingItemView extends LinearLayout {
    private TextView nameView;
    public  ContentBean content;
    private ImageView flagView;
    public View deleteButton;
    private Context context;
    private SwipeMenuLayout swipeMenuLayout;

    public SettingItemView(Context context) {
        super(context);
        this.context=context;
        this.initViews();
    }

    public SettingItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        this.initViews();
    }

    public SettingItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        this.initViews();
    }

    /**
     * All three constructors run this; inflating with this as the root attaches the layout's
     * children to the row itself.
     */
    private void initViews(){
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.calendar_item_setting_layout, this);
        nameView = (TextView) itemView.findViewById(R.id.item_name);
        flagView = (ImageView) itemView.findViewById(R.id.icon_flag);
        deleteButton = itemView.findViewById(R.id.delete_item);
        swipeMenuLayout = (SwipeMenuLayout) itemView.findViewById(R.id.sml_view);
        swipeMenuLayout.a();
    }

    /**
     * Returns this so creating and binding can be chained. A null or empty color gives 0, a fully
     * transparent background; any other value must be a string that Color.parseColor accepts.
     */
    public final SettingItemView bind(ContentBean content) {
        this.content =content;
        nameView.setText(this.content.itemNameText);
        flagView.setBackgroundColor(TextUtils.isEmpty(this.content.color)?0: Color.parseColor(this.content.color));
        return this;
    }

    /**
     * bind reads only the name and the color; index is carried along but not read in this class.
     */
    public static class ContentBean implements Serializable {
        public String itemNameText;
        public String color;
        public int index;
        public ContentBean(String itemNameText, String color, int index) {
            this.itemNameText=itemNameText;
            this.color=color;
            this.index=index;
        }
    }

    /**
     * Stores the flag in the swipe layout's field a on each call; nothing else in this row reads
     * it.
     */
    public final void setSwipeEnabled(boolean swipeEnabled) {
        swipeMenuLayout.a = swipeEnabled;
    }
}
