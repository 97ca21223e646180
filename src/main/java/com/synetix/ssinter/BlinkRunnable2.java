package com.synetix.ssinter;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
        final Radio133004 radio;

        BlinkRunnable2( Radio133004 owner ) {

                radio = owner;
        }

        /**
         * Each run flips the visibility of timeCurrentText, so posting it repeatedly makes the
         * text blink. blinkOn holds the current phase.
         */
        public final void run() {

                // Without the view, the phase is left unchanged.
                if (radio.timeCurrentText == null)
                        return;

                if (radio.blinkOn == true) {

                        radio.timeCurrentText.setVisibility( View.VISIBLE );
                } else {

                        radio.timeCurrentText.setVisibility( View.INVISIBLE );
                }

                radio.blinkOn = !radio.blinkOn;
        }

}
