/*
 * Runs each station's playlist manager through its EXPAND, LOAD, SAVE and CANCEL jobs and its
 * status queries. Each manager is built as an IntentService under Robolectric, and its
 * onHandleIntent is called directly, so every intent runs to the end on the test thread. The test
 * is parameterized over ten station numbers, and the manager class, the JSON file name, the
 * resource array names and the query method names all follow from that number. Members are reached
 * by reflection through call, which matches by name only. Replies are read from the application's
 * broadcast list, which is cleared before each intent.
 */
package com.synetix.ssinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.synetix.ssinter.stubs.StationServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The jobs of each Radio<N>_PlaylistManager, driven by the intents the station screens send. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Stations whose track arrays hold a playlist entry. Only these need the station server to
     * expand, and they get three server tracks in place of that entry. PlaylistTest reads this
     * list as well.
     */
    static final List<String> EXPANDABLE = Arrays.asList("132992", "132996", "133000", "133004", "133019");
    /**
     * Prefix shared by every extra the managers read and send, including the STATUS of a reply.
     */
    private static final String EXTRA = "com.synetix.ssinter.PlaylistManager.extra.";

    @Parameters(name = "Radio{0}")
    public static List<Object[]> stations() {
        List<Object[]> stations = new ArrayList<Object[]>();
        // Each number becomes one run of every test, named Radio plus the number.
        for (String n : "132989 132992 132995 132996 132998 133000 133002 133004 133006 133019".split(" ")) {
            stations.add(new Object[] { n });
        }
        return stations;
    }

    private final String n;
    private final String file;
    private final String statusQuery;
    private final String loadingQuery;
    private final String savingQuery;
    private Class<?> managerClass;
    private IntentService manager;
    private Application app;
    private StationServer server;

    public PlaylistManagerTest(String n) {
        this.n = n;
        this.file = "Radio" + n + "_playlist.json";
        // each manager keeps the query names that its own screen calls
        this.statusQuery = Arrays.asList("132989", "132992", "133006", "133019").contains(n) ? "getStatus" : "readStatus";
        // Only 133006 and 133019 use isLoading and isSaving; every other station uses the
        // ...OrExpanding names.
        boolean shortNames = n.equals("133006") || n.equals("133019");
        this.loadingQuery = shortNames ? "isLoading" : "isLoadingOrExpanding";
        this.savingQuery = shortNames ? "isSaving" : "isSavingOrExpanding";
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        managerClass = Class.forName("com.synetix.ssinter.Radio" + n + "_PlaylistManager");
        manager = (IntentService) Robolectric.buildService(managerClass.asSubclass(IntentService.class)).create().get();
        // Clearing the current playlist so that each test starts with none.
        call("setCurrentPlaylist", (Object) null);
        // expandNeedsTheStationServerOnlyForAPlaylistEntry stops this server itself to see how
        // expansion behaves without it.
        server = StationServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object call(String name, Object... args) throws Exception {
        // The first declared method with a matching name wins, and overloads are not told apart.
        // Private methods are reached too, and static ones are invoked with a null receiver.
        for (Method m : managerClass.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : manager, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private Intent intent(String action) {
        // Actions are scoped by station, for example Radio132989.PlaylistManager.action.LOAD.
        return new Intent("com.synetix.ssinter.Radio" + n + ".PlaylistManager.action." + action);
    }

    /** Runs the intent as the worker thread would and returns the replies as "NAME STATUS". */
    private List<String> handle(Intent intent) throws Exception {
        // Clearing first means that only the replies to this one intent are returned.
        shadowOf(app).clearBroadcastIntents();
        call("onHandleIntent", intent);
        List<String> replies = new ArrayList<String>();
        for (Intent reply : shadowOf(app).getBroadcastIntents()) {
            // A reply reads as the action suffix plus the STATUS extra when it is present, for
            // example "PLAYLIST_NOT_LOADED STALE".
            String status = reply.getStringExtra(EXTRA + "STATUS");
            replies.add(reply.getAction().replace("com.synetix.ssinter.Radio" + n + ".PlaylistManager.broadcast.", "")
                    + (status != null ? " " + status : ""));
        }
        return replies;
    }

    private Intent load(long maxAge) {
        // maxAge is how old a saved file may be, in milliseconds, and still load; the tests pass
        // 86400000, one day.
        return intent("LOAD").putExtra(EXTRA + "FILENAME", file).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
    }

    private int array(String kind) {
        // getIdentifier returns 0 when the station has no such array.
        return app.getResources().getIdentifier("Radio" + n + "_track_" + kind, "array", app.getPackageName());
    }

    /** What the screen does before EXPAND: publish an empty playlist, then send the four arrays. */
    private Intent expand() throws Exception {
        // Publishes an empty playlist named after the station's folder, with automatic fill,
        // sequential play, repeat off and the station as owner. The expanded playlist later shows
        // this name as its folder.
        call("setCurrentPlaylist", new PlaylistExpander(app).setName("Radio" + n + "/radio_playlist_516726_554039_" + n)
                .setFillMode(PlaylistFillMode.AUTOMATIC).setPlaylistMode(PlaylistMode.SEQUENTIAL)
                .setRepeatMode(RepeatMode.OFF).setOwner("com.synetix.ssinter.Radio" + n).build());
        // The arrays travel as resource ids, not contents. SAVE_AFTER_EXPANDING makes the manager
        // reply PLAYLIST_SAVED after PLAYLIST_EXPANDED.
        return intent("EXPAND").putExtra(EXTRA + "FILES_RES_ID", array("files")).putExtra(EXTRA + "TITLES_RES_ID", array("titles"))
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", array("descriptions")).putExtra(EXTRA + "TRACK_TYPES_RES_ID", array("types"))
                .putExtra(EXTRA + "FILENAME", file).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    private void write(String json) throws Exception {
        // Writes straight into the app's private file under the name that LOAD and SAVE use,
        // without going through the manager.
        FileOutputStream out = app.openFileOutput(file, Context.MODE_PRIVATE);
        out.write(json.getBytes("UTF-8"));
        out.close();
    }

    private List<String> uris(Playlist playlist) {
        List<String> uris = new ArrayList<String>();
        for (int i = 0; i < playlist.size(); i++) {
            uris.add(playlist.getUriAt(i));
        }
        return uris;
    }

    @Test
    public void expandSavesAndLoadsBackWhileFresh() throws Exception {
        assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), handle(expand()));
        Playlist expanded = (Playlist) call("getCurrentPlaylist");
        List<String> files = Arrays.asList(app.getResources().getStringArray(array("files")));
        if (EXPANDABLE.contains(n)) {
            // the playlist entry is replaced by the two tones and the live stream the station server lists
            assertEquals(Arrays.asList("http://localhost:8765/audio/radio" + n + "_1.wav",
                    "http://localhost:8765/audio/radio" + n + "_2.wav", "http://localhost:8765/stream", files.get(1)),
                    uris(expanded));
            // Item 1 is the server's second tone, titled by the server and cacheable. Item 2 is
            // the server's stream, typed as live.
            assertEquals("Radio " + n + " tone 2", expanded.getItem(1).getTitle());
            assertTrue(expanded.getItem(1).isCacheable());
            assertTrue(expanded.getItem(2).getType().isLiveStream());
        } else {
            // Without a playlist entry the URIs are the files array, unchanged and in order.
            assertEquals(files, uris(expanded));
        }
        assertEquals("Radio" + n + "/radio_playlist_516726_554039_" + n, expanded.getFolder());
        // After expanding and saving, the stored status is SAVED.
        assertEquals(PlaylistStatus.SAVED, call(statusQuery, app));

        // Clearing the playlist so that the LOAD below has to read the saved file.
        call("setCurrentPlaylist", (Object) null);
        assertEquals(Arrays.asList("PLAYLIST_LOADED"), handle(load(86400000L)));
        Playlist loaded = (Playlist) call("getCurrentPlaylist");
        assertEquals(uris(expanded), uris(loaded));
        // The loaded playlist counts as the same as the expanded one, and the live-stream type
        // survives the round trip through JSON.
        assertTrue(loaded.isSameAs(expanded));
        assertEquals(expanded.getItem(2).getType(), loaded.getItem(2).getType());
    }

    @Test
    public void loadReportsMissingStaleAndUnreadableFiles() throws Exception {
        // Deleting first so that the NOT_FOUND case does not depend on files left by earlier
        // tests.
        app.deleteFile(file);
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED NOT_FOUND"), handle(load(86400000L)));
        // A timestamp 90000000 ms (25 hours) old is past the one-day limit, so the file is
        // reported STALE before anything else in it matters.
        write("{\"timestamp\": " + (System.currentTimeMillis() - 90000000L) + ", \"id\": \"x\"}");
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED STALE"), handle(load(86400000L)));
        // A stale file does not become the current playlist.
        assertNull(call("getCurrentPlaylist"));
        write("not a playlist");
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED ERROR_LOADING"), handle(load(86400000L)));
        // After a failed load the manager no longer reports itself as loading.
        assertEquals(Boolean.FALSE, call(loadingQuery, app));
    }

    @Test
    public void saveKeepsTheCreationTime() throws Exception {
        // With no current playlist, SAVE answers ERROR with the status ERROR_SAVING.
        assertEquals(Arrays.asList("ERROR ERROR_SAVING"), handle(intent("SAVE").putExtra(EXTRA + "FILENAME", file)));
        write("{\"timestamp\": 1000, \"id\": \"x\", \"items\": [{\"uri\": \"tone_1.wav\", \"type\": \"file\"}]}");
        // A max age of 0 still loads a file stamped at 1000 ms, so 0 turns the age check off.
        assertEquals(Arrays.asList("PLAYLIST_LOADED"), handle(load(0)));
        assertEquals(Arrays.asList("PLAYLIST_SAVED"), handle(intent("SAVE").putExtra(EXTRA + "FILENAME", file)));
        JSONObject saved = new JSONObject(PlaylistStore.readAll(app.openFileInput(file)));
        // The save keeps the loaded timestamp of 1000 instead of the time of saving, and keeps the
        // item's uri.
        assertEquals(1000, saved.getLong("timestamp"));
        assertEquals("tone_1.wav", saved.getJSONArray("items").getJSONObject(0).getString("uri"));
    }

    @Test
    public void expandNeedsTheStationServerOnlyForAPlaylistEntry() throws Exception {
        // With the server down, only stations with a playlist entry fail to expand. The others
        // build from their bundled arrays and still save.
        server.stop();
        assertEquals(EXPANDABLE.contains(n) ? Arrays.asList("ERROR ERROR_EXPANDING")
                : Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), handle(expand()));
    }

    @Test
    public void cancelEndsLaterLoadsAndExpansions() throws Exception {
        // CANCEL goes in through onStartCommand, not through handle. Both the LOAD and the EXPAND
        // handled afterwards answer that they were cancelled.
        manager.onStartCommand(intent("CANCEL"), 0, 1);
        assertEquals(Arrays.asList("ERROR CANCELLED_LOADING"), handle(load(86400000L)));
        assertEquals(Arrays.asList("ERROR CANCELLED_EXPANDING"), handle(expand()));
        // The status query then reports the status of the last cancelled job.
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, call(statusQuery, app));
    }

    @Test
    public void statusQueriesReadTheStoredStatus() throws Exception {
        // With nothing stored, the status is UNKNOWN.
        assertEquals(PlaylistStatus.UNKNOWN, call(statusQuery, app));
        // Each row holds a stored status, then the expected isExpanding, loading-query and
        // saving-query results. For example, LOADING gives false, true, false. EXPANDING counts as
        // loading and saving for every station, including those with the short query names.
        String[][] table = { { "LOADING", "false", "true", "false" }, { "EXPANDING", "true", "true", "true" },
                { "SAVING", "false", "false", "true" }, { "SAVED", "false", "false", "false" } };
        for (String[] row : table) {
            // The status is stored as the enum name under the key STATUS, in the station's own
            // preferences. commit writes it before the query reads it.
            app.getSharedPreferences("com.synetix.ssinter.Radio" + n + ".PlaylistManager", 0).edit().putString("STATUS", row[0]).commit();
            assertEquals(row[0], ((PlaylistStatus) call(statusQuery, app)).name());
            assertEquals(row[0], Boolean.valueOf(row[1]), call("isExpanding", app));
            assertEquals(row[0], Boolean.valueOf(row[2]), call(loadingQuery, app));
            assertEquals(row[0], Boolean.valueOf(row[3]), call(savingQuery, app));
        }
    }
}
