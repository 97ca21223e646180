/*
 * Callback taking one TrackInfo; implementers must handle a null argument.
 */
package com.synetix.ssinter;

/**
 * Receives the tags FileInfoTask or AssetInfoTask read, on the UI thread; null when none could be read.
 */
interface TrackInfoListener {
    void onTrackInfo(TrackInfo info);
}
