/*
 * Backs the curated playlist list in a VMEPlaylistCompilation activity and reacts to hub events.
 * The constructor subscribes to four EventHub notifiers and asks for the playlists. The list
 * itself is filled only in onEvent when event 44 delivers it, after which the activity repopulates
 * on the UI thread. Row buttons go through onClick to ContextMenuController,
 * AddToPlaylistController and the activity's slide menu, with expandedPosition tracking the one
 * row whose menu is open. Player events update the activity's selected track and playlist ids and
 * invalidate the attached PlaylistExpandableAdapter, and destroy unsubscribes and drops the
 * activity.
 */
package com.ixtania.vme.gui.controller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.model.Playlist;
import com.ixtania.vme.request.CuratedPlaylistsRequest;
import com.ixtania.vme.gui.VMEPlaylistCompilation;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;
import java.util.Vector;

public class PlaylistCompilationAdapter extends BaseAdapter implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, EventListener
{
  /**
   * Reset to 0 when event 161 arrives.
   */
  int categoryIndex = 0;
  VMEPlaylistCompilation compilation;
  /**
   * Position of the row whose context menu is open, or -1 when none is; getView lays rows out from
   * it, and the menu icon toggles it.
   */
  private int expandedPosition = -1;
  protected ImageLoader imageLoader = ImageLoader.getInstance();
  /**
   * The adapter invalidated on the UI thread after player events; it may be null, so each use
   * checks it first.
   */
  PlaylistExpandableAdapter listener;
  /**
   * Holds Playlist objects; it stays null until event 44 assigns element 2 of its data, and
   * getCount reports 0 rows while it is null.
   */
  private Vector playlists;
  private Drawable playlistIcon;
  private boolean registered = false;
  
  public PlaylistCompilationAdapter(VMEPlaylistCompilation compilation)
  {
    this.compilation = compilation;
    // Loaded once here and reused in every row's image display options.
    playlistIcon = this.compilation.getResources().getDrawable(R.drawable.playlist_icon);
    // Subscription happens before getPlaylists, which sends a request while the list is null.
    registerEvents();
    getPlaylists();
  }
  
  private void addSongsToPlaylist(ArrayList<MediaItem> songList)
  {
    // A null or empty list does nothing, and so does a call made after destroy has cleared
    // compilation.
    if (songList != null)
    {
      LogHub.logInfo("AddToPlaylist", "VMEPlaylistController.addSongsToPlaylist() songList.size() = " + songList.size());
      if ((songList.size() > 0) && (this.compilation != null))
      {
        AddToPlaylistController addToPlaylistController = new AddToPlaylistController(this.compilation);
        addToPlaylistController.addSongListToPlaylist(songList);
      }
    }
  }
  
  private void registerEvents()
  {
    // Each of the four notifiers gets this listener with the value 1000; unregisterEvents removes
    // the same four, so the two lists must be kept in step.
    EventHub.getInstance().getNotifier(10).addListener(this, 1000);
    EventHub.getInstance().getNotifier(19).addListener(this, 1000);
    EventHub.getInstance().getNotifier(32).addListener(this, 1000);
    EventHub.getInstance().getNotifier(3).addListener(this, 1000);
  }
  
  /**
   * Every branch returns 2, whatever the event. View and adapter updates are posted through the
   * activity's runOnUiThread rather than made directly here.
   */
  @Override
  public int onEvent(int eventId, Object data)
  {
    switch (eventId)
    {
    default:
      return 2;
    // For event 161, categoryIndex goes back to 0 on the UI thread and the rows are redrawn; the
    // event is ignored once destroy has cleared compilation.
    case 161: 
      if (this.compilation != null) {
        this.compilation.runOnUiThread(new Runnable()
        {
          public void run()
          {
            LogHub.logInfo("PlaylistController", "eventNotify() EVENT_CATEGORY_CHANGED received");
            PlaylistCompilationAdapter.this.categoryIndex = 0;
            PlaylistCompilationAdapter.this.notifyDataSetChanged();
          }
        });
      }
      return 2;
    case 44: 
      LogHub.logInfo("EVENT_CURATED_PLAYLISTS_RECEIVED", "EVENT_CURATED_PLAYLISTS_RECEIVED");
      if (data != null)
      {
        // The data is a Vector whose elements 0 and 1 must be numeric strings, because parseInt
        // throws otherwise even though the values are dropped. Its element 2 is the Vector of
        // Playlist objects that replaces the list.
        Vector result = (Vector)data;
        Integer.parseInt((String)result.elementAt(0));
        Integer.parseInt((String)result.elementAt(1));
        playlists = ((Vector)result.elementAt(2));
        // populateListAsync is posted to the UI thread so the activity redraws with the list just
        // assigned.
        this.compilation.runOnUiThread(new Runnable()
        {
          public void run()
          {
            PlaylistCompilationAdapter.this.compilation.populateListAsync();
          }
        });
      }
      return 2;
    // Events 312 and 174 carry two Longs: {42L, 7L} makes track 42 selected and playlist id 7
    // current. A missing element or a wrong type throws, and the catch below logs it.
    case 312: 
    case 174: 
      // data holds the song id and the album id of the track now playing
      Object[] playingIds = (Object[])data;
      if (playingIds != null) {
        try
        {
          this.compilation.setSelectedTrackId(((Long)playingIds[0]).longValue());
          this.compilation.setPlaylistId(((Long)playingIds[1]).longValue());
          if (this.compilation != null)
          {
            this.compilation.runOnUiThread(new Runnable()
            {
              public void run()
              {
                // Skipped when no expandable adapter has been attached through setListener.
                if (PlaylistCompilationAdapter.this.listener != null) {
                  PlaylistCompilationAdapter.this.listener.notifyDataSetInvalidated();
                }
                LogHub.logInfo("VM", "VMEPlaylistController.eventNotify() EVENT_PLAYER_PLAYING activity is not null");
              }
            });
            return 2;
          }
        }
        catch (Exception e)
        {
          LogHub.logInfo("VM", "VMEPlaylistController.eventNotify() EVENT_PLAYER_PLAYING" + e.toString());
          return 2;
        }
        LogHub.logInfo("VM", "VMEPlaylistController.eventNotify() EVENT_PLAYER_PLAYING activity is null");
        return 2;
      }
      return 2;
    // For events 313 and 314, the ids in data, in the same two-Long layout, become current if the
    // mini player's service still reports playing; otherwise both ids are reset to -1. In either
    // case the expandable adapter is invalidated on the UI thread, and any exception, such as a
    // ClassCastException from data, is logged and swallowed.
    case 313: 
    case 314: 
      try
      {
        MiniPlayerController miniPlayerController = MiniPlayerController.getInstance();
        Object[] stoppedIds = (Object[])data;
        if (miniPlayerController.isServicePlaying())
        {
          if (stoppedIds != null)
          {
            this.compilation.setSelectedTrackId(((Long)stoppedIds[0]).longValue());
            this.compilation.setPlaylistId(((Long)stoppedIds[1]).longValue());
          }
        }
        else
        {
          this.compilation.setPlaylistId(-1L);
          this.compilation.setSelectedTrackId(-1L);
        }
        if (this.compilation != null)
        {
          this.compilation.runOnUiThread(new Runnable()
          {
            public void run()
            {
              if (PlaylistCompilationAdapter.this.listener != null) {
                PlaylistCompilationAdapter.this.listener.notifyDataSetInvalidated();
              }
              LogHub.logInfo("VM", "VMEPlaylistController.eventNotify() EVENT_PLAYER_STOPPED Activity is not null");
            }
          });
          return 2;
        }
        LogHub.logInfo("VM", "VMEPlaylistController.eventNotify() EVENT_PLAYER_STOPPED Activity is null");
        return 2;
      }
      catch (Exception e)
      {
        LogHub.logInfo("VM", "VMEPlaylistController.eventNotify() EVENT_PLAYER_STOPPED" + e.toString());
        return 2;
      }
    }
  }
  
  public int getCount()
  {
    // Zero rows while the curated list has not arrived.
    if (this.playlists != null) {
      return this.playlists.size();
    }
    return 0;
  }
  
  public Vector getPlaylists()
  {
    LogHub.logInfo("vmeplaylist", "" + this.playlists);
    // While the list is null, every call sends another CuratedPlaylistsRequest and returns null;
    // the field becomes non-null only through event 44 in onEvent.
    if (this.playlists == null)
    {
      CuratedPlaylistsRequest.getInstance().send();
      return null;
    }
    return this.playlists;
  }
  
  public Object getItem(int position)
  {
    return Integer.valueOf(position);
  }
  
  public long getItemId(int position)
  {
    return position;
  }
  
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View rowView = convertView;
    if (rowView == null) {
      rowView = (ViewGroup)((LayoutInflater)this.compilation.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.playlist_row, null);
    }
    // Guards a row requested while playlists is null; such a row is returned without its contents
    // set.
    if (this.playlists != null)
    {
      Playlist playlist = (Playlist)this.playlists.get(position);
      if (playlist != null)
      {
        ImageView albumImage = (ImageView)rowView.findViewById(R.id.playlist_album_img);
        ImageView menuIcon = (ImageView)rowView.findViewById(R.id.iv_playlist_menu_icon);
        RelativeLayout rightContent = (RelativeLayout)rowView.findViewById(R.id.rightside_content);
        RelativeLayout leftContent = (RelativeLayout)rowView.findViewById(R.id.leftside_content);
        TextView albumName = (TextView)rowView.findViewById(R.id.playlist_album_name);
        ImageView playButton = (ImageView)rowView.findViewById(R.id.iv_play);
        ImageView addToFavButton = (ImageView)rowView.findViewById(R.id.iv_add_to_fav);
        ImageView addToPlaylistButton = (ImageView)rowView.findViewById(R.id.iv_add_to_playlist);
        ImageView shareButton = (ImageView)rowView.findViewById(R.id.iv_share);
        ImageButton facebookButton = (ImageButton)rowView.findViewById(R.id.iv_facebook);
        ImageButton twitterButton = (ImageButton)rowView.findViewById(R.id.iv_twitter);
        ImageButton smsButton = (ImageButton)rowView.findViewById(R.id.iv_shareSMS);
        albumName.setText(playlist.getName());
        // Universal Image Loader loads the image in the background from the playlist's URL, with
        // the preloaded playlist icon passed into Core's display options.
        this.imageLoader.displayImage(playlist.getImageUrl(), albumImage, Core.getInstance().buildDisplayOptions(playlistIcon));
        menuIcon.setImageResource(R.drawable.playlist_cm);
        playButton.setOnClickListener(this);
        addToPlaylistButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        // Re-enables the favourites button that onClick disables after use; without this, recycled
        // rows would stay disabled.
        addToFavButton.setEnabled(true);
        addToFavButton.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
        // Both content halves and the scroll container carry the position because onClick reads
        // the tag of the clicked view's parent.
        rightContent.setTag(Integer.valueOf(position));
        leftContent.setTag(Integer.valueOf(position));
        // A fresh params object is built on each bind; the menu icon sits left and centred on the
        // expanded row, and right and centred when collapsed.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The expanded row shows its context menu and moves the menu icon to the left.
        if (expandedPosition == position)
        {
          leftContent.setVisibility(View.GONE);
          rightContent.setVisibility(View.VISIBLE);
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
          layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
          menuIcon.setLayoutParams(layoutParams);
        }
        else if (leftContent.getVisibility() == View.GONE)
        {
          // Only a recycled row left in the expanded state needs resetting.
          leftContent.setVisibility(View.VISIBLE);
          rightContent.setVisibility(View.GONE);
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
          layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
          menuIcon.setLayoutParams(layoutParams);
        }
        rowView.findViewById(R.id.rl_inside_horizontalScroll).setTag(Integer.valueOf(position));
        rowView.setTag(Integer.valueOf(position));
      }
    }
    return rowView;
  }
  
  public void onClick(View view)
  {
    View parent = (View)view.getParent();
    // Position stays -1 if the parent has no Integer tag, because the failed cast is swallowed.
    int position = -1;
    try
    {
      position = ((Integer)parent.getTag()).intValue();
    }
    catch (Exception e) {}
    int id = view.getId();
    Playlist playlist;
    if (this.playlists != null) {
      playlist = (Playlist)this.playlists.get(position);
    } else {
      playlist = null;
    }
    switch (id)
    {
    // If the playlist's songs are already held, they go to favourites at once; otherwise
    // getPlaylistSongs(22) is called to fetch them. In both cases the playlist is marked loaded
    // and this button stays disabled until getView rebinds the row.
    case R.id.iv_add_to_fav:
      if (playlist != null)
      {
        Vector favouriteSongs = playlist.getSongs();
        if (favouriteSongs != null)
        {
          ArrayList favouriteList = new ArrayList(favouriteSongs);
          ContextMenuController.getInstance().addSongsToFavourites(favouriteList);
        }
        else
        {
          playlist.getPlaylistSongs(22);
          LogHub.logDebug("VME", "VMEPlaylistController.onClick(): iv_add_to_fav: showCancelableProgressBar()");
        }
        playlist.setLoaded(true);
        view.setOnClickListener(null);
        view.setEnabled(false);
      }
      break;
    // Each share action first gives ContextMenuController this activity as its context, then
    // passes the playlist with the code 113.
    case R.id.iv_facebook:
      if (playlist != null)
      {
        ContextMenuController.getInstance().setContext(this.compilation);
        ContextMenuController.getInstance().shareOnFacebook(playlist, 113);
      }
      break;
    case R.id.iv_shareSMS:
      if (playlist != null)
      {
        ContextMenuController.getInstance().setContext(this.compilation);
        ContextMenuController.getInstance().shareBySms(playlist, 113);
      }
      break;
    case R.id.iv_share:
      if (playlist != null)
      {
        ContextMenuController.getInstance().setContext(this.compilation);
        ContextMenuController.getInstance().shareViaIntent(playlist, 113);
      }
      break;
    case R.id.iv_twitter:
      if (playlist != null)
      {
        ContextMenuController.getInstance().setContext(this.compilation);
        ContextMenuController.getInstance().shareOnTwitter(playlist, 113);
      }
      break;
    // Play calls getPlaylistSongs(28) directly and plays only when it returns a non-null Vector,
    // which is copied into an ArrayList for playSongs2.
    case R.id.iv_play:
      if (playlist != null)
      {
        Vector playSongs = playlist.getPlaylistSongs(28);
        if (playSongs != null)
        {
          ContextMenuController.getInstance().setContext(this.compilation);
          ArrayList playList = new ArrayList(playSongs);
          if (playList != null) {
            ContextMenuController.getInstance().playSongs2(playList, true);
          }
        }
      }
      break;
    case R.id.iv_playlist_menu_icon:
      // Keeps at most one menu open. For example, with row 2 open, tapping row 5's icon slides row
      // 2 shut, sets expandedPosition to 5 and slides row 5; tapping row 5 again sets it to -1 and
      // slides row 5 back.
      if ((this.expandedPosition != position) && (this.expandedPosition != -1)) {
        this.compilation.slideContextMenuAt(this.expandedPosition);
      }
      if (this.expandedPosition == position) {
        this.expandedPosition = -1;
      } else {
        this.expandedPosition = position;
      }
      this.compilation.slideContextMenu((View)view.getParent());
      break;
    case R.id.iv_add_to_playlist:
      if (playlist != null)
      {
        // Songs already held go straight to addSongsToPlaylist; otherwise getPlaylistSongs(25) is
        // called, and nothing is added on this tap.
        Vector playlistSongs = playlist.getSongs();
        if (playlistSongs != null)
        {
          addSongsToPlaylist(new ArrayList<MediaItem>(playlistSongs));
          break;
        }
        LogHub.logDebug("VME", "VMEPlaylistController.onClick(): iv_add_to_playlist: showCancelableProgressBar()");
        playlist.getPlaylistSongs(25);
      }
      break;
    default: 
      break;
    }
  }
  
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
  
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
  {
    // The controller is built and not kept; returning true consumes the long press, so no item
    // click follows.
    Playlist playlist = (Playlist)this.playlists.get(position);
    if (playlist != null) {
      new PlaylistLongPressController(this.compilation, playlist);
    }
    return true;
  }
  
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
  
  public void onScrollStateChanged(AbsListView view, int scrollState) {}
  
  /**
   * The attached adapter is the one invalidated after player events in onEvent.
   */
  public void setListener(PlaylistExpandableAdapter listener)
  {
    this.listener = listener;
  }
  
  public void unregisterEvents()
  {
    // Must match the four notifiers subscribed in registerEvents, or this adapter keeps receiving
    // events.
    EventHub.getInstance().getNotifier(10).removeListener(this);
    EventHub.getInstance().getNotifier(19).removeListener(this);
    EventHub.getInstance().getNotifier(32).removeListener(this);
    EventHub.getInstance().getNotifier(3).removeListener(this);
  }
  
  public void destroy()
  {
    // Unsubscribing comes first so events stop arriving before the activity reference is cleared.
    unregisterEvents();
    this.compilation = null;
  }
  
}
