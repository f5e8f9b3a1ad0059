/*
 * Shows one album in a tabbed pager and a title bar, and the album name is read from a data source
 * chosen by the "type" extra. Type 11 and type 12 both read Core's current item, 13 reads the
 * search query model, 14 the artist search results, 15 the notification controller and 16 a
 * category row chosen by "rowPos". onCreate builds the pager, sets the title and logs the album
 * name with a type label to Analytics. onResume reads the name again, so the title follows any
 * change in those sources.
 */
package com.ixtania.vme.gui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.model.Album;
import com.ixtania.vme.model.AlbumGroup;
import com.ixtania.vme.model.ArtistAlbums;
import com.ixtania.vme.gui.controller.Analytics;
import com.ixtania.vme.gui.controller.NotificationHandlingController;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

/**
 * Album screen with tabbed pages.
 */
public class VMEAlbumBaseActivity extends VMEBaseClass
{
	
	private ViewPager viewPager;
	private AlbumPagerAdapter sectionAdapter;
	/**
	 * Stays -1 only when the "rowPos" extra equals -1. Bundle.getInt returns 0 for a missing key,
	 * so an absent extra selects row 0.
	 */
	private int rowPosition = -1;
	/**
	 * Key used to look the album up in whichever source albumType selects.
	 */
	int albumId;
	
	int albumType = -1;
	private String getCurrentAlbumName() {
		Album currentAlbum = Core.getInstance().getCurrentItemModel();
		if(currentAlbum != null) {
			return currentAlbum.getAlbumName();
		}
		return "";
	}
	private String getNotificationAlbumName() {
		// The notification controller is fetched with a null context, so this relies on an
		// instance that already exists.
		Album album = NotificationHandlingController.getInstance((Context) null).getAlbum();
		if(album != null) {
			return album.getAlbumName();
		}
		return "";
	}
	private String getSearchAlbumName() {
		Album album = Core.getInstance().getSearchQueryModel().getAlbum(albumId);
		if(album != null) {
			return album.getAlbumName();
		}
		return "";
	}
	private String getRelatedAlbumName() {
    	Album relatedAlbum = Core.getInstance().getCurrentItemModel();
    	if(relatedAlbum != null) {
    		return relatedAlbum.getAlbumName();
    	}
    	return "";
	}
	private String getCategoryAlbumName() {
		ArrayList<AlbumGroup> values = Core.getInstance().getCategoryItems();
		// Only the upper bound of rowPosition is checked before the row is fetched.
		if(values != null && rowPosition < values.size()) {
			AlbumGroup group = values.get(rowPosition);
			Album album = group.albums.get(albumId);
			
			if(album != null) {
				return album.getAlbumName();
			}
		}

		return "";

	}
	private String getArtistAlbumName() {
		ArtistAlbums obj = Core.getInstance().getSearchResults();
		if(obj != null) {
			Album album = (Album) obj.getItem(albumId);
			if(album != null) {
				return album.getAlbumName();
			}
		}
		
		return "";
	}
	
	/**
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() 
	{
		boolean ret = onBackPressedCollapse();
		if(ret == false) 
		{
			if(mSearchMode == true) 
			{
			
				mSearchMode = false;
				findViewById(R.id.drawerMenuBarSearch).setVisibility(View.GONE);
				findViewById(R.id.drawerMenuBarNormal).setVisibility(View.VISIBLE);
	        }
			else
			{
				// The adapter is detached and both references are dropped before the default back
				// handling finishes the activity.
				if(this.viewPager != null){					
					this.viewPager.setAdapter(null);
					this.viewPager = null;
				}
				
				sectionAdapter=null;
				
				super.onBackPressed();
			}
		}
	}



	/**
	 * Sets up the album pages and shows the album name for the given type.
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Bundle bundle =  getIntent().getExtras();
		this.albumId = bundle.getInt("id");
		if(bundle.getInt("rowPos") != -1)
			this.rowPosition = bundle.getInt("rowPos");	

		this.albumType = bundle.getInt("type");
		sectionAdapter = new AlbumPagerAdapter(this, getSupportFragmentManager());


		this.viewPager = (ViewPager) findViewById(R.id.pager);
		this.viewPager.setAdapter(sectionAdapter);
		TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
		indicator.setVisibility(View.VISIBLE);
		indicator.setViewPager(this.viewPager);	

		// Enabling Swipe Tabs to load next screen
		this.viewPager.setOffscreenPageLimit(3);
		this.viewPager.setCurrentItem(1);

		TextView categoryName = (TextView)findViewById(R.id.tv_category_name);
		String flurryID = "";

		if(categoryName != null) 
			categoryName.setVisibility(View.VISIBLE);

		// Flurry
		String albumName = "";
		// Album types: 11 current, 12 related, 13 search, 14 artist, 15 notification and 16
		// category. Any other value leaves both the name and the label empty when they are logged.
		if(albumType == 12) {
			albumName = getRelatedAlbumName();
			if(categoryName != null) 
				categoryName.setText(albumName);

			flurryID = "Related Album";
		} else if(albumType == 16) {
			albumName = getCategoryAlbumName();
			if(categoryName != null) 
				categoryName.setText(albumName);
			flurryID = "Home Album";
		} else if(albumType == 11) {
			flurryID = "Home Album";
			albumName = getCurrentAlbumName();
			if(categoryName != null) {
				categoryName.setText(albumName);
				flurryID = "Home Album";
			}
		} else if(albumType == 13) {
			albumName = getSearchAlbumName();
			flurryID = "Search Album";
			if(categoryName != null) {
				categoryName.setText(albumName);
				flurryID = "Search Album";
			}
		} else if(albumType == 14) {
			albumName = getArtistAlbumName();
			if(categoryName != null) {
				categoryName.setText(albumName);
			}
			flurryID = "Artist Album";
		} else if(albumType == 15) {
			albumName = getNotificationAlbumName();
			flurryID = "Home Album Notification";
			if(categoryName != null) {
				categoryName.setText(albumName);
			}
		}
		Analytics.getInstance().logAlbumDetail(albumName, flurryID);
	}
	@Override
	protected void onResume() 
	{
		super.onResume();

		TextView categoryName = (TextView)findViewById(R.id.tv_category_name);
		if(categoryName != null)
		{
			String albumName = "";
			// If the type is not listed, the title is set to empty.
			if(albumType == 11) {
				albumName = getCurrentAlbumName();
			} else if(albumType == 14) {
				albumName = getArtistAlbumName();
			} else if(albumType == 12) {
				albumName = getRelatedAlbumName();
			} else if(albumType == 16) {
				albumName = getCategoryAlbumName();
			} else if(albumType == 13) {
				albumName = getSearchAlbumName();
			} else if(albumType == 15) {
				albumName = getNotificationAlbumName();
			}
			categoryName.setText(albumName);
		}
	}

	/**
	 * Shows its "section_number" argument as centered text; it returns null when it is not
	 * attached to an activity.
	 */
	public static class DummySectionFragment extends Fragment {
	    
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	    {
	    	FragmentActivity activity = getActivity();
	    	TextView dummyTextView = null;
	    	if(activity!=null)
	    	{
		    	dummyTextView = new TextView(activity);
		        dummyTextView.setGravity(Gravity.CENTER);
		        dummyTextView.setText(Integer.toString(getArguments().getInt("section_number")));
		        return dummyTextView;
	    	}
	    
	        return dummyTextView;
	    }
	}
}
