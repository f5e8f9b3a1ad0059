package com.ixtania.vme.model;

/**
 * The sequence is stored in the duration field: getSequence and setSequence read and write
 * duration.
 */
public class Video extends MediaItem {

	private int duration;

	public Video(long id) {
		super(id);
	}

	public Video(long id, String title, long startofftime, String mediaFileName, String thumbnailUrl) {
		super(id, title, startofftime, mediaFileName, thumbnailUrl,null);
	}

	public Video(long id, String title, long size, String thumbnailUrl, String mediaFileName,
			String created, String artist, int resolution, double rating) {
		// Passes 0 as the last MediaItem argument.
		super(id, title, size, thumbnailUrl, mediaFileName, created, artist,resolution, rating, 0);
	}

	@Override
	public int getSequence() {
       return duration;
	}

	@Override
	public void setSequence(int sequence) {
		duration = sequence;
	}

	// GetVideoSongDetail.populate stores the album (movie) name in streamUrl, the language in
	// imageUrl, the release year in bitrate, the music director in category and the actors in
	// artwork; these getters read them from there.
	public String getMovieName() {
		return getStreamUrl();
	}

	public String getMusicDirector() {
		return getCategory();
	}

	public String getLanguage() {
		return getImageUrl();
	}

	public int getReleaseYear() {
		return getBitrate();
	}

	public String getActors() {
		return getArtwork();
	}

}
