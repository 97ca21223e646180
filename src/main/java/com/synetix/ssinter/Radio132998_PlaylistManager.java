/*
 * Runs playlist jobs one at a time on the IntentService worker thread. A LOAD intent reads a
 * playlist file through a PlaylistStore and checks its age, an EXPAND intent rebuilds the
 * in-memory playlist with tracks from four string-array resources through a PlaylistExpander, and
 * a SAVE intent writes the in-memory playlist to a file. The result is held in a static field
 * shared through getCurrentPlaylist and setCurrentPlaylist. Each step records a PlaylistStatus in
 * a field and in private SharedPreferences, which the static is...() helpers read back, and every
 * outcome is announced by a broadcast. A CANCEL intent is acted on in onStartCommand, ahead of the
 * queue.
 */
package com.synetix.ssinter;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 *  Radio132998_PlaylistManager
 *
 *  IntentService handling loading, expanding, and saving the {@link com.synetix.ssinter.Playlist}
 */

public class Radio132998_PlaylistManager extends IntentService {

    // The current playlist
    private static Playlist currentPlaylist;
    /**
     * Static, so the playlist outlives any one service instance and is shared by every caller in
     * the process; it stays null until a LOAD succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    // Flag set to true when a cancel action is received
    private volatile boolean cancelled;

    /**
     * Mirrored to SharedPreferences by setStatus. broadcastError and the NOT_LOADED broadcast read
     * it, and onDestroy uses it to leave a store job alone during SAVING; volatile because
     * onDestroy runs on the main thread while onHandleIntent runs on the worker.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Most recent store job, replaced on every load or save; volatile so a cancel from the main
     * thread is seen by the worker thread.
     */
    private volatile PlaylistStore loader;
    /**
     * Most recent expansion job, kept for cancelling; it is never cleared, so a later LOAD still
     * checks whether it was cancelled.
     */
    private volatile PlaylistExpander expander;

    public Radio132998_PlaylistManager() {
        super("Radio132998_PlaylistManager");
    }

    /**
     *  Tries to load a playlist
     *
     * @param fileName file name of the playlist
     * @param maxAgeInMillisecs max age - if this is non-positive, will not check age
     * @return loaded playlist
     */
    private Playlist loadPlaylist(String fileName, long maxAgeInMillisecs) {

        Playlist playlist = null;

        // A new store is put in the field before loading starts, so a cancel arriving during
        // load() marks this job.
        loader = new PlaylistStore();
        if (loader != null) {
            try {
                // The clock is read before load, so the age is measured from when loading began.
                long now = System.currentTimeMillis();
                loader.load(this, fileName);
                // A store that was cancelled without failing sets no status here and yields null,
                // leaving LOADING in preferences.
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long ageInMilliseconds = now - loader.timestamp;
                    // A limit of zero or less skips the check. Otherwise a negative age (timestamp
                    // in the future) or one above the limit is stale: with the default limit of
                    // 86,400,000 ms, a file stamped 1,000 ms ago is fresh and one stamped
                    // 90,000,000 ms ago is stale and is not read.
                    if (maxAgeInMillisecs > 0L && (ageInMilliseconds < 0 || ageInMilliseconds > maxAgeInMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch has to come
                // first to report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     *  Gets the current status of the Radio132998_PlaylistManager
     *
     * @param callingActivity calling activity for retrieving the SharedPreferences
     * @return status of the Radio132998_PlaylistManager
     */
    static PlaylistStatus readStatus(ContextWrapper callingActivity) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // The file name and STATUS key must match those written by setStatus; with no key yet the
        // result stays UNKNOWN.
        SharedPreferences prefs = callingActivity.getSharedPreferences("com.synetix.ssinter.Radio132998.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // valueOf throws IllegalArgumentException if the stored text is not the name of a
            // PlaylistStatus constant.
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     *  Sets the current playlist
     *
     * @param playlist  playlist to set
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     *  Saves the given playlist to file
     *
     * @param playlist playlist to save
     * @param fileName file name of the playlist
     */
    private void savePlaylist(Playlist playlist, String fileName) {

        // A null playlist, a null name or an empty name skips to the ERROR_SAVING report at the
        // end.
        if (playlist != null && fileName != null && !"".equals(fileName)) {

            setStatus(PlaylistStatus.SAVING);

            // Replacing loader lets a CANCEL from onStartCommand mark this save as cancelled,
            // while onDestroy leaves it alone because status is SAVING.
            loader = new PlaylistStore(playlist);
            if (loader == null) {
                return;
            }

            try {
                loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.synetix.ssinter.Radio132998.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", fileName);
                sendBroadcast(broadcastIntent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached for rejected input and after an IOException from save; the file name, which may
        // be null, goes into the error broadcast.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     *  Sets the current status of the Radio132998_PlaylistManager
     *  to SharedPreferences so the calling activity can retrieve it
     *
     * @param playlistStatus PlaylistStatus to set
     */
    private void setStatus(PlaylistStatus playlistStatus) {

        // The field is set first so that broadcastError, which reads it, reports this value.
        status = playlistStatus;

        // Writing to preferences lets any component read the state through readStatus without a
        // reference to this service.
        SharedPreferences prefs = getSharedPreferences("com.synetix.ssinter.Radio132998.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("STATUS", playlistStatus.name());
                // commit writes synchronously, so the value is stored before any broadcast that
                // follows.
                prefsEditor.commit();
            }
        }
    }

    /**
     *  Broadcasts error status to registered receivers
     *
     * @param fileName file name of the playlist
     * @param playlistId id of the playlist
     */
    private void broadcastError(String fileName, String playlistId) {

        // Callers set the status first, since the STATUS extra takes the current field; file name
        // and id extras are added only when non-null.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.synetix.ssinter.Radio132998.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.synetix.ssinter.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            broadcastIntent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.synetix.ssinter.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     *  Checks if the Radio132998_PlaylistManager is currently expanding the playlist.
     *
     * @param context context of the calling activity
     * @return expanding
     */
    static boolean isExpanding(ContextWrapper context) {
        // These checks read the persisted value, not the instance field, so they work from any
        // context; a status left by an earlier run remains until the next setStatus.
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     *  Checks if the Radio132998_PlaylistManager is currently loading or expanding a playlist.
     *
     * @param context context of the calling activity
     * @return loading or expanding
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     *  Checks if the Radio132998_PlaylistManager is currently saving or expanding a playlist.
     *
     * @param context context of the calling activity
     * @return saving or expanding
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Called when the service is first created.
     */
    @Override
    public void onCreate() {

        super.onCreate();
    }

    /**
     * Called when the service is no longer needed, i.e.,
     *     when the onHandleIntent(Intent intent) method completes, etc.
     */
    @Override
    public void onDestroy() {

        // A store job is marked cancelled only when pending or running and no save is under way,
        // so a save in progress is not cut off.
        if (status != PlaylistStatus.SAVING && loader != null &&
                (loader.isPending() || loader.isRunning())) {
            loader.state = JobState.CANCELLED;
        }

        // Any pending or running expansion is cancelled before IntentService shuts down its
        // worker.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Handles one queued intent at a time on the worker thread; the action picks LOAD, EXPAND,
     * SAVE or CANCEL, and other actions are ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();

            if ("com.synetix.ssinter.Radio132998.PlaylistManager.action.LOAD".equals(action)) {

                // LOADING is recorded before the name is checked, so even a rejected request
                // changes the stored status.
                setStatus(PlaylistStatus.LOADING);

                final String fileName = intent.getStringExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME");
                // The default limit is 24 × 60 × 60,000 = 86,400,000 ms, one day; a caller passing
                // 0 or less disables the age check.
                final long maxAgeInMillisecs = intent.getLongExtra("com.synetix.ssinter.PlaylistManager.extra.MAX_AGE_MILLISECS", 24L * 60L * 60000L);

                // A missing or empty name ends the request with ERROR_LOADING and an error
                // broadcast.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                Playlist playlist = loadPlaylist(fileName, maxAgeInMillisecs);
                // A cancel seen after the load, whether the flag from onStartCommand, a cancelled
                // store or a cancelled earlier expansion, turns the outcome into CANCELLED_LOADING
                // even if a playlist was read.
                if (!cancelled && (loader == null || !loader.isCancelled()) &&
                        (expander == null || !expander.isCancelled())) {

                    if (playlist != null) {

                        // Save in memory
                        if (playlist != null) {

                            // Tell the caller that we have successfully loaded the playlist
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.synetix.ssinter.Radio132998.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced only on success; a stale, missing or
                            // failed load keeps the previous one.
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Tell the caller that the playlist was not loaded
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.synetix.ssinter.Radio132998.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The STATUS extra carries the reason loadPlaylist recorded, such as STALE
                        // or NOT_FOUND.
                        broadcastIntent.putExtra("com.synetix.ssinter.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                }
                
            } else if ("com.synetix.ssinter.Radio132998.PlaylistManager.action.EXPAND".equals(action)) {

                // Expansion works on the playlist already in memory; with none, the request ends
                // with ERROR_EXPANDING and no id.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist currentPl = getCurrentPlaylist();
                if (currentPl != null) {

                    String playlistId = currentPl.getId();
                    
                    // An absent extra leaves the id at 0, and getStringArray(0) throws
                    // Resources.NotFoundException, so all four ids are expected.
                    final int filesResId = intent.getIntExtra("com.synetix.ssinter.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.synetix.ssinter.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.synetix.ssinter.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.synetix.ssinter.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String playlistFileName = intent.getStringExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME");
                    // Needs the SAVE_AFTER_EXPANDING flag and a name that is not empty; a null
                    // name still passes this test and is then rejected by savePlaylist with
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding = (!"".equals(playlistFileName) &&
                            intent.getBooleanExtra("com.synetix.ssinter.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    Playlist expandedPlaylist = null;

                    // A cancel received before the build starts ends the request here with
                    // CANCELLED_EXPANDING.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPl.getId());
                        return;
                    } else if (currentPl != null) {
                        // Get the underlying Resources instance associated with this IntentService
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander is stored in the field before building, so a CANCEL
                            // during the build can reach it.
                            expander = new PlaylistExpander(currentPl.getId(),
                                    currentPl.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The result keeps the current id, name, description, owner, fill,
                                // playlist and repeat modes, and takes its tracks from the four
                                // resource arrays.
                                expandedPlaylist = expander.setDescription(currentPl.getDescription()).
                                        setOwner(currentPl.getOwner()).
                                        setFillMode(currentPl.getFillMode()).
                                        setPlaylistMode(currentPl.getPlaylistMode()).setRepeatMode(currentPl.getRepeatMode()).
                                        setTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }

                    }

                    // A cancel during the build outranks any result it produced, and the current
                    // playlist is left unchanged.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null) {

                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            // Tell the caller that we have successfully expanded the playlist
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.synetix.ssinter.Radio132998.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before the broadcast, so a receiver
                            // calling getCurrentPlaylist gets the expanded one.
                            setCurrentPlaylist(expandedPlaylist);
                            broadcastIntent.putExtra("com.synetix.ssinter.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // The optional save runs after EXPANDED is broadcast and moves status on
                        // to SAVED or ERROR_SAVING, each with its own broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, playlistFileName);
                        }
                    } else {

                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("com.synetix.ssinter.Radio132998.PlaylistManager.action.SAVE".equals(action)) {

                // savePlaylist sets SAVING again for valid input; with no playlist in memory or a
                // bad name, status goes from SAVING to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                final String fileName = intent.getStringExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME");
                savePlaylist(getCurrentPlaylist(), fileName);

            } else if ("com.synetix.ssinter.Radio132998.PlaylistManager.action.CANCEL".equals(action)) {

            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL can reach a
     * job the worker is already running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.synetix.ssinter.Radio132998.PlaylistManager.action.CANCEL".equals(action)) {

                // The flag is never reset, so any later LOAD or EXPAND handled by this instance
                // also ends as cancelled.
                cancelled = true;
                // Setting the state directly marks the store cancelled whatever it is doing,
                // including a save.
                if (loader != null) {
                    loader.state = JobState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf asks the system to stop the service, after which onDestroy cancels any
                // job still pending or running.
                stopSelf();
            }
        }
        // The CANCEL intent is still handed to IntentService and queued; its branch in
        // onHandleIntent does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

}
