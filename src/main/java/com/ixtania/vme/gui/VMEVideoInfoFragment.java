/*
 * Shows the details of one video and wires its action buttons to a VideoInfoController. The id and
 * type are stored in the fragment arguments, so onCreate can rebuild the controller after the
 * system recreates the fragment with the empty constructor, and then it submits the current video.
 * The controller can call requestUpdate from any thread. The Handler, bound to the looper of the
 * thread that created the fragment, then runs bindVideoInfo. bindVideoInfo fills a label only when
 * its field has a value, and it shows the loading overlay when no field has one.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtania.vme.R;
import com.ixtania.vme.model.Video;
import com.ixtania.vme.gui.controller.VideoInfoController;

public class VMEVideoInfoFragment extends Fragment {

	final private static String TAG = VMEVideoInfoFragment.class.getSimpleName();

	private int videoId;
	private int videoType;

	private Activity parentActivity;
	private VideoInfoController controller;

	/**
	 * The message content is ignored, so any message, including the empty one from requestUpdate,
	 * causes a full rebind.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message arg0) {
			bindVideoInfo();
			return true;
		}
	});

	/**
	 * Used by the system to recreate the fragment; onCreate then builds the controller from the
	 * arguments the two-argument constructor stored.
	 */
	public VMEVideoInfoFragment() {
		super();
	}

	public VMEVideoInfoFragment(int videoId, int videoType) {
		super();

		this.videoId 	= videoId;
		this.videoType	= videoType;
		Bundle args = new Bundle();
		args.putInt("videoId", videoId);
		args.putInt("videoType", videoType);
		setArguments(args);

		// The controller is created here as well, so onCreate finds it non-null and does not build
		// a second one for the same instance.
		controller = new VideoInfoController(VMEVideoInfoFragment.this, this.videoId, this.videoType);
	}

	private void setupShareButton() {
		// This runs before the video is checked, so the share button works even when no video has
		// arrived yet.
		View view = this.getView();
		if (null != view) {
			ImageButton shareButton = (ImageButton) view.findViewById(R.id.btn_video_info_share);
			if(null != shareButton){
				shareButton.setOnClickListener(controller);
			}
		}
	}


	/**
	 * This is called from onViewCreated and from the handler, and it needs the view. Labels are
	 * only ever switched to VISIBLE here, so a later call with an empty field leaves the earlier
	 * text in place.
	 */
	final void bindVideoInfo() {
		if (null !=VMEVideoInfoFragment.this.controller) {
			boolean infoFound = false;
			setupShareButton() ;
			Video currentVideo = controller.getCurrentVideo();
			View view = this.getView();
			if (null != view) {
				TextView title 				= (TextView) view.findViewById(R.id.tv_title);
				TextView movieName 			= (TextView) view.findViewById(R.id.tv_movie_name);
				TextView musicDirector 		= (TextView) view.findViewById(R.id.music_dir_label);
				TextView language 			= (TextView) view.findViewById(R.id.lang_label);
				TextView lyrics 			= (TextView) view.findViewById(R.id.lyrics_label);
				TextView releaseYear 		= (TextView) view.findViewById(R.id.release_year_label);
				TextView actor 				= (TextView) view.findViewById(R.id.actor_label);

				if (currentVideo != null) {
					//set the Video Information into the labels.

					if (null != currentVideo.getTitle() && ! currentVideo.getTitle().equals("")) {
						// Each label is its string resource, then a space, then the value. A title
						// of "Song" gives the video_info_title text followed by " Song".
						title.setVisibility(View.VISIBLE);
						title.setText(VMEVideoInfoFragment.this.getString(R.string.video_info_title) + " " + currentVideo.getTitle());
						infoFound = true;
					}
					if (null != currentVideo.getMovieName() && ! currentVideo.getMovieName().equals("")) {
						movieName.setVisibility(View.VISIBLE);
						movieName.setText(VMEVideoInfoFragment.this.getString(R.string.video_info_movie) + " " + currentVideo.getMovieName());
						infoFound = true;
					}
					if (null != currentVideo.getMusicDirector() && ! currentVideo.getMusicDirector().equals("")) {
						musicDirector.setVisibility(View.VISIBLE);
						musicDirector.setText(VMEVideoInfoFragment.this.getString(R.string.album_info_music_director) + " " + currentVideo.getMusicDirector());
						infoFound = true;
					}
					if (null != currentVideo.getLanguage() && ! currentVideo.getLanguage().equals("")) {
						language.setVisibility(View.VISIBLE);
						language.setText(VMEVideoInfoFragment.this.getString(R.string.album_info_language) + " " + currentVideo.getLanguage());
						infoFound = true;
					}
					if (null != currentVideo.getLyrics() && ! currentVideo.getLyrics().equals("")) {
						lyrics.setVisibility(View.VISIBLE);
						lyrics.setText(VMEVideoInfoFragment.this.getString(R.string.album_info_lyrics) + " " + currentVideo.getLyrics());
						infoFound = true;
					}
					// A release year of 0 or below leaves its label hidden and does not count as
					// found information.
					if (Integer.valueOf(currentVideo.getReleaseYear()).intValue() > 0) {
						releaseYear.setVisibility(View.VISIBLE);
						releaseYear.setText(VMEVideoInfoFragment.this.getString(R.string.album_info_year_of_release) + " " + Integer.toString(currentVideo.getReleaseYear()));
						infoFound = true;
					}
					if (null != currentVideo.getActors() && ! currentVideo.getActors().equals("")) {
						actor.setVisibility(View.VISIBLE);
						actor.setText(VMEVideoInfoFragment.this.getString(R.string.album_info_actors) + " " + currentVideo.getActors());
						infoFound = true;
					}


					// set the listeners for the buttons.
					ImageButton downloadButton = (ImageButton) view.findViewById(R.id.btn_video_info_download);
					if (null != downloadButton) {
						downloadButton.setOnClickListener(controller);
					}

					ImageButton favouritesButton = (ImageButton) view.findViewById(R.id.btn_video_info_addtofavourites);
					if (null != favouritesButton) {
						// A video that is already a favourite gets a disabled button with no
						// listener, so it can't be added twice from this screen.
						if (currentVideo.isFavorite()) {
							favouritesButton.setEnabled(false);
							favouritesButton.setOnClickListener(null);

						} else {
							favouritesButton.setEnabled(true);
							favouritesButton.setOnClickListener(controller);
						}
					}
					ImageButton shareButton = (ImageButton) view.findViewById(R.id.btn_video_info_share);
					if (null != shareButton) {
						shareButton.setOnClickListener(controller);
					}
					ImageButton facebookButton = (ImageButton) view.findViewById(R.id.btn_video_info_facebook);
					if (null != facebookButton) {
						facebookButton.setOnClickListener(controller);
					}
					ImageButton twitterButton = (ImageButton) view.findViewById(R.id.btn_video_info_twitter);
					if (null != twitterButton) {
						twitterButton.setOnClickListener(controller);
					}
					
					ImageButton smsButton = (ImageButton) view.findViewById(R.id.btn_video_info_sms);
					if(null != smsButton){
						smsButton.setOnClickListener(controller);
					}


				} 

				// This covers a null video or a video whose fields are all empty. The overlay is
				// not hidden here, so that is left to hideLoading callers.
				if(! infoFound){
					this.showLoading();
				}
			}
		}
	}

	public void requestUpdate() {
		// This is safe from any thread, because the binding itself runs on the handler's looper
		// thread.
		handler.sendEmptyMessage(0);
	}

	public void disableFavourite() {
		// Unlike showLoading, this touches the views directly, so it must be called on the UI
		// thread.
		View view = getView();
		if(view != null){
			ImageView addToFavourites = (ImageView)  view.findViewById(R.id.btn_video_info_addtofavourites);
			if(addToFavourites != null){
				addToFavourites.setOnClickListener(null);
				addToFavourites.setEnabled(false);
			}
		}
	}

	
	public void showLoading() {
		if (this.parentActivity != null) {
			this.parentActivity.runOnUiThread(new Runnable() {

				public void run() {
					View view = getView();
					if (view != null) {

						LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
						if(linearLayout!= null) {
							linearLayout.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		}
	}
	
	public void hideLoading() {
		if (this.parentActivity != null) {
			this.parentActivity.runOnUiThread(new Runnable() {

				public void run() {

					View view = getView();
					if (view != null) {

						LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
						if(linearLayout!= null) {
							linearLayout.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parentActivity = activity;
		Log.d(TAG, "onAttach called on parentActivity = " + parentActivity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are missing only when the empty constructor was used without setArguments. In
		// that case the controller stays null and nothing is submitted or bound.
		if (getArguments() != null) {
			videoId = getArguments().getInt("videoId");
			videoType = getArguments().getInt("videoType");
			if (controller == null) {
				controller = new VideoInfoController(VMEVideoInfoFragment.this, videoId, videoType);
			}
		}

		if (null != controller) {
			// This runs on every onCreate, including after recreation, so each new instance asks
			// again for its video.
			controller.submitCurrentVideo();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.video_info_fragment, container, false);
	}

	@Override
	public void onDestroy() {
		if (null != controller) {
			controller.release();
		}
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		parentActivity = null;
		Log.d(TAG, "onDetach called on parentActivity.");
		super.onDetach();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The first bind may find no video yet. In that case the loading overlay shows until a
		// later requestUpdate fills the labels.
		bindVideoInfo();
	}
}
