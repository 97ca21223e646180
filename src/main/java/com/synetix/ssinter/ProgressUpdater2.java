/*
 * Works on a Radio132992 view. Each run reads the position once, sets the seek bar when present
 * and the formatted time text, and shows -1 as 0:00; with no bound service nothing happens and
 * nothing is reposted.
 */
package com.synetix.ssinter;

/*
 * Updates the seek bar and the playback time and schedules 
 * itself again every second while audio is playing.
 */

final class ProgressUpdater2 implements Runnable {

  ProgressUpdater2(Radio132992 parent)
  {
    radio = parent;
  }
  final Radio132992 radio;
  public final void run()
  {
    if (radio.audioService != null)
    {
      if (radio.seekBar != null)
      {
        int position = radio.audioService.getPosition();
        if (position != -1)
        {
          radio.seekBar.setProgress(position);
          radio.setTimeText(TimeFormatter.format(position));
        }
        else
        {
          radio.seekBar.setProgress(position);
          radio.setTimeText("0:00");
        }
        if (radio.audioService.isPlaying()) {
          // Posting through the seek bar, or through the time view when there is no seek bar,
          // keeps the next run on the UI thread.
          radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
        }
      } else {
        int position = radio.audioService.getPosition();
        if (position != -1) {
          radio.setTimeText(TimeFormatter.format(position));
        } else {
          radio.setTimeText("0:00");
        }
        if (radio.audioService.isPlaying()) {
          radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
        }
      }
    }
  }
}
