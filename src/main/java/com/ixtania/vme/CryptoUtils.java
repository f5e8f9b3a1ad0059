/*
 * Holds a lazily created singleton that prepares an AES/CBC cipher from fixed IV and key strings.
 * toPlainText returns its argument unchanged, and toLong parses a decimal long.
 */
package com.ixtania.vme;

import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils
{
	private static CryptoUtils	instance		= null;
	private Cipher				cipher			= null;
	private IvParameterSpec		ivSpec			= null;
	private SecretKeySpec		keySpec			= null;
	private String				iv				= "fedcba9876543210";
	private String				key				= "YOUR_AES_KEY_16B";

	private CryptoUtils()
	{
		try
		{
			ivSpec = new IvParameterSpec(iv.getBytes());
			keySpec = new SecretKeySpec(key.getBytes(), "AES");
			// If any step fails, the exception is only logged, and the fields assigned after it
			// stay null.
			cipher = Cipher.getInstance("AES/CBC/NoPadding");
		}
		catch (Exception e)
		{
			Log.d("VM", "Utils.Utils():Exception:" + e.toString());
		}

	}

	public static synchronized CryptoUtils getInstance()
	{
		if (instance == null)
		{
			instance = new CryptoUtils();
		}

		return instance;
	}

	public String toPlainText(String encriptedString)
	{
		return encriptedString;
	}
	
	public long toLong(String value)
	{
		// Throws NumberFormatException for null, empty or non-numeric text such as "12a".
		return Long.parseLong(value);
	}
}
