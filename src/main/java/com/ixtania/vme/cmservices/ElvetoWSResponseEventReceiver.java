/*
 * Each broadcast is logged by its action and then compared against six action strings in turn. One
 * action dispatches event 115 on notifier 14, one launches ScrNonUiDialog with dialogType 11, and
 * one dispatches event 129 on notifier 15. Two actions re-initialise Core through resetSession,
 * and the start-syncing action is only logged. No state is kept between calls.
 */
package com.ixtania.vme.cmservices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.Core;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.gui.dialog.ScrNonUiDialog;
import com.ixtania.vme.log.LogHub;

/**
 * Maps broadcast actions from the elveto library onto app events, a dialog or a session reset.
 * Actions that match no branch are only logged.
 */
public class ElvetoWSResponseEventReceiver extends BroadcastReceiver {

    // Re-initialises the running core, or creates it when there is none yet
    private void resetSession() {
        // getInstance is reached only when getCurrentInstance yields null, and its return value is
        // discarded.
        Core core = Core.getCurrentInstance();
        if (core != null) {
            core.init();
        } else {
            Core.getInstance();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogHub.logInfo("ElvetoWSResponseEventReceiver", "Action:" + action);
        // The first two actions are matched case-sensitively with equals, and the remaining four
        // with equalsIgnoreCase.
        if (action
                .equals("com.elveto.playanywhere.intent.action.session_create_complete")) {
            LogHub.logInfo("ElvetoWSResponseEventReceiver",
                    "onReceive() received : com.elveto.playanywhere.intent.action.session_create_complete");
            EventNotifier notifier = EventHub.getInstance().getNotifier(14);
            // The payload is the Integer 1.
            notifier.dispatchEvent(115, 1);

        } else if (action
                .equals("com.elveto.playanywhere.intent.action.not_allowed_by_plan_rights")) {
            LogHub.logInfo("ElvetoWSResponseEventReceiver",
                    "onReceive() received : com.elveto.playanywhere.intent.action.not_allowed_by_plan_rights");
            // The activity is started from the application context rather than the receiver's
            // context argument. Starting an activity from a non-Activity context requires
            // FLAG_ACTIVITY_NEW_TASK, and SINGLE_TOP reuses the dialog activity if it is already
            // on top.
            Intent i = new Intent(GlobalApplicationData.getAppContext(),
                    ScrNonUiDialog.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Bundle bundle = new Bundle();
            // The dialog type travels as the int extra dialogType, with the value 11 for this
            // action.
            bundle.putInt("dialogType", 11);
            i.putExtras(bundle);
            GlobalApplicationData.getAppContext().startActivity(i);
        } else if (action
                .equalsIgnoreCase("com.elveto.playanywhere.intent.action.start_syncing_data")) {
            LogHub.logInfo("ElvetoWSResponseEventReceiver",
                    "onReceive() received : com.elveto.playanywhere.intent.action.start_syncing_data");

        } else if (action
                .equalsIgnoreCase("com.elveto.playanywhere.intent.action.done_syncing_data")) {
            LogHub.logInfo("ElvetoWSResponseEventReceiver",
                    "onReceive() received : com.elveto.playanywhere.intent.action.done_syncing_data");
            EventNotifier notifier = EventHub.getInstance().getNotifier(15);
            // Dispatched with a null payload, so listeners get only the event id.
            notifier.dispatchEvent(129, null);
        } else if (action
                .equalsIgnoreCase("com.elveto.playanywhere.intent.action.session_create_error")) {
            LogHub.logInfo("ElvetoWSResponseEventReceiver",
                    "onReceive() received : com.elveto.playanywhere.intent.action.session_create_error");
            // Session-creation errors and authorization failures both lead to the same reset.
            resetSession();
        } else if (action
                .equalsIgnoreCase("com.elveto.playanywhere.intent.action.authorization_failure_error")) {
            LogHub.logInfo("ElvetoWSResponseEventReceiver",
                    "onReceive() received : com.elveto.playanywhere.intent.action.authorization_failure_error");
            resetSession();
        }
    }

}
