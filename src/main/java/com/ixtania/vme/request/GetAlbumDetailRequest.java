/*
 * Loads one album's detail record from get_album_detail.php, copies its fields onto the Album
 * passed in, and dispatches that same Album as event 52 on notifier 5. Parsing also passes the
 * download_all value to Core.getCurrentInstance().setCurrentIndex, so a successful reply changes
 * state beyond the album. A nonzero status or a bad reply dispatches null.
 */
package com.ixtania.vme.request;

import com.ixtania.vme.Core;

import org.json.JSONObject;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.model.Album;

public class GetAlbumDetailRequest extends ServerRequest {

    private Album album;

    /**
     * album must be non-null, because this constructor reads its id for the log line.
     */
    public GetAlbumDetailRequest(Album album) {
        super();
        DebugLog.log("ServerCommunication", "GetAlbumDetail.GetAlbumDetail() album id = " + album.getAlbumId());
        this.album = album;
    }

    @Override
    protected String formRequest() {
        String url = null;
        try {
            // The detail image size is read from Core before the album check and sent as the size
            // parameter.
            int artSize = Core.getInstance().getDetailImageSize();
            if (album != null) {
                String urlParams = "?lang=" + ServerConfig.language + "&album_id=" + album.getAlbumId() + "&size=" + artSize;
                url = ServerConfig.getServerUrl() + "get_album_detail.php" + urlParams;
                DebugLog.log("ServerCommunication", "GetAlbumDetail.formRequest() RequestUrl : " + url);
            }
        } catch (Exception e) {
            DebugLog.log("ServerCommunication", "GetAlbumDetail.formRequest() Exception : " + e);
            if (AppConfig.debug) {
                e.printStackTrace();
            }
        }
        return url;
    }

    @Override
    public void fireEvent(Object object) {
        EventNotifier notifier = EventHub.getInstance().getNotifier(5);
        DebugLog.log("ServerCommunication", "GetAlbumDetail.fireEvent() EVENT_ALBUMDETAIL_RECEIVED : album id = " + album.getAlbumId());
        notifier.dispatchEvent(52, object);
    }

    @Override
    protected void parseResponse(String jsonString) {
        DebugLog.log("ServerCommunication", "GetAlbumDetail.parseResponse() Response JSON string : " + jsonString);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            int status = jsonObject.getInt("status");
            // A nonzero status dispatches null without reading the message.
            if (status == 0) {
                // Every key below is required, and all reads finish before any setter runs, so a
                // missing key throws before the album is changed and null is dispatched.
                JSONObject jObject = jsonObject.getJSONObject("response");
                String albumName = jObject.getString("album_name");
                int numberOfSongs = jObject.getInt("number_of_songs");
                String musicDirector = jObject.getString("musicdirector").trim();
                String actor = jObject.getString("actor").trim();
                String singer = jObject.getString("singer").trim();
                int downloadAll = jObject.getInt("download_all");
                String language = jObject.getString("language").trim();
                String albumArt = jObject.getString("album_art");
                String credit = jObject.getString("credit").trim();
                String director = jObject.getString("director").trim();
                String producer = jObject.getString("producer").trim();
                int releaseYear = jObject.getInt("release_year");
                String lyricist = jObject.getString("lyricist").trim();

                // The fields go into setters whose names differ from the keys, for example actor
                // into setYear, director into setImageUrl and release_year into setTotalCount;
                // listeners must read the album using this mapping.
                Core.getCurrentInstance().setCurrentIndex(downloadAll);
                album.setAlbumName(albumName);
                album.setYear(actor);
                album.setThumbnail(albumArt);
                album.setSubtitle(credit);
                album.setIndex(numberOfSongs);
                album.setImageUrl(director);
                album.setCoverUrl(producer);
                album.setLabel(musicDirector);
                album.setGenreName(singer);
                album.setLanguage(lyricist);
                album.setTotalCount(releaseYear);
                album.setDescription(language);
                fireEvent(album);
            } else {
                fireEvent(null);
            }
        } catch (Exception e) {
            DebugLog.log("ServerCommunication", "GetAlbumDetail.parseResponse() Exception : " + e);
            if (AppConfig.debug) {
                e.printStackTrace();
            }
            fireEvent(null);
        }
    }
}
