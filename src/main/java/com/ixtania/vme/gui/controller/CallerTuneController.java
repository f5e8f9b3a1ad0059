/*
 * Drives a CallerTuneDialog for one tune id. The constructor subscribes the controller to
 * notifiers 26, 10 and 2 and at once sends a CrbtRequest for that id. Event 232 answers it: status
 * 0 shows the dialog with a message and stores a URL, and status 1 shows an error and dismisses.
 * Events 2 and 81 deliver a media item or a bitmap for the dialog's picture, and loadBitmap asks
 * for song details and returns whatever bitmap has arrived so far. Button presses open the stored
 * URL in VMEWebView or share the tune name through ContextMenuController. close() removes the
 * controller from the notifiers.
 */
package com.ixtania.vme.gui.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.request.CrbtRequest;
import com.ixtania.vme.request.GetSongDetail;
import com.ixtania.vme.download.HttpCommunication;
import com.ixtania.vme.download.ThumbnailLoader;
import com.ixtania.vme.gui.VMEWebView;
import com.ixtania.vme.gui.dialog.CallerTuneDialog;
import com.ixtania.vme.log.LogHub;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Vector;

public class CallerTuneController implements View.OnClickListener,
        EventListener {

    /**
     * Id sent in the CrbtRequest and used to build the MediaItem in loadBitmap.
     */
    private long ringtoneId;
    /**
     * Latest picture received through event 2 or 81; stays null until one arrives.
     */
    private Bitmap bitmap;
    private String tuneName;
    private String trackTitle;
    /**
     * Set from element 4 of a status-0 event 232 and URL-decoded only when the OK button is
     * pressed.
     */
    private String url;
    CallerTuneDialog dialog;
    Activity activity;

    public CallerTuneController(CallerTuneDialog dialog, long ringToneId,
                                String tuneName, Context context) {
        this.dialog = dialog;
        this.ringtoneId = ringToneId;
        this.tuneName = tuneName;
        // The context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) context;

        // Listeners are in place before the request is sent, so the reply events have a receiver.
        registerListeners();

        loadTuneDetails();
    }

    /**
     * Hides the progress indicator, shows the message, then dismisses the dialog; nothing happens
     * once dialog is null.
     */
    private void showResult(String message) {
        if (dialog != null) {
            dialog.dismissProgress();
            dialog.showError(message);
            dialog.dismiss();
        }
    }

    private void loadTuneDetails() {
        new CrbtRequest(ringtoneId).send();
    }

    /**
     * Same sequence with an empty error text; used when event 232 carries no payload.
     */
    private void dismissWithEmptyResult() {
        if (dialog != null) {
            dialog.dismissProgress();
            dialog.showError("");
            dialog.dismiss();
        }
    }

    private void registerListeners() {

        // All three notifiers get 1000 as the second argument; unregisterListeners removes the
        // controller from the same three.
        EventHub.getInstance().getNotifier(26)
                .addListener(this, 1000);
        EventHub.getInstance().getNotifier(10)
                .addListener(this, 1000);
        EventHub.getInstance().getNotifier(2)
                .addListener(this, 1000);

    }

    private void unregisterListeners() {
        EventHub.getInstance().getNotifier(26)
                .removeListener(this);
        EventHub.getInstance().getNotifier(10)
                .removeListener(this);
        EventHub.getInstance().getNotifier(2)
                .removeListener(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public int onEvent(int eventType, Object result) {
        // Handles codes 2, 81 and 232; any other code falls through to default and returns 2.
        switch (eventType) {
            case 2:
                MediaItem item = (MediaItem) result;
                if (item != null) {
                    String url = item.getImageUrl();
                    // Only URLs containing "htt" are fetched, so both http and https addresses
                    // pass and a null URL is skipped.
                    if (url != null && url.contains("htt")) {
                        ThumbnailLoader loader = new ThumbnailLoader(
                                1, item.getPublished(), url,
                                -1, dialog.getRequestCode(), Core
                                .getInstance()
                                .getDetailImageSize());
                        // A non-null bitmap is cached and shown at once; a null result leaves the
                        // dialog unchanged.
                        Bitmap imageBitmap = loader.requestBitmap();
                        if (imageBitmap != null) {
                            bitmap = imageBitmap;
                            dialog.showBitmap(bitmap);
                        }
                    }
                }
                break;

            case 81:

                try {
                    // Payload layout: index 0 the bitmap and index 2 the request code. A payload
                    // of another shape throws, and the catch only prints the stack trace.
                    Object[] responseData = (Object[]) result;
                    Bitmap imageBitmap = (Bitmap) responseData[0];
                    int status = (Integer) responseData[1];
                    int requestCode = (Integer) responseData[2];
                    // Only bitmaps whose request code equals the dialog's are shown; any other
                    // code makes onEvent return 3 instead of 2.
                    if (requestCode == dialog.getRequestCode()) {
                        if (imageBitmap != null) {
                            bitmap = imageBitmap;
                            dialog.showBitmap(imageBitmap);
                        }
                    } else {
                        return 3;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case 232:

                try {
                    if (result == null) {
                        dismissWithEmptyResult();
                    } else {

                        // Payload layout: index 0 status. For status 1, index 1 is the error text.
                        // For status 0, index 2 is the track title, index 3 the message and index
                        // 4 the URL. Any other status leaves the dialog untouched.
                        Vector<String> responseVector = (Vector<String>) result;
                        int status = Integer.parseInt(responseVector.get(0));

                        if (status == 0) {
                            trackTitle = responseVector.get(2);
                            String mess = responseVector.get(3);
                            String url = responseVector.get(4);
                            dialog.dismissProgress();
                            // Only show() is posted to the UI thread; the setup and message calls
                            // below run on the calling thread.
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    dialog.show();
                                }
                            });

                            dialog.requestSetupViews();
                            dialog.showSetAsMessage(mess, url);
                            setUrl(url);
                        } else if (status == 1) {
                            showResult(responseVector.get(1));
                        }

                    }
                } catch (Exception e) {
                    LogHub.logInfo("VMECallerTuneActivityController",
                            "VMECallerTuneActivityController.eventNotify() "
                                    + e.toString());
                }
                break;

            default:
                break;
        }
        return 2;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Sends a GetSongDetail request whose reply comes later as event 2, so the returned bitmap is
     * the one cached before this call, possibly null.
     */
    public Bitmap loadBitmap() {
        MediaItem mediaItem = new MediaItem(ringtoneId);
        new GetSongDetail(mediaItem).send();
        return bitmap;
    }

    public void close() {
        unregisterListeners();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok_callerTune:
                // UTF-8 is always available in Java, so the catch does not run in practice; if it
                // did, the intent would carry a null "url".
                String decodedUrl = null;
                try {
                    decodedUrl = URLDecoder.decode(getUrl(), "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                Context context = dialog.getContext();
                if (context != null) {
                    Intent intent = new Intent(context, VMEWebView.class);
                    intent.putExtra("url", decodedUrl);
                    // The "header" extra is added only in offline mode while on Wi-Fi.
                    if (HttpCommunication.isOfflineMode() && HttpCommunication.isWifiConnected())
                        intent.putExtra("header", true);
                    context.startActivity(intent);
                }
                // The dialog is dismissed even when it has no context to start the web view from.
                dialog.dismiss();
                break;

            case R.id.img_context_menu_close:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            // The row and its icon share one branch, so a press on either shares the tune name;
            // each share branch passes 119 as the second argument.
            case R.id.rl_callertune_share_fb:

            case R.id.img_callertune_share_fb:
                ContextMenuController.getInstance().setContext(dialog.getHostContext());
                ContextMenuController.getInstance().shareOnFacebook(dialog.getTuneName(), 119);
                dialog.dismiss();
                break;
            case R.id.rl_callertune_share_twitter:

            case R.id.img_callertune_share_twitter:
                ContextMenuController.getInstance().setContext(dialog.getHostContext());
                ContextMenuController.getInstance().shareOnTwitter(dialog.getTuneName(), 119);
                dialog.dismiss();
                break;
            case R.id.rl_callertune_share_sms:

            case R.id.img_callertune_share_sms:
                ContextMenuController.getInstance().setContext(dialog.getHostContext());
                ContextMenuController.getInstance().shareBySms(dialog.getTuneName(), 119);
                dialog.dismiss();
                break;
        }
    }
}
