package com.ixtania.vme.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;
import com.ixtania.vme.cmservices.NowPlayingConnection;
import com.ixtania.vme.gui.VMECallerTuneActivity;
import com.ixtania.vme.gui.VMESimpleWidgetProvider;
import com.ixtania.vme.gui.controller.ContextMenuController;
import com.ixtania.vme.model.MediaItem;

import stubserver.StubServer;

/** The simple home-screen widget shows the song the player starts, through the player's refresh broadcast. */
@RunWith(RobolectricTestRunner.class)
public class SimpleWidgetTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCore();

    private ShadowAppWidgetManager widgets;
    private int widget;
    private ServiceController<VMEWidgetUpdaterService> updater;

    @Test
    public void widgetShowsThePlayingSong() throws Exception {
        playSongWithTheWidgetPlaced(false);
        assertTrue(shown(R.id.touch_widget_artistname).startsWith("Artist: "));
    }

    @Test
    public void playingSongStaysWhileTheProgressTicks() throws Exception {
        // as a home screen does, a full update rebuilds the widget from the views it carries
        playSongWithTheWidgetPlaced(true);
        // the progress bar moves every 1.5 s; the song's title stays through several of its ticks
        assertFalse(TestApp.idleUntil(() -> !"BARISH KI DHUN".equals(shown(R.id.song_title)), 4000));
    }

    @Test
    public void aPlayClickRebuildsTheWidgetOnce() throws Exception {
        playSongWithTheWidgetPlaced(true);
        // pause from the widget: the next tick rebuilds it in full, and the refresh after that shows the song again
        new VMESimpleWidgetProvider().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("action_widget_clicked", Uri.parse("custom:" + R.id.pause_playbtn)));
        updater.withIntent(startedService("action_widget_clicked")).startCommand(0, 2);
        TestApp.until(() -> !"BARISH KI DHUN".equals(shown(R.id.song_title)));
        TestApp.until(() -> "BARISH KI DHUN".equals(shown(R.id.song_title)));
        assertFalse(TestApp.idleUntil(() -> !"BARISH KI DHUN".equals(shown(R.id.song_title)), 4000));
    }

    @Test
    public void widgetServiceStartedBeforeThePlayerIsBound() throws Exception {
        placeWidget(false);
        // on a device an exception on any of the app's threads ends the app
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.compareAndSet(null, e));
        try {
            // a new process that the home screen's update starts: the system creates and starts the widget
            // service before the player's bind comes back, and here the bind is slow to come back
            TestApp.services();
            ReflectionHelpers.setStaticField(NowPlayingConnection.class, "instance", null);
            updater = Robolectric.buildService(VMEWidgetUpdaterService.class);
            // called directly, since the controller's create() would run the main looper and let the bind back in
            updater.get().onCreate();
            updater.get().onStartCommand(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE), 0, 1);
            Thread.sleep(2500); // the first refresh runs 2 s on
            TestApp.until(() -> NowPlayingConnection.getInstance(RuntimeEnvironment.getApplication())
                    .getNowPlayingService() != null); // then the bind comes back
            playSong();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(crash.get());
    }

    /** The simple widget on the home screen, then "Barish Ki Dhun" played, until the widget shows its title. */
    private void playSongWithTheWidgetPlaced(boolean recreateViewsOnUpdate) throws Exception {
        placeWidget(recreateViewsOnUpdate);
        TestApp.player();
        playSong();
    }

    private void placeWidget(boolean recreateViewsOnUpdate) throws Exception {
        stub.server.setActivePlan(StubServer.DEFAULT_MSISDN, 1); // a plan that allows streaming
        TestApp.startUp();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(240000, 0));
        widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        widget = widgets.createWidget(VMESimpleWidgetProvider.class, R.layout.simple_widget);
        widgets.setAlwaysRecreateViewsDuringUpdate(recreateViewsOnUpdate);
    }

    private void playSong() throws Exception {
        Intent intent = new Intent().putExtra("CONTENT_NAME", "Barish Ki Dhun").putExtra("CONTENT_ID", 2001L);
        VMECallerTuneActivity screen = Robolectric.buildActivity(VMECallerTuneActivity.class, intent).setup().get();
        ArrayList<MediaItem> songs = new ArrayList<>();
        songs.add(new MediaItem(2001L, "Barish Ki Dhun"));
        ContextMenuController.getInstance().setContext(screen);
        ContextMenuController.getInstance().playSongs2(songs, false);

        // the widget providers hand the player's broadcast on to the updater service, which the system starts
        Intent refresh = startedService("action_refresh_widget");
        updater = updater == null ? Robolectric.buildService(VMEWidgetUpdaterService.class, refresh).create()
                : updater.withIntent(refresh);
        updater.startCommand(0, 1);
        TestApp.until(() -> "BARISH KI DHUN".equals(shown(R.id.song_title)));
    }

    /** The next service start with this action, once the app has asked for it. */
    private Intent startedService(String action) throws Exception {
        final Intent[] found = new Intent[1];
        TestApp.until(() -> {
            Intent started;
            while (found[0] == null && (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (action.equals(started.getAction())) {
                    found[0] = started;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private String shown(int id) {
        return ((TextView) widgets.getViewFor(widget).findViewById(id)).getText().toString();
    }
}
