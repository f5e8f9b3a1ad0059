/*
 * Shows a playlist's tracks as list rows and handles every tap, long press and event for them, so
 * one object both binds views and reacts to input. The constructor starts a background load
 * through getTracks; until a load task stores the list in the package-visible tracks field,
 * getCount reports zero rows. getView binds each row and tags the row and its inner containers
 * with the position, and onClick reads that tag from the clicked view's parent to find the track.
 * onEvent, registered on notifier 10 in the constructor, pushes thumbnails and local paths into
 * rows, and release unregisters it and clears the activity and favourite cache.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Playlist;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.request.UserSession;
import com.ixtania.vme.download.DownloadController;
import com.ixtania.vme.gui.VMEMyPlaylistDetailActivity;
import com.ixtania.vme.gui.utils.RatingsCache;
import com.ixtania.vme.gui.utils.ToastHelper;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;
import java.util.Vector;

/*
 * It is both PRESENTATION and INTERACTION controller.
 */
public class MyPlaylistDetailAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, EventListener
{
    /**
     * Its tracklist string is the source of ids for queryPlaylistTracks.
     */
    private Playlist playlist = null;
    /**
     * Space-separated track ids read by queryTracksByIds; setTrackIds writes it just before
     * starting the load that reads it.
     */
    private String trackIds = null;
    
    /**
     * Position of the row whose right-side panel is open, or -1 for none; getView lays rows out
     * from it, and row taps on this position do not enqueue the track.
     */
    private int expandedPosition = -1; 
    
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    
    /**
     * Checked for each bound row to decide whether its favourite button is enabled, and reloaded
     * after tracks are added to favourites.
     */
    private RatingsCache favouriteTracker = new RatingsCache();
    
    /**
     * Package-visible so the load tasks can call updatePanelHeight on it; set to null by release.
     */
    VMEMyPlaylistDetailActivity activity = null;
    /**
     * Null until a load task's onPostExecute stores a list; both tasks write it directly.
     */
    ArrayList<InventoryItem> tracks;
    
    public MyPlaylistDetailAdapter(VMEMyPlaylistDetailActivity activity, Playlist list)
    {
        this.activity = activity;
        this.playlist = list;
        
        // tracks is still null here, so this always starts TracksFromPlaylistTask; its null return
        // value is ignored.
        getTracks();
        
        // The listener is added with the value 1000; release removes it from the same notifier.
        EventHub.getInstance().getNotifier(10).addListener(this, 1000);
    }
    
    /**
     * Copies the items into a new list, casting each to Track, so an item of another type throws
     * ClassCastException; an empty input gives an empty list.
     */
    private ArrayList<com.elveto.playanywhere.data.model.Track> toPlaybackList(ArrayList<InventoryItem> list)
    {
        ArrayList<com.elveto.playanywhere.data.model.Track> playlist = new ArrayList<com.elveto.playanywhere.data.model.Track>();
        int i = 0;
        for (i = 0; i < list.size(); i++)
        {
            playlist.add((com.elveto.playanywhere.data.model.Track) list.get(i));
        }
        return playlist;
    }
    
    /**
     * Wraps one track in a list because the ContextMenuController calls take lists, and sets its
     * context to the activity first; does nothing while tracks is null.
     */
    private void enqueueTrack(int position)
    {
        if(tracks != null)
        {
            Track track = (Track) tracks.get(position);
            
            // TODO: Simplify the interface and eliminate the ArrayList
            ArrayList<com.elveto.playanywhere.data.model.Track> tracks = new ArrayList<com.elveto.playanywhere.data.model.Track>();
            tracks.add(track);
            
            ContextMenuController.getInstance().setContext(activity);
            ContextMenuController.getInstance().enqueueMySongs(tracks);
        }
    }

    
    /**
     * Disables the button when the cache has a rating for the track's id and enables it otherwise,
     * then copies the same flag into the track.
     */
    private void updateFavouriteButton(ImageView favButton, Track track)
    {
        boolean favourite = favouriteTracker.hasRating(track.getId());

        if(favourite)
        {
            favButton.setEnabled(false);
        }
        else 
        {
            favButton.setEnabled(true);
        }
        
        track.setRated(favourite);
    }
    
    /**
     * Returns 3 when a case 81 thumbnail or the activity is null, or its list id does not match;
     * every other path, including caught exceptions and other event codes, returns 2.
     */
    @Override
    public int onEvent(int what, Object extra)
    {
        switch (what) 
        {
            case 81:
            {
                try
                {
                    // Expects an Object[] of {Bitmap, Integer position, Integer list id}; a wrong
                    // type throws and is caught below.
                    Object[] vector = (Object[])extra;
                    Bitmap thumbnail = (Bitmap)vector[0];
                    int position = (Integer)vector[1];
                    int listId = (Integer)vector[2];
                    
                    if (thumbnail != null && activity != null)
                    {
                        // Compares against whatever activity.initSlidingPanel() returns, calling
                        // it once per event.
                        if (listId == activity.initSlidingPanel())
                        {   
                            // A position of -1 refers to no row, so the thumbnail is dropped.
                            if(position != -1)
                            {
                                activity.setItemImage(thumbnail, position);
                            }
                        }
                        else
                        {
                            return 3;
                        } 
                    }
                    else
                    {
                        return 3;
                    }
                }
                catch(Exception e)
                {
                    e.getMessage();
                }
                break;
            }
            case 82:
            {
                // Ignore missing data or if no track list exists 
                if (extra != null && tracks != null)
                {
                    try
                    {
                        // Expects a Vector whose first element is a numeric status string and
                        // whose third is a Vector of UserSession entries; a non-numeric status
                        // throws NumberFormatException, which the outer catch logs.
                        Vector vec = (Vector)extra;
                        int status = Integer.parseInt((String)vec.get(0));
                        if (status == 0)
                        {

                            // At least three elements are needed before index 2 is read.
                            if (vec.size() > 2)
                            {
                                String star = (String)vec.get(1);
                                Vector<UserSession> thumbnails = (Vector)vec.get(2);
                                for (int i = 0; i < thumbnails.size(); i++)
                                {
                                    UserSession us = (UserSession)thumbnails.get(i);        
                                    // Each entry's token is used as the image path and its
                                    // timestamp as the id matched against a track's third-party
                                    // id.
                                    String path = us.getToken();
                                    long id = us.getTimestamp();
                                    int j = 0;
                                    // Linear scan of all tracks per entry, so the work grows with
                                    // entries times tracks.
                                    while(j < tracks.size()) 
                                    {
                                        Track track = (Track)tracks.get(j);
                                        
                                        // A track whose third-party id isn't a number never
                                        // matches.
                                        if (("" + id).equals(track.getThirdPartyId()))
                                        {         
                                            // Stored even when no activity is attached, so the
                                            // next getView for this row loads from the new path.
                                            track.setLocalPath(path);
                                            if (activity != null)
                                            {
                                                // Copied into finals so the anonymous Runnable can
                                                // read them.
                                                final int finalIndex = j;
                                                final String finalPath = path;
                                                // The row's image view is changed inside a Runnable
                                                // posted to the UI thread.
                                                activity.runOnUiThread(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        try 
                                                        {
                                                            if (activity != null && activity.playlistListView != null)
                                                            {
                                                                int first = activity.playlistListView.getFirstVisiblePosition();
                                                                int last = activity.playlistListView.getLastVisiblePosition();
                                                                
                                                                // Only rows currently on screen are refreshed;
                                                                // others pick up the stored path the next time
                                                                // getView binds them.
                                                                if (finalIndex >= first && finalIndex <= last)
                                                                {
                                                                    // Child index is the adapter position minus the
                                                                    // first visible position, e.g. first 5 and index 7
                                                                    // give child 2.
                                                                    View view = activity.playlistListView.getChildAt(finalIndex - first);
                                                                    ImageView iv = view != null ? (ImageView)view.findViewById(R.id.iv_song_image) : null;
                                                                    if (view != null && iv != null)
                                                                    {
                                                                        int imgDefaultResource = R.drawable.thumbnail_blank_50x50;
                                                                        Drawable imgDefault = activity.getResources().getDrawable(imgDefaultResource);
                                                                        imageLoader.displayImage(finalPath, iv, Core.getInstance().buildDisplayOptions(imgDefault));    
                                                                    }
                                                                }
                                                            }
                                                        } 
                                                        catch (Exception e) 
                                                        {
                                                            LogHub.logDebug(
                                                                    "VM", 
                                                                    "VMEMyPlaylistDetailController.eventNotify(): EVENT_THUMBNAIL_URLS_RECEIVED runOnUiThread():" + e.toString()
                                                                    );                                                            
                                                        }
                                                    }
                                                });
                                            }
                                            // Stops at the first matching track, so later tracks
                                            // with the same third-party id keep their old path.
                                            break;
                                        }
                                        j++;
                                    }
                                }
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        LogHub.logDebug(
                                    "VM", 
                                    "VMEMyPlaylistDetailController.eventNotify(): EVENT_THUMBNAIL_URLS_RECEIVED:" + e.toString()
                                    );
                    }
                }
                break;
            }
        }
        return 2;
    }
    
    public void release()
    {
        // Unregistered before the activity is cleared, so no new event is delivered to this
        // adapter after release.
        EventHub.getInstance().getNotifier(10).removeListener(this);
        activity = null;
        favouriteTracker = null;
    }
    
    public void setTrackIds(String trackIds)
    {
        // Must be set before the task starts, since the task reads it from the background thread.
        this.trackIds = trackIds;
        new TracksByIdsTask(this).execute(new Void[0]);
    }
    
    /**
     * Returns null until a load finishes, and each call made while tracks is still null starts
     * another load task.
     */
    public ArrayList<InventoryItem> getTracks()
    {
        if (tracks == null)
        {
            // Load the playlist's tracks in the background
            new TracksFromPlaylistTask(this).execute(new Void[0]);
        }
        
        return tracks;
    }
    
    /*
     * Get the tracks listed in the playlist
     */
    public ArrayList<InventoryItem> queryPlaylistTracks()
    {
        ArrayList<InventoryItem> tracks = new ArrayList<InventoryItem>();
        
        try
        {
            tracks = 
                GlobalApplicationData.getSettings().queryRecords(
                        new Track(), 
                        "id IN (" + toIdList(playlist.getTracklist()) + ")", 
                        null);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        
        return tracks;
    }   
    
    /**
     * Splits on single spaces, skips empty parts and re-emits each part parsed as a long, e.g. "
     * 12  7 3" gives "12, 7, 3"; a non-numeric part throws NumberFormatException.
     */
    private static String toIdList(String ids)
    {
        StringBuilder sb = new StringBuilder();
        for (String part : ids.split(" "))
        {
            if (part.length() == 0)
            {
                continue;
            }
            if (sb.length() > 0)
            {
                sb.append(", ");
            }
            sb.append(Long.parseLong(part));
        }
        return sb.toString();
    }
    
    /**
     * Same query as queryPlaylistTracks but over trackIds; an exception is printed and yields an
     * empty list.
     */
    public ArrayList<InventoryItem> queryTracksByIds()
    {
        ArrayList<InventoryItem> tracks = new ArrayList<InventoryItem>();
        
        try
        {
            tracks = 
                GlobalApplicationData.getSettings().queryRecords(
                        new Track(), 
                        "id IN (" + toIdList(trackIds) + ")", 
                        null);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        
        return tracks;
    }
        
    /**
     * Zero until a load task has stored the list.
     */
    public int getCount()
    {
        int cnt = 0;
        if (tracks != null)
        {
            cnt = tracks.size();
        } 
        return cnt;
    }

    public Object getItem(int pos)
    {
        return tracks != null ? tracks.get(pos) : null;
    }

    public long getItemId(int pos)
    {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Reuses convertView when given one; when there is no track for the position, the view is
     * returned with only its row tag updated.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View vg = convertView;
        if(vg == null)
        {
            LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout's root layout parameters are not applied.
            vg = (ViewGroup)vi.inflate(R.layout.double_text_two_image, null);
        }
        
        Track track = null;
        if (tracks != null)
        {
            track = (Track) tracks.get(position);
        } 
        
        if(track != null)
        {   
            ImageView image = (ImageView)vg.findViewById(R.id.iv_song_image);
            ImageView menuIcon = (ImageView)vg.findViewById(R.id.iv_menu_icon);
    
            LinearLayout songMetadata = (LinearLayout)vg.findViewById(R.id.ll_song_metadata);
            TextView trackTitle = (TextView)vg.findViewById(R.id.tv_song_name);
            TextView artist = (TextView)vg.findViewById(R.id.tv_song_details);
    
            ImageView downloadIcon = (ImageView)vg.findViewById(R.id.iv_download);
            ImageView addtoplaylistIcon = (ImageView)vg.findViewById(R.id.iv_add_to_np);
            ImageView addtofavIcon = (ImageView)vg.findViewById(R.id.iv_add_to_fav);
            // Runs on every bind so a recycled button is re-enabled or disabled for its new track.
            updateFavouriteButton(addtofavIcon, track);    
           
            ImageView playNow = (ImageView)vg.findViewById(R.id.iv_playNow);
            ImageView addtoQueue= (ImageView)vg.findViewById(R.id.iv_addToQueue);
            ImageView share = (ImageView)vg.findViewById(R.id.iv_share);
            ImageButton shareFacebook = (ImageButton)vg.findViewById(R.id.iv_facebook);
            ImageButton shareTwitter = (ImageButton)vg.findViewById(R.id.iv_twitter);
            ImageButton shareSMS = (ImageButton)vg.findViewById(R.id.iv_shareSMS);
            ImageButton callerTune = (ImageButton)vg.findViewById(R.id.iv_callerTune);
           
            trackTitle.setText(track.getName());
            artist.setText(track.getAlbumName());
           
            long trackIdentifier = (track.getThirdPartyId() == null || track.getThirdPartyId().equals("")) ? 0 : Long.parseLong(track.getThirdPartyId());
            
            int imgDefaultResource = R.drawable.thumbnail_blank_50x50;
            Drawable imgDefault = activity.getResources().getDrawable(imgDefaultResource);
            // Loads from the track's local path, with the blank thumbnail shown by default.
            imageLoader.displayImage(track.getLocalPath(), image, Core.getInstance().buildDisplayOptions(imgDefault));
            
            // Row
            image.setOnClickListener(this);
            menuIcon.setOnClickListener(this);
            songMetadata.setOnClickListener(this);
            songMetadata.setOnLongClickListener(this);
            downloadIcon.setOnClickListener(this);
            addtoplaylistIcon.setOnClickListener(this);
            addtofavIcon.setOnClickListener(this);
            playNow.setOnClickListener(this);
            addtoQueue.setOnClickListener(this);
            share.setOnClickListener(this);
            shareFacebook.setOnClickListener(this);
            shareTwitter.setOnClickListener(this);
            shareSMS.setOnClickListener(this);
            callerTune.setOnClickListener(this);
            
            // These positions are also set on the containers below, because onClick reads the tag
            // of the clicked view's parent.
            image.setTag(Integer.valueOf(position));
            menuIcon.setTag(Integer.valueOf(position));
            songMetadata.setTag(Integer.valueOf(position));
            downloadIcon.setTag(Integer.valueOf(position));
            addtoplaylistIcon.setTag(Integer.valueOf(position));
            addtofavIcon.setTag(Integer.valueOf(position));
            share.setTag(Integer.valueOf(position));          
            
            RelativeLayout leftSidetview = (RelativeLayout) vg.findViewById(R.id.leftside_content);
            RelativeLayout rightSidetview = (RelativeLayout) vg.findViewById(R.id.rightside_content);        
            
            // A fresh parameters object each bind, so rules from an earlier layout are not carried
            // over.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // The expanded row hides the left content, shows the right one and pins the menu icon
            // to the left.
            if(expandedPosition == position) {

                leftSidetview.setVisibility(View.GONE);
                rightSidetview.setVisibility(View.VISIBLE);
                
                p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                p.addRule(RelativeLayout.CENTER_VERTICAL);
                menuIcon.setLayoutParams(p);
            }
            else if (leftSidetview.getVisibility() == View.GONE){               
                leftSidetview.setVisibility(View.VISIBLE);
                rightSidetview.setVisibility(View.GONE);
                
                p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                p.addRule(RelativeLayout.CENTER_VERTICAL);  
                menuIcon.setLayoutParams(p);
            } 
            
            leftSidetview.setTag(Integer.valueOf(position));
            rightSidetview.setTag(Integer.valueOf(position));
            
            View rl_inside_horizontalScroll = vg.findViewById(R.id.rl_inside_horizontalScroll);  
            rl_inside_horizontalScroll.setTag(Integer.valueOf(position));
        }
        
        // Set even when no track was bound, since onClick finds rows through this tag.
        vg.setTag(Integer.valueOf(position));
        
        return vg;
    }

    public void onClick(View v)
    {
        // A non-null tag on the parent means the click came from inside a track row; header
        // buttons fall to the else branch.
        View row = (View)v.getParent();
        Object tag = row.getTag();

        if (tag != null)
        {
            int index = ((Integer)row.getTag()).intValue();
            // Assumes tracks is loaded, since a tagged row exists only after a bind with data.
            Track track = (Track) tracks.get(index);
            
            switch (v.getId())
            {
                // Restores the old expanded row's margin before switching, then toggles: with row
                // 2 open, tapping 5 opens 5, and tapping 5 again sets -1.
                case R.id.iv_menu_icon : {
                    if( expandedPosition != index && expandedPosition != -1) {
                        activity.setMiniPlayerBottomMargin(expandedPosition);
                    }
                    
                    expandedPosition = expandedPosition == index ? -1 : index;
                    activity.slideContextMenu((View)v.getParent());
                    break;
                }
                case R.id.iv_download: {
                    if (activity != null && track != null)
                    {
                        DownloadController controller = DownloadController.getInstance(activity);
                        if (controller != null)
                        {
                            controller.queueMySong(track);
                        }
                    }
                    break;
                }
                case R.id.ll_song_metadata: {
                    // A tap on the open row's metadata does nothing.
                    if(index != expandedPosition) {
                        enqueueTrack(index);
                    }
                    break;
                }
                case R.id.iv_playNow: {
                    // TODO: Simplify the interface and eliminate the ArrayList
                    ArrayList<com.elveto.playanywhere.data.model.Track> tracks = new ArrayList<com.elveto.playanywhere.data.model.Track>();
                    tracks.add(track);
                    
                    ContextMenuController.getInstance().setContext(activity);
                    ContextMenuController.getInstance().playMySongs2(tracks, true);
                    break;
                }
                case R.id.iv_addToQueue: {
                    // TODO: Simplify the interface and eliminate the ArrayList
                    ArrayList<com.elveto.playanywhere.data.model.Track> tracks = new ArrayList<com.elveto.playanywhere.data.model.Track>();
                    tracks.add(track);
                    
                    ContextMenuController.getInstance().setContext(activity);
                    ContextMenuController.getInstance().enqueueMySongs(tracks);
                    break;
                }
                case R.id.iv_add_to_fav: {
                    // TODO: Simplify the interface and eliminate the ArrayList
                    ArrayList<com.elveto.playanywhere.data.model.Track> tracks = new ArrayList<com.elveto.playanywhere.data.model.Track>();
                    tracks.add(track);
                    
                    ContextMenuController.getInstance().setContext(activity);
                    boolean result = ContextMenuController.getInstance().addMySongsToFavourites(tracks);
                    // On success the listener is removed and the button disabled for this view
                    // only; getView sets the listener again and derives enabled state from the
                    // reloaded cache when the view is rebound.
                    if(result)
                    {
                        v.setOnClickListener(null);
                        v.setEnabled(false);
                        track.setRated(true);
                    }
    
                    favouriteTracker.reload();
                    break;
                }
                
                case R.id.iv_facebook:
                {
                    if (track != null)
                    {
                        ContextMenuController.getInstance().setContext(activity);
                        ContextMenuController.getInstance().shareOnFacebook(track, 111);
                    }
                    break;
                }
                case R.id.iv_callerTune:
                {
                    if (track != null)
                    {
                        // An empty or missing third-party id is passed as 0.
                        long id = 0;
                        String thumbId = track.getThirdPartyId();
                        if(thumbId != null && !thumbId.equals(""))
                        {
                            id = Long.parseLong(thumbId);
                        }
                        
                        ContextMenuController.getInstance().setContext(activity);
                        ContextMenuController.getInstance().setCallerTune2(track.getName(), track.getLocalPath(), id);
                    }
                    break;
                }
                case R.id.iv_add_to_np: {
                    if (track != null)
                    {
                        LogHub.logInfo("AddToPlaylist", "VMEMyPlaylistDetailController.onClick() My playlist track id = " + track.getId());
                        
                        AddToPlaylistController atplc = new AddToPlaylistController(activity);
                        atplc.addTrackToPlaylist(track);
                    }
                    break;
                }
                case R.id.iv_shareSMS:
                {
                    if (track != null)
                    {
                        ContextMenuController.getInstance().setContext(activity);
                        ContextMenuController.getInstance().shareBySms(track, 111);
                    }
                    break;
                }
                case R.id.iv_share:
                {
                    if (track != null)
                    {
                        ContextMenuController.getInstance().setContext(activity);
                        ContextMenuController.getInstance().shareViaIntent(track, 111);
                    }
                    break;
                }
                // Last case in the switch, so it needs no break.
                case R.id.iv_twitter:
                {
                    if (track != null)
                    {
                        ContextMenuController.getInstance().setContext(activity);
                        ContextMenuController.getInstance().shareOnTwitter(track, 111);
                    }
                }
            }
        }
        else
        {
            // Header buttons carry no row tag and act on the whole list.
            switch(v.getId())
            {
                case R.id.btn_playlistdetail_play:
                {
                    ContextMenuController cmc = ContextMenuController.getInstance();
                    cmc.setContext(activity);
                    
                    // An empty or unloaded list shows a "no songs" toast instead of starting
                    // playback.
                    if (tracks != null && tracks.size() > 0)
                    {
                        ArrayList<com.elveto.playanywhere.data.model.Track> playlist = toPlaybackList(tracks);
                        cmc.playMySongs2(playlist, true);
                    }
                    else
                    {
                        ToastHelper.showToastResource(R.string.lbl_no_songs_in_playlist);
                    }
                    
                    break;
                }
                case R.id.btn_playlistdetail_addtofavourite:
                {
                    // Nothing happens when no playlist is set; otherwise an empty list shows the
                    // toast.
                    if(playlist != null)
                    {
                        if (tracks != null && tracks.size() > 0)
                        {
                            ArrayList<com.elveto.playanywhere.data.model.Track> playlist = toPlaybackList(tracks);
                            if(playlist != null)
                            {
                                ContextMenuController cmc = ContextMenuController.getInstance();
                                cmc.setContext(activity);
                                boolean result = cmc.addMySongsToFavourites(playlist);
                                // On success the header button is disabled and loses its listener.
                                if (result)
                                {
                                   v.setOnClickListener(null);
                                   v.setEnabled(false);
                                }
                            }
                        }
                        else
                        {
                            ToastHelper.showToastResource(R.string.lbl_no_songs_in_playlist);
                        }
                    }
                    break;
                }
                case R.id.btn_playlistdetail_addtoplaylist: 
                {
                    // Uses the whole loaded list as the tracks to add to other playlists.
                    if (tracks != null && tracks.size() > 0)
                    {
                        LogHub.logInfo("AddToPlaylist", "VMEMyPlaylistDetailController.onClick() My playlist track list size = " + tracks.size());

                        if (activity != null)
                        {
                            ArrayList<com.elveto.playanywhere.data.model.Track> playlist = toPlaybackList(tracks);
                            final AddToPlaylistController controller = new AddToPlaylistController(activity);
                            controller.addTracksToPlaylists(playlist);
                        }
                    }
                    else
                    {
                        ToastHelper.showToastResource(R.string.lbl_no_songs_in_playlist);
                    }
                    break;
                }
            }
        }
    }
    
    public void onItemClick(AdapterView<?> l, View v, int position, long id)
    {
        // Same rule as a metadata tap: the expanded row does not enqueue.
        if(position != expandedPosition) {
            enqueueTrack(position);
        }
    }

    /**
     * Opens the long-press dialog for the row's track and always consumes the event.
     */
    public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long arg3)
    {
        if (tracks != null)
        {
            Track track = (Track) tracks.get(position);    
            
            if (track != null) 
            {
                new SongLongPressController(activity, track).showDialog();
            }
        }               
        
        return true;
    }
    
    /**
     * Same dialog as onItemLongClick, but the position comes from the parent's tag; an untagged
     * parent does nothing.
     */
    public boolean onLongClick(View v)
    {
            View row = (View)v.getParent();
            Object tag = row.getTag();
            
            if (tag != null)
            {
                int index = ((Integer)row.getTag()).intValue();
                if (tracks != null)
                {
                    Track track = (Track) tracks.get(index);    
                    
                    if (track != null) 
                    {
                        new SongLongPressController(activity, track).showDialog();
                    }
                }
                
            }
        
        // Returning true consumes the long press, so no click follows it on release.
        return true;
    }
}
