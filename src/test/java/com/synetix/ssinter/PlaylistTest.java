/*
 * Checks Playlist's navigation rules and the expandability check that runs on the stations'
 * resource arrays. The rules cover next and previous under each repeat mode, and shuffle order
 * with its history. Playlists are built through PlaylistExpander from generated file names. The
 * tests then move through them and assert both the boolean result and the index left behind.
 */
package com.synetix.ssinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The Playlist rules the screens, the managers and the player rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Files, titles and descriptions all use the same generated names, tone_0.wav upward, and the
     * types array is null.
     */
    private Playlist playlist(int size, PlaylistMode mode, RepeatMode repeat) {
        String[] files = new String[size];
        for (int i = 0; i < size; i++) {
            files[i] = "tone_" + i + ".wav";
        }
        return new PlaylistExpander(app).setName("test").setPlaylistMode(mode).setRepeatMode(repeat)
                .setTracks(files, files, files, null).build();
    }

    @Test
    public void nextAndPreviousAtTheEndsFollowTheRepeatMode() {
        Playlist p = playlist(3, PlaylistMode.SEQUENTIAL, RepeatMode.OFF);
        // The first next on a new playlist lands on index 0.
        assertTrue(p.next(NavigationType.MANUAL));
        assertEquals(0, p.getCurrentIndex());
        p.setCurrentIndex(2);
        // With repeat off, next at the last index and previous at the first both fail and leave
        // the index where it was.
        assertFalse(p.next(NavigationType.AUTOMATIC));
        assertEquals(2, p.getCurrentIndex());
        p.setCurrentIndex(0);
        assertFalse(p.previous());
        assertEquals(0, p.getCurrentIndex());

        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        // ALL_TRACKS wraps both ways: previous from 0 goes to 2, and next from 2 goes to 0.
        assertTrue(p.previous());
        assertEquals(2, p.getCurrentIndex());
        assertTrue(p.next(NavigationType.AUTOMATIC));
        assertEquals(0, p.getCurrentIndex());

        p.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK repeats only on AUTOMATIC navigation. A MANUAL next moves on, but it still
        // stops at the last index as with OFF.
        assertTrue(p.next(NavigationType.AUTOMATIC));
        assertEquals(0, p.getCurrentIndex());
        assertTrue(p.next(NavigationType.MANUAL));
        assertEquals(1, p.getCurrentIndex());
        p.setCurrentIndex(2);
        assertFalse(p.next(NavigationType.MANUAL));
        assertEquals(2, p.getCurrentIndex());
    }

    @Test
    public void shuffleVisitsEveryTrackOnceAndStepsBack() {
        Playlist p = playlist(4, PlaylistMode.SHUFFLE, RepeatMode.OFF);
        List<Integer> visited = new ArrayList<Integer>();
        // With repeat off, shuffle stops once every track has been played; for four tracks that is
        // four steps, each index once.
        while (p.next(NavigationType.AUTOMATIC)) {
            visited.add(p.getCurrentIndex());
        }
        assertEquals(4, visited.size());
        assertEquals(4, new HashSet<Integer>(visited).size());
        // previous walks back through the order just played, from the fourth visited index to the
        // third, second and first.
        for (int i = 2; i >= 0; i--) {
            assertTrue(p.previous());
            assertEquals(visited.get(i).intValue(), p.getCurrentIndex());
        }

        // With ALL_TRACKS, shuffle never runs out: five steps over two tracks all succeed.
        Playlist all = playlist(2, PlaylistMode.SHUFFLE, RepeatMode.ALL_TRACKS);
        for (int i = 0; i < 5; i++) {
            assertTrue(all.next(NavigationType.AUTOMATIC));
        }
    }

    @Test
    public void onlyStationsWithAPlaylistEntryAreExpandable() {
        for (String n : "132989 132992 132995 132996 132998 133000 133002 133004 133006 133019".split(" ")) {
            int types = app.getResources().getIdentifier("Radio" + n + "_track_types", "array", app.getPackageName());
            int files = app.getResources().getIdentifier("Radio" + n + "_track_files", "array", app.getPackageName());
            // isExpandable must agree with EXPANDABLE for every station, which ties the two tests'
            // lists together.
            assertEquals(n, PlaylistManagerTest.EXPANDABLE.contains(n), Playlist.isExpandable(app, types, files));
        }
    }
}
