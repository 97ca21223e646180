/*
 * Refreshes Radio133004's elapsed time from the player and, if there is one, the seek bar. While
 * the player is playing it posts positionUpdater again one second later, giving a per-second loop.
 */
package com.synetix.ssinter;

final class ProgressRunnable2 implements Runnable {
        final Radio133004 radio;


        ProgressRunnable2( Radio133004 owner ) {

                radio = owner;
        }

        public final void run() {


                // With no player service nothing is shown and nothing is rescheduled, so the loop
                // stops.
                if (radio.audioService != null) {

                        // Update seek bar position if present.
                        if (radio.seekBar != null) {

                                int pos = radio.audioService.getPosition();

                                // A position of -1 shows "0:00"; any other position is formatted
                                // with TimeFormatter.
                                if (pos != -1) {

                                        radio.seekBar.setProgress( pos );
                                        radio.setElapsedTime( TimeFormatter.format( pos ) );
                                } else {

                                        radio.seekBar.setProgress( pos );
                                        radio.setElapsedTime( "0:00" );
                                }

                                // Call back in one second if playing.
                                if (radio.audioService.isPlaying() == true) {

                                        radio.seekBar.postDelayed( radio.positionUpdater, 1000 );
                                }
                        } else {


                                int pos = radio.audioService.getPosition();

                                if (pos != -1) {

                                        radio.setElapsedTime( TimeFormatter.format( pos ) );
                                } else {

                                        radio.setElapsedTime( "0:00" );
                                }

                                // Call back in one second if playing.
                                if (radio.audioService.isPlaying() == true) {

                                        // With no seek bar the repost goes through
                                        // timeCurrentText, which must then be non-null.
                                        radio.timeCurrentText.postDelayed( radio.positionUpdater, 1000 );
                                }
                        }
                }
        }

}
