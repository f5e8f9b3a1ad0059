/*
 * Lists the notifications from the menu model with a checkbox per row, and deletes either the
 * checked rows or all of them after a confirmation dialog. The selected array runs parallel to the
 * notifications Vector and is rebuilt, all false, whenever the list is reloaded. pendingAction
 * records which button opened the dialog, and the dialog's OK button, routed back to onClick, acts
 * on it. A list-response event with code 0 reloads and refreshes the rows, and release unregisters
 * that listener.
 */
package com.ixtania.vme.gui.controller;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.ixtania.vme.Core;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.NotificationItem;
import com.ixtania.vme.model.NotificationStore;
import com.ixtania.vme.gui.VMEMyNotificationFragment;
import com.ixtania.vme.gui.dialog.CustomDialogBox;
import com.ixtania.vme.gui.utils.CustomTextView;
import com.ixtania.vme.gui.utils.ToastHelper;

import java.util.Vector;

public class NotificationListAdapter extends BaseAdapter implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener, EventListener {

	private VMEMyNotificationFragment fragment;
	private NotificationStore notificationManager;
	private Vector notifications;
	private int selectedIndex = -1;
	private CustomDialogBox dialog = null;
	/**
	 * One flag per notification, indexed by position; reloadNotifications sizes it to getCount.
	 */
	boolean selected[];
	/**
	 * Starts at 0; set to 1 for deleting checked rows or 2 for clearing all just before the dialog
	 * opens, and read when OK is pressed.
	 */
	int pendingAction = 0;
	private Context context;

	public NotificationListAdapter(VMEMyNotificationFragment fragment,
			Context context) {
		this.fragment = fragment;
		registerEvents();
		reloadNotifications();
		
		// The context is stored after the first reload; getView and the dialogs read it, and it
		// must be an Activity for their casts.
		this.context=context;
	}

	private void registerEvents() {
		EventHub.getInstance().getNotifier(27)
				.addListener(this, 1000);
	}

	private void unregisterEvents() {
		EventHub.getInstance().getNotifier(27)
				.removeListener(this);
	}

	@Override
	public int onEvent(int event, Object data) {
		switch (event) {
		// notifications list response
		case 241:
			try {
				if (data != null) {
					// The payload is a response code as a String; a non-numeric or non-String
					// value is caught and logged, and any nonzero code changes nothing.
					int iCode = Integer.parseInt((String) data);
					if (iCode == 0) {
						reloadNotifications();
						notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				DebugLog.log("DataModel",
						"VMEMyNotificationsFragmentCOntroller.eventNotify() Exception : "
								+ e);
			}

			break;
		}
		return 2;
	}

	public void release() {
		unregisterEvents();
		fragment = null;
	}

	public void reloadNotifications() {
		notificationManager = Core.getInstance().getMenuModel();
		if (notificationManager != null) {
			notifications = notificationManager.getNotifications();
		}
		// A new array is made only for a non-null list, so every flag starts false; with a null
		// list getCount is zero and the loop does nothing.
		if (notifications != null) {
			selected = new boolean[getCount()];
		}
		for (int i = 0; i < getCount(); i++) {
			selected[i] = false;
		}
	}

	public void showDeleteDialog() {
		if (context != null && !((Activity) context).isFinishing()) {

			// The dialog shows two message lines and reports its buttons back to this onClick.
			Object title[] = new Object[2];
			title[0] = context
					.getString(R.string.msg_delete_notification_1);
			title[1] = context
					.getString(R.string.msg_delete_notification_2);

			dialog = new CustomDialogBox(context, title,
					5, this, null);

			dialog.show();
		}
	}

	public void dismissDialog() {
		if (dialog != null) {
			dialog.cancelDialog();
			dialog = null;
		}
	}

	@Override
	public int getCount() {
		return notifications != null ? notifications.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return notifications != null ? notifications.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) fragment
					.getActivity().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			convertView = (ViewGroup) inflater.inflate(
					R.layout.my_notification_list_row, null);
		}

		NotificationItem item = null;

		if (notifications != null) {
			item = (NotificationItem) notifications.get(position);
		}
		if (item != null) {
			// Unread rows get the highlight colour and read rows a transparent one; both branches
			// are needed because rows are recycled.
			if(!item.isRead())
			{
				convertView.setBackgroundColor(context.getResources().getColor(R.color.bg_unread_notification));
			}
			else
			{
				convertView.setBackgroundColor(context.getResources().getColor(R.color.transparent_complete));
			}
			CheckBox cbNotification = (CheckBox) convertView
					.findViewById(R.id.cb_my_notification);
			CustomTextView tvDate = (CustomTextView) convertView
					.findViewById(R.id.tv_my_notification_date);
			CustomTextView tvTime = (CustomTextView) convertView
					.findViewById(R.id.tv_my_notification_time);
			CustomTextView tvInfo = (CustomTextView) convertView
					.findViewById(R.id.tv_my_notification_info);

			if (cbNotification != null) {
				// setChecked runs before this row's tag is set, so on a recycled row the change
				// listener still reads the previous row's position; onCheckedChanged writes only
				// when that position is visible.
				cbNotification.setChecked(selected[position]);
				cbNotification.setOnCheckedChangeListener(this);
				cbNotification.setTag(position);
			}

			if (tvDate != null) {
				tvDate.setText(item.getDate());
			}

			if (tvInfo != null) {
				tvInfo.setText(item.getMessage());
			}
		}
		return (View) convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_my_notification_delete_selected:
			boolean flag = false;
			// Any checked row allows the delete; with none checked only a toast is shown.
			for (int i = 0; i < selected.length; i++) {
				flag = flag || selected[i];
			}
			if (flag) {
				pendingAction = 1;
				showDeleteDialog();
			} else {
				ToastHelper.showToast("No notification(s) is selected",(Activity)context);

			}
			break;
		case R.id.btn_my_notification_clear_all:
			pendingAction = 2;
			showDeleteDialog();
			break;
		case R.id.ll_btn_ok:
			if (dialog != null) {
				dismissDialog();
			}
			// Collects the checked rows by position, removes them, then reloads, which also clears
			// every checkbox.
			if (pendingAction == 1) {
				Vector deletedItems = new Vector();
				for (int i = 0; i < getCount(); i++) {
					if (selected[i]) {
						deletedItems.add(notifications.get(i));
					}
				}

				notificationManager.removeNotifications(deletedItems);
				reloadNotifications();
			}
			if (pendingAction == 2) {
				notificationManager.removeAllNotifications();
			}

			// Both actions end by refreshing the rows and asking the fragment to update its empty
			// state.
			notifyDataSetChanged();
			fragment.updateEmptyState();
			break;
		case R.id.ll_btn_cancel:
			if (dialog != null) {
				dismissDialog();
			}
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The detail is opened before the notification at that position is marked read.
		fragment.openDetail(position);
		notificationManager.markNotificationRead(position);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		try {
			// The position comes from the checkbox tag set in getView; any exception, such as a
			// missing tag, is swallowed.
			int index = ((Integer) buttonView.getTag()).intValue();
			ListView activeList = fragment.getListView();

			int first = activeList.getFirstVisiblePosition();
			int last = activeList.getLastVisiblePosition();
			if (index >= first && index <= last) {
				selected[index] = isChecked;
			}

		} catch (Exception e) {

		}
	}

}
