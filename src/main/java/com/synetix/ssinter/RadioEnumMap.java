package com.synetix.ssinter;

/**
 * Per-enum tables that turn an ordinal into a fixed case number starting at 1, so a switch keeps
 * its meaning if constants are reordered.
 */
final class RadioEnumMap {
    // Ordinal lookup tables for switches over enums.
    static final int[] $SwitchMap$com$wrld$ssinter$PlaylistStatus;
    static final int[] $SwitchMap$com$wrld$ssinter$PlayerState;
    static final int[] $SwitchMap$com$wrld$ssinter$RepeatMode;

    static {
        // Sized from values(), so every ordinal is in range. Slots not assigned below stay 0,
        // which matches no case.
        $SwitchMap$com$wrld$ssinter$PlaylistStatus = new int[PlaylistStatus.values().length];

        try {
            // NoSuchFieldError is swallowed so that a constant removed from the enum leaves its
            // slot at 0 instead of failing class initialisation.
            $SwitchMap$com$wrld$ssinter$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError nofield1) {
        }

        try {
            $SwitchMap$com$wrld$ssinter$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError nofield2) {
        }

        try {
            $SwitchMap$com$wrld$ssinter$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError nofield3) {
        }

        $SwitchMap$com$wrld$ssinter$PlayerState = new int[PlayerState.values().length];

        try {
            $SwitchMap$com$wrld$ssinter$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError nofield4) {
        }

        try {
            $SwitchMap$com$wrld$ssinter$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError nofield5) {
        }

        try {
            $SwitchMap$com$wrld$ssinter$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError nofield6) {
        }

        try {
            $SwitchMap$com$wrld$ssinter$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError nofield7) {
        }

        $SwitchMap$com$wrld$ssinter$RepeatMode = new int[RepeatMode.values().length];

        try {
            $SwitchMap$com$wrld$ssinter$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError nofield8) {
        }

        try {
            $SwitchMap$com$wrld$ssinter$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError nofield9) {
        }

        try {
            $SwitchMap$com$wrld$ssinter$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError nofield10) {
        }

    }
}
