/*
 * Maps each constant's ordinal in three enums to a fixed case number counting from 1, and slots
 * for unlisted constants stay 0. A switch indexes the array by ordinal and branches on these
 * numbers, so reordering enum constants does not change the branch taken; for example,
 * PlayerState.Paused always yields 4. Each store catches NoSuchFieldError, so a constant missing
 * at run time leaves its slot 0 instead of failing class initialization.
 */
package com.synetix.ssinter;

// ordinal lookup tables for switches over the enums
final class EnumSwitchMaps
{
  static final int[] PLAYLIST_STATUS = new int[PlaylistStatus.values().length];
  static final int[] PLAYER_STATE;
  static final int[] REPEAT_MODE;
  static
  {
    try
    {
      PLAYLIST_STATUS[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      PLAYLIST_STATUS[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      PLAYLIST_STATUS[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {}
    PLAYER_STATE = new int[PlayerState.values().length];
    try
    {
      PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError e) {}
    REPEAT_MODE = new int[RepeatMode.values().length];
    try
    {
      REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {}
  }
}
