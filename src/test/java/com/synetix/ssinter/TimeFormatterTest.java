package com.synetix.ssinter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {
    @Test
    public void formatsElapsedTime() {
        assertEquals("0:00", TimeFormatter.format(0));
        assertEquals("1:05", TimeFormatter.format(65999));
        assertEquals("59:59", TimeFormatter.format(3599000));
        assertEquals("1:00:07", TimeFormatter.format(3607000));
        assertEquals("0:00", TimeFormatter.format(-5000));
    }
}
