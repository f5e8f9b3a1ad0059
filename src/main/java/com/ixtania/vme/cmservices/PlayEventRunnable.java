/*
 * Sends the PlayEvent held by a PlayEventCreate snapshot to EventManager's reportPlayEventStop,
 * off the calling thread. Exceptions are logged and dropped, so a failed report is not retried.
 */
package com.ixtania.vme.cmservices;

import com.elveto.playanywhere.events.EventManager;
import com.ixtania.vme.log.LogHub;

class PlayEventRunnable implements Runnable {

    final PlayEventCreate owner;

    PlayEventRunnable(PlayEventCreate owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {

            LogHub.logInfo("PlayEventCreate",
                    "performOperation() Reporting play event");
            EventManager.getInstance().reportPlayEventStop(owner.playEvent);
        } catch (Exception e) {
            LogHub.logInfo("PlayEventCreate", "performOperation() Exception");
            e.printStackTrace();
        }
    }
}
