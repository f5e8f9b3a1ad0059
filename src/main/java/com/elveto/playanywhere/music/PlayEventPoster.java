/*
 * Sends a PlayEvent through the EventManager singleton when run, for example when posted to a
 * thread or handler. It sends the object returned by playEvent.copy() at construction.
 */
package com.elveto.playanywhere.music;

import com.elveto.playanywhere.events.EventManager;
import com.elveto.playanywhere.events.PlayEvent;
import com.elveto.playanywhere.logging.Logger;

class PlayEventPoster implements Runnable {

    final NowPlayingService service;
    private PlayEvent playEvent;

    public PlayEventPoster(NowPlayingService service, PlayEvent playEvent) {
        this.service = service;
        this.playEvent = playEvent.copy();
    }

    @Override
    public void run() {
        Logger.info("NowPlayingService", "PlayEventPoster - posting PlayEvent. isPlayEventNull "+ this.playEvent);
        EventManager.getInstance().sendEvent(this.playEvent);
    }
}
