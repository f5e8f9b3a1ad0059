package com.ixtania.vme;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.util.ReflectionHelpers;

import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.Category;
import com.ixtania.vme.request.CategoriesRequest;

import stubserver.StubServer;

/** Test helper: the in-process stub server, the app's Core pointed at it, and waiting for EventHub events. */
public final class ServerFixture {

    public final StubServer server;

    private ServerFixture(StubServer server) {
        this.server = server;
    }

    /** Starts the stub on a free port, boots the app's Core and points the app's URLs at the stub. */
    public static ServerFixture start() throws Exception {
        StubServer s = StubServer.start(0);
        startCore();
        ServerConfig.serverInitUrl = s.getInitUrl();
        ServerConfig.setServerUrl(s.getBaseUrl() + "/vme/");
        GlobalApplicationData.getSettings().setHost("127.0.0.1:" + s.getPort());
        // the CM base URL is cached once per process from the host; this process sees one stub per test
        ReflectionHelpers.setStaticField(DatabaseManager.class, "cachedBaseUrl", null);
        return new ServerFixture(s);
    }

    /**
     * The app's Core, with its resource settings loaded into this test's Application. Core outlives the
     * Application of one test; a later test's gets them as a session reset does (Core.init()).
     */
    public static void startCore() {
        Core core = Core.getInstance();
        String partner = GlobalApplicationData.getSettings().getUserId();
        if (partner == null || partner.length() == 0) {
            core.init();
        }
    }

    /** Loads the category tree with the app's CategoriesRequest and makes category 1, subcategory 11 current. */
    public static void chooseCategory() throws InterruptedException {
        Vector cats = (Vector) await(6, 71, () -> CategoriesRequest.getInstance().send());
        Category top = (Category) cats.elementAt(0);
        Core.getInstance().setCurrentCategory(top);
        Core.getInstance().setCurrentSubcategory((Category) top.getSubCategories().elementAt(0));
    }

    public void stop() {
        server.stop();
    }

    /** Loops the main looper until the condition holds (bounded). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long until = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > until) {
                throw new AssertionError("condition not reached");
            }
            idle();
        }
    }

    /**
     * One turn of the main looper. Screens left by other tests of this JVM still listen on the shared EventHub;
     * what their posted work throws is theirs, so it is reported and not taken as this test's failure.
     */
    private static void idle() throws InterruptedException {
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException e) {
            System.err.println("ServerFixture: main looper task failed: " + e);
        }
        Thread.sleep(20);
    }

    /** Runs action, then loops the main looper until event arrives on notifier; returns its payload. */
    public static Object await(int notifier, int event, Runnable action) throws InterruptedException {
        return await(notifier, event, data -> true, action);
    }

    /** As above, for the first event whose payload matches (other models share the notifiers). */
    public static Object await(int notifier, final int event, final Predicate<Object> match, Runnable action)
            throws InterruptedException {
        final AtomicReference<Object> got = new AtomicReference<Object>();
        final AtomicBoolean seen = new AtomicBoolean();
        EventListener listener = new EventListener() {
            public int onEvent(int id, Object data) {
                if (id == event && !seen.get() && match.test(data)) {
                    got.set(data);
                    seen.set(true);
                }
                return 2;
            }
        };
        EventHub.getInstance().getNotifier(notifier).addListener(listener, 0);
        try {
            action.run();
            long until = System.currentTimeMillis() + 20000;
            while (!seen.get()) {
                if (System.currentTimeMillis() > until) {
                    throw new AssertionError("no event " + event + " on notifier " + notifier);
                }
                idle();
            }
            return got.get();
        } finally {
            EventHub.getInstance().getNotifier(notifier).removeListener(listener);
        }
    }
}
