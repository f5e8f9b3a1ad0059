/*
 * Holds an entry's id, name and sub name plus info and extra-info text. fetchDetails sends a
 * GetArtistDetail request with this entry as its target, and setInfo and setExtraInfo fill the
 * text fields.
 */
package com.ixtania.vme.model;

import com.ixtania.vme.request.GetArtistDetail;

public class MediaEntry {

	private String info;
	private String extraInfo;
	private long pageSize = 1;
	private long offset = 0;
	private long detailPageSize = 1;
	private long detailOffset = 0;
	private long id;
	private String name;
	private String subName;

	/**
	 * Leaves name and subName null; only the id is set.
	 */
	public MediaEntry(long id) {
		this.id = id;
	}

	public MediaEntry(long id, String name, String subName) {
		this.id = id;
		this.name = name;
		this.subName = subName;
	}

	public void fetchDetails() {
		new GetArtistDetail(this).send();
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public long getId() {
		return id;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public String getName() {
		return name;
	}

	public String getSubName() {
		return subName;
	}

	public String getInfo() {
		return info;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

}
