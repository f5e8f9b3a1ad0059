// Stand-in for the VME/CM servers: the catalogue (categories, albums, songs, videos, playlists, artists,
// plans) that the stand-in server (StubServer) answers from. Loaded from catalog.json beside this class.
package stubserver;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/** Read-only catalogue; every map is the item as written in catalog.json plus derived keys. */
@SuppressWarnings({"rawtypes", "unchecked"})
final class Catalog {

    final Map root;
    final List<Map> categories;
    final Map<Long, Map> albums = new LinkedHashMap<>();
    final Map<Long, Map> songs = new LinkedHashMap<>();
    final Map<Long, Map> videos = new LinkedHashMap<>();
    final Map<Long, Map> playlists = new LinkedHashMap<>();
    final Map<Long, Map> artists = new LinkedHashMap<>();
    final Map<Long, Map> plans = new LinkedHashMap<>();

    Catalog() throws Exception {
        try (Reader r = new InputStreamReader(Catalog.class.getResourceAsStream("/stubserver/catalog.json"),
                StandardCharsets.UTF_8)) {
            root = (JSONObject) new JSONParser().parse(r);
        }
        categories = (List<Map>) root.get("categories");
        for (Map a : list("artists")) artists.put(id(a), a);
        for (Map al : list("albums")) {
            albums.put(id(al), al);
            for (Map s : (List<Map>) al.get("songs")) {
                // a song carries its album and the album's category
                s.put("album", id(al));
                s.put("category", al.get("category"));
                songs.put(id(s), s);
            }
        }
        for (Map v : list("videos")) {
            v.put("category", albums.get(num(v.get("album"))).get("category"));
            videos.put(id(v), v);
        }
        for (Map p : list("playlists")) playlists.put(id(p), p);
        for (Map p : list("plans")) plans.put(num(p.get("plan_id")), p);
    }

    List<Map> list(String key) {
        Object o = root.get(key);
        return o == null ? new ArrayList<>() : (List<Map>) o;
    }

    static long id(Map m) {
        return num(m.get("id"));
    }

    static long num(Object o) {
        return ((Number) o).longValue();
    }

    static String str(Map m, String key) {
        Object o = m.get(key);
        return o == null ? "" : o.toString();
    }

    /** Album of a song or video. */
    Map albumOf(Map item) {
        return albums.get(num(item.get("album")));
    }

    /** Artist names of an item, joined with ", ". */
    String credit(Map item) {
        StringBuilder sb = new StringBuilder();
        for (Object a : (List) item.get("artists")) {
            Map artist = artists.get(num(a));
            if (artist == null) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(artist.get("name"));
        }
        return sb.toString();
    }

    boolean hasArtist(Map item, long artistId) {
        for (Object a : (List) item.get("artists")) {
            if (num(a) == artistId) return true;
        }
        return false;
    }

    /**
     * Whether an item's category ("cat,sub") matches the requested category_id: "cat,sub" matches exactly,
     * "cat" (or "cat,0"/"cat,-1") matches every subcategory; null, empty or "null" matches everything.
     */
    static boolean inCategory(Map item, String requested) {
        if (requested == null || requested.isEmpty() || requested.equals("null")) return true;
        String[] want = requested.split(",");
        String[] have = str(item, "category").split(",");
        if (!want[0].trim().equals(have[0])) return false;
        if (want.length < 2) return true;
        String sub = want[1].trim();
        return sub.isEmpty() || sub.equals("0") || sub.equals("-1") || sub.equals(have.length > 1 ? have[1] : "");
    }

    /** Artists with an album in the requested category. */
    boolean artistInCategory(long artistId, String requested) {
        for (Map al : albums.values()) {
            if (inCategory(al, requested) && hasArtist(al, artistId)) return true;
        }
        return false;
    }

    static boolean matches(Map item, String text) {
        return text != null && !text.isEmpty()
                && str(item, "name").toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
    }

    /** Name of a category or subcategory id, "" if unknown. */
    String categoryName(long id) {
        for (Map c : categories) {
            if (id(c) == id) return str(c, "name");
            for (Map s : (List<Map>) c.get("sub")) {
                if (id(s) == id) return str(s, "name");
            }
        }
        return "";
    }
}
