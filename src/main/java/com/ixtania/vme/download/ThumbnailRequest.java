/*
 * Holds the data for one thumbnail: the shared key, title, path, timestamp, source id, index,
 * label and subtitle, plus one media object and one string. Four constructors differ only in their
 * last two parameters. A MusicVideo with a media id fills provider and description; a Track with a
 * track URL fills origin and chunkUrl; a Video with an activity tag fills source and tag; a
 * MediaItem with a token fills owner and token. The fields belonging to the other three
 * constructors stay null, so their getters return null. The key is the only field with a setter.
 */
package com.ixtania.vme.download;

import com.elveto.playanywhere.data.model.MusicVideo;
import com.elveto.playanywhere.data.model.Track;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.model.Video;

public class ThumbnailRequest {
	private String key;
	private String title;
	private String path;
	/**
	 * Set only by the MusicVideo constructor, from its media id.
	 */
	private String description;
	private String subtitle;
	private String label;
	private String tag;
	private String token;
	/**
	 * Set only by the Track constructor, from its track URL.
	 */
	private String chunkUrl;
	private int index;
	private long timestamp;
	private long sourceId;
	/**
	 * Set only by the MediaItem constructor.
	 */
	private MediaItem owner;
	private Video source;
	private MusicVideo provider;
	private Track origin;

	/**
	 * Fills the shared fields plus provider and description; origin, source, owner, chunkUrl, tag
	 * and token stay null.
	 */
	public ThumbnailRequest(final String thumbnailKey, final String thumbnailTitle, final String thumbnailPath, final long thumbnailTimestamp, final long thumbnailSourceId,
			final int thumbnailIndex, final String thumbnailLabel, final String thumbnailSubtitle, final MusicVideo mediaItem, final String mediaId) {
		this.key = thumbnailKey;
		this.title = thumbnailTitle;
		this.path = thumbnailPath;
		this.timestamp = thumbnailTimestamp;
		this.sourceId = thumbnailSourceId;
		this.index = thumbnailIndex;
		this.label = thumbnailLabel;
		this.subtitle = thumbnailSubtitle;
		this.provider = mediaItem;
		this.description = mediaId;
	}

	/**
	 * Fills the shared fields plus origin and chunkUrl; provider, source, owner, description, tag
	 * and token stay null.
	 */
	public ThumbnailRequest(final String thumbnailKey, final String thumbnailTitle, final String thumbnailPath, final long thumbnailTimestamp, final long thumbnailSourceId,
			final int thumbnailIndex, final String thumbnailLabel, final String thumbnailSubtitle, final Track songItem, final String trackUrl) {
		this.key = thumbnailKey;
		this.title = thumbnailTitle;
		this.path = thumbnailPath;
		this.timestamp = thumbnailTimestamp;
		this.sourceId = thumbnailSourceId;
		this.index = thumbnailIndex;
		this.label = thumbnailLabel;
		this.subtitle = thumbnailSubtitle;
		this.origin = songItem;
		this.chunkUrl = trackUrl;
	}

	/**
	 * Fills the shared fields plus source and tag; provider, origin, owner, description, chunkUrl
	 * and token stay null.
	 */
	public ThumbnailRequest(final String thumbnailKey, final String thumbnailTitle, final String thumbnailPath, final long thumbnailTimestamp, final long thumbnailSourceId,
			final int thumbnailIndex, final String thumbnailLabel, final String thumbnailSubtitle, final Video videoItem, final String activityTag) {
		this.key = thumbnailKey;
		this.title = thumbnailTitle;
		this.path = thumbnailPath;
		this.timestamp = thumbnailTimestamp;
		this.sourceId = thumbnailSourceId;
		this.index = thumbnailIndex;
		this.label = thumbnailLabel;
		this.subtitle = thumbnailSubtitle;
		this.source = videoItem;
		this.tag = activityTag;
	}

	/**
	 * Fills the shared fields plus owner and token; provider, origin, source, description,
	 * chunkUrl and tag stay null.
	 */
	public ThumbnailRequest(final String thumbnailKey, final String thumbnailTitle, final String thumbnailPath, final long thumbnailTimestamp, final long thumbnailSourceId,
			final int thumbnailIndex, final String thumbnailLabel, final String thumbnailSubtitle, final MediaItem mItem, final String thumbnailToken) {
		this.key = thumbnailKey;
		this.title = thumbnailTitle;
		this.path = thumbnailPath;
		this.timestamp = thumbnailTimestamp;
		this.sourceId = thumbnailSourceId;
		this.index = thumbnailIndex;
		this.label = thumbnailLabel;
		this.subtitle = thumbnailSubtitle;
		this.owner = mItem;
		this.token = thumbnailToken;
	}

	public String getToken() {
		return this.token;
	}

	/**
	 * The key is the only field that can change after construction.
	 */
	public void setKey(final String key) {
		this.key = key;
	}

	/**
	 * Null unless the Track constructor was used.
	 */
	public String getChunkUrl() {
		return this.chunkUrl;
	}

	/**
	 * Null unless the Video constructor was used.
	 */
	public String getTag() {
		return this.tag;
	}

	public String getDescription() {
		return this.description;
	}

	public MediaItem getOwner() {
		return this.owner;
	}

	public Video getSource() {
		return this.source;
	}

	public MusicVideo getProvider() {
		return this.provider;
	}

	public Track getOrigin() {
		return this.origin;
	}

	public String getKey() {
		return this.key;
	}

	public String getTitle() {
		return this.title;
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	public long getSourceId() {
		return this.sourceId;
	}

	public int getIndex() {
		return this.index;
	}

	public String getLabel() {
		return this.label;
	}

	public String getSubtitle() {
		return this.subtitle;
	}

	public String getPath() {
		return this.path;
	}
}
