package com.elveto.playanywhere.music;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection wrapper for {@link NowPlayingService}.
 * 
 * Keeps {@link NowPlayingConnector#service} up to date and forwards the
 * connection callbacks to the wrapped connection.
 * 
 */
class ConnectionWrapper implements ServiceConnection {

	ServiceConnection delegate;

	ConnectionWrapper(ServiceConnection delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast assumes a same-process binder of type ServiceBinder; any other binder type
		// throws ClassCastException.
		ServiceBinder binder = (ServiceBinder) service;
		NowPlayingConnector.service = binder.getService();

		if (this.delegate != null) {
			this.delegate.onServiceConnected(name, service);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		if (this.delegate != null) {
			this.delegate.onServiceDisconnected(name);
		}

		// Cleared after the delegate runs, so the delegate still sees the old reference.
		NowPlayingConnector.service = null;
	}
}
