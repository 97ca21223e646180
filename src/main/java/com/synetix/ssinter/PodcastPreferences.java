/*
 * Reads the player settings from the private shared preferences file named after AudioActivity.
 * Both getters store an enum name as text and turn it back with valueOf, so a stored name that
 * matches no constant throws IllegalArgumentException.
 */
package com.synetix.ssinter;

import android.content.Context;

/**
 * The player settings kept with the screens' other settings (PLAYLIST_MODE, REPEAT_MODE).
 */
final class PodcastPreferences {
    private PodcastPreferences() {
    }

    /** The stored PLAYER_MODE; STREAM when none is stored. */
    static PlayerMode getPlayerMode(Context context) {
        String mode = context.getSharedPreferences("com.synetix.ssinter.AudioActivity", Context.MODE_PRIVATE).getString("PLAYER_MODE", null);
        return mode != null ? PlayerMode.valueOf(mode) : PlayerMode.STREAM;
    }

    /** The stored PLAYLIST_MODE, the one every screen's playlist takes; null when none is stored. */
    static PlaylistMode getPlaylistMode(Context context) {
        String mode = context.getSharedPreferences("com.synetix.ssinter.AudioActivity", Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        return mode != null ? PlaylistMode.valueOf(mode) : null;
    }
}
