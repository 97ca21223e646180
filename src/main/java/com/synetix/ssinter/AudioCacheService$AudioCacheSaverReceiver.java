package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(final AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.synetix.ssinter.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            final String filename = intent.getStringExtra("com.synetix.ssinter.extra.FILENAME");
            if (filename != null && filename.equals(this.service.savingFilename)) {
                this.service.broadcastSaved(filename);
                this.service.saving = false;
                this.service.savingFilename = "";
                // This is the second half of switchCache. With "a.dat" loaded,
                // switchCache("b.dat") sets pendingFilename to "b.dat" and saves "a.dat". The
                // SAVED result for "a.dat" then reaches this line and calls loadCache("b.dat").
                if (this.service.pendingFilename != null && this.service.pendingFilename.length() > 0) {
                    this.service.loadCache(this.service.pendingFilename);
                    // The pending name is cleared even if loadCache did nothing, for example when
                    // a load of that same name was already running, so it is never retried later.
                    this.service.pendingFilename = "";
                }
            }
        }
        else if ("com.synetix.ssinter.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            final String filename = intent.getStringExtra("com.synetix.ssinter.extra.FILENAME");
            if (filename != null && filename.equals(this.service.savingFilename)) {
                this.service.broadcastCancelled(filename);
                this.service.saving = false;
                this.service.savingFilename = "";
                if (this.service.pendingFilename != null && this.service.pendingFilename.length() > 0) {
                    this.service.loadCache(this.service.pendingFilename);
                    this.service.pendingFilename = "";
                }
            }
        }
        else if ("com.synetix.ssinter.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            final String filename = intent.getStringExtra("com.synetix.ssinter.extra.FILENAME");
            if (filename != null && filename.equals(this.service.savingFilename)) {
                this.service.broadcastFailure();
                this.service.saving = false;
                this.service.savingFilename = "";
                if (this.service.pendingFilename != null && this.service.pendingFilename.length() > 0) {
                    this.service.loadCache(this.service.pendingFilename);
                    this.service.pendingFilename = "";
                }
            }
        }
    }
}
