/*
 * Lists the files of one selector type, newest first, taken from a shared set of document paths.
 * refresh rebuilds the rows from that set. It runs when the view is created and whenever the
 * handler receives message 1388 carrying a replacement set. Back clears the host's pages.
 */
package com.prirarix.fileselector.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.prirarix.fileselector.model.FileItem;
import com.prirarix.fileselector.util.FileUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The files of one type (word, excel, ppt, pdf, zip) among the documents found on storage. When a
 * scan finishes, TypeSelectFragment sends the new document set as message 1388.
 */
public class TypeListFragment extends BaseSelectFragment {
    /**
     * The set is synchronized, so it is also the lock that FileUtils takes around reading and
     * changing it.
     */
    private Set<String> documents = Collections.synchronizedSet(new HashSet<String>());
    private String typeName;
    private String fileType;
    private FilesAdapter adapter;

    /**
     * The handler is bound to the main looper, so a message sent from a scanning thread is
     * handled, and the list rebuilt, on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (msg.what == 1388) {
                // The reference is replaced, not merged, and later refreshes read only the new
                // set.
                documents = (Set<String>) msg.obj;
                refresh();
            }
        }
    };

    /**
     * This constructor leaves typeName and fileType null. A page made this way lists nothing,
     * because extensionsOf returns an empty list for null.
     */
    public TypeListFragment() {
    }

    public TypeListFragment(Set<String> documents, String typeName, String fileType) {
        this.documents = documents;
        this.typeName = typeName;
        this.fileType = fileType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new FilesAdapter();
        listView.setAdapter(adapter);
        View page = createPage(typeName, listView, "没有找到" + typeName);
        refresh();
        return page;
    }

    private void refresh() {
        // A message can arrive before onCreateView has created the adapter. In that case view
        // creation runs refresh itself.
        if (adapter == null) {
            return;
        }
        adapter.files.clear();
        for (FileItem item : FileUtils.listOfType(documents, fileType)) {
            adapter.files.add(new File(item.path));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBack() {
        host().clearFragments();
    }
}
