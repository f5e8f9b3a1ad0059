/*
 * Lists the names of the current category's subcategories, taken from Core once when the adapter
 * is built. Tapping a row makes that subcategory current in Core, then clears the activity's
 * drawer search and sets up its sliding panel.
 */
package com.ixtania.vme.gui.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.gui.VMESubcategoryListActivity;
import com.ixtania.vme.model.Category;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Implements adapter class for subcategory list.
 */
public class SubcategoryListAdapter extends BaseAdapter implements OnClickListener, OnItemClickListener {

	private VMESubcategoryListActivity activity;
	private ArrayList<Category> items;
	

	public SubcategoryListAdapter(VMESubcategoryListActivity activity) {
		this.activity = activity;
        loadItems();
	}

    /**
	 * Gets category items from Core.
	 */
    private void loadItems() {
    	// With no current category, items stays null and getCount() returns 0.
    	Category currentCategory = Core.getInstance().getCurrentCategoryItem();
        if (currentCategory != null) {
        	Vector<Category> sc = currentCategory.getSubCategories();
        	items = new ArrayList<Category>(sc);
        }
    }
    
	
	@Override
	public int getCount() {

		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// No item objects or ids are exposed, so selection relies on the position passed to
		// onItemClick.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (items != null) {
			final Category category = items.get(position);

			if (view == null) {
				// A recycled row is only relabelled, because it holds nothing else that depends on
				// position.
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.sc_list_row, null);
			}

			final TextView tv = (TextView)view.findViewById(R.id.tv_sc_name);
            tv.setText(category.getName());
		}

		return view;
	}


	@Override
	public void onClick(View v) {
		// The back controls only trigger a panel-height update on the activity.
		switch (v.getId()) 
		{        
			case R.id.rl_topbar_back:
	        case R.id.btn_topbarBack:
	        	{
	        		activity.updatePanelHeight();
	        	}	
	        	break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		// Core is updated first so that initSlidingPanel() works with the selected subcategory.
		Category item = items.get(position);
		Core.getInstance().setCurrentSubcategory(item);
    	activity.clearDrawerSearchText();
    	activity.initSlidingPanel();		
	}
}
