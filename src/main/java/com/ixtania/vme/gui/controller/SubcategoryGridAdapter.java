/*
 * Shows the subcategories of the category held by Core as a grid of icons and names. The list is
 * copied once in the constructor, so later changes in Core are not seen. A tap stores the chosen
 * subcategory back into Core and asks the activity to clear its drawer search and set up its
 * sliding panel.
 */
package com.ixtania.vme.gui.controller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.gui.VMESubcategoryGridActivity;
import com.ixtania.vme.model.Category;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Implements adapter class for the subcategory grid.
 */
public class SubcategoryGridAdapter extends BaseAdapter implements OnClickListener, OnItemClickListener {

	/**
	 * Set to null by detach(); any callback after that which reaches the activity fails.
	 */
	VMESubcategoryGridActivity activity = null;
	ArrayList<Category> items = null;
	private boolean initialized;
	

	public SubcategoryGridAdapter(VMESubcategoryGridActivity activity) {
		this.activity = activity;
		loadItems();		
		initialized = true;		
	}

	/**
	 * Gets category items from Core.
	 */
    private void loadItems() {
    	// With no current category, items stays null and the grid shows no cells.
    	Category currentCategory = Core.getInstance().getCurrentCategoryItem();
        if (currentCategory != null) {
        	Vector<Category> sc = currentCategory.getSubCategories();
        	items = new ArrayList<Category>(sc);            
        }
    }    
	
    /**
     * Releases the activity reference of this controller.
     */
    public void detach() {
		activity = null;
	}
    
	@Override
	public int getCount() {

		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed here, so callers index items through onItemClick instead.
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
				// Rows are inflated with no parent, so layout params from the row XML root are not
				// applied.
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.sc_grid_item, null);
			}

			// set image depending on category name
	        Drawable drawable = null;
	        // The drawable name is derived from the category name, with spaces removed and letters
	        // lower-cased. For example, "Hip Hop" looks up a drawable named "hiphop".
	        String name = category.getName();
	        name = name.replace(" ", "");
	        name = name.toLowerCase();
	        
	        int id = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
	        // getIdentifier returns 0 when no such drawable exists. The icon is then cleared.
	        if (id != 0)
	        	drawable = activity.getResources().getDrawable(id);
	        
	        ImageView icon = (ImageView)view.findViewById(R.id.iv_sc_image);
	        if (icon != null)
	        	icon.setImageDrawable(drawable);
	        
			final TextView tv = (TextView)view.findViewById(R.id.tv_sc_name);
            // The label shows the name as given, not the derived resource name.
            tv.setText(category.getName());
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		// Both back controls, the layout and the button, only ask the activity to update its panel
		// height.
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
		// Core is updated before the activity rebuilds its panel, so initSlidingPanel() sees the
		// new subcategory.
		Category item = items.get(position);
		Core.getInstance().setCurrentSubcategory(item);
    	activity.clearDrawerSearchText();
    	activity.initSlidingPanel();
	}

}
