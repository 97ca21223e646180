/*
 * Shows the current playback position on the Radio132998 screen and keeps itself going. Each run
 * reads the position from the audio service, sets the seek bar if there is one, and shows the
 * formatted time. While the player is playing, it posts radio.progressUpdater again after 1000 ms.
 * With no service, a run does nothing and no repost happens.
 */
package com.synetix.ssinter;

final class RadioProgressRunnable implements Runnable {
    final Radio132998 radio;

    RadioProgressRunnable(Radio132998 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int seekPosition = radio.audioService.getPosition();
                // -1 means no position is known: the time shows 0:00, and the seek bar is still
                // passed -1 as it stands.
                if (seekPosition != -1) {
                    radio.seekBar.setProgress(seekPosition);
                    radio.setCurrentTime(TimeFormatter.format(seekPosition));
                } else {
                    radio.seekBar.setProgress(seekPosition);
                    radio.setCurrentTime("0:00");
                }

                // Reposting only while playing means the one-second loop ends on its own at pause
                // or stop, and the next run must be started from outside.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                }
            } else {
                // Without a seek bar, only the time text is updated, and the
                // repost goes through timeCurrentView.
                int seekPosition = radio.audioService.getPosition();
                if (seekPosition != -1) {
                    radio.setCurrentTime(TimeFormatter.format(seekPosition));
                } else {
                    radio.setCurrentTime("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
                }
            }
        }
    }
}
