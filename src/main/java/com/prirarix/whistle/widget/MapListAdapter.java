/*
 * getView picks the layout from the row's type, then walks the key and id arrays stored for that
 * layout and binds each value through ContactListAdapter.bindValue. Image URLs while scrolling and
 * "isTeacher" are the two exceptions. Rows are reused by type, so every bound view is set again on
 * each call. The scroll methods only record state; whoever calls onScrollIdle must rebind the rows
 * for skipped images to load.
 */
package com.prirarix.whistle.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.whistle.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.prirarix.whistle.common.widget.ContactListAdapter;

import java.util.List;
import java.util.Map;

/**
 * List adapter over rows held as maps, bound like ContactListAdapter rows (an Integer "itemType"
 * picks the layout, each key's value goes to the view with the id at the same index). After the
 * values, viewBinder may finish the row. A row tap goes to itemListener, else to listener. While
 * the list scrolls, image URLs are left for the rebind that follows onScrollIdle. "isTeacher" on a
 * name puts the teacher flag after it.
 */
public class MapListAdapter extends BaseAdapter {
    private static final String TAG = MapListAdapter.class.getSimpleName();

    public interface ViewBinder {
        void bindView(int position, View view);
    }

    public ViewBinder viewBinder;
    public AdapterView.OnItemClickListener itemListener;
    public AdapterView.OnItemClickListener listener;

    protected final Context context;
    protected final LayoutInflater inflater;
    protected final List<Map<String, Object>> data;
    protected final int[] layouts;
    protected final Map<Integer, String[]> keys;
    protected final Map<Integer, int[]> viewIds;
    protected final DisplayImageOptions options;
    protected ImageSize imageSize;
    /**
     * Package-private and changed only through onScrollStart and onScrollIdle; getView reads it.
     */
    boolean scrolling;

    public MapListAdapter(Context context, List<Map<String, Object>> data, int[] layouts,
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
     * imageWidth and imageHeight, in pixels, are the size loaded images are decoded for.
     */
    public MapListAdapter(Context context, List<Map<String, Object>> data, int[] layouts,
            Map<Integer, String[]> keys, Map<Integer, int[]> viewIds, int imageWidth, int imageHeight) {
        // The cast selects the other constructor; options stay null here, so images are bound with
        // imageSize alone.
        this(context, data, layouts, keys, viewIds, (DisplayImageOptions) null);
        // A size of 0 or less on either side leaves imageSize null.
        if (imageWidth > 0 && imageHeight > 0) {
            imageSize = new ImageSize(imageWidth, imageHeight);
        }
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public void onScrollStart() {
        scrolling = true;
    }

    public void onScrollIdle() {
        // Only records the state; nothing is rebound here.
        scrolling = false;
    }

    /** Shows or clears the teacher flag at the end of a name; rows are recycled. */
    final void flagTeacher(TextView name, boolean teacher) {
        if (teacher) {
            name.setCompoundDrawablePadding((int) context.getResources().getDimension(R.dimen.padding_flag_teacher));
            IconicsDrawable icon = new IconicsDrawable(context, WhistleIconFont.Icon.ico_flag_teacher)
                    .colorRes(R.color.app_theme_color).sizeDp(16);
            // setCompoundDrawables draws only within the drawable's bounds, so they are set from
            // the icon's minimum size first.
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            name.setCompoundDrawables(null, null, icon, null);
        } else {
            name.setCompoundDrawablePadding(0);
            name.setCompoundDrawables(null, null, null, null);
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
        // At least one type is reported even with no layouts, since a list rejects a view type
        // count below 1.
        return Math.max(1, layouts.length);
    }

    @Override
    public int getItemViewType(int position) {
        Object type = data.get(position).get(ContactListAdapter.KEY_ITEM_TYPE);
        // A missing or non-Integer type gives 0. An Integer must be a valid index into layouts, so
        // type 1 needs at least two layouts.
        return type instanceof Integer ? (Integer) type : 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        int layout = layouts[getItemViewType(position)];
        View row = convertView != null ? convertView : inflater.inflate(layout, parent, false);
        Map<String, Object> item = data.get(position);
        // keys and viewIds are keyed by layout resource id, not by type; a layout missing from
        // either map gets no value binding.
        String[] itemKeys = keys.get(layout);
        int[] ids = viewIds.get(layout);
        if (itemKeys != null && ids != null) {
            // Keys and ids are paired by index, and the loop stops at the shorter array: keys
            // {"name", "avatar"} with three ids binds only the first two ids.
            for (int i = 0; i < itemKeys.length && i < ids.length; i++) {
                View view = row.findViewById(ids[i]);
                if (view == null) {
                    // Ids not present in this layout are skipped.
                    continue;
                }
                Object value = item.get(itemKeys[i]);
                if (scrolling && view instanceof ImageView && value instanceof String) {
                    // The ImageView keeps whatever the recycled row last showed until the rebind
                    // after scrolling.
                    continue;
                }
                if ("isTeacher".equals(itemKeys[i]) && view instanceof TextView) {
                    flagTeacher((TextView) view, Boolean.TRUE.equals(value));
                    continue;
                }
                ContactListAdapter.bindValue(view, value, options, imageSize, item);
            }
        }
        if (viewBinder != null) {
            // Runs after the values are bound, so it can override what they set.
            viewBinder.bindView(position, row);
        }
        // itemListener wins when both listeners are set.
        final AdapterView.OnItemClickListener clickListener = itemListener != null ? itemListener : listener;
        if (clickListener != null && parent instanceof AdapterView) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is passed as the id too, matching getItemId.
                    clickListener.onItemClick((AdapterView<?>) parent, v, position, position);
                }
            });
        }
        return row;
    }
}
