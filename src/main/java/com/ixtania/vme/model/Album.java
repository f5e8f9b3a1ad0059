/*
 * Holds one album's metadata and sends the server requests that fill it. loadVideos and
 * loadVideosPaged send a GetAlbumSongs request only while videoList is null. fetchDetails sends
 * GetAlbumDetailRequest, and fillVideos either sends GetAVDetailRequest or, when related items are
 * already present, announces event 56 on notifier 5 at once. Each request receives this instance,
 * and the setters are how values reach the fields. The last GetAlbumSongs request is kept in
 * pendingFetch so reset can cancel it and clear the list, which lets the next load call send a
 * fresh request.
 */
package com.ixtania.vme.model;

import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.request.GetAVDetailRequest;
import com.ixtania.vme.request.GetAlbumDetailRequest;
import com.ixtania.vme.request.GetAlbumSongs;

import java.util.Vector;

public class Album {

	private long pageSize = 1;
	private long offset = 0;
	private boolean loaded;
	private Vector videoList;
	private long albumId = 0;
	private String imageUrl;
	private String subtitle;
	private String thumbnail;
	private String label;
	private Vector relatedItems;
	private String coverUrl;
	private String year;
	private String language;
	private String description;
	private String genreName;
	/**
	 * Most recent GetAlbumSongs request sent by a load method; reset cancels it and then sets this
	 * to null.
	 */
	private GetAlbumSongs pendingFetch = null;
	private int index;
	private String albumName;
	private int totalCount;
	private String artistName;
	private int sortOrder;

	public Album(long id) {
		this.loaded = false;
		this.albumId = id;
	}

	public Album(long id, String albName, String artName) {
		this.loaded = false;
		this.albumId = id;
		this.albumName = albName;
		artistName = artName;
	}

	public String getAlbumName() {
		return albumName;
	}

	public Vector getRelatedItems() {
		return relatedItems;
	}

	public void setRelatedItems(Vector items) {
		this.relatedItems = items;
	}

	public void setSortOrder(int sort) {
		this.sortOrder = sort;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public long getAlbumId() {
		return this.albumId;
	}

	public void setAlbumName(String name) {
		this.albumName = name;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isLoaded() {
		return loaded;
	}
	
	public void setImageUrl(String url) {
		this.imageUrl = url;
	}

	/**
	 * Sends a request only while no list is held, so repeated calls before reset send nothing.
	 * Returns whatever videoList holds at that moment, which is null on the first call unless
	 * setVideoList ran during send.
	 */
	public Vector loadVideos(int count) {
		if (videoList == null) {
			pendingFetch = new GetAlbumSongs(this, count);
			pendingFetch.send();
		}

		return videoList;
	}

	/**
	 * Follows the same caching rule as loadVideos; pageSize and downloadAll are only passed on to
	 * the request.
	 */
	public Vector loadVideosPaged(int pageSize, boolean downloadAll) {

		if (videoList == null) {
			pendingFetch = new GetAlbumSongs(this, pageSize, downloadAll);
			pendingFetch.send();
		}

		return videoList;
	}

	public void fetchDetails() {
		new GetAlbumDetailRequest(this).send();
	}

	public void setVideoList(Vector list) {
		this.videoList = list;
	}

	public void setLoaded(boolean value) {
		this.loaded = value;
	}

	/**
	 * A null related list and an empty one are treated alike: both send a detail request instead
	 * of dispatching the event.
	 */
	public void fillVideos() {

		if (this.relatedItems == null || this.relatedItems.size() == 0)
			new GetAVDetailRequest(this).send();
		else
			fireVideosReceived();
	}

	public void setTotalCount(int size) {
		this.totalCount = size;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;

	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setCoverUrl(String url) {
		this.coverUrl = url;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getYear() {
		return year;
	}

	public void setGenreName(String name) {
		this.genreName = name;
	}

	public String getGenreName() {
		return genreName;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLanguage() {
		return language;
	}

	public String getArtistName() {
		return artistName;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnailurl) {
		this.thumbnail = thumbnailurl;
	}

	public Vector getVideoList() {
		return videoList;
	}

	/**
	 * Dispatches event 56 on notifier 5 with this album as the payload, after logging the album
	 * id.
	 */
	public void fireVideosReceived() {
		EventNotifier albumsNotifier = EventHub.getInstance().getNotifier(5);
		DebugLog.log("ServerCommunication",
				"VMEAlbum.fireEventVideos() EVENT_ALBUMVIDOES_RECEIVED"
						+ " : album id = " + this.getAlbumId());
		albumsNotifier.dispatchEvent(
				56, this);

	}

	/**
	 * Returns the artist name, the same value as getArtistName.
	 */
	public String getArtistRef() {
		return artistName;
	}

	/**
	 * Nulling videoList first means the next loadVideos or loadVideosPaged call sends a new
	 * request. When pendingFetch is already null, only the list is cleared.
	 */
	public void reset() {
		videoList = null;
		if (pendingFetch != null) {
			pendingFetch.cancelOtherRequests();
			pendingFetch = null;
		}
	}

}
