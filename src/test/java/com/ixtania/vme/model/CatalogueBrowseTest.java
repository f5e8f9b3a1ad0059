package com.ixtania.vme.model;

import static com.ixtania.vme.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ixtania.vme.Core;
import com.ixtania.vme.TestApp;

/**
 * Catalogue browse: the list models Core makes for the current category (as the screens page through them),
 * paging and the end of a list.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueBrowseTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCore();

    @Before
    public void setUp() throws Exception {
        TestApp.chooseCategory();
    }

    @Test
    public void albumsAndVideosOfCurrentCategory() throws Exception {
        // the screen's first navigate shows the first page (prefetched, or when it arrives)
        AlbumList albums = Core.getInstance().getCategoriesModel();
        albums.navigate(2);
        TestApp.until(() -> albums.getSize() == 2);
        assertEquals("Monsoon Nights", albums.getAlbum(0).getAlbumName());
        assertEquals(1002, albums.getAlbum(1).getAlbumId());
        Videos videos = Core.getInstance().getFavouritesModel();
        videos.navigate(2);
        TestApp.until(() -> videos.getSize() == 2);
        assertEquals(3001, videos.getVideo(0).getMediaId());
    }

    @Test
    public void artistsByLetter() throws Exception {
        // each letter's list keeps only its own pages (all lists share notifier 11)
        Core.getInstance().setAlphabetFilter('A');
        ArtistList a = Core.getInstance().getCharacterFilter();
        ArtistList m = new ArtistList('M');
        TestApp.until(() -> a.getSize() == 1 && m.getSize() == 1);
        assertEquals("Asha Rao", a.getArtist(0).getName());
        assertEquals("Maya Kapoor", m.getArtist(0).getName());
        m.close();
    }

    @Test
    public void songsPageOnAndStopAtTheEnd() throws Exception {
        // the song screen's model: one short page of the six songs of "1,11", then the end, announced with null
        SongsListModel screen = Core.getInstance().getDataModel();
        screen.navigate(2);
        TestApp.until(() -> screen.getSize() == 6);
        final boolean[] more = new boolean[1];
        assertNull(await(7, 11, p -> p == null, () -> more[0] = screen.navigate(2)));
        assertFalse(more[0]);

        // pages of 4: 1..4, then the prefetched short page 5..6, then the end
        SongsListModel paged = new SongsListModel(4);
        paged.navigate(2);
        TestApp.until(() -> paged.getSize() == 4);
        paged.navigate(2);
        TestApp.until(() -> paged.getSize() == 6);
        assertEquals(2006, paged.getSong(5).getMediaId());
        assertEquals(6, paged.getCurrentEnd());
        assertNull(await(7, 11, p -> p == null, () -> more[0] = paged.navigate(2)));
        assertFalse(more[0]);
        assertEquals(6, paged.getSize());
    }
}
