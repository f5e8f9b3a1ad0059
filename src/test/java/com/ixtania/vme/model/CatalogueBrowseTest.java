package com.ixtania.vme.model;

import static com.ixtania.vme.ServerFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ixtania.vme.ServerFixture;

/** Catalogue browse: the list models of the current category, paging and the end of a list. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueBrowseTest {

    private ServerFixture fx;

    @Before
    public void setUp() throws Exception {
        fx = ServerFixture.start();
        ServerFixture.chooseCategory();
    }

    @After
    public void tearDown() {
        fx.stop();
    }

    @Test
    public void albumsOfCurrentCategory() throws Exception {
        AlbumList list = new AlbumList();
        // the screen's first navigate shows the first page (prefetched, or when it arrives)
        list.navigate(2);
        ServerFixture.until(() -> list.getSize() == 2);
        assertEquals("Monsoon Nights", list.getAlbum(0).getAlbumName());
        assertEquals(1002, list.getAlbum(1).getAlbumId());
        list.unregisterListener();
    }

    @Test
    public void videosAndArtistsByLetter() throws Exception {
        Videos videos = new Videos();
        videos.navigate(2);
        ServerFixture.until(() -> videos.getSize() == 2);
        assertEquals(3001, videos.getVideo(0).getMediaId());
        videos.unregisterListener();
        // each letter's list keeps only its own pages (all lists share notifier 11)
        ArtistList a = new ArtistList('A');
        ArtistList m = new ArtistList('M');
        ServerFixture.until(() -> a.getSize() == 1 && m.getSize() == 1);
        assertEquals("Asha Rao", a.getArtist(0).getName());
        assertEquals("Maya Kapoor", m.getArtist(0).getName());
        a.close();
        m.close();
    }

    @Test
    public void songsPageOnAndStopAtTheEnd() throws Exception {
        // pages of 4 over the six songs of "1,11": page 1..4, then the short page 5..6
        SongsListModel model = new SongsListModel(4);
        model.navigate(2);
        ServerFixture.until(() -> model.getSize() == 4);
        model.navigate(2);
        ServerFixture.until(() -> model.getSize() == 6);
        assertEquals(2006, model.getSong(5).getMediaId());
        assertEquals(6, model.getCurrentEnd());
        // past the short page nothing more is asked for: the list announces its end with null
        final boolean[] more = new boolean[1];
        assertNull(await(7, 11, p -> p == null, () -> more[0] = model.navigate(2)));
        assertFalse(more[0]);
        assertEquals(6, model.getSize());
    }
}
