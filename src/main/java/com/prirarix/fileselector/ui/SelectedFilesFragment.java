/*
 * Lists the chosen files by binding a ListView directly to the host's SelectionAdapter, so the
 * rows and check boxes are the shared selection itself. Back removes only this page from the host.
 */
package com.prirarix.fileselector.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * The files chosen so far; unchecking one drops it from the result.
 */
public class SelectedFilesFragment extends BaseSelectFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setAdapter(selection());
        return createPage("已选文件", listView, "还没有选择文件");
    }

    @Override
    protected void onBack() {
        host().removeChildFragment(this);
    }
}
