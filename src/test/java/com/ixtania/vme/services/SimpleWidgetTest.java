package com.ixtania.vme.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;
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

    /** The simple widget on the home screen, then "Barish Ki Dhun" played, until the widget shows its title. */
    private void playSongWithTheWidgetPlaced(boolean recreateViewsOnUpdate) throws Exception {
        stub.server.setActivePlan(StubServer.DEFAULT_MSISDN, 1); // a plan that allows streaming
        TestApp.startUp();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(240000, 0));
        TestApp.player();
        Application app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        widget = widgets.createWidget(VMESimpleWidgetProvider.class, R.layout.simple_widget);
        widgets.setAlwaysRecreateViewsDuringUpdate(recreateViewsOnUpdate);

        Intent intent = new Intent().putExtra("CONTENT_NAME", "Barish Ki Dhun").putExtra("CONTENT_ID", 2001L);
        VMECallerTuneActivity screen = Robolectric.buildActivity(VMECallerTuneActivity.class, intent).setup().get();
        ArrayList<MediaItem> songs = new ArrayList<>();
        songs.add(new MediaItem(2001L, "Barish Ki Dhun"));
        ContextMenuController.getInstance().setContext(screen);
        ContextMenuController.getInstance().playSongs2(songs, false);

        // the widget providers hand the player's broadcast on to the updater service, which the system starts
        final Intent[] refresh = new Intent[1];
        TestApp.until(() -> {
            Intent started;
            while (refresh[0] == null && (started = shadowOf(app).getNextStartedService()) != null) {
                if ("action_refresh_widget".equals(started.getAction())) {
                    refresh[0] = started;
                }
            }
            return refresh[0] != null;
        });
        Robolectric.buildService(VMEWidgetUpdaterService.class, refresh[0]).create().startCommand(0, 1);
        TestApp.until(() -> "BARISH KI DHUN".equals(shown(R.id.song_title)));
    }

    private String shown(int id) {
        return ((TextView) widgets.getViewFor(widget).findViewById(id)).getText().toString();
    }
}
