// Stand-in for the VME server (the *.php endpoints of com.ixtania.vme.request) and the CM server (the JSON-RPC
// *.py services of com.elveto.playanywhere.request, see CmService), for local runs and tests. It answers from
// catalog.json and keeps what clients send in memory while it runs. No plan is active and every purchase
// answers unpaid; only a test's own call to setActivePlan() sets a plan.
// Start: java -cp <classes> stubserver.StubServer [port]   (127.0.0.1, default port 8765)
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.simple.JSONValue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers local HTTP calls by routing each path in handle(): init settings, CM service calls
 * (counted per service file and passed to CmService), uploads, tone WAVs for media tokens minted
 * by mediaUrl(), one grey placeholder PNG for all art, VME .php names through vme() and then
 * plansAndSocial(), and small HTML pages. Subscribers are created on first use, keyed by the
 * X-MSISDN header or DEFAULT_MSISDN, with consumer ids counting up from 1001. Lists and maps
 * inside a Sub are changed only under synchronized on that Sub. An unknown VME name gives 404 with
 * status 2, and any exception gives 500.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class StubServer {

    public static final int DEFAULT_PORT = 8765;
    /** Subscriber used when a request carries no X-MSISDN header. */
    public static final String DEFAULT_MSISDN = "919900000001";

    final Catalog cat;
    final CmService cm;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Sub> subs = new ConcurrentHashMap<>();
    /** Media token handed out in stream/download URLs -> content id. */
    final Map<String, Long> mediaTokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger consumerIds = new AtomicInteger(1000);
    /** CM service file (e.g. "SessionValidation.py") -> calls it has had. */
    private final Map<String, Integer> cmCalls = new ConcurrentHashMap<>();
    private byte[] placeholderPng;

    /** What the server keeps for one subscriber (VME side and CM consumer side). */
    static final class Sub {
        final String msisdn;
        final int consumerId;
        volatile Long activePlan;
        volatile Date planSince;
        volatile String pin;
        volatile boolean registered;
        volatile String pushToken;
        long nextBuddyId = 1;
        final Map<Long, Map> buddies = new LinkedHashMap<>();
        final List<Map> notifications = new ArrayList<>();
        final Set<Long> readNotifications = new LinkedHashSet<>();
        final Set<String> accessKeys = ConcurrentHashMap.newKeySet();
        final List<Map> streams = new ArrayList<>();
        // CM consumer state
        final Map<Long, Map> playlists = new LinkedHashMap<>();
        final Map<Long, Integer> ratings = new LinkedHashMap<>();
        final Map<Long, String> ownerships = new LinkedHashMap<>();
        /** Inventory change log: each entry {rev, table, row}. */
        final List<Object[]> changes = new ArrayList<>();
        long revision;

        Sub(String msisdn, int consumerId) {
            this.msisdn = msisdn;
            this.consumerId = consumerId;
        }
    }

    private StubServer(int port) throws Exception {
        cat = new Catalog();
        cm = new CmService(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port (see getPort()). */
    public static StubServer start(int port) throws IOException {
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("catalogue could not be loaded", e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer s = start(port);
        System.out.println("stub VME/CM server on " + s.getBaseUrl() + "  init: " + s.getInitUrl());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>" */
    public String getBaseUrl() {
        return "http://" + hostPort();
    }

    /** The URL the app's init_ws_url points at. */
    public String getInitUrl() {
        return getBaseUrl() + "/init/index.php";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Test hook: gives the subscriber an active plan (the only way a plan becomes active). */
    public void setActivePlan(String msisdn, long planId) {
        if (!cat.plans.containsKey(planId)) throw new IllegalArgumentException("no plan " + planId);
        Sub s = sub(msisdn);
        s.planSince = new Date();
        s.activePlan = planId;
    }

    /** Test hook: removes the subscriber's active plan. */
    public void clearActivePlan(String msisdn) {
        sub(msisdn).activePlan = null;
    }

    /** Test hook: the PIN last "sent by SMS" to this number by get_wifi_password.php, or null. */
    public String lastPin(String msisdn) {
        return sub(msisdn).pin;
    }

    /** Test hook: the push token the subscriber's app last sent to ThirdPartyAuth.py, or null. */
    public String pushToken(String msisdn) {
        return sub(msisdn).pushToken;
    }

    /** Test hook: how many calls the CM service file (e.g. "SessionValidation.py") has had. */
    public int cmCalls(String file) {
        return cmCalls.getOrDefault(file, 0);
    }

    String hostPort() {
        return "127.0.0.1:" + getPort();
    }

    String vmeBase() {
        return getBaseUrl() + "/vme/";
    }

    Sub sub(String msisdn) {
        return subs.computeIfAbsent(msisdn, m -> new Sub(m, consumerIds.incrementAndGet()));
    }

    Sub subByConsumer(long consumerId) {
        for (Sub s : subs.values()) {
            if (s.consumerId == consumerId) return s;
        }
        return null;
    }

    /** The caller: X-MSISDN when it is a number, else the test subscriber. */
    Sub caller(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("X-MSISDN");
        return sub(h != null && h.trim().matches("\\d{5,15}") ? h.trim() : DEFAULT_MSISDN);
    }

    Map activePlan(Sub s) {
        Long id = s.activePlan;
        return id == null ? null : cat.plans.get(id);
    }

    boolean planAllows(Sub s, String what) {
        Map p = activePlan(s);
        return p != null && "Y".equals(p.get(what));
    }

    String token() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String art(String kind, long id, String size) {
        return vmeBase() + "art/" + kind + "/" + id + ".png" + (size == null ? "" : "?size=" + size);
    }

    /** A stream/download URL served by this server, valid for the content it was made for. */
    String mediaUrl(long contentId) {
        String t = token();
        mediaTokens.put(t, contentId);
        return vmeBase() + "media/" + t + "/" + contentId + ".wav";
    }

    static Map obj(Object... kv) {
        Map m = new LinkedHashMap();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    static Map ok(Object response) {
        return obj("status", 0, "message", "OK", "response", response);
    }

    static Map msg(int status, String message) {
        return obj("status", status, "message", message);
    }

    static String date(Date d) {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(d);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/init/index.php")) {
                send(ex, 200, "application/json; charset=utf-8", json(init(q)));
            } else if (path.startsWith("/web_services/apps/") && path.endsWith(".py")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                String file = path.substring(path.lastIndexOf('/') + 1);
                cmCalls.merge(file, 1, Integer::sum);
                send(ex, 200, "application/json; charset=utf-8",
                        json(cm.call(file, new String(body, StandardCharsets.UTF_8), ex)));
            } else if (path.startsWith("/web_services/upload/")) {
                send(ex, 200, "application/json; charset=utf-8", json(cm.upload(path.substring(21),
                        ex.getRequestBody().readAllBytes())));
            } else if (path.startsWith("/vme/media/")) {
                media(ex, path);
            } else if (path.startsWith("/vme/art/")) {
                send(ex, 200, "image/png", png());
            } else if (path.startsWith("/vme/") && path.endsWith(".php")) {
                Map reply = vme(path.substring(5, path.length() - 4), q, caller(ex));
                int code = reply == null ? 404 : 200;
                send(ex, code, "application/json; charset=utf-8",
                        json(reply == null ? msg(2, "Unknown service " + path) : reply));
            } else if (path.endsWith(".html")) {
                send(ex, 200, "text/html; charset=utf-8", page(path, q).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", json(msg(2, "Server error: " + e)));
        }
    }

    private static byte[] json(Object o) {
        return JSONValue.toJSONString(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /**
     * Query parameters. Values are percent-decoded with '+' as space (as PHP does); q (Base64) keeps its
     * '+' characters.
     */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            try {
                v = URLDecoder.decode(v, "UTF-8");
            } catch (Exception e) {
                // keep the raw value
            }
            q.put(k, k.equals("q") ? v.replace(' ', '+') : v);
        }
        return q;
    }

    static int intParam(Map<String, String> q, String key, int dflt) {
        try {
            return (int) Double.parseDouble(q.get(key));
        } catch (Exception e) {
            return dflt;
        }
    }

    static long longParam(Map<String, String> q, String key) {
        try {
            return Long.parseLong(q.get(key).trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /** start/end: 1-based, inclusive; absent or -1 gives the whole list. */
    static <T> List<T> page(List<T> all, Map<String, String> q) {
        int start = intParam(q, "start", -1);
        int end = intParam(q, "end", -1);
        if (start < 1 || end < start) return all;
        int from = Math.min(start - 1, all.size());
        return new ArrayList<>(all.subList(from, Math.min(end, all.size())));
    }

    private byte[] png() throws IOException {
        if (placeholderPng == null) {
            BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x607D8B));
            g.fillRect(0, 0, 100, 100);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            placeholderPng = out.toByteArray();
        }
        return placeholderPng;
    }

    /** One second of 8 kHz 8-bit mono WAV, a tone whose pitch depends on the content id. */
    private void media(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");   // "", vme, media, token, id.wav
        Long id = parts.length == 5 ? mediaTokens.get(parts[3]) : null;
        if (id == null || !parts[4].equals(id + ".wav")) {
            send(ex, 403, "text/plain", "invalid media token".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int rate = 8000, n = rate;
        double freq = 220 + (id % 24) * 20;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + n, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16, 4);
        le(out, 1, 2);       // PCM
        le(out, 1, 2);       // mono
        le(out, rate, 4);
        le(out, rate, 4);    // byte rate
        le(out, 1, 2);       // block align
        le(out, 8, 2);       // bits per sample
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(out, n, 4);
        for (int i = 0; i < n; i++) out.write(128 + (int) (60 * Math.sin(2 * Math.PI * freq * i / rate)));
        send(ex, 200, "audio/wav", out.toByteArray());
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) out.write((v >> (8 * i)) & 0xff);
    }

    private String page(String path, Map<String, String> q) {
        String title;
        String body;
        switch (path) {
            case "/help.html": title = "Help"; body = "Browse by category, search, and play or download songs and videos."; break;
            case "/faq.html": title = "Feedback"; body = "Send your feedback to the operator's customer care."; break;
            case "/app.html": title = "Get the app"; body = "Music and videos on your phone."; break;
            case "/terms.html": title = "Terms and Conditions"; body = "Use of the service is subject to the operator's terms of subscription."; break;
            case "/privacy.html": title = "Privacy Policy"; body = "Your number and listening history are used only to provide the service."; break;
            case "/vme/crbt_consent.html":
                Map song = cat.songs.get(longParam(q, "content_id"));
                title = "Caller tune";
                body = (song == null ? "Unknown tune." : "Caller tune " + song.get("name") + ": ")
                        + " payment not completed, no caller tune was set.";
                break;
            case "/vme/subscription_consent.html":
                Map plan = cat.plans.get(longParam(q, "plan_id"));
                title = "Subscription";
                body = (plan == null ? "Unknown plan." : plan.get("plan_name") + ":")
                        + " payment not completed, no subscription was started.";
                break;
            default: title = "Not found"; body = path;
        }
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + body
                + "</p></body></html>";
    }

    // ---------------------------------------------------------------- VME: start-up

    private Map init(Map<String, String> q) {
        if (!"A".equals(q.get("platform"))) return msg(1, "Unsupported platform");
        String hp = hostPort();
        Map r = obj("cm_server", hp, "vme_server", hp + "/vme/", "vme_proxy", hp + "/proxy/",
                "help_link", getBaseUrl() + "/help.html", "feedback_link", getBaseUrl() + "/faq.html",
                "and_audio_stream_edge", "32", "and_audio_stream_other", "64", "and_audio_exc_stream_other", "48",
                "and_audio_download_edge", "64", "and_audio_download_other", "128", "and_video_download_all", "256",
                "fb_url2share", getBaseUrl() + "/app.html", "song_duration", "5", "video_content_format", "video/mp4",
                "android_wifi_allowed", true, "CLI_NAME", "STUBCLI", "SMS_TIMEOUT", 60, "DEFAULT_SCREEN", "A",
                "RELEASE_NOTES", vmeBase() + "release_notes.php",
                "search_tab_display_order", obj("tab1", "S", "tab2", "AL", "tab3", "V", "tab4", "A"));
        return obj("status", 0, "message", "OK", "response", r);
    }

    /** One VME endpoint; null for an unknown name. */
    Map vme(String name, Map<String, String> q, Sub s) {
        String size = q.get("size");
        switch (name) {
            case "msisdn_check": {
                Map op = (Map) cat.root.get("operator");
                Map r = new LinkedHashMap(op);
                r.put("msisdn", s.msisdn);
                return ok(r);
            }
            case "register":
                s.registered = true;
                return msg(0, "Registered " + s.msisdn);
            case "register_plan": {
                s.registered = true;
                Map p = activePlan(s);
                return msg(0, p == null ? "No active plan" : "Active plan: " + p.get("plan_name"));
            }
            case "get_categories": return categories();
            case "get_menu_list": return ok(cat.list("menu"));
            case "get_dynamic_banners": return banners(size);
            case "get_category_album": return homeAlbums();
            case "home_playlists":
            case "get_playlists": {
                List out = new ArrayList();
                for (Map p : cat.playlists.values()) {
                    if (name.equals("home_playlists") || Catalog.inCategory(p, q.get("category_id"))) {
                        out.add(playlistItem(p, size));
                    }
                }
                return ok(page(out, q));
            }
            case "get_albums": {
                List out = new ArrayList();
                for (Map a : cat.albums.values()) {
                    if (Catalog.inCategory(a, q.get("category_id"))) out.add(albumItem(a, size));
                }
                return ok(page(out, q));
            }
            case "get_album_songs": {
                Map a = cat.albums.get(longParam(q, "album_id"));
                if (a == null) return msg(2, "No such album");
                List out = new ArrayList();
                for (Map song : (List<Map>) a.get("songs")) out.add(songItem(song, size));
                return ok(page(out, q));
            }
            case "get_album_detail": return albumDetail(cat.albums.get(longParam(q, "album_id")), size, s);
            case "get_av_detail": {
                Map a = cat.albums.get(longParam(q, "id"));
                if (a == null) return msg(2, "No such album");
                List out = new ArrayList();
                for (Map v : cat.videos.values()) {
                    if (Catalog.num(v.get("album")) == Catalog.id(a)) {
                        Map item = videoItem(v, size);
                        item.put("content_Name", v.get("name"));
                        out.add(item);
                    }
                }
                return ok(out);
            }
            case "get_related_albums": {
                Map a = cat.albums.get(longParam(q, "album_id"));
                if (a == null) return msg(2, "No such album");
                List out = new ArrayList();
                for (Map o : cat.albums.values()) {
                    if (o != a && (Catalog.str(o, "category").equals(Catalog.str(a, "category")) || sharesArtist(o, a))) {
                        out.add(albumItem(o, size));
                    }
                }
                return ok(page(out, q));
            }
            case "getalbumarts": {
                List out = new ArrayList();
                for (String idStr : q.getOrDefault("content_id", "").split(",")) {
                    long id;
                    try {
                        id = Long.parseLong(idStr.trim());
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    Map album = cat.albums.get(id);
                    Map item = cat.songs.containsKey(id) ? cat.songs.get(id) : cat.videos.get(id);
                    if (album == null && item != null) album = cat.albumOf(item);
                    if (album != null) out.add(obj("content_id", id, "album_art", art("album", Catalog.id(album), size)));
                }
                if (out.isEmpty()) return msg(1, "No art for these ids");
                return ok(out);
            }
            case "get_songs": {
                List out = new ArrayList();
                for (Map song : cat.songs.values()) {
                    if (Catalog.inCategory(song, q.get("category_id"))) out.add(songItem(song, size));
                }
                return ok(page(out, q));
            }
            case "get_song_detail": return detail(cat.songs.get(longParam(q, "content_id")), size, true);
            case "get_videos": {
                List out = new ArrayList();
                for (Map v : cat.videos.values()) {
                    if (Catalog.inCategory(v, q.get("category_id"))) out.add(videoItem(v, size));
                }
                return ok(page(out, q));
            }
            case "get_video_song_detail": return detail(cat.videos.get(longParam(q, "content_id")), size, false);
            case "get_related_videos": {
                Map v = cat.videos.get(longParam(q, "video_id"));
                if (v == null) return msg(2, "No such video");
                String top = Catalog.str(v, "category").split(",")[0];
                List out = new ArrayList();
                for (Map o : cat.videos.values()) {
                    if (o != v && (Catalog.inCategory(o, top) || sharesArtist(o, v))) out.add(videoItem(o, size));
                }
                return ok(page(out, q));
            }
            case "get_playlist_detail": {
                Map p = cat.playlists.get(longParam(q, "playlist_id"));
                if (p == null) return msg(2, "No such playlist");
                return ok(obj("number_of_songs", ((List) p.get("songs")).size(),
                        "playlist_art", art("playlist", Catalog.id(p), size), "playlist_name", p.get("name")));
            }
            case "get_playlist_songs": {
                Map p = cat.playlists.get(longParam(q, "playlist_id"));
                if (p == null) return msg(2, "No such playlist");
                List out = new ArrayList();
                for (Object id : (List) p.get("songs")) out.add(songItem(cat.songs.get(Catalog.num(id)), size));
                return ok(page(out, q));
            }
            case "get_artists": {
                String alpha = q.getOrDefault("alpha", "").trim();
                List out = new ArrayList();
                for (Map a : cat.artists.values()) {
                    boolean letter = alpha.length() == 1 && Character.isLetter(alpha.charAt(0));
                    if (letter && !Catalog.str(a, "name").toUpperCase(Locale.ROOT).startsWith(alpha.toUpperCase(Locale.ROOT))) continue;
                    if (!cat.artistInCategory(Catalog.id(a), q.get("category_id"))) continue;
                    out.add(artistItem(a, size));
                }
                return ok(page(out, q));
            }
            case "get_artist_songs":
            case "get_artist_albums": {
                long artistId = longParam(q, "artist_id");
                if (!cat.artists.containsKey(artistId)) return msg(2, "No such artist");
                List out = new ArrayList();
                if (name.equals("get_artist_songs")) {
                    for (Map song : cat.songs.values()) {
                        if (cat.hasArtist(song, artistId)) out.add(songItem(song, size));
                    }
                } else {
                    for (Map a : cat.albums.values()) {
                        if (cat.hasArtist(a, artistId)) out.add(albumItem(a, size));
                    }
                }
                return ok(page(out, q));
            }
            case "get_artist_detail": {
                Map a = cat.artists.get(longParam(q, "artist_id"));
                if (a == null) return msg(2, "No such artist");
                return ok(obj("artist_detail", a.get("detail"), "artist_art", art("artist", Catalog.id(a), size)));
            }
            case "search_count": return searchCount(q.getOrDefault("search_text", ""));
            case "search": return search(q, size);
            case "predective_search": {
                String text = q.getOrDefault("search_text", "");
                int max = intParam(q, "max_value", 5);
                Set<String> names = new LinkedHashSet<>();
                for (Map<Long, Map> kind : List.of(cat.songs, cat.albums, cat.artists, cat.videos)) {
                    for (Map m : kind.values()) {
                        if (names.size() < max && Catalog.matches(m, text)) names.add(Catalog.str(m, "name"));
                    }
                }
                List out = new ArrayList();
                for (String n : names) out.add(obj("value", n));
                return ok(obj("search", out));
            }
            case "release_notes": {
                Map rn = (Map) cat.root.get("release_notes");
                return obj("status", 1, "message", "OK", "response", obj("title", rn.get("title"), "content", rn.get("content")));
            }
            default:
                return plansAndSocial(name, q, s);
        }
    }

    // ---------------------------------------------------------------- VME: catalogue replies

    private Map categories() {
        List top = new ArrayList();
        boolean first = true;
        for (Map c : cat.categories) {
            List subs = new ArrayList();
            for (Map sc : (List<Map>) c.get("sub")) {
                subs.add(obj("attr", obj("id", Catalog.id(sc), "name", sc.get("name"), "isdefault", sc.get("isdefault"),
                        "view", c.get("view"))));
            }
            top.add(obj("attr", obj("id", Catalog.id(c), "name", c.get("name"), "isdefault", first ? 1 : 0,
                    "view", c.get("view")), "category", subs));
            first = false;
        }
        return ok(obj("categories", obj("category", top)));
    }

    private Map banners(String size) {
        List out = new ArrayList();
        for (Map b : cat.list("banners")) {
            String type = Catalog.str(b, "content_type");
            long id = Catalog.id(b);
            Map item = obj("content_type", type, "content_id", id, "CG_URL", "");
            switch (type) {
                case "Playlist":
                    item.put("playlist_id", id + "/" + cat.playlists.get(id).get("name"));
                    item.put("img", art("playlist", id, size));
                    break;
                case "Album": item.put("img", art("album", id, size)); break;
                case "Video": item.put("img", art("album", Catalog.num(cat.videos.get(id).get("album")), size)); break;
                default: item.put("img", art("album", Catalog.num(cat.songs.get(id).get("album")), size));
            }
            out.add(item);
        }
        return ok(out);
    }

    private Map homeAlbums() {
        List data = new ArrayList();
        for (Map c : cat.categories) {
            for (Map sc : (List<Map>) c.get("sub")) {
                String key = Catalog.id(c) + "," + Catalog.id(sc);
                List content = new ArrayList();
                for (Map a : cat.albums.values()) {
                    if (Catalog.str(a, "category").equals(key)) {
                        content.add(obj("album", a.get("name"), "album_id", Catalog.id(a),
                                "imgjpeg80", art("album", Catalog.id(a), "80"), "imgjpeg100", art("album", Catalog.id(a), "100")));
                    }
                }
                if (content.isEmpty()) continue;
                data.add(obj("categoryId", Catalog.id(c), "categoryName", c.get("name"), "subcategoryId", Catalog.id(sc),
                        "subcategoryName", sc.get("name"), "NewFlag", sc.get("isdefault"), "content", obj("content", content)));
            }
        }
        // categoryId 300 = "Playlist": album_id is then the playlist id
        List content = new ArrayList();
        for (Map p : cat.playlists.values()) {
            content.add(obj("album", p.get("name"), "album_id", Catalog.id(p),
                    "imgjpeg80", art("playlist", Catalog.id(p), "80"), "imgjpeg100", art("playlist", Catalog.id(p), "100")));
        }
        data.add(obj("categoryId", 300, "categoryName", "Playlist", "subcategoryId", 0, "subcategoryName", "Top Playlists",
                "NewFlag", 0, "content", obj("content", content)));
        return ok(obj("data", data));
    }

    private boolean sharesArtist(Map a, Map b) {
        for (Object id : (List) a.get("artists")) {
            if (cat.hasArtist(b, Catalog.num(id))) return true;
        }
        return false;
    }

    Map albumItem(Map a, String size) {
        return obj("album_id", Catalog.id(a), "album_name", a.get("name"), "album_art", art("album", Catalog.id(a), size));
    }

    Map playlistItem(Map p, String size) {
        return obj("playlist_id", Catalog.id(p), "playlist_name", p.get("name"), "playlist_art", art("playlist", Catalog.id(p), size));
    }

    Map artistItem(Map a, String size) {
        return obj("artist_id", Catalog.id(a), "artist_name", a.get("name"), "artist_img", art("artist", Catalog.id(a), size));
    }

    Map songItem(Map song, String size) {
        Map album = cat.albumOf(song);
        return obj("content_id", Catalog.id(song), "content_name", song.get("name"), "album_id", Catalog.id(album),
                "album_name", album.get("name"), "release_year", album.get("year"), "duration", minutesSeconds(song),
                "tune_id", song.get("tune_id"), "album_art", art("album", Catalog.id(album), size),
                "credit", cat.credit(song), "language", album.get("language"));
    }

    /** A song's length (seconds in the catalogue) as the app reads it: minutes.seconds, 241 s giving 4.01. */
    static Double minutesSeconds(Map song) {
        long s = Math.round(((Number) song.get("duration")).doubleValue());
        return Double.valueOf(String.format(Locale.ROOT, "%d.%02d", s / 60, s % 60));
    }

    Map videoItem(Map v, String size) {
        Map album = cat.albumOf(v);
        return obj("content_id", Catalog.id(v), "contentName", v.get("name"), "content_name", v.get("name"),
                "album_id", Catalog.id(album), "album_name", album.get("name"), "album_art", art("album", Catalog.id(album), size),
                "credit", cat.credit(v), "language", album.get("language"), "release_year", album.get("year"),
                "duration", v.get("duration"));
    }

    private Map albumDetail(Map a, String size, Sub s) {
        if (a == null) return msg(2, "No such album");
        return ok(obj("album_name", a.get("name"), "number_of_songs", ((List) a.get("songs")).size(),
                "musicdirector", a.get("musicdirector"), "actor", a.get("actor"), "singer", cat.credit(a),
                "download_all", planAllows(s, "download_allowed") ? 1 : 0, "language", a.get("language"),
                "album_art", art("album", Catalog.id(a), size), "credit", cat.credit(a), "director", a.get("director"),
                "producer", a.get("producer"), "release_year", a.get("year"), "lyricist", a.get("lyricist")));
    }

    /** get_song_detail / get_video_song_detail. */
    private Map detail(Map item, String size, boolean song) {
        if (item == null) return msg(2, song ? "No such song" : "No such video");
        Map album = cat.albumOf(item);
        Map r = obj("content_name", item.get("name"),
                "content_description", item.get("name") + " from " + album.get("name") + " (" + album.get("year") + ")",
                "album_id", Catalog.id(album), "album_name", album.get("name"), "releaseyear", album.get("year"),
                "duration", song ? minutesSeconds(item) : item.get("duration"), "actor", album.get("actor"), "credit", cat.credit(item),
                "singer", cat.credit(item), "lyricist", album.get("lyricist"), "genre", item.get("genre"),
                "language", album.get("language"), "director", album.get("director"), "producer", album.get("producer"),
                "musicdirector", album.get("musicdirector"), "album_art", art("album", Catalog.id(album), size));
        if (song) r.put("tune_id", item.get("tune_id"));
        return ok(r);
    }

    private Map searchCount(String text) {
        int tracks = 0, videos = 0, albums = 0, artists = 0;
        for (Map m : cat.songs.values()) if (Catalog.matches(m, text)) tracks++;
        for (Map m : cat.videos.values()) if (Catalog.matches(m, text)) videos++;
        for (Map m : cat.albums.values()) if (Catalog.matches(m, text)) albums++;
        Map exact = null;
        for (Map m : cat.artists.values()) {
            if (Catalog.matches(m, text)) artists++;
            if (Catalog.str(m, "name").equalsIgnoreCase(text.trim())) exact = m;
        }
        Map reply = ok(obj("track_count", tracks, "video_count", videos, "album_count", albums, "artist_count", artists));
        if (exact != null) {
            reply.put("desc_flag", "yes");
            reply.put("artist_id", Catalog.id(exact));
        }
        return reply;
    }

    private Map search(Map<String, String> q, String size) {
        String text = q.getOrDefault("search_text", "");
        String type = q.getOrDefault("type_id", "");
        List out = new ArrayList();
        String key;
        switch (type) {
            case "S":
                key = "track";
                for (Map m : cat.songs.values()) {
                    if (!Catalog.matches(m, text)) continue;
                    Map album = cat.albumOf(m);
                    out.add(obj("content_id", Catalog.id(m), "content_name", m.get("name"), "album_id", Catalog.id(album),
                            "album_name", album.get("name"), "credit", cat.credit(m), "album_art", art("album", Catalog.id(album), size)));
                }
                break;
            case "AL":
                key = "album";
                for (Map m : cat.albums.values()) if (Catalog.matches(m, text)) out.add(albumItem(m, size));
                break;
            case "V":
                key = "video";
                for (Map m : cat.videos.values()) if (Catalog.matches(m, text)) out.add(videoItem(m, size));
                break;
            case "A":
                key = "artist";
                for (Map m : cat.artists.values()) {
                    if (Catalog.matches(m, text)) {
                        out.add(obj("artistId", Catalog.id(m), "artistTitle", m.get("name"), "album_art", art("artist", Catalog.id(m), size)));
                    }
                }
                break;
            default:
                return msg(2, "Unknown type_id " + type);
        }
        return ok(obj(key, page(out, q)));
    }

    // ---------------------------------------------------------------- VME: plans, streaming, social

    private Map plansAndSocial(String name, Map<String, String> q, Sub s) {
        switch (name) {
            case "stream1": {
                long id = longParam(q, "content_id");
                boolean video = "V".equals(q.get("stream_type"));
                if (!(video ? cat.videos : cat.songs).containsKey(id)) return msg(2, "No such content");
                boolean download = "D".equals(q.get("download_type"));
                if (!planAllows(s, download ? "download_allowed" : "stream_allowed")) {
                    return obj("status", 1, "message", "No active plan allows this", "response", "");
                }
                return obj("status", 0, "message", "OK", "response", mediaUrl(id));
            }
            case "stream": {
                long id = longParam(q, "content_id");
                if (!cat.videos.containsKey(id)) return obj("status", 2, "message", "No such video", "response", "");
                if (!s.ownerships.containsKey(id) && !planAllows(s, "stream_allowed")) {
                    return obj("status", 1, "message", "No active plan allows streaming", "response", "");
                }
                return obj("status", 0, "message", "OK", "response", mediaUrl(id));
            }
            case "stream_log": {
                long id = longParam(q, "content_id");
                Map item = cat.songs.containsKey(id) ? cat.songs.get(id) : cat.videos.get(id);
                if (item == null) return msg(2, "No such content");
                synchronized (s) {
                    s.streams.add(obj("content_id", id, "content_title", item.get("name")));
                }
                return msg(0, "Logged");
            }
            case "get_stream_detail": {
                synchronized (s) {
                    return obj("status", 0, "message", s.streams.size() + " streams", "response", new ArrayList(s.streams));
                }
            }
            case "accesskey": {
                String key = token();
                s.accessKeys.add(key);
                return obj("status", 0, "message", "OK", "response", key);
            }
            case "billing": {
                if (!s.accessKeys.remove(q.getOrDefault("p", ""))) return msg(1, "Invalid access key");
                Map p = activePlan(s);
                long planId = longParam(q, "plan_id");
                // nothing is charged here: only a download covered by the plan already active is allowed
                if (p != null && "Y".equals(p.get("download_allowed")) && (planId <= 0 || planId == s.activePlan)) {
                    return msg(0, "Allowed under " + p.get("plan_name"));
                }
                return msg(1, "Payment not completed");
            }
            case "unsubscribe_consent_vme":
                if (!s.accessKeys.remove(q.getOrDefault("p", ""))) return msg(1, "Invalid access key");
                return unsubscribe(s, longParam(q, "plan_id"));
            case "unsubscribe":
                return unsubscribe(s, longParam(q, "plan_id"));
            case "valuepack": {
                if (!s.accessKeys.remove(q.getOrDefault("p", ""))) return msg(1, "Invalid access key");
                long planId = longParam(q, "plan_id");
                if (s.activePlan != null && planId == s.activePlan) return unsubscribe(s, planId);
                return msg(1, "Payment not completed");
            }
            case "get_all_plan": return allPlans(s, q.containsKey("cont_type"));
            case "get_plan_list_change": {
                Map active = activePlan(s);
                List out = new ArrayList();
                if (active != null && "down".equals(q.get("act"))) {
                    for (Map p : cat.plans.values()) {
                        if (Catalog.num(p.get("price")) < Catalog.num(active.get("price"))) {
                            Map item = planItem(p);
                            item.put("plan_name", p.get("plan_name"));
                            item.put("message", p.get("message"));
                            out.add(item);
                        }
                    }
                }
                return ok(out);
            }
            case "check_offer_plan":
                // inner status 2: not in the offer window, so the app goes on to the circle check and the plans
                return obj("status", 0, "message", "No offer for this subscriber", "response",
                        obj("status", 2, "flag_offer_started", 0, "flag_offer_ended", 0, "call_url", ""));
            case "check_rj_offer_plan":
                return obj("status", 0, "message", "No offer for this circle", "response",
                        obj("status", 0, "flag_offer_started", 0, "flag_offer_ended", 0, "display_message", "", "title", ""));
            case "update_offer_user":
                return msg(0, "No offer for this subscriber");
            case "check_xolo_plan":
                return obj("status", 0, "message", "Not a XOLO device", "response",
                        obj("status", 0, "flag_offer_started", 0, "flag_offer_ended", 0));
            case "update_xolo_user":
                return msg(0, "Not a XOLO device");
            case "get_notification": return notifications(s, q);
            case "mark_read": {
                int marked = 0;
                synchronized (s) {
                    notificationsOf(s);
                    for (String idStr : q.getOrDefault("notification_id", "").split(",")) {
                        for (Map n : s.notifications) {
                            if (String.valueOf(n.get("notification_id")).equals(idStr.trim())) {
                                s.readNotifications.add(Catalog.num(n.get("notification_id")));
                                marked++;
                            }
                        }
                    }
                }
                return marked == 0 ? msg(1, "Unknown notification") : msg(0, marked + " marked read");
            }
            case "buddy": return buddy(s, q);
            case "share_sms": return share(s, q);
            case "crbt": {
                Map song = cat.songs.get(longParam(q, "content_id"));
                if (song == null) return msg(2, "No such song");
                return ok(obj("content_id", Catalog.id(song), "tune_id", song.get("tune_id"),
                        "PRICE_POINT", "Rs 30",
                        "CG_URL", vmeBase() + "crbt_consent.html?content_id=" + Catalog.id(song)));
            }
            case "get_wifi_password": {
                String pin = String.valueOf(1000 + random.nextInt(9000));   // the app carries the PIN as an int: no leading zero
                s.pin = pin;
                System.out.println("stubserver SMS to " + s.msisdn + ": your PIN is " + pin);
                return obj("status", 0, "response", "PIN sent", "message", "A PIN has been sent to " + s.msisdn + " by SMS");
            }
            case "wifi_password_auth": return wifiAuth(q.get("q"));
            default:
                return null;
        }
    }

    private Map unsubscribe(Sub s, long planId) {
        Map p = activePlan(s);
        if (p == null || planId != s.activePlan) return msg(1, "No active subscription to plan " + planId);
        s.activePlan = null;
        return msg(0, "Unsubscribed from " + p.get("plan_name"));
    }

    private Map planItem(Map p) {
        return obj("plan_id", p.get("plan_id"), "plan_name_new", p.get("plan_name"), "price", p.get("price"),
                "duration", p.get("duration"), "message_new", p.get("message"), "show", p.get("show"),
                "elveto_id", p.get("elveto_id"), "plan_type", p.get("plan_type"),
                "api_url", vmeBase() + ("S".equals(p.get("plan_type")) ? "subscription_consent.html" : "valuepack.php"),
                "plan_network_type", p.get("plan_network_type"), "disable_click", 0, "plan_new_type", p.get("plan_new_type"));
    }

    private String renewal(Sub s, Map p) {
        Calendar c = Calendar.getInstance();
        c.setTime(s.planSince == null ? new Date() : s.planSince);
        c.add(Calendar.DAY_OF_MONTH, (int) Catalog.num(p.get("duration")));
        return date(c.getTime());
    }

    /** forContent: a download's plan check (cont_type), where the a-la-carte plans are among those to display. */
    private Map allPlans(Sub s, boolean forContent) {
        Map active = activePlan(s);
        List subscription = new ArrayList();
        if (active != null) {
            subscription.add(obj("plan_id", active.get("plan_id"), "plan_type", active.get("plan_type"),
                    "renewal_date", renewal(s, active), "msisdn", s.msisdn, "download_balance", active.get("download_balance"),
                    "subscription_status", 1, "plan_name_new", active.get("plan_name"), "message_new", active.get("message"),
                    "price", active.get("price"), "plan_network_type", active.get("plan_network_type"),
                    "stream_allowed", active.get("stream_allowed"), "download_allowed", active.get("download_allowed"),
                    "disable_click", 0, "duration", active.get("duration"), "plan_new_type", active.get("plan_new_type"),
                    "is_limitedplan_expire", "N", "is_limitedplan_expire_msg", ""));
        }
        Map lists = obj("display", new ArrayList(), "streaming", new ArrayList(), "alacarte", new ArrayList(), "valuepack", new ArrayList());
        for (Map p : cat.plans.values()) {
            if (active == p) continue;
            ((List) lists.get(Catalog.str(p, "list"))).add(planItem(p));
            if (forContent && "alacarte".equals(Catalog.str(p, "list"))) ((List) lists.get("display")).add(planItem(p));
        }
        return ok(obj("subscription_check", subscription, "plan_to_display", lists.get("display"),
                "plan_to_upsell_streaming", lists.get("streaming"), "plan_to_upsell_alacarte", lists.get("alacarte"),
                "plan_to_upsell_valuepack", lists.get("valuepack")));
    }

    /** The subscriber's notifications: made once from the catalogue, plus shares received. */
    private List<Map> notificationsOf(Sub s) {
        if (s.notifications.isEmpty()) {
            long id = 1;
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            for (Map a : cat.albums.values()) {
                if (id > 3) break;
                s.notifications.add(obj("notification_id", id++, "notification_type", "A",
                        "notification_message", "New album: " + a.get("name") + " by " + cat.credit(a),
                        "notification_for", String.valueOf(Catalog.id(a)), "notification_time", now));
            }
            for (Map p : cat.playlists.values()) {
                s.notifications.add(obj("notification_id", id++, "notification_type", "P",
                        "notification_message", "Listen to the playlist " + p.get("name"),
                        "notification_for", Catalog.id(p) + "/" + p.get("name"), "notification_time", now));
                break;
            }
        }
        return s.notifications;
    }

    private Map notifications(Sub s, Map<String, String> q) {
        List out = new ArrayList();
        synchronized (s) {
            for (Map n : notificationsOf(s)) {
                Map item = new LinkedHashMap(n);
                item.put("notification_read_flag", s.readNotifications.contains(Catalog.num(n.get("notification_id"))) ? 1 : 0);
                out.add(item);
            }
        }
        return ok(page(out, q));
    }

    private Map buddy(Sub s, Map<String, String> q) {
        String action = q.getOrDefault("action", "");
        synchronized (s) {
            switch (action) {
                case "list": {
                    List out = new ArrayList();
                    for (Map.Entry<Long, Map> e : s.buddies.entrySet()) {
                        out.add(obj("buddy_id", e.getKey(), "buddy_name", e.getValue().get("name"),
                                "buddy_msisdn", e.getValue().get("msisdn")));
                    }
                    return ok(page(out, q));
                }
                case "add":
                case "edit": {
                    String number = q.getOrDefault("buddy_msisdn", "").trim();
                    String buddyName = q.getOrDefault("buddy_name", "").trim();
                    if (!number.matches("\\d{5,15}")) return msg(1, "Invalid buddy number");
                    if (buddyName.isEmpty()) return msg(1, "Buddy name missing");
                    long id;
                    if (action.equals("add")) {
                        for (Map b : s.buddies.values()) {
                            if (number.equals(b.get("msisdn"))) return msg(1, "Buddy already added");
                        }
                        id = s.nextBuddyId++;
                    } else {
                        id = longParam(q, "buddy_id");
                        if (!s.buddies.containsKey(id)) return msg(1, "No such buddy");
                    }
                    s.buddies.put(id, obj("name", buddyName, "msisdn", number, "msg", q.getOrDefault("buddy_msg", "")));
                    return msg(0, (action.equals("add") ? "Added " : "Updated ") + buddyName);
                }
                case "remove": {
                    Map b = s.buddies.remove(longParam(q, "buddy_id"));
                    return b == null ? msg(1, "No such buddy") : msg(0, "Removed " + b.get("name"));
                }
                default:
                    return msg(1, "Unknown action");
            }
        }
    }

    private Map share(Sub s, Map<String, String> q) {
        String friend = q.getOrDefault("friend_msisdn", "").trim();
        if (!friend.matches("\\d{5,15}")) return msg(1, "Invalid friend number");
        long id = longParam(q, "content_id");
        String type = q.getOrDefault("type", "");
        Map item;
        switch (type) {
            case "A": item = cat.albums.get(id); break;
            case "V": item = cat.videos.get(id); break;
            case "P": item = cat.playlists.get(id); break;
            default: item = cat.songs.get(id);
        }
        if (item == null) return msg(1, "No such content");
        Sub to = sub(friend);
        synchronized (to) {
            List<Map> list = notificationsOf(to);
            long next = 1;
            for (Map n : list) next = Math.max(next, Catalog.num(n.get("notification_id")) + 1);
            list.add(obj("notification_id", next, "notification_type", type.isEmpty() ? "S" : type,
                    "notification_message", s.msisdn + " shared " + item.get("name") + " with you",
                    "notification_for", String.valueOf(id),
                    "notification_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
        }
        return msg(0, "Shared " + item.get("name") + " with " + friend);
    }

    private Map wifiAuth(String q) {
        String today = date(new Date());
        String decoded;
        try {
            decoded = new String(Base64.getMimeDecoder().decode(q == null ? "" : q), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            decoded = "";
        }
        int bar = decoded.indexOf('|');
        String number = bar < 0 ? "" : decoded.substring(0, bar).trim();
        String pin = bar < 0 ? "" : decoded.substring(bar + 1).trim();
        Sub s = number.matches("\\d{5,15}") ? subs.get(number) : null;
        boolean good = s != null && s.pin != null && s.pin.equals(pin);
        Map auth = good ? obj("status", 0, "message", "Authenticated") : obj("status", 1, "message", "Wrong number or PIN");
        Map p = good ? activePlan(s) : null;
        Map subCheck = p == null ? obj("status", 1, "message", "No active subscription")
                : obj("status", 0, "message", "Subscribed to " + p.get("plan_name"));
        boolean wifi = good && planAllows(s, "stream_allowed");
        Map wifiAccess = obj("status", wifi ? 0 : 1, "message", wifi ? "Enjoy free streaming on Wi-Fi with your "
                + p.get("plan_name") + " plan until " + renewal(s, p) + "." : "No Wi-Fi streaming access",
                "end_date", wifi ? renewal(s, p) : today, "current_date", today);
        return ok(obj("authentication", auth, "subscription_check", subCheck, "access_free_stream_wifi", wifiAccess));
    }
}
