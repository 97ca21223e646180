package com.synetix.ssinter;

import android.os.AsyncTask;

/**
 * Radio133006's cache-sync task slot: onStop and the cache connection cancel it. Nothing starts
 * one, since the screen never binds the cache service.
 */
abstract class PendingTask extends AsyncTask<Object, Integer, Object> {
}
