/*
 * Draws the Category rows of a spinner with one shared builder, used both for the closed selection
 * and for the drop-down rows. Drop-down rows also get a popup background, a selector behind the
 * text and edge padding. The list given to the constructor is stored as items and read by position
 * on each call.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.ixtania.vme.R;
import com.ixtania.vme.model.Category;
import com.ixtania.vme.gui.utils.CustomTextView;

import java.util.ArrayList;

public class CategorySpinnerAdapter extends ArrayAdapter<Category>{

	private ArrayList<Category> items;
	final VMEBaseClass activity;

	public CategorySpinnerAdapter(VMEBaseClass baseActivity,
			Context context, int textViewResourceId, ArrayList objects) {
		super(context, textViewResourceId, objects);
		this.activity = baseActivity;
		this.items = objects;
	}

	/**
	 * Inflates a new row on every call and never reuses convertView; b is true for drop-down rows.
	 * With one item, that row gets 2 pixels on all sides. With several, the first row gets a top
	 * inset and the last row a bottom inset, and middle rows keep the layout's padding. For
	 * example, with 3 items, position 2 gets (2,0,2,2).
	 */
	public View getSpinnerView(int position,View convertView,ViewGroup parent, boolean b) {
		Category category = this.items.get(position);
		View currentView = activity.getLayoutInflater().inflate(R.layout.category_spinner_tv, parent,false);
		CustomTextView textView = (CustomTextView)currentView.findViewById(R.id.category_spinner_item_tv);
		textView.setText(category.getName());
		textView.setTextColor(activity.getResources().getColorStateList(R.drawable.spinner_textcolor_selector));
		if(b){
			RelativeLayout rltPossition = (RelativeLayout) currentView.findViewById(R.id.dilaog_spinner_item_rl);
			rltPossition.setBackgroundColor(activity.getResources().getColor(R.color.dialog_spinner_popupBackground));
			textView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.spinner_item_bg_selector));
		
			if(items!=null && items.size()>0){
				if(items.size()==1){
					rltPossition.setPadding(2, 2, 2, 2);
				}else if(position==0){
					rltPossition.setPadding(2, 2, 2, 0);
				}
				else if(position==items.size()-1){
					rltPossition.setPadding(2, 0, 2, 2);
				}
			}
		}
		return  currentView;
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
