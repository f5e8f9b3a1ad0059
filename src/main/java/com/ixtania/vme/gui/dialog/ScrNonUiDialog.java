/*
 * Activity that shows one CustomDialogBox chosen by the integer extra dialogType and closes itself
 * when that dialog is dismissed. onCreate reads the extras, builds the data array the chosen type
 * takes and shows the dialog unless the activity is already finishing. onDismiss then finishes the
 * activity and dispatches event 153 on notifier 18, and any result returning from a started
 * activity also finishes it.
 */
package com.ixtania.vme.gui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.gui.SCTActivity;

public class ScrNonUiDialog extends SCTActivity implements DialogInterface.OnDismissListener {
	/**
	 * Dialog code from the extras; each case passes the same number on to CustomDialogBox as its
	 * type argument.
	 */
	private int dialogType;

	private String dialogTitle;

	private String dialogMessage;

	/**
	 * Read from the extras as an int and boxed into the data array as an Integer.
	 */
	private int buttonCount;

	private void showNetworkErrorDialog() {

		// Both strings come from resources, so types 9, 11 and 12 need no extras beyond
		// dialogType.
		Object[] data = { getString(R.string.network_error),
				getString(R.string.no_vodafone_network) };

		// This activity, an OnDismissListener, is handed to every dialog it builds.
		CustomDialogBox networkErrorDialog = new CustomDialogBox(this, data,
				9, null, this, getResources()
						.getDrawable(R.drawable.dialog_error_icon));
		// Showing a dialog on an activity that is already finishing is skipped; every show path
		// keeps this check.
		if(!isFinishing())
			networkErrorDialog.show();

	}

	private void showSubscriptionInProcessDialog() {
		Object[] data = { getString(R.string.msg_subscription_in_process), };

		CustomDialogBox subscriptionInProcessDialog = new CustomDialogBox(
				this, data, 12,
				null, this, getResources().getDrawable(
						R.drawable.dialog_error_icon));
		if(!isFinishing())
			subscriptionInProcessDialog.show();
	}

	private void showNotPermissibleDialog() {
		Object[] data = { getString(R.string.msg_operation_not_permissible),
				getString(R.string.msg_subscribe_now), };

		CustomDialogBox notPermissibleDialog = new CustomDialogBox(this, data,
				11, null, this,
				getResources().getDrawable(R.drawable.dialog_error_icon));
		if(!isFinishing())
			notPermissibleDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		

		super.onActivityResult(requestCode, resultCode, data);
		// Any returning result ends this activity, whatever requestCode or resultCode are.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry extras holding dialogType; a missing dialogType reads as 0, which
		// matches no case.
		Bundle objBundle = getIntent().getExtras();
		dialogType = objBundle.getInt("dialogType");
		// Types 4, 13, 25, 26 and 33 all send title, message and button count, and 31 adds release
		// notes as a fourth element. A value without a case shows nothing and does not finish the
		// activity.
		switch (dialogType) {
		case 4:
			dialogTitle = objBundle.getString("dialogTitle");
			dialogMessage = objBundle.getString("dialogMessage");
			buttonCount = objBundle.getInt("buttonCount");
			// For example extras dialogTitle "A", dialogMessage "B" and buttonCount 2 produce the
			// array {"A", "B", 2}.
			Object[] data = { dialogTitle, dialogMessage, buttonCount };

			CustomDialogBox generalDialog = new CustomDialogBox(this, data,
					4, null, this,
					getResources().getDrawable(R.drawable.dialog_error_icon));
			if(!isFinishing())
				generalDialog.show();
			break;

		case 9:
			showNetworkErrorDialog();
			break;

		case 12:
			showSubscriptionInProcessDialog();
			break;

		case 11:
			showNotPermissibleDialog();
			break;

		case 13:
			dialogTitle = objBundle.getString("dialogTitle");
			dialogMessage = objBundle.getString("dialogMessage");
			buttonCount = objBundle.getInt("buttonCount");
			Object[] data13 = { dialogTitle, dialogMessage, buttonCount };

			CustomDialogBox dialog13 = new CustomDialogBox(this, data13,
					13, null, this,
					getResources().getDrawable(R.drawable.dialog_error_icon));
			if(!isFinishing())
				dialog13.show();
			break;

		case 25:
			dialogTitle = objBundle.getString("dialogTitle");
			dialogMessage = objBundle.getString("dialogMessage");
			buttonCount = objBundle.getInt("buttonCount");
			Object[] data25 = { dialogTitle, dialogMessage, buttonCount };

			CustomDialogBox dialog25 = new CustomDialogBox(this,
					data25, 25,
					null, this, getResources().getDrawable(
							R.drawable.dialog_error_icon));
			if(!isFinishing())
				dialog25.show();
			break;
		case 26:
			dialogTitle = objBundle.getString("dialogTitle");
			dialogMessage = objBundle.getString("dialogMessage");
			buttonCount = objBundle.getInt("buttonCount");
			Object[] data26 = { dialogTitle, dialogMessage, buttonCount };

			CustomDialogBox dialog26 = new CustomDialogBox(this, data26,
					26, null, this,
					getResources().getDrawable(R.drawable.dialog_error_icon));
			if(!isFinishing())
				dialog26.show();
			break;
				
			case 31:
				dialogTitle = objBundle.getString("dialogTitle");
				dialogMessage = objBundle.getString("dialogMessage");
				buttonCount = objBundle.getInt("buttonCount");
				// Null when the extra is absent; it is passed through as is.
				String releaseNotes = objBundle.getString("releaseNotes");
				Object[] showReleaseNotesData = { dialogTitle, dialogMessage, buttonCount,releaseNotes};

				CustomDialogBox showReleaseNotesDialog = new CustomDialogBox(this, showReleaseNotesData, 31, null, this, getResources().getDrawable(R.drawable.dialog_error_icon));
				if(!isFinishing())
					showReleaseNotesDialog.show();
				break;
				
			case 33:
				dialogTitle = objBundle.getString("dialogTitle");
				dialogMessage = objBundle.getString("dialogMessage");
				buttonCount = objBundle.getInt("buttonCount");
				Object[] data33 = { dialogTitle, dialogMessage, buttonCount};

				CustomDialogBox dialog33 = new CustomDialogBox(this, data33, 33, null, this, getResources().getDrawable(R.drawable.dialog_error_icon));
				if(!isFinishing())
					dialog33.show();
				break;

		}

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		
		// finish() only schedules the close, so the dispatch below still runs in this call.
		finish();
		EventHub.getInstance().getNotifier(18).dispatchEvent(153, null);
		
	}

}
