package com.ixtania.vme.gui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.R;

/**
 * Convenience class to create toast notifications with a custom look.
 * Use its static factory methods to create a toast object, and then call
 * show to show it:
 * 
 * AppToast.makeShortToast("happy toasting").show();
 */
public class AppToast extends Toast {
	
	/**
	 * Create a view for a toast notification.
	 */
	private static View createToastView() {
		/* Inflate our toast view using the root toast view */
		LayoutInflater layoutInflater = (LayoutInflater) GlobalApplicationData.appContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent using the application context, so the toast does not depend on
		// any activity.
		return layoutInflater.inflate(R.layout.vme_toast, null);
	}

	/**
	 * Create a toast message that displays for a long duration.
	 * 
	 * @param text a text displayed in the toast
	 */
	public static Toast makeLongToast(String text) {
		/* Customized view for the toast */
		View view = createToastView();
		
		TextView toastTextView = (TextView) view.findViewById(R.id.toast_text);
		toastTextView.setText(text);
		
		// Returns a plain Toast, not an AppToast; the custom look comes only from the view set
		// below.
		Toast toast = new Toast(GlobalApplicationData.appContext);
		// Centred with no offset, the same as makeShortToast.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);
		return toast;
	}

	/**
	 * Create a toast message that displays for a short duration.
	 * 
	 * @param text a text displayed in the toast
	 */
	public static Toast makeShortToast(String text) {
		/* Customized view for the toast */
		View view = createToastView();
		
		TextView toastTextView = (TextView) view.findViewById(R.id.toast_text);
		toastTextView.setText(text);
		
		// Identical to makeLongToast except for the duration.
		Toast toast = new Toast(GlobalApplicationData.appContext);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		return toast;
	}
	
	/**
	 * Protected constructor. Always use the factory methods makeLongToast,
	 * makeShortToast to create toast objects.
	 */
	protected AppToast() {
		super(null);
	}
}
