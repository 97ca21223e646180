/*
 * Single constant; no other playback mode exists in this enum.
 */
package com.synetix.ssinter;

/**
 * How tracks are played: streamed from their source.
 */
public enum PlayerMode {
    STREAM
}
