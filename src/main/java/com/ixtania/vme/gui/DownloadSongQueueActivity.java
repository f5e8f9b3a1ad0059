/*
 * Shows the pending download queue as a list in a dialog with a single OK button, hosted by an
 * otherwise empty activity. Items come from the download controller's queue and are shown as
 * "path/title", or as the title alone when the path is blank. When nothing is queued and no
 * current download name was passed, a single placeholder line is shown instead.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.ixtania.vme.R;
import com.ixtania.vme.download.DownloadController;
import com.ixtania.vme.download.ThumbnailRequest;
import com.ixtania.vme.log.LogHub;

public class DownloadSongQueueActivity extends Activity {
	Object[] downloads;
	private String currentDownloadName="";


	/**
	 * Builds the display label. With path "Music" and title "Song" it returns "Music/Song", and
	 * with path "  " it returns "Song".
	 */
	private String getFullPath(ThumbnailRequest t) {

		String fullTitle = "";

		try {
			String path = t.getPath();
			if (path != null) {
				path = path.trim();
			}
			// The check uses the trimmed path, but the label uses t.getPath() untrimmed, so "
			// Music " gives " Music /Song".
			if (path != null && path.length() > 0) {
				fullTitle = t.getPath() + "/" + t.getTitle();
			} else {
				fullTitle = t.getTitle();
			}
		} catch (Exception ex) {
			LogHub.logInfo("DownloadSongsQueueActivity",
					"DownloadSongsQueueActivity.getDownloadFileNameWithFolder()  : "+
							t.getTitle());
		}

		return fullTitle;
	}


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentDownloadName=getIntent().getStringExtra("currentDownloadingName");
		downloads= DownloadController.peekInstance().getItems();


		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String header = getResources().getString(R.string.str_download_q);
		String okBtnStr = getResources().getString(R.string.ok);
		builder.setTitle(header);


		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				DownloadSongQueueActivity.this,
				android.R.layout.simple_list_item_1);

		String fullTitle;
		// The placeholder appears only when both the queue and the current name are empty. A queue
		// that is empty while a name is set leaves the list empty, because the current name itself
		// is never added as a row.
		if((downloads == null || downloads.length == 0) && currentDownloadName.equals(""))
		{
			
			arrayAdapter.add("No downloading in progress");
		}
		else
		{
			if(downloads != null){
				for (int index=0; index < downloads.length ;index++) {
					// The cast assumes every queued object is a ThumbnailRequest. Any other type
					// throws ClassCastException here.
					ThumbnailRequest t = (ThumbnailRequest) downloads[index];

					fullTitle = getFullPath(t);
				

					arrayAdapter.add(fullTitle);
				}
			}
			
		}
		



		// A null click listener means tapping a row does nothing in this code.
		builder.setAdapter(arrayAdapter, null);


		builder.setPositiveButton(okBtnStr,
				new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Finishing here is what ends the activity, since the dialog is its only content.
				DownloadSongQueueActivity.this.finish();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}

}
