/*
 * Chooses the bitrate string for streaming and for downloading audio. A quality the user has saved
 * through MusicQualityController wins. Otherwise the device model and
 * GlobalApplicationData.networkType pick one of the strings passed to the constructor. Each chosen
 * value is logged.
 */
package com.elveto.playanywhere.util;

import com.elveto.playanywhere.logging.Logger;

public class BitrateManager
{
	private String edgeStreamBitrate;
	private String defaultStreamBitrate;
	private String edgeDownloadBitrate;
	private String defaultDownloadBitrate;
	private String fallbackBitrate;
		
	/**
	 * Holds the constructor's fallback argument and is used for the Samsung stream case. The
	 * separate fallbackBitrate field holds downloadFallback.
	 */
	private String getFallbackBitrate;

	/**
	 * Argument order differs from field order: fallback goes to getFallbackBitrate, and
	 * downloadFallback goes to fallbackBitrate, which getFallback returns.
	 */
	public BitrateManager(String edgeStream, String defaultStream, String fallback, String edgeDownload, String defaultDownload, String downloadFallback)
	{
		edgeStreamBitrate      = edgeStream;
		defaultStreamBitrate   = defaultStream;
		getFallbackBitrate = fallback;
		edgeDownloadBitrate    = edgeDownload;
		defaultDownloadBitrate = defaultDownload;
		fallbackBitrate        = downloadFallback;
	}

	
	private String getDeviceModel() {
		String manufacturer = android.os.Build.MANUFACTURER;
		String model = android.os.Build.MODEL;
		// Gives strings such as "Samsung GT-I9300" when the manufacturer string is exactly
		// "Samsung".
		return manufacturer + " " + model;
	}

	public String getAudioStreamBitrate()
	{
		String bitrate = null;
		
		MusicQualityController controller = new MusicQualityController(GlobalApplicationData.getAppContext());
		
		// Non-null only for saved qualities 12, 13 or 14 (meaning "320", "128" or "64"); the
		// device and network rules below run only when it is null.
		bitrate = controller.getQualityBitrate();
		
		// Releasing right after the single read matches MusicQualityController's rule that it must
		// not be used after release.
		controller.release();
		
		if (bitrate == null)
		{
			int networkType = GlobalApplicationData.networkType;
			String model = this.getDeviceModel();
			if (model != null) {
				Logger.info( "VME", "BitrateManager.getAudioStreamBitrate() Device Model = " + model);
			}
			// The model check comes before the network check, so a Micromax device gets the
			// default bitrate even on EDGE or GPRS.
			if ((null != model) && model.contains("Micromax"))
			{
				Logger.info( "VME", "BitrateManager.getAudioStreamBitrate() Micromax device");
				bitrate = defaultStreamBitrate;			
			}
			else if((null!= model) && (model.equalsIgnoreCase("Samsung GT-I9300")|| model.equals("Samsung GT-I9500")))
			{
				// The first model comparison ignores case and the second is exact.
				Logger.info( "VME", "BitrateManager.getAudioStreamBitrate() Samsung S3 / S4" );
				bitrate = getFallbackBitrate;
			}
			else if ((networkType == 2)||(networkType == 1))
			{
				// Values 1 and 2 are TelephonyManager.NETWORK_TYPE_GPRS and NETWORK_TYPE_EDGE. For
				// example, networkType 13 (LTE) on another model reaches the else branch and gets
				// defaultStreamBitrate.
				Logger.info( "VME", "BitrateManager.getAudioStreamBitrate() Network type = EDGE/GPRS" );
				bitrate = edgeStreamBitrate;
			}
			else
			{
				Logger.info( "VME", "BitrateManager.getAudioStreamBitrate() Network type != EDGE/GPRS");
				bitrate = defaultStreamBitrate;
			}
			
			Logger.info( "VME", "BitrateManager.getAudioStreamBitrate() bitrate = " + bitrate);
		}

		return bitrate;
	}
	
	public String getAudioDownloadBitrate()
	{
		String bitrate = null;
		
		MusicQualityController controller = new MusicQualityController(GlobalApplicationData.getAppContext());
		
		bitrate = controller.getQualityBitrate();
		
		controller.release();
		
		if (bitrate == null)
		{
			// Same order as the stream method but without the Samsung case, so those models follow
			// the network rule here.
			int networkType = GlobalApplicationData.networkType;
			
			String model = this.getDeviceModel();
			if (model != null) {
				Logger.info( "VME", "BitrateManager.getAudioDownloadBitrate() Device Model = " + model);
			}
			if ((null != model) && model.contains("Micromax"))
			{
				Logger.info( "VME", "BitrateManager.getAudioDownloadBitrate() Micromax device");
				bitrate = defaultDownloadBitrate;
			}
			else if ((networkType == 2)||(networkType == 1))
			{
				Logger.info( "VME", "BitrateManager.getAudioDownloadBitrate() Network type = EDGE/GPRS");
				bitrate =  edgeDownloadBitrate;
			}
			else
			{
				Logger.info( "VME", "BitrateManager.getAudioDownloadBitrate() Network type != EDGE/GPRS");
				bitrate =  defaultDownloadBitrate;
			}
			
			Logger.info( "VME", "BitrateManager.getAudioDownloadBitrate() bitrate = " + bitrate);
		}

		return bitrate;
	}
	
	public String getFallback()
	{
		return fallbackBitrate;
	}
}
