package com.ixtania.vme.gui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixtania.vme.data.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    void probe(Class<? extends Activity> c, Intent i) {
        try {
            Activity a = Robolectric.buildActivity(c, i).setup().get();
            for (int k = 0; k < 100; k++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
            System.out.println("PROBE OK " + c.getSimpleName());
        } catch (Throwable t) {
            System.out.println("PROBE FAIL " + c.getSimpleName() + " " + t);
            Throwable r = t; while (r.getCause() != null) r = r.getCause();
            System.out.println("  root " + r);
            StackTraceElement[] st = r.getStackTrace();
            for (int k = 0; k < Math.min(8, st.length); k++) System.out.println("    at " + st[k]);
        }
    }
    Intent in(Class<?> c) { return new Intent(RuntimeEnvironment.getApplication(), c); }

    @Test
    public void probeAll() throws Exception {
        long t0=System.currentTimeMillis(); stubserver.StubServer s = ScrRun.boot(); System.out.println("PROBE boot ms " + (System.currentTimeMillis()-t0)+" names "+java.util.Arrays.toString(ServerConfig.categoryNames));
        try {
            probe(VMEAlbumBaseActivity.class, in(VMEAlbumBaseActivity.class).putExtra("id", 0).putExtra("rowPos", 0).putExtra("type", 16));
            probe(VMESongListActivity.class, in(VMESongListActivity.class).putExtra("row_position", 0).putExtra("item_id", 4001L).putExtra("category_name", "c").putExtra("subcategory_name", "s"));
            probe(VMESearchBaseActivity.class, in(VMESearchBaseActivity.class).putExtra("Search text", "love"));
            for (int p = 0; p < 7; p++) probe(VMEMyAccountBaseActivity.class, in(VMEMyAccountBaseActivity.class).putExtra("pos", p));
            probe(VMELoginPageActivity.class, in(VMELoginPageActivity.class).putExtra("subscription", false));
            probe(VMEShareSMSActivity.class, in(VMEShareSMSActivity.class));
            probe(VMEVideoBaseActivity.class, in(VMEVideoBaseActivity.class).putExtra("pos", 0).putExtra("type", 51));
            probe(VMEHomeBaseActivity.class, in(VMEHomeBaseActivity.class).putExtra("CATEGORY", 0));
            probe(VMEPlaylistCompilation.class, in(VMEPlaylistCompilation.class));
            probe(VMEWebView.class, in(VMEWebView.class).putExtra("url", s.getBaseUrl() + "/vme/x"));
            probe(VMENowPlayingBaseActivity.class, in(VMENowPlayingBaseActivity.class));
            probe(VMEArtistListActivity.class, in(VMEArtistListActivity.class).putExtra("Alphabet selected", 'a'));
            probe(VMEArtistBaseActivity.class, in(VMEArtistBaseActivity.class).putExtra("ARTIST_POSITION", 0));
            probe(VMENewHomeBaseActivity.class, in(VMENewHomeBaseActivity.class));
        } finally {
            s.stop();
        }
    }
}
