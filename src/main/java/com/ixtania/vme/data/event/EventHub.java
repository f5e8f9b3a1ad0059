/*
 * Maps integer ids to EventNotifier objects through one lazily created shared instance.
 * getNotifier returns the stored notifier for an id, or creates and stores one on first request,
 * so every caller asking for the same id gets the same notifier.
 */
package com.ixtania.vme.data.event;

import java.util.Vector;

public class EventHub {
    private static Vector notifiers = null;
    private static EventHub instance = null;

    /**
     * The static list is only filled here, so findNotifier can only run after getInstance has
     * built the instance.
     */
    private EventHub()
    {
        notifiers = new Vector();
    }
    
    public static EventHub getInstance()
    {
        if (instance == null)
        {
            instance = new EventHub();
        }
        
        return instance;
    }
    
    private static EventNotifier findNotifier(int notifierId)
    {
        EventNotifier notifier = null;
        
        int size = notifiers.size();
        for (int i = 0; i < size; i++)
        {
            notifier = (EventNotifier)notifiers.elementAt(i);
            if (notifierId == notifier.getId())
            {
                return notifier;
            }
        }
        
        notifier = null;
        return notifier;
    }

    public EventNotifier getNotifier(int notifierId)
    {
        EventNotifier notifier = findNotifier(notifierId);
        
        if (notifier == null)
        {
            notifier = new EventNotifier(notifierId);
            notifiers.addElement(notifier);    
        }
        
        return notifier;
    }

}
