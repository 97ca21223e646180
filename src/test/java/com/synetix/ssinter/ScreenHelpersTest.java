/*
 * Checks TimeFormatter's elapsed-time text. Milliseconds are cut down to whole seconds (65999
 * gives 1:05), minutes have no leading zero, an hour part appears only from 3600000 ms on, and
 * negative input reads 0:00.
 */
package com.synetix.ssinter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the screen helpers that the screens rest on: elapsed time text. */
@RunWith(RobolectricTestRunner.class)
public class ScreenHelpersTest {
    @Test
    public void formatsElapsedTime() {
        assertEquals("0:00", TimeFormatter.format(0));
        assertEquals("1:05", TimeFormatter.format(65999));
        assertEquals("59:59", TimeFormatter.format(3599000));
        assertEquals("1:00:07", TimeFormatter.format(3607000));
        assertEquals("0:00", TimeFormatter.format(-5000));
    }
}
