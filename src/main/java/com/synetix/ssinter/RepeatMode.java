/*
 * Declaration order fixes each constant's ordinal and its position in values().
 */
package com.synetix.ssinter;

/**
 * What Playlist.next()/previous() do at the ends of the list and after a track.
 */
public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
