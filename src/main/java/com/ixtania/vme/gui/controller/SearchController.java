/*
 * Drives the search box: each text change stores the query and sends a predictive search request,
 * and event 134 brings back the search text with its suggestions. Suggestions are shown only when
 * their text equals the latest query and no full search has been triggered, which drops answers to
 * older keystrokes. A submitted search or a picked suggestion opens the search screen through the
 * activity, guarded by the static VMEBaseClass.sNeedsRefresh flag, so only one opens while the
 * flag is set. Event 302 runs resetSearch, and release() unregisters the listeners.
 */
package com.ixtania.vme.gui.controller;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.ixtania.vme.Core;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.Category;
import com.ixtania.vme.request.PredictiveSearchRequest;
import com.ixtania.vme.gui.VMEBaseClass;
import com.ixtania.vme.gui.utils.ToastHelper;
import com.ixtania.vme.log.LogHub;

import java.util.Vector;

public class SearchController implements TextWatcher,View.OnClickListener,EventListener,ItemActionListener {

	private String currentQuery;
	/**
	 * The last accepted suggestions; onItemAction indexes into them with actionId.
	 */
	private String[] suggestions = null;
	private VMEBaseClass activity;
	public SearchController(VMEBaseClass activity){
		this.activity = activity;
		registerListeners();
	}

    private void registerListeners() {
    	EventNotifier notifier = EventHub.getInstance().getNotifier(17);
    	LogHub.logInfo("Search", "VMEBaseClassController registering EVENT_NOTIFIER_SEARCHCONTROLLER");
        notifier.addListener(this,1000);
    	EventHub.getInstance().getNotifier(19).addListener(this,500);
    }

    private void unregisterListeners() {
    	EventHub.getInstance().getNotifier(6).removeListener(this);
    	EventNotifier notifier = EventHub.getInstance().getNotifier(17);
    	LogHub.logInfo("Search", "VMEBaseClassController unregistering EVENT_NOTIFIER_SEARCHCONTROLLER");
    	notifier.removeListener(this);
        EventHub.getInstance().getNotifier(19).removeListener(this);
    }

    private void resetSearch(){
    	activity.onRequestSubscription();
    }
    
    
	@Override
	public int onEvent(int eventId, Object data) {
		try{
			switch(eventId) {
				// predictive search results: { search text, suggestions }
				case 134:
					DebugLog.log("Search", "VMEBaseClassController.eventNotify() EVENT_SEARCH_PREDICTIVERESULTS_RECEIVED");
					boolean processPredictiveResults = true;
					if (data != null) {
						if (SearchEventHub.getInstance().isSearchTriggered()) processPredictiveResults = false;
						if (processPredictiveResults) {
							Vector vector = (Vector)data;
							String searchText = vector.get(0).toString();
							DebugLog.log("Search", "VMEBaseClassController.eventNotify() predictive searchText = "+ searchText);
							String[] results = (String[])vector.get(1);
							// Example: typing "ab" then "abc" sends two requests; if the answer
							// for "ab" arrives afterwards, it no longer equals currentQuery "abc"
							// and is dropped.
							if(currentQuery != null && searchText != null && results != null 
									&& currentQuery.length()>0 && currentQuery.equals(searchText)) {
									suggestions = results;
									activity.updatePredictiveSearchResults(suggestions);
									return 2;
							}
						}  
					}
				break;
				case 302:
					resetSearch();
				break;
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return 2;
	}

	/**
	 * Linear search by id over the current category's subcategories; returns -1 when none match or
	 * the list is null.
	 */
	public int indexOf(Category category) {
		Vector v = Core.getInstance().getCurrentCategoryItem().getSubCategories();
		if(v != null) {
			int count = v.size();
			Category temp;
			for(int i = 0; i < count; i++) {
				temp = ((Category)v.get(i));
				if(temp.getId() == category.getId()) {
					return i;
				}
			}
		}
		return -1;
	}

	public void release() {
		unregisterListeners();
	}

	@Override
	public void onItemAction(String searchText, int actionId,int itemType) {
		// 1: predictive suggestion picked, 0: search submitted
		if(itemType==1){
			activity.hideKeyboard();
			// A suggestion is acted on only when the list exists and the entry at actionId is
			// non-null; the same empty-text check and sNeedsRefresh guard then apply as for a
			// submitted search.
			if(suggestions != null) {
				String searchTextSelected = suggestions[actionId];
				if(searchTextSelected != null) {
					LogHub.logInfo("Search", "VMEBaseClassController.onItemClick() Predictive Search Result Selected : search text = "+ searchTextSelected);
					if (searchText.equals("")) ToastHelper.showToastResource(R.string.msg_please_enter_search_text);
					else if (!VMEBaseClass.sNeedsRefresh) {
						VMEBaseClass.sNeedsRefresh = true;
						activity.openSearch(searchText);
					}
				}
			}
		} else if(itemType == 0){
			if (searchText.equals("")) ToastHelper.showToastResource(R.string.msg_please_enter_search_text);
			else if (!VMEBaseClass.sNeedsRefresh) {
				VMEBaseClass.sNeedsRefresh = true;
				activity.openSearch(searchText);
            }
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onClick(View v) {
    	switch (v.getId()) {
	    	case R.id.rl_topbar_back:
	        case R.id.btn_topbarBack:
	        	activity.defaultBackPressed();
	        break;
	        default:
	        break;
    	} 
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	   LogHub.logInfo("Search", "VMEBaseClassController.onTextChanged() text = "+ s);
	   if(s != null) {
		   currentQuery = s.toString();
		   // Empty text sends no request and clears the shown suggestions with an empty array.
		   if (s.length() > 0) {
			   new PredictiveSearchRequest(s.toString(), false).send();
	    	} else {
	    		String[] values = new String[0];
	    		 activity.updatePredictiveSearchResults(values);
	    	}
	   }
	}

	@Override
	public void afterTextChanged(Editable s) {
	
	}
}
