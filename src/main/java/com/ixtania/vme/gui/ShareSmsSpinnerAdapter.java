/*
 * Draws a buddy spinner whose position 0 is a "choose buddy" prompt, followed by
 * buddies[position-1]. Drop-down rows get a popup background and edge padding. The closed view
 * gets left and bottom text padding taken from dimension resources.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.ixtania.vme.R;
import com.ixtania.vme.model.Buddy;
import com.ixtania.vme.gui.utils.CustomTextView;

import java.util.ArrayList;

public class ShareSmsSpinnerAdapter extends ArrayAdapter<Buddy>{

	private ArrayList<Buddy> buddies;
	final VMEShareSMSActivity activity;

	public ShareSmsSpinnerAdapter(VMEShareSMSActivity baseActivity,
			Context context, int textViewResourceId, ArrayList objects) {
		super(context, textViewResourceId, objects);
		this.activity = baseActivity;
		this.buddies = objects;
	}

	// position 0 is the "choose buddy" prompt, the buddies follow it
	public View getSpinnerView(int position,View convertView,ViewGroup parent, boolean b) {
		Buddy buddy;
		String buddyName = activity.getResources().getString(R.string.msg_choose_buddy);
		if(position>0){
			buddy = this.buddies.get(position-1);
			buddyName = buddy.getName();
		}
		// Inflates a new row on every call, sharing the category spinner layout, and never reuses
		// convertView.
		View currentView = activity.getLayoutInflater().inflate(R.layout.category_spinner_tv, parent,false);
		CustomTextView textView = (CustomTextView)currentView.findViewById(R.id.category_spinner_item_tv);
		textView.setText(buddyName);
		textView.setTextColor(activity.getResources().getColorStateList(R.drawable.spinner_textcolor_selector));
		if(b){
			RelativeLayout rltPossition = (RelativeLayout) currentView.findViewById(R.id.dilaog_spinner_item_rl);
			rltPossition.setBackgroundColor(activity.getResources().getColor(R.color.dialog_spinner_popupBackground));
			textView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.spinner_item_bg_selector));
		
			// Padding is based on the buddy index position-1. With one buddy, both the prompt and
			// the buddy get 2 on every side. With 3 buddies, position 1 gets (2,2,2,0), position 3
			// gets (2,0,2,2), and the prompt gets none.
			if(buddies!=null && buddies.size()>0){
				if(buddies.size()==1){
					rltPossition.setPadding(2, 2, 2, 2);
				}else if(position-1==0){
					rltPossition.setPadding(2, 2, 2, 0);
				}
				else if(position-1==buddies.size()-1){
					rltPossition.setPadding(2, 0, 2, 2);
				}
			}
		}else{
			// The dimensions are cast to int, which truncates them to whole pixels for the closed
			// view's text padding.
			textView.setPadding((int)activity.getResources().getDimension(R.dimen.sms_share_paddingleft), 0, 0,(int)activity.getResources().getDimension(R.dimen.sms_share_paddingbottom));
		}
		return  currentView;
	}

	@Override
	public int getCount() {
		// The extra 1 counts the prompt row; a null list gives zero rows, so the prompt is not
		// shown either.
		return buddies!=null?buddies.size()+1:0;
	}

	@Override
	   public View getDropDownView(int position, View convertView,ViewGroup parent) {
	      return getSpinnerView(position, convertView, parent, true);
	   }

	@Override
	   public View getView(int position, View convertView, ViewGroup parent) {
	      return getSpinnerView(position, convertView, parent, false);
	   }

	
}
