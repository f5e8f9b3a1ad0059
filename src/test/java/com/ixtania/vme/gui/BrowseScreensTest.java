/*
 * Opens the browse screens as the app opens them, with a stub server behind them through TestApp's
 * stubWithStartedApp rule, so each test begins with start-up done and the catalogue loaded. Most
 * tests enter from home, open the first album of the first row, and follow each started activity
 * through TestApp.next. Others start a screen directly with the extras it reads. Several tests
 * rebuild a screen under an ActivityController and recreate it to check it shows the same data
 * after a rotation. One test puts a holding HTTP server between the app and the stub to make a
 * reply arrive late. The helpers find a pager's fragment by type once its view and grid are ready.
 */
package com.ixtania.vme.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;
import com.ixtania.vme.data.ServerConfig;
import com.ixtania.vme.model.BannerItem;
import com.ixtania.vme.model.Category;
import com.ixtania.vme.model.Video;
import com.ixtania.vme.request.GetRelatedVideos;

/** Browse screens opened as the app opens them: a home row's album and its video, a playlist's songs, curated playlists, artists. */
@RunWith(RobolectricTestRunner.class)
public class BrowseScreensTest {

    /**
     * The rule's server field is the stub that the holding proxy below forwards to.
     */
    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithStartedApp();

    @Test
    public void albumOfAHomeRowListsItsSongsAndPlaysItsVideo() throws Exception {
        VMENewHomeBaseActivity home = TestApp.start(VMENewHomeBaseActivity.class, TestApp.intent(VMENewHomeBaseActivity.class));
        home.openAlbum(0, 0); // first album of the first row: "Monsoon Nights", 3 songs, 1 video
        VMEAlbumBaseActivity album = (VMEAlbumBaseActivity) TestApp.next(20000);
        assertEquals("Monsoon Nights", ((TextView) album.findViewById(R.id.tv_category_name)).getText().toString());
        ListView songs = album.findViewById(R.id.lv_album_songs_list);
        // The adapter is polled until it holds the album's 3 songs.
        assertTrue(TestApp.idleUntil(() -> songs.getAdapter() != null && songs.getAdapter().getCount() == 3, 20000));
        assertTrue(TestApp.texts(songs).contains("Barish Ki Dhun"));
        assertTrue(TestApp.texts(songs).contains("4:01")); // its length, 241 s

        // videosTab moves the pager to the Videos page and returns that fragment once its grid
        // shows the album's one video.
        videosTab(album).openVideo(0);
        VMEVideoBaseActivity player = (VMEVideoBaseActivity) TestApp.next(20000);
        TextView title = player.findViewById(R.id.video_detail_tv_title);
        // The title is filled once the video's details arrive; the wait's result is ignored, and
        // the assertion then checks the text.
        TestApp.idleUntil(() -> title.getText().length() > 0, 10000);
        assertEquals("Barish Ki Dhun (Video)", title.getText().toString());
    }

    @Test
    public void relatedVideosOfAVideoScreenTakeNoLateReplyForAnotherVideo() throws Exception {
        VMENewHomeBaseActivity home = TestApp.start(VMENewHomeBaseActivity.class, TestApp.intent(VMENewHomeBaseActivity.class));
        home.openAlbum(0, 0); // "Monsoon Nights", its Videos tab, its one video
        VMEAlbumBaseActivity album = (VMEAlbumBaseActivity) TestApp.next(20000);
        VMEAlbumVideosFragment videos = videosTab(album);
        // the video screen's related videos ("Roshni (Video)") come through a server that holds them until released
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 takes a free loopback port; this server forwards every request to the stub but
        // holds get_related_videos.php requests until release is counted down.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", ex -> {
            try {
                if (ex.getRequestURI().getPath().endsWith("get_related_videos.php")) {
                    release.await();
                }
            } catch (InterruptedException e) {
                // An HttpHandler may only throw IOException, so the interrupt is wrapped in one.
                throw new IOException(e);
            }
            // The same path and query are fetched from the stub and copied back with status 200
            // and the body's exact length.
            byte[] body = new URL(stub.server.getBaseUrl() + ex.getRequestURI()).openStream().readAllBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        // A cached thread pool lets other requests pass while a related-videos request waits on
        // the latch.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.start();
        // Only the video screen opened next talks to the holding server; the URL is set back to
        // the stub right after that screen starts, so every later request goes straight to the
        // stub.
        ServerConfig.setServerUrl("http://127.0.0.1:" + slow.getAddress().getPort() + "/vme/");
        videos.openVideo(0); // "Barish Ki Dhun (Video)"
        VMEVideoBaseActivity player = (VMEVideoBaseActivity) TestApp.next(20000);
        ServerConfig.setServerUrl(stub.server.getBaseUrl() + "/vme/");
        ((ViewPager) player.findViewById(R.id.pager_video)).setCurrentItem(1); // Related videos
        // meanwhile the late reply for a video opened before, "Sunshine Drive (Video)": its related "Midnight Run (Live)"
        Video other = new Video(3003);
        // A related-videos request for video 3003 goes to the stub and is answered while the
        // screen's own request is still held; await runs the send and waits for a non-null reply.
        TestApp.await(21, 183, reply -> reply != null, () -> new GetRelatedVideos(other, 1, 45).send());
        // Counting down the latch lets the held reply for the screen's own video through, after
        // the reply for 3003.
        TestApp.await(21, 183, release::countDown);
        // stop(0) closes the holding server with no delay for open exchanges.
        slow.stop(0);
        View grid = player.findViewById(R.id.gv_video_thumbnail);
        TestApp.idleUntil(() -> TestApp.texts(grid).size() > 0, 5000);
        // Only the screen's own related video is listed; the reply for video 3003, "Midnight Run
        // (Live)", must not appear.
        assertEquals("[Roshni (Video), City Lights]", TestApp.texts(grid).toString()); // its title and album
        // the video screen's CM authorization failure reset the session (Core.init), dropping the catalogue: have it again for the next test
        TestApp.until(() -> Core.getInstance().getAppData().getCategoryPath(1, 11) != null);
    }

    @Test
    public void albumVideosTabKeepsItsVideoAfterRotation() throws Exception {
        VMENewHomeBaseActivity home = TestApp.start(VMENewHomeBaseActivity.class, TestApp.intent(VMENewHomeBaseActivity.class));
        home.openAlbum(0, 0); // "Monsoon Nights", 1 video
        // The intent that home started is taken from the shadow application and rebuilt under a
        // controller, so the album screen can be recreated.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<VMEAlbumBaseActivity> c = Robolectric.buildActivity(VMEAlbumBaseActivity.class, started).setup();
        ((ViewPager) c.get().findViewById(R.id.pager)).setCurrentItem(2); // Videos
        // recreate destroys the activity and builds a new one from its saved state, as a rotation
        // does.
        c.recreate();
        VMEAlbumBaseActivity album = c.get();
        ((ViewPager) album.findViewById(R.id.pager)).setCurrentItem(2);
        assertTrue(TestApp.idleUntil(() -> {
            // Fragments are searched by type because the restored manager holds several pages,
            // some of them possibly without a view.
            for (Fragment f : album.getSupportFragmentManager().getFragments()) {
                GridView grid = f instanceof VMEAlbumVideosFragment && f.getView() != null ? f.getView().findViewById(R.id.gv_album_list) : null;
                if (grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == 1) {
                    return true;
                }
            }
            return false;
        }, 20000));
    }

    @Test
    public void albumScreenRestoredAndDestroyedBeforeItStartsClosesWithoutError() throws Exception {
        VMENewHomeBaseActivity home = TestApp.start(VMENewHomeBaseActivity.class, TestApp.intent(VMENewHomeBaseActivity.class));
        home.openAlbum(0, 0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<VMEAlbumBaseActivity> c = Robolectric.buildActivity(VMEAlbumBaseActivity.class, started).setup();
        // The related-albums page must have a view before the state is saved, so that the saved
        // state includes it.
        TestApp.until(() -> c.get().getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof VMERelatedAlbumGridFragment && f.getView() != null));
        Bundle state = new Bundle();
        // Pause, save into the bundle, stop and destroy, which is the path of a screen the system
        // drops while keeping its state.
        c.pause().saveInstanceState(state).stop().destroy();
        // the system restores the screen's pages from its state, then destroys it before it starts: no page has a view yet
        ActivityController<VMEAlbumBaseActivity> restored = Robolectric.buildActivity(VMEAlbumBaseActivity.class, started).create(state);
        // After create(state) alone, the restored related-albums fragment exists but has no view;
        // the destroy below must finish without throwing.
        assertTrue(restored.get().getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof VMERelatedAlbumGridFragment && f.getView() == null));
        restored.destroy();
    }

    /** The album screen's Videos tab, once its grid shows the album's one video. */
    private static VMEAlbumVideosFragment videosTab(VMEAlbumBaseActivity album) throws InterruptedException {
        ((ViewPager) album.findViewById(R.id.pager)).setCurrentItem(2);
        // A one-element array lets the lambda pass the found fragment out.
        VMEAlbumVideosFragment[] videos = new VMEAlbumVideosFragment[1];
        TestApp.until(() -> {
            for (Fragment f : album.getSupportFragmentManager().getFragments()) {
                if (f instanceof VMEAlbumVideosFragment && f.getView() != null) {
                    videos[0] = (VMEAlbumVideosFragment) f;
                }
            }
            // Once a fragment with a view is found, its grid must hold exactly one item; until
            // then the poll repeats.
            GridView grid = videos[0] == null ? null : videos[0].getView().findViewById(R.id.gv_album_list);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == 1;
        });
        return videos[0];
    }

    /** The info page of the screen's video fragment, once its title is shown. */
    private static String videoInfoTitle(VMEVideoBaseActivity player) throws InterruptedException {
        String[] title = new String[1];
        TestApp.idleUntil(() -> {
            for (Fragment f : player.getSupportFragmentManager().getFragments()) {
                // Only a title that is shown counts, so info pages off screen are skipped; if
                // several are shown, the last one found wins.
                TextView t = f instanceof VMEVideoInfoFragment && f.getView() != null ? f.getView().findViewById(R.id.tv_title) : null;
                if (t != null && t.isShown()) {
                    title[0] = t.getText().toString();
                }
            }
            return title[0] != null;
        }, 20000);
        // If no title is shown within 20000 the wait's result is ignored and null is returned.
        return title[0];
    }

    @Test
    public void videoInfoKeepsItsVideoAfterRotationOnceAnotherVideoWasOpened() throws Exception {
        VMENewHomeBaseActivity home = TestApp.start(VMENewHomeBaseActivity.class, TestApp.intent(VMENewHomeBaseActivity.class));
        home.openAlbum(0, 0); // "Monsoon Nights", its Videos tab, its one video
        VMEAlbumBaseActivity album = (VMEAlbumBaseActivity) TestApp.next(20000);
        videosTab(album).openVideo(0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<VMEVideoBaseActivity> c = Robolectric.buildActivity(VMEVideoBaseActivity.class, started).setup();
        // The info page prefixes the video's title with "Title ".
        assertEquals("Title Barish Ki Dhun (Video)", videoInfoTitle(c.get()));

        // from its search bar, "night": the video found opens a second video screen over the first
        c.get().openSearch("night");
        VMESearchBaseActivity search = (VMESearchBaseActivity) TestApp.next(20000);
        VMESearchVideosFragment[] found = new VMESearchVideosFragment[1];
        // The search's videos fragment is taken once its grid holds exactly one result.
        TestApp.until(() -> {
            for (Fragment f : search.getSupportFragmentManager().getFragments()) {
                GridView grid = f instanceof VMESearchVideosFragment && f.getView() != null ? f.getView().findViewById(R.id.gv_album_list) : null;
                if (grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == 1) {
                    found[0] = (VMESearchVideosFragment) f;
                }
            }
            return found[0] != null;
        });
        found[0].openVideo(0);
        VMEVideoBaseActivity second = (VMEVideoBaseActivity) TestApp.next(20000);
        String secondTitle = videoInfoTitle(second);
        // The second screen must show another video; the assertion's message is that title.
        assertFalse(secondTitle, secondTitle.contains("Barish Ki Dhun"));

        c.recreate(); // the first video screen after a rotation
        // After recreation the first screen still shows its own video, not the one opened from the
        // search.
        assertEquals("Title Barish Ki Dhun (Video)", videoInfoTitle(c.get()));
    }

    @Test
    public void aBannerOfAnUnknownTypeOpensNothing() throws Exception {
        VMENewHomeBaseActivity home = TestApp.start(VMENewHomeBaseActivity.class, TestApp.intent(VMENewHomeBaseActivity.class));
        // A single banner whose type is "album" in lower case.
        ArrayList<BannerItem> banners = new ArrayList<BannerItem>(Arrays.asList(new BannerItem(1002, null, "album", "", "")));
        View page = (View) new BannerPagerAdapter(home, banners).instantiateItem(new ViewPager(home), 0);
        // Every intent started so far is drained, so the check after the click sees only what the
        // click started.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        page.performClick(); // the type differs in case from MediaType.Album
        // No activity is started for the unmatched type.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void albumHeaderTwitterOpensTheTweet() throws Exception {
        VMENewHomeBaseActivity home = TestApp.start(VMENewHomeBaseActivity.class, TestApp.intent(VMENewHomeBaseActivity.class));
        home.openAlbum(0, 0);
        VMEAlbumBaseActivity album = (VMEAlbumBaseActivity) TestApp.next(20000);
        ListView songs = album.findViewById(R.id.lv_album_songs_list);
        // The list's rows must be laid out before child 0, the album header, can be clicked.
        assertTrue(TestApp.idleUntil(() -> songs.getChildCount() > 0, 20000));
        songs.getChildAt(0).findViewById(R.id.btn_albumdetail_twitter).performClick(); // the header's Twitter
        Intent tweet = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        // The data is the tweet web intent URL, and its text parameter must name the album.
        assertTrue(tweet.getDataString(), tweet.getDataString().startsWith("https://twitter.com/intent/tweet?source=webclient&text="));
        assertTrue(tweet.getData().getQueryParameter("text"), tweet.getData().getQueryParameter("text").contains("Monsoon Nights"));
    }

    @Test
    public void playlistSongListShowsItsSongs() throws Exception {
        // row_position 300 and item_id 4001 pick the playlist; the two names form the header
        // "Playlist Rainy Day".
        VMESongListActivity a = TestApp.start(VMESongListActivity.class, TestApp.intent(VMESongListActivity.class)
                .putExtra("row_position", 300L).putExtra("item_id", 4001L)
                .putExtra("category_name", "Playlist").putExtra("subcategory_name", "Rainy Day"));
        ListView list = a.findViewById(R.id.lv_songs_list);
        // The playlist's 4 songs.
        assertTrue(TestApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 20000));
        assertTrue(TestApp.texts(list).contains("Barish Ki Dhun"));
        assertEquals("Playlist Rainy Day", ((TextView) a.findViewById(R.id.tv_category_name)).getText().toString());

        // a playlist the server does not have: the no-songs message and its retry button, no list
        VMESongListActivity missing = TestApp.start(VMESongListActivity.class, TestApp.intent(VMESongListActivity.class)
                .putExtra("row_position", 300L).putExtra("item_id", 4999L)
                .putExtra("category_name", "Playlist").putExtra("subcategory_name", "Gone"));
        TextView message = missing.findViewById(R.id.tv_msg_no_songs_found);
        assertTrue(TestApp.idleUntil(() -> message.isShown(), 20000));
        assertEquals("No songs found", message.getText().toString());
        assertTrue(missing.findViewById(R.id.btn_song_refresh).isShown());
        assertFalse(missing.findViewById(R.id.lv_songs_list).isShown());
    }

    @Test
    public void retryOfAPlaylistWithoutSongsAsksAgain() throws Exception {
        VMESongListActivity missing = TestApp.start(VMESongListActivity.class, TestApp.intent(VMESongListActivity.class)
                .putExtra("row_position", 300L).putExtra("item_id", 4999L)
                .putExtra("category_name", "Playlist").putExtra("subcategory_name", "Gone"));
        TextView message = missing.findViewById(R.id.tv_msg_no_songs_found);
        assertTrue(TestApp.idleUntil(() -> message.isShown(), 20000));
        // Retry hides the message at once; it shows again when the second empty reply arrives.
        missing.findViewById(R.id.btn_song_refresh).performClick(); // no songs loaded yet
        assertFalse(message.isShown());
        assertTrue(TestApp.idleUntil(() -> message.isShown(), 20000)); // the server still has none
    }

    @Test
    public void curatedPlaylistsAreListed() throws Exception {
        VMEPlaylistCompilation a = TestApp.start(VMEPlaylistCompilation.class, TestApp.intent(VMEPlaylistCompilation.class));
        ExpandableListView list = a.findViewById(R.id.expListView);
        // One group per curated playlist, 4 in all, in the order checked below.
        assertTrue(TestApp.idleUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 4, 20000));
        assertEquals("[Rainy Day, Evergreen, Road Trip, Calm Mornings]", TestApp.texts(list).toString());
    }

    @Test
    public void expandingACuratedPlaylistShowsItsSongsWithTheirButtons() throws Exception {
        // The account screen with pos 1 is the starting point; its drawer action leads to the
        // playlists.
        VMEMyAccountBaseActivity account = TestApp.start(VMEMyAccountBaseActivity.class, TestApp.intent(VMEMyAccountBaseActivity.class).putExtra("pos", 1));
        account.onItemAction(0, 0); // drawer: Playlists
        VMEPlaylistCompilation a = (VMEPlaylistCompilation) TestApp.next(20000);
        ExpandableListView list = a.findViewById(R.id.expListView);
        assertTrue(TestApp.idleUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 4, 20000));
        // Flat position 0 is the first group; clicking it expands it.
        list.performItemClick(list.getChildAt(0), 0, 0); // tap "Rainy Day"
        assertTrue(TestApp.idleUntil(() -> TestApp.texts(list).contains("Barish Ki Dhun"), 20000));
        View first = list.getChildAt(1); // the first song's row carries the playlist's buttons
        assertTrue(first.findViewById(R.id.ll_playlist_controls).isShown());
        // Each of the playlist row's six buttons must have a click listener.
        for (int id : new int[] { R.id.iv_play_plylist, R.id.iv_add_to_fav_plylist, R.id.iv_add_to_playlist_plylist,
                R.id.iv_share_plylist, R.id.iv_facebook_plylist, R.id.iv_shareSMS_plylist }) {
            assertTrue(first.findViewById(id).hasOnClickListeners());
        }
    }

    @Test
    public void longPressOnACuratedPlaylistBelowAnOpenOneOpensItsMenu() throws Exception {
        VMEPlaylistCompilation a = TestApp.start(VMEPlaylistCompilation.class, TestApp.intent(VMEPlaylistCompilation.class));
        ExpandableListView list = a.findViewById(R.id.expListView);
        assertTrue(TestApp.idleUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 4, 20000));
        list.performItemClick(list.getChildAt(0), 0, 0); // "Rainy Day" opened
        assertTrue(TestApp.idleUntil(() -> TestApp.texts(list).contains("Barish Ki Dhun"), 20000));
        // With Rainy Day open, its songs sit between the groups, so Evergreen's flat position is
        // computed from its packed group position rather than taken as 1.
        int evergreen = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
        // The long-click listener is called directly, with no view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, evergreen, 0);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu != null && menu.isShowing());
        // The menu that opens is titled with the long-pressed playlist, not the open one.
        assertEquals("Evergreen", ((TextView) menu.findViewById(R.id.tv_context_menu_title)).getText().toString());
    }

    @Test
    public void artistOfALetterShowsInfoAlbumsAndSongs() throws Exception {
        Vector path = Core.getInstance().getAppData().getCategoryPath(1, 11); // Bollywood / New Releases, as home's "View all" sets it
        Core.getInstance().setCurrentCategory((Category) path.get(0));
        Core.getInstance().setCurrentSubcategory((Category) path.get(1));
        // The letter goes in as a char extra under "Alphabet selected"; for 'a' the list holds one
        // artist.
        VMEArtistListActivity a = TestApp.start(VMEArtistListActivity.class, TestApp.intent(VMEArtistListActivity.class).putExtra("Alphabet selected", 'a'));
        ListView list = a.findViewById(R.id.lv_artist_list);
        assertTrue(TestApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 20000));
        assertEquals("[Asha Rao]", TestApp.texts(list).toString());
        a.setMiniPlayerBottomMargin(0); // the row's tap
        VMEArtistBaseActivity artist = (VMEArtistBaseActivity) TestApp.next(20000);
        // The artist screen shows the name in upper case, one of the artist's albums and one of
        // the artist's songs.
        assertTrue(TestApp.idleUntil(() -> TestApp.texts(artist.getWindow().getDecorView())
                .containsAll(Arrays.asList("ASHA RAO", "Golden Melodies", "Bheegi Raat")), 20000));
    }

    @Test
    public void artistScreenShowsInfoAlbumsAndSongsAgainAfterRotation() throws Exception {
        Vector[] path = new Vector[1]; // the catalogue may be asked for again after earlier screens
        // Polled until the path is there, with the array carrying it out of the lambda.
        TestApp.until(() -> (path[0] = Core.getInstance().getAppData().getCategoryPath(1, 11)) != null);
        Core.getInstance().setCurrentCategory((Category) path[0].get(0));
        Core.getInstance().setCurrentSubcategory((Category) path[0].get(1));
        VMEArtistListActivity a = TestApp.start(VMEArtistListActivity.class, TestApp.intent(VMEArtistListActivity.class).putExtra("Alphabet selected", 'a'));
        ListView list = a.findViewById(R.id.lv_artist_list);
        assertTrue(TestApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 20000));
        a.setMiniPlayerBottomMargin(0); // the row's tap: "Asha Rao"
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<VMEArtistBaseActivity> c = Robolectric.buildActivity(VMEArtistBaseActivity.class, started).setup();
        // The artist screen is recreated right after setup; it must load its info, albums and
        // songs again.
        c.recreate();
        VMEArtistBaseActivity artist = c.get();
        assertTrue(TestApp.idleUntil(() -> TestApp.texts(artist.getWindow().getDecorView())
                .containsAll(Arrays.asList("ASHA RAO", "Golden Melodies", "Bheegi Raat")), 20000));
    }

    @Test
    public void artistLetterWithoutArtistsSaysSo() throws Exception {
        Vector path = Core.getInstance().getAppData().getCategoryPath(1, 11);
        Core.getInstance().setCurrentCategory((Category) path.get(0));
        Core.getInstance().setCurrentSubcategory((Category) path.get(1));
        // No artist starts with 'z', so the no-artists block must show and the list must hide.
        VMEArtistListActivity a = TestApp.start(VMEArtistListActivity.class, TestApp.intent(VMEArtistListActivity.class).putExtra("Alphabet selected", 'z'));
        View message = a.findViewById(R.id.rl_msg_no_artists_found);
        assertTrue(TestApp.idleUntil(message::isShown, 20000));
        assertEquals("[No artists found]", TestApp.texts(message).toString());
        assertFalse(a.findViewById(R.id.lv_artist_list).isShown());
    }
}
