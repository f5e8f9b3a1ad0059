/*
 * Sends a playlist create, update or delete through updatePlaylist and reports the outcome on
 * notifier 15. The operation string chooses the event id: Create gives 124, Update 125 and Delete
 * 126, each compared ignoring case. parseResponse2 reduces the response to an Integer status, 0
 * for code 200 and -1 otherwise, and never fires null itself.
 */
package com.ixtania.vme.cmservices;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.log.LogHub;

import java.util.Map;

public class PlaylistOperation extends ServerOperation {
    private long playlistId;
    private String playlistTitle;
    private String playlistDetail;
    /**
     * Any other value is still sent to the server, but fireEvent2 then dispatches nothing.
     */
    private String operation;

    public PlaylistOperation(long playlistId, String playlistTitle, String playlistDetail,
                      String operation) {
        this.playlistId = playlistId;
        this.playlistTitle = playlistTitle;
        this.playlistDetail = playlistDetail;
        this.operation = operation;
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected Map<Object, Object> performOperation2() {
        Map response = null;

        try {

            response = (Map) GlobalApplicationData.getSettings().updatePlaylist(playlistId,
                    playlistTitle, playlistDetail, operation);

        } catch (Exception e) {
            LogHub.logInfo("Playlist", "performOperation() Exception");
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void fireEvent2(Object data) {
        EventNotifier notifier = EventHub.getInstance().getNotifier(15);

        if (this.operation.equalsIgnoreCase("Create")) {
            notifier.dispatchEvent(
                    124, data);
        } else if (this.operation.equalsIgnoreCase("Update")) {
            notifier.dispatchEvent(
                    125, data);
        } else if (this.operation.equalsIgnoreCase("Delete")) {
            notifier.dispatchEvent(
                    126, data);
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void parseResponse2(Map response) {
        LogHub.logInfo("Playlist", "parseResponse() Resposne map :" + response);
        // One of the branches below always replaces this initial 0.
        int status = 0;
        try {
            if (response != null) {
                if (response.get("code").toString()
                        .equalsIgnoreCase("200")) {
                    status = 0;
                } else {
                    status = -1;
                }
            } else {
                status = -1;
            }
            fireEvent2(status);
        } catch (Exception e) {
            // An exception here, such as a missing code, is reported as -1 rather than null.
            fireEvent2(-1);
            LogHub.logInfo("Playlist", "parseResponse() Exception");
            e.printStackTrace();
        }

    }
}
