/*
 * Holds the metadata and playback state of one media item, keyed by mediaId, which every
 * constructor sets and no method here changes. The constructors fill growing subsets of fields.
 * populate overwrites the descriptive fields in one call and leaves mediaId, artistName, lyrics,
 * favorite, download and resume state, offsets, sequence and source as they were. submit sends a
 * GetSongDetail request for this item.
 */
package com.ixtania.vme.model;

import com.ixtania.vme.request.GetSongDetail;

public class MediaItem
{
	private String title;
	private long published;
	private String streamUrl;
    private String artistName;
    private String description;
    private String imageUrl;
    private int bitrate;
    private double rating;
    private String genre;
    private String language;
    private String composer;
    private String credits;
    private String album;
    private String category;
    private String artwork;
    private String subtitles;
    private String lyrics;
    private long mediaId;
    private boolean favorite;
    private boolean downloaded = false;
    /**
     * Starts at -1 rather than 0, so a stored position of 0 can be told apart from one that was
     * never set.
     */
    private long resumePosition = -1;
    private int sortOrder;
    private long startOffset;
    private int sequence;
    private long endOffset;
    private String thumbnailUrl;
    /**
     * Source of the playing track this item was built from (2 = CM id); set by the mini player.
     */
    private int source;
    
    
    /**
     * Only the id is set here; other fields keep Java defaults (null, 0, false), apart from
     * resumePosition at -1 and downloaded at false.
     */
    public MediaItem(long mediaId)
    {
    	this.mediaId = mediaId;
    }
	
	public MediaItem(long mediaId, String title)
	{
	    this.mediaId = mediaId;
	    this.title = title;
	}
	
    public MediaItem(long mediaId, String title, long published, String streamUrl)
    {
        this.mediaId = mediaId;
        this.title = title;
        this.published = published;
        this.streamUrl = streamUrl;
    }

	public MediaItem(long mediaId, String title, long published, String streamUrl, String artistName, String description)
	{
		this.mediaId = mediaId;
		this.title = title;
	    this.published = published;
	    this.streamUrl = streamUrl;
	    this.artistName = artistName;
		this.description = description;
	}
    /**
     * This is the only constructor that sets imageUrl and bitrate; populate is the other way to
     * set them.
     */
    public MediaItem(long mediaId, String title, long published, String streamUrl, String artistName, String description, String imageUrl, int bitrate, double rating, int sortOrder)
    {
        this.mediaId = mediaId;
        this.title = title;
        this.published = published;
        this.streamUrl = streamUrl;
        this.artistName = artistName;
        this.description = description;
        this.imageUrl = imageUrl;
        this.bitrate = bitrate;
        this.rating = rating;
        this.sortOrder = sortOrder;
    }
	
	/**
	 * The parameter order differs from the other constructors: description and rating come before
	 * published and streamUrl, so positional arguments must follow this signature.
	 */
	public MediaItem(long mediaId, String title, String description, double rating, long published, String streamUrl, int sortOrder)
	{
		this.mediaId = mediaId;
		this.title = title;
		this.description = description;
		this.rating = rating;
		this.published = published;
		this.streamUrl = streamUrl;
		this.sortOrder = sortOrder;
	}
	

	/**
	 * Replaces each descriptive field outright, so a null argument clears that field. artistName
	 * is not a parameter and keeps its value.
	 */
	public void populate(String title, String album, long published, String streamUrl, String thumbnailUrl, String description,
			String imageUrl, int bitrate, double rating, String genre, String language, String category, String composer,
			String artwork, String credits, String subtitles, int sortOrder) 
	{
		this.title = title;
		this.album = album;
		this.published = published;
		this.streamUrl = streamUrl;
		this.thumbnailUrl = thumbnailUrl;
		this.description = description;
		this.imageUrl = imageUrl;
		this.bitrate = bitrate;
		this.rating = rating;
		this.genre = genre;
		this.language = language;
		this.category = category;
		this.composer = composer;
		this.artwork = artwork;
		this.credits = credits;
		this.subtitles = subtitles;
		this.sortOrder = sortOrder;
	}

	public void setFavorite(boolean fav) {
		favorite = fav;
	}

	public void setEndOffset(long l) {
	    endOffset = l;
	}

	public void setTitle(String title)
	{
	    this.title = title;
	}
	public long getMediaId()
	{
	    return mediaId;
	}
	
	public String getTitle()
	{
	    return title;
	}
	
	public long getPublished()
	{
	    return published;
	}
	
	public String getStreamUrl()
	{
	    return streamUrl;
	}
	public String getArtistName()
	{
	    return artistName;
	}
	
	public String getDescription()
	{
	    return description;
	}
	
	public String getImageUrl()
	{
	    return imageUrl;
	}
	
	public int getBitrate()
	{
	    return bitrate;
	}

    public void setDownloaded(boolean downloaded)
    {
        this.downloaded = downloaded;
    }

    public boolean isDownloaded()
    {
        return downloaded;
    }

    public void setResumePosition(long resumePosition)
    {
        this.resumePosition = resumePosition;
    }

    public long getResumePosition()
    {
        return resumePosition;
    }

    public int getSortOrder()
    {
        return sortOrder;
    }

	/**
	 * sequence is separate from sortOrder: sortOrder comes only from constructors or populate, and
	 * sequence only from this setter.
	 */
	public void setSequence(int index) {
		sequence = index;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public int getSequence() {
	    return sequence;
	}
	
	public void setStartOffset(long l) {
		startOffset = l;
	}

	public double getRating() {
		return rating;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public String getCategory() {
		return category;
	}

	/**
	 * Builds a new GetSongDetail around this same object on each call and sends it, so repeated
	 * calls send repeated requests.
	 */
	public void submit() {
		new GetSongDetail(this, false).send();
	}

	public String getArtwork() {
		return artwork;
	}

	/**
	 * lyrics is only set here; neither the constructors nor populate touch it.
	 */
	public void setLyrics(String text) {
		lyrics = text;
	}

	public String getSubtitles() {
		return subtitles;
	}

	public String getLyrics() {
		return lyrics;
	}

	public long getStartOffset() {
		return startOffset;
	}

	public void setSource(int source) {
		this.source = source;
	}

	/**
	 * Changes only the stream URL, unlike populate, which would also overwrite every other
	 * descriptive field.
	 */
	public void setStreamUrl(String url) {
		streamUrl = url;
	}

}
