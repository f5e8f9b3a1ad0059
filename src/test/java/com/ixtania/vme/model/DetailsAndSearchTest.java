package com.ixtania.vme.model;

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
import com.ixtania.vme.request.GetVideoSongDetail;

/** Song, album and video detail, and search (counts, then the song tab) through the app's models. */
@RunWith(RobolectricTestRunner.class)
public class DetailsAndSearchTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCore();

    @Test
    public void songAlbumAndVideoDetail() throws Exception {
        MediaItem song = (MediaItem) await(2, 2, () -> new MediaItem(2001L).submit());
        assertEquals("Barish Ki Dhun", song.getTitle());

        final Album album = new Album(1001L);
        assertEquals(album, await(5, 52, album::fetchDetails));
        assertEquals("Monsoon Nights", album.getAlbumName());
        // the info screen reads music director, release year and language from these getters
        assertEquals("Vikram Sen", album.getLabel());
        assertEquals(2013, album.getTotalCount());
        assertEquals("Hindi", album.getDescription());

        Video video = (Video) await(21, 182, () -> new GetVideoSongDetail(new Video(3001L)).send());
        assertEquals("Barish Ki Dhun (Video)", video.getTitle());
    }

    @Test
    public void unknownArtistDetailGivesNull() throws Exception {
        assertNull(await(11, 62, () -> new MediaEntry(999999L).fetchDetails()));
    }

    @Test
    public void searchCountsThenSongResults() throws Exception {
        Vector counts = (Vector) await(17, 143, () -> Core.getInstance().setUserKey("Chand"));
        // the reply is packed [text, albums, songs, videos, artists]; SearchModel keeps element 1
        // as "song total", and the song tab (SearchSongsController) reads getAlbumTotal()
        assertEquals("2", counts.elementAt(2));
        SearchModel search = Core.getInstance().getSearchQueryModel();
        assertEquals(2, search.getAlbumTotal());
        assertEquals(0, search.getSongTotal());
        // the song tab's list was started with the counts
        TestApp.until(() -> search.getSongCount() == 2);
        assertEquals("Chandni Chowk", search.getSong(0).getTitle());
    }
}
