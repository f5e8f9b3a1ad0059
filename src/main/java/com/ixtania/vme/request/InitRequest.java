/*
 * Builds the start-up request URL from the configured init address, the fixed platform code A and
 * the art width that Core reports. It then turns the JSON reply into a Vector of settings, where
 * each setting's position tells which one it is, and dispatches it on notifier 14 as event 120. A
 * reply with status 0 yields 21 entries. Any other status yields only the status string, and any
 * parse failure dispatches null instead.
 */
package com.ixtania.vme.request;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.Core;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;

import java.util.Vector;

import org.json.JSONObject;

public class InitRequest extends ServerRequest {

    public InitRequest() {
        DebugLog.log("ServerCommunication", "InitWS.InitWS()");
        this.enableErrors();
    }

    // Overrides
    @Override
    protected String formRequest() {
        String requestUrl = null;

        try {
            requestUrl = ServerConfig.serverInitUrl;
            requestUrl += "?platform=" + "A";
            // Example: with an art width of 480 and an init address U, the request becomes
            // U?platform=A&screenWidth=480.
            requestUrl += "&screenWidth=" + Core.getInstance().getArtWidth();
            DebugLog.log("ServerCommunication", "InitWS.formRequest() RequestUrl : " + requestUrl);
        } catch (Exception e) {
            DebugLog.log("ServerCommunication", "InitWS.formRequest() Exception : " + e);
            if (AppConfig.debugEnabled) {
                e.printStackTrace();
            }
        }

        return requestUrl;
    }

    // Overrides
    @Override
    public void fireEvent(Object data) {
        EventNotifier notifier;
        notifier = EventHub.getInstance().getNotifier(14);
        DebugLog.log("ServerCommunication", "InitWS.fireEvent() EVENT_INITWS_RESPONSE_RECEIVED");
        // Receivers get either the Vector built by parseResponse or null when the reply could not
        // be read.
        notifier.dispatchEvent(120, data);
    }

    // Overrides
    @Override
    protected void parseResponse(String response) {
        DebugLog.log("ServerCommunication", "InitWS.parseResponse() Response JSON string : " + response);
        String[] and_search_tab_display_order;
        Vector result;
        int status;
        try {
            JSONObject item;
            JSONObject json = new JSONObject(response);
            // getInt throws if status is missing or not numeric, which sends control to the catch
            // and dispatches null.
            status = json.getInt("status");

            result = new Vector();
            // Index 0 always holds the status as a String, e.g. "0", so receivers must check it
            // before reading any later entry.
            result.addElement(status + "");

            if (status == 0) {
                // Each getString, getInt and getJSONObject below throws on a missing key. One
                // absent field therefore fails the whole reply, and null is dispatched rather than
                // a partial Vector.
                item = json.getJSONObject("response");

                // Cm Server URL
                String cmServerUrl = item.getString("cm_server");

                // VME Server URL
                String vmeServerUrl = item.getString("vme_server");

                // VME Proxy URL
                String vmeProxyUrl = item.getString("vme_proxy");

                // Help Link URL
                String helpLinkUrl = item.getString("help_link");

                // Feedback Link URL
                String feedbackLinkUrl = item.getString("feedback_link");

                // Indexes 1 to 5 hold the five URLs in this order. Receivers read by position, so
                // reordering these calls shifts every later entry.
                result.addElement(cmServerUrl);
                result.addElement(vmeServerUrl);
                result.addElement(vmeProxyUrl);
                result.addElement(helpLinkUrl);
                result.addElement(feedbackLinkUrl);

                // Streaming download parameters
                String and_audio_stream_edge = item.getString("and_audio_stream_edge");
                String and_audio_stream_other = item.getString("and_audio_stream_other");
                String and_audio_exc_stream_other = item.getString("and_audio_exc_stream_other");
                String and_audio_download_edge = item.getString("and_audio_download_edge");
                String and_audio_download_other = item.getString("and_audio_download_other");
                String and_video_download_all = item.getString("and_video_download_all");

                // Facebook Content
                String fb_url2share = item.getString("fb_url2share");

                // song_duration Content
                String song_duration = item.getString("song_duration");

                // Client Side Prefer Video Format Content
                String video_content_format = item.getString("video_content_format");

                // Indexes 6 to 11 hold the six streaming and download parameters, 12 the share
                // URL, 13 the song duration and 14 the video format, all as Strings.
                result.addElement(and_audio_stream_edge);
                result.addElement(and_audio_stream_other);
                result.addElement(and_audio_exc_stream_other);
                result.addElement(and_audio_download_edge);
                result.addElement(and_audio_download_other);
                result.addElement(and_video_download_all);

                result.addElement(fb_url2share);

                result.addElement(song_duration);

                result.addElement(video_content_format);

                // Whether WIFI download is allowed
                boolean android_wifi_allowed = false;
                // optBoolean yields false when the key is absent or not a boolean. Index 15 is
                // therefore always a Boolean, and a missing flag reads as false.
                if (item.optBoolean("android_wifi_allowed")) {
                    android_wifi_allowed = item.getBoolean("android_wifi_allowed");
                    result.addElement(android_wifi_allowed);
                } else {
                    result.addElement(android_wifi_allowed);
                }

                // CLI name
                String cliName = item.getString("CLI_NAME");

                // SMS timeout
                int smsTimeout = item.getInt("SMS_TIMEOUT");

                // Default Screen
                String defaultScreen = item.getString("DEFAULT_SCREEN");

                // Release notes
                String releaseNotes = item.getString("RELEASE_NOTES");

                // Index 16 holds the CLI name, 17 the SMS timeout boxed as an Integer, 18 the
                // default screen and 19 the release notes.
                result.addElement(cliName);

                result.addElement(smsTimeout);

                result.addElement(defaultScreen);

                // Release notes content
                result.addElement(releaseNotes);

                // Search tab display order
                JSONObject and_search_tab_func1 = item.getJSONObject("search_tab_display_order");
                and_search_tab_display_order = null;
                if (and_search_tab_func1 != null) {
                    // The four tab names come from keys tab1 to tab4, in that order, and become
                    // index 20. A missing tab key throws and fails the reply.
                    and_search_tab_display_order = new String[4];
                    for (int i = 0; i < 4; i++) {
                        and_search_tab_display_order[i] = and_search_tab_func1.getString("tab" + (i + 1));
                    }

                }
                result.addElement(and_search_tab_display_order);
            }
            // A non-zero status is still dispatched, as a one-entry Vector holding only the status
            // string.
            fireEvent(result);
        } catch (Exception e) {
            DebugLog.log("ServerCommunication", "InitWS.parseResponse() Exception : " + e);
            if (AppConfig.debugEnabled) {
                e.printStackTrace();
            }
            // Null tells receivers the reply was unreadable, which differs from a Vector that
            // carries a non-zero status.
            fireEvent(null);
        }
    }
}
