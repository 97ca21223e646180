/*
 * Jobs start PENDING and are moved to RUNNING, then to DONE, FAILED or CANCELLED.
 */
package com.synetix.ssinter;

/**
 * State of one PlaylistStore or PlaylistExpander job; CANCELLED is set from the main thread.
 */
public enum JobState {
    PENDING, RUNNING, DONE, FAILED, CANCELLED
}
