/*
 * Formats playback positions in milliseconds for display; ProgressUpdateRunnable passes
 * AudioService positions through it.
 */
package com.synetix.ssinter;

import java.util.Locale;

/**
 * Elapsed time for the now-playing bar.
 */
final class TimeFormatter {
    private TimeFormatter() {
    }

    /** Milliseconds as m:ss, or h:mm:ss from one hour up; a negative time shows as 0:00. */
    static String format(int millis) {
        // Example: 3725000 ms is 3725 s, which is 1 hour, 2 minutes and 5 seconds, giving
        // "1:02:05". 65000 ms gives "1:05".
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
