/*
 * Inflates layoutId only for new rows and stores a ListHelper.ViewHolder in each row's tag. For
 * new and recycled rows alike it passes the position and the holder to bindView. The list is read
 * as given, and the item id is simply the position.
 */
package com.prirarix.whistle.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter of one row layout over a list; subclasses bind a row through its ViewHolder.
 */
public abstract class BaseItemAdapter extends BaseAdapter {
    protected final Context context;
    protected final List<?> data;
    private final int layoutId;
    private final LayoutInflater inflater;

    public BaseItemAdapter(Context context, List<?> data, int layoutId) {
        this.context = context;
        this.data = data;
        this.layoutId = layoutId;
        this.inflater = LayoutInflater.from(context);
    }

    public abstract void bindView(int position, ListHelper.ViewHolder holder);

    @Override
    public int getCount() {
        // A null list reads as empty.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListHelper.ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new ListHelper.ViewHolder(convertView);
            // The tag lets a recycled row hand back its holder, so its child views are not looked
            // up again.
            convertView.setTag(holder);
        } else {
            holder = (ListHelper.ViewHolder) convertView.getTag();
        }
        // Runs for every row shown, so bindView must reset every view it may have changed for an
        // earlier position.
        bindView(position, holder);
        return convertView;
    }
}
