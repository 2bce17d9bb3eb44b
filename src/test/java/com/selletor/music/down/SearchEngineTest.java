/*
 * Runs whole searches through MainActivity against the local Server, which is started before each
 * test with the stock settings and catalogue and stopped after it. The rows the engine puts in the
 * list are read back as DataItem. With the cloud setting on, results are SoundCloud titles with
 * stream URLs ending in the stored client id. With it off, or forced, they are Free Music Archive
 * rows titled artist - title.
 */
package com.selletor.music.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Launcher;
import standin.Server;

@RunWith(RobolectricTestRunner.class)
public class SearchEngineTest {

    Context context = RuntimeEnvironment.getApplication();
    Server server;
    MainActivity main;
    ListView list;

    @Before
    public void startServer() throws Exception {
        // Starting the server also points this JVM's plain HTTP proxy at it, so the app's usual
        // host names reach it.
        server = Server.start(Server.SETTINGS, Server.CATALOGUE);
        // The server answers 401 to any client_id missing from the settings file's cloudid list,
        // so this id must be listed there.
        new AppSettings().setCloudId(context, "stand-in-client-1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    void openMainScreen() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.listview);
    }

    List<DataItem> submit(String query) throws Exception {
        EditText search = main.findViewById(R.id.search);
        search.setText(query);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return rows();
    }

    List<DataItem> rows() throws Exception {
        // Rows arrive later, once the engine sets an adapter; each wait step sleeps and advances
        // the main looper so that can happen.
        Launcher.idleUntil(() -> list.getAdapter() != null);
        List<DataItem> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((DataItem) list.getAdapter().getItem(i));
        }
        return rows;
    }

    static List<String> titles(List<DataItem> rows) {
        List<String> titles = new ArrayList<>();
        for (DataItem row : rows) {
            titles.add(row.getTitle());
        }
        return titles;
    }

    @Test
    public void searchWithCloudEnabledListsSoundCloudTracksWithStoredClientId() throws Exception {
        new AppSettings().setisCloudEnabled(context, true);
        openMainScreen();
        List<DataItem> rows = submit("night");

        assertEquals(Arrays.asList("Night Drive", "Night Train Blues", "Night Sky"), titles(rows));
        assertTrue(rows.get(0).url.endsWith("/stream?client_id=stand-in-client-1"));
    }

    @Test
    public void searchWithCloudDisabledListsFreeMusicArchiveArtistAndTitle() throws Exception {
        openMainScreen();
        List<DataItem> rows = submit("night blues");

        assertEquals(Arrays.asList("The Blue Hours - Night Train Blues"), titles(rows));
        assertEquals("http://freemusicarchive.org/track/2/download", rows.get(0).url);
    }

    @Test
    public void startSearchTakesFreeMusicArchiveEvenWithCloudEnabled() throws Exception {
        openMainScreen();
        // A true fourth argument overrides the cloud setting passed fifth, so Free Music Archive
        // is searched.
        new SearchEngine().run(main, list, "song", true, true);

        assertEquals(Arrays.asList("Mara Stone - Summer Song", "Mara Stone - Winter Song"), titles(rows()));
    }

    @Test
    public void freeMusicArchivePageListsItsTracks() throws Exception {
        openMainScreen();
        // runFMAOnly takes a whole search page URL; the server reads the quicksearch value, blues,
        // from it.
        new SearchEngine().runFMAOnly(main, list, "http://freemusicarchive.org/search/?quicksearch=blues");

        assertEquals(Arrays.asList("The Blue Hours - Night Train Blues", "Lo Tide - Slow Blues for Sunday"),
                titles(rows()));
    }
}
