package com.ixtania.vme.request;

import static com.ixtania.vme.ServerFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ixtania.vme.Core;
import com.ixtania.vme.ServerFixture;
import com.ixtania.vme.model.Buddy;
import com.ixtania.vme.model.Category;
import com.ixtania.vme.model.MediaItem;

/** Issue 7: the app's own request classes against the stub server (categories, paged songs, buddies, an unknown id). */
@RunWith(RobolectricTestRunner.class)
public class StubServerRequestsTest {

    private ServerFixture fx;

    @Before
    public void setUp() throws Exception {
        fx = ServerFixture.start();
    }

    @After
    public void tearDown() {
        fx.stop();
    }

    @Test
    public void categoriesThenPagedSongs() throws Exception {
        Vector cats = (Vector) await(6, 71, () -> CategoriesRequest.getInstance().send());
        Category bollywood = (Category) cats.elementAt(0);
        assertEquals("Bollywood", bollywood.getName());
        Category newReleases = (Category) bollywood.getSubCategories().elementAt(0);
        assertEquals(11, newReleases.getId());
        Core.getInstance().setCurrentCategory(bollywood);
        Core.getInstance().setCurrentSubcategory(newReleases);

        // songs 1..4 of the six in "1,11", then the short last page 5..6
        // the list models Core makes for the new category ask for songs too: wait for this range
        Vector first = (Vector) await(2, 1, p -> p != null && "4".equals(((Vector) p).elementAt(1)),
                () -> new GetSongs(1, 4).send());
        assertEquals("1", first.elementAt(0));
        assertEquals(4, ((Vector) first.elementAt(2)).size());
        assertEquals(2001, ((MediaItem) ((Vector) first.elementAt(2)).elementAt(0)).getMediaId());
        Vector last = (Vector) await(2, 1, p -> p != null && "5".equals(((Vector) p).elementAt(0)),
                () -> new GetSongs(5, 8).send());
        assertEquals("6", last.elementAt(1));
        assertEquals(2006, ((MediaItem) ((Vector) last.elementAt(2)).elementAt(1)).getMediaId());
    }

    @Test
    public void buddyAddedThenListed() throws Exception {
        Vector added = (Vector) await(23, 202,
                () -> new BuddyRequest("add", new Buddy(0, "Ravi", 919811112222L)).send());
        assertEquals("0", added.elementAt(0));
        Vector list = (Vector) await(23, 201, () -> new BuddyRequest(1, 10).send());
        Vector buddies = (Vector) list.elementAt(1);
        assertEquals(1, buddies.size());
        assertEquals("Ravi", ((Buddy) buddies.elementAt(0)).getName());
        // the same number again is refused by the server and reported with its status
        Vector again = (Vector) await(23, 202,
                () -> new BuddyRequest("add", new Buddy(0, "Ravi", 919811112222L)).send());
        assertTrue(!"0".equals(again.elementAt(0)));
    }

    @Test
    public void unknownSongGivesNullEvent() throws Exception {
        assertNull(await(2, 2, () -> new GetSongDetail(new MediaItem(999999L)).send()));
    }
}
