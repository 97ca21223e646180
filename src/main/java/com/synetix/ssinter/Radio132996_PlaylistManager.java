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
 * <p>
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * </p>
 */
public class Radio132996_PlaylistManager extends IntentService
{
    // Filenames and shared preferences keys
    private static final String PREFERENCES_NAME        = "com.synetix.ssinter.Radio132996.PlaylistManager";

    // Broadcast action strings
    private static final String PLAYLIST_LOADED         = "com.synetix.ssinter.Radio132996.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED     = "com.synetix.ssinter.Radio132996.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_SAVED          = "com.synetix.ssinter.Radio132996.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_EXPANDED       = "com.synetix.ssinter.Radio132996.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ERROR                   = "com.synetix.ssinter.Radio132996.PlaylistManager.broadcast.ERROR";
    /**
     * Key under which setStatus() writes the status name and readStatus() reads it, so other
     * components can check the service state without binding to it.
     */
    private static final String STATUS                  = "STATUS";

    // Intent actions
    private static final String ACTION_CANCEL            = "com.synetix.ssinter.Radio132996.PlaylistManager.action.CANCEL";
    private static final String ACTION_LOAD              = "com.synetix.ssinter.Radio132996.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE              = "com.synetix.ssinter.Radio132996.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND            = "com.synetix.ssinter.Radio132996.PlaylistManager.action.EXPAND";

    // Intent extra keys
    private static final String EXTRA_FILENAME                  = "com.synetix.ssinter.PlaylistManager.extra.FILENAME";
    /**
     * The extra keys have no per-service prefix, unlike the action and broadcast strings, so both
     * playlist managers share them.
     */
    private static final String EXTRA_MAX_AGE                   = "com.synetix.ssinter.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS                    = "com.synetix.ssinter.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID              = "com.synetix.ssinter.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID             = "com.synetix.ssinter.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID       = "com.synetix.ssinter.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID        = "com.synetix.ssinter.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID               = "com.synetix.ssinter.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING      = "com.synetix.ssinter.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // The playlist shared by all instances of this service
    private static Playlist             currentPlaylist = null;

    /**
     * Written on the worker thread and read in onDestroy() on the main thread, hence volatile. It
     * also fills EXTRA_STATUS in broadcasts, so it must be set before any broadcast.
     */
    private volatile PlaylistStatus     status          = PlaylistStatus.UNKNOWN;

    /**
     * A new store replaces this one for each load or save, and cancel requests and onDestroy() act
     * on whichever store is current.
     */
    private volatile PlaylistStore      store;
    private volatile PlaylistExpander   expander;

    /**
     * Set only by a CANCEL request on the main thread; once true it stays true for the life of
     * this instance.
     */
    private volatile boolean            cancelled;

    /**
     * Get a pointer to the current {@link Playlist}, which will be null if
     * no current playlist object is available.
     *
     * @return the current playlist or null
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Initialize a playlist store, read a playlist file indicated by the
     * filename, and return the corresponding playlist object to the caller.
     * <p />
     * The playlist that is returned will be null if anything goes wrong
     * or if the loading operation is cancelled (by a call to onDestroy()
     * while this thread is running, for example).
     *
     * @param filename a string, the name of the file in the app storage
     *                 directory that is to be loaded as the playlist
     * @param maxAge a long, the maximum age in milliseconds the file can have
     *               before it is considered too old to reuse. If you enter
     *               a value that's 0 or less, the file will be returned
     *               regardless of its timestamp.
     * @return a playlist object
     */

    private Playlist loadPlaylist(String filename, long maxAge)
    {
        store = new PlaylistStore();

        Playlist playlist = null;

        if (store != null)
        {
            try
            {
                // The time is taken before loading begins, so time spent reading does not add to
                // the file's age.
                long timeStamp = System.currentTimeMillis();

                store.load(this, filename);

                // A cancelled store records no new status and returns null, leaving the status at
                // LOADING. A failed one is ERROR_LOADING.
                if (!(store.isCancelled() || store.isFailed()))
                {
                    // With maxAge 86400000 (24 hours), a file stamped 90000000 ms before timeStamp
                    // has age 90000000 and is STALE. A timestamp in the future makes age negative,
                    // which is also STALE unless maxAge is 0 or less.
                    long age = timeStamp - store.timestamp;

                    if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge)))
                    {
                        // FRESH is set only after readPlaylist() has returned.
                        playlist = store.readPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (store.isFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fnf)
            {
                // FileNotFoundException extends IOException, so this handler must come before the
                // general one to be reached.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Helper method for context objects that want to know the status of the
     * {@link Radio132996_PlaylistManager} service.
     *
     * @param context a {@link Context} object
     * @return a {@link PlaylistStatus} value
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // This reads the same preferences file that setStatus() writes, so the last status can be
        // seen even when no service instance exists.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        if (preferences != null)
        {
            if (preferences.contains(STATUS))
            {
                String statusName = preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name());

                // The stored name must match a PlaylistStatus constant exactly; valueOf() throws
                // IllegalArgumentException otherwise.
                status = PlaylistStatus.valueOf(statusName);
            }
        }

        return status;
    }

    /**
     * Set up the values of the {@link #currentPlaylist} variable.
     *
     * @param playlist a {@link Playlist} object
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Helper method to write a playlist object to a file specified by the
     * filename passed in as an argument. This method can only be called
     * from onHandleIntent() of this service.
     *
     * @param playlist a {@link Playlist} object
     * @param filename a string, the name of the file to which the playlist
     *                 is to be saved
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null playlist or a null or empty filename goes straight to the ERROR_SAVING path below
        // without writing anything.
        if ((playlist != null) && (filename != null) && ! "".equals(filename))
        {
            Intent broadcast = null;

            setStatus(PlaylistStatus.SAVING);

            // The new store becomes the one a CANCEL request marks, while onDestroy() spares it
            // because the status is SAVING.
            store = new PlaylistStore(playlist);

            if (store != null)
            {
                try
                {
                    store.save(this, filename);

                    setStatus(PlaylistStatus.SAVED);

                    broadcast = new Intent();
                    broadcast.setAction(PLAYLIST_SAVED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcast);

                    // Returning here keeps a successful save from reaching the error status and
                    // broadcast below.
                    return;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Reached on invalid arguments or an IOException. The error broadcast carries the
        // filename, which may be null.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Helper method to write a status value to the shared preferences for
     * this service.
     *
     * @param status a playlist status value
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;

        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null)
            {
                editor.putString(STATUS, status.name());
                // commit() is synchronous, so readStatus() sees the new value as soon as this
                // returns.
                editor.commit();
            }
        }
    }

    /**
     * Helper method for error broadcast intents. You can call this method safely with
     * both a filename and a playlist ID value set to null.
     *
     * @param filename a string that is either the full file name or null
     * @param playlistId a string that is either the playlist id or null
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent broadcast = new Intent();
        broadcast.setAction(ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // This uses the in-memory status, so callers must set the failure status before calling
        // this method.
        broadcast.putExtra(EXTRA_STATUS, status.name());

        if (filename != null)
        {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null)
        {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(broadcast);
    }

    /**
     * Predicate method to test to see if the {@link Radio132996_PlaylistManager}
     * thread is presently expanding a playlist.
     *
     * @param context a {@link Context} object
     * @return true if the service is expanding; false if it is not
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Predicate method to test to see if the {@link Radio132996_PlaylistManager}
     * thread is presently busy loading or expanding a playlist.
     *
     * @param context a {@link Context} object
     * @return true if the service is busy; false if it is not
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Predicate method to test to see if the {@link Radio132996_PlaylistManager}
     * thread is presently busy saving or expanding a playlist.
     *
     * @param context a {@link Context} object
     * @return true if the service is busy; false if it is not
     */
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    public Radio132996_PlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super(Radio132996_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // While the status is SAVING, a running save is not cancelled on destroy, so the write can
        // finish.
        if ((status != PlaylistStatus.SAVING) && (store != null) && (store.isPending() || store.isRunning()))
        {
            store.state = JobState.CANCELLED;
        }

        // A queued or running expander is cancelled so build() can stop early.
        if ((expander != null) && (expander.isRunning() || expander.isPending()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // IntentService delivers intents here one at a time on its worker thread, in arrival
        // order.
        if (intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                String  filename    = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent, the maximum age is 86400000 ms, which is 24 hours.
                long    maxAge      = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);

                if ((filename == null) || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);

                    return;
                }

                // Actually do the loading
                Playlist playlist = loadPlaylist(filename, maxAge);

                // Test if the job has been cancelled
                if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()))
                {
                    // Cancellation wins over the result: a cancelled load reports
                    // CANCELLED_LOADING even if a playlist was read, and currentPlaylist is left
                    // as it was.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }

                else if (playlist != null)
                {
                    Intent broadcast = new Intent();
                    broadcast.setAction(PLAYLIST_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The shared playlist is set before broadcasting, so receivers calling
                    // getCurrentPlaylist() get the new one.
                    currentPlaylist = playlist;
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcast);
                }

                else
                {
                    Intent broadcast = new Intent();
                    broadcast.setAction(PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status is what loadPlaylist() left: STALE, NOT_FOUND or ERROR_LOADING.
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcast);
                }
            }

            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                int     filesId         = 0;
                int     trackTypesId    = 0;
                int     titlesId        = 0;
                int     descriptionsId  = 0;
                String  playlistId      = null;
                String  filename        = null;
                boolean saveAfter       = false;
                Playlist playlist       = null;
                String[]    tracks      = null;
                String[]    types       = null;
                String[]    titles      = null;
                String[]    details     = null;

                // Get the playlist we already know about
                playlist = getCurrentPlaylist();

                // Expansion needs a playlist already in memory. Without one, the error broadcast
                // carries neither a filename nor an id.
                if (playlist != null)
                {
                    playlistId = playlist.getId();

                    // Get all the required "extra" parameters out of the intent
                    filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    // Each resource id defaults to 0 when missing, and all four ids must name
                    // string-array resources for getStringArray() below.
                    titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    saveAfter = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Only an empty filename disables saving here. A null filename still goes to
                    // savePlaylist(), which reports ERROR_SAVING.
                    if ("".equals(filename))
                    {
                        saveAfter = false;
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);

                    return;
                }

                // Test if the job has been cancelled
                if (cancelled)
                {
                    // A CANCEL received before expansion began skips the build entirely.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError(null, playlist.getId());

                    return;
                }

                else if (playlist != null)
                {
                    Resources resources = getResources();

                    if (resources != null)
                    {
                        // Construct an expander and build an expanded playlist
                        expander   = new PlaylistExpander(playlist.getId(), playlist.getName());

                        if (expander != null)
                        {
                            // Resources.getStringArray() throws Resources.NotFoundException for an
                            // id that names no string-array resource.
                            tracks  = resources.getStringArray(filesId);
                            titles  = resources.getStringArray(titlesId);
                            details = resources.getStringArray(descriptionsId);
                            types   = resources.getStringArray(trackTypesId);

                            // The expander takes the current playlist's id and name and copies its
                            // owner, description, fill mode, playlist and repeat modes before the
                            // tracks are added.
                            playlist = expander.setOwner(playlist.getOwner())
                                    .setDescription(playlist.getDescription())
                                    .setFillMode(playlist.getFillMode())
                                    .setPlaylistMode(playlist.getPlaylistMode()).setRepeatMode(playlist.getRepeatMode())
                                    .setTracks(tracks, titles, details, types)
                                    .build();
                        }
                    }
                    else
                    {
                        playlist = null;
                    }
                }

                // Test if the job has been cancelled
                if ((expander != null) && expander.isCancelled())
                {
                    // Checked after build(), because a CANCEL or onDestroy() on the main thread
                    // can cancel the expander while it runs.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError(null, playlistId);
                }

                else if (playlist != null)
                {
                    setStatus(PlaylistStatus.EXPANDED);

                    if (playlist != null)
                    {
                        Intent broadcast = new Intent();
                        broadcast.setAction(PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // As with loading, the shared playlist is replaced before the broadcast is
                        // sent.
                        currentPlaylist = playlist;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                        sendBroadcast(broadcast);
                    }

                    if (saveAfter)
                    {
                        // The expanded playlist is saved, taking the status from EXPANDED to
                        // SAVING and then to SAVED or ERROR_SAVING.
                        savePlaylist(playlist, filename);
                    }
                }

                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, playlistId);
                }
            }

            else if (ACTION_SAVE.equals(action))
            {
                // The status is set here as well as in savePlaylist() so that
                // isSavingOrExpanding() is true from the start of the request.
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Saves whichever playlist is current now; with none, savePlaylist() reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            }

            else if (ACTION_CANCEL.equals(action))
            {
                // Nothing to do here; onStartCommand() already handled
                // the cancellation.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // This runs on the main thread before the intent is queued, so a cancel reaches the
        // running job instead of waiting behind it.
        if (intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action))
            {
                this.cancelled = true;

                if (store != null)
                {
                    store.state = JobState.CANCELLED;
                }

                if (expander != null)
                {
                    expander.cancel();
                }

                // The CANCEL intent is still passed on below and later reaches onHandleIntent(),
                // which does nothing with it.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
