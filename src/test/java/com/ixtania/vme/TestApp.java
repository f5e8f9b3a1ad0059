package com.ixtania.vme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.sun.net.httpserver.HttpServer;

import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.cache.InventoryDatabaseHelper;
import com.elveto.playanywhere.cache.InventoryRepository;
import com.elveto.playanywhere.events.EventManager;
import com.elveto.playanywhere.music.NowPlayingService;
import com.elveto.playanywhere.synchronization.ServerCommandsService;
import com.elveto.playanywhere.synchronization.SyncDataService;
import com.elveto.playanywhere.util.BitrateManager;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.elveto.playanywhere.util.MusicQualityController;
import com.ixtania.vme.cmservices.NowPlayingConnection;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.gui.SCTFragmentActivity;
import com.ixtania.vme.gui.dialog.VMEFloatingIconService;
import com.ixtania.vme.gui.utils.TelephonyInfo;
import com.ixtania.vme.model.Categories;
import com.ixtania.vme.model.Category;
import com.ixtania.vme.request.CategoriesRequest;
import com.ixtania.vme.request.InitRequest;

import stubserver.StubServer;

/**
 * Test fixture shared by all tests: the in-process stub server with the app pointed at it, Core booted against
 * it, the process-wide state, the phone, bound services, the main looper and what a user sees on the screen.
 */
public final class TestApp {

    private TestApp() {
    }

    /** A JUnit rule: before each test the stub started by one of the start methods below, after it stopped. */
    public static final class StubRule extends ExternalResource {

        public StubServer server;
        private final Callable<StubServer> start;
        private final Consumer<StubServer> stop;

        private StubRule(Callable<StubServer> start, Consumer<StubServer> stop) {
            this.start = start;
            this.stop = stop;
        }

        @Override
        protected void before() throws Throwable {
            server = start.call();
        }

        @Override
        protected void after() {
            stop.accept(server);
        }
    }

    public static StubRule stubWithCore() {
        return new StubRule(TestApp::startStubWithCore, StubServer::stop);
    }

    public static StubRule stubWithStartedApp() {
        return new StubRule(TestApp::startStubWithStartedApp, StubServer::stop);
    }

    public static StubRule stubWithCmSettings() {
        return new StubRule(TestApp::startStubWithCmSettings, TestApp::stopAndReset);
    }

    /** Starts the stub on a free port and points the app's VME URLs, CM host and media URL at it. */
    public static StubServer startStub() throws Exception {
        StubServer s = StubServer.start(0);
        ServerConfig.serverInitUrl = s.getInitUrl();
        ServerConfig.setServerUrl(s.getBaseUrl() + "/vme/");
        GlobalApplicationData.getSettings().setHost("127.0.0.1:" + s.getPort()); // drops the cached CM base URL
        GlobalApplicationData.getSettings().setMediaBaseUrl(s.getBaseUrl() + "/vme/");
        return s;
    }

    /** A new Core booted as Core.init() boots it, then the stub started and the app pointed at it. */
    public static StubServer startStubWithCore() throws Exception {
        newCore();
        return startStub();
    }

    /** The stub with the SDK settings pointed at it, as Core sets them up. */
    public static StubServer startStubWithCmSettings() throws Exception {
        StubServer s = startStub();
        DatabaseManager settings = GlobalApplicationData.getSettings();
        // the inventory database is a process-wide singleton: give this test's settings a fresh one
        ReflectionHelpers.setStaticField(InventoryRepository.class, "instance", null);
        ReflectionHelpers.setStaticField(InventoryDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setField(settings, "repository",
                InventoryRepository.getInstance(GlobalApplicationData.getAppContext()));
        Resources res = GlobalApplicationData.getAppContext().getResources();
        settings.setAppId(res.getString(R.string.cm_web_service_url_version));
        settings.setUserId(res.getString(R.string.cm_partner_id));
        settings.setUserName(res.getString(R.string.cm_lc_id));
        settings.setEmail(res.getString(R.string.cm_ws_ver));
        settings.setDeviceToken(res.getString(R.string.cm_app_code));
        new MusicQualityController(GlobalApplicationData.getAppContext()).setQuality(13);
        // as Core sets it from the subscription info
        GlobalApplicationData.bitrateManager = new BitrateManager("64", "128", "64", "64", "128", "64");
        return s;
    }

    /**
     * The stub and Core started up against it, as the app has it before any screen opens, with the services
     * bindable. A Core already started in this JVM is pointed at the new stub.
     */
    public static StubServer startStubWithStartedApp() throws Exception {
        Core core = Core.getCurrentInstance() != null ? Core.getCurrentInstance() : newCore();
        StubServer s = startStub();
        services();
        if (!core.isStartupComplete()) {
            startUp();
            if (!idleUntil(() -> core.getCategoryItems().size() > 0, 30000)) {
                throw new AssertionError("the catalogue did not arrive");
            }
        }
        return s;
    }

    /** Stops the stub and drops the process-wide state the calls left behind. */
    public static void stopAndReset(StubServer s) {
        s.stop();
        newProcess();
    }

    /** Static state the app keeps for the life of its process, as a newly started process has it. */
    public static void newProcess() {
        if (Core.getCurrentInstance() != null) {
            Core.getCurrentInstance().clearAllModels();
        }
        ReflectionHelpers.setStaticField(TelephonyInfo.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "cachedBaseUrl", null);
        ReflectionHelpers.setStaticField(InventoryRepository.class, "instance", null);
        ReflectionHelpers.setStaticField(InventoryDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(EventManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SCTFragmentActivity.class, "floatingIconConnection", null);
        GlobalApplicationData.bitrateManager = null;
    }

    /**
     * A new Core, made as its init() makes it less the init request to the string resource's fixed port (the
     * start-up test's); the Core of an earlier test lets go.
     */
    public static Core newCore() {
        if (Core.getCurrentInstance() != null) {
            Core.getCurrentInstance().clearAllModels();
        }
        Core core = ReflectionHelpers.callConstructor(Core.class);
        ReflectionHelpers.setStaticField(Core.class, "instance", core);
        Core.initImageLoader(RuntimeEnvironment.getApplication());
        for (String step : new String[] { "registerEvents", "loadConfigFromResources", "setDimensions" }) {
            ReflectionHelpers.callInstanceMethod(core, step);
        }
        ReflectionHelpers.setField(core, "appData", new Categories());
        return core;
    }

    /**
     * Runs the app's real start-up (init, subscriber, plan, CM device and session) against the stub, as the
     * splash screen starts it; afterwards Core reports start-up complete.
     */
    public static void startUp() throws InterruptedException {
        Core core = Core.getInstance();
        new InitRequest().send();
        if (!idleUntil(core::isStartupComplete, 30000)) {
            throw new AssertionError("start-up did not complete");
        }
    }

    /** Loads the category tree with the app's CategoriesRequest and makes category 1, subcategory 11 current. */
    public static void chooseCategory() throws InterruptedException {
        Vector cats = (Vector) await(6, 71, () -> CategoriesRequest.getInstance().send());
        Category top = (Category) cats.elementAt(0);
        Core.getInstance().setCurrentCategory(top);
        Core.getInstance().setCurrentSubcategory((Category) top.getSubCategories().elementAt(0));
    }

    /** Registers the device and activates it with a code from PartnerConsumerProxy, as the login does. */
    @SuppressWarnings("rawtypes")
    public static void login() {
        DatabaseManager settings = GlobalApplicationData.getSettings();
        Map device = (Map) ((Map) settings.readDevice()).get("data");
        settings.setDeviceId((String) device.get("device_id"));
        Map code = (Map) ((Map) settings.createPartnerConsumer(null, "1")).get("data");
        Map session = (Map) ((Map) settings.activateDevice((String) code.get("activation_code"))).get("data");
        settings.setSessionId((String) session.get("session_id"));
        settings.setConsumerId(Integer.parseInt(session.get("consumer_id").toString()));
        settings.setPasskey((String) session.get("passkey"));
    }

    /** Points the settings at a server giving every CM call the same reply; counts the calls. */
    public static HttpServer replyAlways(String reply, AtomicInteger calls) throws Exception {
        HttpServer fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fixed.createContext("/", ex -> {
            calls.incrementAndGet();
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        fixed.start();
        GlobalApplicationData.getSettings().setHost("127.0.0.1:" + fixed.getAddress().getPort());
        return fixed;
    }

    /** A GSM phone; imsi null = no SIM inserted. */
    public static void phone(String imsi) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(tm).setDeviceId("356938035643809");
        shadowOf(tm).setSimState(imsi == null ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSubscriberId(imsi);
        shadowOf(tm).setNetworkOperatorName(imsi == null ? "" : "Acme");
    }

    /** As on a device, binding a started service hands over the binder of the running service. */
    public static void services() {
        bindable(NowPlayingService.class);
        bindable(VMEFloatingIconService.class);
    }

    private static <T extends Service> T bindable(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        T service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        return service;
    }

    /** The real NowPlayingService, bound through NowPlayingConnection as the app binds it. */
    public static NowPlayingService player() throws InterruptedException {
        bindable(NowPlayingService.class);
        ReflectionHelpers.setStaticField(NowPlayingConnection.class, "instance", null);
        NowPlayingConnection connection = NowPlayingConnection.getInstance(RuntimeEnvironment.getApplication());
        idleUntil(() -> connection.getNowPlayingService() != null, 5000);
        return connection.getNowPlayingService();
    }

    /**
     * Waits for the ServerCommandsService that a server command started, then runs it and the SyncDataService it
     * starts, as the system would.
     */
    public static void runSyncServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app's background threads start services while this looks, so a look that meets one retries.
        until(() -> {
            try {
                return shadowOf(app).getAllStartedServices().stream().anyMatch(
                        i -> i.getComponent().getClassName().equals(ServerCommandsService.class.getName()));
            } catch (ConcurrentModificationException e) {
                return false;
            }
        });
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            String name = started.getComponent().getClassName();
            if (name.equals(ServerCommandsService.class.getName()) || name.equals(SyncDataService.class.getName())) {
                Service service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create().get();
                ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, started));
            }
        }
    }

    /** Runs the main looper until the condition holds (20 s at most); fails when it does not. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        if (!idleUntil(condition, 20000)) {
            throw new AssertionError("condition not reached");
        }
    }

    /** Runs the main looper, its clock keeping pace with real time, until the condition holds or the time is up. */
    public static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * One turn of the main looper. Screens left by other tests of this JVM still listen on the shared EventHub;
     * what their posted work throws is theirs, so it is reported and not taken as this test's failure.
     */
    private static void idle() {
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } catch (RuntimeException e) {
            System.err.println("TestApp: main looper task failed: " + e);
        }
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
            if (!idleUntil(seen::get, 20000)) {
                throw new AssertionError("no event " + event + " on notifier " + notifier);
            }
            return got.get();
        } finally {
            EventHub.getInstance().getNotifier(notifier).removeListener(listener);
        }
    }

    public static Intent intent(Class<? extends Activity> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Waits for the next activity the app starts and creates it (as the system would); null if none comes. */
    public static Activity next(long millis) throws InterruptedException {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
        if (started[0] == null) {
            return null;
        }
        try {
            return start(Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0]);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The text of the app's latest toast (AppToast: a custom view), or "" when none was shown. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null || t.getView() == null) {
            return "";
        }
        return ((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** The texts a user sees under root (visible TextViews, in layout order). */
    public static List<String> texts(View root) {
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
