/*
 * Keeps one process-wide binding to the now-playing service and exposes the bound service once
 * Android reports the connection. The first getInstance call creates the singleton, whose
 * constructor starts the bind through NowPlayingConnector. Until onServiceConnected runs, and
 * again after onServiceDisconnected, getNowPlayingService returns null.
 */
package com.ixtania.vme.cmservices;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elveto.playanywhere.music.NowPlayingConnector;
import com.elveto.playanywhere.music.NowPlayingService;
import com.elveto.playanywhere.music.ServiceBinder;
import com.elveto.playanywhere.music.ServiceHandle;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.log.LogHub;

public class NowPlayingConnection implements ServiceConnection {

    private static NowPlayingConnection instance;
    private ServiceHandle player = null;
    private NowPlayingService nowPlayingService = null;

    private NowPlayingConnection(Context context) {
        NowPlayingConnector.bind(context, this);
    }

    /**
     * The context argument is ignored; GlobalApplicationData.appContext is bound instead, so the
     * binding is not tied to the caller's component lifecycle.
     */
    public static NowPlayingConnection getInstance(Context context) {
        if (instance == null) {
            instance = new NowPlayingConnection(
                    GlobalApplicationData.appContext);
        }
        return instance;

    }

    public NowPlayingService getNowPlayingService() {
        return nowPlayingService;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LogHub.logInfo("Melodica", "NowPlaying service bound.");
        // The binder must be the service's ServiceBinder. getService supplies the instance that is
        // held until disconnect.
        nowPlayingService = ((ServiceBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        nowPlayingService = null;
    }
}
