/*
 * Keeps an in-memory list of notifications fetched from the server in pages of 200, along with a
 * running unread count. Construction registers the store on notifier 25, resets the paging range
 * to 1..200 and sends the first GetNotification. Each EVENT_NOTIFICATIONLIST_RECEIVED reply
 * appends its items and then either requests the next range or fires
 * EVENT_REFRESH_NOTIFICATIONLIST with "0" (done) or "-1" (reply could not be read). Callers read
 * items by position, mark one read (which also sends a MarkReadRequest) or remove items, and each
 * of these adjusts the unread count. close() stops listening and drops the list.
 */
package com.ixtania.vme.model;

import com.ixtania.vme.AppConfig;
import com.ixtania.vme.DebugLog;
import com.ixtania.vme.data.event.EventHub;
import com.ixtania.vme.data.event.EventListener;
import com.ixtania.vme.data.event.EventNotifier;
import com.ixtania.vme.request.GetNotification;
import com.ixtania.vme.request.MarkReadRequest;

import java.util.Vector;

public class NotificationStore implements EventListener
{
   /**
    * Vector of NotificationItem in the order received; it is null after close() or
    * removeAllNotifications().
    */
   private Vector notifications;
   private int    unreadCount = 0;
   /**
    * nextStart and nextEnd are the inclusive, 1-based range that the next GetNotification asks
    * for; resetState() sets them to 1..200 before the first request.
    */
   private int    nextStart   = -1;
   private int    nextEnd     = -1;
   /**
    * Set to true once the last page has arrived.
    */
   private boolean endReached = false;
   private boolean fetching = false;

   /**
    * The listener is registered before the request is sent, so the store is already listening when
    * the reply is dispatched. resetState() must run before requestNotificationList(), because the
    * request reads nextStart and nextEnd.
    */
   public NotificationStore()
   {
      DebugLog.log("DataModel", "VMENotifications.VMENotifications()");
      registerListener();
      resetState();
      requestNotificationList();
   }


   private void fireRefreshEvent(Object eventObject)
   {
      // The event object is the String "0" when every page has been received and "-1" after a
      // reply that could not be read.
      EventNotifier notifier = EventHub.getInstance().getNotifier(27);
      DebugLog.log("ServerCommunication", "VMENotifications.fireEvent() firing EVENT_REFRESH_NOTIFICATIONLIST");
      notifier.dispatchEvent(241, eventObject); // EVENT_REFRESH_NOTIFICATIONLIST
   }


   /**
    * Copies each received element onto the end of the list and recreates the list if it was
    * nulled. A null page adds nothing.
    */
   private void appendNotifications(Vector notificationList)
   {
      if (notificationList != null)
      {
         if (notifications == null)
         {
            notifications = new Vector();
         }
         for (int i = 0; i < notificationList.size(); i++)
         {
            notifications.addElement(notificationList.elementAt(i));
         }
      }
   }

   private void registerListener()
   {
      EventHub eventHub = EventHub.getInstance();
      EventNotifier notifier = eventHub.getNotifier(25); // EVENT_NOTIFIER_NOTIFICATION
      notifier.addListener(this, 1000);
      DebugLog.log("DataModel", "VMENotifications.registerListener() EVENT_NOTIFIER_NOTIFICATION registered");
   }

   private void unregisterListener()
   {
      EventHub eventHub = EventHub.getInstance();
      eventHub.getNotifier(25).removeListener(this);
      DebugLog.log("DataModel", "VMENotifications.unRegisterListener() EVENT_NOTIFIER_NOTIFICATION unregistered");
   }

   private void resetState()
   {
      notifications = new Vector();
      unreadCount = 0;
      nextStart = 1;
      nextEnd = 200;
      fetching = false;
   }

   /**
    * Asks for nextStart..nextEnd. The reply returns asynchronously through onEvent, which sets the
    * next range before calling here again.
    */
   private void requestNotificationList()
   {
      DebugLog.log("DataModel", "VMENotifications.sendNotificationListRequest()");
      GetNotification notificationRequest = new GetNotification(nextStart, nextEnd);
      notificationRequest.send();
   }


   /**
    * Reply layout: [0] is the unread count as a String, [1] is a Vector of items, and [2] and [3]
    * are the returned start and end as Strings. Only event 221 is handled, and a null reply is
    * ignored.
    */
   @Override
   public int onEvent(int eventType, Object eventObject)
   {
      switch (eventType)
      {
      case 221: // EVENT_NOTIFICATIONLIST_RECEIVED
         if (eventObject != null)
         {
            try
            {
               Vector response = (Vector)eventObject;

               int unreadNotificationCount = Integer.parseInt((String)response.elementAt(0));
               // Each page's unread count is added to the total rather than replacing it.
               this.unreadCount += unreadNotificationCount;
               DebugLog.log("DataModel", "VMENotifications.eventNotify() EVENT_NOTIFICATIONLIST_RECEIVED" + " unreadNotificationCount = " + unreadCount);

               Vector notificationList = (Vector)response.elementAt(1);
               appendNotifications(notificationList);

               int newStart = Integer.parseInt((String)response.elementAt(2));
               int newEnd = Integer.parseInt((String)response.elementAt(3));
               DebugLog.log("DataModel", "VMENotifications.eventNotify() newStart = " + newStart + " : newEnd = " + newEnd);

               // A full page ends exactly on a multiple of 200. For example, asking for 1..200 and
               // getting newEnd 200 gives 200 % 200 == 0, so 201..400 is requested next. Getting
               // newEnd 347 gives 347 % 200 = 147, so loading stops. A null or empty page also
               // stops it.
               if ((notificationList == null) || (notificationList.size() == 0) || (newEnd % 200 != 0)) {
                  DebugLog.log("DataModel", "VMENotifications.eventNotify() all notifications received");
                  // all notifications received
                  fetching = false;
                  endReached = true;
                  fireRefreshEvent("0");
               } else {
                  DebugLog.log("DataModel", "VMENotifications.eventNotify() requesting next batch of notifications");
                  // The next range begins just after the last index the server returned, not after
                  // the index that was asked for.
                  this.nextStart = newEnd + 1; // count starts from 1
                  this.nextEnd = newEnd + 200;
                  requestNotificationList();
               }
            }
            catch (Exception ex)
            {
               // A malformed reply (a bad number or an element of the wrong type) ends paging.
               // Listeners get "-1", and no further page is requested.
               DebugLog.log("DataModel", "VMENotifications.eventNotify() Exception : " + ex);
               if (AppConfig.debug)
               {
                  ex.printStackTrace();
               }
               fireRefreshEvent("-1");
            }
         }
         break;
      }
      return 2;
   }

   /**
    * Vector.elementAt throws ArrayIndexOutOfBoundsException for a position outside the list;
    * nothing here checks the range.
    */
   public NotificationItem getNotification(int position)
   {
      return (NotificationItem)this.notifications.elementAt(position);
   }

   /**
    * After this the store gets no more replies, and getNotifications() returns null.
    */
   public void close()
   {
      DebugLog.log("DataModel", "VMENotifications.close()");
      unregisterListener();
      notifications = null;
   }


   /**
    * Each non-null item is removed with Vector.removeElement, which matches by equals(); any item
    * not yet read lowers the unread count. Returns true when the loop finishes. Returns false for
    * null input or when an exception occurs, such as an element that is not a NotificationItem;
    * removals made before that exception stay in effect.
    */
   public boolean removeNotifications(Vector notificationsToRemove)
   {
      if (notificationsToRemove != null)
      {
         DebugLog.log("DataModel", "VMENotifications.removeNotificationsAt() count of notifications to remove = " + notificationsToRemove.size());
         try
         {
            for (int i = 0; i < notificationsToRemove.size(); i++)
            {
               NotificationItem item = (NotificationItem)notificationsToRemove.elementAt(i);
               if (item != null)
               {
                  if (!item.isRead())
                  {
                     unreadCount--;
                  }
                  notifications.removeElement(item);

               }
            }
            return true;
         }
         catch (Exception ex)
         {
            DebugLog.log("DataModel", "VMENotifications.removeNotificationsAt(vector) Excpetion : " + ex);
            if (AppConfig.debug)
            {
               ex.printStackTrace();
            }
         }
      }
      return false;
   }


   /**
    * A position outside 0..size-1 is only logged. An item already read sends nothing. Otherwise
    * the item is flagged read locally, then a MarkReadRequest carrying its id as a decimal String
    * is sent, and the unread count drops by one. Exceptions, including a list nulled by close(),
    * are caught and logged.
    */
   public void markNotificationRead(int position)
   {
      try
      {
         if (position >= 0 && position < notifications.size())
         {
            NotificationItem notification = (NotificationItem)notifications.elementAt(position);
            if (notification != null)
            {
               long id = notification.getId();
               DebugLog.log("DataModel", "VMENotifications.markNotificationRead() mark-read notification id = " + id);
               if (notification.isRead())
               {
                  DebugLog.log("DataModel", "VMENotifications.markNotificationRead() Notification already marked read");
               }
               else
               {
                  notification.setRead(true);
                  new MarkReadRequest(id + "").send();
                  unreadCount--;
               }
            }
         }
         else
         {
            DebugLog.log("DataModel", "VMENotifications.markNotificationRead() invalid notification position");
         }
      }
      catch (Exception e)
      {
         DebugLog.log("DataModel", "VMENotifications.markNotificationRead() Exception : " + e);
         if (AppConfig.debug)
         {
            e.printStackTrace();
         }
      }

   }

   /**
    * The shared Vector is emptied before the field is nulled, so a caller still holding it from
    * getNotifications() sees it empty. Returns false when the list is already null, for example on
    * a second call.
    */
   public boolean removeAllNotifications()
   {
      boolean success = false;
      DebugLog.log("DataModel", "VMENotifications.removeAllNotifications()");
      if (notifications != null)
      {
         notifications.removeAllElements();
         this.unreadCount = 0;
         this.notifications = null;
         DebugLog.log("DataModel", "VMENotifications.removeAllNotifications() _unreadNotificationCount = " + unreadCount);
         success = true;
      }
      return success;
   }

   /**
    * Returns the live Vector rather than a copy, so later appends and removals show through it.
    */
   public Vector getNotifications()
   {
      return notifications;
   }

}
