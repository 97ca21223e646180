/*
 * Holds ordered AudioItems plus a cursor that next() and previous() move according to playlistMode
 * and repeatMode. In shuffle mode next() draws from tracks that are neither current nor in the
 * history list and pushes the old index onto history; previous() pops it back. Each shuffle round
 * visits every track once before the round ends. PlaylistExpander and PlaylistStore fill the
 * package-private fields directly. No method is synchronized.
 */
package com.synetix.ssinter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A station's tracks and the cursor over them. Made by PlaylistExpander and PlaylistStore; shared
 * by reference between the activity, its playlist manager and AudioService.
 */
public class Playlist {
    String id;
    String name;
    String description;
    String owner;
    PlaylistFillMode fillMode;
    PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    /** creation (expansion) time in ms; kept when the playlist is saved again */
    long timestamp;
    final List<AudioItem> items = new ArrayList<AudioItem>();
    /**
     * -1 means no current track. setCurrentIndex stores any value unchecked, and getItem and
     * getUriAt then return null for an out-of-range value.
     */
    int currentIndex = -1;
    private PlayerState playerState = PlayerState.Stopped;
    /** indexes visited before the current one in shuffle mode, for previous() */
    private final List<Integer> history = new ArrayList<Integer>();
    private final Random random = new Random();

    Playlist() {
    }

    /** Does nothing; stands for the bare static call the screens make before comparing playlists. */
    public static void prepare() {
    }

    /**
     * True when some track of the station's arrays must be fetched at run time: a non-empty file
     * entry whose type is expandable.
     */
    public static boolean isExpandable(Context context, int trackTypesRes, int trackFilesRes) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(trackTypesRes);
        String[] files = resources.getStringArray(trackFilesRes);
        // The loop stops at the shorter array, so extra entries in the longer one are ignored.
        for (int i = 0; (i < types.length) && (i < files.length); i++) {
            if (TrackType.fromId(types[i]).isExpandable() && !TextUtils.isEmpty(files[i])) {
                return true;
            }
        }
        return false;
    }

    /** Same playlist by value (same id), unlike equals, which tests for the same object. */
    public boolean isSameAs(Playlist other) {
        return (other != null) && TextUtils.equals(id, other.id);
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int i) {
        return (i >= 0) && (i < items.size());
    }

    /** The item at i, or null when i is out of range. */
    public AudioItem getItem(int i) {
        return isValidIndex(i) ? items.get(i) : null;
    }

    public String getUriAt(int i) {
        return isValidIndex(i) ? items.get(i).getUri() : null;
    }

    /** -1 when there is no current track. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int i) {
        currentIndex = i;
    }

    public boolean isCurrentIndex(int i) {
        return i == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Matches with AudioItem.isSame rather than equals, and returns the first hit.
            if (AudioItem.isSame(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // TextUtils.equals treats two nulls as equal, so a null uri matches the first item
            // whose uri is null.
            if (TextUtils.equals(items.get(i).getUri(), uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Move to the next track: the following one, or in shuffle mode a random one not yet visited
     * in this round. At the end ALL_TRACKS starts again, OFF and ONE_TRACK stop; ONE_TRACK keeps
     * the track when the end of a track (AUTOMATIC) asks.
     *
     * @return true if the current index now names the track to play, false if it is unchanged
     */
    public boolean next(NavigationType how) {
        if (items.isEmpty()) {
            return false;
        }
        // ONE_TRACK on an AUTOMATIC move keeps the index and returns true, so the same track plays
        // again. A MANUAL move under ONE_TRACK behaves as under OFF.
        if ((repeatMode == RepeatMode.ONE_TRACK) && (how == NavigationType.AUTOMATIC) && isValidIndex(currentIndex)) {
            return true;
        }
        int i;
        if (playlistMode == PlaylistMode.SHUFFLE) {
            i = randomUnvisited();
            // Every track has been visited in this round. Only ALL_TRACKS starts a new round, by
            // clearing the history.
            if (i == -1) {
                if (repeatMode != RepeatMode.ALL_TRACKS) {
                    return false;
                }
                history.clear();
                // With one track, randomUnvisited finds nothing because it excludes the current
                // index, so index 0 is taken directly.
                i = (items.size() == 1) ? 0 : randomUnvisited();
            }
            // After a new round's clear, the old index becomes the first history entry. So
            // previous() can step back over the boundary, and that track is not drawn again in the
            // new round.
            if (currentIndex != -1) {
                history.add(currentIndex);
            }
        } else {
            // With no current track (-1) this starts at 0. Example: three tracks at index 2 give
            // 3, past the end, so OFF returns false and ALL_TRACKS moves to index 0.
            i = currentIndex + 1;
            if (i >= items.size()) {
                if (repeatMode != RepeatMode.ALL_TRACKS) {
                    return false;
                }
                i = 0;
            }
        }
        currentIndex = i;
        return true;
    }

    /**
     * Move to the previous track: the one before, or in shuffle mode the one visited before. At
     * the start ALL_TRACKS goes to the last track, the other modes stop.
     */
    public boolean previous() {
        if (items.isEmpty()) {
            return false;
        }
        int i;
        // With no current track, previous() moves to the first track in every mode.
        if (currentIndex == -1) {
            i = 0;
        } else if ((playlistMode == PlaylistMode.SHUFFLE) && !history.isEmpty()) {
            // remove(int) removes by position, popping the newest entry. previous() pushes
            // nothing, so a later next() draws afresh.
            i = history.remove(history.size() - 1);
        } else {
            // Shuffle with an empty history also falls back to the index before.
            i = currentIndex - 1;
            if (i < 0) {
                if (repeatMode != RepeatMode.ALL_TRACKS) {
                    return false;
                }
                i = items.size() - 1;
            }
        }
        currentIndex = i;
        return true;
    }

    /**
     * Picks uniformly among indexes that are neither current nor in history, or returns -1 when
     * none is left. Example: four tracks, current 2 and history [0] give candidates 1 and 3.
     */
    private int randomUnvisited() {
        List<Integer> candidates = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            if ((i != currentIndex) && !history.contains(i)) {
                candidates.add(i);
            }
        }
        return candidates.isEmpty() ? -1 : candidates.get(random.nextInt(candidates.size()));
    }

    /** Asset folder of the FILE tracks; the playlist name. */
    public String getFolder() {
        return name;
    }

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    public void setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    /** State of the player on this playlist, so the list can mark the playing row; never null. */
    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(PlayerState playerState) {
        this.playerState = (playerState != null) ? playerState : PlayerState.Stopped;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public PlaylistFillMode getFillMode() {
        return fillMode;
    }

    public String getOwner() {
        return owner;
    }
}
