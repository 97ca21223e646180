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
        String mode = context.getSharedPreferences("com.synetix.ssinter.AudioActivity", 0).getString("PLAYER_MODE", null);
        return mode != null ? PlayerMode.valueOf(mode) : PlayerMode.STREAM;
    }
}
