/*
 * Robolectric tests of the search results screen and the drawer's search box, run against a stub
 * server through the TestApp rule. The search helper starts VMESearchBaseActivity with the query
 * in the "Search text" extra, waits until the count line begins with "Found", and then checks the
 * line's full wording before a test looks at any list. The rotation test builds the activity
 * through its own controller so that it can recreate it. The suggestion test starts from the home
 * screen's drawer instead, and every wait in the file is bounded at 20 seconds.
 */
package com.ixtania.vme.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.ixtania.vme.R;
import com.ixtania.vme.TestApp;

/** Search: suggestions while typing; the search bar's text opens the results screen with the counts and the tabs of results. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

    @Rule
    public final TestApp.StubRule stub = TestApp.stubWithStartedApp();

    /**
     * The result of the wait below is not asserted, so a timeout shows up as a failing
     * assertEquals that prints both strings. The exact comparison pins the count of each of the
     * four result kinds at once.
     */
    private static VMESearchBaseActivity search(String text, String counts) throws InterruptedException {
        VMESearchBaseActivity a = TestApp.start(VMESearchBaseActivity.class,
                TestApp.intent(VMESearchBaseActivity.class).putExtra("Search text", text));
        TextView count = a.findViewById(R.id.tv_search_result_count);
        TestApp.idleUntil(() -> count.getText().toString().startsWith("Found"), 20000);
        assertEquals(counts, count.getText().toString());
        return a;
    }

    @Test
    public void searchShowsCountsAndTheSongsFound() throws Exception {
        // The query is padded with spaces, and the test still expects two songs, among them
        // "Bheegi Raat".
        VMESearchBaseActivity a = search(" raat ", "Found 2 Search Songs, 0 Search Albums, 0 Search Videos, 0 Search Artists");
        ListView songs = a.findViewById(R.id.lv_songs_list);
        // The adapter can be filled after the count line appears, so the list is polled until it
        // exists and holds exactly the two songs counted above.
        assertTrue(TestApp.idleUntil(() -> songs.getAdapter() != null && songs.getAdapter().getCount() == 2, 20000));
        assertTrue(TestApp.texts(songs).contains("Bheegi Raat"));
    }

    @Test
    public void searchForAnArtistsNameOpensTheArtist() throws Exception {
        search("Asha Rao", "Found 0 Search Songs, 0 Search Albums, 0 Search Videos, 1 Search Artists");
        // With one artist and nothing else found, the next started screen must be the artist's
        // page rather than the result tabs.
        assertTrue(TestApp.next(20000) instanceof VMEArtistBaseActivity);
    }

    @Test
    public void everyTabShowsItsResultAgainAfterRotation() throws Exception {
        // Robolectric.buildActivity is used here instead of TestApp.start so that the controller
        // can recreate the activity, as a rotation does.
        ActivityController<VMESearchBaseActivity> c = Robolectric.buildActivity(VMESearchBaseActivity.class,
                TestApp.intent(VMESearchBaseActivity.class).putExtra("Search text", "night")).setup();
        TextView count = c.get().findViewById(R.id.tv_search_result_count);
        assertTrue(TestApp.idleUntil(() -> count.getText().toString().startsWith("Found"), 20000));
        // recreate() destroys and rebuilds the activity, so c.get() below returns a new instance
        // whose views have to be filled again.
        c.recreate();
        VMESearchBaseActivity a = c.get();
        // Each of the four result views must be shown and hold exactly one item after recreation,
        // so "night" is expected to find one result for every tab. The lambda can capture id
        // because the enhanced-for variable is effectively final in each iteration.
        for (int id : new int[] { R.id.lv_songs_list, R.id.gv_album_thumbnail, R.id.gv_album_list, R.id.lv_artist_list }) {
            assertTrue(TestApp.idleUntil(() -> {
                AdapterView<?> list = a.findViewById(id);
                return list != null && list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }, 20000));
        }
        assertTrue(TestApp.texts(a.findViewById(R.id.lv_songs_list)).contains("Midnight Run"));
    }

    @Test
    public void searchWithoutResultsSaysSo() throws Exception {
        VMESearchBaseActivity a = TestApp.start(VMESearchBaseActivity.class,
                TestApp.intent(VMESearchBaseActivity.class).putExtra("Search text", "zzzz"));
        TextView count = a.findViewById(R.id.tv_search_result_count);
        // With no matches the count line never begins with "Found", so this test waits on the
        // exact text itself instead of using search().
        assertTrue(TestApp.idleUntil(() -> "No search results".equals(count.getText().toString()), 20000));
    }

    @Test
    public void suggestionsShowAfterAnEmptySearch() throws Exception {
        VMENewHomeBaseActivity home = TestApp.start(VMENewHomeBaseActivity.class, TestApp.intent(VMENewHomeBaseActivity.class));
        home.findViewById(R.id.btn_drawerSearch).performClick();
        AutoCompleteTextView box = home.findViewById(R.id.et_drawerSearchBar);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)); // Enter on the empty box
        assertEquals("Please enter search text", TestApp.toast());
        // The refused empty search comes first, and typing "bar" must still fill the box's
        // adapter, with "Barish Ki Dhun" as the first suggestion.
        box.setText("bar");
        assertTrue(TestApp.idleUntil(() -> box.getAdapter() != null && box.getAdapter().getCount() > 0
                && "Barish Ki Dhun".equals(box.getAdapter().getItem(0)), 20000));
    }
}
