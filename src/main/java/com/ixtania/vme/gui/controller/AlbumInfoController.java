/*
 * Backs the album info screen: resolves one album from a type code, keeps it and its track list
 * current from hub events on notifiers 5 and 10, and plays it or opens its menu on taps.
 * loadTracks fills the track list directly, and event 53 can replace it later; play-all only plays
 * when that list is non-empty. registerListeners detaches what the constructor registered, so it
 * is the call for when the screen goes away.
 */
package com.ixtania.vme.gui.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.Album;
import com.ixtania.vme.model.ArtistAlbums;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.gui.VMEAlbumInfoFragment;
import com.ixtania.vme.gui.utils.ToastHelper;

import java.util.ArrayList;
import java.util.Vector;

public class AlbumInfoController implements View.OnClickListener, View.OnLongClickListener,EventListener
{

	private Album album;

	private VMEAlbumInfoFragment fragment;

	private ArrayList<MediaItem> tracks;

	private int albumId;

	private int type;


	public AlbumInfoController(VMEAlbumInfoFragment fragment, int albumId,int type)
	{	
		this.fragment = fragment;
		this.albumId=albumId;
		this.type=type;

		// Types 11, 12 and 16 take the current item model, 13 looks albumId up in the search query
		// model, 14 uses albumId as the search-results item key, and 15 takes the notification
		// album; other types leave album null, which every later use checks.
		if(type == 12 || type == 11 || type == 16)
		{
			album=Core.getInstance().getCurrentItemModel();
		}
		else if(type == 13)
		{
			album=Core.getInstance().getSearchQueryModel().getAlbum(albumId);
		}
		else if(type == 14)
		{
			ArtistAlbums artistAlbums= Core.getInstance().getSearchResults();
			if(artistAlbums!=null)
				album=(Album) artistAlbums.getItem(albumId);
		}
		else  if(type == 15)
		{
			Album notificationAlbum = NotificationHandlingController.getInstance((Context) null).getAlbum();
			if(notificationAlbum != null)
			{
				album = notificationAlbum;
			}
		}
		
		EventHub.getInstance().getNotifier(5).addListener(this,500);
		EventHub.getInstance().getNotifier(10).addListener(this,500);


	}

	/**
	 * Inside this method type is the event code, shadowing the field.
	 */
	@Override
	public int onEvent(int type,Object object)
	{

		int retVal = 2;
		switch (type)
		{

		case 52:
			
			if(object!=null)
			{
				Album updatedAlbum=(Album)object;
				// Only an update with the same album id replaces the held album and refreshes the
				// screen.
				if(album!=null && updatedAlbum!=null && updatedAlbum.getAlbumId()==album.getAlbumId())
				{
					album=updatedAlbum;
					fragment.hideLoading();
					fragment.refresh();
				}
			}	
			break;

			
		case 53:
			if(object!=null)
			{
		
				// The payload is a Vector whose first element is the updated album; its video list
				// becomes the play-all track list.
				Vector v=(Vector)object;
				Album updatedAlbum=(Album)v.get(0);
				if(album!=null && updatedAlbum!=null && updatedAlbum.getAlbumId()==album.getAlbumId())
					{
						Vector videos=updatedAlbum.getVideoList();
						if(videos!=null)
							tracks=new ArrayList<MediaItem>(videos);
				}
			
			}
			break;
			
		case 81:
			try {
				Object[] objArr = (Object[])object;
				Bitmap bmp=(Bitmap)objArr[0];
				int position=(Integer)objArr[1];
				int TransactionId=(Integer)objArr[2];
				int currTId=fragment.getAlbumInfoId();
			
				// Id 0 or another view's id returns 3 without drawing.
				if(TransactionId!=0 && TransactionId==currTId)
				{
					if(bmp!=null)
					{
						fragment.sendBitmap(bmp);
					}
				}
				else
				{
					// Thumbnail belongs to another album view
					return 3;
				}
			} catch (Exception e) {
				String ss=e.getMessage();
			}
			break;
	
	
		}
		return retVal;

	}

	public void loadTracks()
	{
		
		if(album != null)
		{
			// Details are fetched before videos are loaded with code 21; a null result keeps the
			// previous track list.
			album.fetchDetails();
			Vector vTacks = album.loadVideos( 21 );
			if(vTacks!=null)
				tracks = new ArrayList<MediaItem>(vTacks);
		}
		
	}
	
	public Album getAlbum()
	{
        return album;
    }
	
	public void registerListeners()
	{
		EventHub.getInstance().getNotifier(5).removeListener(this);
		EventHub.getInstance().getNotifier(10).removeListener(this);
	}

	@Override
	public void onClick(View view)
	{		
		switch (view.getId())
		{
		case R.id.album_info_img_playAll:
		{
			if(tracks == null || tracks.size() <= 0)
			{
				ToastHelper.showToastResource( R.string.lbl_no_songs_in_album );
				return;
			}
		
			ContextMenuController.getInstance().setContext(fragment.getActivity());
			ContextMenuController.getInstance().playSongs2(tracks, true);
		}
		break;

		}

	}

	@Override
	public boolean onLongClick(View v) {
		
		if(v.getId() == R.id.album_info_img_playAll)
		{
			if(album != null)
			{
				new AlbumLongPressController(fragment.getActivity(), album,true);
			}
		}
		
		return true;
	}

	
}
