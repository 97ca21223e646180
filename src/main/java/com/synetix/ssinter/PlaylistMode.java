/*
 * SHUFFLE draws unvisited tracks at random and keeps a history that previous() walks back.
 */
package com.synetix.ssinter;

/**
 * Order in which Playlist.next() moves through the tracks.
 */
public enum PlaylistMode {
    SEQUENTIAL, SHUFFLE
}
