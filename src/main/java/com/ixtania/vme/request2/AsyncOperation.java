package com.ixtania.vme.request2;

import java.util.Vector;

/**
 * Retries, timeout, url, name and flags are set only in the constructor and never change.
 */
public class AsyncOperation {

	private int retries;
	private int timeout;
	private String url;
	private String name;
	private int flags;
	
	private Vector queue=null;
	
	public AsyncOperation(int retries, String name, int timeout, String url, int flags){
		// Each instance gets its own empty queue.
		queue = new Vector();
		this.retries = retries;
		this.timeout = timeout;
		this.url = url;
		this.name = name;
		this.flags = flags;
	}
	
	/**
	 * Get flags
	 * @return flags
	 */
	public int getFlags(){
		return flags;
	}
	
	/**
	 * Get retries
	 * @return retries
	 */
	public int getRetries(){
		return retries;
	}
	
	/**
	 * Get timeout
	 * @return timeout
	 */
	public int getTimeout(){
		return timeout;
	}
	
	/**
	 * Get name
	 * @return name 
	 */
	public String getName(){
		return name;
	}
	
}
