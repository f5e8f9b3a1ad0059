/*
 * Holds one artist's MediaEntry for a VMEArtistsInfoFragment and refreshes that fragment.
 * loadArtistInfo picks the entry from one of three sources, by artist type and id, then calls
 * fetchDetails and asks the fragment to update. Event 62 on notifiers 11 and 10 replaces the entry
 * with the delivered data, and event 81 passes a loaded bitmap to the fragment when its id
 * matches. unregisterListeners detaches from both notifiers and drops the fragment.
 */
package com.ixtania.vme.gui.controller;

import android.graphics.Bitmap;
import android.util.Log;

import com.ixtania.vme.Core;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.gui.VMEArtistsInfoFragment;

public class ArtistsInfoController implements EventListener{
	
	private com.ixtania.vme.model.MediaEntry artistInfo;

	
	private VMEArtistsInfoFragment fragment;
	private int artistType;
	private int artistId;

	public ArtistsInfoController(VMEArtistsInfoFragment view,
			int artistType, int artistId) {
		this.artistType = artistType;
		this.fragment = view;
		this.artistId = artistId;
		registerListeners();
	}
	
	private void registerListeners() {
		EventHub.getInstance().getNotifier(11).addListener(this, 1000);
		EventHub.getInstance().getNotifier(10).addListener(this, 1000);
	}

	@Override
	public int onEvent(int id, Object data) {
		switch (id) {
			case 62: // artist info loaded
				if(data!=null) {
					artistInfo = (com.ixtania.vme.model.MediaEntry) data;
					fragment.hideLoading();
					fragment.requestUpdate();
				}
				break;
			case 81: // image loaded
				try {
					Object[] args = (Object[])data;
					Bitmap bmp = (Bitmap)args[0];
					// The id sits at index 2 and is compared with the fragment's info id; a
					// mismatch or any failure returns 3 instead of 2, and a null bitmap is
					// skipped.
					int artisId = (Integer)args[2];
					if(artisId==fragment.getInfoId()){
						if (bmp != null) fragment.sendImage(bmp);
					}else{
						return 3;
					}
				} catch (Exception e) {
					Log.w("ArtistsInfoController", "Could not deliver loaded image", e);
					return 3;
				}
				break;
		}
		return 2;
	}
	
	public void loadArtistInfo() {
		// Type 111 reads from the search query model, and id 100 takes the artist held by
		// NotificationHandlingController.
		if (artistType == 111) {
			artistInfo = Core.getInstance().getSearchQueryModel().getArtist(artistId);
		} else {
			if (artistId == 100) {
				artistInfo = NotificationHandlingController.getInstance(null).getArtist();
			} else {
				artistInfo =  Core.getInstance().getCharacterFilter().getArtist(artistId);
			}
		}

		if (artistInfo != null) {
			artistInfo.fetchDetails();
			fragment.requestUpdate();
		}
	}

	public void unregisterListeners() {
		EventHub.getInstance().getNotifier(11).removeListener(this);
		EventHub.getInstance().getNotifier(10).removeListener(this);
		// Drops the fragment reference, so this should be the last call on the controller.
		this.fragment = null;
	}
	
	public com.ixtania.vme.model.MediaEntry getArtistInfo() {
		return artistInfo;
	}
}
