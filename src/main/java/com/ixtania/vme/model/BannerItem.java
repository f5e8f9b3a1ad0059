/*
 * Holds one carousel banner as values fixed by the constructor, with no setters. The getters
 * rename the fields: getItemId returns contentId, getKey returns playlistId and getLinkUrl returns
 * cgUrl.
 */
package com.ixtania.vme.model;

/**
 * A home carousel banner (get_dynamic_banners.php).
 */
public class BannerItem {

	private int contentId;
	private String playlistId;
	private String contentType;
	private String imageUrl;
	private String cgUrl;

	public BannerItem(int contentId, String playlistId, String contentType,
			String imageUrl, String cgUrl) {
		this.contentId = contentId;
		this.playlistId = playlistId;
		this.contentType = contentType;
		this.imageUrl = imageUrl;
		this.cgUrl = cgUrl;
	}

	public int getItemId() {
		return contentId;
	}

	public String getKey() {
		return playlistId;
	}

	public String getType() {
		return contentType;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLinkUrl() {
		return cgUrl;
	}
}
