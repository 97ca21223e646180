/*
 * Position loop for Radio133006: reads the bound AudioService position and writes it as text and
 * to the seek bar. It keeps going by reposting radio.progressUpdater while isPlaying() holds, so
 * the chain ends once playback stops, until something posts it again.
 */
package com.synetix.ssinter;

/**
 * Refreshes the position display and reposts itself once a second while playback runs.
 */
final class ProgressUpdateRunnable implements Runnable {
        final Radio133006 radio;

        ProgressUpdateRunnable(Radio133006 owner) {
                radio = owner;
        }

        public final void run() {
                // Without a bound service nothing is shown or reposted, so the loop stops here.
                if (radio.audioService == null)
                        return;
                int pos = radio.audioService.getPosition();
                // -1 means there is no position, so the time text falls back to "0:00".
                radio.setTimeText(pos != -1 ? TimeFormatter.format(pos) : "0:00");
                // With a seek bar it follows and carries the repost; otherwise the time view does.
                if (radio.seekBar != null) {
                        // pos goes to the seek bar unchanged, including -1.
                        radio.seekBar.setProgress(pos);
                        if (radio.audioService.isPlaying())
                                radio.seekBar.postDelayed(radio.progressUpdater, 1000);
                } else if (radio.audioService.isPlaying() && radio.currentTimeView != null) {
                        radio.currentTimeView.postDelayed(radio.progressUpdater, 1000);
                }
        }
}
