/*
 * Builds the headers and body for creating, updating or deleting a playlist, from explicit values
 * or from a PendingChange. getBody picks the body keys by the action string and calls
 * buildMediaList to turn a space-separated string of media ids into a list of track entries. The
 * header and body maps are fields filled in place, so repeated calls on one instance write into
 * the same maps.
 */
package com.elveto.playanywhere.request;

import com.elveto.playanywhere.music.PendingChange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * request body for playlist requests
 */
public class PlaylistRequest extends BaseRequest {
    private String action;
    private String mediaIds;
    private long playlistId;
    private String playlistName;
    private Map<Object, Object> headerParams = new HashMap<Object, Object>();
    private Map<Object, Object> bodyParams = new HashMap<Object, Object>();

    public PlaylistRequest(long playlistId, String playlistName, String mediaIds, String action) {
        this.action = action;
        this.mediaIds = mediaIds;
        this.playlistId = playlistId;
        this.playlistName = playlistName;
    }

    /**
     * The PendingChange location is read as the space-separated media id string.
     */
    public PlaylistRequest(PendingChange pc) {
        this.action = pc.getAction();
        this.mediaIds = pc.getLocation();
        this.playlistId = pc.getId();
        this.playlistName = pc.getName();
    }

    /**
     * Returns null for a null or empty id string, or for one made only of spaces, which splits to
     * an empty array. Otherwise it returns one map per id, with media_id as a long and kind fixed
     * to track. For example, "12 34" gives two entries with ids 12 and 34. Ids must be separated
     * by single spaces with no leading space, because an empty token, as " 12" produces, makes
     * Long.parseLong throw NumberFormatException.
     */
    private ArrayList<Map<Object, Object>> buildMediaList() {
        if (mediaIds == null || mediaIds.equalsIgnoreCase("")) {
            return null;
        } else {
            String[] ids = mediaIds.split(" ");
            if (ids != null && ids.length > 0) {
                ArrayList<Map<Object, Object>> mList = new ArrayList<Map<Object, Object>>();

                for (String mId : ids) {
                    Map<Object, Object> media = new HashMap<Object, Object>();
                    media.put("media_id", Long.parseLong(mId));
                    media.put("kind", "track");
                    mList.add(media);
                }
                return mList;
            } else {
                return null;
            }
        }
    }

    @Override
    public Map<Object, Object> getHeaders(String url) {
        headerParams.put("lc_id", AppInfo.getLcId());
        headerParams.put("partner_id", AppInfo.getPartnerId());
        headerParams.put("timestamp", AppInfo.getServerTime());
        headerParams.put("ws_ver", AppInfo.getWsVersion());

        headerParams.put("session_id", AppInfo.getSessionId());

        return headerParams;
    }

    /**
     * {@inheritDoc}
     * <p/>
     * Object for a playlist request contains the consumer_id and, depending on the action:
     * <ul>
     * <li>Update: medialist, playlist_id, playlist_name</li>
     * <li>Create: playlist_name and, if any, medialist</li>
     * <li>Delete: playlist_id</li>
     * </ul>
     */
    @Override
    public Map<Object, Object> getBody(String url) {
        // consumer_id goes into every body. action is then matched ignoring case and must be
        // non-null, since equalsIgnoreCase is called on it. Any action other than Update, Create
        // or Delete yields a body with only consumer_id.
        bodyParams.put("consumer_id", AppInfo.getConsumerId());

        // determine whether this is a playlist update, create or delete
        if (action.equalsIgnoreCase("Update")) {

            // medialist:  0-n music items.
            if (mediaIds != null) {
                ArrayList<Map<Object, Object>> mList = buildMediaList();
                // Update always sends medialist, as an empty string when there are no ids, while
                // Create leaves the key out in that case.
                if (mList != null && mList.size() > 0) {
                    bodyParams.put("medialist", mList);
                } else {
                    bodyParams.put("medialist", "");
                }
            } else {
                bodyParams.put("medialist", "");
            }
            bodyParams.put("playlist_id", playlistId);
            bodyParams.put("playlist_name", playlistName);


        } else if (action.equalsIgnoreCase("Create")) {

            bodyParams.put("playlist_name", playlistName);
            // medialist:  0-n music items.
            ArrayList<Map<Object, Object>> mList = buildMediaList();
            if (mList != null && mList.size() > 0) {
                bodyParams.put("medialist", mList);
            }

        } else if (action.equalsIgnoreCase("Delete")) {

            bodyParams.put("playlist_id", playlistId);

        }
        return bodyParams;
    }
}
