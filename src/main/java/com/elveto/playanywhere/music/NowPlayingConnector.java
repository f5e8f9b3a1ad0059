package com.elveto.playanywhere.music;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.HashMap;

/**
 * Starts the NowPlayingService and binds to it.
 *
 */
public class NowPlayingConnector {

	/**
	 * Set and cleared by ConnectionWrapper; null until a connection is made.
	 */
	public static NowPlayingService service = null;

	/**
	 * Keyed by context; binding the same context again replaces its stored wrapper.
	 */
	private static HashMap<Context, ConnectionWrapper> connections = new HashMap<Context, ConnectionWrapper>();

	public NowPlayingConnector() {

	}

	/**
	 * Starts the NowPlayingService and binds the given context to it.
	 * 
	 * @param context
	 *            the context to bind
	 * @param callback
	 *            connection callbacks to forward, may be null
	 * @return a handle for the bound context, or null if binding failed
	 */
	public static ServiceHandle bind(Context context, ServiceConnection callback) {

		// With bind flags of 0 bindService does not create the service, so it is started
		// explicitly first.
		context.startService(new Intent(context, NowPlayingService.class));

		ConnectionWrapper connectionWrapper = new ConnectionWrapper(callback);

		if (context.bindService(new Intent().setClass(context,
				NowPlayingService.class), connectionWrapper, 0)) {
			connections.put(context, connectionWrapper);
			return new ServiceHandle(context);
		}

		return null;
	}
}
