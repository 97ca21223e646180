/*
 * Lookup tables that map each enum constant's ordinal to a case number counting from 1, so
 * switches can use the tables. A constant with no entry keeps 0.
 */
package com.synetix.ssinter;

final class EnumSwitchMaps3 {

        // Ordinal lookup tables for switch statements on these enums.
        static final int[] PLAYLIST_STATUS = new int[ PlaylistStatus.values().length ];
        /**
         * Assigned in the static block after PLAYLIST_STATUS has been filled.
         */
        static final int[] PLAYER_STATE;
        static final int[] REPEAT_MODE;


        static {

                // Each entry has its own try, so a constant missing at run time throws
                // NoSuchFieldError; that is caught, the entry is left 0, and the entries after it
                // are still filled.
                try {

                        PLAYLIST_STATUS[ PlaylistStatus.ERROR_SAVING.ordinal() ] = 1;
                } catch (NoSuchFieldError e) {

                        ;
                }

                try {

                        PLAYLIST_STATUS[ PlaylistStatus.ERROR_LOADING.ordinal() ] = 2;
                } catch (NoSuchFieldError e) {

                        ;
                }

                try {

                        PLAYLIST_STATUS[ PlaylistStatus.ERROR_EXPANDING.ordinal() ] = 3;
                } catch (NoSuchFieldError e) {

                        ;
                }

                // Sized from values().length so that every ordinal has a slot; example:
                // PLAYER_STATE[Paused.ordinal()] is 4 whatever position Paused holds.
                PLAYER_STATE = new int[ PlayerState.values().length ];

                try {

                        PLAYER_STATE[ PlayerState.Preparing.ordinal() ] = 1;
                } catch (NoSuchFieldError e) {

                        ;
                }

                try {

                        PLAYER_STATE[ PlayerState.Stopped.ordinal() ] = 2;
                } catch (NoSuchFieldError e) {

                        ;
                }

                try {

                        PLAYER_STATE[ PlayerState.Playing.ordinal() ] = 3;
                } catch (NoSuchFieldError e) {

                        ;
                }

                try {

                        PLAYER_STATE[ PlayerState.Paused.ordinal() ] = 4;
                } catch (NoSuchFieldError e) {

                        ;
                }

                // REPEAT_MODE is filled the same way: OFF is 1, ONE_TRACK is 2, ALL_TRACKS is 3.
                REPEAT_MODE = new int[ RepeatMode.values().length ];

                try {

                        REPEAT_MODE[ RepeatMode.OFF.ordinal() ] = 1;
                } catch (NoSuchFieldError e) {

                        ;
                }

                try {

                        REPEAT_MODE[ RepeatMode.ONE_TRACK.ordinal() ] = 2;
                } catch (NoSuchFieldError e) {

                        ;
                }

                try {

                        REPEAT_MODE[ RepeatMode.ALL_TRACKS.ordinal() ] = 3;
                } catch (NoSuchFieldError e) {

                        ;
                }
        }
}
