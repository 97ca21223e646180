/*
 * Drives AudioService the way a station screen does. setUp creates the service under Robolectric,
 * takes the service object back through the binder that onBind returns, gives it a two-track
 * playlist and syncs it. Each test sends start-command intents through send, which also idles the
 * main looper so that posted work and broadcasts happen. It then reads the resulting broadcasts
 * through broadcasts, which keeps a cursor (seen) so each call returns only the new ones. Position
 * ticks are moved into positions instead of the returned list, so state assertions are not
 * disturbed by progress updates.
 */
package com.synetix.ssinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The playback service as a station screen drives it: bound, given a playlist, started with actions. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String FOLDER = "Radio132989/radio_playlist_516726_554039_132989";
    private AudioService service;
    private Playlist playlist;
    /**
     * Count of broadcast intents already used by broadcasts(). The shadow keeps every broadcast
     * since setUp, so this index cuts off the ones already seen.
     */
    private int seen;
    /**
     * SEEK_POSITION values from POSITION_CHANGED broadcasts, gathered in arrival order across all
     * calls to broadcasts().
     */
    private final List<Integer> positions = new ArrayList<>();

    @Before
    public void setUp() {
        // The host's part: the player is told what the data sources hold (2 s of audio).
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        AudioService created = Robolectric.buildService(AudioService.class).create().get();
        // The test works with the object handed out by the binder, as a bound client would, not
        // with the created instance directly.
        service = (AudioService) ((ServiceBinder) created.onBind(
                new Intent("com.synetix.ssinter.audio.action.START"))).getService();
        playlist = playlistOf("tone_1.wav", "tone_2.wav");
        service.setPlaylist(playlist);
        service.syncPlaylist();
    }

    private static Playlist playlistOf(String... files) {
        // Titles are always "One" and "Two", descriptions are empty and both types are "file",
        // whatever files are passed. With the single missing.wav these arrays still hold two
        // entries.
        return new PlaylistExpander(FOLDER, FOLDER).setTracks(files, new String[] { "One", "Two" },
                new String[] { "", "" }, new String[] { "file", "file" }).build();
    }

    private void send(String action, int index) {
        Intent intent = new Intent(action, null, RuntimeEnvironment.getApplication(), AudioService.class);
        // -2 means no TRACK_INDEX extra at all. -1 is still sent as an extra, and
        // pauseResumeAndStop uses it to resume after a pause.
        if (index != -2) {
            intent.putExtra("com.synetix.ssinter.extra.TRACK_INDEX", index);
        }
        service.onStartCommand(intent, 0, 1);
        // Idling runs whatever the service posted to the main looper, so its broadcasts are
        // already recorded when the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Broadcasts sent since the last call, as "ACTION:extra" strings. */
    private List<String> broadcasts() {
        List<Intent> all = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        List<String> out = new ArrayList<>();
        for (Intent i : all.subList(seen, all.size())) {
            // Every broadcast must carry CATEGORY_DEFAULT; the intent's own text is the failure
            // message.
            assertEquals(i.toString(), true, i.hasCategory(Intent.CATEGORY_DEFAULT));
            String name = i.getAction().replace("com.synetix.ssinter.broadcast.", "");
            // Position ticks are recorded apart and skipped, so the returned list shows only
            // state, track and text changes.
            if (name.equals("POSITION_CHANGED")) {
                positions.add(i.getIntExtra("com.synetix.ssinter.extra.SEEK_POSITION", -1));
                continue;
            }
            // STATE is preferred over NOW_PLAYING_TEXT. A broadcast with neither, such as
            // TRACK_CHANGED, is listed by its bare name.
            String extra = i.getStringExtra("com.synetix.ssinter.extra.STATE");
            if (extra == null) extra = i.getStringExtra("com.synetix.ssinter.extra.NOW_PLAYING_TEXT");
            out.add(extra == null ? name : name + ":" + extra);
        }
        // Moving the cursor to the end makes the next call see only later broadcasts.
        seen = all.size();
        return out;
    }

    @Test
    public void playFromIndexPreparesThenPlays() {
        send(service.getPlayAction(), 1);
        assertEquals(List.of("STATE_CHANGED:Preparing", "TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED:Two",
                "STATE_CHANGED:Playing"), broadcasts());
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals("Two", service.getNowPlayingText());
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals(PlayerState.Playing, playlist.getPlayerState());
        // One second of looper time gives exactly one POSITION_CHANGED, carrying 1000. The
        // broadcasts() call that follows is there only to move the ticks into positions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        broadcasts();
        assertEquals(List.of(1000), positions);
    }

    @Test
    public void pauseResumeAndStop() {
        send(service.getPlayAction(), 0);
        broadcasts();
        send(service.getPauseAction(), -2);
        assertEquals(List.of("STATE_CHANGED:Paused"), broadcasts());
        send(service.getPlayAction(), -1);
        assertEquals(List.of("STATE_CHANGED:Playing"), broadcasts());
        send(service.getStopAction(), -2);
        assertEquals(List.of("STATE_CHANGED:Stopped"), broadcasts());
        // After stop there is no current track and the position reads -1, not 0.
        assertFalse(service.hasCurrentTrack());
        assertEquals(-1, service.getPosition());
    }

    @Test
    public void nextAndPreviousMoveThroughThePlaylist() {
        send(service.getPlayAction(), 0);
        send(service.getNextAction(), -2);
        assertEquals("Two", service.getCurrentItem().getTitle());
        assertEquals(PlayerState.Playing, service.getState());
        send(service.getPreviousAction(), -2);
        assertEquals("One", service.getCurrentItem().getTitle());
        assertEquals(0, playlist.getCurrentIndex());
    }

    @Test
    public void endOfTrackAdvancesThenStopsAtTheEnd() {
        send(service.getPlayAction(), 0);
        broadcasts();
        // In the first 2100 ms, track "One" ends at 2000 ms and the service moves on to "Two": it
        // prepares it, changes the track and text, and plays again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(List.of("STATE_CHANGED:Preparing", "TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED:Two",
                "STATE_CHANGED:Playing"), broadcasts());
        // In the next 2100 ms, "Two" ends with no track after it, so only a Stopped state follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(List.of("STATE_CHANGED:Stopped"), broadcasts());
    }

    @Test
    public void unplayableTrackSendsError() {
        // A one-file playlist naming an asset that doesn't exist. It is set here without calling
        // syncPlaylist again.
        service.setPlaylist(playlistOf("missing.wav"));
        send(service.getPlayAction(), 0);
        List<Intent> all = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked, so earlier ones such as a Preparing state may come
        // before the ERROR.
        Intent last = all.get(all.size() - 1);
        assertEquals("com.synetix.ssinter.broadcast.ERROR", last.getAction());
        assertNotNull(last.getStringExtra("com.synetix.ssinter.extra.ERROR_MESSAGE"));
        assertSame(PlayerState.Stopped, service.getState());
    }
}
