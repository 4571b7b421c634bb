/*
 * Each row holder caches its child views in a sparse array keyed by id, so findViewById runs once
 * per id for each holder; every chained setter goes through getView. The public flags are read by
 * adapter and drag code, and MultiItemAdapter checks enabled before it reports clicks.
 */
package com.prirarix.whistle.common.utils.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;

/**
 * Holder of one list row that finds its child views by id once and sets their content.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<View>();
    public final Context context;
    public final View convertView;
    /** The row's item, for code that only has the holder. */
    public Object item;
    /** False for rows that take no part in clicks and drags. */
    public boolean enabled = true;
    /** Whether a dragged row may be dropped on this one. */
    public boolean canMove = true;
    /** Whether the row can be dragged (from its drag handle). */
    public boolean dragEnabled;
    /** The view hidden while the row is dragged. */
    public View hideView;

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.convertView = itemView;
        // By default the whole row is the view hidden while it is dragged.
        this.hideView = itemView;
    }

    public static ViewHolder create(Context context, ViewGroup parent, int layoutId) {
        // Inflated with the parent for its layout params but not attached, because RecyclerView
        // adds the view itself.
        return new ViewHolder(context, LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        // An id that is missing from the row stays null in the cache, so it is searched for again
        // on every call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // An unchecked cast: asking for the wrong view type fails with ClassCastException in the
        // caller.
        return (T) view;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        // Hidden views use GONE, so they take no space in the layout.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setSelected(int viewId, boolean selected) {
        getView(viewId).setSelected(selected);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public ViewHolder setImageUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        // Loads the image from the url with the shared default options.
        ImageLoaderUtils.displayImage(view, url, ImageLoaderUtils.defaultOptions);
        return this;
    }
}
