/*
 * Fills the home list. Each row shows one AsyncOperation entry's name, a horizontal grid driven by
 * the AlbumGridAdapter2 at the same position, a "new" marker and a "view all" button. The row
 * count comes from activity.categories, but the row content is read from items and gridAdapters.
 * All three lists must therefore stay aligned and be at least as long as activity.categories. The
 * view-all click looks up the entry's category path in Core, stores the category and subcategory,
 * and leaves through activity.superBackPressed.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.vme.Core;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.R;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.model.Category;
import com.ixtania.vme.gui.controller.AlbumGridAdapter2;
import com.ixtania.vme.request2.AsyncOperation;
import com.jess.ui.TwoWayGridView;

import java.util.ArrayList;
import java.util.Vector;

class HomeListAdapter extends ArrayAdapter {

	final VMENewHomeBaseActivity activity;
	ArrayList<AsyncOperation> items;
	ArrayList<AlbumGridAdapter2> gridAdapters;
	private final VMENewHomeBaseActivity context;

	/**
	 * Both activity arguments have the same type: baseActivity serves data and navigation, and
	 * context supplies the inflater.
	 */
	public HomeListAdapter(VMENewHomeBaseActivity baseActivity,VMENewHomeBaseActivity context, int textViewResourceId,ArrayList objects, ArrayList objects2) {
		super(context, textViewResourceId, objects);
		this.activity = baseActivity;
		this.context = context;
		this.items = objects;
		this.gridAdapters = objects2;
	}

	@Override
	public int getCount() {
		// The count follows activity.categories, not the list given to super; a null list gives an
		// empty view.
		return activity.categories != null ? activity.categories.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position number itself, not a data object; getItemId does the same.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// Rows are recycled, so the text, grid adapter and marker are set again on every call to
		// avoid keeping an earlier row's state.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.vme_new_home_base_item, parent, false);
		}
		 TextView catsubName = (TextView)rowView.findViewById(R.id.tvCatgSubcatg);
		 TwoWayGridView albumthumb = (TwoWayGridView)rowView.findViewById(R.id.gvAlbumThumbnail);
		 DebugLog.log("newhomebaseactivity","catsubname : "+items.get(position).getName());
		 catsubName.setText(items.get(position).getName());
		 albumthumb.setAdapter(gridAdapters.get(position));
		 albumthumb.setOnScrollListener(gridAdapters.get(position));
		 ImageView newicon = (ImageView)rowView.findViewById(R.id.tvNew);
		 // A flags value of 0 hides the marker; any other value shows it.
		 if(items.get(position).getFlags() == 0){
			 newicon.setVisibility(View.GONE);
		 }else{
			 newicon.setVisibility(View.VISIBLE);
		 }
		 RelativeLayout viewAllBtn = (RelativeLayout)rowView.findViewById(R.id.rlBtnAll);
		 // The getRetries value is compared with the three ServerConfig item limits. A match hides
		 // the button with INVISIBLE, so it still takes up its space in the row.
		 int subCategoryId = items.get(position).getRetries();
		 if(subCategoryId == ServerConfig.itemLimitMedium || subCategoryId == ServerConfig.itemLimitSmall||subCategoryId == ServerConfig.itemLimitLarge){
			 viewAllBtn.setVisibility(View.INVISIBLE);
		 }else{
			 viewAllBtn.setVisibility(View.VISIBLE);
			 
		 // The listener is set only in the visible branch. A recycled row that later hides the
		 // button keeps its old listener, but invisible views take no clicks.
		 viewAllBtn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AsyncOperation operation = activity.categories.get(position);
				// Element 0 becomes the current category and element 1 the subcategory, so a
				// non-null path must hold at least two entries. The back press runs whether or not
				// a path was found.
				Vector vector = Core.getInstance().getAppData().getCategoryPath(operation.getRetries(), operation.getTimeout());
				if (vector != null) 
				{
					Core.getInstance().setCurrentCategory((Category) vector.get(0));
					Core.getInstance().setCurrentSubcategory((Category) vector.get(1));
				}
				activity.superBackPressed();
			}
		});
		 }
		return rowView;
	}

}
