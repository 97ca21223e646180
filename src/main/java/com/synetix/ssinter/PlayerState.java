/*
 * Playlist.setPlayerState maps null to Stopped, so a playlist always holds one of these.
 */
package com.synetix.ssinter;

/**
 * State of the AudioService player; names travel as the STATE extra and in preferences.
 */
public enum PlayerState {
    Preparing, Playing, Paused, Stopped
}
