package com.ixtania.vme.model;

/**
 * An entry of the buddy list (buddy.php).
 */
public class Buddy {

	private long id;
	private String name;
	private long msisdn;
	private String message;

	public Buddy(long id, String name, long msisdn) {
		this.id = id;
		this.name = name;
		this.msisdn = msisdn;
	}

	/** A buddy typed into the add form; the server gives the id. */
	public Buddy(String name, String message, long msisdn) {
		this.name = name;
		this.message = message;
		this.msisdn = msisdn;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getMsisdn() {
		return msisdn;
	}

	/** Optional text sent with an add or edit (buddy_msg); null when none. */
	public String getMessage() {
		return message;
	}
}
