/*
 * Immutable holder that ResolveUrlTask.parse fills in the status line's field order: current,
 * status, peak, max, unique, bitrate, song. The six ints share one type, so the constructor
 * arguments must follow that order exactly; swapped arguments still compile.
 */
package com.synetix.ssinter;

/**
 * The figures of a SHOUTcast v1 status page. empty() is the one instance that stands for
 * "nothing could be read"; callers compare with it by identity.
 */
final class StreamMetadata {
    /**
     * This is the only instance returned by empty(). A parsed page with the very same values is
     * still a different object, so the identity test tells a real result of zeros from a failure.
     */
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    static StreamMetadata empty() {
        return EMPTY;
    }

    /** Never null; "" when the server names no song. */
    String getSongTitle() {
        return songTitle;
    }

    /** Non-zero while the source is connected. */
    int getStatus() {
        return status;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getBitrate() {
        return bitrate;
    }
}
