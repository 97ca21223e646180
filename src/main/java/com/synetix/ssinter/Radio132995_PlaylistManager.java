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
public class Radio132995_PlaylistManager extends IntentService
{
    // Filenames and shared preferences keys
    private static final String PREFERENCES_NAME    = "com.synetix.ssinter.Radio132995.PlaylistManager";
    /**
     * Key under which setStatus() stores the status name and readStatus() reads it back, so other
     * components can poll the service state without binding to it.
     */
    private static final String STATUS              = "STATUS";

    // Broadcast action strings
    private static final String PLAYLIST_LOADED         = "com.synetix.ssinter.Radio132995.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED     = "com.synetix.ssinter.Radio132995.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_SAVED          = "com.synetix.ssinter.Radio132995.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_EXPANDED       = "com.synetix.ssinter.Radio132995.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ERROR                   = "com.synetix.ssinter.Radio132995.PlaylistManager.broadcast.ERROR";

    // Intent actions
    private static final String ACTION_CANCEL            = "com.synetix.ssinter.Radio132995.PlaylistManager.action.CANCEL";
    private static final String ACTION_LOAD              = "com.synetix.ssinter.Radio132995.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE              = "com.synetix.ssinter.Radio132995.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND            = "com.synetix.ssinter.Radio132995.PlaylistManager.action.EXPAND";

    // Intent extra keys
    private static final String EXTRA_FILENAME                  = "com.synetix.ssinter.PlaylistManager.extra.FILENAME";
    /**
     * Unlike the action strings, the extra keys carry no per-service prefix, so every playlist
     * manager reads and writes the same extra keys.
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
     * This is written on the worker thread and read in onDestroy() on the main thread, and
     * volatile keeps the latest value visible there. It also fills EXTRA_STATUS in broadcasts, so
     * it must be set before broadcasting.
     */
    private volatile PlaylistStatus     status          = PlaylistStatus.UNKNOWN;

    /**
     * A new store replaces this one for every load or save, and onStartCommand() and onDestroy()
     * mark whichever store is current as cancelled.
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
                // The time is taken before the load, so time spent reading the file does not count
                // toward its age.
                long timeStamp = System.currentTimeMillis();

                store.load(this, filename);

                // A cancelled store sets no new status and returns null, so the status is still
                // LOADING; the caller tells the cases apart. A failed one is ERROR_LOADING.
                if (!(store.isCancelled() || store.isFailed()))
                {
                    // With maxAge 86400000 (24 hours), a file stamped 90000000 ms before timeStamp
                    // has age 90000000 and is STALE. A timestamp later than timeStamp gives a
                    // negative age, which is also STALE unless maxAge is 0 or less.
                    long age = timeStamp - store.timestamp;

                    if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge)))
                    {
                        // FRESH is recorded only once readPlaylist() has returned.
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
                // FileNotFoundException is a subclass of IOException, so this handler must stay
                // before the general one below or it would never run.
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
     * {@link Radio132995_PlaylistManager} service.
     *
     * @param context a {@link Context} object
     * @return a {@link PlaylistStatus} value
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // This reads the same preferences file that setStatus() writes, so the last status is
        // visible to any component even when no service instance is running.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        if (preferences != null)
        {
            if (preferences.contains(STATUS))
            {
                String statusName = preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name());

                // The stored name must match a PlaylistStatus constant exactly; valueOf() throws
                // IllegalArgumentException for any other string.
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
        // A null playlist or a null or empty filename skips straight to the ERROR_SAVING path
        // below, with no write attempted.
        if ((playlist != null) && (filename != null) && ! "".equals(filename))
        {
            Intent broadcast = null;

            setStatus(PlaylistStatus.SAVING);

            // Replacing the store lets a CANCEL request reach this save, while onDestroy() leaves
            // it alone because the status is now SAVING.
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

                    // Returning here keeps a successful save from falling through to the error
                    // status and broadcast below.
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
                // commit() writes synchronously, so a readStatus() call made after this returns
                // sees the new value.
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
        // This carries the in-memory status, so callers set the failure status first and call this
        // second.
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
     * Predicate method to test to see if the {@link Radio132995_PlaylistManager}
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
     * Predicate method to test to see if the {@link Radio132995_PlaylistManager}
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
     * Predicate method to test to see if the {@link Radio132995_PlaylistManager}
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

    public Radio132995_PlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super(Radio132995_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // While the status is SAVING, a store in the middle of a save is not cancelled on destroy,
        // so the save can complete.
        if ((status != PlaylistStatus.SAVING) && (store != null) && (store.isPending() || store.isRunning()))
        {
            store.state = JobState.CANCELLED;
        }

        // An expander that is still queued or running is cancelled so build() can stop early.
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
                    // Cancellation is checked before the result, so a cancelled load reports
                    // CANCELLED_LOADING even when a playlist was read, and currentPlaylist stays
                    // unchanged.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }

                else if (playlist != null)
                {
                    Intent broadcast = new Intent();
                    broadcast.setAction(PLAYLIST_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The shared playlist is replaced before the broadcast, so receivers that call
                    // getCurrentPlaylist() see the new one.
                    currentPlaylist = playlist;
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcast);
                }

                else
                {
                    Intent broadcast = new Intent();
                    broadcast.setAction(PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status is whatever loadPlaylist() left: STALE, NOT_FOUND or
                    // ERROR_LOADING.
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

                // Expansion works on the playlist already held in memory. Without one, the request
                // fails and the error broadcast has no filename or id.
                if (playlist != null)
                {
                    playlistId = playlist.getId();

                    // Get all the required "extra" parameters out of the intent
                    filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    // Each resource id defaults to 0 when absent, and all four ids must name
                    // string-array resources for getStringArray() below.
                    titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    saveAfter = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Only an empty filename turns saving off here. A null filename still reaches
                    // savePlaylist(), which then reports ERROR_SAVING.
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
                    // A CANCEL that arrived before expansion started skips the build entirely.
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
                            // Resources.getStringArray() throws Resources.NotFoundException when
                            // an id names no string-array resource.
                            tracks  = resources.getStringArray(filesId);
                            titles  = resources.getStringArray(titlesId);
                            details = resources.getStringArray(descriptionsId);
                            types   = resources.getStringArray(trackTypesId);

                            // The expander starts from the current playlist's id and name and
                            // copies its owner, description, fill mode, playlist mode and repeat
                            // mode before adding the tracks.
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
                    // This check comes after build() because a CANCEL or onDestroy() on the main
                    // thread can cancel the expander while it runs.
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
                        // As with loading, the shared playlist is replaced before the broadcast
                        // goes out.
                        currentPlaylist = playlist;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                        sendBroadcast(broadcast);
                    }

                    if (saveAfter)
                    {
                        // The expanded playlist is saved, moving the status from EXPANDED to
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
                // isSavingOrExpanding() reports true from the start of the request.
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Saves whichever playlist is current at this moment; with none, savePlaylist()
                // reports ERROR_SAVING.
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
        // This runs on the main thread before the intent is queued, so a cancel reaches the job
        // now running instead of waiting behind it.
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
