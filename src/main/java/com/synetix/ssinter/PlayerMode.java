package com.synetix.ssinter;

/**
 * How tracks are played: streamed from their source, or from a cached copy.
 */
public enum PlayerMode {
    STREAM, CACHED
}
