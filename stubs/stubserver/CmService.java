// Stand-in for the CM server: the JSON-RPC *.py services at /web_services/apps/<appId>/jsonrpc/<File>.py that
// the com.elveto.playanywhere.request builders call (framing: /work/scratch/cm-wire.md). Request body
// {"jsonrpc","method","params":{"headers":{..},"body":{..}},"id"}; reply {"code":<n>,"data":..}.
// Part of the stand-in server StubServer; state lives in StubServer.Sub.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.simple.parser.JSONParser;

import com.sun.net.httpserver.HttpExchange;

@SuppressWarnings({"rawtypes", "unchecked"})
final class CmService {

    private final StubServer server;
    private final Catalog cat;
    /** hardware id -> device id */
    private final Map<String, String> devices = new ConcurrentHashMap<>();
    /** activation code -> subscriber */
    private final Map<String, StubServer.Sub> activationCodes = new ConcurrentHashMap<>();
    /** session id -> subscriber */
    private final Map<String, StubServer.Sub> sessions = new ConcurrentHashMap<>();
    /** consumer id -> passkey */
    private final Map<Integer, String> passkeys = new ConcurrentHashMap<>();
    /** md5sum -> registration {media_id, md5sum, need_upload, complete, upload_error, consumer} */
    private final Map<String, Map> registrations = new ConcurrentHashMap<>();
    /** upload ticket -> md5sum of the registration it uploads */
    private final Map<String, String> tickets = new ConcurrentHashMap<>();
    private final List<Map> events = new ArrayList<>();
    private final AtomicLong ids = new AtomicLong(90000);

    CmService(StubServer server) {
        this.server = server;
        this.cat = server.cat;
    }

    private static Map reply(int code, Object data) {
        return StubServer.obj("code", code, "data", data);
    }

    private static Map error(int code, String message) {
        return StubServer.obj("code", code, "data", StubServer.obj("message", message));
    }

    static long num(Object o, long dflt) {
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return Long.parseLong(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** Answers one JSON-RPC call to <file>. */
    Map call(String file, String body, HttpExchange ex) {
        Map rpc;
        try {
            rpc = (Map) new JSONParser().parse(body);
        } catch (Exception e) {
            return error(400, "Malformed JSON-RPC request");
        }
        if (rpc == null) return error(400, "Empty request");
        String method = String.valueOf(rpc.get("method"));
        Map params = rpc.get("params") instanceof Map ? (Map) rpc.get("params") : new LinkedHashMap();
        Map h = params.get("headers") instanceof Map ? (Map) params.get("headers") : new LinkedHashMap();
        Map b = params.get("body") instanceof Map ? (Map) params.get("body") : new LinkedHashMap();
        String name = file.substring(0, file.length() - 3) + "/" + method;
        switch (name) {
            case "Time/Read": {
                SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                utc.setTimeZone(TimeZone.getTimeZone("UTC"));
                return reply(200, utc.format(new Date()));
            }
            case "PartnerInfo/ReadAll": {
                String partner = String.valueOf(b.getOrDefault("partner_id", h.getOrDefault("partner_id", "")));
                if (partner.isEmpty() || partner.equals("null")) return error(400, "partner_id missing");
                return reply(200, StubServer.obj("partner_id", partner, "partner_name", "Stub Partner",
                        "app_code", b.get("app_code")));
            }
            case "Device/Create": {
                String hw = hardwareId(h, b);
                boolean existing = devices.containsKey(hw);
                String deviceId = devices.computeIfAbsent(hw, k -> String.valueOf(ids.incrementAndGet()));
                return reply(200, StubServer.obj("device_id", deviceId, "existing_device", String.valueOf(existing)));
            }
            case "PartnerConsumerProxy/Create": {
                String code = server.token().substring(0, 8).toUpperCase(Locale.ROOT);
                activationCodes.put(code, server.caller(ex));
                return reply(200, StubServer.obj("activation_code", code));
            }
            case "DeviceActivationLogin/Create": {
                StubServer.Sub s = null;
                List values = new ArrayList(b.values());
                values.addAll(h.values());
                for (Object v : values) {
                    if (v != null && activationCodes.containsKey(v.toString())) s = activationCodes.remove(v.toString());
                }
                if (s == null) return error(401, "Unknown activation code");
                String passkey = passkeys.computeIfAbsent(s.consumerId, k -> server.token());
                return reply(200, sessionData(s, passkey));
            }
            case "Session/Create": {
                int consumer = (int) num(b.get("consumer_id"), -1);
                StubServer.Sub s = server.subByConsumer(consumer);
                String passkey = passkeys.get(consumer);
                if (s == null || passkey == null || !passkey.equals(String.valueOf(b.get("passkey")))) {
                    return error(401, "Wrong consumer or passkey");
                }
                return reply(200, sessionData(s, passkey));
            }
            case "SessionValidation/Read":
                return session(h) == null ? error(401, "Invalid session") : reply(200, StubServer.obj("valid", "true"));
            case "ThirdPartyAuth/Update": {
                // "google" carries the device's push token: kept on the session's consumer. No third-party
                // sign-in here: nothing else is linked, no session is made
                StubServer.Sub s = session(h);
                if (s == null) return error(401, "Invalid session");
                if (!"google".equals(b.get("third_party_type")) || !(b.get("third_party_auth_data") instanceof Map)) {
                    return error(400, "Third-party sign-in is not available");
                }
                s.pushToken = String.valueOf(((Map) b.get("third_party_auth_data")).get("token"));
                return reply(200, new LinkedHashMap());
            }
            case "AppUpdate/Read":
                // no newer version is published
                return reply(200, new LinkedHashMap());
            default:
                return sessionCall(name, h, b);
        }
    }

    private static String hardwareId(Map h, Map b) {
        Object hw = h.get("hardware_id");
        if (hw == null) hw = b.get("hardware_id");
        if (hw == null) hw = b.get("device_id");
        return String.valueOf(hw);
    }

    private StubServer.Sub session(Map h) {
        Object id = h.get("session_id");
        return id == null ? null : sessions.get(id.toString());
    }

    /** A new session for the subscriber, with the rights its plan gives. */
    private Map sessionData(StubServer.Sub s, String passkey) {
        String sessionId = server.token();
        sessions.put(sessionId, s);
        boolean stream = server.planAllows(s, "stream_allowed");
        boolean download = server.planAllows(s, "download_allowed");
        return StubServer.obj("session_id", sessionId, "consumer_id", (long) s.consumerId,
                "household_id", (long) s.consumerId, "passkey", passkey,
                "client_functionalities", StubServer.obj("limited_free_mode", "false"),
                "client_rights", StubServer.obj("stream", String.valueOf(stream), "download", String.valueOf(download)));
    }

    /** Calls that need a valid session_id header. */
    private Map sessionCall(String name, Map h, Map b) {
        StubServer.Sub s = session(h);
        if (s == null) return error(401, "Invalid session");
        synchronized (s) {
            switch (name) {
                case "MediaHandle/Create": {
                    long id = num(b.get("media_id"), -1);
                    boolean video = "video".equals(b.get("media_kind"));
                    if (!(video ? cat.videos : cat.songs).containsKey(id)) return error(404, "No such media");
                    if (!server.planAllows(s, "stream_allowed")) return error(403, "Not allowed by plan rights");
                    return reply(200, StubServer.obj("handle", server.mediaUrl(id), "delivery_id", ids.incrementAndGet(),
                            "do_not_cache", "false", "limit_duration", "0"));
                }
                case "MediaOwnership/Create":
                case "MediaOwnership/CreateBatch": {
                    if (!server.planAllows(s, "download_allowed")) return error(403, "Not allowed by plan rights");
                    List items = new ArrayList();
                    if (name.endsWith("Batch")) {
                        Object list = b.get("media_items");
                        if (list instanceof List) items.addAll((List) list);
                    } else {
                        items.add(StubServer.obj("media_id", b.get("media_id"), "media_kind", b.get("media_kind")));
                    }
                    List out = new ArrayList();
                    for (Object o : items) {
                        Map item = (Map) o;
                        long id = num(item.get("media_id"), -1);
                        Map song = cat.songs.get(id);
                        if (song == null && !cat.videos.containsKey(id)) continue;
                        String type = String.valueOf(b.getOrDefault("ownership_type", "purchase"));
                        s.ownerships.put(id, type);
                        if (song != null) {
                            Map album = cat.albumOf(song);
                            change(s, "tracks", StubServer.obj("action", "Add", "id", id, "name", song.get("name"),
                                    "album_id", Catalog.id(album), "artist_id", Catalog.num(((List) song.get("artists")).get(0)),
                                    "track_number", (long) ((List) album.get("songs")).indexOf(song) + 1,
                                    "ownership_type", type, "third_party_id", String.valueOf(id)));
                            change(s, "albums", StubServer.obj("action", "Add", "id", Catalog.id(album), "name", album.get("name"),
                                    "artist_id", Catalog.num(((List) album.get("artists")).get(0)), "label", album.get("producer"),
                                    "third_party_id", String.valueOf(Catalog.id(album))));
                        } else {
                            Map video = cat.videos.get(id);
                            change(s, "musicvideos", StubServer.obj("action", "Add", "id", id, "name", video.get("name"),
                                    "album_id", video.get("album"), "artist_id", Catalog.num(((List) video.get("artists")).get(0)),
                                    "track_number", 1L, "ownership_type", type, "third_party_id", String.valueOf(id),
                                    "can_be_shared", "true", "can_purchase", "false"));
                        }
                        out.add(StubServer.obj("media_id", id, "orig_media_id", id, "media_kind", item.get("media_kind")));
                    }
                    if (out.isEmpty()) return error(404, "No such media");
                    Map owned = reply(200, name.endsWith("Batch") ? StubServer.obj("media_items", out)
                            : StubServer.obj("media_id", ((Map) out.get(0)).get("media_id")));
                    owned.put("server_commands", List.of(StubServer.obj("code", "10004"))); // the inventory changed: resync
                    return owned;
                }
                case "Rating/Update":
                case "Rating/UpdateBatch": {
                    int rating = (int) num(b.get("rating"), Integer.MIN_VALUE);
                    if (rating == Integer.MIN_VALUE) return error(400, "rating missing");
                    List items = new ArrayList();
                    if (b.get("media_items") instanceof List) items.addAll((List) b.get("media_items"));
                    else items.add(StubServer.obj("media_id", b.get("media_id"), "media_kind", b.get("media_kind")));
                    int n = 0;
                    for (Object o : items) {
                        long id = num(((Map) o).get("media_id"), -1);
                        if (!cat.songs.containsKey(id) && !cat.videos.containsKey(id)) continue;
                        s.ratings.put(id, rating);
                        change(s, "ratings", StubServer.obj("action", "Add", "id", id, "media_id", id,
                                "kind", String.valueOf(((Map) o).get("media_kind")), "value", (long) rating));
                        n++;
                    }
                    if (n == 0) return error(404, "No such media");
                    return reply(200, StubServer.obj("consumer_revision", s.revision));
                }
                case "Playlist/Create":
                case "Playlist/Update":
                case "Playlist/Delete": return playlist(s, name.substring(9), b);
                case "InventoryLight/Read": {
                    long since = num(b.get("consumer_client_revision"), 0);
                    Map tables = new LinkedHashMap();
                    for (Object[] c : s.changes) {
                        if ((Long) c[0] > since) ((List) tables.computeIfAbsent(c[1], k -> new ArrayList())).add(c[2]);
                    }
                    return reply(200, StubServer.obj("consumer_revision", s.revision, "household_revision", s.revision,
                            "complete", true, "data", tables));
                }
                case "RegistrationInventory/Read": {
                    List inv = new ArrayList();
                    for (Map r : registrations.values()) {
                        if (r.get("consumer") == s) {
                            Map item = new LinkedHashMap(r);
                            item.remove("consumer");
                            inv.add(item);
                        }
                    }
                    String version = String.valueOf(inv.size());
                    return reply(200, StubServer.obj("current_version", version, "server_version", version, "inventory", inv));
                }
                case "BatchMediaGroupRegistration/Create": {
                    Map data = b.get("data") instanceof Map ? (Map) b.get("data") : b;
                    List set = data.get("media_set") instanceof List ? (List) data.get("media_set") : new ArrayList();
                    List out = new ArrayList();
                    for (Object o : set) {
                        Map m = (Map) o;
                        String md5 = String.valueOf(m.get("md5sum"));
                        Map known = matchSong(m);
                        long id = known != null ? Catalog.id(known) : ids.incrementAndGet();
                        registrations.put(md5, StubServer.obj("media_id", id, "md5sum", md5,
                                "need_upload", String.valueOf(known == null), "complete", String.valueOf(known != null),
                                "upload_error", "", "consumer", s));
                        out.add(StubServer.obj("md5sum", md5, "media_id", id, "matched", String.valueOf(known != null)));
                    }
                    return reply(200, StubServer.obj("media_set", out));
                }
                case "MediaUpload/Create": {
                    String md5 = String.valueOf(b.get("md5sum"));
                    Map r = registrations.get(md5);
                    long id = r != null ? (Long) r.get("media_id") : num(b.get("media_id"), ids.incrementAndGet());
                    if (r == null) {
                        r = StubServer.obj("media_id", id, "md5sum", md5, "need_upload", "true", "complete", "false",
                                "upload_error", "", "consumer", s);
                        registrations.put(md5, r);
                    }
                    String ticket = server.token();
                    tickets.put(ticket, md5);
                    return reply(200, StubServer.obj("upload_url", server.getBaseUrl() + "/web_services/upload/" + ticket,
                            "upload_ticket", ticket, "media_id", id, "media_kind", b.get("media_kind")));
                }
                case "Lyrics/Read": {
                    Map song = cat.songs.get(num(b.get("media_id"), -1));
                    if (song == null) return error(404, "No such track");
                    List lines = new ArrayList();
                    Object lyrics = song.get("lyrics");
                    if (lyrics instanceof List) {
                        for (Object l : (List) lyrics) lines.add(StubServer.obj("line", l));
                    }
                    return reply(200, StubServer.obj("lyrics", lines, "language", b.get("language")));
                }
                case "PlayEvent/Create":
                case "CampaignPlayEvent/Create":
                case "MediaEvent/Create": {
                    long id = ids.incrementAndGet();
                    Map e = new LinkedHashMap(b);
                    e.put("type", name);
                    e.put("event_id", id);
                    synchronized (events) {
                        events.add(e);
                    }
                    return reply(200, StubServer.obj("event_id", id));
                }
                default:
                    return error(404, "Unknown service " + name);
            }
        }
    }

    private Map matchSong(Map m) {
        for (Map song : cat.songs.values()) {
            if (String.valueOf(m.get("title")).equalsIgnoreCase(Catalog.str(song, "name"))) return song;
        }
        return null;
    }

    private static void change(StubServer.Sub s, String table, Map row) {
        s.revision++;
        s.changes.add(new Object[] {s.revision, table, row});
    }

    private Map playlist(StubServer.Sub s, String action, Map b) {
        long consumer = num(b.get("consumer_id"), -1);
        if (consumer != s.consumerId) return error(403, "Playlist belongs to another consumer");
        List medialist = new ArrayList();
        if (b.get("medialist") instanceof List) {
            for (Object o : (List) b.get("medialist")) {
                long id = num(((Map) o).get("media_id"), -1);
                if (cat.songs.containsKey(id)) medialist.add(StubServer.obj("media_id", id, "kind", "track"));
            }
        }
        long id;
        switch (action) {
            case "Create": {
                String name = String.valueOf(b.getOrDefault("playlist_name", "")).trim();
                if (name.isEmpty() || name.equals("null")) return error(400, "playlist_name missing");
                id = ids.incrementAndGet();
                s.playlists.put(id, StubServer.obj("id", id, "name", name, "medialist", medialist));
                change(s, "playlists", StubServer.obj("action", "Add", "id", id, "name", name, "medialist", medialist));
                return reply(200, StubServer.obj("playlist_id", String.valueOf(id)));
            }
            case "Update": {
                id = num(b.get("playlist_id"), -1);
                Map p = s.playlists.get(id);
                if (p == null) return error(404, "No such playlist");
                Object name = b.get("playlist_name");
                if (name != null && !String.valueOf(name).trim().isEmpty()) p.put("name", String.valueOf(name).trim());
                if (b.get("medialist") instanceof List) p.put("medialist", medialist);
                change(s, "playlists", StubServer.obj("action", "Mod", "id", id, "name", p.get("name"), "medialist", p.get("medialist")));
                return reply(200, StubServer.obj("playlist_id", String.valueOf(id)));
            }
            default: {
                id = num(b.get("playlist_id"), -1);
                if (s.playlists.remove(id) == null) return error(404, "No such playlist");
                change(s, "playlists", StubServer.obj("action", "Del", "id", id));
                return reply(200, StubServer.obj("playlist_id", String.valueOf(id)));
            }
        }
    }

    /** POST to an upload_url handed out by MediaUpload.py: marks the registration complete. */
    Map upload(String ticket, byte[] content) {
        String md5 = tickets.remove(ticket);
        Map r = md5 == null ? null : registrations.get(md5);
        if (r == null) return error(404, "Unknown upload ticket");
        if (content.length == 0) {
            r.put("upload_error", "empty upload");
            return error(400, "Empty upload");
        }
        r.put("need_upload", "false");
        r.put("complete", "true");
        r.put("upload_error", "");
        return reply(200, StubServer.obj("media_id", r.get("media_id"), "bytes", (long) content.length));
    }
}
