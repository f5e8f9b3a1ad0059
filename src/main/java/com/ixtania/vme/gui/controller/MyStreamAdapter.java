/*
 * Lists the user's streams and handles taps on each row's buttons. The constructor subscribes to
 * event group 31 on EventHub. requestStreams sends a GetStreamDetail request, and the reply
 * arrives in onEvent as event 311, which replaces the streams list on the UI thread. getView tags
 * each row and its sub-layouts with the row position; onClick reads that tag from the tapped
 * view's parent to find the MediaItem and hands it to ContextMenuController, DownloadController or
 * AddToPlaylistController. selectedPosition records the one row whose side content is open, and
 * release must be called to drop the event subscription.
 */
package com.ixtania.vme.gui.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.request.GetStreamDetail;
import com.ixtania.vme.download.DownloadController;
import com.ixtania.vme.gui.VMEMyStreamFragment;
import com.ixtania.vme.gui.utils.CustomTextView;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;
import java.util.Vector;

public class MyStreamAdapter extends BaseAdapter implements OnClickListener,
		OnItemClickListener, EventListener {

	/**
	 * Supplies the activity for UI-thread work, inflation and the controllers, and receives the
	 * loading, empty-state, row-refresh and side-toggle calls.
	 */
	private VMEMyStreamFragment fragment;
	private ArrayList<MediaItem> streams;
	/**
	 * -1 means no row has its side content open.
	 */
	private int selectedPosition = -1;
	private Context context;

	public MyStreamAdapter(VMEMyStreamFragment fragment, Context context) {
		this.fragment = fragment;
		// Because it registers here, each adapter stays attached to the hub from construction
		// until release is called.
		registerListener();

		this.context = context;
	}

	// listen to the stream event group (31)
	private void registerListener() {
		EventHub.getInstance().getNotifier(31)
				.addListener(this, 500);

	}

	private void unregisterListener() {
		EventHub.getInstance().getNotifier(31)
				.removeListener(this);
	}

	@Override
	public int onEvent(int eventType, Object data) {
		switch (eventType) {
		// my streams received
		case 311:
			try {
				DebugLog.log("MyStream",
						"MyStreamController.eventNotify() EVENT_MYSTREAMS_RECEIVED");
				if (data != null) {
					// hide loading
					fragment.hideLoading();

					// A non-Vector payload, a non-numeric code or a wrong element type throws from
					// here on and is only logged by the catch below; the loading indicator is
					// already hidden by then.
					Vector<?> vc = (Vector<?>) data;
					int resposnseCode = Integer.parseInt((String) vc.elementAt(0));
					// Only code 0 changes the list; any other code keeps the streams already
					// shown.
					switch (resposnseCode) {
					// request succeeded
					case 0:

						final Vector<MediaItem> vecStremas = (Vector<MediaItem>) vc
								.elementAt(2);
						// The list and its views change on the UI thread, as Android requires.
						fragment.getActivity().runOnUiThread(new Runnable() {
							public void run() {
								// streams is replaced only when the reply holds items; otherwise
								// only the empty state is switched on.
								if (vecStremas != null && vecStremas.size() != 0) {
									// Copying into a new ArrayList separates the adapter's list
									// from the Vector carried by the event.
									streams = new ArrayList<MediaItem>(vecStremas);
									// update empty form
									fragment.updateEmptyState(false);
								} else {
									fragment.updateEmptyState(true);
								}
								notifyDataSetChanged();
							}
						});

						break;

					}
				}

			} catch (Exception e) {
				DebugLog.log("MyStream",
						"MyStreamController.eventNotify() Exception : " + e);
			}
			return 2;

		}
		return 2;

	}

	/**
	 * Nothing comes back here; the reply arrives later as event 311 in onEvent.
	 */
	public void requestStreams() {
		GetStreamDetail gsd = new GetStreamDetail();
		gsd.send();
	}

	public void release() {
		unregisterListener();
	}

	@Override
	public int getCount() {
		return streams != null ? streams.size() : 0;

	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View newView;
		// Rows are recycled, so listeners and the title are set again on every call: a reused view
		// may have shown another position.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) fragment.getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			newView = (ViewGroup) inflater.inflate(
					R.layout.my_stream_list_row, null);
		} else {
			newView = convertView;
		}

		if (streams != null) {
			MediaItem mediaItem = streams.get(position);
			if (mediaItem != null) {

				// Menu Button
				ImageView menu = (ImageView) newView
						.findViewById(R.id.iv_my_songs_menu_icon);
				if (menu != null) {
					menu.setOnClickListener(this);
				}
				// Play Now Button
				ImageView playNow = (ImageView) newView
						.findViewById(R.id.iv_playNow);
				if (playNow != null) {
					playNow.setOnClickListener(this);
				}
				// Add to Queue Button
				ImageView addToQueue = (ImageView) newView
						.findViewById(R.id.iv_addToQueue);
				if (addToQueue != null) {
					addToQueue.setOnClickListener(this);
				}

				// Download Button
				ImageView download = (ImageView) newView
						.findViewById(R.id.iv_download);
				if (download != null) {
					download.setOnClickListener(this);
				}

				// Add to Now Playing Button
				ImageView addToNowPlaying = (ImageView) newView
						.findViewById(R.id.iv_add_to_np);
				if (addToNowPlaying != null) {
					addToNowPlaying.setOnClickListener(this);
				}

				// Add to Favourite Button
				ImageView addToFavourite = (ImageView) newView
						.findViewById(R.id.iv_add_to_fav);
				if (addToFavourite != null) {
					// Re-enabled on each bind because a successful favourite tap disables this
					// button, and a recycled view would otherwise stay disabled for another
					// stream.
					addToFavourite.setEnabled(true);
					addToFavourite.setOnClickListener(this);
				}

				// Add to share Button
				ImageView share = (ImageView) newView
						.findViewById(R.id.iv_share);
				if (share != null) {
					share.setOnClickListener(this);
				}

				// Facebook Button
				ImageButton facebook = (ImageButton) newView
						.findViewById(R.id.iv_facebook);
				if (facebook != null) {
					facebook.setOnClickListener(this);
				}

				// Twitter Button
				ImageButton twitter = (ImageButton) newView
						.findViewById(R.id.iv_twitter);
				if (twitter != null) {
					twitter.setOnClickListener(this);
				}

				// Share SMS Button
				ImageButton share_sms = (ImageButton) newView
						.findViewById(R.id.iv_shareSMS);
				if (share_sms != null) {
					share_sms.setOnClickListener(this);
				}

				// caller tune Button
				ImageButton callerTune = (ImageButton) newView
						.findViewById(R.id.iv_callerTune);
				if (callerTune != null) {
					callerTune.setOnClickListener(this);
				}

				CustomTextView txtViewTitle = (CustomTextView) newView
						.findViewById(R.id.tv_my_stream_title);
				if (txtViewTitle != null) {
					txtViewTitle.setText(mediaItem.getTitle());
				}

				RelativeLayout leftSide = (RelativeLayout) newView
						.findViewById(R.id.leftside_content);
				RelativeLayout rightSide = (RelativeLayout) newView
						.findViewById(R.id.rightside_content);
				leftSide.setTag(Integer.valueOf(position));
				rightSide.setTag(Integer.valueOf(position));
				LayoutParams viewParams = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// The selected row shows its right-side content, with the menu icon moved to the
				// left edge. A row still showing right-side content from an earlier selection is
				// switched back to the left side, with the icon on the right. Any other row is
				// left as it is.
				if (selectedPosition == position) {
					leftSide.setVisibility(View.GONE);
					rightSide.setVisibility(View.VISIBLE);
					viewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					viewParams.addRule(RelativeLayout.CENTER_VERTICAL);
					menu.setLayoutParams(viewParams);

				} else if (leftSide.getVisibility() == View.GONE) {
					leftSide.setVisibility(View.VISIBLE);
					rightSide.setVisibility(View.GONE);
					viewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					viewParams.addRule(RelativeLayout.CENTER_VERTICAL);
					menu.setLayoutParams(viewParams);
				}

			}
		}

		// Horizontal scroller
		View rl_horizontalScroller = newView
				.findViewById(R.id.rl_inside_horizontalScroll);
		if (rl_horizontalScroller != null) {
			rl_horizontalScroller.setTag(Integer.valueOf(position));
		}

		// Every button handled in onClick must sit directly inside one of the views tagged here
		// (row, scroller or side layout), since onClick reads the Integer tag of the button's
		// parent.
		newView.setTag(Integer.valueOf(position));
		return newView;
	}

	@Override
	public void onClick(View v) {
		// Row index taken from the Integer tag that getView set on the button's parent.
		int index = (Integer) ((View) v.getParent()).getTag();
		MediaItem mediaItem = streams.get(index);

		switch (v.getId()) {
		case R.id.iv_playNow:
			ArrayList<MediaItem> items6 = new ArrayList<MediaItem>();
			items6.add(mediaItem);

			ContextMenuController.getInstance().setContext(fragment.getActivity());
			ContextMenuController.getInstance().playSongs2(items6, true);

			break;

		case R.id.iv_addToQueue:
			ArrayList<MediaItem> items1 = new ArrayList<MediaItem>();
			items1.add(mediaItem);

			ContextMenuController.getInstance().setContext(fragment.getActivity());
			ContextMenuController.getInstance().enqueueSongs(items1);

			break;

		case R.id.iv_download:

			if (fragment.getActivity() != null && mediaItem != null) {
				DownloadController dc = DownloadController.getInstance(fragment
						.getActivity());
				if (dc != null) {
					dc.queueVmeSong(mediaItem);
				}
			}

			break;

		case R.id.iv_add_to_np:
			if (mediaItem != null && fragment != null) {
				LogHub.logInfo("AddToPlaylist",
						"MyStreamController.onClick() song id = "
								+ mediaItem
										.getMediaId());
				new AddToPlaylistController(fragment.getActivity())
						.addSongToPlaylist(mediaItem);
			}

			break;

		case R.id.iv_add_to_fav:
			ArrayList<MediaItem> items2 = new ArrayList<MediaItem>();
			items2.add(mediaItem);

			ContextMenuController.getInstance().setContext(fragment.getActivity());
			// The button is disabled and the item marked as favourite only when
			// addSongsToFavourites reports success, so a failed attempt can be tapped again.
			if (ContextMenuController.getInstance().addSongsToFavourites(items2)) {
				v.setOnClickListener(null);
				v.setEnabled(false);
				mediaItem.setFavorite(true);

			}

			break;
		case R.id.iv_share:

			if (mediaItem != null) {
				ContextMenuController.getInstance().setContext(fragment.getActivity());
				final int popStack = 117;
				ContextMenuController.getInstance().shareViaIntent(mediaItem,
						popStack);

			}
			break;

		case R.id.iv_facebook:

			if (mediaItem != null) {
				ContextMenuController.getInstance().setContext(fragment.getActivity());
				final int popStack = 117;
				ContextMenuController.getInstance()
						.shareOnFacebook(mediaItem, popStack);

			}
			break;

		case R.id.iv_twitter:

			if (mediaItem != null) {
				ContextMenuController.getInstance().setContext(fragment.getActivity());
				final int popStack = 117;
				ContextMenuController.getInstance().shareOnTwitter(mediaItem, popStack);

			}
			break;

		case R.id.iv_shareSMS:

			if (mediaItem != null) {
				ContextMenuController.getInstance().setContext(fragment.getActivity());
				final int popStack = 117;
				ContextMenuController.getInstance().shareBySms(mediaItem, popStack);

			}
			break;
		case R.id.iv_callerTune:
			if (mediaItem != null) {
				ContextMenuController.getInstance().setContext(fragment.getActivity());
				ContextMenuController.getInstance().setCallerTune2(mediaItem.getTitle(),
						mediaItem.getThumbnailUrl(), mediaItem.getMediaId());

			}
			break;

		case R.id.iv_my_songs_menu_icon:

			// Example: with row 2 open, tapping row 5's menu passes 2 to fragment.refreshItem and
			// sets selectedPosition to 5. Tapping row 5's menu again sets it back to -1. In both
			// cases toggleSideContent flips the tapped row's layout.
			if (selectedPosition != index && selectedPosition != -1) {
				fragment.refreshItem(selectedPosition);
			}
			if (selectedPosition == index) {
				selectedPosition = -1;
			} else {
				selectedPosition = index;
			}
			fragment.toggleSideContent((View) v.getParent());

			break;

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		try {
			// Positions outside the current list are logged and ignored. While streams is still
			// null, the size call throws and ends in the catch below.
			if (position < 0 || position >= streams.size()) {
				DebugLog.log("MyStream",
						"MyStreamController.onItemClick() invalid stream position");
				return;
			}

			MediaItem mediaItem = streams.get(position);
			// Tapping the row whose side content is open does nothing. Any other row's stream is
			// queued, using the context given to the constructor.
			if (mediaItem == null || position == selectedPosition) {
				return;
			}

			DebugLog.log("MyStream",
					"MyStreamController.onItemClick() stream id = "
							+ mediaItem.getMediaId() + " : title = "
							+ mediaItem.getTitle());

			ArrayList<MediaItem> items3 = new ArrayList<MediaItem>();
			items3.add(mediaItem);

			ContextMenuController.getInstance().setContext(context);
			ContextMenuController.getInstance().enqueueSongs(items3);

		} catch (Exception e) {
			DebugLog.log("MyStream",
					"MyStreamController.onItemClick() Exception : " + e);

			if (AppConfig.debug) {
				e.printStackTrace();
			}
		}

	}

}
