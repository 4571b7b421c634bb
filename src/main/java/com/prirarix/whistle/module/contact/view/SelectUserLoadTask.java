/*
 * Reloads the select-user activity's selection maps on a background thread. Then, on the main
 * thread, it refreshes the fragments and the summary in that order, so both show the reloaded
 * data.
 */
package com.prirarix.whistle.module.contact.view;

import android.os.AsyncTask;

/**
 * 重新读取选择管理器中的选择，然后刷新列表和汇总
 */
final class SelectUserLoadTask extends AsyncTask<Void, Void, Void> {
    final SelectUserActivity activity;

    SelectUserLoadTask(SelectUserActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        activity.loadSelectionMaps();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.refreshFragments();
        activity.updateSummary();
    }
}
