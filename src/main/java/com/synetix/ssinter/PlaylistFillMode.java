/*
 * AUTOMATIC is the only value, and PlaylistStore's default when fillMode is absent.
 */
package com.synetix.ssinter;

/**
 * How a playlist was filled; set by the builder and carried through expansion and storage.
 */
public enum PlaylistFillMode {
    AUTOMATIC
}
