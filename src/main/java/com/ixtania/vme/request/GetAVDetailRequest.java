/*
 * Fetches the videos related to an album from get_av_detail.php, builds Video objects from the
 * reply, attaches them to that album through setRelatedItems and dispatches the album itself as
 * event 56 on notifier 5. The constructor fixes type to "video", which goes into the query and
 * selects the parse branch. A null album makes formRequest return a null URL.
 */
package com.ixtania.vme.request;

import com.ixtania.vme.Core;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.Album;
import com.ixtania.vme.model.Video;

public class GetAVDetailRequest extends ServerRequest {

    private Album album;
    private String type;

    /**
     * A null album is accepted here, since the log line is skipped and formRequest returns null;
     * fireEvent reads the album id, so it expects a non-null album.
     */
    public GetAVDetailRequest(Album album) {
        super();
        if (album != null) {
            DebugLog.log("ServerCommunication", "GetAVDetail.GetAVDetail() album id = " + album.getAlbumId());
        }
        this.album = album;
        this.type = "video";
    }

    @Override
    protected String formRequest() {
        String url = null;
        try {
            if (album != null) {
                // The art size sent to the server comes from Core's video art width.
                int artSize = Core.getInstance().getVideoArtWidth();
                String urlParams = "?lang=" + ServerConfig.language + "&id=" + album.getAlbumId() + "&size=" + artSize + "&type=" + type;
                url = ServerConfig.getServerUrl() + "get_av_detail.php" + urlParams;
                DebugLog.log("ServerCommunication", "GetAVDetail.formRequest() RequestUrl : " + url);
            }
        } catch (Exception e) {
            DebugLog.log("ServerCommunication", "GetAVDetail.formRequest() Exception : " + e);
            if (AppConfig.debug) {
                e.printStackTrace();
            }
        }
        return url;
    }

    @Override
    public void fireEvent(Object object) {
        EventNotifier notifier = EventHub.getInstance().getNotifier(5);
        DebugLog.log("ServerCommunication", "GetAVDetail.fireEvent() EVENT_ALBUMVIDOES_RECEIVED : album id = " + album.getAlbumId());
        notifier.dispatchEvent(56, object);
    }

    @Override
    protected void parseResponse(String jsonString) {
        DebugLog.log("ServerCommunication", "GetAVDetail.parseResponse() Response JSON string : " + jsonString);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            int status = jsonObject.getInt("status");
            // A success status and an array under "response" are both required; otherwise null is
            // dispatched.
            if (status == 0 && jsonObject.optJSONArray("response") != null) {
                JSONArray jArray = jsonObject.getJSONArray("response");
                // Matching ignores case; the constructor always sets "video", so this branch is
                // the one taken.
                if (type.equalsIgnoreCase("video")) {
                    Vector itemVector = new Vector();
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jItem = jArray.getJSONObject(i);
                        long contentId = jItem.getLong("content_id");
                        // The key is read with a capital N exactly as written; a reply spelling it
                        // otherwise throws and dispatches null.
                        String contentName = jItem.getString("content_Name").trim();
                        String albumName = jItem.getString("album_name").trim();
                        String albumArt = jItem.getString("album_art");
                        String credit = jItem.getString("credit").trim();
                        String language = jItem.getString("language").trim();
                        int releaseYear = jItem.getInt("release_year");

                        // Each Video takes this album's id rather than an id from the item, and 0d
                        // as its last argument.
                        Video video = new Video(contentId, contentName, album.getAlbumId(), albumName, albumArt, credit, language, releaseYear, 0d);
                        itemVector.addElement(video);
                    }
                    // This replaces the album's related items, and listeners receive the changed
                    // Album, not a Vector.
                    album.setRelatedItems(itemVector);
                    fireEvent(album);
                }
            } else {
                fireEvent(null);
            }
        } catch (Exception e) {
            DebugLog.log("ServerCommunication", "GetAVDetail.parseResponse() Exception : " + e);
            if (AppConfig.debug) {
                e.printStackTrace();
            }
            // A failure partway through the loop throws before setRelatedItems, so the album keeps
            // its earlier items and listeners get null.
            fireEvent(null);
        }
    }
}
