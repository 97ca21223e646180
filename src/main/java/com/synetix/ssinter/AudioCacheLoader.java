/*
 * An IntentService that loads the saved audio cache on its worker thread. The FILENAME extra names
 * a private app file, AudioCacheMap.read parses it, and a single broadcast carries the result
 * back. That reply repeats FILENAME so the receiver can tell which load answered.
 */
package com.synetix.ssinter;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache map from the app file FILENAME and answers LOADED with it in AUDIO_CACHE, or
 * ERROR. A file not yet written is an empty cache.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.synetix.ssinter.extra.FILENAME");
        Intent reply = new Intent();
        // The default category, so that receivers whose filters list it match the reply.
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.synetix.ssinter.extra.FILENAME", filename);
        reply.setAction("com.synetix.ssinter.AudioCacheLoader.broadcast.LOADED");
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)))) {
            reply.putExtra("com.synetix.ssinter.extra.AUDIO_CACHE", AudioCacheMap.read(in));
        } catch (FileNotFoundException e) {
            reply.putExtra("com.synetix.ssinter.extra.AUDIO_CACHE", new AudioCacheMap());
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            reply.setAction("com.synetix.ssinter.AudioCacheLoader.broadcast.ERROR");
        }
        sendBroadcast(reply);
    }
}
