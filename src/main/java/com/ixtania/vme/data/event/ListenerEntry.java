/*
 * Pairs a listener with its priority for EventNotifier, which keeps entries ordered by getPriority
 * and calls getListener when it dispatches events.
 */
package com.ixtania.vme.data.event;

public class ListenerEntry
{
    final EventNotifier notifier;

    private EventListener listener;

    private int priority;

    public ListenerEntry(EventNotifier notifier, EventListener listener,
            int priority)
    {
        this.notifier = notifier;
        this.listener = listener;
        this.priority = priority;
    }

    public EventListener getListener()
    {
        return listener;
    }

    public int getPriority()
    {
        return priority;
    }
}
