package com.ixtania.vme.model;

/**
 * An entry of the buddy list (buddy.php).
 */
public class Buddy {

	private long id;
	private String name;
	private long msisdn;

	public Buddy(long id, String name, long msisdn) {
		this.id = id;
		this.name = name;
		this.msisdn = msisdn;
	}
}
