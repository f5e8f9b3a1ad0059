/*
 * Drives the playlist, buddy, share and notification models against the stub server that the rule
 * starts along with a fresh Core. Each step sends through a model or request, blocks in await
 * until the matching reply event arrives, and then checks either the published Vector or the
 * model's own state. The notification test relies on the stub server keeping a read mark between
 * two separate inbox instances.
 */
package com.ixtania.vme.model;

import static com.ixtania.vme.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ixtania.vme.Core;
import com.ixtania.vme.TestApp;
import com.ixtania.vme.request.BuddyRequest;
import com.ixtania.vme.request.ShareSmsRequest;

/** Playlists of the category, buddies and sharing, and the notification inbox through the app's models. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCore();

    @Test
    public void playlistsOfCategoryAndTheirSongs() throws Exception {
        // Only this test needs a chosen category, so it is set here rather than in a setup method;
        // the playlist store that Core returns belongs to the current category.
        TestApp.chooseCategory();
        PlaylistStore store = Core.getInstance().getDataListModel();
        store.navigate(2);
        TestApp.until(() -> store.getSize() > 0);
        Playlist playlist = store.getPlaylist(0);
        assertEquals("Rainy Day", playlist.getName());
        // The reply's first element is the playlist object itself, and its song list is filled in
        // as well, which the next assertion checks.
        Vector loaded = (Vector) await(8, 32, () -> playlist.getPlaylistSongs(0));
        assertEquals(playlist, loaded.elementAt(0));
        assertTrue(playlist.getSongs().size() > 0);
    }

    @Test
    public void buddyListAndShare() throws Exception {
        // no buddies yet: the list is published empty
        Vector none = (Vector) await(28, 251, () -> BuddyList.getInstance().requestBuddyList());
        assertEquals(0, none.size());
        // The add reply is only awaited, not checked; the second list request shows whether the
        // buddy was stored.
        await(23, 202, () -> new BuddyRequest("add", new Buddy(0, "Ravi", 919811112222L)).send());
        Vector buddies = (Vector) await(28, 251, () -> BuddyList.getInstance().requestBuddyList());
        assertEquals("Ravi", ((Buddy) buddies.elementAt(0)).getName());
        Vector shared = (Vector) await(24, 211,
                () -> new ShareSmsRequest(2001L, 919811112222L, "S", "", "Barish Ki Dhun").send());
        assertEquals("0", shared.elementAt(0));
    }

    @Test
    public void notificationsLoadAndMarkRead() throws Exception {
        // A one-slot array lets the lambda assign the store, because a captured local must be
        // effectively final; building the store starts the load whose reply is awaited.
        final NotificationStore[] store = new NotificationStore[1];
        assertEquals("0", await(27, 241, () -> store[0] = new NotificationStore()));
        Vector items = store[0].getNotifications();
        assertEquals(4, items.size());
        NotificationItem first = (NotificationItem) items.elementAt(0);
        assertFalse(first.isRead());
        Vector marked = (Vector) await(25, 222, () -> store[0].markNotificationRead(0));
        assertEquals("0", marked.elementAt(0));
        store[0].close();
        // a fresh inbox hears from the server that it was read
        assertEquals("0", await(27, 241, () -> store[0] = new NotificationStore()));
        assertTrue(((NotificationItem) store[0].getNotifications().elementAt(0)).isRead());
        store[0].close();
    }
}
