/*
 * Shows finished to-dos as a read-only list with two row kinds: a date row, built in code as a
 * grey TextView, and a to-do row inflated from a layout. Which kind a position gets depends only
 * on the bean's isTimeDivider flag, so the list given in must already hold each date row ahead of
 * its to-dos. No row is enabled, and every to-do row is drawn as finished whatever its stored
 * state.
 */
package com.prirarix.calendar.model;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prirarix.baselib.util.DisplayUtil;
import com.prirarix.calendar.R;

import java.util.List;

/**
 * The finished to-dos, each group of one finish date under a date row (an AgendaBean marked as
 * time divider whose title is the date).
 */
public class CalendarToDoAdapter extends BaseAdapter {
    private final Context context;
    private final List<AgendaBean> items;

    public CalendarToDoAdapter(Context context, List<AgendaBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AgendaBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a date row and type 1 is a to-do row; both values must stay below
        // getViewTypeCount, which is 2.
        return items.get(position).isTimeDivider() ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows take no clicks or selection, so the list has nothing to open.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AgendaBean bean = items.get(position);
        if (bean.isTimeDivider()) {
            // The recycled view is reused only when it is already a TextView, so a to-do row's
            // layout is never restyled as a date row.
            TextView dateView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            int padding = DisplayUtil.dpToPx(context, 16);
            // With 16dp the sides get 16dp, the top 8dp and the bottom 4dp, which puts the date
            // close above its group.
            dateView.setPadding(padding, padding / 2, padding, padding / 4);
            dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            dateView.setTextColor(0xFF9B9B9B);
            dateView.setText(bean.getTitle());
            return dateView;
        }
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.calendar_item_to_do_list, parent, false);
        }
        TextView titleView = view.findViewById(R.id.tv_todo_list_title);
        titleView.setText(bean.getTitle());
        titleView.setTextColor(0xFF9B9B9B);
        CheckBox finishView = view.findViewById(R.id.cb_todo_list);
        // Each to-do row is shown as done: checked, not editable and with its arrow removed, since
        // the list holds only finished to-dos.
        finishView.setChecked(true);
        finishView.setEnabled(false);
        view.findViewById(R.id.iv_todo_list_arrow).setVisibility(View.GONE);
        return view;
    }
}
