/*
 * Drives the notification detail screen: it looks up one notification by id in the menu model,
 * shows a confirmation dialog when the delete button is pressed, and removes the notification when
 * the dialog's OK is pressed. The dialog is built with this controller as its click listener, so
 * the delete button and both dialog buttons all arrive in onClick.
 */
package com.ixtania.vme.gui.controller;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.model.NotificationItem;
import com.ixtania.vme.model.NotificationStore;
import com.ixtania.vme.gui.VMEMyNotificationDetail;
import com.ixtania.vme.gui.dialog.CustomDialogBox;

import java.util.Vector;

public class NotificationDetailController implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Vector notifications;
	private NotificationStore manager;
	private CustomDialogBox deleteDialog = null;
	private VMEMyNotificationDetail detailActivity;
	private int notificationId;
	private Context context;
	NotificationItem notification;

	public NotificationDetailController(VMEMyNotificationDetail activity,
			int id) {
		detailActivity = activity;
		// The activity doubles as the context; showDeleteConfirm casts it back to Activity to
		// check isFinishing.
		context = (Context) detailActivity;
		notification = Core.getInstance().getMenuModel()
				.getNotification(id);
		notificationId = id;
		loadManager();
	}

	private void loadManager() {
		manager = Core.getInstance().getMenuModel();
		if (manager != null) {
			notifications = manager.getNotifications();
		}
	}

	public NotificationItem getNotification() {
		return notification;
	}

	public void deleteNotification() {
		Vector deletedItems = new Vector();
		deletedItems.add(notification);
		// The single notification is wrapped in a one-element Vector for the store's list removal.
		manager.removeNotifications(deletedItems);
	}

	public void showDeleteConfirm() {
		if (context != null && !((Activity) context).isFinishing()) {
			Object title[] = new Object[1];
			title[0] = context
					.getString(R.string.msg_delete_notification_3);

			deleteDialog = new CustomDialogBox(context,
					title, 18, this, null);

			deleteDialog.show();
		}
	}

	public void dismissDialog() {
		if (deleteDialog != null) {
			deleteDialog.cancelDialog();
			deleteDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_my_notification_delete:
			showDeleteConfirm();
			break;
		// OK closes the dialog first, then updates the panel height and deletes; cancel only
		// closes it.
		case R.id.ll_btn_ok:
			if (deleteDialog != null) {
				dismissDialog();
			}
			detailActivity.updatePanelHeight();
			deleteNotification();
			break;
		case R.id.ll_btn_cancel:
			if (deleteDialog != null) {
				dismissDialog();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

}
