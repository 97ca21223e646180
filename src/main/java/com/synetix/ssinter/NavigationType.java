/*
 * Only RepeatMode.ONE_TRACK tells the two apart; it replays the current track on AUTOMATIC.
 */
package com.synetix.ssinter;

/**
 * Who asks Playlist.next() to move: the user (MANUAL) or the end of a track (AUTOMATIC).
 */
public enum NavigationType {
    MANUAL, AUTOMATIC
}
