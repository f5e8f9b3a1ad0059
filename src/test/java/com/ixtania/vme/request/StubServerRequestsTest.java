package com.ixtania.vme.request;

import static com.ixtania.vme.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ixtania.vme.Core;
import com.ixtania.vme.TestApp;
import com.ixtania.vme.model.Category;
import com.ixtania.vme.model.MediaItem;

/** The app's own request classes against the stub server (categories, paged songs, a refusal, an unknown id). */
@RunWith(RobolectricTestRunner.class)
public class StubServerRequestsTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCore();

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
    public void refusalWithStatus1CarriesTheServersMessage() throws Exception {
        // status 1 is parsed like 0: the listener gets the status and the server's message
        Vector marked = (Vector) await(25, 222, () -> new MarkReadRequest("999").send());
        assertEquals("1", marked.elementAt(0));
        assertEquals("Unknown notification", marked.elementAt(1));
    }

    @Test
    public void unknownSongGivesNullEvent() throws Exception {
        assertNull(await(2, 2, () -> new GetSongDetail(new MediaItem(999999L)).send()));
    }
}
