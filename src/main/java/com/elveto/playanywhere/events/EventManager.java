/*
 * Keeps a single queue of analytics events, persisted through the application settings, and sends
 * them to the server over JSON-RPC. Reporting a play stop or a notification appends the event,
 * saves the queue and then flushes it. flush sends each queued event in order and keeps only those
 * that failed, so they are retried on the next report. Methods touching the queue synchronize on
 * the instance, and the queue is loaded once when getInstance first creates the manager.
 */
package com.elveto.playanywhere.events;

import com.elveto.playanywhere.logging.Logger;
import com.elveto.playanywhere.request.RpcClient;
import com.elveto.playanywhere.util.GlobalApplicationData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventManager {
    private static volatile EventManager instance = null;

    private List<BaseEvent> pendingEvents;
    private long lastFlushTime = 0;
    private String storagePath = null;

    private EventManager() {
        super();
        loadEvents();
    }

    /**
     * Double-checked locking; the volatile field makes the fully constructed manager visible to
     * other threads.
     */
    public static EventManager getInstance() {
        if (instance == null) {
            synchronized (EventManager.class) {
                if (instance == null) {
                    instance = new EventManager();
                }
            }
        }

        return instance;
    }

    /*
     * Sends an event and returns true if successful.
     */
    public boolean sendEvent(final BaseEvent event) {
        // Create variables
        RpcClient client = new RpcClient();
        // The event's type picks the RPC module: PlayEvent, CampaignPlayEvent and
        // NotificationEvent each have their own, and any other type counts as failed. A non-null
        // reply counts as success.
        boolean success = false;
        Map<String, String> params = new HashMap<String, String>();
        // Create the RPC request
        if (event instanceof PlayEvent) {
            client.setParams(event);
            // Get RPC response
            if (null != client.call("PlayEvent.py", "Create", "json-rpc")) {
                success = true;
            }
        }
        else if (event instanceof CampaignPlayEvent) {
            client.setParams(event);
            if (null != client.call("CampaignPlayEvent.py", "Create", "json-rpc")) {
                success = true;
            }
        }
        else if (event instanceof NotificationEvent) {
            // Create RPC request
            client.setParams(event);
            // Get RPC response
            if (null != client.call("MediaEvent.py", "Create", "json-rpc")) {
                success = true;
            }
        }

        return success;
    }

    private synchronized void loadEvents() {
        pendingEvents = GlobalApplicationData.getSettings().loadEvents();
        if (pendingEvents == null) {
            pendingEvents = new ArrayList<BaseEvent>();
        }
    }

    private synchronized void saveEvents() {
        GlobalApplicationData.getSettings().saveEvents((ArrayList) pendingEvents);
    }

    public synchronized void reportNotification(final NotificationEvent notification) {
        if (notification != null) {
            pendingEvents.add(notification);
            saveEvents();
        }
        // flush runs even for a null notification, so stored events are still retried.
        flush();
    }

    public synchronized void reportPlayEventStop(final PlayEvent event) {
        Logger.info(
                "EventManager",
                "ReportPlayEventStop() - is null? " + event);

        if (event != null) {
            pendingEvents.add(event);
            saveEvents();
        }

        flush();
    }

    public synchronized void flush() {
        ArrayList<BaseEvent> failedEvents = new ArrayList<BaseEvent>();

        if (pendingEvents != null && pendingEvents.size() > 0) {
            Logger.info(
                    "EventManager",
                    "Flushing stored events.");

            for (int x = 0; x < pendingEvents.size(); x++) {
                BaseEvent event = pendingEvents.get(x);
                // One network call per event is made while the lock is held, so reporting threads
                // wait until every event has been tried.
                if (!sendEvent(event)) {
                    failedEvents.add(event);
                }
            }

            pendingEvents = new ArrayList<BaseEvent>();
            pendingEvents.addAll(failedEvents);
        }
        else {
            // With an empty queue nothing is sent or saved.
            return;
        }

        saveEvents();
    }
}
