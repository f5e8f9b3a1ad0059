package com.ixtania.vme.gui.controller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.elveto.playanywhere.music.NowPlayingService;
import com.ixtania.vme.Core;
import com.ixtania.vme.cmservices.NowPlayingConnection;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.request.InitRequest;

import stubserver.StubServer;

/** Shared by the controller tests: the stub server, the bound player service, the main looper. */
final class CtlRun {

    private CtlRun() {
    }

    /**
     * Starts the stub on a free port and points the app's VME server URL at it. Core is made as its
     * init() makes it, less the init request to the string resource's fixed port (the start-up test's).
     */
    static StubServer server() throws Exception {
        StubServer s = StubServer.start(0);
        if (Core.getCurrentInstance() != null) {
            Core.getCurrentInstance().clearAllModels(); // a new app: the Core of an earlier test lets go
        }
        Core core = ReflectionHelpers.callConstructor(Core.class);
        ReflectionHelpers.setStaticField(Core.class, "instance", core);
        Core.initImageLoader(RuntimeEnvironment.getApplication());
        for (String step : new String[] { "registerEvents", "loadConfigFromResources", "setDimensions" }) {
            ReflectionHelpers.callInstanceMethod(core, step);
        }
        ReflectionHelpers.setField(core, "appData", new com.ixtania.vme.model.Categories());
        // a new process: the SDK's CM base URL (static, cached from the first host) is not yet known
        ReflectionHelpers.setStaticField(com.elveto.playanywhere.cache.DatabaseManager.class, "cachedBaseUrl", null);
        ServerConfig.serverInitUrl = s.getInitUrl();
        ServerConfig.setServerUrl(s.getBaseUrl() + "/vme/");
        return s;
    }

    /**
     * Runs the app's real start-up (init, subscriber, plan, CM device and session) against the stub,
     * as the splash screen starts it; afterwards Core reports start-up complete.
     */
    static void startUp(StubServer s) throws InterruptedException {
        Core core = Core.getInstance();
        ServerConfig.serverInitUrl = s.getInitUrl();
        new InitRequest().send();
        if (!idleUntil(core::isStartupComplete, 30000)) {
            throw new AssertionError("start-up did not complete");
        }
    }

    /** Runs the main looper until the condition holds or the time is up. */
    static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The text of the app's latest toast (AppToast: a custom view), or "" when none was shown. */
    static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (t == null || t.getView() == null) {
            return "";
        }
        return ((android.widget.TextView) t.getView().findViewById(com.ixtania.vme.R.id.toast_text)).getText().toString();
    }

    /** The real NowPlayingService, bound through NowPlayingConnection as the app binds it. */
    static NowPlayingService player() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        NowPlayingService service = Robolectric.setupService(NowPlayingService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NowPlayingService.class), service.onBind(new Intent()));
        ReflectionHelpers.setStaticField(NowPlayingConnection.class, "instance", null);
        NowPlayingConnection connection = NowPlayingConnection.getInstance(app);
        idleUntil(() -> connection.getNowPlayingService() != null, 5000);
        return connection.getNowPlayingService();
    }
}
