package com.elveto.playanywhere.music;

import android.content.Context;

/**
 * Handle for a context bound to the NowPlayingService. Returned by
 * 
 * @see NowPlayingConnector#bind when binding succeeds.
 * 
 * 
 */
public class ServiceHandle {

	/**
	 * Records only the bound context; handles exist only for successful binds.
	 */
	Context context;

	ServiceHandle(Context context) {
		this.context = context;
	}
}
