package com.ixtania.vme;

import java.util.ArrayList;

/**
 * Splits a server offer message into the lines of an options dialog (title first).
 */
public class OptionParser
{
	public static ArrayList<String> parseOptions(String message)
	{
		ArrayList<String> options = new ArrayList<String>();
		if (message != null)
		{
			for (String line : message.split("\r?\n"))
			{
				options.add(line.trim());
			}
		}
		return options;
	}
}
