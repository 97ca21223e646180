/*
 * An IntentService that saves an audio cache map on its worker thread. It takes the parcelled map
 * from AUDIO_CACHE, writes it with AudioCacheMap.write into the private app file FILENAME, and
 * broadcasts SAVED or ERROR. The reply repeats FILENAME so the sender can match it.
 */
package com.synetix.ssinter;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the map in AUDIO_CACHE to the app file FILENAME and answers SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.synetix.ssinter.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("com.synetix.ssinter.extra.AUDIO_CACHE");
        Intent reply = new Intent();
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.synetix.ssinter.extra.FILENAME", filename);
        reply.setAction("com.synetix.ssinter.AudioCacheSaver.broadcast.SAVED");
        // MODE_PRIVATE overwrites any earlier file, so each save replaces the whole cache; closing
        // the stream at the end of the try flushes the buffer.
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)))) {
            map.write(out);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            reply.setAction("com.synetix.ssinter.AudioCacheSaver.broadcast.ERROR");
        }
        sendBroadcast(reply);
    }
}
