package com.synetix.ssinter;

import android.os.AsyncTask;

/**
 * Base of the track info lookups, so a screen can hold and cancel whichever one runs.
 * A cancelled task reports nothing.
 */
abstract class MediaTask<P, R> extends AsyncTask<P, Void, R> {
}
