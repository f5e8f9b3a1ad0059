package com.ixtania.vme.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;
import com.ixtania.vme.gui.VMEAlbumBaseActivity;
import com.ixtania.vme.gui.VMEAlbumVideosFragment;
import com.ixtania.vme.gui.VMEMyAccountBaseActivity;
import com.ixtania.vme.gui.VMEMyAlbumDetailActivity;
import com.ixtania.vme.gui.VMEMyAlbumGridFragment;
import com.ixtania.vme.gui.VMEMyVideoBaseActivity;
import com.ixtania.vme.gui.VMEMyVideosFragment;
import com.ixtania.vme.gui.VMENewHomeBaseActivity;
import com.ixtania.vme.gui.VMEVideoBaseActivity;
import com.ixtania.vme.gui.VMEVideoInfoFragment;
import com.ixtania.vme.gui.dialog.DownloadDialog;
import com.ixtania.vme.gui.dialog.ShowDownloadedSongsDialog;

import stubserver.StubServer;

/**
 * Downloads from the album screen. A song's, from its menu: without a plan it is offered à la carte, billed,
 * refused with the server's message and leaves the queue free; with a download plan the queued songs are
 * written one after the other and their album reaches My Albums. The video's, from its info page: with a
 * download plan it reaches My Videos.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp") // a phone tall enough to show the album's songs together
public class DownloadEntitlementTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCore();

    private VMEAlbumBaseActivity album;
    private ListView songs;

    /**
     * The app started against this test's stub (its own CM session), then the home row's first album,
     * "Monsoon Nights": Barish Ki Dhun, Bheegi Raat, Saawan Aaya; its video Barish Ki Dhun (Video).
     */
    @Before
    public void openAlbum() throws Exception {
        TestApp.services();
        TestApp.startUp();
        TestApp.until(() -> Core.getInstance().getCategoryItems().size() > 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a memory card in the phone
        VMENewHomeBaseActivity home = TestApp.start(VMENewHomeBaseActivity.class, TestApp.intent(VMENewHomeBaseActivity.class));
        home.openAlbum(0, 0);
        album = (VMEAlbumBaseActivity) TestApp.next(20000);
        songs = album.findViewById(R.id.lv_album_songs_list);
        TestApp.until(() -> songs.getAdapter() != null && songs.getAdapter().getCount() == 3 && songs.getChildCount() > 1);
    }

    /** The row's menu icon, then the menu's download. */
    private static void download(View row) {
        row.findViewById(R.id.iv_menu_icon).performClick();
        row.findViewById(R.id.iv_album_detail_download).performClick();
    }

    /** The files written to the app's download folder. */
    private static List<Path> downloaded() throws Exception {
        try (Stream<Path> files = Files.walk(new File(Environment.getExternalStorageDirectory(), "VME").toPath())) {
            return files.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    @Test
    public void unpaidRefusalLeavesTheQueueFree() throws Exception {
        download(songs.getChildAt(0));
        TestApp.until(() -> TestApp.dialog() instanceof DownloadDialog);
        Dialog alaCarte = TestApp.dialog();
        alaCarte.findViewById(R.id.btn_buy).performClick();
        TestApp.until(() -> TestApp.dialog() != null && TestApp.dialog() != alaCarte);
        Dialog told = TestApp.dialog();
        assertTrue(TestApp.texts(told.getWindow().getDecorView()).contains("Payment not completed"));
        assertTrue(DownloadController.getDownloadQueue().isEmpty());
        told.onBackPressed(); // the user puts the message away with back

        // a later download starts: its plan check offers it à la carte again
        TestApp.until(() -> songs.getChildCount() > 1);
        download(songs.getChildAt(1));
        TestApp.until(() -> TestApp.dialog() instanceof DownloadDialog && TestApp.dialog() != alaCarte);
        TestApp.dialog().findViewById(R.id.iv_close).performClick(); // declined
        assertTrue(downloaded().isEmpty());
    }

    @Test
    public void downloadPlanWritesTheQueuedSongsOneAfterTheOther() throws Exception {
        stub.server.setActivePlan(StubServer.DEFAULT_MSISDN, 5); // the "D" download plan
        View first = songs.getChildAt(0);
        View second = songs.getChildAt(1);
        download(first);
        download(second); // queued while the first is on its way

        assertTrue(TestApp.next(30000) instanceof ShowDownloadedSongsDialog);
        List<String> listed = TestApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(listed.toString(), listed.containsAll(List.of("Barish Ki Dhun", "Bheegi Raat")));
        List<Path> files = downloaded();
        assertEquals(2, files.size());
        assertEquals("Barish Ki Dhun.mp3", files.get(0).getFileName().toString());
        assertArrayEquals(served(2001), Files.readAllBytes(files.get(0)));
        assertEquals("Bheegi Raat.mp3", files.get(1).getFileName().toString());
        assertArrayEquals(served(2002), Files.readAllBytes(files.get(1)));

        // My Account's My Albums lists the songs' album; its tile opens the album with them
        TestApp.runSyncServices();
        VMEMyAccountBaseActivity account = TestApp.start(VMEMyAccountBaseActivity.class,
                TestApp.intent(VMEMyAccountBaseActivity.class).putExtra("pos", 4));
        GridView myAlbums = fragment(account, VMEMyAlbumGridFragment.class, R.id.gv_album_thumbnail).gridView;
        TestApp.until(() -> myAlbums.getChildCount() == 1);
        assertEquals(List.of("Monsoon Nights"), TestApp.texts(myAlbums.getChildAt(0)));
        myAlbums.performItemClick(myAlbums.getChildAt(0), 0, 0);
        VMEMyAlbumDetailActivity mine = (VMEMyAlbumDetailActivity) TestApp.next(20000);
        ListView tracks = mine.findViewById(R.id.lv_album_songs_list);
        TestApp.until(() -> tracks.getChildCount() == 2);
        listed = TestApp.texts(mine.getWindow().getDecorView());
        assertTrue(listed.toString(), listed.containsAll(List.of("Monsoon Nights", "Barish Ki Dhun", "Bheegi Raat")));
    }

    @Test
    public void paidVideoDownloadIsListedInMyVideos() throws Exception {
        GridView myVideos = downloadTheVideoAndOpenMyVideos();
        assertEquals(List.of("Barish Ki Dhun (Video)"), TestApp.texts(myVideos.getChildAt(0)));
        VMEMyVideoBaseActivity mine = playFromMyVideos(myVideos).get();
        assertEquals("Barish Ki Dhun (Video)", ((TextView) mine.findViewById(R.id.video_detail_tv_title)).getText().toString());
        VideoView view = mine.findViewById(R.id.video_view);
        assertTrue(shadowOf(view).getVideoURIString().startsWith(stub.server.getBaseUrl()));
    }

    @Test
    public void aClosedMyVideoScreenStaysStoppedWhenTheVideoIsPlayedAgain() throws Exception {
        GridView myVideos = downloadTheVideoAndOpenMyVideos();
        ActivityController<VMEMyVideoBaseActivity> first = playFromMyVideos(myVideos);
        VideoView firstView = first.get().findViewById(R.id.video_view);
        first.get().onBackPressed();
        first.pause().stop().destroy();
        playFromMyVideos(myVideos);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowVideoView.STOP, shadowOf(firstView).getCurrentVideoState());
    }

    /** With a download plan, the album's video downloaded from its info page; then My Account's My Videos. */
    private GridView downloadTheVideoAndOpenMyVideos() throws Exception {
        stub.server.setActivePlan(StubServer.DEFAULT_MSISDN, 5); // the "D" download plan
        // the album's Videos tab, its video's info page: Download
        ((ViewPager) album.findViewById(R.id.pager)).setCurrentItem(2);
        VMEAlbumVideosFragment videos = fragment(album, VMEAlbumVideosFragment.class, R.id.gv_album_list);
        GridView grid = videos.getView().findViewById(R.id.gv_album_list);
        TestApp.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        videos.openVideo(0);
        VMEVideoBaseActivity player = (VMEVideoBaseActivity) TestApp.next(20000);
        View download = fragment(player, VMEVideoInfoFragment.class, R.id.btn_video_info_download)
                .getView().findViewById(R.id.btn_video_info_download);
        TestApp.until(download::hasOnClickListeners); // bound once the video's details arrive
        download.performClick();
        TestApp.runSyncServices();

        // My Account's My Videos lists it
        VMEMyAccountBaseActivity account = TestApp.start(VMEMyAccountBaseActivity.class,
                TestApp.intent(VMEMyAccountBaseActivity.class).putExtra("pos", 6));
        GridView myVideos = fragment(account, VMEMyVideosFragment.class, R.id.gv_album_list).gridView;
        TestApp.until(() -> myVideos.getChildCount() == 1);
        return myVideos;
    }

    /** The My Videos tile opens the my-video player; owned, it streams under the download plan alone. */
    private static ActivityController<VMEMyVideoBaseActivity> playFromMyVideos(GridView myVideos) throws Exception {
        myVideos.performItemClick(myVideos.getChildAt(0), 0, 0);
        Intent[] started = new Intent[1];
        TestApp.until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        ActivityController<VMEMyVideoBaseActivity> screen = Robolectric.buildActivity(VMEMyVideoBaseActivity.class, started[0]).setup();
        // the profile probe prepares, the stream URL plays
        VideoView view = screen.get().findViewById(R.id.video_view);
        assertTrue(TestApp.idleUntil(() -> shadowOf(view).getVideoPath() != null, 20000));
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        assertTrue(TestApp.idleUntil(() -> shadowOf(view).getVideoURIString() != null, 20000));
        return screen;
    }

    /** The screen's fragment of that type, once its view holds the view with that id. */
    private static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type, int id) throws Exception {
        Object[] found = new Object[1];
        TestApp.until(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null && f.getView().findViewById(id) != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** The bytes the stub serves for a song's download URL. */
    private byte[] served(long id) throws Exception {
        String reply = read(stub.server.getBaseUrl() + "/vme/stream1.php?stream_type=A&download_type=D&content_id=" + id);
        try (InputStream in = new URL(new JSONObject(reply).getString("response")).openStream()) {
            return in.readAllBytes();
        }
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
