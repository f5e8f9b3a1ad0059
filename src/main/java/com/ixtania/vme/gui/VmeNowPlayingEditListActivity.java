/*
 * Screen for editing the now playing queue. onCreate sets the layout and starts LoadTracksTask
 * through loadNowPlayingSongs. setupViews swaps the loading panel for the list and wires the add
 * all, clear all and done buttons to onClick. Add all opens VMEAddMySongs with request 11; a
 * successful result stores the returned space-separated ids in songIds and starts
 * LoadMoreTracksTask, and getSongsByIds turns those ids into a query. Clear all empties the queue
 * and tells other components through an event and a broadcast.
 */
package com.ixtania.vme.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.music.NowPlayingService;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.R;
import com.ixtania.vme.cmservices.NowPlayingConnection;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.gui.controller.NowPlayingEditAdapter;
import com.ixtania.vme.gui.controller.VmeNotificationManager;
import com.ixtania.vme.gui.utils.ProgressBarDialog;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;

public class VmeNowPlayingEditListActivity extends SCTFragmentActivity implements View.OnClickListener
{

	/**
	 * Tracks waiting for saveSongsToDatabase; each entry must be a Track or the cast throws.
	 */
	ArrayList<InventoryItem> pendingSongs;
	/**
	 * Space-separated track ids from the add songs result; empty until that result arrives.
	 */
	private String songIds = "";
	ProgressBarDialog loadingDialog;
	ArrayList<InventoryItem> nowPlayingSongs;
	public ListView songsListView;
	private Button addAllButton,clearAllButton, doneButton;

	public VmeNowPlayingEditListActivity() 
	{
		
	}
	
	/*
	 * For updating UI
	 */
	final void setupViews()
	{
		// Must run after nowPlayingSongs holds the list to show, because the adapter is built on
		// that list object.
		View layout = findViewById(R.id.ll_loading);
		layout.setVisibility(View.GONE);
		songsListView = (ListView) findViewById(R.id.lv_now_playong_songs_list);
		songsListView.setVisibility(View.VISIBLE);
		NowPlayingEditAdapter adapter = new NowPlayingEditAdapter(this, nowPlayingSongs);
		songsListView.setAdapter(adapter);
		
		addAllButton = (Button) findViewById(R.id.now_playing_btn_add_all_edit);
		addAllButton.setOnClickListener(this);
		
		clearAllButton = (Button) findViewById(R.id.now_playing_clear_all);
		clearAllButton.setOnClickListener(this);
		
		doneButton = (Button) findViewById(R.id.now_playing_btn_edit_done);
		doneButton.setOnClickListener(this);
	}
	
	/*
	 * Save song to database both Updating into database and logging 
	 */
	final void saveSongsToDatabase()
	{
		ArrayList<InventoryItem> tracks = pendingSongs;

		if (tracks != null)
		{
			try
			{
                // Each track is updated first and inserted only when no row changed, so a track
                // already stored is not added twice; it is then loaded into the service when the
                // service is bound. An exception on one track ends the loop and leaves the later
                // tracks unsaved.
                for(int i=0; i<pendingSongs.size(); i++)
				{
					Track t = (Track) pendingSongs.get(i);
					int rows = GlobalApplicationData.getSettings().updateRecord(t);
					if (rows == 0)
					{
						GlobalApplicationData.getSettings().saveRecord(t);
					}
					else
					{
                        LogHub.logInfo("VM", "playSongs() song updated into database : name = " + t.getName() + " updated count:" + rows);
					}
                    LogHub.logInfo("Ixtania", "VMESongController" + "****" + "Inserted into database id = " + t.getId());

                    NowPlayingService service = NowPlayingConnection.getInstance(this).getNowPlayingService();
                    if(service!=null)
                    service.loadTrackList(new long[]{t.getId()}, new boolean[1], 0, 2);
				}

            }
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
		
	/*
	 * Clears the now playing queue
	 * 
	 */
	private void clearNowPlaying()
	{
		if (nowPlayingSongs!= null)
		{
			nowPlayingSongs.clear();
		}
		NowPlayingConnection connection = NowPlayingConnection.getInstance(this);
		if (connection != null)
		{
			NowPlayingService nowPlayingService = connection.getNowPlayingService();
			if (nowPlayingService!= null)
			{
				nowPlayingService.setRepeatMode(true);
			}
		}
		// Other listeners learn of the clear through event 314 on notifier 32 with {-1, -1} and
		// through the action_clear_list broadcast.
		Object[] obj = new Object[2];
		obj[0] = -1;
		obj[1] = -1;
		EventHub.getInstance().getNotifier(32).dispatchEvent(314, obj);
		if(VmeNowPlayingEditListActivity.this!=null)
		{
			Intent intent = new Intent("action_clear_list");
			VmeNowPlayingEditListActivity.this.sendBroadcast(intent);
			showFloatingIcon();
		}
	    VmeNotificationManager.getInstance().clearNotification2();
		// loadNowPlayingSongs puts a new list in nowPlayingSongs instead of clearing the old one,
		// so an adapter built on the old list keeps that list.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadNowPlayingSongs();
			}
		});
	}

	/**
	 * Sets the song ids to be loaded.
	 * 
	 * @param songIds
	 *            the new song ids string
	 */
	public void setSongIds(String songIds) {
		this.songIds = songIds;
	}

	/**
	 * Resets nowPlayingSongs and loads the now playing queue in the background.
	 */
	public ArrayList<InventoryItem> loadNowPlayingSongs()
	{
		// The list returned is this new empty one, handed back before LoadTracksTask has run.
		ArrayList<InventoryItem> temp = new ArrayList<InventoryItem>();
		nowPlayingSongs = temp;
			LoadTracksTask t = new LoadTracksTask(this);
			t.execute();
		
		return nowPlayingSongs;
	}

	public ArrayList<InventoryItem> getTracksFromDatabase()
	{
		ArrayList<InventoryItem> tracks = new ArrayList<InventoryItem>();
		try
		{
			DatabaseManager settings = GlobalApplicationData.getSettings();
            NowPlayingService service = null;
            NowPlayingConnection connection = NowPlayingConnection.getInstance(this);
            if (connection != null)
            {
                service = connection.getNowPlayingService();
            }
            if (service != null)
            {
                long[] ids = service.getPlayingIds();
                int sources[] = service.getTrackIndexes();
                if (ids != null && sources != null &&  settings != null)
                {
                    // ids and sources are read by the same index up to getPlaylistSize, so both
                    // arrays must be at least that long. A shorter array throws, and the catch
                    // returns the tracks collected so far. For example, with ids {5, 9} and
                    // sources {0, 1}, the queries are id = 5 with source 0 and then id = 9 with
                    // source 1, and each result is tagged with its index's source.
                    for (int index= 0; index<service.getPlaylistSize(); index++)
                    {
                        Track trackTemp = new Track();
                        trackTemp.setSource(sources[index]);
                        ArrayList<InventoryItem> resultTracks = settings.queryRecords(trackTemp, "id = " + ids[index], null);
                        if (resultTracks != null)
                        {
                            for (int i=0; i<resultTracks.size(); i++)
                            {
                            	Track  t = (Track) resultTracks.get(i);
                            	t.setSource(sources[index]);
                                tracks.add(t);
                            }
                        }
                    }
                }
            }
		}
		catch (Exception e)
		{
            LogHub.logInfo("NPBaseController", " _getTracksFromDatabase() Exception : " + e.getMessage());
			e.printStackTrace();
		}
        LogHub.logInfo("NPBaseController", " _getTracksFromDatabase() Track list size = " + tracks.size());
        return tracks;
	}
	
	public void reloadSongs()
	{
		 LoadMoreTracksTask t = new LoadMoreTracksTask(this);
		 t.execute();
	}
	
	public ArrayList<InventoryItem> getSongsByIds()
	{
		ArrayList<InventoryItem> playList = new ArrayList<InventoryItem>();
		try
		{
			Track t = new Track();
			// Turns the space-separated ids into a SQL list: "3 7 12" gives "id IN (3, 7, 12)". On
			// an exception the method returns the empty list; if the query itself returns null, so
			// does this method.
			String selection = "id IN (" + songIds.replace(" ", ", ")+ ")";
			playList = GlobalApplicationData.getSettings().queryRecords(t, selection, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return playList;
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 11, the add songs screen started in onClick, triggers a reload, and only
		// when it returned RESULT_OK.
		if (requestCode == 11) 
		{
			if (resultCode == RESULT_OK) 
			{
				showLoadingDialog();
				setSongIds(data.getStringExtra("updatedListAfterAdd"));
				reloadSongs();
			}
		}
	}


	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.now_playing_btn_add_all_edit:
				Intent intent = new Intent(this, VMEAddMySongs.class);
				intent.putExtra("Calling Activity", "Edit Now playing Activity");
				startActivityForResult(intent, 11);
			break;
			
			case R.id.now_playing_clear_all:
				clearNowPlaying();
			break;
			case R.id.now_playing_btn_edit_done:
				finish();
			break;
			default:
			break;
		}
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.now_playing_edit_list);
		// loadNowPlayingSongs already sets nowPlayingSongs, so this stores the same list object
		// again.
		nowPlayingSongs = loadNowPlayingSongs();
	}
	
	
	/** show loading dialog*/
	public void showLoadingDialog()
	{
		if(this != null)
		{
			// A dialog is created and shown only when none exists, so repeated calls show a single
			// dialog. hideLoadingDialog clears the field, so the next call makes a new one.
			if(loadingDialog == null)
			{
				loadingDialog = new ProgressBarDialog(VmeNowPlayingEditListActivity.this);
				if (loadingDialog  != null)
				    loadingDialog.showNonCancelable();
			}	
		}
	}
	
	/*** Hide loading dialog*/	
	public void hideLoadingDialog()
	{
		if(VmeNowPlayingEditListActivity.this != null)
		{
            if(loadingDialog != null)
                loadingDialog.hideDialog();
			loadingDialog = null;
		}
	}
}
