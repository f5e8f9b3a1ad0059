package com.ixtania.vme.data.event;

import com.ixtania.vme.DebugLog;

import java.util.Vector;

/**
 * Notifies all EventListener's of an event being broadcast to them. Clients
 * interested in receiving such events should implement the EventListener
 * interface and register through this notifier. Uniqueness of a client is
 * decided by the EventListener.equals method which is supposed to be implemented
 * appropriately.
 * <p>
 * Each EventListener implementation is also associated with a priority which
 * determines the order in which the events are propagated to the clients with
 * higher priority. It is the client's responsibility to set appropriate
 * priorities as per internal rules of the system.
 * 
 */
public class EventNotifier
{
    /**
     * Sorted by ascending priority. Dispatch walks from the end, so the highest priority runs
     * first.
     */
    private Vector listeners = null;
    private int notifierId;

    public EventNotifier(int id)
    {
        listeners = new Vector();
        notifierId = id;
    }

    /**
     * Priority plays no part in the match. A listener already present keeps its old priority, even
     * if it is re-added with another.
     */
    private boolean hasListener(EventListener listener, int priority)
    {
        try
        {
            int length = listeners.size();
            for (int i = 0; i < length; i++)
            {
                if (listener.equals(((ListenerEntry) listeners.elementAt(i))
                        .getListener()))
                {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
        }
        return false;
    }
   
    public int getId()
    {
        return notifierId;
    }
    
    /**
     * Returns 3 with no listeners and 1 when one consumes. Otherwise it returns the result of the
     * last listener reached. A thrown exception ends the walk, and the remaining listeners are
     * skipped.
     */
    public int dispatchEvent(int type, Object extra)
    {
	    int result = 2;
        try
        {
            if (listeners.size() == 0)
            {
                return 3; // no listeners registered
            }
            
            // Walking backwards lets a listener remove itself during its own onEvent without
            // skipping the next entry.
            for (int i = listeners.size() - 1; i >= 0; i--)
            {
                EventListener listener = ((ListenerEntry) listeners.elementAt(i)).getListener();

                if (listener != null)
                {
                    result = listener.onEvent(type, extra);
                    if (result == 1)
                    {
                        return 1; // consumed, lower priority listeners are skipped
                    }
                }
            }
        }
    	catch (Exception e)
        {
            DebugLog.log("EventNotifier", "eventNotify() Exception:"
                    + e.toString());

            e.printStackTrace();
        }
    	
        return result;
    }
    
    /**
     * Removes the first match only. addListener keeps at most one entry per listener.
     */
    public void removeListener(EventListener listener)
    {
        try
        {
            int length = listeners.size();
            for (int i = 0; i < length; i++)
            {
                if (((ListenerEntry) listeners.elementAt(i)).getListener()
                        .equals(listener))
                {
                    listeners.removeElementAt(i);
                    return;
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Inserts before the first entry whose priority is greater or equal. With [500, 1000], adding
     * another 1000 gives [500, new, old]. The old one is then dispatched first. Errors are
     * silently dropped.
     */
    public void addListener(EventListener listener, int priority)
    {
        try
        {
            if (!hasListener(listener, priority))
            {
                ListenerEntry entry = new ListenerEntry(this, listener, priority);
                int length = listeners.size();
                if (length == 0)
                {
                    listeners.addElement(entry);
                    return;
                }

                for (int i = 0; i < length; i++)
                {
                    if (priority <= ((ListenerEntry) listeners.elementAt(i)).getPriority())
                    {
                        listeners.insertElementAt(entry, i);
                        return;
                    }
                }

                listeners.addElement(entry);
            }
        }
        catch (Exception e)
        {
        }
    }

}
