package com.synetix.ssinter;

// ordinal lookup tables for switches over the enums
final class EnumSwitchMaps2
{
  /**
   * Indexed by ordinal; only the three error states get case numbers 1 to 3, every other status
   * stays 0.
   */
  static final int[] $SwitchMap$com$wrld$ssinter$PlaylistStatus = new int[PlaylistStatus.values().length];
  static final int[] $SwitchMap$com$wrld$ssinter$PlayerState;
  static final int[] $SwitchMap$com$wrld$ssinter$RepeatMode;
  static
  {
    // A constant missing from the enum at run time throws NoSuchFieldError; catching it leaves its
    // slot 0 instead of failing class initialization.
    try
    {
      $SwitchMap$com$wrld$ssinter$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$wrld$ssinter$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$wrld$ssinter$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {}
    // Sized from values() so every ordinal has a slot; Preparing, Stopped, Playing and Paused map
    // to 1 to 4.
    $SwitchMap$com$wrld$ssinter$PlayerState = new int[PlayerState.values().length];
    try
    {
      $SwitchMap$com$wrld$ssinter$PlayerState[PlayerState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$wrld$ssinter$PlayerState[PlayerState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$wrld$ssinter$PlayerState[PlayerState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$wrld$ssinter$PlayerState[PlayerState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError e) {}
    // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
    $SwitchMap$com$wrld$ssinter$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$com$wrld$ssinter$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$wrld$ssinter$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$wrld$ssinter$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {}
  }
}
