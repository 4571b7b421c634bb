/*
 * Renders rows described by maps. Each row's Integer "itemType" picks a layout resource from
 * layouts. That resource id, not the type index, then looks up the parallel key and view-id arrays
 * in keys and viewIds. bindItem walks those pairs, lets viewBinder claim each value, and hands the
 * rest to bindValue. bindValue dispatches on the value's and the view's types. The static
 * bindValue is public so other map-based adapters bind the same way.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;

import java.util.List;
import java.util.Map;

/**
 * List adapter over rows held as maps. A row's Integer "itemType" picks its layout from the layout
 * array (0 when absent); for that layout, the value under each key is bound to the view with the
 * id at the same index. The viewBinder sees each value first; what it leaves is bound by type:
 * click listeners, checked states, texts, images (resource id, bitmap, drawable or URL), and
 * Booleans as visibility.
 */
public class ContactListAdapter extends BaseAdapter {
    /**
     * Row key holding an Integer index into layouts; rows without it use layout 0.
     */
    public static final String KEY_ITEM_TYPE = "itemType";
    /**
     * Row key holding an Integer left margin, in pixels, for the divider; read only when
     * useDividerPadding is set.
     */
    public static final String KEY_DIVIDER_PADDING = "divider_padding";

    public interface ViewBinder {
        /**
         * @return true when the value has been bound, so the default binding is skipped
         */
        boolean setViewValue(View view, Object data, Object textRepresentation);
    }

    public ViewBinder viewBinder;
    /** Whether rows take list item clicks (and get list dividers); on by default. */
    public boolean enabled = true;
    /** When set, each row's Integer "divider_padding" is the left margin of its divider view. */
    public boolean useDividerPadding;

    protected final Context context;
    protected final LayoutInflater inflater;
    protected final List<Map<String, Object>> data;
    protected final int[] layouts;
    protected final Map<Integer, String[]> keys;
    protected final Map<Integer, int[]> viewIds;
    protected final DisplayImageOptions options;
    /**
     * Null unless both image dimensions were positive; it decides which image-loading path
     * bindValue takes.
     */
    protected ImageSize imageSize;

    public ContactListAdapter(Context context, List<Map<String, Object>> data, int[] layouts,
            Map<Integer, String[]> keys, Map<Integer, int[]> viewIds, DisplayImageOptions options) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.layouts = layouts;
        this.keys = keys;
        this.viewIds = viewIds;
        this.options = options;
    }

    /**
     * imageWidth and imageHeight, in pixels, are the size loaded images are decoded for; 0 for
     * both leaves it to the image views. The image view's tag then chooses the display options.
     */
    public ContactListAdapter(Context context, List<Map<String, Object>> data, int[] layouts,
            Map<Integer, String[]> keys, Map<Integer, int[]> viewIds, int imageWidth, int imageHeight) {
        // The cast picks the options constructor; a bare null would match both constructors and
        // not compile.
        this(context, data, layouts, keys, viewIds, (DisplayImageOptions) null);
        if (imageWidth > 0 && imageHeight > 0) {
            this.imageSize = new ImageSize(imageWidth, imageHeight);
        }
    }

    @Override
    public int getCount() {
        return data.size();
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
    public int getViewTypeCount() {
        // At least 1, since ListView requires a positive view type count even with an empty
        // layouts array.
        return Math.max(1, layouts.length);
    }

    @Override
    public int getItemViewType(int position) {
        Object type = data.get(position).get(KEY_ITEM_TYPE);
        // The value is used directly as an index into layouts, so it must lie between 0 and
        // layouts.length - 1. ListView also requires it to be below getViewTypeCount.
        return type instanceof Integer ? (Integer) type : 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // One switch for every row; individual rows cannot be enabled on their own.
        return enabled;
    }

    @Override
    public boolean isEnabled(int position) {
        return enabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The same index chooses both the layout and, through getItemViewType, the pool
        // convertView came from. So a recycled view always has this layout.
        int layout = layouts[getItemViewType(position)];
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(layout, parent, false);
        }
        Map<String, Object> item = data.get(position);
        // keys and viewIds are looked up by layout resource id; a layout with no entry gets no
        // binding.
        bindItem(item, view, keys.get(layout), viewIds.get(layout));
        if (useDividerPadding) {
            // The divider is found by the fixed id R.id.divider in each row layout.
            View divider = view.findViewById(R.id.divider);
            Object padding = item.get(KEY_DIVIDER_PADDING);
            if (divider != null && padding instanceof Integer
                    && divider.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) divider.getLayoutParams();
                lp.leftMargin = (Integer) padding;
                // Setting the params back makes the view lay out again with the new margin.
                divider.setLayoutParams(lp);
            }
        }
        return view;
    }

    protected void bindItem(Map<String, Object> item, View row, String[] itemKeys, int[] ids) {
        if (itemKeys == null || ids == null) {
            return;
        }
        // Pairs run to the shorter array, so extra keys or ids are ignored.
        for (int i = 0; i < itemKeys.length && i < ids.length; i++) {
            View view = row.findViewById(ids[i]);
            // An id missing from this row's layout is skipped, not treated as an error.
            if (view == null) {
                continue;
            }
            Object value = item.get(itemKeys[i]);
            // A missing value is offered to the binder as an empty text.
            String text = value == null ? "" : value.toString();
            // A true return means the binder has handled the view, so the default binding below is
            // skipped for it.
            if (viewBinder != null && viewBinder.setViewValue(view, value, text)) {
                continue;
            }
            bindValue(view, value, options, imageSize, item);
        }
    }

    /**
     * Default binding of one value to one view, shared with the other map adapters. URLs go
     * through ImageLoaderUtils.displayImageByTag with the row map, which may carry "presence" and
     * "identity" for head images, or are decoded for imageSize when one is given.
     */
    public static void bindValue(View view, Object value, DisplayImageOptions options, ImageSize imageSize,
            Map<String, Object> item) {
        // Listeners are tested first, so an OnClickListener bound to a TextView sets its click
        // handler, not its text.
        if (value instanceof View.OnClickListener) {
            view.setOnClickListener((View.OnClickListener) value);
        } else if (value instanceof View.OnLongClickListener) {
            view.setOnLongClickListener((View.OnLongClickListener) value);
        } else if (view instanceof Checkable && value instanceof Boolean) {
            ((Checkable) view).setChecked((Boolean) value);
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Checkable views such as CheckBox were caught above; for other TextViews a Boolean
            // means visibility, not text.
            if (value instanceof Boolean) {
                textView.setVisibility((Boolean) value ? View.VISIBLE : View.GONE);
            } else {
                // Spannable and other CharSequence values keep their styling; null becomes an
                // empty string.
                textView.setText(value instanceof CharSequence ? (CharSequence) value
                        : value == null ? "" : value.toString());
            }
        } else if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            // An Integer bound to an ImageView is a drawable resource id.
            if (value instanceof Integer) {
                imageView.setImageResource((Integer) value);
            } else if (value instanceof Bitmap) {
                imageView.setImageBitmap((Bitmap) value);
            } else if (value instanceof Drawable) {
                imageView.setImageDrawable((Drawable) value);
            } else if (value instanceof Boolean) {
                imageView.setVisibility((Boolean) value ? View.VISIBLE : View.GONE);
            } else if (value instanceof String && imageSize != null) {
                // A URL is decoded for the fixed imageSize, using the adapter's options or
                // talkOptions when none were given.
                ImageLoader.getInstance().displayImage((String) value, new ImageViewAware(imageView),
                        options != null ? options : ImageLoaderUtils.talkOptions, imageSize, null, null);
            } else if (value instanceof String) {
                // Without a size the URL goes through displayImageByTag with the row map; options
                // may be null here.
                ImageLoaderUtils.displayImageByTag((String) value, imageView, options, item);
            }
        } else if (value instanceof Boolean) {
            // Views that are neither TextView nor ImageView take only Booleans, as visibility;
            // other values leave them unchanged.
            view.setVisibility((Boolean) value ? View.VISIBLE : View.GONE);
        }
    }
}
