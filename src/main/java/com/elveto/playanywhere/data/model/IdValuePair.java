/*
 * Holder that pairs an id with a string value, plus an optional secondary id that the two-argument
 * constructor leaves at 0.
 */
package com.elveto.playanywhere.data.model;

public class IdValuePair {
	

  private long id;
  private long secondaryId;
	private String value;
	
	public IdValuePair(long id, long secondaryId, String value) {
	  this.id = id;
	  this.secondaryId = secondaryId;
	  this.value = value;
	}
	
	public IdValuePair(long id, String value) {
	  this.id = id;
	  this.value = value;
	}
	
	public long getId() {
	  return id;
	}
	
	public String getValue() {
	  return value;
	}
	
	
}
