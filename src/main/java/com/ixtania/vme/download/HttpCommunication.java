/*
 * Sends HTTP POST requests through an Apache HttpClient and reports network state from Android's
 * ConnectivityManager. performRequest builds a POST with app, device and Wi-Fi headers, runs it,
 * reads the body as UTF-8, and logs the request and response headers through headersToString. A
 * response with a request-timeout or gateway-timeout status, or an exception, is retried, up to
 * four attempts in all. When the attempts run out, the last recorded exception is rethrown
 * unchecked through sneakyThrow. A static instanceCount, changed under the class lock, counts the
 * performRequest calls running across all instances. The static network helpers don't use the
 * client.
 */
package com.ixtania.vme.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.AppConfig;
import com.ixtania.vme.CryptoUtils;
import com.ixtania.vme.DeviceInfo;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.gui.utils.DeviceUtils;
import com.ixtania.vme.log.LogHub;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpCommunication {

    /**
     * Serves as both the connection timeout and the socket timeout, and as the idle age for
     * closing connections after the attempts run out; 80000 ms is 80 seconds.
     */
    private final int timeoutMs = 80000;
    private HttpClient client = null;
    /**
     * Counts the performRequest calls running in all instances; it is raised on entry and lowered
     * in finally, both under the class lock.
     */
    static private volatile int instanceCount = 0;

    /**
     * Each instance owns its own client; the timeouts are set by parameter name, and the user
     * agent is taken from the system http.agent property.
     */
    public HttpCommunication() {
        client = new DefaultHttpClient();
        client.getParams().setParameter("http.connection.timeout", timeoutMs);
        client.getParams().setParameter("http.socket.timeout", timeoutMs);
        client.getParams().setParameter("http.useragent", System.getProperty("http.agent"));
    }

    /**
     * Produces text such as "[apptype:A, X-WIFI:NO, ]", with ", " after every header, the last one
     * included. A null array throws inside the try, so the method returns null instead of failing.
     */
    private String headersToString(final Header[] headers) {
        String result = null;
        try {
            StringBuffer headersString = new StringBuffer("[");
            for (int index = 0; index < headers.length; index++) {
                // keep the API key out of the logs
                final String value = "APIKEY".equals(headers[index].getName()) ? "***" : headers[index].getValue();
                headersString = headersString.append(headers[index].getName() + ":" + value + ", ");
            }
            headersString.append(']');
            result = headersString.toString();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Looks only at the mobile network type, whether or not it is the active network, and logs the
     * outcome.
     */
    public static boolean isMobileDataConnected() {
        // Get Mobile Data network info
        boolean isConnected = false;
        final ConnectivityManager cmgr = (ConnectivityManager) GlobalApplicationData.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo netInfo0 = cmgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if ((netInfo0 != null) && netInfo0.isConnected()) {
            LogHub.logInfo("ServerCommunication","On mobile network");
            isConnected = true;
        } else {
            LogHub.logInfo("ServerCommunication","Not on mobile network");
            isConnected = false;
        }
        return isConnected;
    }

    /**
     * Null or empty input is returned unchanged; anything else is UTF-8 form-encoded, so "a b&c"
     * becomes "a+b%26c". If the encoding is unsupported, the input comes back as it was.
     */
    public static String urlEncode(String toEncode) {
        try {
            if ((toEncode != null) && (toEncode.length() > 0)) {
                String encoded = URLEncoder.encode(toEncode, "UTF-8");
                LogHub.logInfo("ServerCommunication","HTTPCommunication.urlEncode() toEncode = " + toEncode + " : encoded = " + encoded);
                toEncode = encoded;
            }
        } catch (UnsupportedEncodingException e) {
            LogHub.logInfo("ServerCommunication","HTTPCommunication.urlEncode() Exception : " + e + " => toEncode : " + toEncode);
            if (AppConfig.debug) {
                e.printStackTrace();
            }
        }
        return toEncode;
    }
    
    /**
     * Returns true only when a Wi-Fi network exists and is connected; a missing network info gives
     * false.
     */
    public static boolean isWifiConnected() {
        // Get Wifi network info
        final ConnectivityManager cmgr = (ConnectivityManager) GlobalApplicationData.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo netInfo1 = cmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return ((netInfo1 != null) && netInfo1.isConnected());
    }
    
    /**
     * Gets the state of Network connectivity. return true if connected,
     * otherwise false
     */
    public static boolean isNetworkAvailable() {
        // Unlike the two checks above, this one asks only about the active network, and a network
        // that is still connecting counts as available.
        final ConnectivityManager cmgr = (ConnectivityManager) GlobalApplicationData.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo network = cmgr.getActiveNetworkInfo();
        if ((network != null) && network.isConnectedOrConnecting()) {
            LogHub.logInfo("ServerCommunication", "Network Available");
            return true;
        } else {
            LogHub.logInfo("ServerCommunication", "NO Network");
            return false;
        }
    }
    
    /**
     * Offline mode follows the ServerConfig.isTest flag and nothing else.
     */
    public static boolean isOfflineMode() {
        return ServerConfig.isTest;
    }

    public String performRequest(final String requestUrl) {
        try {
            String result = null;
            synchronized (HttpCommunication.class) {
                ++instanceCount;
            }
            // On Honeycomb devices this loop spins, without sleeping, until 50 or fewer requests
            // are in flight; on all other devices it is skipped.
            boolean checkforHoneyComb = DeviceInfo.isHoneycomb();
            while (checkforHoneyComb) {
                if (instanceCount <= 50) {
                    break;
                }
            }
            Exception exception = null;
            for (int retries = 0; retries < 4; retries++) {
                try {
                    LogHub.logInfo("ServerCommunication", "Executing Request");
                    if (retries > 1) {
                        LogHub.logInfo("ServerCommunication", "HTTPCommunication.performOperation() Retrying => " + requestUrl);
                    }
                    // A new request is built for each attempt. A malformed URL throws
                    // URISyntaxException here, which is caught and retried like a network failure.
                    HttpUriRequest request = new HttpPost(new URI(requestUrl));

                    request.addHeader("apptype", "A");

                    request.addHeader("device_name", DeviceUtils.getDeviceName());
                    // X-MSISDN is sent only on Wi-Fi. It carries the stored number when that is
                    // positive; otherwise, for get_wifi_password.php only, it carries
                    // ServerConfig.lastUpdateTime. Both values pass through
                    // CryptoUtils.toPlainText.
                    String xWifi = "NO";
                    if (HttpCommunication.isWifiConnected()) {
                        xWifi = "YES";
                        final long number = GlobalApplicationData.getSettings().getMsisdn();
                        if (number > 0) {
                            request.addHeader("X-MSISDN", CryptoUtils.getInstance().toPlainText("" + number));
                        } else {
                            if (requestUrl.contains("get_wifi_password.php")) {
                                request.addHeader("X-MSISDN", CryptoUtils.getInstance().toPlainText("" + ServerConfig.lastUpdateTime));
                            }
                        }
                    }
                    request.addHeader("X-WIFI", xWifi);
                    request.addHeader("APIKEY", "YOUR_API_KEY");
                    // The headers are captured before execute, so the log shows exactly what was
                    // sent, with the APIKEY value masked.
                    final String reqHeaders = headersToString(request.getAllHeaders());
                    HttpResponse response = client.execute(request);
                    final HttpEntity entity = response.getEntity();
                    // A response with no entity makes EntityUtils.toString throw
                    // IllegalArgumentException, which lands in the catch below and counts as a
                    // failed attempt.
                    result = EntityUtils.toString(entity, HTTP.UTF_8);
                    // Consuming the entity releases the connection, so the client can be reused
                    // for the next attempt.
                    entity.consumeContent();
                    final String responseHeaders = headersToString(response.getAllHeaders());
                    LogHub.logInfo("ServerCommunication", "HTTPCommunication.performOperation() requestUrl:" + requestUrl + " Request Headers:" + reqHeaders + " Response:" + result
                            + " Length:" + ((result != null) ? result.length() : 0) + " Response headers:" + responseHeaders);
                    // The body has already been read, so after a timeout status the result still
                    // holds that body. Continuing skips the sleep below, and any other status,
                    // errors included, returns the body at once.
                    switch (response.getStatusLine().getStatusCode()) {
                    case HttpStatus.SC_REQUEST_TIMEOUT:
                    case HttpStatus.SC_GATEWAY_TIMEOUT:
                        // timeouts are retried right away, without waiting
                        continue;
                    default:
                        return result;
                    }
                } catch (Exception ex) {
                    exception = ex;
                    LogHub.logInfo("ServerCommunication", "HTTPCommunication.performOperation() Exception : " + ex + " => RequestUrl : " + requestUrl);
                }
                // This is reached only after an exception, so every failed attempt adds 8 seconds
                // on top of the 80-second timeouts.
                Thread.sleep(8000);
            }
            // This point is reached only when all four attempts ended in an exception or a timeout
            // status; connections idle for longer than timeoutMs are then closed.
            client.getConnectionManager().closeIdleConnections(timeoutMs, TimeUnit.MILLISECONDS);
            // An exception from any earlier attempt is thrown even if later attempts got a timeout
            // response. Only when no attempt threw is the last timeout body returned.
            if (exception != null) {
                throw exception;
            }
            return result;
        } catch (Throwable thrown) {
            // Every throwable, including InterruptedException from the sleep, leaves this method
            // unchecked.
            throw sneakyThrow(thrown);
        } finally {
            // Lowering the count in finally means it drops on every exit, whether by return or by
            // throw.
            synchronized (HttpCommunication.class) {
                instanceCount--;
            }
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The method never returns normally. Its RuntimeException return type only lets callers
        // write "throw sneakyThrow(...)" so that the compiler sees the path end.
        throw (T) thrown;
    }

}
