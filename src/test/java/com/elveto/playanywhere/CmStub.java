package com.elveto.playanywhere;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import com.elveto.playanywhere.cache.DatabaseManager;
import com.elveto.playanywhere.cache.InventoryDatabaseHelper;
import com.elveto.playanywhere.cache.InventoryRepository;
import com.elveto.playanywhere.events.EventManager;
import com.elveto.playanywhere.util.BitrateManager;
import com.elveto.playanywhere.util.GlobalApplicationData;
import com.elveto.playanywhere.util.MusicQualityController;
import com.ixtania.vme.R;

import stubserver.StubServer;

/** Test helper: the in-process stub server with the SDK settings pointed at it, as Core sets them up. */
public final class CmStub {

    private CmStub() {
    }

    /** Starts the stub on a free port; the CM config comes from the resources, the hosts are the stub's. */
    public static StubServer start() throws Exception {
        StubServer s = StubServer.start(0);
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
        // the base URL is cached process-wide; a new stub port needs it built again
        ReflectionHelpers.setStaticField(DatabaseManager.class, "cachedBaseUrl", null);
        settings.setHost("127.0.0.1:" + s.getPort());
        settings.setMediaBaseUrl(s.getBaseUrl() + "/vme/");
        new MusicQualityController(GlobalApplicationData.getAppContext()).setQuality(13);
        // as Core sets it from the subscription info
        GlobalApplicationData.bitrateManager = new BitrateManager("64", "128", "64", "64", "128", "64");
        return s;
    }

    /** Stops the stub and drops the process-wide state start and the calls left behind. */
    public static void stop(StubServer s) {
        s.stop();
        ReflectionHelpers.setStaticField(DatabaseManager.class, "cachedBaseUrl", null);
        ReflectionHelpers.setStaticField(InventoryRepository.class, "instance", null);
        ReflectionHelpers.setStaticField(InventoryDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(EventManager.class, "instance", null);
        GlobalApplicationData.bitrateManager = null;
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
        ReflectionHelpers.setStaticField(DatabaseManager.class, "cachedBaseUrl", null);
        GlobalApplicationData.getSettings().setHost("127.0.0.1:" + fixed.getAddress().getPort());
        return fixed;
    }

    /** Runs the main looper until the condition holds; false when 20 s pass first. */
    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return true;
    }
}
