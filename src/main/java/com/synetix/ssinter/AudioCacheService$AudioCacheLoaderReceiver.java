/*
 * Applies the results of an AudioCacheLoader run to the shared state of the AudioCacheService it
 * holds. A result counts only when its FILENAME extra equals the service's loadingFilename, so a
 * result for a load that is no longer current changes nothing. LOADED swaps in the parcelled map
 * and announces it. CANCELLED and ERROR only announce the outcome. All three clear the service's
 * loading flag and name.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(final AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.synetix.ssinter.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            final String filename = intent.getStringExtra("com.synetix.ssinter.extra.FILENAME");
            // A null FILENAME never matches, and loadingFilename is "" when idle, so results that
            // arrive while no load is running are dropped.
            if (filename != null && filename.equals(this.service.loadingFilename)) {
                this.service.loadedFilename = filename;
                this.service.cacheMap = (AudioCacheMap)intent.getParcelableExtra("com.synetix.ssinter.extra.AUDIO_CACHE");
                if (filename.equals(this.service.pendingFilename)) {
                    this.service.pendingFilename = "";
                }
                // The map set up in onCreate got its listener there; the map just taken from the
                // intent is a different object and needs its own.
                this.service.cacheMap.setListener(new AudioCacheMapListener(this));
                this.service.broadcastLoaded(filename);
                // Clearing the name only after the broadcast lets loadCache start another load of
                // the same file, because loadCache refuses a name equal to loadingFilename.
                this.service.loading = false;
                this.service.loadingFilename = "";
            }
        }
        else if ("com.synetix.ssinter.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            final String filename = intent.getStringExtra("com.synetix.ssinter.extra.FILENAME");
            if (filename != null && filename.equals(this.service.loadingFilename)) {
                this.service.broadcastCancelled(filename);
                this.service.loading = false;
                this.service.loadingFilename = "";
            }
        }
        else if ("com.synetix.ssinter.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            final String filename = intent.getStringExtra("com.synetix.ssinter.extra.FILENAME");
            if (filename != null && filename.equals(this.service.loadingFilename)) {
                this.service.broadcastFailure();
                this.service.loading = false;
                this.service.loadingFilename = "";
            }
        }
    }
}
