/*
 * Tests the now-playing song list, its edit list and the add-songs screen under Robolectric, with
 * songs put in the queue by tapping rows of the album "Monsoon Nights" opened from home. startUp
 * runs before each test and gives the app services and a session against this test's stub server.
 * Tests that play songs first call openAlbum, which sets the player field and the album screen and
 * song list fields that tapSong and openSongList then use. Player state (current track, index,
 * queue size, playing ids) is checked alongside what the rows show, and the stub server's plan
 * decides whether a tapped song may stream.
 */
package com.ixtania.vme.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.elveto.playanywhere.music.NowPlayingService;
import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;

import stubserver.StubServer;

/**
 * The play queue screen ("Song list" of the now-playing panel), its edit list and the add-songs screen, with songs
 * queued by tapping an album's song rows; the drawer's My Account rows.
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingScreenTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCore();

    /**
     * These fields are null until openAlbum runs; tapSong, openSongList and the player checks all
     * need it first.
     */
    private NowPlayingService player;
    private VMEAlbumBaseActivity album;
    private ListView albumSongs;

    /** A new start-up against this test's stub (its CM session is the one the stub knows). */
    @Before
    public void startUp() throws Exception {
        // Services come up before the start-up that uses them, so the CM session is made against
        // this test's stub.
        TestApp.services();
        TestApp.startUp();
    }

    @Test
    public void queueScreenDrawerOpensTheAccountTabs() throws Exception {
        VMENowPlayingBaseActivity queue = TestApp.start(VMENowPlayingBaseActivity.class, TestApp.intent(VMENowPlayingBaseActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
        assertNotNull(queue.getSupportFragmentManager().findFragmentById(R.id.slideout_placeholder)); // the drawer menu
        // Drawer group 0's rows, by index, map to the account tab numbers carried in the "pos"
        // extra.
        int[] tabOfRow = { 0, 2, 3, 4 }; // Subscription, Songs, Playlists, Albums
        for (int row = 0; row < tabOfRow.length; row++) {
            queue.onItemAction(0, row);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(VMEMyAccountBaseActivity.class.getName(), started.getComponent().getClassName());
            // Defaults to -1, so an intent without "pos" fails the check.
            assertEquals(tabOfRow[row], started.getIntExtra("pos", -1));
        }
    }

    @Test
    public void songListShowsTheQueueAndARowTapPlaysIt() throws Exception {
        queueTwoSongs();

        VMENowPlayingBaseActivity queue = openSongList();
        ListView list = queue.findViewById(R.id.lv_now_playing_song_list);
        TestApp.until(() -> list.isShown() && list.getAdapter().getCount() == 2);
        assertEquals("Barish Ki Dhun", name(row(list, 0)));
        // marked() reads the currently playing icon; only the first song, which is playing, shows
        // it.
        assertTrue(marked(row(list, 0)));
        assertEquals("Bheegi Raat", name(row(list, 1)));
        assertFalse(marked(row(list, 1)));

        // The position and id are both 1, so the tap selects the second queued song, id 2002.
        list.performItemClick(row(list, 1), 1, 1);
        TestApp.until(() -> player.getCurrentTrack() != null && player.getCurrentTrack().getId() == 2002);
        // The condition never holds, so this simply lets the main looper run for 500 ms before the
        // player is checked.
        TestApp.idleUntil(() -> false, 500);
        TestApp.until(() -> player.isPlaying());
        // The tapped row becomes the current index, and its marker moves with it.
        assertEquals(1, player.getCurrentIndex());
        assertTrue(marked(row(list, 1)));
    }

    @Test
    public void addAllOfTheEditListOpensTheAddSongsScreen() throws Exception {
        stub.server.setActivePlan(StubServer.DEFAULT_MSISDN, 1);
        openAlbum();
        tapSong(0);
        TestApp.until(() -> player.isPlaying());
        View third = row(albumSongs, 2); // "Saawan Aaya" made a favourite: the user owns it once the inventory syncs
        third.findViewById(R.id.iv_menu_icon).performClick();
        third.findViewById(R.id.iv_album_detail_add_to_fav).performClick();
        // The sync services record the favourite as owned, so the My Songs tab lists it.
        TestApp.runSyncServices();

        VMENowPlayingBaseActivity queue = openSongList();
        queue.findViewById(R.id.now_playing_btn_edit).performClick();
        VmeNowPlayingEditListActivity edit = (VmeNowPlayingEditListActivity) TestApp.next(10000);
        TestApp.until(() -> edit.songsListView != null);
        edit.findViewById(R.id.now_playing_btn_add_all_edit).performClick();

        VMEAddMySongs add = (VMEAddMySongs) TestApp.next(10000);
        assertNotNull(add);
        assertTrue(add.findViewById(R.id.btn_done).isShown());
        assertTrue(TestApp.texts(add.findViewById(R.id.indicatorMy)).containsAll(List.of(
                add.getString(R.string.title_now_playing_my_ablums), add.getString(R.string.title_now_playing_my_songs))));

        ListView albums = list(add, VMENowPlayingMyAlbumFragment.class); // My Albums: its album ticked is counted as an album
        TestApp.until(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1);
        View albumBox = row(albums, 0).findViewById(R.id.now_playing_mySong_checkBox);
        albumBox.performClick();
        // With only the album box ticked, the counter reads 1 album and 0 songs and playlists.
        assertEquals("0 songs, 0 playlists, 1 albums selected", ((TextView) add.findViewById(R.id.tv_songsSelected)).getText().toString());
        // The album is unticked again so that Done adds only the song.
        albumBox.performClick();

        ((ViewPager) add.findViewById(R.id.pagerAddSongs)).setCurrentItem(1); // My Songs: the owned song, ticked
        ListView mine = list(add, VMENowPlayingMySongsFragment.class);
        TestApp.until(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
        assertEquals("Saawan Aaya", ((TextView) row(mine, 0).findViewById(R.id.now_playing_mySong_song_name)).getText().toString());
        row(mine, 0).findViewById(R.id.now_playing_mySong_checkBox).performClick();
        add.findViewById(R.id.btn_done).performClick();
        TestApp.until(add::isFinishing);
        // The add screen's result is handed back to the edit list, as the system would do on
        // returning; without this, the queue is never updated.
        shadowOf(edit).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        TestApp.until(() -> player.getPlaylistSize() == 2);
        // The added song, id 2003, is queued after the one playing.
        assertEquals(2003, player.getPlayingIds()[1]);
    }

    @Test
    public void addSongsTabsTakeTheSelectionButtonsAfterARotation() throws Exception {
        Intent intent = TestApp.intent(VMEAddMySongs.class).putExtra("Calling Activity", "Edit Now playing Activity");
        // setup().recreate() destroys and rebuilds the activity, as a rotation does, so the
        // pager's tabs come back from saved state.
        VMEAddMySongs add = Robolectric.buildActivity(VMEAddMySongs.class, intent).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle(); // the pager has brought its saved album and song tabs back
        // There is no assertion: the test fails only if either call throws on the restored tabs.
        add.refreshTab(0, "clear_selection");
        add.refreshTab(1, "clear_selection");
    }

    @Test
    public void deleteInTheEditListRemovesTheSong() throws Exception {
        queueTwoSongs();
        VMENowPlayingBaseActivity queue = openSongList();
        queue.findViewById(R.id.now_playing_btn_edit).performClick();
        VmeNowPlayingEditListActivity edit = (VmeNowPlayingEditListActivity) TestApp.next(10000);
        TestApp.until(() -> edit.songsListView != null && edit.songsListView.getAdapter().getCount() == 2);

        View row = row(edit.songsListView, 1);
        // The row's delete icon reveals its delete button, which the next lines check and press.
        row.findViewById(R.id.iv_delete_normal).performClick();
        View delete = row.findViewById(R.id.btn_delete_button);
        assertTrue(delete.isShown());
        delete.performClick();
        TestApp.until(() -> edit.songsListView.getAdapter().getCount() == 1);
        assertEquals("Barish Ki Dhun", name(row(edit.songsListView, 0)));
        // Deleting the row also shrinks the player's queue, leaving id 2001, the first song.
        assertEquals(1, player.getPlaylistSize());
        assertEquals(2001, player.getPlayingIds()[0]);
    }

    @Test
    public void afterARefusalAndAPlanBoughtTheNextTappedSongPlays() throws Exception {
        openAlbum(); // no plan: the song is queued, the CM server refuses its stream
        tapSong(0);
        // Without a plan, the refusal shows up as this broadcast action.
        TestApp.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.elveto.playanywhere.intent.action.not_allowed_by_plan_rights".equals(i.getAction())));
        // An extra second lets any late playback start before the test checks that none did.
        TestApp.idleUntil(() -> false, 1000);
        // The refused song stays queued but does not play.
        assertEquals(1, player.getPlaylistSize());
        assertFalse(player.isPlaying());

        stub.server.setActivePlan(StubServer.DEFAULT_MSISDN, 1);
        // Once a plan is set, the next song tapped plays, with id 2002.
        tapSong(1);
        TestApp.until(() -> player.isPlaying());
        assertEquals(2002, player.getCurrentTrack().getId());
    }

    /** With a plan, the album's first two songs tapped: the first plays, the second is queued after it. */
    private void queueTwoSongs() throws Exception {
        stub.server.setActivePlan(StubServer.DEFAULT_MSISDN, 1);
        openAlbum();
        tapSong(0);
        TestApp.until(() -> player.isPlaying());
        tapSong(1);
        TestApp.until(() -> player.getPlaylistSize() == 2);
    }

    /** The album "Monsoon Nights" opened from home's first row, its three song rows listed. */
    private void openAlbum() throws Exception {
        // Every stream is given a 240000 ms (4 minute) duration and no preparation delay, so the
        // shadow player can prepare any source it is set to.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(240000, 0));
        player = TestApp.player();
        VMENewHomeBaseActivity home = TestApp.start(VMENewHomeBaseActivity.class, TestApp.intent(VMENewHomeBaseActivity.class));
        home.openAlbum(0, 0);
        album = (VMEAlbumBaseActivity) TestApp.next(20000);
        albumSongs = album.findViewById(R.id.lv_album_songs_list);
        // The song rows load asynchronously; all three must be listed before tapSong can reach row
        // 2.
        TestApp.until(() -> albumSongs.getAdapter() != null && albumSongs.getAdapter().getCount() == 3);
    }

    private void tapSong(int row) throws Exception {
        // The tap goes to the row's metadata area, which queues or plays the song.
        row(albumSongs, row).findViewById(R.id.ll_album_detail_song_metadata).performClick();
    }

    /** The list scrolled to the row, as a user scrolls to it; the row's view. */
    private static View row(ListView list, int row) throws Exception {
        list.setSelection(row);
        TestApp.until(() -> list.getFirstVisiblePosition() <= row && row <= list.getLastVisiblePosition());
        // A ListView's children are only its visible rows, so the child index is the row minus the
        // first visible position; for example, row 2 with row 1 first visible gives child 1.
        return list.getChildAt(row - list.getFirstVisiblePosition());
    }

    /** The add-songs screen's list on the page of that fragment type, once it is shown. */
    private static ListView list(VMEAddMySongs add, Class<?> type) throws Exception {
        // The pager builds its fragments lazily, so the wait is for a fragment of that type that
        // also has a view.
        TestApp.until(() -> add.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return add.getSupportFragmentManager().getFragments().stream().filter(type::isInstance)
                .findFirst().get().getView().findViewById(R.id.now_playing_mySongs_lv);
    }

    /** "Song list" in the now-playing panel of the album screen. */
    private VMENowPlayingBaseActivity openSongList() throws Exception {
        album.findViewById(R.id.now_playing_btn_song_list).performClick();
        return (VMENowPlayingBaseActivity) TestApp.next(10000);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_song_name)).getText().toString();
    }

    private static boolean marked(View row) {
        return row.findViewById(R.id.iv_currently_playing).getVisibility() == View.VISIBLE;
    }
}
