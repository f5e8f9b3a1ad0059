/*
 * Runs the app end to end against a stub server. The launcher activity is built, and each next
 * screen is followed until home appears, once as a first run and once as a later run. show prints
 * every screen's texts and those of any dialog on it. Native graphics mode allows the home
 * window's decor view to be drawn into a bitmap, which is saved as a PNG. The server is stopped in
 * finally, even when a run never reaches home.
 */
package com.ixtania.vme.gui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.ixtania.vme.Core;
import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;

import stubserver.StubServer;

/**
 * The start command (README): the stub server, then the launcher as a user opens it, twice (first run through the
 * help screen, then a later run straight to home); prints each screen's texts and saves the home screen as a PNG
 * (-Dvme.screenshot, default target/home-screen.png). Run: mvn -B -q test -Dtest=StartProgram
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(StubServer.DEFAULT_PORT);
        try {
            TestApp.services();
            // Kept outside the loop because the screenshot taken after both runs uses the home
            // screen of the last run.
            Activity home = null;
            for (String run : new String[] {"first run", "later run"}) {
                System.out.println("=== " + run + " ===");
                // Reset at the start of each run so that the assertion below cannot pass on the
                // previous run's home screen.
                home = null;
                TestApp.newProcess();
                TestApp.phone("404450000000001");
                Activity screen = Robolectric.buildActivity(VMEActivity.class).setup().get();
                while (screen != null) {
                    if (screen instanceof VMENewHomeBaseActivity) {
                        home = screen;
                        TestApp.idleUntil(() -> Core.getCurrentInstance().isStartupComplete(), 20000);
                        // A condition that is never true turns idleUntil into a plain three-second
                        // idle.
                        TestApp.idleUntil(() -> false, 3000); // rows and pictures arrive
                        show(home);
                        break;
                    }
                    show(screen);
                    Activity next = TestApp.next(20000);
                    // When no next screen appears and the help screen is still open, its Next
                    // button is pressed page by page. After each press the test waits 500 ms,
                    // until a new screen starts or the help screen finishes.
                    while (next == null && screen instanceof VMEHelpScreen && !screen.isFinishing()) {
                        screen.findViewById(R.id.button1).performClick(); // "Next", page by page
                        show(screen);
                        next = TestApp.next(500);
                    }
                    // A null next ends the inner walk, and the assertion after it then fails the
                    // run.
                    screen = next;
                }
                assertTrue(run + " reached home", home != null);
            }
            File png = new File(System.getProperty("vme.screenshot", "target/home-screen.png"));
            View decor = home.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, so the PNG covers the whole window.
            // A zero width or height would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // getAbsoluteFile makes sure that a bare file name given through the property still
            // has a parent directory to create.
            png.getAbsoluteFile().getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // The quality argument of 100 is ignored for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("home screen saved to " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void show(Activity screen) {
        System.out.println("[" + screen.getClass().getSimpleName() + "] " + TestApp.texts(screen.getWindow().getDecorView()));
        if (TestApp.dialog() != null) {
            System.out.println("  [dialog] " + TestApp.texts(TestApp.dialog().getWindow().getDecorView()));
        }
    }
}
