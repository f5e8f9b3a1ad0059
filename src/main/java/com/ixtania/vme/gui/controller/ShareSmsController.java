/*
 * Runs the screen that shares a content item to a phone number by SMS. The constructor subscribes
 * to notifier 28 and asks the buddy list for its contents. The buddies arrive later through
 * onEvent and are handed to the activity for its spinner. The OK click reads either the chosen
 * buddy or the typed number, builds a ShareSmsRequest from the activity's content fields and sends
 * it. The activity closes only when that succeeds. release() must be called to undo the
 * subscription made in the constructor.
 */
package com.ixtania.vme.gui.controller;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixtania.vme.DebugLog;
import com.ixtania.vme.R;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.model.Buddy;
import com.ixtania.vme.model.BuddyList;
import com.ixtania.vme.request.ShareSmsRequest;
import com.ixtania.vme.gui.VMEShareSMSActivity;
import com.ixtania.vme.gui.dialog.CustomDialogBox;
import com.ixtania.vme.log.LogHub;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Acts as click, touch and spinner-selection listener for the share screen and as event listener
 * for the buddy list reply, so one instance sees every input the share needs.
 */
public class ShareSmsController
    implements
        View.OnClickListener,
        View.OnTouchListener,
        AdapterView.OnItemSelectedListener,
        EventListener
{
    /**
     * Owning screen. Its views, strings, share mode and content fields are read here, and it is
     * finished from here.
     */
    private VMEShareSMSActivity activity;
    /**
     * Stays null until event 251 delivers the buddies. While it is null, sendSms falls back to the
     * typed number even if the spinner shows a selection.
     */
    private ArrayList<Buddy> buddyList;
    /**
     * Holds the dialog most recently shown. Each new error replaces the reference.
     */
    private CustomDialogBox errorDialog = null;
    /**
     * Registration comes before the request, so a reply that arrives right after
     * requestBuddyList() already has a listener to reach.
     */
    public ShareSmsController(VMEShareSMSActivity ctx) {
        activity = ctx;
        registerListener();
        loadBuddyList();
    }

    private void registerListener() {
        // The listener is added with the value 500. The same notifier must be passed to
        // removeListener in unregisterListener.
        EventHub.getInstance().getNotifier(28).addListener(this, 500);
    }

    private void unregisterListener() {
        EventHub.getInstance().getNotifier(28).removeListener(this);
    }

    private void loadBuddyList() {
        DebugLog.log("SMSShare", "VMEShareSMSController.getBuddyList()");
        // Returns nothing here. The list comes back asynchronously as event 251 in onEvent.
        BuddyList.getInstance().requestBuddyList();
    }

    /**
     * Returns true only after the request has been sent. Every other path shows an error dialog
     * where possible and returns false, which keeps the screen open.
     */
    private boolean sendSms() {
        try {
            String msisdnStr = "";
            String contentType = "";

            EditText etNumber = (EditText) activity.findViewById(R.id.et_share_SMS_number);
            Spinner spinner = (Spinner) activity.findViewById(R.id.spinner_share_SMS);
            // Spinner position 0 is not a buddy, so position p maps to buddy index p-1. For
            // example, position 3 sends to buddyList.get(2).
            if (buddyList != null && spinner.getSelectedItemPosition() > 0) {
                final int index = spinner.getSelectedItemPosition() - 1;
                msisdnStr = Long.toString(buddyList.get(index).getMsisdn());
            } else {
                if (etNumber != null) {
                    msisdnStr = etNumber.getText().toString();
                }
            }

            // Covers both an empty text field and a missing EditText, which leaves msisdnStr at
            // "".
            if (msisdnStr == null || msisdnStr.equals("")) {
                // No dialog is built for an activity that is already finishing, because its window
                // is going away.
                if (activity != null && !activity.isFinishing()) {
                    Object[] message = {
                            activity.getString(R.string.sms_share_error),
                            activity.getString(R.string.sms_empty_number_message) };
                    errorDialog = new CustomDialogBox(activity, message, 10, null, null, activity
                            .getResources().getDrawable(R.drawable.dialog_error_icon));
                    errorDialog.show();
                }

                return false;
            }

            // Content type code sent with the request for the share mode
            switch (activity.getShareMode()) {
                case 112:
                case 118:
                    contentType = "A";
                    break;
                case 111:
                case 117:
                    contentType = "S";
                    break;
                case 115:
                case 116:
                    contentType = "V";
                    break;
                case 113:
                case 114:
                    contentType = "P";
                    break;
                // Any other share mode leaves contentType as "" and the request is still sent.
                default:
                    break;
            }

            final String contentUrl = activity.getContentUrl();
            final String title = activity.getContentTitle();
            final long id = activity.getContentId();

            // A typed number that is not digits makes parseLong throw. The catch below logs it,
            // shows an error dialog and returns false, so the screen stays open.
            final ShareSmsRequest share = new ShareSmsRequest(id, Long.parseLong(msisdnStr),
                    contentType, contentUrl, title);
            share.send();

            return true;
        } catch (Exception e) {
            LogHub.logInfo("SMSShare",
                    "VMEShareSMSController.msisdnsend() Exception : " + e.toString());
            if (activity != null && !activity.isFinishing()) {
                Object[] message = {
                        activity.getString(R.string.sms_share_error),
                        activity.getString(R.string.sms_share_error) };
                errorDialog = new CustomDialogBox(activity, message, 10, null, null, activity
                        .getResources().getDrawable(R.drawable.dialog_error_icon));
                errorDialog.show();
            }
        }

        return false;
    }

    @Override
    public int onEvent(int eventType, Object eventMsg) {
        switch (eventType) {
            case 251: {
                try {
                    DebugLog.log("SMSShare",
                            "VMEShareSMSController.eventNotify() EVENT_REFRESH_BUDDYLIST");
                    if (eventMsg != null) {
                        // A payload of another type throws ClassCastException, which the catch
                        // below logs. The previous buddyList is kept.
                        final Vector<Buddy> buddyVec = (Vector<Buddy>) eventMsg;
                        buddyList = new ArrayList<Buddy>(buddyVec);
                        activity.setBuddyList(buddyList);
                    }
                } catch (Exception e) {
                    LogHub.logInfo("SMSShare",
                            "VMEShareSMSController.eventNotify() " + e.toString());
                }
                break;
            }

            default:
                break;
        }

        return 2;
    }

    /**
     * Pairs with the constructor's registration. Call it when the screen goes away so notifier 28
     * stops delivering events to this instance.
     */
    public void release() {
        unregisterListener();
    }

    @Override
    public void onClick(View v) {
        // OK finishes the activity only when sendSms reports success. Cancel always finishes.
        switch (v.getId()) {
            case R.id.btn_share_sms_ok: {
                if (sendSms()) {
                    activity.finish();
                }
                break;
            }
            case R.id.btn_share_sms_cancel: {
                activity.finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.spinner_share_SMS: {
                event.getAction();
                break;
            }
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position > 0) {
            if (activity != null) {
                final EditText etShareSmsNumber = (EditText) activity
                        .findViewById(R.id.et_share_SMS_number);
                if (etShareSmsNumber != null) {
                    etShareSmsNumber.setText("");
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }
}
