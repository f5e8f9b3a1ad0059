/*
 * A list adapter and event listener for the "my playlists" fragment. It keeps the loaded
 * playlists, tracks which row has its slide-out menu open (selectedPosition, -1 for none), and
 * routes row clicks to play, edit, delete or open-detail actions. Loading runs through
 * LoadPlaylistTask and playing through PlayPlaylistTask; both tasks read this adapter's
 * package-private fields. The constructor registers with the EventHub notifier and detach
 * unregisters it, so detach must be called when the fragment goes away. Deleting takes two steps:
 * a confirmation dialog is shown first, and the delete only happens when event 151 comes back.
 */
package com.ixtania.vme.gui.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Playlist;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.gui.ErrorDialog;
import com.ixtania.vme.gui.VMEMyPlaylistFragment;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;

public class MyPlaylistAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, EventListener {
	
	/**
	 * Index of the row whose menu is open, or -1 when no menu is open.
	 */
	private int selectedPosition = -1;
	/**
	 * Set by confirmDelete or the delete icon, and read when event 151 arrives.
	 */
	private Playlist playlistToDelete = null;
	
	ArrayList<InventoryItem> playlists;
	
	VMEMyPlaylistFragment fragment;
	Playlist selectedPlaylist;
	
	public MyPlaylistAdapter(VMEMyPlaylistFragment pFragment) {
		fragment = pFragment;
		EventHub.getInstance().getNotifier(15).addListener(this, 1000);
	}
	
	ErrorDialog dialog = null;
	private void showDeleteDialog(){
		// Without a pending playlist no dialog is created, so dialog may still be null when events
		// 151 or 152 arrive.
		if(playlistToDelete!=null){
			//*** PROMT DELETE DIALOG BOX
			dialog = new ErrorDialog(6, this, "Playlist", String.format(fragment.getActivity().getString(R.string.lbl_delete_the_playlist),"'"+playlistToDelete.getName()+"'"), 2);
		}
	}

	/**
	 * Removes the playlist from the in-memory list first, so the fragment redraws without it. Then
	 * setContext runs before deletePlaylist.
	 */
	private void deletePlaylist() {
		playlists.remove(playlistToDelete);
		fragment.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fragment.onPlaylistsLoaded(playlists);
			}
		});
		ContextMenuController.getInstance().setContext(fragment.getActivity());
		ContextMenuController.getInstance().deletePlaylist(playlistToDelete);
	}
	
	@Override
	public int onEvent(int event, Object information) {
		// Events 126 and 129 both start a reload; 151 and 152 answer the delete dialog opened by
		// showDeleteDialog.
		switch (event) {
		
		case 126:
			new LoadPlaylistTask(this).execute();
			break;

		case 129:
			LogHub.logInfo("CM_DATA_SYNC","VMEMyPlaylistController.eventNotify() EVENT_CM_DATA_SYNC_COMPLETE received");
			reloadPlaylists();
			break;
			
		case 151:
			// Assumes dialog was created by an earlier showDeleteDialog call.
			dialog.close2();
			deletePlaylist();
			break;
			
		case 152:
			dialog.close2();
			break;
		}
		// Every event gets the same return value.
		return 2;
	}
	
	public void detach() {
		EventHub.getInstance().getNotifier(15).removeListener(this);
		// Nulling this lets LoadPlaylistTask drop results that arrive after detaching.
		fragment = null;
	}
	
	public void confirmDelete(Playlist playlist){
		playlistToDelete = playlist;
		showDeleteDialog();
	}
	
	public void reloadPlaylists(){
		new LoadPlaylistTask(this).execute();
	}
	
	@Override
	public int getCount() {
		return (playlists != null) ? playlists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the playlist; callers index playlists directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = (ViewGroup) inflater.inflate(R.layout.my_playlist_row, null);
			
		}
		// Assumes each item is a Playlist.
		Playlist playlist = (playlists != null) ? (Playlist) playlists.get(position) : null;
		if (playlist != null) {
			RelativeLayout rlLeftContent = (RelativeLayout) convertView.findViewById(R.id.leftside_content);
			RelativeLayout rlRightContent = (RelativeLayout) convertView.findViewById(R.id.rightside_content);
			ImageView ivMyPlaylistMenuIcon = (ImageView) convertView.findViewById(R.id.iv_my_playlist_menu_icon);
			TextView tvMyPlaylistName = (TextView) convertView.findViewById(R.id.tv_my_playlist_name);
			ImageView ivPlay = (ImageView) convertView.findViewById(R.id.iv_play);
			ImageView ivShare = (ImageView) convertView.findViewById(R.id.iv_share);
			ImageView ivEdit = (ImageView) convertView.findViewById(R.id.iv_edit);
			ImageView ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
			ImageView ivPlaylistMenuIcon = (ImageView) convertView.findViewById(R.id.iv_my_playlist_menu_icon);

			tvMyPlaylistName.setText(playlist.getName());
			ivMyPlaylistMenuIcon.setOnClickListener(this);
			ivPlay.setOnClickListener(this);
			ivShare.setOnClickListener(this);
			ivEdit.setOnClickListener(this);
			ivDelete.setOnClickListener(this);
			// These position tags are read back in onClick through the clicked icon's parent.
			rlRightContent.setTag(position);
			rlLeftContent.setTag(position);

			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			// The open row shows its right-hand actions with the menu icon aligned left. Other
			// rows show the left content with the icon aligned right.
			if (selectedPosition == position) {
				rlLeftContent.setVisibility(View.GONE);
				rlRightContent.setVisibility(View.VISIBLE);

				param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				param.addRule(RelativeLayout.CENTER_VERTICAL);
				ivPlaylistMenuIcon.setLayoutParams(param);

			} else {
				// Only a recycled view that last showed an open menu needs resetting.
				if (rlLeftContent.getVisibility() == View.GONE) {
					rlLeftContent.setVisibility(View.VISIBLE);
					rlRightContent.setVisibility(View.GONE);

					param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					param.addRule(RelativeLayout.CENTER_VERTICAL);
					ivPlaylistMenuIcon.setLayoutParams(param);
				}
			}
		}
		convertView.setTag(position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The clicked icon's parent must be one of the tagged content layouts, or the tag is
		// missing.
		int position = (Integer) ((View) v.getParent()).getTag();
		int id = v.getId();
		Playlist playlist = (Playlist) playlists.get(position);

		switch (id) {
		case R.id.iv_my_playlist_menu_icon:
			// Example: with row 2 open, tapping row 5's icon first slides row 2 closed, then
			// records 5. Tapping row 5 again resets the value to -1.
			if ((selectedPosition != position) && selectedPosition != -1) {
				fragment.slideItemMenu(selectedPosition);
			}
			if (selectedPosition == position)
				selectedPosition = -1;
			else
				selectedPosition = position;

			fragment.slideContextMenu((View) v.getParent());
			break;
		case R.id.iv_play:
			selectedPlaylist = playlist;
			// PlayPlaylistTask reads selectedPlaylist on its background thread, so it must be set
			// before execute.
			new PlayPlaylistTask(this).execute();
			break;
		case R.id.iv_edit:
			fragment.openEditPlaylist(playlist.getId(),playlist.getName());
			break;
		case R.id.iv_delete:
			selectedPosition = -1;
			// The grandparent is the whole row, which is slid closed before the confirmation
			// appears.
			fragment.slideContextMenu((View) v.getParent().getParent());
			playlistToDelete = playlist;
			showDeleteDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		/*
		 * a row whose menu is open doesn't open the playlist detail
		 */
		if ((position != selectedPosition)) {

			LogHub.logInfo("", view.getTag() + "pos: " + position);

			Playlist playlist = (Playlist) playlists.get(position);
			long playlistId = playlist.getId();

			fragment.openPlaylistDetail(playlistId);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
		if(playlists != null){
			Playlist selectedPlaylist = (Playlist) playlists.get(position);
			if (selectedPlaylist != null) {
				new PlaylistLongPressController(fragment, selectedPlaylist,this);
			}
		}
		// Returning true consumes the long press, so no click follows.
		return true;
	}
}
