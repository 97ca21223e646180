/*
 * Opens only the first URI in a MediaMetadataRetriever off the main thread and wraps it in a
 * TrackInfo. That TrackInfo, or null on failure, goes to the listener on the UI thread.
 */
package com.synetix.ssinter;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of a file or URL track in the background; reports null when they cannot be read.
 */
final class FileInfoTask extends MediaTask<String, TrackInfo> {
    private final TrackInfoListener listener;

    FileInfoTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The headers form takes http(s) URLs as well as paths.
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            // The TrackInfo constructor runs before the finally block releases the retriever.
            return new TrackInfo(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            TrackInfo.release(retriever);
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        listener.onTrackInfo(info);
    }
}
