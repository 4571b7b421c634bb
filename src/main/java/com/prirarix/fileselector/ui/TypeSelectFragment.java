/*
 * Runs a file picker screen that lets the user choose documents by type or by browsing storage,
 * then returns the chosen paths to the launching activity. On creation it seeds the selection
 * adapter from the intent's initial paths and shows per-type counts from a path set saved in
 * SharedPreferences. It then lists the top level of up to two readable storage volumes and starts
 * one FileScanTask per subdirectory, all sharing one synchronized set. When the last task
 * finishes, the merged set is saved, the counts are redrawn and the loading view is hidden. Child
 * pages are stacked in fragmentContainer, and the back key and back button close them in order.
 */
package com.prirarix.fileselector.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirarix.fileselector.R;
import com.prirarix.fileselector.adapter.SelectionAdapter;
import com.prirarix.fileselector.model.FileItem;
import com.prirarix.fileselector.util.FileUtils;
import com.prirarix.fileselector.util.SelectorConstants;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TypeSelectFragment extends Fragment implements View.OnClickListener {

    /**
     * Roots of storage volumes whose listFiles() returned non-null; only the first two are
     * scanned.
     */
    ArrayList<String> storagePaths = new ArrayList<>();
    List<String> scannedPaths;
    public View backButton;
    /**
     * When true, leaving through the back button or back key asks for confirmation through
     * showExitDialog instead of finishing at once.
     */
    public boolean exitPending = false;
    private Handler handler;
    private Context context;
    public Activity activity;
    private FragmentManager fragmentManager;
    private ViewGroup fragmentContainer;
    private TextView docCountText;
    private View confirmButton;
    private ImageView loadingImage;
    View loadingView;
    AnimationDrawable loadingAnimation;
    /**
     * Shared set of found document paths, restored from and saved to SharedPreferences. The same
     * instance is handed to each TypeListFragment, so saveSelectedPaths refills it in place rather
     * than replacing it.
     */
    private Set<String> selectedPaths;
    SelectionAdapter adapter;
    /**
     * Tasks still running; entries are removed in onPostExecute on the main thread, but
     * doInBackground reads the size from a worker thread.
     */
    private List<FileScanTask> scanTasks;

    /**
     * Non-excluded subdirectories found directly under the volume roots; each one gets its own
     * FileScanTask.
     */
    private List<String> directoryPaths;
    /**
     * Plain files lying directly under the volume roots, which are matched without a recursive
     * scan.
     */
    private Set<String> filePaths;

    private View rootView;
    private TextView wordCountView;
    private TextView excelCountView;
    private TextView pptCountView;
    private TextView pdfCountView;
    private TextView zipCountView;
    private View selectedCountPanel;
    private View bottomMask;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    public TypeListFragment listFragment;
    public DirectSelectFragment directFragment;
    public SelectedFilesFragment selectedFragment;
    private ArrayList<String> initialPaths;
    protected Class<?> targetClass;

    // Shows the loading indicator and starts its animation
    void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        if (loadingAnimation != null && !loadingAnimation.isRunning()) {
            loadingAnimation.start();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onAttach(Activity activity) {
        // initData reads activity, so this callback must have run before onCreateView; the
        // fragment lifecycle guarantees that order.
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the root layout's own layout parameters are ignored, and the
        // container decides the size.
        rootView = inflater.inflate(R.layout.activity_type_select, null);

        wordCountView = rootView.findViewById(R.id.word_count);
        excelCountView = rootView.findViewById(R.id.excel_count);
        pptCountView = rootView.findViewById(R.id.ppt_count);
        pdfCountView = rootView.findViewById(R.id.pdf_count);
        zipCountView = rootView.findViewById(R.id.zip_count);

        loadingView = rootView.findViewById(R.id.loading_view);
        loadingImage = (ImageView) rootView.findViewById(R.id.loading_img);

        // The cast requires loading_img's drawable to be an AnimationDrawable, otherwise a
        // ClassCastException is thrown here.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();

        handler = new Handler();
        // A Handler created here is bound to the main looper, so the runnable runs only after
        // onCreateView has returned.
        handler.post(new StartupRunnable(this));

        fragmentContainer = rootView.findViewById(R.id.fragment_container);
        fragmentContainer.setVisibility(View.GONE);

        rootView.findViewById(R.id.select_direct).setOnClickListener(this);
        rootView.findViewById(R.id.select_pdf).setOnClickListener(this);
        rootView.findViewById(R.id.select_word).setOnClickListener(this);
        rootView.findViewById(R.id.select_ppt).setOnClickListener(this);
        rootView.findViewById(R.id.select_excel).setOnClickListener(this);
        rootView.findViewById(R.id.select_zip).setOnClickListener(this);

        backButton = rootView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        fragmentManager = getChildFragmentManager();

        docCountText = rootView.findViewById(R.id.tv_doc_count);

        selectedCountPanel = rootView.findViewById(R.id.selected_count_click_panel);
        bottomMask = rootView.findViewById(R.id.view_bottom_mask);

        selectedCountPanel.setOnClickListener(this);

        confirmButton = rootView.findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(this);
        // Stays disabled until updateSelectedCount is given a count above zero.
        confirmButton.setEnabled(false);

        scannedPaths = Collections.synchronizedList(new ArrayList<>());
        // Must come last: initData calls updateSelectedCount and updateTypeCounts, which use views
        // looked up above.
        initData();
        return rootView;
    }

    private void initData() {
        Intent intent = activity.getIntent();
        adapter = new SelectionAdapter(activity, this);

        // Overwritten a few lines later by updateSelectedCount, which decides from the initial
        // path count instead.
        bottomMask.setVisibility(adapter.items.size() > 0 ? View.GONE : View.VISIBLE);

        initialPaths = new ArrayList<>();
        // ArrayList.addAll throws a NullPointerException if the intent lacks this extra, so
        // callers must always supply a list, even an empty one.
        initialPaths.addAll(intent
                .getStringArrayListExtra(SelectorConstants.EXTRA_INITIAL_PATHS));

        targetClass = FileUtils.toClass(intent.getStringExtra(SelectorConstants.EXTRA_TYPE));

        updateSelectedCount(initialPaths.size());

        if (initialPaths.size() > 0) {
            for (String p : initialPaths) {
                FileItem fileItem = FileUtils.createFileItem(p);
                // Initial paths enter the adapter already marked selected, so confirming without
                // changes returns them unchanged.
                fileItem.selected = true;
                adapter.items.add(fileItem);
            }
        }

        prefs = activity.getSharedPreferences("fileListStorage_5320", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        selectedPaths = prefs.getStringSet("path_key", null);

        if (selectedPaths == null) {
            selectedPaths = Collections.synchronizedSet(new HashSet<>());
        } else {
            // Wrapped because FileScanTask workers and the main thread both touch this set.
            selectedPaths = Collections.synchronizedSet(selectedPaths);
        }

        // Shows the counts saved by an earlier run before any new scan has finished.
        updateTypeCounts(selectedPaths);

        directoryPaths = new ArrayList<>();

        filePaths = new HashSet<>();

        // Runtime permissions exist only from API 23 onward. The scan below still runs right away:
        // without permission the volumes list as null and are skipped, and
        // onRequestPermissionsResult starts the scan again once permission is granted.
        if (Build.VERSION.SDK_INT > 22) {
            FileUtils.requestPermissions(activity);
        }

        scanStorage();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        // These pages are added without the back stack, so onKeyDown and clearFragments remove
        // them by hand.
        if (id == R.id.select_direct) {
            directFragment = new DirectSelectFragment();
            fragmentManager.beginTransaction().add(
                    R.id.fragment_container, directFragment)
                    .commit();

            fragmentContainer.setVisibility(View.VISIBLE);
        } else if (id == R.id.select_zip) {
            openTypeFragment("压缩文档", "zip");
        } else if (id == R.id.select_word) {
            openTypeFragment("Word文档", "word");
        } else if (id == R.id.select_ppt) {
            openTypeFragment("PPT文档", "ppt");
        } else if (id == R.id.select_excel) {
            openTypeFragment("Excel文档", "excel");
        } else if (id == R.id.select_pdf) {
            openTypeFragment("PDF文档", "pdf");
        } else if (id == R.id.selected_count_click_panel) {
            // Uses replace with a back stack entry, which removeChildFragment undoes with
            // popBackStack. A second tap while the page is open does nothing.
            FragmentTransaction tran = fragmentManager.beginTransaction();
            if (selectedFragment == null) {
                selectedFragment = new SelectedFilesFragment();
                tran.replace(R.id.fragment_container, selectedFragment);
                tran.addToBackStack(null);
                tran.commit();
                // Disabled while the selected-files page is showing; removeChildFragment enables
                // it again.
                docCountText.setEnabled(false);
                fragmentContainer.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.confirm_btn) {
            // Returns only the adapter items still flagged selected, in adapter order. For
            // example, with items a, b, c where only b is unselected, the result is [a, c].
            Intent intent = new Intent(activity, targetClass);

            final ArrayList<String> paths = new ArrayList<>();
            final List<FileItem> items = adapter.items;
            for (int i = 0; items != null && i < items.size(); i++) {
                if (items.get(i).selected) {
                    paths.add(items.get(i).path);
                }
            }

            intent.putStringArrayListExtra(SelectorConstants.EXTRA_SELECTED_PATHS, paths);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else if (id == R.id.btn_back) {
            if (exitPending) {
                backButton.setEnabled(false);
                showExitDialog();
            } else {
                activity.finish();
            }
        }
    }

    private void scanStorage() {
        try {
            StorageManager mStorageManager = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
            // getVolumePaths is looked up by reflection. Any failure is printed, and whatever
            // volumes were collected before the failure are kept.
            Method m = mStorageManager.getClass().getMethod("getVolumePaths");
            String[] paths = (String[]) m.invoke(mStorageManager);

            for (int i = 0; i < paths.length; i++) {
                File file = new File(paths[i]);
                File[] files = file.listFiles();
                if (files != null) {
                    storagePaths.add(paths[i]);
                }
                Log.i("SDCard", "--------SDCARD COUNTS-" + paths.length + "-----PATH--" + paths[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // No readable storage volume (e.g. permission not granted yet)
        if (storagePaths.isEmpty()) {
            return;
        }

        final File firstRoot = new File(storagePaths.get(0));
        File secondRoot = null;

        if (storagePaths.size() > 1)
            secondRoot = new File(storagePaths.get(1));

        // Only the direct children of each root are read here; the recursive work happens in the
        // background tasks.
        scanDirectory(firstRoot);

        if (secondRoot != null)
            scanDirectory(secondRoot);

        scanPaths(directoryPaths);
    }

    /**
     * Back key: closes the page on top (a directory level first), then asks before leaving with a
     * changed selection; false lets the activity leave.
     */
    public final boolean onKeyDown() {
        if (selectedFragment != null) {
            removeChildFragment(selectedFragment);
        } else if (directFragment != null && directFragment.goUp()) {
            return true;
        } else if (directFragment != null || listFragment != null) {
            clearFragments();
        } else if (exitPending) {
            backButton.setEnabled(false);
            showExitDialog();
        } else {
            return false;
        }
        return true;
    }

    public final Class<?> getTargetClass() {
        return targetClass;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1633) {
            // Only the first grant result is checked; any other outcome leaves the scan as it was.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scanStorage();
            }
        }
    }

    private void scanDirectory(File file) {
        // Files and folders are filtered by FileUtils.FILE_FILTER, and a null result means the
        // directory cannot be read.
        File[] files = file.listFiles(FileUtils.FILE_FILTER);
        if (files == null) {
            return;
        }

        for (File f : files) {
            if (f.isDirectory()) {
                if (!FileUtils.isExcludedDirectory(f.getName())) {
                    directoryPaths.add(f.getPath());
                }
            } else {
                filePaths.add(f.getPath());
            }
        }
    }

    /**
     * Example: a count of 3 hides the mask, shows "3个文档" and enables confirm. A count of 0 clears
     * the text, shows the mask and disables confirm.
     */
    public final void updateSelectedCount(int count) {
        bottomMask.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
        if (count > 0) {
            docCountText.setText(count + "个文档");
        } else {
            docCountText.setText("");
        }
        confirmButton.setEnabled(count > 0);
    }

    public final void showExitDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm_center, null);
        Button ok = (Button) contentView.findViewById(R.id.ok);
        Button cancel = (Button) contentView.findViewById(R.id.cancel);
        // The listeners get this fragment, and the cancel listener also gets the dialog so it can
        // dismiss it.
        ok.setOnClickListener(new ExitConfirmListener(this));
        cancel.setOnClickListener(new DismissListener(this, dialog));
        // Back presses and outside taps cannot close the dialog; only its two buttons can.
        dialog.setCancelable(false);
        dialog.show();
        // The content is set after show(), because AlertDialog installs its own layout when it is
        // first shown and would replace content set earlier.
        dialog.setContentView(contentView);
    }

    public final void clearFragments() {
        if (fragmentManager.getFragments() != null) {
            final List<Fragment> fragments = fragmentManager
                    .getFragments();
            final FragmentTransaction trans = fragmentManager
                    .beginTransaction();

            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                // The support FragmentManager's list can hold null slots for fragments already
                // removed, so those are skipped.
                if (fragment != null) {
                    trans.remove(fragment);
                }
            }
            trans.commit();
        }

        selectedFragment = null;
        listFragment = null;
        directFragment = null;
        fragmentContainer.setVisibility(View.GONE);
    }

    public final void removeChildFragment(BaseSelectFragment f) {
        // popBackStack reverses the replace made for the selected-files page, and the explicit
        // remove covers the case where that entry is already gone.
        fragmentManager.popBackStack();
        fragmentManager.beginTransaction().remove(f).commit();
        selectedFragment = null;

        // The container stays visible if a type list or the directory browser is still open
        // underneath.
        if (directFragment == null && listFragment == null) {
            fragmentContainer.setVisibility(View.GONE);
        }

        docCountText.setEnabled(true);
    }

    private void openTypeFragment(String typeName, String fileType) {
        listFragment = new TypeListFragment(selectedPaths, typeName, fileType);
        fragmentManager.beginTransaction().add(
                R.id.fragment_container, listFragment)
                .commit();

        fragmentContainer.setVisibility(View.VISIBLE);
    }

    private void scanPaths(List<String> paths) {
        // A working copy of the selection is shared by every task, so none of them writes to
        // selectedPaths directly until saveSelectedPaths runs.
        Set<String> selection = Collections.synchronizedSet(new HashSet<>());
        selection.addAll(selectedPaths);

        // When FileUtils.collectMatches reports true, the copy is saved at once rather than
        // waiting for the background tasks.
        final boolean hasRemovedFiles = FileUtils.collectMatches(filePaths, selection, FileUtils.getRootPath());
        if (hasRemovedFiles)
            saveSelectedPaths(selection);

        scanTasks = new ArrayList<FileScanTask>();

        // With no subdirectories no task is created, so the save, count refresh and hideLoading in
        // onPostExecute do not happen.
        for (String path : paths) {
            scanTasks.add(new FileScanTask(path, selection));
        }

        startScanTasks();
    }

    private void startScanTasks() {
        if (scanTasks == null || scanTasks.isEmpty()) {
            return;
        }

        for (FileScanTask task : scanTasks) {
            // execute() queues each task on AsyncTask's default serial executor, so on current
            // platform versions they run one after another on a background thread.
            task.execute();
        }
    }

    final class FileScanTask extends AsyncTask<Void, Void, Set<String>> {
        private Set<String> selection;
        private String path;

        public FileScanTask(String path, Set<String> selection) {
            this.path = path;
            this.selection = selection;
        }

        @Override
        protected final Set<String> doInBackground(Void[] params) {
            HashSet<String> preScanFilePaths = new HashSet<String>();
            // The files under this directory are gathered first, then FileUtils.filterPaths works
            // on the shared selection set, scoped to this path.
            FileUtils.scanPath(path, preScanFilePaths);
            FileUtils.filterPaths(preScanFilePaths, selection, path);

            // A worker may read the size before the main thread has removed the finished tasks,
            // so this save can be missed; onPostExecute saves once the last task is done.
            if (scanTasks.size() == 1) {
                saveSelectedPaths(selection);
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Set<String> result) {
            super.onPostExecute(result);
            // This runs on the main thread, so a task is removed only after its doInBackground has
            // ended. The task that empties the list does the final save and UI update.
            scanTasks.remove(this);
            if (scanTasks.size() <= 0) {
                saveSelectedPaths(selection);
                updateTypeCounts(selection);
                hideLoading();
            }
        }
    }

    private void saveSelectedPaths(Set<String> symmetricResult) {
        // Cleared and refilled in place so that TypeListFragment, which holds this same set, sees
        // the new contents.
        selectedPaths.clear();
        selectedPaths.addAll(symmetricResult);

        if (listFragment != null) {
            Message msg = new Message();
            msg.obj = symmetricResult;
            msg.what = 1388;
            // The list page gets the new set through its handler, so the update is delivered on
            // that handler's thread.
            listFragment.handler.sendMessage(msg);
        }

        // Workers and the main thread can both reach this point, so the lock keeps one editor
        // sequence from interleaving with another. clear() drops every key in this preferences
        // file before the set is written back.
        synchronized (this) {
            prefsEditor.clear();
            prefsEditor.putStringSet("path_key", symmetricResult);
            prefsEditor.apply();
        }
    }

    private void updateTypeCounts(Set<String> set) {
        int wordCount = 0;
        int pdfCount = 0;
        int pptCount = 0;
        int excelCount = 0;
        int zipCount = 0;

        // Iterating a synchronized set requires holding its lock, or a concurrent add from a task
        // could break the loop.
        synchronized (set) {
            for (String path : set) {
                String suffix;
                try {
                    // The suffix is everything after the last dot: "/sdcard/a.docx" gives "docx".
                    // A path with no dot yields the whole path, since lastIndexOf returns -1. A
                    // null entry throws and is skipped.
                    suffix = path.substring(path.lastIndexOf(".") + 1, path.length());
                } catch (Exception ex) {
                    continue;
                }

                // The checks are independent, so a suffix listed in two extension sets counts
                // toward both.
                if (SelectorConstants.WORD_EXTENSIONS.contains(suffix)) {
                    wordCount++;
                }

                if (SelectorConstants.EXCEL_EXTENSIONS.contains(suffix)) {
                    excelCount++;
                }

                if (SelectorConstants.PPT_EXTENSIONS.contains(suffix)) {
                    pptCount++;
                }

                if (SelectorConstants.PDF_EXTENSIONS.contains(suffix)) {
                    pdfCount++;
                }

                if (SelectorConstants.ZIP_EXTENSIONS.contains(suffix)) {
                    zipCount++;
                }
            }
            wordCountView.setText(String.valueOf(wordCount));
            excelCountView.setText(String.valueOf(excelCount));
            pptCountView.setText(String.valueOf(pptCount));
            pdfCountView.setText(String.valueOf(pdfCount));
            zipCountView.setText(String.valueOf(zipCount));
        }
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling with interruption means onPostExecute will not run for those tasks, so the
        // loading view is hidden directly below.
        if (scanTasks != null && !scanTasks.isEmpty()) {
            for (FileScanTask task : scanTasks) {
                if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                    task.cancel(true);
                }
            }
        }
        hideLoading();
    }
}
