package com.elveto.playanywhere.music;

import android.os.Binder;

/**
 * Service binder class for this instance of the NowPlayingService
 * 
 */
public class ServiceBinder extends Binder {
    final NowPlayingService service;
	public ServiceBinder(NowPlayingService service) {
		this.service = service;
	}

	/**
	 * Gives same-process clients the service object directly; ConnectionWrapper relies on this.
	 */
	public NowPlayingService getService() {
		return this.service;
	}
}
