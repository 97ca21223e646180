/*
 * Maps the string codes of the track type arrays to types. fromId scans values() in order and
 * falls back to FILE, so a misspelled code silently becomes an asset track.
 */
package com.synetix.ssinter;

/**
 * Type of a track, from its code in the Radio<N>_track_types arrays.
 */
public enum TrackType {
    /** asset in assets/<playlist folder>/ */
    FILE("file"),
    /** audio file at a URL */
    URL("url"),
    /** live stream */
    STREAM("stream"),
    /** .pls or .m3u URL, replaced by the entries it lists when the playlist is expanded */
    PLAYLIST("playlist");

    private final String id;

    TrackType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isLiveStream() {
        return this == STREAM;
    }

    public boolean isExpandable() {
        return this == PLAYLIST;
    }

    /** The type with the given code; an unknown or missing code is taken as FILE. */
    public static TrackType fromId(String id) {
        for (TrackType type : values()) {
            // Calling equals on the constant's id keeps a null id from throwing, since it just
            // never matches. The match is case-sensitive, so "Stream" becomes FILE.
            if (type.id.equals(id)) {
                return type;
            }
        }
        return FILE;
    }
}
