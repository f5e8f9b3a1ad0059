package com.ixtania.vme.gui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.elveto.playanywhere.music.NowPlayingService;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.Core;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.gui.dialog.VMEFloatingIconService;
import com.ixtania.vme.model.Categories;
import com.ixtania.vme.request.InitRequest;

import stubserver.StubServer;

/** Shared by the screen tests: the stub server, Core started up against it, bound services, the looper. */
final class ScrRun {

    private ScrRun() {
    }

    /**
     * Starts the stub on a free port and runs Core's start-up against it (Core.init() less its init
     * request to the string resource's fixed port, which is the start-up test's), as the app has done
     * before any of these screens opens. A Core already started in this JVM is pointed at the new stub.
     */
    static StubServer boot() throws Exception {
        StubServer s = StubServer.start(0);
        bindable(NowPlayingService.class);
        bindable(VMEFloatingIconService.class);
        Core core = Core.getCurrentInstance();
        if (core == null) {
            core = ReflectionHelpers.callConstructor(Core.class);
            ReflectionHelpers.setStaticField(Core.class, "instance", core);
            Core.initImageLoader(RuntimeEnvironment.getApplication());
            for (String step : new String[] { "registerEvents", "loadConfigFromResources", "setDimensions" }) {
                ReflectionHelpers.callInstanceMethod(core, step);
            }
        }
        ServerConfig.serverInitUrl = s.getInitUrl();
        ServerConfig.setServerUrl(s.getBaseUrl() + "/vme/");
        GlobalApplicationData.getSettings().setHost("127.0.0.1:" + s.getPort());
        GlobalApplicationData.getSettings().setMediaBaseUrl(s.getBaseUrl() + "/vme/");
        if (!core.isStartupComplete()) {
            if (core.getAppData() == null) {
                ReflectionHelpers.setField(core, "appData", new Categories());
            }
            new InitRequest().send();
            final Core c = core;
            if (!idleUntil(() -> c.isStartupComplete() && c.getCategoryItems().size() > 0, 30000)) {
                throw new AssertionError("start-up against the stub did not complete");
            }
        }
        return s;
    }

    private static void bindable(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        Service service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
    }

    static Intent intent(Class<? extends Activity> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Creates the activity the app started last (as the system would); fails when none was started. */
    static Activity next() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started == null) {
            throw new AssertionError("no activity was started");
        }
        try {
            return start(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, its clock keeping pace with real time, until the condition holds or the time is up. */
    static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The texts a user sees under root (visible TextViews, in layout order). */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
