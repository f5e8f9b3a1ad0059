/*
 * Applies an album-videos event on the UI thread: the payload replaces the controller's album only
 * when the ids match, then the list is rebuilt from the album's related items, or the empty state
 * shows when there is no album. A payload for album 7 while album 9 is shown keeps album 9 but
 * still rebuilds from its items.
 */
package com.ixtania.vme.gui.controller;

import com.ixtania.vme.model.Album;
import com.ixtania.vme.model.Video;

import java.util.ArrayList;

class VideosUpdater implements Runnable {
	final AlbumVideosController controller;
	private final Object data;
	
	VideosUpdater(AlbumVideosController controller, Object data)
	{
		this.controller = controller;
		this.data=data;
	}
	
	@Override
	public void run() 
	{
		try
		{
			Album updatedAlbum=(Album)data;
			
			if(updatedAlbum!=null && controller.album!=null && updatedAlbum.getAlbumId()==controller.album.getAlbumId())
			{
				controller.album = updatedAlbum;
			}
					
			if(controller.album != null)
			{
				controller.fragment.setEmptyState( false );
				controller.videos = new ArrayList<Video>( controller.album.getRelatedItems() );
				controller.notifyDataSetChanged();
			}
			else
			{
				controller.fragment.setEmptyState( true );
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
}
