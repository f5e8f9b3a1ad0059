/*
 * Last chained task: builds the selected-names text and updates the summary in the background,
 * then hides loading and opens the owner's summary in a web view on the UI thread.
 */
package com.ixtania.vme.gui.controller;

import android.os.AsyncTask;

class UrlLoadTask extends AsyncTask<Void, Void, String> {

    final AddMySongsController owner;

    UrlLoadTask(AddMySongsController owner) {
        this.owner = owner;
    }

    @Override
    protected String doInBackground(Void... params) {
        String songUrlsHtml = owner.loadSelectedNames();
        owner.summaryText = songUrlsHtml;
        owner.updateSummary();
        return songUrlsHtml;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        owner.hideLoading();
        owner.activity.openWebView(owner.summary);
    }
}
