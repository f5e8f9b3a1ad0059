/*
 * Coordinates a search screen: it listens on notifier 17 for the result-count event (143) and
 * hands the four totals to the activity, and it turns a chosen search key into a stored user key.
 * When the count event carries no data it clears the drawer text and fires null refresh events for
 * songs, albums, videos and artists, so each list can show its empty state. Either way the hub's
 * searchTriggered flag is reset. close unregisters and drops the activity.
 */
package com.ixtania.vme.gui.controller;

import android.view.View;

import com.ixtania.vme.Core;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.gui.VMESearchBaseActivity;
import com.ixtania.vme.log.LogHub;

import java.util.Vector;

public class SearchController2 implements View.OnClickListener,EventListener, ItemActionListener
{
	private VMESearchBaseActivity activity;
	private boolean hasMore; 
	public SearchController2(VMESearchBaseActivity a)
	{
		LogHub.logInfo("Search","In controller constructor");
		activity = a;		
		registerListener();
	}

	private void registerListener() {
		EventHub.getInstance().getNotifier(17).addListener(this, 1000);

	}

	@Override
	public int onEvent(int aEventID, Object data) {
		switch (aEventID) {
		
		case 143: // search result counts posted
		{
			if(data!=null)
			{
				try
				{
					// Index 0 is not read. Indexes 1 to 4 are the artist, album, video and song
					// totals, parsed via toString, so Integer, Long or String entries all work.
					// Index 5, a Boolean, is present only when the reply had a desc_flag; without it
					// there is no more. A bad entry aborts the rest through the catch.
					Vector countVector = (Vector) data;
					long artistTotal = Long.parseLong(countVector.get(1).toString());
					long albumTotal = Long.parseLong(countVector.get(2).toString());
					long videoTotal = Long.parseLong(countVector.get(3).toString());
					long songTotal = Long.parseLong(countVector.get(4).toString());
					
					// Each category is asked for its first page, index 0, before the activity
					// receives the totals.
					Core.getInstance().getSearchQueryModel().hasSongAt(0);
					Core.getInstance().getSearchQueryModel().hasAlbumAt(0);
					Core.getInstance().getSearchQueryModel().hasVideoAt(0);
					Core.getInstance().getSearchQueryModel().hasArtistAt(0);
					// A missing index 5 means false; a non-Boolean there throws and skips
					// setResultCounts.
					hasMore = countVector.size() > 5 && (Boolean)countVector.get(5);
					
					activity.setResultCounts(artistTotal,albumTotal,videoTotal,songTotal);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				activity.clearDrawerSearchText();
				EventNotifier notifier = EventHub.getInstance().getNotifier(17);

				DebugLog.log("ServerCommunication", "VMESearchBaseController.eventNotify() firing EVENT_REFRESH_SEARCH_SONGS : null");
				notifier.dispatchEvent(141, null);

				DebugLog.log("ServerCommunication", "VMESearchBaseController.eventNotify() firing EVENT_REFRESH_SEARCH_ALBUMS : null");
				notifier.dispatchEvent(142, null);

				DebugLog.log("ServerCommunication", "VMESearchBaseController.eventNotify() firing EVENT_REFRESH_SEARCH_VIDEOS : null");
				notifier.dispatchEvent(144, null);

				DebugLog.log("ServerCommunication", "VMESearchBaseController.eventNotify() firing EVENT_REFRESH_SEARCH_ARTISTS : null");
				notifier.dispatchEvent(318, null);
			}
			
			// Reset after both branches, including a parse failure caught above.
			SearchEventHub.getInstance().setSearchTriggered(false);
		}
		break;
		default:
			break;
		}

		return 2;
	}

	public void close()
	{
		LogHub.logInfo("Search","In controller close");
		EventHub.getInstance().getNotifier(17).removeListener(this);
		activity = null;
	}

	public void submitSearch(String sKey)
	{
		// The panel is initialised before Core receives the key.
		activity.initSlidingPanel();
		Core.getInstance().setUserKey(sKey);
	}
	@Override
	public void onItemAction(String key, int pos, int source)
	{
		if(activity!=null)
		{
			activity.hideKeyboard();
			activity.setMiniPlayerClickListeners();
			// updatePanelHeight's string serves as the current phrase; a key equal to it ignoring
			// case does nothing more.
			String phrase = activity.updatePanelHeight();
			if(!key.equalsIgnoreCase(phrase))
			{
				activity.openWebView(key);
				if(!key.equals(""))
				{
					// An empty key still opens the web view but submits nothing; a non-empty one
					// submits the value of updatePanelHeight, read again after openWebView.
					submitSearch(activity.updatePanelHeight());
				}
			}
		}
	}
	/**
	 * Reflects the last count event that parsed; false until one arrives.
	 */
	public boolean hasMore(){
		return hasMore;
	}
	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.btn_searchbarBack){

			activity.finish();
		}
		
	}
}
