package com.synetix.ssinter;

/**
 * Maps enum ordinals to fixed case numbers starting at 1, so switches on these enums keep working
 * if the constants are reordered.
 */
final class EnumSwitchMaps3 {

        // Ordinal lookup tables for switch statements on these enums.
        static final int[] $SwitchMap$com$wrld$ssinter$PlaylistResult = new int[ PlaylistStatus.values().length ];
        static final int[] $SwitchMap$com$wrld$ssinter$PlayerState;
        static final int[] $SwitchMap$com$wrld$ssinter$RepeatMode;


        static {

                // Each entry is guarded on its own. If a constant no longer exists, only its slot
                // stays 0, and class initialization still succeeds.
                try {

                        $SwitchMap$com$wrld$ssinter$PlaylistResult[ PlaylistStatus.ERROR_SAVING.ordinal() ] = 1;
                } catch (NoSuchFieldError e) {

                        ;
                }

                try {

                        $SwitchMap$com$wrld$ssinter$PlaylistResult[ PlaylistStatus.ERROR_LOADING.ordinal() ] = 2;
                } catch (NoSuchFieldError e) {

                        ;
                }

                try {

                        $SwitchMap$com$wrld$ssinter$PlaylistResult[ PlaylistStatus.ERROR_EXPANDING.ordinal() ] = 3;
                } catch (NoSuchFieldError e) {

                        ;
                }

                // Sized from values(), so every ordinal has a slot. Slots never assigned read 0
                // and match no numbered case.
                $SwitchMap$com$wrld$ssinter$PlayerState = new int[ PlayerState.values().length ];

                try {

                        $SwitchMap$com$wrld$ssinter$PlayerState[ PlayerState.Preparing.ordinal() ] = 1;
                } catch (NoSuchFieldError e) {

                        ;
                }

                try {

                        $SwitchMap$com$wrld$ssinter$PlayerState[ PlayerState.Stopped.ordinal() ] = 2;
                } catch (NoSuchFieldError e) {

                        ;
                }

                try {

                        $SwitchMap$com$wrld$ssinter$PlayerState[ PlayerState.Playing.ordinal() ] = 3;
                } catch (NoSuchFieldError e) {

                        ;
                }

                try {

                        $SwitchMap$com$wrld$ssinter$PlayerState[ PlayerState.Paused.ordinal() ] = 4;
                } catch (NoSuchFieldError e) {

                        ;
                }

                $SwitchMap$com$wrld$ssinter$RepeatMode = new int[ RepeatMode.values().length ];

                try {

                        $SwitchMap$com$wrld$ssinter$RepeatMode[ RepeatMode.OFF.ordinal() ] = 1;
                } catch (NoSuchFieldError e) {

                        ;
                }

                try {

                        $SwitchMap$com$wrld$ssinter$RepeatMode[ RepeatMode.ONE_TRACK.ordinal() ] = 2;
                } catch (NoSuchFieldError e) {

                        ;
                }

                try {

                        $SwitchMap$com$wrld$ssinter$RepeatMode[ RepeatMode.ALL_TRACKS.ordinal() ] = 3;
                } catch (NoSuchFieldError e) {

                        ;
                }
        }
}
