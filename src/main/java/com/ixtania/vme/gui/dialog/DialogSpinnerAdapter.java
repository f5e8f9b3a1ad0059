/*
 * Feeds a list of strings to a spinner inside a CustomDialogBox, inflating each row with that
 * dialog's LayoutInflater. The closed spinner and the drop-down list both go through buildView.
 * Only drop-down rows get the popup background colour, the item selector and edge padding, which
 * frame the list as a whole.
 */
package com.ixtania.vme.gui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.ixtania.vme.R;
import com.ixtania.vme.gui.utils.CustomTextView;

import java.util.ArrayList;

public class DialogSpinnerAdapter extends ArrayAdapter<String> {
	private ArrayList<String> items;
	private Context context;
    final CustomDialogBox dialog;
	/**
	 * The raw objects list is kept as items and also given to the superclass, so both read the
	 * same list.
	 */
	public DialogSpinnerAdapter(CustomDialogBox dialog, Context context, int textViewResourceId, ArrayList objects) {
		super(context, textViewResourceId, objects);
        this.dialog = dialog;
		this.items = objects;
		this.context = context;
	}
	
	
	

	
	@Override
	public int getCount() {
		// A null list counts as empty instead of throwing.
		return items != null? items.size():0;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {		
		return buildView(position, convertView, parent, true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return buildView(position, convertView, parent, false);
	}
	
	/**
	 * A new row is inflated on every call and convertView is not used. Values are trimmed before
	 * display.
	 */
	public View buildView(int position, View convertView, ViewGroup parent, boolean isDropDown){
		String value= items.get(position);
		
		View view = dialog.getLayoutInflater().inflate(R.layout.dialog_spinner_tv, parent, false);
		CustomTextView tv = (CustomTextView) view.findViewById(R.id.dialog_spinner_item_tv);
        tv.setText(value.trim());
        if(isDropDown) {
        	RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.dilaog_spinner_item_rl);
        	rl.setBackgroundColor(context.getResources().getColor(R.color.dialog_spinner_popupBackground));
        	
        	tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.spinner_item_bg_selector));
        	
        	// One item gets 2 on all sides. With three items, position 0 gets top 2 and bottom 0,
        	// position 2 gets top 0 and bottom 2, and position 1 keeps the layout's own padding.
        	if(items != null && items.size() > 0){
        		if(items.size() == 1){
        			rl.setPadding(2, 2, 2, 2);
        		}
        		else{        		
	        		if(position == 0){
	        			rl.setPadding(2, 2, 2, 0);
	        		} 
	        		else if(position == (items.size() - 1)){
	        			rl.setPadding(2, 0, 2, 2);
	        		}
        		}        		
        	}        	
        }
        
		return view;
	}
}
