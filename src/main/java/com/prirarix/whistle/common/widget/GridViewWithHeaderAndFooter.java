/*
 * Keeps header and footer views in two lists. When any exist at setAdapter time, it wraps the
 * caller's adapter in one that lays out cells as header rows, then the items, then empty filler
 * cells completing the last item row, then footer rows. Each header or footer row is numColumns
 * cells: the first returns the view's container, the rest return invisible placeholders of the
 * same height. The wrapper's column count is set from the grid at setAdapter and corrected after
 * each measure, and its observable tells the grid to rebuild when headers, footers or columns
 * change.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * GridView that can show full-width header and footer views above and below its items. Each
 * header or footer takes a whole row: its first cell holds it stretched to the grid's width, the
 * other cells of the row stay empty.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    public static class FixedViewInfo {
        public View view;
        public ViewGroup viewContainer;
        public Object data;
        public boolean isSelectable;
    }

    ArrayList<FixedViewInfo> headerViewInfos = new ArrayList<FixedViewInfo>();
    ArrayList<FixedViewInfo> footerViewInfos = new ArrayList<FixedViewInfo>();
    private HeaderViewGridAdapter wrapper;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v) {
        addHeaderView(v, null, true);
    }

    public void addHeaderView(View v, Object data, boolean isSelectable) {
        // Views added while no wrapper exists only show once setAdapter is called again, so they
        // should be added before the adapter.
        headerViewInfos.add(createInfo(v, data, isSelectable));
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    public void addFooterView(View v) {
        addFooterView(v, null, true);
    }

    public void addFooterView(View v, Object data, boolean isSelectable) {
        footerViewInfos.add(createInfo(v, data, isSelectable));
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    public int getHeaderViewCount() {
        return headerViewInfos.size();
    }

    public int getFooterViewCount() {
        return footerViewInfos.size();
    }

    private FixedViewInfo createInfo(View v, Object data, boolean isSelectable) {
        FixedViewInfo info = new FixedViewInfo();
        FrameLayout container = new FullWidthFixedViewLayout(getContext());
        // The container copies the view's size as AbsListView.LayoutParams, the kind the grid
        // expects of its children.
        if (v.getLayoutParams() != null) {
            container.setLayoutParams(new AbsListView.LayoutParams(v.getLayoutParams().width,
                    v.getLayoutParams().height));
        }
        container.addView(v);
        info.view = v;
        info.viewContainer = container;
        info.data = data;
        info.isSelectable = isSelectable;
        return info;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter != null && (headerViewInfos.size() > 0 || footerViewInfos.size() > 0)) {
            wrapper = new HeaderViewGridAdapter(adapter);
            // Kept at least 1, so the divisions and remainders below never see zero or a negative
            // count before the grid has worked out its columns.
            wrapper.numColumns = Math.max(1, getNumColumns());
            super.setAdapter(wrapper);
        } else {
            wrapper = null;
            super.setAdapter(adapter);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After measuring, the grid knows its real column count; if it differs, the wrapper
        // notifies so every row position is recomputed.
        if (wrapper != null && getNumColumns() > 0 && wrapper.numColumns != getNumColumns()) {
            wrapper.numColumns = getNumColumns();
            wrapper.notifyDataSetChanged();
        }
    }

    /** Measures its child at the grid's full inner width, whatever the column width. */
    private final class FullWidthFixedViewLayout extends FrameLayout {
        FullWidthFixedViewLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's measured width less its padding, e.g. 1080 wide with 16 on each side
            // gives 1048, set as EXACTLY so the child spans the row instead of one column.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    private final class HeaderViewGridAdapter implements WrapperListAdapter {
        final ListAdapter adapter;
        final DataSetObservable observable = new DataSetObservable();
        int numColumns = 1;

        HeaderViewGridAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        void notifyDataSetChanged() {
            observable.notifyChanged();
        }

        int headerCells() {
            return headerViewInfos.size() * numColumns;
        }

        /** Empty cells that complete the last row of items. */
        int fillerCells() {
            // Example: 3 columns and 7 items leave 1 in the last row, so 2 empty cells complete
            // it; 6 items need none.
            int rest = adapter.getCount() % numColumns;
            return rest == 0 ? 0 : numColumns - rest;
        }

        @Override
        public int getCount() {
            // With 3 columns, 1 header, 7 items and 1 footer: 3 + 7 + 2 + 3 = 15 cells.
            return headerCells() + adapter.getCount() + fillerCells() + footerViewInfos.size() * numColumns;
        }

        private int adapterPosition(int position) {
            return position - headerCells();
        }

        private FixedViewInfo fixedInfo(int position) {
            if (position < headerCells()) {
                return headerViewInfos.get(position / numColumns);
            }
            // Footer index counted from the first footer cell; filler cells give a negative number
            // and so no info. In the example above, position 12 gives 12 - 3 - 7 - 2 = 0, the
            // first footer, and position 10 gives -2, a filler.
            int footer = adapterPosition(position) - adapter.getCount() - fillerCells();
            return footer >= 0 ? footerViewInfos.get(footer / numColumns) : null;
        }

        private boolean isFirstCell(int position) {
            // Headers and footers each start on a row boundary, so a cell is first in its row when
            // its offset within its block divides by numColumns.
            return (position < headerCells() ? position
                    : adapterPosition(position) - adapter.getCount() - fillerCells()) % numColumns == 0;
        }

        private boolean isItem(int position) {
            int adjusted = adapterPosition(position);
            return adjusted >= 0 && adjusted < adapter.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (isItem(position)) {
                return adapter.getView(adapterPosition(position), convertView, parent);
            }
            FixedViewInfo info = fixedInfo(position);
            if (info != null && isFirstCell(position)) {
                return info.viewContainer;
            }
            // A new invisible view each time. Under a header or footer its minimum height is the
            // container's current height, so the row stays as tall as the view; fillers get a
            // plain empty view.
            View placeholder = new View(parent.getContext());
            placeholder.setVisibility(View.INVISIBLE);
            if (info != null) {
                placeholder.setMinimumHeight(info.viewContainer.getHeight());
            }
            return placeholder;
        }

        @Override
        public int getItemViewType(int position) {
            return isItem(position) ? adapter.getItemViewType(adapterPosition(position))
                    : AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public Object getItem(int position) {
            if (isItem(position)) {
                return adapter.getItem(adapterPosition(position));
            }
            FixedViewInfo info = fixedInfo(position);
            return info != null && isFirstCell(position) ? info.data : null;
        }

        @Override
        public long getItemId(int position) {
            return isItem(position) ? adapter.getItemId(adapterPosition(position)) : -1;
        }

        @Override
        public boolean isEnabled(int position) {
            if (isItem(position)) {
                return adapter.isEnabled(adapterPosition(position));
            }
            FixedViewInfo info = fixedInfo(position);
            // Only the first cell of a selectable header or footer can be clicked; placeholders
            // and fillers never can.
            return info != null && isFirstCell(position) && info.isSelectable;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // false because placeholders and fillers are always disabled.
            return false;
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            // Headers or footers alone keep the grid from counting as empty.
            return adapter.isEmpty() && headerViewInfos.isEmpty() && footerViewInfos.isEmpty();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // The grid's observer goes on both, so it hears changes to the wrapped data as well as
            // the wrapper's own notices about headers, footers and columns.
            observable.registerObserver(observer);
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }
    }
}
