/*
 * Single-method callback taking the StreamMetadata that ResolveUrlTask built.
 */
package com.synetix.ssinter;

/**
 * Receives what ResolveUrlTask read about a live stream, on the UI thread.
 */
interface MetadataListener {
    void onMetadata(StreamMetadata metadata);
}
