/*
 * Runs playlist jobs one at a time on an IntentService worker thread, where the intent's action
 * picks the job: load a playlist file, expand the current playlist with tracks from string-array
 * resources, or save it to a file. Each job records its progress as a PlaylistStatus in a field
 * and in private SharedPreferences, so the static readStatus helpers can report it to any
 * component that has a context. Results go out as broadcasts that carry the file name, the
 * playlist id or the status name. A loaded or expanded playlist is kept in a static field, and
 * later expand or save jobs read it from there. A cancel intent is caught in onStartCommand, which
 * sets a flag and cancels the store or expander in flight.
 */
package com.synetix.ssinter;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Intents are handled in arrival order, so an expand or save only sees a playlist that an earlier
 * load, an earlier expand or setCurrentPlaylist put in place.
 */
public class Radio133002_PlaylistManager extends IntentService {
    /**
     * The request actions are matched in onHandleIntent and onStartCommand. The broadcast actions
     * that follow are what receivers filter for, all sent with CATEGORY_DEFAULT.
     */
    private static final String ACTION_LOAD = "com.synetix.ssinter.Radio133002.PlaylistManager.action.LOAD";
    private static final String ACTION_CANCEL = "com.synetix.ssinter.Radio133002.PlaylistManager.action.CANCEL";
    private static final String ACTION_SAVE = "com.synetix.ssinter.Radio133002.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.synetix.ssinter.Radio133002.PlaylistManager.action.EXPAND";
    /**
     * LOADED and SAVED carry the file name, NOT_LOADED adds the status name, EXPANDED carries the
     * playlist id, and ERROR carries the status name plus whichever of file name and id the job
     * knew.
     */
    private static final String ACTION_LOADED = "com.synetix.ssinter.Radio133002.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_NOT_LOADED = "com.synetix.ssinter.Radio133002.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_EXPANDED = "com.synetix.ssinter.Radio133002.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_SAVED = "com.synetix.ssinter.Radio133002.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = "com.synetix.ssinter.Radio133002.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_PARAM_STATUS = "com.synetix.ssinter.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PARAM_PLAYLIST_ID = "com.synetix.ssinter.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * The four *_RES_ID extras hold ids of string-array resources that are read during expansion.
     * A missing extra reads as 0.
     */
    private static final String EXTRA_PARAM_FILES_RES_ID = "com.synetix.ssinter.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_PARAM_TITLES_RES_ID = "com.synetix.ssinter.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_PARAM_DESCRIPTIONS_RES_ID = "com.synetix.ssinter.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_PARAM_TRACK_TYPES_RES_ID = "com.synetix.ssinter.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PARAM_FILENAME = "com.synetix.ssinter.PlaylistManager.extra.FILENAME";
    /**
     * Max age of Playlist, in milliseconds. Used when loading a Playlist: If its
     * age > max age, its status is set to STALE and it is not returned.
     */
    private static final String EXTRA_PARAM_MAX_AGE = "com.synetix.ssinter.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Boolean extra. When it is true, a successful expansion is followed by a save to the FILENAME
     * extra.
     */
    private static final String EXTRA_PARAM_SAVE_AFTER = "com.synetix.ssinter.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * This preferences file holds only the last status name, under SP_KEY_STATUS. The value
     * remains after the service stops, so readStatus reports the state the last job left.
     */
    private static final String SHARED_PREFS = "com.synetix.ssinter.Radio133002.PlaylistManager";
    private static final String SP_KEY_STATUS = "STATUS";
    /**
     * Volatile because onStartCommand writes it on the main thread while onHandleIntent reads it
     * on the worker thread. Nothing in this class clears it, so once set, every later load or
     * expand handled by this instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * The status of the most recent job.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * A Playlist store (to save or load a Playlist).
     */
    private volatile PlaylistStore store;
    /**
     * A Playlist expander for creating a Playlist from files.
     */
    private volatile PlaylistExpander expander;

    /**
     * The most recently loaded or expanded Playlist.
     */
    private static Playlist currentPlaylist;


    public Radio133002_PlaylistManager() {
        super("Radio133002_PlaylistManager");
    }

    /**
     * The field is static, so the playlist outlives the service instance and is visible to callers
     * in the same process. No lock guards it.
     */
    static Playlist getCurrentPlaylist() {
        return (Radio133002_PlaylistManager.currentPlaylist);
    }

    /**
     * Lets other code install the playlist that the next EXPAND or SAVE job will use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Radio133002_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Returns UNKNOWN when no status has been stored yet. Otherwise it maps the stored name back
     * with valueOf, which throws IllegalArgumentException for a name that matches no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp =
                contextWrapper.getSharedPreferences(
                        SHARED_PREFS,
                        Context.MODE_PRIVATE
                );
        if (sp != null) {
            if (sp.contains(SP_KEY_STATUS)) {
                String value = sp.getString(
                        SP_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(value);
            }
        }
        return status;
    }

    /**
     * These helpers read the persisted status instead of the instance field, so they work without
     * a reference to the running service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) ==
                PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING)
                || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * EXPANDING counts here because an expansion can end in a save when SAVE_AFTER_EXPANDING is
     * set.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING)
                || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Sets the field that broadcasts report. It also writes the value synchronously through
     * commit, so a readStatus call made after this returns sees it.
     */
    private void updateStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sp =
                getSharedPreferences(
                        SHARED_PREFS,
                        Context.MODE_PRIVATE
                );
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(SP_KEY_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns a playlist only when the store loads without cancel or failure and the data is fresh
     * enough. Other paths return null after setting STALE, ERROR_LOADING or NOT_FOUND. A cancelled
     * load sets nothing and leaves LOADING for onHandleIntent to replace.
     */
    private Playlist loadPlaylist(String playlistFileName, long maxAgeMillis) {
        Playlist playlist = null;
        // The field is replaced before loading, so that onStartCommand and onDestroy act on this
        // job's store.
        store = new PlaylistStore();
        if (store != null) {
            try {
                // The time is taken before load, so the age does not include how long the load
                // took.
                long now = System.currentTimeMillis();
                store.load(this, playlistFileName);
                if (!store.isCancelled() && !store.isFailed()) {
                    // Example: maxAge 86,400,000 (24 h) with a timestamp 25 h before now gives age
                    // 90,000,000, which is larger, so the result is STALE and null. A timestamp
                    // later than now gives a negative age and also counts as stale. A maxAge of 0
                    // or less turns the check off.
                    long age = now - store.timestamp;
                    if ((maxAgeMillis > 0)
                            && ((age < 0) || (age > maxAgeMillis))) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = store.readPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                } else if (store.isFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fne) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return (playlist);
    }

    /**
     * Reports the current status field, so callers must set the specific error status before
     * calling this.
     */
    private void broadcastError(String playlistFileName, String playlistId) {
        Intent i = new Intent();
        i.setAction(ACTION_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_PARAM_STATUS, status.name());
        if (playlistFileName != null) {
            i.putExtra(EXTRA_PARAM_FILENAME, playlistFileName);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PARAM_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(i);
    }

    /**
     * A null playlist, a null or empty file name, or an IOException from the store all end as
     * ERROR_SAVING with an error broadcast. Only a completed save sets SAVED and sends
     * ACTION_SAVED.
     */
    private void savePlaylist(Playlist playlist, String playlistFileName) {
        boolean saved = false;
        if ((playlist != null)
                && (playlistFileName != null)
                && (!"".equals(playlistFileName))) {
            updateStatus(PlaylistStatus.SAVING);
            // Replacing the field lets a cancel intent mark this save cancelled. onDestroy skips
            // that while the status is SAVING.
            store = new PlaylistStore(playlist);
            if (store == null) {
                /* does not happen */
                return;
            }
            try {
                store.save(this, playlistFileName);
                updateStatus(PlaylistStatus.SAVED);
                saved = true;
                Intent i = new Intent();
                i.setAction(ACTION_SAVED);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.putExtra(EXTRA_PARAM_FILENAME, playlistFileName);
                sendBroadcast(i);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        if (!saved) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFileName, null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store is left alone while the status is SAVING, so destroying the service does not
        // mark a save cancelled. Any other pending or running store, and the expander, are
        // cancelled.
        if ((status != PlaylistStatus.SAVING)
                && (store != null)
                && (store.isPending()
                || store.isRunning())) {
            store.state = JobState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending()
                || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // Runs on the IntentService worker thread, one intent at a time.
        if (workIntent != null) {
            final String action = workIntent.getAction();
            if (ACTION_LOAD.equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                final String playlistFileName =
                        workIntent.getStringExtra(EXTRA_PARAM_FILENAME);
                // Defaults to 86,400,000 ms, which is one day, when the extra is absent.
                final long maxAge = workIntent.getLongExtra(
                        EXTRA_PARAM_MAX_AGE,
                        86400000L);
                if ((playlistFileName == null) || ("".equals(playlistFileName))) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFileName, null);
                } else {
                    Playlist playlist = loadPlaylist(playlistFileName, maxAge);
                    // Cancellation is checked only after the load returns. A cancel that arrives
                    // during the load therefore turns even a fresh result into CANCELLED_LOADING,
                    // and the playlist is dropped.
                    if (cancelled
                            || ((store != null)
                            && store.isCancelled())
                            || ((expander != null)
                            && expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFileName, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent i = new Intent();
                                i.setAction(ACTION_LOADED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before the broadcast, so a receiver that calls
                                // getCurrentPlaylist sees the new playlist.
                                currentPlaylist = playlist;
                                i.putExtra(EXTRA_PARAM_FILENAME,
                                        playlistFileName);
                                sendBroadcast(i);
                            }
                        } else {
                            // Reached when no playlist came back, for example after STALE,
                            // NOT_FOUND or ERROR_LOADING. The status extra tells receivers which
                            // one.
                            Intent i = new Intent();
                            i.setAction(ACTION_NOT_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.putExtra(EXTRA_PARAM_STATUS, status.name());
                            i.putExtra(EXTRA_PARAM_FILENAME, playlistFileName);
                            sendBroadcast(i);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                // Without a current playlist the job ends as ERROR_EXPANDING, and the error
                // broadcast has neither a file name nor an id.
                Playlist playlist = getCurrentPlaylist();
                if (playlist != null) {
                    String playlistId = playlist.getId();
                    final int filesResId =
                            workIntent.getIntExtra(EXTRA_PARAM_FILES_RES_ID, 0);
                    final int titlesResId =
                            workIntent.getIntExtra(EXTRA_PARAM_TITLES_RES_ID, 0);
                    final int descriptionsResId =
                            workIntent.getIntExtra(EXTRA_PARAM_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId =
                            workIntent.getIntExtra(EXTRA_PARAM_TRACK_TYPES_RES_ID, 0);
                    final String playlistFileName =
                            workIntent.getStringExtra(EXTRA_PARAM_FILENAME);
                    boolean saveAfterExpanding = false;
                    // A null file name still lets the flag be read. savePlaylist then rejects the
                    // name and reports ERROR_SAVING after the expanded broadcast.
                    if (!"".equals(playlistFileName)) {
                        saveAfterExpanding = workIntent.getBooleanExtra(
                                EXTRA_PARAM_SAVE_AFTER, false);
                    }
                    // The flag is checked only once, before building. A cancel that arrives during
                    // the build is caught through expander.isCancelled further down.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The new playlist keeps the id and name of the current one and copies
                            // its description, playlist mode, fill mode, owner and repeat mode. Only
                            // the tracks come from the four resource arrays.
                            expander =
                                    new PlaylistExpander(playlist.getId(), playlist.getName());
                            String[] files = null;
                            String[] titles = null;
                            String[] descriptions = null;
                            String[] trackTypes = null;
                            if (expander != null) {
                                files = res.getStringArray(filesResId);
                                titles = res.getStringArray(titlesResId);
                                descriptions = res.getStringArray(descriptionsResId);
                                trackTypes = res.getStringArray(trackTypesResId);
                                playlist = expander.
                                        setDescription(playlist.getDescription()).
                                        setPlaylistMode(playlist.getPlaylistMode()).
                                        setFillMode(playlist.getFillMode()).setOwner(playlist.getOwner()).
                                        setRepeatMode(playlist.getRepeatMode()).
                                        setTracks(files, titles, descriptions, trackTypes).
                                        build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }
                    // The id captured before expansion is reported, because the built playlist may
                    // be null.
                    if ((expander != null) && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        // EXPANDED is recorded before the optional save. The save then moves the
                        // status through SAVING to SAVED or ERROR_SAVING.
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent i = new Intent();
                            i.setAction(ACTION_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            i.putExtra(EXTRA_PARAM_PLAYLIST_ID,
                                    playlist.getId());
                            sendBroadcast(i);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, playlistFileName);
                        }
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set before anything is checked. savePlaylist replaces it with SAVED or
                // ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);
                Playlist playlist = Radio133002_PlaylistManager.getCurrentPlaylist();
                final String playlistFileName =
                        workIntent.getStringExtra(EXTRA_PARAM_FILENAME);
                savePlaylist(playlist, playlistFileName);
            } else if (ACTION_CANCEL.equals(action)) {
                /* cancelling is handled in onStartCommand */
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before the intent is queued. This lets a
     * cancel take effect while an earlier job is still running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null)
                && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (store != null) {
                // Marks the current store cancelled, so the isCancelled checks in loadPlaylist and
                // onHandleIntent see it.
                store.state = JobState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The cancel intent is still passed on and queued. When it reaches onHandleIntent, nothing
        // happens there.
        return (super.onStartCommand(intent, flags, startId));
    }
}
