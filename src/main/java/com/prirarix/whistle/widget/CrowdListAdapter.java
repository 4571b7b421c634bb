/*
 * Adds one public flag to BaseExpandableListAdapter, which the owning list sets and subclasses
 * read while they bind rows.
 */
package com.prirarix.whistle.widget;

import android.widget.BaseExpandableListAdapter;

/**
 * Expandable adapter for AnanListView; the list sets isScrolling while it scrolls, and rebinds
 * the rows when it stops, so subclasses can skip costly work meanwhile.
 */
public abstract class CrowdListAdapter extends BaseExpandableListAdapter {
    public boolean isScrolling;
}
