package com.ixtania.vme.data;

import java.util.Vector;

/**
 * A utility class with String related utility methods.
 */
public class StringUtils {
	/**
	 * Replaces all occurrences of a sequence of characters with some other
	 * sequence of characters within a string.
	 * 
	 * @param original
	 *            The original string value in which the replacement has to be
	 *            done.
	 * @param source
	 *            The sequence of characters to be replaced.
	 * @param replacement
	 *            The sequence of characters which will be used to replace
	 *            source.
	 * @return The string with proper replacement.
	 */
	public static String replaceAll(String original, String source,
			String replacement) {

		StringBuffer buffer = new StringBuffer();
		int start = 0;
		int end;
		int sourceLength = source.length();

		end = original.indexOf(source);
		while (end != -1) {
			buffer.append(original.substring(start, end)).append(replacement);
			start = end + sourceLength;
			end = original.indexOf(source, start);
		}
		buffer.append(original.substring(start, original.length()));
		return buffer.toString();
	}

	/**
	 * Appends all of the elements of 'src' vector to the 'dest' vector. If
	 * either of the two vectors is null, then the operation fails.
	 * 
	 * @param dest
	 *            The destination vector.
	 * @param src
	 *            The source vector.
	 */
	public static void appendAll(Vector dest, Vector src) {
		if (dest != null && src != null) {
			for (int i = 0; i < src.size(); ++i) {
				dest.addElement(src.elementAt(i));
			}
		}
	}
	
	
	
	

}
