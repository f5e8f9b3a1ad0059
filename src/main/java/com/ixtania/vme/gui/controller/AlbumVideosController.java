/*
 * Backs the album videos grid as an adapter over a list that starts null and is filled only by
 * VideosUpdater after event 56, so the grid is empty until then. The constructor registers on
 * notifiers 5 and 10, resolves the album from the type code, and calls fillVideos on it. Taps on a
 * cell or its play button open a video by position, and long presses open a VideoContextMenu.
 * release detaches the listeners and drops the fragment, so it must be the last call.
 */
package com.ixtania.vme.gui.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.Album;
import com.ixtania.vme.model.ArtistAlbums;
import com.ixtania.vme.model.Video;
import com.ixtania.vme.gui.VMEAlbumVideosFragment;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;

public class AlbumVideosController extends BaseAdapter implements View.OnClickListener,AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, EventListener
{
	private int albumId;

	private int albumType;
	private boolean initialized = false;
	protected ImageLoader imageLoader =  ImageLoader.getInstance();

	VMEAlbumVideosFragment fragment;
	/**
	 * Package-visible so VideosUpdater can swap in a new list; null means an empty grid.
	 */
	ArrayList<Video> videos;

	/**
	 * Replaced by VideosUpdater when an event carries the same album id.
	 */
	Album album;
	private Drawable placeholder;

	public AlbumVideosController(VMEAlbumVideosFragment fragment, int albumId,int type)
	{
		this.albumId = albumId;
		this.albumType = type;
		this.fragment = fragment;
		this.registerListeners();

		album = loadAlbum();
		
		if (album!=null)
		{
			album.fillVideos();
		}
		placeholder = fragment.getResources().getDrawable(R.drawable.default_video);
	}
	private void registerListeners()
	{
				
		EventHub.getInstance().getNotifier(5).addListener(this,1000);
		EventHub.getInstance().getNotifier(10).addListener(this,1000);
	}
	
	private Album loadAlbum()
	{
		Album album = null;
		
		if(albumType == 12 || albumType == 11 || albumType == 16)
		{
			album=Core.getInstance().getCurrentItemModel();
		}
		else if(albumType == 13)
		{
			album=Core.getInstance().getSearchQueryModel().getAlbum(albumId);
		}
		else if(albumType == 14)
		{
			ArtistAlbums artistAlbums= Core.getInstance().getSearchResults();
			if(artistAlbums!=null)
				album=(Album) artistAlbums.getItem(albumId);
		}
		else  if(albumType == 15)
		{
			// Unlike AlbumInfoController, type 15 takes the notification album even when it is
			// null.
			album = NotificationHandlingController.getInstance((Context) null).getAlbum();
		}
		
		return album;
	}


	@Override
	public int onEvent(int type, Object object)
	{
		int retVal=2;

		switch (type)
		{
		// A null payload goes straight to the empty state; a non-null one is applied on the UI
		// thread, or only logged when the fragment has no activity.
		case 56:
			fragment.hideLoading();
			if(object!=null)
			{
				if(fragment.getActivity()!=null)
				{
					Runnable run= new VideosUpdater(this, object);
					fragment.getActivity().runOnUiThread( run );
				}
				else 
				{
					LogHub.logInfo("VMEAlbumVideosController", "_albumVideoFragment.getActivity() null");
				}
			}
			else
			{
				LogHub.logInfo("VIDEO", "event object is null");
				fragment.setEmptyState( true );
			}
			break;

		case 81:
			try
			{
				Object[] objArr = (Object[])object;
				Bitmap bmp=(Bitmap)objArr[0];
				int position=(Integer)objArr[1];
				int TransactionId=(Integer)objArr[2];
				int currTId=fragment.getGridId();
							
				// Only a nonzero transaction id equal to the fragment's grid id is drawn; anything
				// else returns 3 instead of 2.
				if(TransactionId!=0 && TransactionId==currTId)
				{
					if(bmp!=null)
					{
						fragment.setThumbnail(bmp,position);
					}
				}
				else
				{
					// Thumbnail belongs to another grid load
					return 3;
				}
			}
			catch (Exception e) 
			{
				String ss=e.getMessage();
			}
			break;			
		}
		return retVal;
	}
	public void release()
	{
		EventHub.getInstance().getNotifier(5).removeListener(this);
		EventHub.getInstance().getNotifier(10).removeListener(this);
		this.fragment = null;
	}

	public ArrayList<Video> getVideos()
	{
		return videos;
	}

	@Override
	public int getCount()
	{
		if(videos != null)
			return videos.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position)
	{
		if(videos != null)
			return videos.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater)fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the row root's layout parameters are not applied from
			// the grid.
			convertView = (ViewGroup) inflater.inflate(R.layout.video_list_row, null);
		}
		Video video=null;
		if(videos != null)			
			video = videos.get(position);
		
		if(video != null)
		{
			ImageView videoImage = (ImageView) convertView.findViewById(R.id.iv_video_image);
			ImageButton play=(ImageButton)convertView.findViewById(R.id.video_detail_img_play);
			
			TextView name=(TextView)convertView.findViewById(R.id.tv_song_name);
			TextView artist=(TextView)convertView.findViewById(R.id.tv_song_details_bold);

			name.setText(video.getTitle());
			// The second text line shows the stream URL.
			artist.setText(video.getStreamUrl());

			GridView gr = (GridView) parent;

			String url=video.getThumbnailUrl();
			imageLoader.displayImage(url, videoImage,Core.getInstance().buildDisplayOptions(placeholder));
				
			play.setOnClickListener(this);
			// onClick reads this tag through the play button's parent.
			convertView.setTag(Integer.valueOf(position));
		}		
		return convertView;
	}

	@Override
	public void onClick(View v)
	{
		View parent=(View) v.getParent();
		int position=-1;
		try
		{
			// Needs the play button to be a direct child of the tagged row; a missing or
			// non-Integer tag leaves -1, which is still passed to openVideo.
			position=parent.getTag() != null ? (Integer)parent.getTag() : -1 ;
		}
		catch (Exception e)
		{
		}

		switch (v.getId())
        {
        case R.id.video_detail_img_play:
        {
        	fragment.openVideo(position);

        }
            break;
        }
	}

	@Override
	public void onItemClick( AdapterView<?> arg0, View arg1, int position, long arg3 )
	{
		
		fragment.openVideo(position);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View arg1,int position, long id)
	{
		// With no list loaded the long press is consumed without a menu; returning true keeps a
		// click from also firing.
		if(videos==null)
			return true;
		
		Video video=videos.get(position);
		
		if(video!=null)
		{
			new VideoContextMenu(fragment,video,position).showMenu();
		}					
		return true;
	}


}
