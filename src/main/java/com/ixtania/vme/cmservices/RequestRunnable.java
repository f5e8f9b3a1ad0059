/*
 * Carries out one ServerOperation on a worker thread. It checks authentication and network state
 * and calls performOperation2 up to four times. It then parses the response, shows a retry dialog,
 * or reports failure through fireEvent2(null). Each ErrorDialog it creates is stored in
 * operation.networkDialog with the operation passed in, so the user's answer returns to
 * ServerOperation.onEvent. The operation's requiresAuth, retryOnError and skipRetries flags steer
 * which path is taken.
 */
package com.ixtania.vme.cmservices;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.Core;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.gui.ErrorDialog;
import com.ixtania.vme.gui.utils.ToastHelper;
import com.ixtania.vme.log.LogHub;
import com.ixtania.vme.download.HttpCommunication;

import java.util.Map;

class RequestRunnable implements Runnable {

    final ServerOperation operation;

    RequestRunnable(ServerOperation operation) {
        this.operation = operation;
    }

    @Override
    public void run() {
        Map<Object, Object> response;

        int retryCount = 0;

        try {
            boolean isConnected = false;
            // While startup is incomplete, a request that needs authentication only shows a toast,
            // and no event is fired for it.
            if (operation.requiresAuth
                    && !Core.getInstance().isStartupComplete()) {
                ToastHelper.showToastFromAnyThread("Authentication is in progress."
                        + "\nPlease try after some time.");
            } else {
                // Network gating applies only in production, when there is no mobile data and
                // offline mode is off. Wi-Fi gets a dialog asking to switch networks; no network
                // gets a dialog when retryOnError is set; otherwise the failure is fired at once.
                // Outside production, the request always proceeds.
                if (ServerConfig.isProduction
                        && (!HttpCommunication.isMobileDataConnected() && !HttpCommunication
                        .isOfflineMode())) {
                    if (HttpCommunication.isWifiConnected()) {
                        DebugLog.log("ServerCommunication", "CMServer.send(): On wifi");
                        operation.networkDialog = new ErrorDialog(2, operation, "Network Error",
                                "Dear user, you need to switch off your wifi and turn on your Nuvacell mobile data network in order to use the app", 2);
                        // Returns without firing, so the dialog's answer decides what happens
                        // next.
                        return;
                    } else if (operation.retryOnError) {
                        DebugLog.log("ServerCommunication", "CMServer.send(): No Network");
                        operation.networkDialog = new ErrorDialog(2, operation, "Network Error",
                                "Dear user, you need to turn on your Nuvacell mobile data in order to use this app.", 2);
                        return;
                    } else {
                        operation.fireEvent2(null);
                        return;
                    }
                } else {
                    isConnected = true;
                }
                if (isConnected) {
                    // Up to four attempts, eight seconds apart, unless retries are skipped
                    do {
                        retryCount++;
                        if (retryCount > 1) {
                            LogHub.logInfo("ServerCommunication", "CMServer.send() Retrying..");
                        }
                        // Each attempt calls performOperation2 again on the same operation object.
                        response = operation.performOperation2();
                        // When the operation asks to skip retries, one attempt is made, whatever
                        // its result.
                        if (operation.skipRetries) {
                            break;
                        }

                        // Sleeps only between attempts. For example, four null results take three
                        // 8000 ms pauses, about 24 seconds, before giving up.
                        if (response == null && retryCount < 4) {
                            Thread.sleep(8000);
                        }

                    } while (response == null && retryCount < 4);
                    if (!operation.skipRetries) {

                        // An empty map counts as a failure only here, after the loop. Because the
                        // loop condition tests only for null, an empty response ends retrying
                        // immediately.
                        if (response == null || response.size() == 0) {

                            DebugLog.log(
                                    "ServerCommunication",
                                    "CMServer.send() after 3 tries : Response == null || response.length( ) == 0 ");

                            if (operation.retryOnError) {
                                operation.networkDialog = new ErrorDialog(
                                        2, operation,
                                        "Network Error", "There was a problem connecting "
                                        + "to the server. Would you like to retry?",
                                        2);
                            } else {
                                operation.fireEvent2(null);
                            }
                        } else {
                            operation.parseResponse2(response);
                        }
                    } else {
                        // With skipRetries, the response goes to parseResponse2 even when null or
                        // empty, so those operations must handle null themselves.
                        operation.parseResponse2(response);
                    }
                }
            }
        } catch (Exception e) {

            // Exceptions from any step, including an interrupted sleep, end here and follow the
            // same dialog-or-fail rule as a missing response.
            DebugLog.log("ServerCommunication", "CMServer.send() Exception : " + e);
            if (AppConfig.debugEnabled) {
                e.printStackTrace();
            }
            if (operation.retryOnError) {
                operation.networkDialog = new ErrorDialog(2,
                        operation, "Network Error", "There was a problem connecting "
                        + "to the server. Would you like to retry?",
                        2);
            } else {
                operation.fireEvent2(null);
            }
        }
    }

}
