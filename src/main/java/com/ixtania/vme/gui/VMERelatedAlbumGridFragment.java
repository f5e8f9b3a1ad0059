/*
 * Shows a grid of album thumbnails related to one album and content type, with a loading panel and
 * a no-albums message with a refresh button. onCreate builds a RelatedAlbumAdapter, which is
 * handed this fragment and serves as the grid's adapter and its click, long-click and scroll
 * listener, and as the refresh button's click listener. The public UI methods can be called from
 * any thread. Each posts its view changes to the attached activity's UI thread and does nothing
 * once onDetach has cleared the activity. Views are found through getView, which prefers the root
 * view saved in onViewCreated.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.gui.controller.RelatedAlbumAdapter;
import com.ixtania.vme.gui.dialog.CustomDialogBox;

import java.util.ArrayList;

public class VMERelatedAlbumGridFragment extends Fragment {
	
	private final static String TAG = VMERelatedAlbumGridFragment.class.getSimpleName();
	
	/**
	 * Set by the two-argument constructor and read back from the arguments in onCreate, so the
	 * values survive when the system recreates the fragment with the no-argument constructor.
	 */
	private int albumId;
	private int contentType;
	private CustomDialogBox progressDialog = null;
	/**
	 * Saved in onViewCreated and cleared in onDestroyView; getView returns it first.
	 */
	private View rootView;
	/**
	 * Set in onAttach and nulled in onDetach; every UI method checks it before posting to the UI
	 * thread.
	 */
	private Activity activity;
	GridView gridView;	
	/**
	 * Any message rebinds the grid through setupGridView, whatever its payload.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		public boolean handleMessage(Message msg) {
			ArrayList musicList = (ArrayList) msg.obj;
			setupGridView();
			return true;
		}
	});
	RelatedAlbumAdapter adapter;
	
	public VMERelatedAlbumGridFragment(int albumId, int contentType){
		this.albumId = albumId;
		this.contentType = contentType;
		Bundle args = new Bundle();
		args.putInt("albumId", albumId);
		args.putInt("contentType", contentType);
		setArguments(args);
	}

	/**
	 * This adapter is built from the default field values; onCreate replaces it with one built
	 * from the saved arguments.
	 */
	public VMERelatedAlbumGridFragment() {
		adapter = new RelatedAlbumAdapter(this, albumId, contentType);
	}

	/**
	 * Binds only when attached, with a view, a grid and an adapter present. The focused child is
	 * read before setAdapter and refocused afterwards, so focus on a cell is kept across
	 * rebinding.
	 */
	final void setupGridView(){
		Activity act = activity;
		if (act != null) {
			View view = getView();
			if (view != null) {
				gridView = (GridView) view.findViewById(R.id.gv_album_thumbnail);
				if (gridView != null && adapter != null) {
					View focusView = gridView.getFocusedChild();
					gridView.setAdapter(adapter);
					gridView.setOnItemClickListener(adapter);
					gridView.setOnScrollListener(adapter);
					gridView.setOnItemLongClickListener(adapter);
					if (focusView != null) {
						focusView.requestFocus();
					}
				}
			}
		}
	}
	
	
	public int getRelatedAlbumGridId() {
		// Returns 0 when the fragment is not added, since getResources needs an attached host.
		return  (isAdded() ? getResources().getInteger(R.integer.related_album_grid_id) : 0);
	}	
	
		
	public void openAlbum(int albumId){
		if(activity != null){
			Intent intent = new Intent(activity.getBaseContext(), VMEAlbumBaseActivity.class);
			intent.putExtra("id", albumId);
			intent.putExtra("type", 12);
			Core.getInstance().setCurrentItem(albumId, 12);
			// The current activity is finished before the album opens, so back does not return
			// here. Type 12 goes into both the intent and Core; keep the two in step.
			activity.finish();
			startActivity(intent);
		}
	}
	
	
	/**
	 * Updates only a cell that is on screen. The child index is the adapter position minus the
	 * first visible position, so position 14 with first visible 10 gives child 4. Off-screen
	 * positions give a null child and are skipped. A child that is not an ImageView throws, and
	 * the exception is caught and printed.
	 */
	public void setAlbumBitmap(final Bitmap bitmap, final int position){
		if(activity != null){
			activity.runOnUiThread(new Runnable() {
				
				public void run() {
					if (gridView != null) {
						try {
							View v = gridView.getChildAt(position - gridView.getFirstVisiblePosition());
							if (v != null) {
								ImageView imageView = (ImageView) v;
								if (imageView != null) {
								        imageView.setImageDrawable(new BitmapDrawable(bitmap));
								}
							}
		                
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	
	/**
	 * true hides the grid and shows the message with the refresh button wired to the adapter.
	 * false hides loading and the message, shows the grid and unhooks the button. The grid block
	 * and the message block check their views separately.
	 */
	public void setNoAlbumsState(final boolean isStateOn) {
		if(activity != null){
			activity.runOnUiThread(new Runnable() {
				
				public void run() {
					View view = getView();
					if(view != null){
						TextView tv_noAlbums = (TextView) view.findViewById(R.id.tv_msg_no_albums_found);
						Button btn_refresh = (Button) view.findViewById(R.id.btn_album_refresh);
						if(gridView != null){
							if(isStateOn){
								gridView.setVisibility(View.GONE);
							}else{
								hideLoading();
								tv_noAlbums.setVisibility(View.GONE);
								gridView.setVisibility(View.VISIBLE);
							}
						}
						if (tv_noAlbums != null && btn_refresh != null) {
							if(isStateOn){
								tv_noAlbums.setText(R.string.tv_no_albums_msg);
								tv_noAlbums.setVisibility(View.VISIBLE);
								btn_refresh.setVisibility(View.VISIBLE);
								btn_refresh.setOnClickListener(adapter);
							}else{
								tv_noAlbums.setVisibility(View.GONE);
								btn_refresh.setVisibility(View.GONE);
								btn_refresh.setOnClickListener(null);
							}
						}
					}
				}
			});
		}
	}
	
	
	/**
	 * Puts the loading text back into the message view but leaves it hidden.
	 */
	public void resetNoAlbumsMessage() {
		if(activity != null){
			activity.runOnUiThread(new Runnable() {
				
				public void run() {
					View view = getView();
					if(view != null){
						TextView tv_noAlbums = (TextView) view.findViewById(R.id.tv_msg_no_albums_found);
						tv_noAlbums.setText(R.string.tv_loading_msg);
						tv_noAlbums.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	
	public void showLoading(){
		if(activity != null){
			activity.runOnUiThread(new Runnable() {
				
				public void run() {
					View view = getView();
					if(view != null){
						LinearLayout loadingLoayout = (LinearLayout) view.findViewById(R.id.ll_loading);
						if(loadingLoayout != null){
							// bringToFront keeps the panel drawn above the grid.
							loadingLoayout.bringToFront();
							loadingLoayout.setVisibility(View.VISIBLE);
							loadingLoayout.invalidate();
						}
					}
				}
			});	
		}
	}
	
	
	public void hideLoading(){
		if(activity != null){
			activity.runOnUiThread(new Runnable() {
				
				public void run() {
					View view = getView();
					if(view != null){
						LinearLayout loadingLoayout = (LinearLayout) view.findViewById(R.id.ll_loading);
						if(loadingLoayout != null){
							loadingLoayout.setVisibility(View.GONE);
						}
					}
				}
			});	
		}
	}
	
	/**
	 * Refreshes the grid view, if needed.
	 */
	public void refreshGrid(){
		// Any exception is swallowed, including the one from a null grid before setup or after
		// onDestroy.
		try {
			gridView.bringToFront();
			gridView.invalidate();
		} catch (Exception e) {
		}
	}
	
	@Override
	public View getView() {
		View v = rootView;
		if (v != null) {
			return v;
		}
		return super.getView();
	}
	
	
	@Override
	public void onAttach(Activity parentActivity) {
		super.onAttach(parentActivity);
		this.activity = parentActivity;
		Log.d(TAG, "onAttach called on parentActivity = " + activity);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			albumId = getArguments().getInt("albumId");
			contentType = getArguments().getInt("contentType");
		}
		adapter = new RelatedAlbumAdapter(this, albumId, contentType);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.album_grid_fragment, container, false);
	}

	
	@Override
	public void onDestroy() {
		// The adapter's listeners are released and the grid unbound before super. hideLoading only
		// takes effect while the activity is still set, because onDetach runs after onDestroy.
		adapter.unregisterListeners();
		if (gridView != null) {
			gridView.setAdapter(null);
			gridView.setOnItemClickListener(null);
			gridView.setOnScrollListener(null);
			gridView = null;
		}
		hideLoading();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		rootView = null;
		super.onDestroyView();
	}
	
	
	@Override
	public void onDetach() {
		this.activity = null;
		Log.d(TAG, "onDetach called on parentActivity.");
		super.onDetach();
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The root is stored before setupGridView, so getView already returns it. Loading stays
		// visible until a caller hides it.
		this.rootView = view;
		showLoading();
		setupGridView();
	}
}
