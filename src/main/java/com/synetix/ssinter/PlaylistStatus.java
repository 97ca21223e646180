/*
 * Each job kind has its own names: LOADING, EXPANDING and SAVING, each with an error form. FRESH,
 * STALE and NOT_FOUND describe load results.
 */
package com.synetix.ssinter;

/**
 * Status of a playlist manager's last job. The names are stored in preferences and sent in
 * broadcasts, then read back with valueOf, so they must never be renamed.
 */
public enum PlaylistStatus {
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
