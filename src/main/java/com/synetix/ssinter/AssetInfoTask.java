/*
 * Reads a bundled track's tags in the background. It is run with one AssetFileDescriptor:
 * doInBackground builds a TrackInfo from a MediaMetadataRetriever, and onPostExecute passes the
 * result, possibly null, to the listener.
 */
package com.synetix.ssinter;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a bundled track in the background and closes its descriptor; reports null
 * when they cannot be read.
 */
final class AssetInfoTask extends MediaTask<AssetFileDescriptor, TrackInfo> {
    private final TrackInfoListener listener;

    AssetInfoTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... fds) {
        // Only the first descriptor is used; the task owns it and closes it in every case.
        AssetFileDescriptor fd = fds[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The offset and length pick the track out of the packed asset file.
            retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            return new TrackInfo(retriever);
        } catch (RuntimeException e) {
            // A source the retriever cannot open or parse gives the listener null.
            return null;
        } finally {
            TrackInfo.release(retriever);
            try {
                fd.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        listener.onTrackInfo(info);
    }
}
