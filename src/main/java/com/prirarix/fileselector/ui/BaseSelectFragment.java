/*
 * The shared base of the selector's pages. A subclass builds its list and calls createPage from
 * onCreateView, which puts a bar (back button and title) above the list. The list's empty text
 * appears when the adapter has no rows. The back button calls the subclass's onBack. The inner
 * FilesAdapter shows directories as plain text rows that call onDirectoryClick. It shows files as
 * check-box rows whose state is read from and written to the parent's SelectionAdapter, so a file
 * shows the same check on every page.
 */
package com.prirarix.fileselector.ui;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirarix.fileselector.adapter.FileRows;
import com.prirarix.fileselector.adapter.SelectionAdapter;
import com.prirarix.fileselector.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A page shown over TypeSelectFragment (its parent fragment): a bar with a back button and a
 * title, and a list with an empty text. Files are chosen through the parent's SelectionAdapter.
 */
public abstract class BaseSelectFragment extends Fragment {
    protected TextView titleView;

    /**
     * This works only while the fragment is a child of a TypeSelectFragment. With no parent it
     * returns null, and a parent of any other type throws ClassCastException.
     */
    protected final TypeSelectFragment host() {
        return (TypeSelectFragment) getParentFragment();
    }

    protected final SelectionAdapter selection() {
        return host().adapter;
    }

    /**
     * The back button of the bar (and the back key while this page is on top).
     */
    protected abstract void onBack();

    /**
     * This does nothing by default, so directory rows do nothing on pages that don't override it.
     */
    protected void onDirectoryClick(File directory) {
    }

    /**
     * This must run before titleView is used, because it creates that view. listView must not
     * already have a parent, or addView throws.
     */
    protected final View createPage(String title, ListView listView, String emptyText) {
        LinearLayout page = new LinearLayout(getActivity());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.WHITE);
        // The page is clickable so that touches on its blank parts are consumed and don't reach
        // the views of the page underneath.
        page.setClickable(true);
        int padding = dp(12);

        LinearLayout bar = new LinearLayout(getActivity());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView back = new TextView(getActivity());
        back.setText("返回");
        back.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        back.setPadding(padding, padding, padding, padding);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        bar.addView(back);
        titleView = new TextView(getActivity());
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleView.setTextColor(0xFF333333);
        titleView.setSingleLine();
        // Zero width with weight 1 lets the title fill the space to the right of the back button.
        // Single-line mode keeps the bar one row high.
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        page.addView(bar);

        FrameLayout content = new FrameLayout(getActivity());
        content.addView(listView);
        TextView empty = new TextView(getActivity());
        empty.setText(emptyText);
        empty.setGravity(Gravity.CENTER);
        empty.setTextColor(0xFF9B9B9B);
        content.addView(empty);
        // The list hides itself and shows this text whenever its adapter reports zero rows.
        listView.setEmptyView(empty);
        page.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return page;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Directories (opened on click) and files (chosen with their check box).
     */
    final class FilesAdapter extends BaseAdapter {
        final List<File> files = new ArrayList<>();
        /**
         * Each adapter has its own formatter, used only from getView on the main thread, and times
         * appear as year-month-day hour:minute.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public File getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // With two row kinds, the list recycles directory rows only into directory rows and
            // check boxes only into file rows. The kind numbers match getItemViewType.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return files.get(position).isDirectory() ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final File file = files.get(position);
            if (file.isDirectory()) {
                // CheckBox is itself a TextView, so this extra test stops a file row from being
                // reused as a directory row.
                TextView row = convertView instanceof TextView && !(convertView instanceof CheckBox)
                        ? (TextView) convertView : new TextView(getActivity());
                row.setPadding(dp(16), dp(14), dp(16), dp(14));
                row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                row.setTextColor(0xFF333333);
                row.setText(file.getName() + "  〉");
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDirectoryClick(file);
                    }
                });
                return row;
            }
            CheckBox row = convertView instanceof CheckBox ? (CheckBox) convertView : FileRows.createRow(getActivity());
            FileRows.bind(row, file.getName(), FileUtils.formatSize(file.length()) + "  " + dateFormat.format(file.lastModified()));
            // The check state comes from the shared selection by path, not from the row. This way
            // a recycled row, or a change made on another page, shows correctly.
            row.setChecked(selection().isSelected(file.getPath()));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selection().setSelected(file.getPath(), ((CheckBox) v).isChecked());
                }
            });
            return row;
        }
    }
}
