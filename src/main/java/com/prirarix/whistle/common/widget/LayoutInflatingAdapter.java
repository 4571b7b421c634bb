/*
 * A list adapter base that inflates one fixed row layout and leaves filling each row to
 * subclasses. getView reuses the recycled row when one is given, attaches a
 * ViewHolderFactory.ViewHolder to the row as its tag once, and passes the row and holder to
 * bindView on every call.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class LayoutInflatingAdapter<T> extends BaseListAdapter<T> {

    private ViewHolderFactory holderFactory;
    private int layoutResId;

    public LayoutInflatingAdapter(Context context, List<T> data, int layoutResId) {
        super(context, data);
        this.layoutResId = layoutResId;
        this.holderFactory = new ViewHolderFactory();
    }

    public abstract void bindView(int position, View convertView, ViewHolderFactory.ViewHolder holder);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(this.layoutResId, parent, false);
        }
        // A recycled row already carries its holder in its tag; only a row without one gets a new
        // holder, built as an inner instance of this adapter's factory.
        ViewHolderFactory.ViewHolder holder = (ViewHolderFactory.ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = holderFactory.new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        bindView(position, convertView, holder);
        return convertView;
    }
}
