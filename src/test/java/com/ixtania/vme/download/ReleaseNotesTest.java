/*
 * Checks that the release-notes fetcher returns a Vector whose first element is 1, whose second is
 * a non-empty string and whose third is a string ending in a newline.
 */
package com.ixtania.vme.download;

import static com.ixtania.vme.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ixtania.vme.TestApp;
import com.ixtania.vme.data.ServerConfig;

/** The update dialog's release notes: fetched from the init reply's RELEASE_NOTES URL (kept as the access key). */
@RunWith(RobolectricTestRunner.class)
public class ReleaseNotesTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithCore();

    @Test
    public void notesArriveAsTitleAndLines() throws Exception {
        // The access key is set before sending so that the fetch goes to release_notes.php under
        // the configured server URL.
        ServerConfig.setAccessKey(ServerConfig.getServerUrl() + "release_notes.php");
        // The Vector is cast without a type argument, so each element is cast on its own in the
        // checks below.
        Vector notes = (Vector) await(33, 316, () -> new ReleaseNotesFetcher().send());
        assertEquals(1, notes.elementAt(0));
        assertTrue(((String) notes.elementAt(1)).length() > 0);
        assertTrue(((String) notes.elementAt(2)).endsWith("\n"));
    }
}
