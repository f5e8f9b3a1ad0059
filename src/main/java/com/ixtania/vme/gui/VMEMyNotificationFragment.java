/*
 * Lists notifications through a NotificationListAdapter that also handles row clicks and both
 * bulk-action buttons. The adapter is built in onCreate from the activity saved in onAttach, views
 * are bound in onViewCreated, and onResume checks for an empty list. Tapping a row opens
 * VMEMyNotificationDetail for a result, and when it returns the adapter reloads. onDestroy
 * releases the adapter and drops the list reference.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.NotificationListAdapter;

public class VMEMyNotificationFragment extends Fragment {
	
	private static final String TAG = VMEMyNotificationFragment.class.getSimpleName();
	private Activity parentActivity;
	
	private NotificationListAdapter adapter;
	private ListView listView;
	private Button clearAllButton;
	private Button deleteSelectedButton;

	/** Binds the views after the main container view is retrieved */
	private void bindViews() {
		View v = getView();
		if (v != null) {
			listView = (ListView)v.findViewById(R.id.lv_my_notification);
			clearAllButton = (Button)v.findViewById(R.id.btn_my_notification_clear_all);
			deleteSelectedButton = (Button)v.findViewById(R.id.btn_my_notification_delete_selected);
			
			// Both buttons share the adapter as their listener, and the layout is expected to
			// contain them.
			clearAllButton.setOnClickListener(adapter);
			deleteSelectedButton.setOnClickListener(adapter);

			if (listView != null) {
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(adapter);
			}
		}
	}
	
	public void updateEmptyState() {
		View v = getView();
		
		// Only the empty case is handled: with no items the bulk buttons are hidden and the
		// no-notification text is shown, while a non-empty count leaves visibility as it is.
		if (adapter.getCount() <= 0) {
			if (clearAllButton != null && deleteSelectedButton != null) {
				clearAllButton.setVisibility(View.GONE);
				deleteSelectedButton.setVisibility(View.GONE);
				
				TextView errorText = (TextView)v.findViewById(R.id.tv_no_notification);
				errorText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void openDetail(int position){
	    if(parentActivity!=null){
		    Intent intent = new Intent(parentActivity.getBaseContext(), VMEMyNotificationDetail.class);
		    // VMEMyNotificationDetail.onCreate reads this back as "pos", and request code 0 brings
		    // the result back to onActivityResult below.
		    intent.putExtra("pos", position);
			this.startActivityForResult(intent, 0);
		}
	}

	public ListView getListView() {
		return listView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The reload runs whatever the request or result code, so a delete made in the detail
		// screen shows once that screen closes.
		adapter.reloadNotifications();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parentActivity = activity;
		Log.d(TAG, "onAttach called on parentActivity = " + parentActivity);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onAttach runs before onCreate, so parentActivity is normally set here; if it is not, the
		// adapter stays null.
		if (parentActivity != null) {
			adapter = new NotificationListAdapter(this, parentActivity);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_notification_list, container, false);
	}

	@Override
	public void onDestroy() {
		if (adapter != null) {
			adapter.release();
		}
		listView = null;
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		parentActivity = null;
		Log.d(TAG, "onDetach called on parentActivity.");
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateEmptyState();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews();
	}
}
