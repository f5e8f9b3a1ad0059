/*
 * Activity that lists the names DownloadController reports as completed in an AlertDialog;
 * pressing OK empties that list, stores it back, dismisses the dialog and finishes the activity.
 */
package com.ixtania.vme.gui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.ixtania.vme.R;
import com.ixtania.vme.download.DownloadController;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;

public class ShowDownloadedSongsDialog extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showDownloadedSongs();	
	}
	public void showDownloadedSongs(){

		Context c = getApplicationContext();
		if (c == null)
			return;
		AlertDialog.Builder showDownloadedSongsDialog = new AlertDialog.Builder(this);
		String keyOK = getResources().getString(R.string.ok);
        showDownloadedSongsDialog.setTitle("Downloaded Songs under vodafone music folder");
        final ArrayAdapter<String> adb = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		
		 // Names are copied into the adapter one at a time, so an empty list gives a dialog with
		 // only the title and button.
		 ArrayList<String> list = DownloadController.getInstance(this).getCompletedNames();
			for(int i=0;i<list.size();i++)
			{
				adb.add(list.get(i));
			}
		
		showDownloadedSongsDialog.setAdapter(adb, null);
		
			showDownloadedSongsDialog.setPositiveButton(keyOK,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							 // The list read above is cleared and written back, so the completed
							 // names are reset once the user acknowledges them.
							 list.clear();
							 DownloadController.getInstance(getApplicationContext()).setCompletedNames(list);
							dialog.dismiss();
							finish();
						}
					});
			AlertDialog progressBarDialog=showDownloadedSongsDialog.create();
			LogHub.logInfo("ShowDownloadedSongsDialog", "download complete dialog show");
			progressBarDialog.show();
		}
	}
