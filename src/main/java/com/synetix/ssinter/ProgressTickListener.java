/*
 * Blink step for Radio133006, run over and over by a ProgressHelper while playback is paused. It
 * works directly on the activity's currentTimeView and blinkOn fields.
 */
package com.synetix.ssinter;

import android.view.View;

/**
 * Each run flips the visibility of currentTimeView, so ProgressHelper makes the paused time
 * blink. blinkOn holds the current phase.
 */
final class ProgressTickListener implements Runnable {
        final Radio133006 radio;

        ProgressTickListener(Radio133006 owner) {
                radio = owner;
        }

        public final void run() {
                // Without the view, the phase is left unchanged.
                if (radio.currentTimeView == null)
                        return;
                // blinkOn true shows the view and then flips, so successive runs alternate between
                // visible and invisible.
                radio.currentTimeView.setVisibility(radio.blinkOn ? View.VISIBLE : View.INVISIBLE);
                radio.blinkOn = !radio.blinkOn;
        }
}
