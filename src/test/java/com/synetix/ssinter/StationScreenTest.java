/*
 * Drives each station screen as a user would: it starts the screen from its launcher intent, then
 * presses its buttons, rows and menu items while checking the views and AudioService's state.
 * Service starts are not run on their own, so pump keeps taking the next started intent and
 * running it. It hands each intent either to the single AudioService created in setUp or to a
 * newly built playlist manager, whose onHandleIntent runs inline. Binding to AudioService returns
 * that same instance's binder, so the screen and the test share one player. Background lookups
 * post to the main looper, which waitFor and later idle, and the stubs' StationServer supplies the
 * tracks for expandable stations.
 */
package com.synetix.ssinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.synetix.ssinter.stubs.StationServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs of each station screen, run through the screen's own code as its launcher entry starts
 * it, with AudioService, the station's playlist manager and the stubs' StationServer behind it.
 * A station joins by adding its class to STATIONS.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StationScreenTest {
    /**
     * Each class here is one run of every test, named after the class.
     */
    static final List<Class<? extends SherlockListActivity>> STATIONS = List.of(Radio132989.class, Radio132995.class, Radio132992.class, Radio133004.class, Radio132998.class, Radio133002.class, Radio133000.class, Radio132996.class, Radio133006.class, Radio133019.class);

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> stations() {
        List<Object[]> list = new ArrayList<>();
        for (Class<?> c : STATIONS) {
            list.add(new Object[] { c });
        }
        return list;
    }

    private final Class<? extends SherlockListActivity> station;
    private Application app;
    private StationServer server;
    private ServiceController<AudioService> audio;
    private ActivityController<? extends SherlockListActivity> controller;
    private SherlockListActivity a;
    /**
     * Whether this station's arrays hold a playlist entry. Expandable screens have a refresh item
     * and load their list behind its spinner.
     */
    private boolean expandable;

    public StationScreenTest(Class<? extends SherlockListActivity> station) {
        this.station = station;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = startServer();
        // The host's part: the player is told what the data sources hold (2 s of audio).
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        audio = Robolectric.buildService(AudioService.class).create();
        // Binding to AudioService hands the screen the binder of the instance created above, so
        // the screen and the test see the same service state.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                audio.get().onBind(null));
        expandable = Playlist.isExpandable(app, array("types"), array("files"));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, station);
        // setup takes the activity through create, start, resume and visible, and pump then runs
        // the services the screen started.
        controller = Robolectric.buildActivity(station, launcher).setup();
        a = controller.get();
        pump();
    }

    private static StationServer startServer() throws InterruptedException {
        // Retries every 100 ms; after 600 retries, about a minute, the exception for the busy port
        // is thrown.
        for (int i = 0; ; i++) {
            try {
                return StationServer.start();
            } catch (IllegalStateException busy) {
                // another test run on this machine holds the port for a while
                if (i == 600) {
                    throw busy;
                }
                Thread.sleep(100);
            }
        }
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private int array(String name) {
        // Array names come from the class's simple name, for example Radio132989_track_files.
        return app.getResources().getIdentifier(station.getSimpleName() + "_track_" + name, "array", app.getPackageName());
    }

    /** Runs what the screen started (AudioService and playlist manager intents) and idles the main looper. */
    private void pump() throws Exception {
        // The bound of 50 rounds catches a screen that keeps starting services without end.
        for (int guard = 0; guard < 50; guard++) {
            if (!step()) {
                return;
            }
        }
        throw new AssertionError("the screen keeps starting services");
    }

    /** Idles the main looper and runs the next service intent the screen started, if any. */
    private boolean step() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService takes the intent off the queue, so each one is run only once.
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) {
            return false;
        }
        String name = intent.getComponent().getClassName();
        if (name.equals(AudioService.class.getName())) {
            // Every AudioService command goes to the one running instance, as it does on a device
            // once the service has started.
            audio.get().onStartCommand(intent, 0, 1);
        } else if (name.endsWith("_PlaylistManager")) {
            Class<?> manager = Class.forName(name);
            // A new manager instance is built for each intent and its onHandleIntent runs on this
            // thread.
            Object service = Robolectric.buildService(manager.asSubclass(android.app.Service.class), intent).create().get();
            Method handle = manager.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, intent);
        }
        // Idling again lets the screen react to the replies and player broadcasts before the next
        // round.
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Idles the main looper until the condition holds (background tasks post their results there). */
    private void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 500 rounds of 10 ms, about five seconds of real time, for work done off the main
        // thread such as the HTTP lookups.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private void later(long millis) throws Exception {
        // Moves the main looper's clock forward, which fires timed callbacks such as position
        // updates and track ends, then runs what they started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        pump();
    }

    private View view(int id) {
        return a.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private AudioItem row(int position) {
        return (AudioItem) a.getListView().getAdapter().getItem(position);
    }

    private void click(int id) throws Exception {
        assertTrue(view(id).performClick());
        pump();
    }

    private void tap(int position) throws Exception {
        ListView list = a.getListView();
        // getChildAt takes an index among the visible children, so the position is offset by the
        // first visible one.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        pump();
    }

    private boolean playing(int id) {
        // Exactly one of pause and play is visible, and the other must be GONE, not merely
        // invisible.
        return view(R.id.pause).getVisibility() == (id == R.id.pause ? View.VISIBLE : View.GONE)
                && view(R.id.play).getVisibility() == (id == R.id.play ? View.VISIBLE : View.GONE);
    }

    private RoboMenu optionsMenu() {
        RoboMenu menu = new RoboMenu(a);
        // The options menu is built into a RoboMenu through the screen's panel hook, and
        // selections go back through onMenuItemSelected.
        assertTrue(a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
        return menu;
    }

    private void select(RoboMenu menu, int id) throws Exception {
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
        pump();
    }

    /** Long press on a row: builds the context menu with a real AdapterContextMenuInfo and finds the titled item. */
    private MenuItem contextItem(int position, int titleRes) {
        RoboMenu items = new RoboMenu(a);
        // The proxy returns itself for methods that ContextMenu declares, such as the chaining
        // header setters. It passes every Menu method on to the RoboMenu, so the items the screen
        // adds land in items.
        ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(),
                new Class<?>[] { ContextMenu.class },
                (proxy, m, args) -> m.getDeclaringClass() == ContextMenu.class ? proxy : m.invoke(items, args));
        ListView list = a.getListView();
        // The menu info always names the first child view but carries the requested position and
        // id, so positions past the end of the list can be tried.
        a.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list.getChildAt(0), position, position));
        // Items are looked up by title; null means the screen added no item with that title.
        return items.findMenuItem(a.getString(titleRes));
    }

    private void pick(MenuItem contextItem) throws Exception {
        a.onContextItemSelected(contextItem);
        pump();
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private boolean infoShowing() {
        Dialog d = dialog();
        // The info dialog is a shown AlertDialog that is not the ProgressDialog shown while the
        // lookup runs.
        return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
    }

    private String dialogText(int id) {
        TextView view = dialog().findViewById(id);
        // A hidden text view reads as null, so absent metadata can be told apart from empty text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void opensFromLauncherWithControlsAndTrackList() {
        List<String> launchers = new ArrayList<>();
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0)) {
            launchers.add(info.activityInfo.name);
        }
        // The station must be among this package's launcher entries.
        assertTrue(launchers.contains(station.getName()));
        assertNotNull(a.getSupportActionBar());
        // the volume keys control the music stream
        assertEquals(AudioManager.STREAM_MUSIC, a.getVolumeControlStream());
        for (int id : new int[] { R.id.play, R.id.stop, R.id.prev, R.id.next, R.id.seekbar }) {
            assertEquals(View.VISIBLE, view(id).getVisibility());
        }
        assertTrue(playing(R.id.play));
        assertEquals("0:00", text(R.id.time_current));
        List<String> expected = new ArrayList<>();
        String[] titles = app.getResources().getStringArray(array("titles"));
        String[] types = app.getResources().getStringArray(array("types"));
        String[] files = app.getResources().getStringArray(array("files"));
        for (int i = 0; i < files.length; i++) {
            // An expandable row is replaced by the three tracks the server lists, titled with the
            // digits after "Radio" in the class name.
            if (TrackType.fromId(types[i]).isExpandable()) {
                // the station server lists two tones and the live stream in each station playlist
                String n = station.getSimpleName().substring(5);
                expected.addAll(List.of("Radio " + n + " tone 1", "Radio " + n + " tone 2", "Radio " + n + " live"));
            } else {
                expected.add(titles[i]);
            }
        }
        ListView list = a.getListView();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(row(i).getTitle());
        }
        assertEquals(expected, shown);
        // The first row's view shows the first title in android.R.id.text1.
        assertEquals(expected.get(0), ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void firstOpenBuildsTheListAtOnceOrExpandsItBehindTheSpinner() throws Exception {
        // The screen from setUp is torn down and its saved playlist deleted, so the next launch
        // finds no file.
        controller.pause().stop().destroy();
        pump();
        app.deleteFile(station.getSimpleName() + "_playlist.json");
        controller = Robolectric.buildActivity(station,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, station)).setup();
        a = controller.get();
        RoboMenu menu = optionsMenu();
        // Without a playlist entry the list is filled at once from the arrays, and there is no
        // refresh item.
        if (!expandable) {
            assertTrue(a.getListView().getAdapter().getCount() > 0);
            assertNull(menu.findItem(R.id.refresh));
            return;
        }
        // the saved playlist is missing, so the manager expands it from the station server
        assertTrue(step());
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        assertEquals(0, a.getListView().getCount());
        pump();
        assertNull(menu.findItem(R.id.refresh).getActionView());
        assertTrue(a.getListView().getCount() > 0);
    }

    @Test
    public void tappingRowPlaysItAndFollowsTitleTimeAndProgress() throws Exception {
        // Row 1 is tapped so that the played title is not simply the first row's.
        tap(1);
        assertEquals(PlayerState.Playing, audio.get().getState());
        assertEquals(row(1).getTitle(), audio.get().getNowPlayingText());
        assertEquals(row(1).getTitle(), text(R.id.track_title));
        assertTrue(playing(R.id.pause));
        // back from the home screen mid-track, the bar follows the track again
        controller.pause().stop();
        controller.start().resume();
        // One second after the screen resumes, the clock reads 0:01 and the bar sits between 1000
        // and 1099.
        later(1000);
        assertEquals("0:01", text(R.id.time_current));
        int progress = ((SeekBar) view(R.id.seekbar)).getProgress();
        assertTrue(progress >= 1000 && progress < 1100);
    }

    @Test
    public void tappedRowStopsAtItsEndButPlayAfterStopMovesOn() throws Exception {
        tap(0);
        // A tapped row plays only itself: after its 2000 ms the player stops instead of moving on
        // to the next row.
        later(2100);
        assertEquals(PlayerState.Stopped, audio.get().getState());
        tap(0);
        click(R.id.stop);
        // Play after stop goes on in sequence, so 2100 ms later the second row is playing.
        click(R.id.play);
        later(2100);
        assertEquals(PlayerState.Playing, audio.get().getState());
        assertEquals(row(1).getTitle(), audio.get().getNowPlayingText());
    }

    @Test
    public void playPauseStopButtonsAndStopItem() throws Exception {
        click(R.id.play);
        assertEquals(PlayerState.Playing, audio.get().getState());
        assertTrue(playing(R.id.pause));
        click(R.id.pause);
        assertEquals(PlayerState.Paused, audio.get().getState());
        assertTrue(playing(R.id.play));
        // the elapsed time blinks while paused
        boolean hidden = false;
        // Four 250 ms steps span one second, and the time view must be hidden at least once during
        // them.
        for (int i = 0; i < 4; i++) {
            later(250);
            hidden |= view(R.id.time_current).getVisibility() != View.VISIBLE;
        }
        assertTrue(hidden);
        click(R.id.play);
        assertEquals(PlayerState.Playing, audio.get().getState());
        assertEquals(View.VISIBLE, view(R.id.time_current).getVisibility());
        later(500);
        // Stop clears the title, the time and the bar.
        click(R.id.stop);
        assertEquals(PlayerState.Stopped, audio.get().getState());
        assertTrue(playing(R.id.play));
        assertEquals("", text(R.id.track_title));
        assertEquals("0:00", text(R.id.time_current));
        assertEquals(0, ((SeekBar) view(R.id.seekbar)).getProgress());
        tap(0);
        assertEquals(PlayerState.Playing, audio.get().getState());
        // The stop item in the options menu stops playback just as the button does.
        select(optionsMenu(), R.id.stop);
        assertEquals(PlayerState.Stopped, audio.get().getState());
    }

    @Test
    public void previousAndNextButtons() throws Exception {
        tap(0);
        click(R.id.next);
        assertEquals(row(1).getTitle(), text(R.id.track_title));
        assertEquals(PlayerState.Playing, audio.get().getState());
        click(R.id.prev);
        assertEquals(row(0).getTitle(), text(R.id.track_title));
        assertEquals(PlayerState.Playing, audio.get().getState());
    }

    @Test
    public void shuffleAndRepeatItemsAndBoxes() throws Exception {
        RoboMenu menu = optionsMenu();
        // The shuffle menu items set the mode directly.
        select(menu, R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, audio.get().getPlaylistMode());
        select(menu, R.id.shuffle_mode_off);
        assertEquals(PlaylistMode.SEQUENTIAL, audio.get().getPlaylistMode());
        // Each click on the shuffle box flips the mode, from off to on and back, and shows a toast
        // for the new state.
        for (Object[] c : new Object[][] { { PlaylistMode.SHUFFLE, R.string.audio_shuffle_is_on },
                { PlaylistMode.SEQUENTIAL, R.string.audio_shuffle_is_off } }) {
            click(R.id.indicator_shuffle_box);
            assertEquals(c[0], audio.get().getPlaylistMode());
            assertEquals(a.getString((Integer) c[1]), ShadowToast.getTextOfLatestToast());
        }
        // Each repeat item sets its mode directly, ending with OFF.
        for (Object[] c : new Object[][] { { R.id.repeat_mode_all, RepeatMode.ALL_TRACKS },
                { R.id.repeat_mode_single, RepeatMode.ONE_TRACK }, { R.id.repeat_mode_off, RepeatMode.OFF } }) {
            select(menu, (Integer) c[0]);
            assertEquals(c[1], audio.get().getPlaylist().getRepeatMode());
        }
        // Starting from OFF, the repeat box cycles through ONE_TRACK, ALL_TRACKS and back to OFF,
        // showing a toast at each step.
        for (Object[] c : new Object[][] { { RepeatMode.ONE_TRACK, R.string.repeating_current_song },
                { RepeatMode.ALL_TRACKS, R.string.repeating_all_songs }, { RepeatMode.OFF, R.string.repeat_is_off } }) {
            click(R.id.indicator_repeat_box);
            assertEquals(c[0], audio.get().getPlaylist().getRepeatMode());
            assertEquals(a.getString((Integer) c[1]), ShadowToast.getTextOfLatestToast());
        }
        // the saved shuffle mode is taken by the playlist of a screen opened later
        click(R.id.indicator_shuffle_box);
        // Shuffle is now on. The screen is destroyed and a new one launched to see whether the new
        // playlist picks the mode up.
        controller.pause().stop().destroy();
        pump();
        controller = Robolectric.buildActivity(station,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, station)).setup();
        a = controller.get();
        pump();
        // Reads the new screen's playlist field by reflection.
        Field playlist = station.getDeclaredField("playlist");
        playlist.setAccessible(true);
        assertEquals(PlaylistMode.SHUFFLE, ((Playlist) playlist.get(a)).getPlaylistMode());
    }

    @Test
    public void refreshExpandsAgainOrIsAbsent() throws Exception {
        RoboMenu menu = optionsMenu();
        if (!expandable) {
            assertNull(menu.findItem(R.id.refresh));
            return;
        }
        int rows = a.getListView().getAdapter().getCount();
        // Selecting without pump shows the spinner first. After pump it is gone and the row count
        // is unchanged, because the server lists the same tracks again.
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.refresh));
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        pump();
        assertNull(menu.findItem(R.id.refresh).getActionView());
        assertEquals(rows, a.getListView().getAdapter().getCount());
    }

    @Test
    public void shareSendsTrackText() throws Exception {
        pick(contextItem(0, R.string.audio_context_menu_share));
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text is the listening_to string with the title, followed by a space and the
        // URI when the item shows its URI.
        String expected = a.getString(R.string.listening_to, row(0).getTitle());
        if (row(0).showsUri()) {
            expected += " " + row(0).getUri();
        }
        assertEquals(expected, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void trackInfoForEveryRowAndCancel() throws Exception {
        // Each row is opened in turn: a progress dialog shows first, then the info dialog once the
        // lookup posts back.
        for (int i = 0; i < a.getListView().getAdapter().getCount(); i++) {
            AudioItem item = row(i);
            a.onContextItemSelected(contextItem(i, R.string.audio_context_menu_track_info));
            assertTrue(dialog() instanceof ProgressDialog && dialog().isShowing());
            waitFor(this::infoShowing);
            // Live streams add the server's song line under the title and a status line starting
            // with the online text; other items show no status line.
            if (item.getType().isLiveStream()) {
                assertEquals(item.getTitle() + "\n\nStation tone 440 Hz", dialogText(R.id.title_text));
                assertTrue(dialogText(R.id.shoutcast_text).startsWith(a.getString(R.string.metadata_status_online)));
            } else {
                assertEquals(item.getTitle(), dialogText(R.id.title_text));
                assertNull(dialogText(R.id.shoutcast_text));
            }
            String description = item.getDescription();
            // An empty or missing description leaves the description view hidden.
            assertEquals(description == null || description.isEmpty() ? null : description, dialogText(R.id.description_text));
            // button1 is the dialog's positive button, and pressing it dismisses the dialog.
            dialog().findViewById(android.R.id.button1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog().isShowing());
            // Android prepares a managed dialog on every showDialog; Robolectric only when it creates one
            a.removeDialog(2);
        }
        // cancelling: the lookup is held back until the cancel has been handled
        List<Runnable> lookups = new ArrayList<>();
        // Lookups are queued instead of run, so the cancel is handled before any of them.
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        a.onContextItemSelected(contextItem(0, R.string.audio_context_menu_track_info));
        Dialog progress = dialog();
        progress.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        // Running the lookup after the cancel must open no info dialog; the latest dialog is still
        // the cancelled progress one.
        lookups.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(progress, dialog());
    }

    @Test
    public void gotoCurrentTrackSaysThereIsNone() throws Exception {
        // Even with a track playing, this item shows the no_current_track toast.
        tap(0);
        select(optionsMenu(), R.id.goto_current_track);
        assertEquals(a.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appWideAboutItemShowsDialogZero() throws Exception {
        // The about item opens the dialog titled with the app's name and version.
        select(optionsMenu(), R.id.about);
        assertTrue(dialog().isShowing());
        assertEquals("Stations 1.0", shadowOf((AlertDialog) dialog()).getTitle().toString());
    }

    /**
     * A screen 300dp high makes the list scroll, so there is a first visible position for
     * recreation to keep.
     */
    @Test
    @Config(qualifiers = "w320dp-h300dp")
    public void recreationKeepsListPositionTitleAndPendingTrackInfo() throws Exception {
        tap(1);
        ListView list = a.getListView();
        // Selecting row 2 scrolls the short list so that its first visible row is past 0.
        list.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        int first = list.getFirstVisiblePosition();
        assertTrue(first > 0);
        List<Runnable> lookups = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        int bundled = 0;
        // The first asset row is the one whose info lookup is left pending.
        while (!row(bundled).isAsset()) {
            bundled++;
        }
        a.onContextItemSelected(contextItem(bundled, R.string.audio_context_menu_track_info));
        String title = row(bundled).getTitle();
        // recreate saves and restores the screen while the lookup is still held back, so it can
        // only finish for the new screen.
        controller.recreate();
        a = controller.get();
        // Android restores the managed progress dialog and prepares it before an expandable
        // playlist is loaded again; Robolectric keeps no managed dialogs
        a.showDialog(3);
        pump();
        // The restored screen keeps its scroll position and the title of the playing track.
        assertEquals(first, a.getListView().getFirstVisiblePosition());
        assertEquals(row(1).getTitle(), text(R.id.track_title));
        lookups.forEach(Runnable::run);
        waitFor(this::infoShowing);
        // The held lookup's result shows in the new screen's info dialog, with the title of the
        // row that was picked.
        assertEquals(title, dialogText(R.id.title_text));
    }

    @Test
    public void trackInfoOnRowWithNoItemIsIgnored() throws Exception {
        int past = a.getListView().getAdapter().getCount();
        // No item is offered for a position past the last row.
        assertNull(contextItem(past, R.string.audio_context_menu_track_info));
        // an item offered while the row existed, chosen after the list shrank
        MenuItem item = contextItem(past - 1, R.string.audio_context_menu_track_info);
        ((org.robolectric.fakes.RoboMenuItem) item).setItemId(past);
        // The item's id now carries a position past the end. Picking it opens no dialog and
        // playback does not start.
        pick(item);
        assertNull(dialog());
        assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
    }
}
