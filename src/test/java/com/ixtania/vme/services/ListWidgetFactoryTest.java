/*
 * Exercises the widget services: the list widget's row factory, the related-albums grid factory,
 * the list widget's song title, and a grid click forwarded to the updater service. Row counts and
 * texts are read from RemoteViews inflated into a throwaway parent. Tests that need server data
 * start the stub server and a Core themselves and stop the server in finally. The updater service
 * keeps the playlist and related albums in static fields, which tearDown clears so one test's data
 * cannot carry into the next.
 */
package com.ixtania.vme.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import com.elveto.playanywhere.cache.InventoryItem;
import com.elveto.playanywhere.data.model.Track;
import com.elveto.playanywhere.music.NowPlayingService;
import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;
import com.ixtania.vme.gui.VMEListWidgetProvider;
import com.ixtania.vme.gui.controller.ContextMenuController;
import com.ixtania.vme.model.MediaItem;
import com.ixtania.vme.model.WidgetRelatedAlbums;

import stubserver.StubServer;

/**
 * The list widget's rows come from VMEWidgetUpdaterService.playlist, re-read on every data change; its
 * related-albums grid from the albums the service hears of (get_related_albums through WidgetRelatedAlbums).
 */
@RunWith(RobolectricTestRunner.class)
public class ListWidgetFactoryTest {

    @After
    public void tearDown() {
        // rowsFollowTheNowPlayingList first expects zero rows, which holds only if no earlier test
        // has left a playlist here.
        VMEWidgetUpdaterService.playlist = null;
        VMEWidgetUpdaterService.relatedAlbums = null;
    }

    private static String text(RemoteViews views) {
        // RemoteViews must be applied to a real view tree before its text can be read; the row
        // layouts are expected to hold their label in android.R.id.text1.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        return ((TextView) views.apply(RuntimeEnvironment.getApplication(), parent)
                .findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void rowsFollowTheNowPlayingList() {
        RemoteViewsFactory factory = Robolectric.buildService(VMEWidgetService.class).create().get()
                .onGetViewFactory(new Intent());
        // Before any playlist is set, the factory reports no rows.
        factory.onDataSetChanged();
        assertEquals(0, factory.getCount());

        ArrayList<InventoryItem> playing = new ArrayList<InventoryItem>();
        playing.add(new Track(2001, "Barish Ki Dhun", 1001, 0, "Monsoon Nights", "Asha Rao"));
        playing.add(new Track(2004, "Roshni", 1002, 0, "City Lights", "Maya Kapoor"));
        VMEWidgetUpdaterService.playlist = playing;
        factory.onDataSetChanged();
        assertEquals(2, factory.getCount());
        // Index 1 is the second track added, so rows keep the order of the now-playing list.
        assertEquals("Roshni", text(factory.getViewAt(1)));
    }

    @Test
    public void relatedAlbumsGridFollowsTheService() throws Exception {
        StubServer server = TestApp.startStubWithCore();
        try {
            // the widget service binds the player service as on a device
            TestApp.services();
            // A refresh start brings the updater service up, and the awaited WidgetRelatedAlbums
            // reply is the album list the grid is then expected to show, one cell per album.
            Robolectric.buildService(VMEWidgetUpdaterService.class, new Intent("action_refresh_widget")).create().startCommand(0, 1);
            Vector related = (Vector) TestApp.await(9, 23, () -> new WidgetRelatedAlbums(1001L));
            RemoteViewsFactory grid = Robolectric.buildService(VMEGridViewAdapterService.class).create().get()
                    .onGetViewFactory(new Intent());
            grid.onDataSetChanged();
            assertEquals(related.size(), grid.getCount());
            assertEquals("City Lights", text(grid.getViewAt(0)));
        } finally {
            server.stop();
        }
    }

    @Test
    public void nowPlayingTitleOfASongWithoutAName() throws Exception {
        StubServer server = TestApp.startStubWithCore();
        try {
            TestApp.startUp();
            TestApp.player();
            Application app = RuntimeEnvironment.getApplication();
            ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
            // A list widget is placed so that the updater has a widget view to redraw.
            int widget = widgets.createWidget(VMEListWidgetProvider.class, R.layout.list_widget);
            ArrayList<MediaItem> songs = new ArrayList<MediaItem>();
            songs.add(new MediaItem(2001L, null)); // a song whose name is not known
            ContextMenuController.getInstance().setContext(app);
            ContextMenuController.getInstance().playSongs2(songs, false);
            // A refresh start after playback begins makes the updater redraw the placed widget.
            Robolectric.buildService(VMEWidgetUpdaterService.class, new Intent("action_refresh_widget")).create().startCommand(0, 1);
            // the list widget shows "no data" for the title, as the simple widget does
            String noData = app.getString(R.string.msg_no_data).toUpperCase();
            // The title is compared with the uppercased no-data string because the widget shows
            // titles in capitals.
            TestApp.until(() -> noData.equals(((TextView) widgets.getViewFor(widget)
                    .findViewById(R.id.list_widget_song_title)).getText().toString()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void albumGridClickWithoutAPositionQueuesNothing() throws Exception {
        StubServer server = TestApp.startStubWithCore();
        try {
            TestApp.startUp(); // the widget provider hands clicks on once the app has started
            NowPlayingService player = TestApp.player();
            Application app = RuntimeEnvironment.getApplication();
            ServiceController<VMEWidgetUpdaterService> widgets = Robolectric.buildService(
                    VMEWidgetUpdaterService.class, new Intent("action_refresh_widget")).create().startCommand(0, 1);
            Vector related = (Vector) TestApp.await(9, 23, () -> new WidgetRelatedAlbums(1001L));
            // The grid must have albums, so that an empty playlist afterwards comes from the
            // missing position and not from an empty grid.
            assertFalse(related.isEmpty());

            // a click on the album grid that carries no position
            new VMEListWidgetProvider().onReceive(app, new Intent("action_list_widget_clicked",
                    Uri.parse("custom:" + R.id.widget_albumgrid)));
            Intent click = null;
            // Drains Robolectric's record of started services until the forwarded click appears;
            // any other service starts the app made are skipped.
            for (Intent started; click == null && (started = shadowOf(app).getNextStartedService()) != null; ) {
                if ("action_list_widget_clicked".equals(started.getAction())) {
                    click = started;
                }
            }
            // startId 2 marks a second start of the same service instance; after it the player's
            // playlist must still be empty.
            widgets.withIntent(click).startCommand(0, 2);
            assertEquals(0, player.getPlaylistSize());
        } finally {
            server.stop();
        }
    }
}
