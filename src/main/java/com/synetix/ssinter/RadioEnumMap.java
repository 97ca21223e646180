/*
 * Fills three int tables once, when the class loads; each is indexed by an enum constant's ordinal
 * and holds a small case number. Listed constants get 1 to 3, or 1 to 4 for PlayerState; every
 * other constant reads 0. For example, PLAYER_STATE[PlayerState.Paused.ordinal()] holds 4 wherever
 * Paused sits in the enum. Because the lookup is by ordinal, a reordered enum still maps each
 * constant to its own number.
 */
package com.synetix.ssinter;

final class RadioEnumMap {
    // Ordinal lookup tables for switches over enums.
    static final int[] PLAYLIST_STATUS;
    static final int[] PLAYER_STATE;
    static final int[] REPEAT_MODE;

    static {
        // The length equals the constant count, so every ordinal is a valid index, and Java's zero
        // fill marks unlisted constants as 0.
        PLAYLIST_STATUS = new int[PlaylistStatus.values().length];

        try {
            // Each store has its own try. If a constant is missing at run time, the
            // NoSuchFieldError leaves only that slot at 0 while the other entries and the class
            // initialisation still go through.
            PLAYLIST_STATUS[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        // Only Preparing, Stopped, Playing and Paused get numbers; any other PlayerState constant
        // stays 0.
        PLAYER_STATE = new int[PlayerState.values().length];

        try {
            PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }

        // The RepeatMode entries run in the order OFF, ONE_TRACK, ALL_TRACKS and are numbered 1 to
        // 3 in that order.
        REPEAT_MODE = new int[RepeatMode.values().length];

        try {
            REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

    }
}
