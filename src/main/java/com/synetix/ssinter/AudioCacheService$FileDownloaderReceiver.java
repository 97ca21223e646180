package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(final AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.synetix.ssinter.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            final String uri = intent.getStringExtra("com.synetix.ssinter.extra.FROM_URI");
            // The containsItem check means downloads for URIs that the current map does not hold
            // change nothing. This matters after a loaded map has replaced the one that queued the
            // download.
            if (uri != null && uri.length() > 0 && this.service.cacheMap.containsItem(uri)) {
                final String toPath = intent.getStringExtra("com.synetix.ssinter.extra.TO_PATH");
                this.service.cacheMap.setStatus(uri, CacheState.DOWNLOADING);
                this.service.broadcastDownloading(uri, toPath);
            }
        }
        if ("com.synetix.ssinter.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            final String uri = intent.getStringExtra("com.synetix.ssinter.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && this.service.cacheMap.containsItem(uri)) {
                final String toPath = intent.getStringExtra("com.synetix.ssinter.extra.TO_PATH");
                // The item is marked playable before its status becomes DOWNLOADED, so anything
                // reacting to that status change already sees it as playable.
                this.service.cacheMap.setPlayable(uri, true);
                this.service.cacheMap.setStatus(uri, CacheState.DOWNLOADED);
                // This is the AUTOPLAY value that downloadAudio put into the download request, and
                // it is passed through unchanged.
                final boolean autoplay = intent.getBooleanExtra("com.synetix.ssinter.extra.AUTOPLAY", false);
                this.service.broadcastDownloaded(uri, toPath, autoplay);
            }
        }
        else if ("com.synetix.ssinter.FileDownloader.broadcast.CANCELLED".equals(action)) {
            final String uri = intent.getStringExtra("com.synetix.ssinter.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && this.service.cacheMap.containsItem(uri)) {
                // A cancel changes only the item's status; no AudioCache broadcast is sent for it.
                this.service.cacheMap.setStatus(uri, CacheState.CANCELLED);
            }
        }
        else if ("com.synetix.ssinter.FileDownloader.broadcast.ERROR".equals(action)) {
            final String uri = intent.getStringExtra("com.synetix.ssinter.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && this.service.cacheMap.containsItem(uri)) {
                this.service.cacheMap.setStatus(uri, CacheState.ERROR);
                // When a message is present it goes out through broadcastError, which puts it in
                // the FILE extra of the ERROR broadcast. Without one, broadcastFailure sends the
                // same ERROR action with an empty FILE.
                final String errorMessage = intent.getStringExtra("com.synetix.ssinter.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    this.service.broadcastError(errorMessage);
                }
                else {
                    this.service.broadcastFailure();
                }
            }
        }
    }
}
