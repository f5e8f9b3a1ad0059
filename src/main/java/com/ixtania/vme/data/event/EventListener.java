package com.ixtania.vme.data.event;

/**
 * In case of EventListener, return value has a special meaning. In case a
 * specific implementation is over-writing an event related to it, it should
 * return 1. A return value of 2 means the event was not internally overwritten
 * by it. This return value decides whether other listeners will be notified or
 * not. If during event notification one listener returns 1, then none other
 * (having lesser priority) will get notified which may be a good requirement in
 * some cases. The notifier reports 3 when no listener is registered.
 * 
 */
public interface EventListener
{
    /**
     * An exception thrown here stops the remaining listeners for that dispatch. The notifier
     * catches outside its loop.
     */
    public int onEvent(int eventId,Object arg); /*Type safety should be maintained properly by interested listeners*/
}
