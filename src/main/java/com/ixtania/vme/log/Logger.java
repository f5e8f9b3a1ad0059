/*
 * A sink for a level and an already formatted message, as LogHub delivers them.
 */
package com.ixtania.vme.log;

public interface Logger {
	public abstract void log(int level, String msg);
}
