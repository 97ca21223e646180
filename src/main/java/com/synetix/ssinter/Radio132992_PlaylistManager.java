package com.synetix.ssinter;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This service is used for loading and expanding the playlist in the background.
 * 
 * Results are broadcast to the Activity, but it's up to the Activity to examine the 
 * intent and extract the results.  
 */
public class Radio132992_PlaylistManager extends IntentService {

	/**
	 * Broadcast and action names carry this class's prefix, so receivers must register these exact
	 * strings. Extra keys have no class prefix and match those of Radio132989_PlaylistManager.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = 
			"com.synetix.ssinter.Radio132992.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = 
			"com.synetix.ssinter.Radio132992.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = 
			"com.synetix.ssinter.Radio132992.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = 
			"com.synetix.ssinter.Radio132992.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = 
			"com.synetix.ssinter.Radio132992.PlaylistManager.broadcast.ERROR";
	
	public static final String EXTRA_STATUS =
			"com.synetix.ssinter.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID =
			"com.synetix.ssinter.PlaylistManager.extra.PLAYLIST_ID";
	
	private static final String ACTION_LOAD = 
			"com.synetix.ssinter.Radio132992.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = 
			"com.synetix.ssinter.Radio132992.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = 
			"com.synetix.ssinter.Radio132992.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL =
			"com.synetix.ssinter.Radio132992.PlaylistManager.action.CANCEL";
	
	/** 
	 * filename to use for load or save operations 
	 */
	public static final String EXTRA_FILENAME = 
			"com.synetix.ssinter.PlaylistManager.extra.FILENAME";
	/**
	 * maximum age of file to build playlist from.  If age > "max age" then file is 
	 * considered STALE 
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS =
			"com.synetix.ssinter.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * the resource file that contains the names of all the files which have playlist items
	 */
	public static final String EXTRA_FILES_RES_ID = 
			"com.synetix.ssinter.PlaylistManager.extra.FILES_RES_ID";
	/**
	 * the resource file that contains the name/title of the playlist item
	 */
	public static final String EXTRA_TITLES_RES_ID =
			"com.synetix.ssinter.PlaylistManager.extra.TITLES_RES_ID";
	/**
	 * the resource file that contains all the descriptions for the playlist items
	 */
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.synetix.ssinter.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/**
	 * the resource file that contains all the track type identifiers for each playlist item
	 */
	public static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.synetix.ssinter.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * true if playlist is to be saved after expanding
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = 
			"com.synetix.ssinter.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/** 
	 * current playlist 
	 */
	private static Playlist currentPlaylist;
    
    /**
     * Written on the worker thread in onHandleIntent and read or cancelled on the main thread in
     * onStartCommand and onDestroy, hence volatile.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
    
    /**
     * Set only by ACTION_CANCEL and never cleared in this class, so once set every later LOAD or
     * EXPAND handled by this instance ends as cancelled.
     */
    private volatile boolean cancelled;
    
    /** 
     * status of last operation (i.e. the service is idle, loading, expanding, saving)
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /** 
     * Convenience method to return the playlist that the service is currently working on or the
     * result of its last operation (loading, expanding). 
     */
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }

    /**
     * Load the playlist. 
     * @param filename - the file to load
     * @param maxAge - the maximum age of the file.  If age exceeds this value, then the file is 
     * considered stale
     * @return the playlist, or null if it was not loaded
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
		
		Playlist playlist = null;
		
		// create the playlist store
		store = new PlaylistStore();
		if (store == null)
        	return null;
		
		// use the store to load the playlist
		try {
			// Taken before loading so the time spent reading the file is not counted in the age.
			long now = System.currentTimeMillis();
			store.load(this, filename);
			// A cancel leaves the status as the caller set it, LOADING for ACTION_LOAD.
			if (store.isCancelled() || store.isFailed()) {
				// don't proceed any further if the operation was cancelled or 
				// the playlist failed to load.
				if (store.isFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
				return null;
			}

			// the playlist is loaded.  Check that it's not stale.
			long age = (now - store.timestamp);
			// A maxAge of zero or less turns off the staleness check. A timestamp in the future
			// gives a negative age and counts as stale. With maxAge 86,400,000 and age 90,000,000
			// the playlist is stale and null is returned.
			if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge))) {
				// the playlist is fresh
				playlist = store.readPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			} else {
				// the playlist is stale
				setStatus(PlaylistStatus.STALE);
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		// Null unless the file loaded and was fresh; the status tells the caller which case
		// applied.
		return playlist;
	}
    
    /**
     * Return the status of the last service operation. 
     * @param contextWrapper - context wrapper (i.e. the application or activity)
     * @return the status of the last operation
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
    	PlaylistStatus result = PlaylistStatus.UNKNOWN;
    	
    	// Must name the same preferences file as setStatus, or every query returns UNKNOWN.
    	SharedPreferences prefs = contextWrapper.getSharedPreferences("com.synetix.ssinter.Radio132992.PlaylistManager", MODE_PRIVATE);
    	if ((prefs != null) && (prefs.contains("STATUS"))) {
    		// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
    		// constant, so renaming a constant breaks values already stored.
    		result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    	}
    	return result;
    }

    /**
     * Set the current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
    	// currentPlaylist is static, so it outlives the service instance and is shared by every
    	// caller in the process.
    	currentPlaylist = playlist;
    }

    /**
     * Save the playlist to the specified filename
     * @param playlist - the playlist
     * @param filename - the filename
     */
    private void savePlaylist(Playlist playlist, String filename) {
    	// A null or empty filename ends here with ERROR_SAVING and an error broadcast; nothing is
    	// written.
    	if ((playlist == null) || (filename == null) || "".equals(filename)) {
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
    		return;
    	}

		// Set before the write so onDestroy leaves this store's state alone while it saves.
		setStatus(PlaylistStatus.SAVING);
    	store = new PlaylistStore(playlist);
    	if (store == null) {
    		return;
    	}
    	
    	try {
    		store.save(this, filename);

    		// Updated before the broadcast so a receiver that calls getStatus sees SAVED.
    		setStatus(PlaylistStatus.SAVED);

    		// let everyone know the playlist was saved
    		Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(broadcastIntent);
    	} catch (IOException e) {
    		e.printStackTrace();
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
    	}
    }
    
    /**
     * Set the status of the last operation. 
     * This method also stores the status in the shared preferences (for later reference/retrieval 
     * after the activity has finished and de-allocated the service).
     */
    private void setStatus(PlaylistStatus status) {
    	// The field feeds broadcastError and onDestroy; the stored copy feeds the static queries,
    	// which work without a running service.
    	this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.synetix.ssinter.Radio132992.PlaylistManager", MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so the static queries see the new value as soon as
				// this returns.
				editor.commit();
			}
    	}
    }
    
    /**
     * Broadcast an error to any receivers that are interested in knowing about errors.
     */
    private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the status field, so callers must call setStatus before this.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);    	
    }
    
    /**
     * Are we expanding the playlist at the moment. 
     * 
     * @param contextWrapper - a context 
     * @return - true if expanding, false otherwise
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
		return (Radio132992_PlaylistManager.getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Are we loading or expanding the playlist at the moment?
     * 
     * @param contextWrapper - a context 
     * @return - true if loading or expanding, false otherwise
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    	PlaylistStatus status = getStatus(contextWrapper);
    	return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Are we saving or expanding the playlist?
     * 
     * @param contextWrapper - a context
     * @return - true if saving or expanding, false otherwise
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    	PlaylistStatus status = getStatus(contextWrapper);
    	return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

	public Radio132992_PlaylistManager() {
		// The name is given to the IntentService worker thread.
		super("Radio132992_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
	}

	@Override
	public void onDestroy() {
		// make sure that if we're quitting the store says that the load was cancelled.
		if (status != PlaylistStatus.SAVING) {
	        if ((store != null) && (store.isPending() || store.isRunning())) {
	        	store.state = JobState.CANCELLED;
	        }
		}
		
		// if we're expanding, we should ensure that the expander is cancelled
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
        super.onDestroy();
	}

	/**
	 * Runs on the main thread, so a cancel takes effect at once instead of waiting in the queue
	 * behind the intent being handled.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
		        if (store != null) {
		        	store.state = JobState.CANCELLED;
		        }
		        if (expander != null) {
		        	expander.cancel();
		        }
		        stopSelf();
			}
		}
		// ACTION_CANCEL still reaches the queue; onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
        		setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default of 86,400,000 ms is 24 hours.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if ((filename != null) && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					
					// if cancelled then don't do anything
					if (cancelled || ((store != null) && store.isCancelled()) || ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							// we've loaded the playlist successfully
							if (playlist != null) {
								// let everyone know the playlist was loaded
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before broadcasting so receivers calling getCurrentPlaylist
								// get the new playlist.
								currentPlaylist = playlist;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(broadcastIntent);
							}
						} else {
							// let everyone know the playlist was not loaded
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the reason set by loadPlaylist, such as STALE, NOT_FOUND or
							// ERROR_LOADING.
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					}
				} else {
					// the filename was not provided
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
	        	setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on the playlist from the last successful load or expand, or one
				// given through setCurrentPlaylist.
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					// Kept apart so error broadcasts still carry the id after playlist is set to
					// null.
					String playlistId = playlist.getId();
					// A missing id defaults to 0, which getStringArray rejects with
					// Resources.NotFoundException, so all four ids must be supplied.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypeIdsResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty string is excluded; a null filename still allows saving, and
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					// if cancelled then don't do anything
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else if (playlist != null) {
						// get the resources we need to expand the playlist
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descrResId);
								String[] trackTypeIds = resources.getStringArray(trackTypeIdsResId);
								playlist = 
									expander.setDescription(playlist.getDescription()).setFillMode(playlist.getFillMode()).setPlaylistMode(playlist.getPlaylistMode()).setRepeatMode(playlist.getRepeatMode()).setOwner(playlist.getOwner())
											.setTracks(files, titles, descriptions, trackTypeIds).
											build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}
					
					// if cancelled then don't do anything
					if (((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						if (playlist != null) {
							// let everyone know the playlist was expanded
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaces the unexpanded playlist before receivers are told.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						
						// Runs after the EXPANDED broadcast, so receivers see the expansion before
						// the save result, and the status moves on from EXPANDED to SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
	        	// Set here as well as in savePlaylist so the status reads SAVING even before the
	        	// filename is checked.
	        	setStatus(PlaylistStatus.SAVING);
	        	final String filename = intent.getStringExtra(EXTRA_FILENAME);
	        	savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
				;
			}
		}		
	}
}
