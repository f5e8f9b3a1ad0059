/*
 * Wraps one Android MediaPlayer and mirrors its lifecycle in a PlayerState field, which decides
 * whether stop, start, duration and position calls reach the MediaPlayer. prepare() blocks while
 * it picks a source: the download service's loopback proxy for cached tracks, a local file found
 * through MediaIdLookup, or the player service's loopback proxy for streams. prepareAsync() sets
 * the track's stream URL directly and finishes in onPrepared. The listeners turn MediaPlayer
 * callbacks into Messages on the handler given to setHandler: 2 when prepared, 4 on completion, 8
 * on a connection error, 10 and 11 for buffering. Control methods are synchronized, but the
 * listener callbacks change state and player without taking that lock.
 */
package com.elveto.playanywhere.music;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.elveto.playanywhere.cache.CacheManager;
import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.logging.Logger;
import com.elveto.playanywhere.media.scan.MediaIdLookup;
import com.elveto.playanywhere.util.GlobalApplicationData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * MultiPlayer class. Encapsulation of the media player object.
 *
 */
public class MultiPlayer implements MediaPlayer.OnPreparedListener {

	/**
	 * The error listener replaces this instance when the media server dies, so code must read the
	 * field each time rather than keep a reference.
	 */
	MediaPlayer player = new MediaPlayer();
	NowPlayingService service;
	/**
	 * This field is the only record of the lifecycle that this class checks; MediaPlayer itself is
	 * never asked for its state.
	 */
	PlayerState state = PlayerState.IDLE;

	private DatabaseManager appSettings;
	private boolean streaming = true;

	Handler handler;

	/**
	 * Written only by the buffering listener, holding the last percent reported.
	 */
	int bufferingPercent;
	Track currentTrack;

	/**
	 * The player is registered as its own prepared listener. A partial wake lock keeps the CPU
	 * running while audio plays with the screen off.
	 */
	public MultiPlayer(NowPlayingService service) {
		this.service = service;
		player.setWakeMode(this.service, PowerManager.PARTIAL_WAKE_LOCK);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(completionListener);
		player.setOnBufferingUpdateListener(bufferingListener);
		player.setOnErrorListener(errorListener);
		player.setOnInfoListener(infoListener);
		appSettings = GlobalApplicationData.getSettings();

	}

	/**
	 * This returns the requested position, not the one the player settles on after seeking.
	 */
	public long seek(int pos) {
	
		player.seekTo(pos);
		return pos;
	}

	public PlayerState getState() {
		return state;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Blocks until the data source is prepared and sets PREPARED directly, without sending message
	 * 2. A lookup hit that is also cached uses the cache path, and a hit whose file exists is
	 * played as a file. A miss or an absent file falls back to the stream URL.
	 */
	public synchronized void prepare(Track track) {
		// if mediaplayer is in stoped state reset it before preparing
		boolean isStreaming = false;
		// setDataSource is only accepted in the idle state, so a stopped, paused, completed,
		// errored or prepared/playing player is brought back there first.
		if (state == PlayerState.STOPPED || state == PlayerState.PAUSED
				|| state == PlayerState.COMPLETED || state == PlayerState.ERROR) {
			this.reset();
		}
		if (state == PlayerState.PREPARED || state == PlayerState.PLAYING) {
			this.stop();
			this.reset();
		}
		Logger.info("MultiPlayer", "checking if track is cached.");
		String path = "";
		this.currentTrack = track;
		// check if track file is cached
		boolean isCached = CacheManager.hasTrackFile(this.currentTrack.getId())
				&& this.currentTrack.isCached();

		CacheManager cacheManager = GlobalApplicationData.getMediaLibrary();
		cacheManager.isTrackCaching(this.currentTrack);

		path = MediaIdLookup.findMediaId(String.valueOf(this.currentTrack
				.getId()));
		if (path.equalsIgnoreCase("")) {
			// fall back to the stream url if the media for the track is not cached
			if (isCached) {
				path = cacheManager.getTrackPath(this.currentTrack.getId());
			} else {

				streaming = this.currentTrack.isDoNotCache();
				path = this.currentTrack.getStreamUrl2();

			}
		} else if (isCached) {
			path = cacheManager.getTrackPath(this.currentTrack.getId());
		} else if (new File(path).exists()) {
			isStreaming = true;

		} else {
			path = this.currentTrack.getStreamUrl2();
			streaming = this.currentTrack.isDoNotCache();

		}

		FileInputStream fileInputStream = null;
		try {
			Logger.info("MultiPlayer", "loading track to media player.");
			this.state = PlayerState.INTIALIZED;
			if (isCached) {
				// play the cached track through the local http proxy
				player.setOnPreparedListener(null);
				int port = GlobalApplicationData.getDownloadService().getPort();
				GlobalApplicationData.getDownloadService().registerTrack(
						this.currentTrack);

				player.setDataSource("http://127.0.0.1:" + port + "/?"
						+ this.currentTrack.getId());
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				this.state = PlayerState.PREPARING;
				player.prepare();
				this.state = PlayerState.PREPARED;
			} else {
				if (isStreaming) {
					// playing a file
					player.setOnPreparedListener(null);
					player.setDataSource(path);
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					this.state = PlayerState.PREPARING;
					player.prepare();
					this.state = PlayerState.PREPARED;
				} else {
					// stream the track through the local http proxy
					int port = GlobalApplicationData.getPlayerService()
							.getPort();
					player.setOnPreparedListener(null);
					GlobalApplicationData.getPlayerService().registerTrack(
							this.currentTrack);
					// The stream URL is placed in the proxy's path and the track id in its query,
					// after registering the track with the player service.
					Uri uri = Uri.parse("http://127.0.0.1:" + port + "/"
							+ this.currentTrack.getStreamUrl2() + "?"
							+ this.currentTrack.getId());

					player.setDataSource(GlobalApplicationData.getAppContext(),
							uri);
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					this.state = PlayerState.PREPARING;
					player.prepare();
					this.state = PlayerState.PREPARED;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			// On these exceptions the tracked state returns to IDLE while the MediaPlayer is not
			// reset; any other Throwable leaves INTIALIZED or PREPARING.
			this.state = PlayerState.IDLE;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			this.state = PlayerState.IDLE;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			this.state = PlayerState.IDLE;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * No state check in this class tests INTIALIZING, so a following prepare call neither stops
	 * nor resets the player.
	 */
	public void markInitializing() {
		this.state = PlayerState.INTIALIZING;
	}

	/**
	 * Returns as soon as preparation starts, with state PREPARING; onPrepared later sets PREPARED
	 * and sends message 2.
	 */
	public synchronized void prepareAsync(Track track) {
		String playingPath = "";
		// if mediaplayer is in stoped state reset it before preparing
		Logger.info("MultiPlayer", "Setting data source!");
		if (state == PlayerState.STOPPED || state == PlayerState.PAUSED
				|| state == PlayerState.COMPLETED || state == PlayerState.ERROR) {
			this.reset();
		}
		if (state == PlayerState.PREPARED || state == PlayerState.PLAYING) {

			this.stop();
			this.reset();

		}
		Logger.info("MultiPlayer", "checking if track is cached.");
		String path = "";
		this.currentTrack = track;

		GlobalApplicationData.getMediaLibrary();
		this.currentTrack.getId();

		// path is still empty here, so the track's stream URL is always used.
		if (path.equalsIgnoreCase("")) {
			// fetch the stream url if the media for the track is not cached

			streaming = this.currentTrack.isDoNotCache();
			path = this.currentTrack.getStreamUrl2();

		} else if (!new File(path).exists()) {
			path = this.currentTrack.getStreamUrl2();
			streaming = this.currentTrack.isDoNotCache();

		}
		FileInputStream fileInputStream = null;
		try {

			Logger.info("MultiPlayer", "loading track to media player.");
			this.state = PlayerState.INTIALIZED;
			playingPath = path;

			// A null or empty stream URL leaves the player reset (IDLE) and sends message 8
			// instead of preparing it.
			if (playingPath != null && playingPath.length() > 0) {
				Logger.info("MultiPlayer",
						"Media URL being set to player =  " + playingPath);
				// Registering this listener again is needed because the blocking prepare() clears
				// it.
				player.setOnPreparedListener(this);
				player.setDataSource(playingPath);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				this.state = PlayerState.PREPARING;
				player.prepareAsync();

			} else {
				this.reset();
				if (handler != null) {
					Logger.info(
							"MultiPlayer",
							"playingPath is null. sending message "
									+ "NowPlayingService.MESSAGE_MEDIAPLAYER_STATE_CONNECTION_ERROR ");
					// connection error
					Message msg = handler
							.obtainMessage(8);
					handler.sendMessage(msg);
				}
			}

		} catch (Exception e) {
			// Any failure while setting the source marks the player COMPLETED and sends message 4,
			// the same code the completion listener sends.
			this.state = PlayerState.COMPLETED;
			if (handler != null) {
				Logger.info(
						"MultiPlayer",
						"Exception in set data source. sending message "
								+ "NowPlayingService.MESSAGE_MEDIAPLAYER_STATE_COMPLITION ");
				// completion
				Message msg = handler
						.obtainMessage(4);
				handler.sendMessage(msg);
			}

		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Calls in other states, such as PREPARING, are ignored, so callers should start only after
	 * message 2 or a blocking prepare.
	 */
	public synchronized void start() {
		Logger.info("MultiPlayer", "start() - the state is: " + state);
		if (this.state == PlayerState.PREPARED || state == PlayerState.PAUSED
				|| state == PlayerState.COMPLETED) {
			Logger.info("MultiPlayer", "MediaPlayer: start()");
			player.start();
			this.state = PlayerState.PLAYING;
		}
	}

	/**
	 * The state becomes STOPPED even when MediaPlayer.stop() was skipped, e.g. from IDLE or
	 * PREPARING.
	 */
	public synchronized void stop() {
		Logger.info("MultiPlayer", "stop() - the state is: " + state);
		if ((this.state == PlayerState.PLAYING)
				|| (this.state == PlayerState.PREPARED)
				|| (this.state == PlayerState.PAUSED)) {
			player.stop();
		}
		this.state = PlayerState.STOPPED;
	}

	/**
	 * MediaPlayer.reset() is valid in any state, so no check is made before calling it.
	 */
	public synchronized void reset() {
		Logger.info("MultiPlayer", "reset() - the state is: " + state);

		player.reset();
		this.state = PlayerState.IDLE;
	}

	/**
	 * Only a PREPARED player is stopped before release; the state is set to IDLE afterwards.
	 */
	public synchronized void release() {
		if (state == PlayerState.PREPARED) {
			player.stop();
		}
		Logger.info("MultiPlayer", "release() - the state is: " + state);
		player.release();
		this.state = PlayerState.IDLE;
	}

	/**
	 * No state check is made; the state becomes PAUSED whatever it was before.
	 */
	public synchronized void pause() {
		player.pause();
		this.state = PlayerState.PAUSED;
	}

	/**
	 * Returns 0 while PREPARED, so the duration is only known once playback has started or ended.
	 */
	public int getDuration() {
		if (state == PlayerState.PLAYING || state == PlayerState.PAUSED
				|| state == PlayerState.STOPPED
				|| state == PlayerState.COMPLETED) {
			return player.getDuration();
		} else {
			return 0;
		}
	}

	public int getCurrentPosition() {
		if (state == PlayerState.PLAYING || state == PlayerState.PAUSED
				|| state == PlayerState.STOPPED
				|| state == PlayerState.COMPLETED) {
			return player.getCurrentPosition();
		} else {
			return 0;
		}
	}

	/**
	 * Outside PLAYING and PAUSED this reports 0, even if buffering updates arrived.
	 */
	public int getBufferedPercent() {
		if (state == PlayerState.PLAYING || state == PlayerState.PAUSED) {
			return bufferingPercent;
		} else {
			return 0;
		}

	}

	/**
	 * An IllegalStateException resets the player to IDLE and reports false.
	 */
	public boolean isPlaying() {
		boolean playing = false;

		try {
			playing = player.isPlaying();
		} catch (IllegalStateException e) {
			playing = false;
			this.reset();
		}
		return playing;
	}

	/**
	 * checks if the player is in a paused state.
	 */
	public boolean isPaused() {

		return state == PlayerState.PAUSED;
	}

	public boolean isCompleted() {

		return state == PlayerState.COMPLETED;
	}

	public Track getCurrentTrack() {

		return this.currentTrack;
	}

	/**
	 * OVERRIDEFLAG is set to true in the message data. The state becomes COMPLETED unless an error
	 * already set ERROR, in which case it stays ERROR.
	 */
	MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {

			if (handler != null) {

				Logger.info("MultiPlayer",
						"on completion of media player firing event "
								+ "NowPlayingService.MESSAGE_MEDIAPLAYER_STATE_COMPLITION");
				// completion
				Message msg = handler
						.obtainMessage(4);
				Bundle data = new Bundle();
				data.putBoolean("OVERRIDEFLAG", true);
				msg.setData(data);
				handler.sendMessage(msg);
				if (currentTrack != null) {
					Logger.info("MultiPlayer",
							"Message Complete Sent" + currentTrack.getName());
				}
			} else {
				if (currentTrack != null) {
					Logger.info("MultiPlayer", "Message Complete *NOT* Sent"
							+ currentTrack.getName());
				}
			}

			if (state != PlayerState.ERROR) {
				state = PlayerState.COMPLETED;
			}
		}
	};

	/**
	 * Returning false leaves the info event treated as not handled.
	 */
	MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				if (handler != null) {
					// show buffering
					Message msg = handler
							.obtainMessage(10);
					handler.sendMessage(msg);
				}
			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				if (handler != null) {
					// hide buffering
					Message msg = handler
							.obtainMessage(11);
					handler.sendMessage(msg);
				}
			}
			return false;
		}
	};

	/**
	 * Runs only after prepareAsync, since the blocking prepare() removes this listener.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {

		Logger.info("MultiPlayer", "MediaPlayer: onPrepared(MediaPlayer mp)");
		this.state = PlayerState.PREPARED;

		if (handler != null) {
			Message msg = handler
					.obtainMessage(2);
			handler.sendMessage(msg);
		}

	}

	MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			bufferingPercent = percent;

		}
	};

	/**
	 * Only MEDIA_ERROR_SERVER_DIED is handled and returns true; any other error returns false,
	 * so completion follows with the state left at ERROR.
	 */
	MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

		// Every error first sets ERROR, so the next prepare call resets the player before setting
		// a new source.
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			/*
			 * Return true if the method handled the error, false if it didn't.
			 * Returning false, or not having an OnErrorListener at all, will
			 * cause the OnCompletionListener to be called.
			 */
			try {
				state = PlayerState.ERROR;
				switch (what) {
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					Logger.debug("MultiPlayer", "MEDIA_ERROR_SERVER_DIED: "
							+ what + "," + extra);
					// the media server died: replace the player instance
					player.release();
					// The new instance gets the same wake mode and listeners as in the
					// constructor, so later callbacks keep reaching this object.
					MultiPlayer.this.player = new MediaPlayer();
					MultiPlayer.this.player.setWakeMode(MultiPlayer.this.service,
							PowerManager.PARTIAL_WAKE_LOCK);
					player.setOnPreparedListener(MultiPlayer.this);
					player.setOnCompletionListener(completionListener);
					player.setOnBufferingUpdateListener(bufferingListener);
					player.setOnErrorListener(errorListener);
					player.setOnInfoListener(infoListener);
					player.reset();

					if (handler != null) {
						Logger.info(
								"MultiPlayer",
								"media player on error. sending message "
										+ "NowPlayingService.MESSAGE_MEDIAPLAYER_STATE_CONNECTION_ERROR ");
						// connection error
						Message msg = handler
								.obtainMessage(8);
						handler.sendMessage(msg);
					}
					// True stops MediaPlayer from calling the completion listener, so only message
					// 8 is sent.
					return true;

				default:
					Logger.debug("MultiPlayer", "Error: " + what + "," + extra);
					break;
				}
			} catch (Exception ex) {

				Logger.debug("MultiPlayer", "onError(): Exception:"
						+ ex.toString());
			}

			return false;

		}
	};
}
