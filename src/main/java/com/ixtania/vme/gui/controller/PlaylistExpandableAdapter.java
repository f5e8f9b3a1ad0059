/*
 * Feeds an ExpandableListView whose groups are the curated playlists (each holding Track children)
 * followed by the user's playlists (each holding MediaItem songs), and turns taps on rows and
 * buttons into play, queue, download, share, favourite and add-to-playlist calls on
 * ContextMenuController and related controllers. Every bound view stores its group position, and
 * for song rows its child position too, in view tags; the click handlers read these tags back and
 * resolve the item through getGroup and getChild, so the tag layout and the group ordering must
 * stay in step. Song lists load lazily: when a group has no songs, a request goes out with a
 * numeric request id, and onEvent later routes the reply to the pending action by that same id.
 * The row whose right-side menu is open is kept in selectedGroup and selectedChild and reapplied
 * each time rows are rebound.
 */
package com.ixtania.vme.gui.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;

import com.elveto.playanywhere.data.model.Track;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.model.Playlist;
import com.ixtania.vme.download.DownloadController;
import com.ixtania.vme.gui.VMEPlaylistCompilation;
import com.ixtania.vme.gui.utils.CustomTextView;
import com.ixtania.vme.gui.utils.RatingsCache;
import com.ixtania.vme.gui.utils.ToastHelper;
import com.ixtania.vme.log.LogHub;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Vector;

/**
 * One instance both renders the rows and handles every click, long click, expand, collapse and hub
 * event bound to them, because each binding passes this as the listener.
 */
public class PlaylistExpandableAdapter extends BaseExpandableListAdapter
		implements OnClickListener, OnLongClickListener, OnItemLongClickListener,
		OnGroupCollapseListener, OnGroupExpandListener, EventListener {
	/**
	 * Used for inflating rows and reading resources. Some actions also hand it to
	 * ContextMenuController, while others hand over playlistCompilation instead.
	 */
	private Context context;
	/**
	 * The caller's Vector itself, not a copy. updatePlaylist writes songs into its elements, and
	 * every group position after the curated ones indexes into it.
	 */
	private volatile Vector<Playlist> playlists;
	/**
	 * Host screen. It is posted to as an Activity in giveSongsAndInform, and it supplies the
	 * playing playlist id, the selected track id and the list id used for highlighting and image
	 * events.
	 */
	private VMEPlaylistCompilation playlistCompilation;
	private ExpandableListView listView;

	/**
	 * Row whose right-side song menu is open. A value of -1 in both fields means no menu is open.
	 * showRightSideMenu sets the pair, and the ivMenuRightSong click clears it.
	 */
	private int selectedGroup = -1;
	private int selectedChild = -1;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Attaches itself to the list view and to the event hub before any data exists, then starts
	 * ItemListLoadTask. curatedPlaylists is assigned only after the listeners are attached, and
	 * getGroup and getGroupCount cope with it still being null.
	 */
	public PlaylistExpandableAdapter(Context context,
			ExpandableListView listView, Vector<Playlist> playlists,
			VMEPlaylistCompilation playlistCompilation) {
		super();
		this.context = context;
		this.listView = listView;
		this.playlists = playlists;
		this.playlistCompilation = playlistCompilation;

		listView.setOnGroupCollapseListener(this);
		listView.setOnGroupExpandListener(this);
		listView.setOnItemLongClickListener(this);
		this.registerListeners();

		curatedPlaylists = new ArrayList<com.elveto.playanywhere.data.model.Playlist>();
		
		new ItemListLoadTask(this).execute();
}
 

	private Object groupAt(int position) {
		return this.getGroup(position);
	}

	/**
	 * Renders a double as minutes:seconds text by swapping the decimal point for a colon. A single
	 * digit after the colon gets a trailing zero: 4.5 gives "4.5", then "4:5", and the tail ":5"
	 * has length 2, so the result is "4:50". With 3.25 the tail ":25" has length 3, so the result
	 * stays "3:25".
	 */
	private String formatDecimalTime(double time) {
		String songLength = String.valueOf(time);
		songLength = songLength.replace( ".", ":");
		int index = songLength.indexOf(":");
		String tem = songLength.substring(index);
		if (tem.length() == 2)
			songLength = songLength + "0";
		return songLength;
	}

	private void registerListeners() {
		LogHub.logDebug("VME", "PlaylistExpandableAdapter.registerListeners():");

		// Subscribes to hub notifiers 8 and 10 with this adapter as the listener. Replies then
		// arrive through onEvent.
		EventHub.getInstance().getNotifier(8).addListener(this, 1000);
		EventHub.getInstance().getNotifier(10).addListener(this, 1000);
	}

	 	/**
	 	 * Applies a loaded playlist on the UI thread. If no activity is given, it only logs and
	 	 * the songs are not applied.
	 	 */
	 	private void giveSongsAndInform(final Activity activity,
			final Playlist playlist) {
		if (activity == null) {
			LogHub.logDebug("VM",
					"PlaylistExpandableAdapter.giveSongsAndInform(): Activity is null");
		} else {
			// updatePlaylist and the invalidate call go through runOnUiThread, because Android
			// expects adapter changes seen by a list view to happen on the main thread.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					updatePlaylist(playlist);
					// Makes the list view query counts and views again, so the group that returned
					// 0 children while loading now shows its songs.
					notifyDataSetInvalidated();
					LogHub.logDebug("VM",
							"PlaylistExpandableAdapter.giveSongsAndInform(): removeCancelableProgressBar()");

				}
			});
		}
	}

	/**
	 * If the host is still null, this blocks the calling thread for 1.5 s and then reads the field
	 * again. Both branches end in the same call, so a host that is still null after the wait only
	 * produces the null-activity log.
	 */
	private void giveSongsDelayed(final Playlist playlist) {
		if (this.playlistCompilation == null) {
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				// ignore
			}

			this.giveSongsAndInform(playlistCompilation, playlist);
		} else {
			this.giveSongsAndInform(playlistCompilation, playlist);
		}
	}

	@Override
	public int onEvent(int eventCode, Object data) {
		switch (eventCode) {
		case 32: {
			try {
				LogHub.logDebug("VME",
						"PlaylistExpandableAdapter.eventNotify(): EVENT_REFRESH_PLAYLIST_SONGLIST");

				// Expected layout: element 0 is the Playlist and element 1 is the request id,
				// stored as anything whose toString parses as an int. Any other shape throws and
				// only a log line results.
				Vector<Object> dataVector = (Vector<Object>) data;

				Playlist list = (Playlist) dataVector.get(0);
				int requestId = Integer
						.parseInt(dataVector.get(1).toString());

				// Each request id matches a getPlaylistSongs call in this class. 25 comes from the
				// group add-to-playlist button, 28 from play-all, 22 from group add-to-favourites
				// and 1234 from getChildrenCount. For example, tapping play-all on an unloaded
				// playlist sends 28, and the reply is played by updatePlaylistSongs.
				if (requestId == 25) {
					handleAddToPlaylist(list);
				} else if (requestId == 28) {
					this.updatePlaylistSongs(list);
				} else if (requestId == 22) {
					handleRatedSongs(list);

				} else if (requestId == 1234) {
					this.giveSongsDelayed(list);
				}
			} catch (Exception e) {
				LogHub.logDebug("VM",
						"PlaylistExpandableAdapter.eventNotify() Exception:"
								+ e.toString());
			}

			break;
		}

		case 31:
			if (data != null) {
				break;
			}
			// without data this event falls through to the image handling below
		case 81: {
			try {
				// Expected layout: the cover Bitmap, then an Integer index and an Integer request
				// id. Any other array shape throws inside the try and is only logged.
				Object[] eventData = (Object[]) data;
				Bitmap albumCoverImage = (Bitmap) eventData[0];
				int vmeIndex = ((Integer) eventData[1]).intValue();
				int vmeRequestId = ((Integer) eventData[2]).intValue();

				// Covers belonging to another list are ignored. A null bitmap for this list is
				// also skipped silently.
				if (vmeRequestId != playlistCompilation.getListId())
					return 3;
				if (albumCoverImage != null)
					playlistCompilation.setAlbumImage(albumCoverImage, vmeIndex);
			} catch (Exception e) {
				LogHub.logDebug("VM", e.toString());
			}
			break;
		}
		}
		return 2;
	}
	/**
	 * Matches only among the user playlists, not the curated ones, comparing by id. The first
	 * match has its songs replaced and is selected in the list view. If nothing matches, nothing
	 * happens.
	 */
	public void updatePlaylist(final Playlist changedPlaylist) {
		for (int i = 0; i < playlists.size(); i++) {
			Playlist currentPlaylist = playlists.elementAt(i);
			if (currentPlaylist.getId() == changedPlaylist.getId()) {
				currentPlaylist.setSongs(changedPlaylist.getSongs());
				PlaylistExpandableAdapter.this.selectGroup(listView, i);
				break;
			}
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the MediaItem for user playlists or the Track for curated ones. A null group or
		// a missing song list yields null.
		Object obj = this.getGroup(groupPosition);
		Object child = null;
		if (obj != null&& obj instanceof Playlist) {
			Playlist playlist = (Playlist) obj;
			if (playlist != null) {
				Vector<MediaItem> songs = playlist.getSongs();
				// An out-of-range position yields null rather than throwing, because the size is
				// checked first.
				if (songs != null && songs.size() > childPosition) {
					child = songs.get(childPosition);
				}
			}
		}else if(obj != null ){
				com.elveto.playanywhere.data.model.Playlist pl = (com.elveto.playanywhere.data.model.Playlist)obj;
				ArrayList<Track> tracks = pl.getTracks();
				if(tracks != null && tracks.size() >= childPosition) {
					child = tracks.get(childPosition);
				}
			
		}

		return child;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Positions double as ids, which fits hasStableIds returning false.
		return (long) childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.playlist_expandable_child,
					null);

		}
		
		// Only the first child row carries the playlist-wide controls, so the group buttons are
		// bound there and hidden on every other child.
		if (childPosition == 0) {
			View view = convertView.findViewById(R.id.ll_playlist_controls);
			view.setVisibility(View.VISIBLE);
			this.bindGroupButtons(convertView, groupPosition);
		} else {
			View view = convertView.findViewById(R.id.ll_playlist_controls);
			view.setVisibility(View.GONE);
		}

		Object obj = this.getChild(groupPosition, childPosition);
		String songName = "";
		String songLength = "";
		int sortOrder=0;
		// These placeholders stay in place when the child is null, so such a row shows empty
		// texts.
		long playlistId = -100;
		long songId = -100;
		
		if (obj != null && obj instanceof MediaItem) {
			MediaItem song = (MediaItem) obj;
			// The length text is built from getRating. For example, a rating of 4.5 shows "4:50".
			songLength = formatDecimalTime(song.getRating());
			songName = song.getTitle();
			// The resume position holds the owning playlist's id: the play, queue and play-all
			// paths stamp it with setResumePosition(playlist.getId()) before playing.
			playlistId = song.getResumePosition();
			songId = song.getMediaId();
			sortOrder = song.getSortOrder();
		} else if (obj != null && !(obj instanceof MediaItem)) {

			Track track = (Track) obj;
			songName = track.getName();
			playlistId = track.getPlaylistId();
			// A track without a third-party id gets song id 0.
			songId = (track.getThirdPartyId() == null || track.getThirdPartyId().equals("")) ? 0 : Long.parseLong(track.getThirdPartyId());

		}

		CustomTextView txvSongLength = (CustomTextView) convertView
				.findViewById(R.id.songLength);
		txvSongLength.setText(songLength);

		CustomTextView txvSongName = (CustomTextView) convertView
				.findViewById(R.id.songName);
		txvSongName.setText(songName);

		// Highlights the row of the song that is currently playing
		ImageView ivSongStatus = (ImageView) convertView
				.findViewById(R.id.ivPlayStatus);
		
		// Both ids must match. The same song listed in two playlists is therefore highlighted only
		// in the playlist whose id is the playing one.
		if (playlistId == this.playlistCompilation.getPlaylistId()
				&& songId == this.playlistCompilation.getSelectedTrackId()) {

			txvSongName.setTextColor(Color.WHITE);
			txvSongLength.setTextColor(Color.WHITE);

			ivSongStatus.setImageResource(R.drawable.playlist_pause);
			
			txvSongName.setTypeface(null, Typeface.BOLD);
			txvSongLength.setTypeface(null, Typeface.BOLD);
		} else {
			ivSongStatus.setImageResource(R.drawable.playlist_play);

			txvSongName.setTextColor(Color.GRAY);
			txvSongLength.setTextColor(Color.GRAY);
			
			txvSongName.setTypeface(null, Typeface.NORMAL);
			txvSongLength.setTypeface(null, Typeface.NORMAL);
		}

		// Each control gets the keyed group and child tags, which onClick and getTaggedItem read
		// back.
		bindChildButton(convertView, R.id.ivDownloadIcon, groupPosition,
				childPosition);

		bindChildButton(convertView, R.id.ivPlayStatus, groupPosition,
				childPosition);

		bindChildButton(convertView, R.id.ll_songName, groupPosition,
				childPosition);
		
		bindChildButton(convertView, R.id.ivMenu, groupPosition,
				childPosition);
		
		//the caller tune button is shown only when the sort order is non-zero
		ImageView iv=(ImageView)convertView.findViewById(R.id.ivCallerTune);
		// Track rows leave sortOrder at 0, so curated songs never show this icon. INVISIBLE keeps
		// its space, so the row layout does not shift.
		if(sortOrder ==0){
			iv.setVisibility(View.INVISIBLE);
		}
		else{
			iv.setVisibility(View.VISIBLE);
			bindChildButton(convertView, R.id.ivCallerTune, groupPosition,childPosition);
		}
		
		// The row view itself gets the same keyed tags and this long-click listener.
		convertView.setTag(R.id.TAG_KEY_GROUP, groupPosition);
		convertView.setTag(R.id.TAG_KEY_CHILD, childPosition);
		convertView.setOnLongClickListener(this);

		// The open-menu state is reapplied on every bind, because a recycled row may still show
		// another song's menu. notify is false here so that binding a row does not trigger another
		// data-change pass.
		if (this.selectedGroup == groupPosition) {
			if (this.selectedChild != childPosition) {
				this.hideRightSideMenu(convertView);
			} else {
				showRightSideMenu(convertView.findViewById(R.id.ivMenu), false);
			}
		} else {
			hideRightSideMenu(convertView);
		}
		
		ImageView ivSeparator=(ImageView)convertView.findViewById(R.id.childSeparator);
		// The separator is hidden under the last child only.
		if (isLastChild) {
			ivSeparator.setVisibility(View.GONE);
		}
		else
			ivSeparator.setVisibility(View.VISIBLE);
	
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		Object obj = this.getGroup(groupPosition);
		
		if (obj != null&& obj instanceof Playlist) {
			Playlist playlist = (Playlist) obj;
		
		if (playlist != null) {
			Vector<MediaItem> list = playlist.getSongs();
			
			if (list != null) {
				LogHub.logDebug("VM",
						"PlaylistExpandableAdapter.getChildrenCount(): removeCancelableProgressBar()");
				
				return list.size();
			} else {
				LogHub.logDebug(
						"VM",
						"PlaylistExpandableAdapter.getChildrenCount(): Playlist songs requested:"
								+ playlist.getId());
				
				// Requests the songs with id 1234. The reply goes through onEvent,
				// giveSongsDelayed and updatePlaylist, and the invalidate call then makes this
				// method run again and return the real size. Every call made while songs are still
				// null sends another request.
				playlist.getPlaylistSongs(1234);
				}
			
		}
		}else if(obj != null ){
			com.elveto.playanywhere.data.model.Playlist plist = (com.elveto.playanywhere.data.model.Playlist)obj;
			ArrayList<Track> listTrack=plist.getTracks();
			if(listTrack!=null)
					return listTrack.size();
			else{
				// Curated groups load their tracks through SongListLoadTask with 101, and the
				// group reports 0 children meanwhile.
				new SongListLoadTask(this, 101).execute(plist);
			}
			
		}
		// Also reached while a load is pending, not only for an empty position.
		LogHub.logDebug("VM",
				"PlaylistExpandableAdapter.getChildrenCount(): no playlist at index "
						+ groupPosition + " is not available.");
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		if(curatedPlaylists !=null && (groupPosition < curatedPlaylists.size())){
			return curatedPlaylists.get(groupPosition);
		}
			if(curatedPlaylists !=null && playlists !=null ){
				int playlistGrpPos = groupPosition - curatedPlaylists.size();
				if(playlistGrpPos < playlists.size()){
					return playlists.get(playlistGrpPos);
				}
			}else if(playlists !=null && curatedPlaylists == null){
				if(groupPosition < playlists.size()){
					return playlists.elementAt(groupPosition);
				}
			}
		
		return null;
	}
	
	/**
	 * Created empty in the constructor and package-visible. Its size offsets every user-playlist
	 * position in getGroup.
	 */
	ArrayList<com.elveto.playanywhere.data.model.Playlist> curatedPlaylists;

	@Override
	public int getGroupCount() {
		// curated playlists are listed before the user's playlists
		
			if(playlists != null && curatedPlaylists!=null){
				// This must stay equal to the range getGroup can resolve. For example, 2 curated
				// plus 3 user playlists gives 5 groups.
				return playlists.size() + curatedPlaylists.size();
			}else if(playlists!=null){
				return playlists.size();
			}
			else if(curatedPlaylists!=null){
				return curatedPlaylists.size();
			}else{
				return 0;
			}
			
		
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		// we have to return group position.
		return (long) groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(
					R.layout.playlist_expandable_row, null);

		}
		// Even positions get the dark background and odd ones the light background.
		if (groupPosition % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.playlist_bg_dark);
		} else {
			convertView.setBackgroundResource(R.drawable.playlist_bg_light);
		}
		String strImgUrl = null;
		long playlistId = -100;
		
		CustomTextView txvPlayListName = (CustomTextView) convertView
				.findViewById(R.id.playlist_album_name);
		Object obj = this.getGroup(groupPosition);
					
		if (obj != null&& obj instanceof Playlist) {
			Playlist playlist = (Playlist) obj;
			String albumName = playlist.getName();
			txvPlayListName.setText(albumName);
			// A plain Integer tag rather than the keyed tags. The group cases in onClick and
			// onLongClick read it with v.getTag().
			txvPlayListName.setTag(Integer.valueOf(groupPosition));
			playlistId = playlist.getId();
			strImgUrl = playlist.getImageUrl();

		}else if(obj != null){
			com.elveto.playanywhere.data.model.Playlist pl = (com.elveto.playanywhere.data.model.Playlist)obj;
			String albumName = pl.getName();
			txvPlayListName.setText(albumName);
			txvPlayListName.setTag(Integer.valueOf(groupPosition));
			playlistId = pl.getId();			
		}
		txvPlayListName.setOnClickListener(this);
		// Curated and user playlist ids are compared against the same playing-playlist id. A match
		// turns the name the playing colour at 23dip; every other name is white at 18dip.
		if (playlistId == this.playlistCompilation.getPlaylistId()) {
			txvPlayListName.setTextColor(context.getResources().getColor(
					R.color.txt_playlist_playing));
			txvPlayListName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
		} else {
			txvPlayListName.setTextColor(Color.WHITE);
			txvPlayListName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		}

		ImageView ivPlaylistIcon = (ImageView) convertView
				.findViewById(R.id.iv_playlist_menu_icon);

		ImageView ivPlayAll = (ImageView) convertView
				.findViewById(R.id.album_detail_img_playAll);

		// Expanded groups show the minus icon and hide play-all, because the first child row then
		// carries its own play button.
		if (isExpanded) {
			ivPlaylistIcon
					.setImageResource(R.drawable.icon_add_playlist_minus);
			ivPlayAll.setVisibility(View.GONE);

		} else {
			ivPlaylistIcon
					.setImageResource(R.drawable.icon_add_playlist_plus);
			ivPlayAll.setVisibility(View.VISIBLE);
		}

		ImageView albumImage = null;
		albumImage = (ImageView) convertView
				.findViewById(R.id.playlist_album_img);

		// The cover is only long-clickable. Its plain Integer tag routes it to the group case in
		// onLongClick.
		albumImage.setTag(Integer.valueOf(groupPosition));
		albumImage.setOnLongClickListener(this);

		bindGroupImageButton(convertView, R.id.album_detail_img_playAll,
				groupPosition);
		Drawable d = this.context.getResources().getDrawable(
				R.drawable.thumbnail_blank_80x80);

		// Curated groups leave strImgUrl null. The loader receives display options built around
		// the blank 80x80 thumbnail.
		imageLoader.displayImage(strImgUrl, albumImage, Core.getInstance()
				.buildDisplayOptions(d));

		return convertView;
	}

	/**
	 * Binds the controls bar inside the first child row. All of its buttons carry the plain
	 * group-position tag, so onClick treats them as group actions.
	 */
	private void bindGroupButtons(View parent, int groupPosition) {
		bindGroupImageButton(parent, R.id.iv_play_plylist, groupPosition);
		bindGroupImageButton(parent, R.id.iv_facebook_plylist, groupPosition);
		bindGroupImageButton(parent, R.id.iv_add_to_playlist_plylist,
				groupPosition);
		bindGroupImageButton(parent, R.id.iv_shareSMS_plylist, groupPosition);
		bindGroupImageButton(parent, R.id.iv_share_plylist, groupPosition);

		Object obj = this.getGroup(groupPosition);
		if (obj != null&& obj instanceof Playlist) {
			Playlist playlist = (Playlist) obj;
			// isLoaded is set to true after a successful group add-to-favourites in onClick, so
			// later rebinds keep that button unbound. Curated groups always have it bound.
			if (!playlist.isLoaded()) {
				bindGroupImageButton(parent, R.id.iv_add_to_fav_plylist,
						groupPosition);
			} else {
				unbindGroupButton(parent, R.id.iv_add_to_fav_plylist,
						groupPosition);
			}
		}else if(obj != null ){
			bindGroupImageButton(parent, R.id.iv_add_to_fav_plylist,
						groupPosition);
		}
	}

	//binds the group
	private void bindGroupImageButton(View parent, int id, int groupPosition) {
		ImageView iv = (ImageView) parent.findViewById(id);
		iv.setTag(Integer.valueOf(groupPosition));
		iv.setOnClickListener(this);
		iv.setOnLongClickListener(this);
	}

	/**
	 * Only the click listener is removed. The tag and any long-click listener set earlier stay on
	 * the view.
	 */
	private void unbindGroupButton(View parent, int id, int groupPosition) {
		ImageView iv = (ImageView) parent.findViewById(id);
		iv.setTag(Integer.valueOf(groupPosition));
		iv.setOnClickListener(null);
	}

	/**
	 * Keyed tags let one view carry both positions. getTaggedItem and onClick read them back under
	 * the same keys.
	 */
	private void setGroupChildTags(View iv, int groupPosition, int childPosition) {
		iv.setTag(R.id.TAG_KEY_GROUP, groupPosition);
		iv.setTag(R.id.TAG_KEY_CHILD, childPosition);
	}

	//binds the child
	private void bindChildButton(View parent, int id, int groupPosition,
			int childPosition) {
		View iv = parent.findViewById(id);
		setGroupChildTags(iv, groupPosition, childPosition);
		iv.setOnClickListener(this);
		iv.setOnLongClickListener(this);

	}

	/**
	 * Click only. These buttons live in the right-side menu and are not long-clickable.
	 */
	private void bindSongButton(View parent, int id, int groupPosition,
			int childPosition) {
		ImageView iv = (ImageView) parent.findViewById(id);
		setGroupChildTags(iv, groupPosition, childPosition);
		iv.setOnClickListener(this);
	}

	/**
	 * The menu buttons are rebound each time the menu opens, so their tags always point at the row
	 * currently showing it.
	 */
	private void bindSongControls(View rightContent, int groupPosition,
			int childPosition) {
		bindSongButton(rightContent, R.id.ivMenuRightSong, groupPosition,
				childPosition);
		bindSongButton(rightContent, R.id.ivPlaySong, groupPosition,
				childPosition);
		bindSongButton(rightContent, R.id.ivAddToFavSong, groupPosition,
				childPosition);
		bindSongButton(rightContent, R.id.ivFacebookSong, groupPosition,
				childPosition);
		bindSongButton(rightContent, R.id.ivAddToPlaylistSong, groupPosition,
				childPosition);
		bindSongButton(rightContent, R.id.ivShareSMSSong, groupPosition,
				childPosition);
		bindSongButton(rightContent, R.id.ivShareSong, groupPosition,
				childPosition);
	}

	/**
	 * Opens the menu for the row that holds menuRightSong and records it as the selected row. The
	 * view must carry keyed tags, and its grandparent must be the row layout that contains both
	 * rightside_content and ll_song_controls.
	 */
	private void showRightSideMenu(View menuRightSong, boolean notify) {
		int groupPosition = (Integer) menuRightSong
				.getTag(R.id.TAG_KEY_GROUP);
		int childPosition = (Integer) menuRightSong
				.getTag(R.id.TAG_KEY_CHILD);
		View parent = (View) menuRightSong.getParent().getParent();

		View rightContent = parent.findViewById(R.id.rightside_content);
		bindSongControls(rightContent, groupPosition, childPosition);
		rightContent.setVisibility(View.VISIBLE);
		View toHide = parent.findViewById(R.id.ll_song_controls);
		toHide.setVisibility(View.GONE);
		selectedChild = childPosition;
		selectedGroup = groupPosition;

		// Rebinding every row through getChildView closes any menu still open on another row, so
		// at most the recorded row keeps one open.
		if (notify) {
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Swaps back to the normal song controls. parent must be the row layout.
	 */
	private void hideRightSideMenu(View parent) {

		View rightContent = parent.findViewById(R.id.rightside_content);

		rightContent.setVisibility(View.GONE);
		View toHide = parent.findViewById(R.id.ll_song_controls);
		toHide.setVisibility(View.VISIBLE);
	}

	/**
	 * Resolves the song behind a view bound with keyed tags. A view without them would fail when
	 * unboxing the null tag. Out-of-range positions in user playlists yield null.
	 */
	private Object getTaggedItem(View view) {
		int groupPosition = (Integer) view.getTag(R.id.TAG_KEY_GROUP);
		int childPosition = (Integer) view.getTag(R.id.TAG_KEY_CHILD);
		Object obj = this.getGroup(groupPosition);
		Object song = null;
		if (obj != null&& obj instanceof Playlist) {

		Playlist playlist = (Playlist) obj;
		if (playlist != null) {
			Vector<MediaItem> songs = playlist.getSongs();
			if (songs != null && songs.size() > childPosition) {
				song = songs.elementAt(childPosition);
			}
		}
		}else if(obj != null && curatedPlaylists!=null){
			com.elveto.playanywhere.data.model.Playlist pl  = (com.elveto.playanywhere.data.model.Playlist)obj;
			 song = pl.getTracks().get(childPosition);
		}
		return song;
	}

	private Object getGroupForView(View view) {
		int groupPosition = (Integer) view.getTag(R.id.TAG_KEY_GROUP);
		Object playlist = this.getGroup(groupPosition);
		return playlist;
	}

	/**
	 * Plays one song on its own. The song is first stamped with its playlist id, so getChildView
	 * can highlight it as playing in that playlist only.
	 */
	private void playChildSong(View v) {
		Object song = getTaggedItem(v);

		if (song != null
				&& song instanceof MediaItem
				&& playlistCompilation != null) {
			MediaItem songItem = (MediaItem) song;
			Object group = getGroupForView(v);
			if (group != null && group instanceof Playlist) {
				Playlist playlist = (Playlist) group;
				songItem.setResumePosition(playlist.getId());
				ArrayList<MediaItem> songList = new ArrayList<MediaItem>();

				songList.add(songItem);
				ContextMenuController.getInstance().setContext(playlistCompilation);
				ContextMenuController.getInstance().playSongs2(songList, true);
			}

		}else if(song!=null && playlistCompilation!=null){
			Track trackObj = (Track)song;
			Object group = getGroupForView(v);
			if(group!=null && group instanceof com.elveto.playanywhere.data.model.Playlist){
				com.elveto.playanywhere.data.model.Playlist playlist = (com.elveto.playanywhere.data.model.Playlist)group;
				trackObj.setPlaylistId(playlist.getId());
				ArrayList<Track> lst = new ArrayList<Track>();
				lst.add(trackObj);
				ContextMenuController.getInstance().setContext(playlistCompilation);
				ContextMenuController.getInstance().playMySongs2(lst, true);
			}

		}
	}
	
	/**
	 * Same as playChildSong, but appends the song to the queue instead of playing it at once.
	 */
	private void queueChildSong(View v) {
		Object song = getTaggedItem(v);

		if (song != null && song instanceof MediaItem && playlistCompilation != null) {
			
			MediaItem songItem = (MediaItem) song;
			Object group = getGroupForView(v);
			if (group != null && group instanceof Playlist) {
				Playlist playlist = (Playlist) group;
				songItem.setResumePosition(playlist.getId());
				ArrayList<MediaItem> songList = new ArrayList<MediaItem>();
				songList.add(songItem);
				ContextMenuController.getInstance().setContext(playlistCompilation);
				ContextMenuController.getInstance().enqueueSongs(songList);
			}
		}else if (song != null && playlistCompilation != null) {
			Track trackObj = (Track) song;
			Object group = getGroupForView(v);
			if (group != null && group instanceof com.elveto.playanywhere.data.model.Playlist) {
				com.elveto.playanywhere.data.model.Playlist playlist = (com.elveto.playanywhere.data.model.Playlist) group;
				trackObj.setPlaylistId(playlist.getId());
				ArrayList<Track> lst = new ArrayList<Track>();
				lst.add(trackObj);
				ContextMenuController.getInstance().setContext(playlistCompilation);
				ContextMenuController.getInstance().enqueueMySongs(lst);
			}
		}
	}

	/**
	 * Sends the song to the download queue for its kind. If there is no DownloadController
	 * instance, nothing happens.
	 */
	private void downloadChildSong(View v) {
		Object song = getTaggedItem(v);

		if (song != null
				&& song instanceof MediaItem
				&& playlistCompilation != null) {
			
			MediaItem songItem = (MediaItem) song;
			DownloadController downloadManager = DownloadController
					.getInstance(playlistCompilation);

			if (downloadManager != null) {

				downloadManager.queueVmeSong(songItem);
			}
		} else if (song != null && playlistCompilation != null) {

			Track songItem = (Track) song;
			DownloadController downloadManager = DownloadController
					.getInstance(playlistCompilation);

			if (downloadManager != null) {
				downloadManager.queueMySong(songItem);
			}
		}
	}

	/**
	 * Adds the tagged song to a playlist.
	 **/
	private void addSongToPlaylist(View v) {
		// MediaItem songs go through addSongsToPlaylist, which builds its controller from context,
		// while Tracks build theirs from playlistCompilation.
		Object song = getTaggedItem(v);
		if (song != null
				&& song instanceof MediaItem) {
			
			MediaItem songItem = (MediaItem) song;
			ArrayList<MediaItem> songList = new ArrayList<MediaItem>();
			songList.add(songItem);

			if (songItem != null) {

					addSongsToPlaylist(songList);

			} 
		} else if (song != null) {

			Track songItem = (Track) song;
			ArrayList<Track> songList = new ArrayList<Track>();
			songList.add(songItem);
			AddToPlaylistController mController = new AddToPlaylistController(playlistCompilation);
			mController.addTracksToPlaylists(songList);
		
		}
	}

	/**
	 * Adds the given songs to a playlist.
	 **/
	private void addSongsToPlaylist(ArrayList<MediaItem> songList) {
		// Null or empty lists are ignored, and nothing happens without a host, even though the
		// controller itself is built from context.
		if (songList == null) {
			return;
		}

		LogHub.logInfo("AddToPlaylist",
				"VMEPlaylistController.addSongsToPlaylist() songList.size() = "
						+ songList.size());
		if (songList.size() > 0) {

			if (playlistCompilation != null) {
				
					AddToPlaylistController mController = new AddToPlaylistController(context);
					mController.addSongListToPlaylist(songList);

				
			}
		}
	}

	/**
	 * The numeric argument differs by item kind. MediaItem songs pass 117 and Tracks pass 111,
	 * while the playlist-level shares in onClick pass 113.
	 */
	private void facebookShare(View v) {
		Object song = getTaggedItem(v);

		if (song != null
				&& song instanceof MediaItem) {
			
			MediaItem songItem = (MediaItem) song;
			ContextMenuController.getInstance().setContext(playlistCompilation);
			ContextMenuController.getInstance().shareOnFacebook(songItem, 117);
		} else if (song != null
				) {
			Track songItem = (Track) song;
			ContextMenuController.getInstance().setContext(playlistCompilation);
            ContextMenuController.getInstance().shareOnFacebook(songItem, 111);
		}
	}	

	private void handleCallerTuneSong(View v) {
		// The whole body sits in a try block, so a Track whose third-party id is missing or
		// non-numeric is only logged. The second argument is the thumbnail URL for MediaItem songs
		// and the local path for Tracks.
		try {
			Object song = getTaggedItem(v);
			if(song != null && song instanceof MediaItem){
				MediaItem songItem = (MediaItem) song;
				ContextMenuController.getInstance().setContext(context);
				ContextMenuController.getInstance().setCallerTune2(songItem.getTitle(), songItem.getThumbnailUrl(),songItem.getMediaId());
			}else if(song != null){
				Track trackObj = (Track) song;
				ContextMenuController.getInstance().setContext(context);
				long songId = Long.parseLong(trackObj.getThirdPartyId());
				ContextMenuController.getInstance().setCallerTune2(trackObj.getName(), trackObj.getLocalPath(),songId);
			}

		} catch (Exception e) {
		    LogHub.logError("CuratedPlaylistExpandableAdapter", "CuratedPlaylistExpandableAdapter.handleCallerTuneSong():"+e.toString());
		}
	
		
	}
	/**
	 * Finishes request 25. It copies the loaded songs and hands them to addSongsToPlaylist.
	 */
	private void handleAddToPlaylist(Playlist list) {
		Vector<MediaItem> songs = list.getSongs();
		LogHub.logDebug("VM",
				"PlaylistExpandableAdapter.handle_ACTION_ADD_TO_PLAYLIST(): removeCancelableProgressBar()");

		if (songs != null) {
			ArrayList<MediaItem> songList = new ArrayList<MediaItem>(songs);

			addSongsToPlaylist(songList);

		}
	}
	/**
	 * Finishes request 22. It adds all loaded songs of the playlist to favourites.
	 */
	private void handleRatedSongs(Playlist list) {
		Vector<MediaItem> songs = list.getSongs();
		LogHub.logDebug("VM",
				"PlaylistExpandableAdapter.handle_ACTION_RATE_VME_SONG(): removeCancelableProgressBar()");

		if (songs != null) {
			ArrayList<MediaItem> songList = new ArrayList<MediaItem>(songs);
			ArrayList<MediaItem> songsToAdd = new ArrayList<MediaItem>(songs);
			ContextMenuController.getInstance().setContext(context);

			if (songsToAdd != null) {
				ContextMenuController.getInstance().addSongsToFavourites(songsToAdd);
			}
		}
	}
	//sets the playlist id on every song of the playlist and plays the whole playlist
	private void updatePlaylistSongs(Playlist list) {
		// Finishes request 28.
		Vector<MediaItem> songs = list.getSongs();

		if (songs != null) {
			for (int i = 0; i < songs.size(); i++) {
				((MediaItem) songs.get(i)).setResumePosition(list.getId());
			}
			ArrayList<MediaItem> songList = new ArrayList<MediaItem>(songs);

			ArrayList<MediaItem> songsToPlay = new ArrayList<MediaItem>(songs);
			ContextMenuController.getInstance().setContext(context);

			if (songsToPlay != null) {
				ContextMenuController.getInstance().playSongs2(songsToPlay, true);
			}
		}
	}

	/**
	 * Shares one song through an intent, with the same per-kind code as facebookShare.
	 */
	private void shareSong(View v) {
		Object song = getTaggedItem(v);

		if (song != null
				&& song instanceof MediaItem) {
			
			MediaItem songItem = (MediaItem) song;
			ContextMenuController.getInstance().setContext(playlistCompilation);
			ContextMenuController.getInstance().shareViaIntent(songItem,
					117);
		} else if (song != null
				) {
			Track songItem = (Track) song;
			ContextMenuController.getInstance().setContext(playlistCompilation);
			ContextMenuController.getInstance().shareViaIntent(songItem,
					111);
		}
	}

	/**
	 * Shares one song by SMS, with the same per-kind code as facebookShare.
	 */
	private void shareSongViaSms(View v) {
		Object song = getTaggedItem(v);
		if (song != null
				&& song instanceof MediaItem) {

			MediaItem songItem = (MediaItem) song;
			ContextMenuController.getInstance().setContext(playlistCompilation);
			ContextMenuController
					.getInstance()
					.shareBySms(songItem,
							117);
		} else if (song != null
				) {
			Track songItem = (Track) song;
			ContextMenuController.getInstance().setContext(playlistCompilation);
			ContextMenuController
					.getInstance()
					.shareBySms(songItem,
							111);
		}
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private void selectGroup(ExpandableListView listView, int i) {

		listView.setSelectedGroup(i);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
		case R.id.ivMenu:
			// notify is true so that a menu open on any other row is closed by the rebind.
			showRightSideMenu(v, true);
			break;
		case R.id.ivPlayStatus:
		case R.id.ll_songName: {
			int groupPosition = (Integer) v.getTag(R.id.TAG_KEY_GROUP);
			int childPosition = (Integer) v.getTag(R.id.TAG_KEY_CHILD);
			Object obj = this.getChild(groupPosition, childPosition);
						
			// Tapping the row of the current track pauses playback. Any other song is queued, not
			// played. Only the media id is compared, so the same song in another playlist also
			// pauses.
			if (obj != null && obj instanceof MediaItem) {
				MediaItem song = (MediaItem) obj;
				MiniPlayerController controller = MiniPlayerController.getInstance();

				if (song.getMediaId() == this.playlistCompilation.getSelectedTrackId()) {

					// Pause song
					controller.pausePlayback();

				} else {

					// Queue song
					queueChildSong(v);
				}
			}else if( obj!=null){
				Track track = (Track)obj;
				String id = track.getThirdPartyId();
				// Expects a numeric third-party id. This parse sits outside any try block, so a
				// null or non-numeric id throws out of onClick.
				long trackId = Long.parseLong(id);
				if(trackId == this.playlistCompilation.getSelectedTrackId()){
					MiniPlayerController.getInstance().pausePlayback();
				}else{		
					ArrayList<Track> lst = new ArrayList<Track>();
					lst.add(track);
					ContextMenuController.getInstance().playMySongs2(lst,false);
				}
				
			}
			break;
		}
		case R.id.ivDownloadIcon: {
			downloadChildSong(v);
			break;
		}
		case R.id.ivCallerTune:{
			handleCallerTuneSong(v);
			break;
		}

		case R.id.album_detail_img_playAll:
		case R.id.iv_play_plylist:
		case R.id.playlist_album_name: {
			int groupPosition = (Integer) v.getTag();
			Object obj = this.getGroup(groupPosition);
	
			// User playlists with loaded songs are stamped and played at once. Without songs,
			// request 28 is sent, and updatePlaylistSongs plays the playlist when the reply
			// arrives.
			if (obj != null&& obj instanceof Playlist) {
			Playlist playlist = (Playlist) obj;
			if (playlist != null) {
				Vector<MediaItem> songs = playlist.getSongs();
				if (songs != null) {
					for (int i = 0; i < songs.size(); i++) {
						((MediaItem) songs.get(i)).setResumePosition(playlist
								.getId());
					}
					ContextMenuController.getInstance().setContext(context);

					ArrayList<MediaItem> songList = new ArrayList<MediaItem>(
							songs);
					
					if (songList != null) {
						ContextMenuController.getInstance().playSongs2(songList,
								true);
					}
				} else {
					playlist.getPlaylistSongs(28);
				}
			}
		}else if(obj!=null){
			com.elveto.playanywhere.data.model.Playlist playlist = (com.elveto.playanywhere.data.model.Playlist)obj;
			ContextMenuController.getInstance().setContext(context);
			ArrayList<Track> songList = playlist.getTracks();
			if( songList == null){
				// Curated playlists without tracks load them with SongListLoadTask, passing 100
				// here and 101 in getChildrenCount.
				new SongListLoadTask(this, 100).execute(playlist);
			}else{
				ContextMenuController.getInstance().playMySongs2(songList, true);
			}
			
		}
			break;
		}
		case R.id.iv_facebook_plylist: {
			int groupPosition = (Integer) v.getTag();
			Object obj = this.getGroup(groupPosition);
						
			// Only user playlists can be shared this way. Curated groups get the not-supported
			// toast, and the SMS and intent cases below follow the same rule.
			if (obj != null && obj instanceof Playlist) {
				Playlist playlist = (Playlist) obj;
			if (playlist != null) {
				ContextMenuController.getInstance().setContext(context);
				ContextMenuController.getInstance().shareOnFacebook(playlist, 113);
			}
		}else{
			ToastHelper.showToastResource(R.string.msg_not_supported);
		}
			break;
		}
		case R.id.iv_shareSMS_plylist: {
			int groupPosition = (Integer) v.getTag();
			Object obj = this.getGroup(groupPosition);

			if (obj != null && obj instanceof Playlist) {
				Playlist playlist = (Playlist) obj;
			if (playlist != null) {
				ContextMenuController.getInstance().setContext(context);
				ContextMenuController.getInstance().shareBySms(playlist, 113);
			}
		}else{
			ToastHelper.showToastResource(R.string.msg_not_supported);
		}
			break;
		}
		case R.id.iv_share_plylist: {
			int groupPosition = (Integer) v.getTag();
			Object obj = this.getGroup(groupPosition);

			if (obj != null && obj instanceof Playlist) {
				Playlist playlist = (Playlist) obj;
			if (playlist != null) {
				ContextMenuController.getInstance().setContext(context);
				ContextMenuController.getInstance().shareViaIntent(playlist, 113);
			}
		}else{
			ToastHelper.showToastResource(R.string.msg_not_supported);
		}
			break;
		}
		case R.id.iv_add_to_fav_plylist: {
			int groupPosition = (Integer) v.getTag();
			Object obj = this.getGroup(groupPosition);
			
			if (obj != null && obj instanceof Playlist) {
				Playlist playlist = (Playlist) obj;
				if (playlist != null) {
				
					Vector<MediaItem> songs = playlist.getSongs();
					// added starts as true. When songs are still null, request 22 is sent and the
					// button is disabled, and the playlist marked loaded, at once, before the
					// favourites call actually runs on reply.
					boolean added = true;
					if (songs != null) {
						ArrayList<MediaItem> songList = new ArrayList<MediaItem>(songs);
						added = ContextMenuController.getInstance().addSongsToFavourites(songList);
					} else {
						playlist.getPlaylistSongs(22);
						LogHub.logDebug("VME",
								"PlaylistExpandableAdapter.onClick(): iv_add_to_fav_plylist: showCancelableProgressBar()");
						
					}

					if (added) {
						v.setOnClickListener(null);
						v.setEnabled(false);
						playlist.setLoaded(true);
					}
				}			
		} else if (obj != null) {
				com.elveto.playanywhere.data.model.Playlist playlist = (com.elveto.playanywhere.data.model.Playlist) obj;
							
				ArrayList<Track> tracks = playlist.getTracks();
				if( tracks != null){
					ContextMenuController.getInstance().setContext(context);
					boolean added = ContextMenuController.getInstance().addMySongsToFavourites(tracks);
					if (added) {
					v.setOnClickListener(null);
					v.setEnabled(false);
					}
				
			}
			}

			break;
		}
		case R.id.ivShareSMSSong: {			
			this.shareSongViaSms(v);

			break;
		}
		case R.id.ivShareSong: {
			this.shareSong(v);
			break;
		}

		case R.id.ivMenuRightSong: {
			// Assumes the same row layout as showRightSideMenu: the button's grandparent is the
			// row.
			hideRightSideMenu((View) v.getParent().getParent());

			this.selectedChild = -1;
			this.selectedGroup = -1;
			break;
		}
		case R.id.ivPlaySong: {
			// Same as the row tap, except that a different song is played now instead of queued,
			// and Tracks are played with true rather than false.
			int groupPosition = (Integer) v.getTag(R.id.TAG_KEY_GROUP);
			int childPosition = (Integer) v.getTag(R.id.TAG_KEY_CHILD);
			Object obj = this.getChild(groupPosition, childPosition);

						
			if (obj != null && obj instanceof MediaItem) {
				MediaItem song = (MediaItem) obj;
				MiniPlayerController controller = MiniPlayerController.getInstance();

				if (song.getMediaId() == this.playlistCompilation.getSelectedTrackId()) {

					// Pause song
					controller.pausePlayback();

				} else {

					// Play song
					playChildSong(v);
				}
			}
			else if( obj!=null){
				Track track = (Track)obj;
				String id = track.getThirdPartyId();
				long trackId = Long.parseLong(id);
				if(trackId == this.playlistCompilation.getSelectedTrackId()){
					MiniPlayerController.getInstance().pausePlayback();
				}else{		
					ArrayList<Track> lst = new ArrayList<Track>();
					lst.add(track);
					ContextMenuController.getInstance().playMySongs2(lst,true);
				}
			}
			
			break;
		}
		case R.id.ivAddToFavSong: {
			this.addSongToFavorites(v);
			break;
		}
		case R.id.ivFacebookSong: {
			this.facebookShare(v);
			break;
		}
		case R.id.ivAddToPlaylistSong: {
			this.addSongToPlaylist(v);
			break;
		}

		case R.id.iv_add_to_playlist_plylist: {
			int groupPosition = (Integer) v.getTag();
			Object obj = this.getGroup(groupPosition);
					
			// User playlists without songs send request 25, and handleAddToPlaylist finishes the
			// job on reply. Curated tracks are passed on without a null check.
			if (obj != null&& obj instanceof Playlist) {
				Playlist playlist = (Playlist) obj;
			if (playlist != null) {
				Vector<MediaItem> songs = playlist.getSongs();
				if (songs != null) {
					ArrayList<MediaItem> songList = new ArrayList<MediaItem>(
							songs);

					addSongsToPlaylist(songList);
				} else {
					LogHub.logDebug("VME",
							"PlaylistExpandableAdapter.onClick(): iv_add_to_playlist_plylist: showCancelableProgressBar()");
					
					playlist.getPlaylistSongs(25);
				}
			}
		}else if (obj != null) {
				com.elveto.playanywhere.data.model.Playlist playlist = (com.elveto.playanywhere.data.model.Playlist) obj;
				
				ArrayList<Track> tracks = playlist.getTracks();

				AddToPlaylistController mController = new AddToPlaylistController(context);
				mController.addTracksToPlaylists(tracks);
							
		}
		
			
			break;
		}

		default:
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		int vId = v.getId();

		switch (vId) {
		
		case R.id.ll_songName: {
			
		    // Long-pressing a song name opens the song dialog for either kind of item, as long as
		    // a host exists.
		    Object obj = getTaggedItem(v);
		    if(obj!=null && obj instanceof MediaItem && playlistCompilation!=null){
		    	MediaItem song = (MediaItem)obj;
		    	
		    	SongLongPressController controller = new SongLongPressController(playlistCompilation,song);
		    	controller.showDialog();
		    }else if( obj!= null && playlistCompilation != null ){
		    	Track track = (Track)obj;
		    	SongLongPressController controller = new SongLongPressController(playlistCompilation,track);		
		    	controller.showDialog();
		    }
			
			
			break;
		}
		
		case R.id.playlist_album_img:
		case R.id.playlist_album_name:
		case R.id.album_detail_img_playAll: {
			int groupPosition = (Integer) v.getTag();
			PlaylistLongPressController controller = null;
			Object obj = this.groupAt(groupPosition);
			if (obj != null&& obj instanceof Playlist) {
			Playlist playlist = (Playlist) obj;
			controller = new PlaylistLongPressController(
					playlistCompilation,playlist);
			}
			
			break;
		}
		default:
			break;
		}
		return true;
	}

	
	@Override
	public void onGroupCollapse(int position) {
	}
	
	
	@Override
	public void onGroupExpand(int position) {
	}

	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		int group = ExpandableListView.getPackedPositionGroup(
				this.listView.getExpandableListPosition(position));
		Object obj = group >= 0 ? this.groupAt(group) : null;
		PlaylistLongPressController controller = null;
		if( obj != null && obj instanceof Playlist){
			Playlist playlist = (Playlist)obj;
			if(playlist!=null){
				controller = new PlaylistLongPressController(playlistCompilation,playlist);
			}
			
		}
		
		return true;
	}


	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
		PlaylistExpandableAdapter.this.selectGroup(listView, groupPosition);
	}

	/**
	 * Adds the tagged song to favourites. On success the button is disabled and the item is
	 * flagged: MediaItem songs as favourite, Tracks as rated. On the Track path the new
	 * RatingsCache is reloaded whether or not the add succeeded.
	 */
	private void addSongToFavorites(View v) {
		Object obj = this.getTaggedItem(v);
		if (obj != null
				&& obj instanceof MediaItem) {

			MediaItem songItem = (MediaItem) obj;
			ArrayList<MediaItem> songsToAdd = new ArrayList<MediaItem>();;
			songsToAdd.add(songItem);
			ContextMenuController.getInstance().setContext(playlistCompilation);
			boolean added = ContextMenuController.getInstance().addSongsToFavourites(songsToAdd);
			if (added) {
				v.setOnClickListener(null);
				v.setEnabled(false);
				songItem.setFavorite(true);
			}


		} else if (obj != null ) {
			RatingsCache mRatingsCache = new RatingsCache();
			Track songItem = (Track) obj;
			ArrayList<Track> songsToAdd = new ArrayList<Track>();
			songsToAdd.add(songItem);
			ContextMenuController.getInstance().setContext(playlistCompilation);
			boolean added = ContextMenuController.getInstance().addMySongsToFavourites(songsToAdd);
			if(added){
				v.setOnClickListener(null);
				v.setEnabled(false);	
				songItem.setRated(true);            		
			}
			mRatingsCache.reload();
		}
	}

}
