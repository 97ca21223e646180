/*
 * Copies artist, album and year out of a MediaMetadataRetriever at construction, so later use of
 * the retriever does not change them. release() frees the retriever once the tags are taken.
 */
package com.synetix.ssinter;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Tags of one track. A tag the track lacks is null.
 */
final class TrackInfo {
    private final String artist;
    private final String album;
    private final String year;

    /** Reads the tags from a retriever that has its data source. */
    TrackInfo(MediaMetadataRetriever retriever) {
        artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    static void release(MediaMetadataRetriever retriever) {
        try {
            // release() declares IOException here; it is ignored because the tags were already
            // copied.
            retriever.release();
        } catch (IOException e) {
            // nothing left to free
        }
    }
}
