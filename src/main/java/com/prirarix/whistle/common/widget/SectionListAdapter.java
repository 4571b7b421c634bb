/*
 * Drives a sectioned list from three parallel structures: items for the rows, and sectionOffsets
 * with sectionTitles indexed by section. A row's view type is read from its map and picks a layout
 * in layouts. That layout's resource id then picks the keys and view ids used to bind the row.
 * Section lookups scan the offsets in order, so offsets must be ascending row positions. onScroll
 * only forwards the first visible position to a PinnedHeaderListView.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirarix.whistle.R;

import java.util.List;
import java.util.Map;

/**
 * Map-row adapter split into titled sections (for example one per initial letter) for a
 * PinnedHeaderListView: sectionOffsets holds the first position of each section and sectionTitles
 * its title. Rows are bound like ContactListAdapter rows. As the list's scroll listener it keeps
 * the pinned header showing the title of the section at the top.
 */
public class SectionListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    /**
     * These are the header states getPinnedHeaderState returns: hidden, drawn in place, or pushed
     * up on a section's last row.
     */
    public static final int PINNED_HEADER_GONE = 0;
    public static final int PINNED_HEADER_VISIBLE = 1;
    public static final int PINNED_HEADER_PUSHED_UP = 2;

    public interface ViewBinder {
        /**
         * @return true when the value has been bound, so the default binding is skipped
         */
        boolean setViewValue(View view, Object data);
    }

    /**
     * Optional hook tried before the default binding for every key and view pair; null means the
     * default is always used.
     */
    public ViewBinder viewBinder;

    protected final Context context;
    protected final LayoutInflater inflater;
    protected final List<Map<String, Object>> items;
    protected final List<String> sectionTitles;
    protected final List<Integer> sectionOffsets;
    /**
     * Layouts are indexed by view type. keys and viewIds are looked up by the chosen layout
     * resource id, and their arrays are paired index by index.
     */
    protected final int[] layouts;
    protected final Map<Integer, String[]> keys;
    protected final Map<Integer, int[]> viewIds;

    public SectionListAdapter(Context context, List<Map<String, Object>> items, List<String> sectionTitles,
            List<Integer> sectionOffsets, int[] layouts, Map<Integer, String[]> keys, Map<Integer, int[]> viewIds) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.sectionTitles = sectionTitles;
        this.sectionOffsets = sectionOffsets;
        this.layouts = layouts;
        this.keys = keys;
        this.viewIds = viewIds;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs at least one view type, so an empty layouts array still reports one.
        return Math.max(1, layouts.length);
    }

    @Override
    public int getItemViewType(int position) {
        // Rows without an Integer under KEY_ITEM_TYPE use type 0. A type must stay below
        // layouts.length, since getView indexes layouts with it and ListView recycles views only
        // within a type.
        Object type = items.get(position).get(ContactListAdapter.KEY_ITEM_TYPE);
        return type instanceof Integer ? (Integer) type : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int layout = layouts[getItemViewType(position)];
        // A recycled view came from a row of the same type, so it already has this layout.
        View row = convertView != null ? convertView : inflater.inflate(layout, parent, false);
        Map<String, Object> item = items.get(position);
        String[] itemKeys = keys.get(layout);
        int[] ids = viewIds.get(layout);
        if (itemKeys != null && ids != null) {
            // Binding stops at the shorter of the two arrays. Ids missing from the row are
            // skipped, and a binder returning true replaces the default binding for that view.
            for (int i = 0; i < itemKeys.length && i < ids.length; i++) {
                View view = row.findViewById(ids[i]);
                if (view == null) {
                    continue;
                }
                Object value = item.get(itemKeys[i]);
                if (viewBinder != null && viewBinder.setViewValue(view, value)) {
                    continue;
                }
                ContactListAdapter.bindValue(view, value, null, null, item);
            }
        }
        return row;
    }

    /**
     * Index of the section holding the position, or -1 before the first section.
     */
    public int getSectionForPosition(int position) {
        // Keeps the last offset not past the position. With offsets 0, 5 and 12, position 7 gives
        // 1 and position 12 gives 2; an offset without a matching title is never reached.
        int section = -1;
        for (int i = 0; i < sectionOffsets.size() && i < sectionTitles.size(); i++) {
            if (sectionOffsets.get(i) <= position) {
                section = i;
            } else {
                break;
            }
        }
        return section;
    }

    /**
     * The header is gone above the first section, pushed up on the last row of a section and shown
     * otherwise.
     */
    public int getPinnedHeaderState(int position) {
        // Negative positions, an empty list and positions before the first section all hide the
        // header.
        if (position < 0 || getCount() == 0 || getSectionForPosition(position) < 0) {
            return PINNED_HEADER_GONE;
        }
        int next = getSectionForPosition(position) + 1;
        // With offsets 0, 5 and 12, position 4 is followed by the start of section 1, so it is
        // pushed up, while position 3 stays visible. The last section has no next offset and is
        // never pushed up.
        if (next < sectionOffsets.size() && sectionOffsets.get(next) == position + 1) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    /**
     * Writes the title of the position's section into the header (itself a TextView or holding
     * list_divider_tv_title).
     */
    public void configurePinnedHeader(View header, int position) {
        int section = getSectionForPosition(position);
        // A position before any section gets an empty title.
        String title = section < 0 ? "" : sectionTitles.get(section);
        TextView titleView = header instanceof TextView ? (TextView) header
                : (TextView) header.findViewById(R.id.list_divider_tv_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scrolls of any other kind of list are ignored.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }
}
