/*
 * Backs the My Videos grid. It holds the list of stored videos, builds a row view for each one,
 * and opens a video or shows its context menu on a tap, a play-button press or a long press.
 * Loading goes through VideoListLoadTask, which fills videos and ratedVideos from a background
 * load and then has the fragment redraw. Thumbnail URLs and bitmaps arrive later through onEvent.
 * URL events store the URL in each matching video's note field, which getView reads as the image
 * address, and redraw rows on the UI thread. The constructor registers with the event hub, and
 * unregisterListeners undoes that and drops the fragment.
 */
package com.ixtania.vme.gui.controller;

import android.app.Activity;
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.MusicVideo;
import com.elveto.playanywhere.data.model.Rating;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.Videos;
import com.ixtania.vme.request.UserSession;
import com.ixtania.vme.gui.VMEMyVideosFragment;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

public class MyVideosAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, EventListener {

	VMEMyVideosFragment fragment;
	/**
	 * getFocusIndex turns this into an index relative to the favourites model's current start.
	 */
	private int focusPosition = 0;
	/**
	 * VideoListLoadTask replaces this wholesale on the UI thread. It stays null until the first
	 * load finishes, and getCount reports 0 until then.
	 */
	ArrayList<InventoryItem> videos;
	/**
	 * Ratings with a value above 0, from the same load as the videos.
	 */
	ArrayList<InventoryItem> ratedVideos = null;

	private boolean loading = false;
	private int selectedIndex = 0;
	private boolean sortByRating = false;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Passed as the placeholder each time display options are built for a thumbnail.
	 */
	Drawable placeholderThumb;
	private boolean refreshPending = false;
	
	public MyVideosAdapter(VMEMyVideosFragment fragment) {
		this.fragment = fragment;
		this.placeholderThumb = this.fragment.getResources().getDrawable(R.drawable.default_video);
		registerListeners();
	}
	
	/**
	 * A null entry still opens, with id -1, and skips the analytics call.
	 */
	private void playVideoAt(int position){
		MusicVideo video = (MusicVideo) videos.get(position);
		long videoId = -1;
		if (video != null) {
			videoId = video.getId();
			Analytics.getInstance().logVideoPlayed(video.getName(), "My Videos");
		}
		fragment.openVideo(videoId);
	}

	private void bindVideo(MusicVideo video) {
	}

	private void registerListeners() {
		EventHub.getInstance().getNotifier(15).addListener(this, 1000);
		// unregisterListeners removes the same two notifiers.
		EventHub.getInstance().getNotifier(10).addListener(this, 1000);
	}
	
	/**
	 * Time consuming, Should run inside doBackground
	 */
	final ArrayList<InventoryItem> loadVideos() {
		ArrayList<InventoryItem> videoList = null;
		try {
			// Get all my videos
			MusicVideo video = new MusicVideo();
			// Fetches every MusicVideo record, unfiltered and ordered by name. On an exception the
			// method returns null.
			videoList = GlobalApplicationData.getSettings().queryRecords(video, null, "name");
		} catch (Exception we) {
			LogHub.logInfo("MyVideos", "VMEMyVideossController._getVideosFromDatabase() Exception");
			we.printStackTrace();
		}
		return videoList;
	}

	/**
	 * Time consuming, should run in background thread
	 */
	final ArrayList<InventoryItem> loadRatings() {
		ArrayList<InventoryItem> ratingsList = null;
		try {
			// Only positive rating values count as rated.
			String where = "value > 0";
			ratingsList = GlobalApplicationData.getSettings().queryRecords(new Rating(), where, null);
		} catch (Exception we) {
			LogHub.logInfo("MySongs", "VMEMySongsController._getRatingsFromDatabase() Exception");
			we.printStackTrace();
		}
		return ratingsList;
	}
	
	@Override
	public int onEvent(int notifierId, Object data) {
		switch (notifierId) {
			case 129: {
				LogHub.logInfo("CM_DATA_SYNC", "VMEMySongsController.eventNotify() EVENT_CM_DATA_SYNC_COMPLETE received");
				// Starts a reload. The new list reaches the adapter later, through the task's
				// onPostExecute.
				refreshVideos();
				break;
			}
	
			case 82: {
				try {
					// The payload is a Vector: a status string (0 for success), an id and a Vector
					// of UserSession entries. Each entry's token is used as the thumbnail URL and
					// its timestamp as the third-party id to match.
					if (data != null && videos != null) {
						Vector list = (Vector) data;
						if (Integer.parseInt((String) list.get(0)) == 0) {
							if (list.size() > 2) {
								String tid = (String) list.get(1);
								Vector trackList = (Vector) list.get(2);
								final Activity activity;
								if (fragment != null) {
									activity = fragment.getActivity();
								} else {
									activity = null;
								}
								for (int i = 0; i < trackList.size(); i++) {
									UserSession session = (UserSession) trackList.get(i);
									final String url = session.getToken();
									final String id = "" + session.getTimestamp();
	
									// Each entry scans the whole list, so n entries against m
									// videos cost n×m comparisons, and every video with a matching
									// id receives the URL.
									for (int j = 0; j < videos.size(); j++) {
										final MusicVideo video = (MusicVideo) videos.get(j);
										if (id.equals(video.getThirdPartyId())) {
											video.setNote(url);
											final int videoIndex = j;
											if (activity != null) {
												activity.runOnUiThread(new Runnable() {
													public void run() {
														try {
															
															if (fragment != null && fragment.gridView != null) {
																int start = fragment.gridView.getFirstVisiblePosition();
																int end = fragment.gridView.getLastVisiblePosition();
																
																// Only a row that is on screen is redrawn. Rows that
																// are off screen pick up the note when getView next
																// binds them.
																if (videoIndex >= start && videoIndex <= end) {
																	// getChildAt counts from the first visible child.
																	// With rows 10 to 17 on screen, video 12 is child 2.
																	final View view = fragment.gridView.getChildAt(videoIndex - start);
																	final ImageView thumb = view != null ? (ImageView) view.findViewById(R.id.iv_video_image) : null;
																	if (view != null && thumb != null) {
																		imageLoader.displayImage(url, thumb, Core.getInstance().buildDisplayOptions(placeholderThumb));
																	}
																}
															}
														} catch (Exception e) {
															LogHub.logDebug("VM", "VMEMyVideosController.eventNotify():" + "EVENT_THUMBNAIL_URLS_RECEIVED: runOnUiThread():" + e.toString());
														}
													}
												});
											}
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					LogHub.logDebug("VM", "VMEMyVideosController.eventNotify():" + "EVENT_THUMBNAIL_URLS_RECEIVED:" + e.toString());
				}
				break;
			}
			case 81: {
				try {
					// The payload holds a bitmap, its row position and the id of the grid it was
					// made for.
					Object object[] = (Object[]) data;
					Bitmap bitmap = (Bitmap) object[0];
					int position = (Integer) object[1];
					int notifierGridId = (Integer) object[2];
					if (fragment != null && notifierGridId == fragment.getGridId()) {
						if (bitmap != null) {
							fragment.setThumbnail(bitmap, position);
						}
					} else {
						// Thumbnail belongs to another grid; leave the event for other listeners
						return 3;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case 1304: {
				if (data != null) {
					// Each map carries a media_id, matched against album ids, and a file_handle
					// URL. Every video of that album gets the URL as its note, and then the whole
					// grid redraws once on the UI thread.
					ArrayList<Map<String, Object>> urlList = (ArrayList<Map<String, Object>>) data;
					if (urlList != null && urlList.size() > 0) {
						if (videos != null) {
							for (Map map : urlList) {
								long albumId = (Long) map.get("media_id");
								String url = (String) map.get("file_handle");
								for (int i = 0; i < videos.size(); i++) {
									MusicVideo video = (MusicVideo) videos.get(i);
									if (video.getAlbumId() == albumId) {
										video.setNote(url);
									}
								}
							}
							Activity activity = fragment.getActivity();
							if (activity != null) {
								activity.runOnUiThread(new Runnable() {
									public void run() {
										notifyDataSetChanged();
									}
								});
							}
						}
					}
				}
				break;
			}
	
			default:
				break;
		}
		// Handled events return 2. Only a thumbnail for another grid returns 3.
		return 2;
	}

	public void unregisterListeners() {
		EventHub.getInstance().getNotifier(15).removeListener(this);
		EventHub.getInstance().getNotifier(10).removeListener(this);
		// With the fragment cleared, the load task and the two thumbnail handlers that check it
		// skip their UI work.
		fragment = null;
	}

	public void setLoading(boolean value) {
		this.loading = (value);
	}
	
	/**
	 * Returns the current list at once, before the task has replaced it. Callers therefore get the
	 * previous load, or null on the first call.
	 */
	public ArrayList<InventoryItem> refreshVideos() {
		VideoListLoadTask task = new VideoListLoadTask(this);
		task.execute();
		return videos;
	}

	public ArrayList<InventoryItem> getRatedVideos() {
		return ratedVideos;
	}

	/**
	 * For example, focusPosition 25 with the model starting at 20 gives 5. Any exception yields 0.
	 */
	public int getFocusIndex() {
		int index = 0;
		try {
			Videos model = Core.getInstance().getFavouritesModel();
			index = focusPosition - model.getCurrentStart();
		} catch (Exception exception) {
			LogHub.logInfo("VMEMyVideosController", "VMEMyVideosController.getFocusIndex()" + exception.toString());
		}
		return index;
	}
	
	@Override
	public int getCount() {
		return (videos != null) ? videos.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return (videos != null) ? videos.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids change when the list reloads.
		return arg0;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		View vi = arg1;
		if (vi == null) {
			LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.video_list_row, null);
		}
		MusicVideo video = null;
		if (videos != null) {
			video = (MusicVideo) videos.get(position);
		}
		if (video != null) {
			final ImageView icon = (ImageView) vi.findViewById(R.id.iv_video_image); // thumb image
			final ImageButton btnPlay = (ImageButton) vi.findViewById(R.id.video_detail_img_play);
			final LinearLayout llVideoMeta = (LinearLayout) vi.findViewById(R.id.ll_video_metadata);
			final TextView title = (TextView) vi.findViewById(R.id.tv_song_name); // video name
			final TextView btnDetails = (TextView) vi.findViewById(R.id.tv_song_details_bold); // Video full details
			title.setText(video.getName());
			btnDetails.setVisibility(View.GONE);

			if (video.getNote() == null) {
				bindVideo(video);
			}
			// Update image
			imageLoader.displayImage(video.getNote(), icon, Core.getInstance().buildDisplayOptions(placeholderThumb));
			btnPlay.setOnClickListener(this);
			// The position tag lets onClick map the play button back to its video through the
			// button's parent.
			vi.setTag(position);
		}
		return vi;
	}

	@Override
	public void onClick(View arg0) {
		// The play button's direct parent must be the tagged row view, or the tag lookup will not
		// find the position.
		final int position = (Integer) ((View) arg0.getParent()).getTag();
		switch (arg0.getId()) {
			case R.id.video_detail_img_play:
				playVideoAt(position);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		playVideoAt(arg2);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (videos != null) {
			MusicVideo video = (MusicVideo) videos.get(arg2);
			long videoId = (video != null) ? video.getId() : -1;
			if (video != null) {
				VideoContextMenu contextMenu = new VideoContextMenu(fragment, video, videoId);
				contextMenu.showMenu();
			}
		}
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}
}
