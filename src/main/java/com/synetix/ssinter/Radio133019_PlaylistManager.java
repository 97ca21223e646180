/*
 * Runs playlist jobs one at a time on a background worker. LOAD reads a stored playlist and keeps
 * it only if it is young enough. EXPAND rebuilds the in-memory playlist with tracks from
 * string-array resources and can save the result. SAVE writes the in-memory playlist to a file.
 * Results go out as broadcasts with filename, playlist id or status extras. The playlist sits in a
 * static field, so EXPAND and SAVE act on whatever an earlier LOAD, EXPAND or setCurrentPlaylist
 * left there. Each status change is committed to this class's own preferences file, so static
 * helpers can report progress.
 */
package com.synetix.ssinter;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio133019_PlaylistManager extends IntentService {

	/**
	 * Static, so every instance shares one playlist, and it outlives each run of the service while
	 * the process lives. LOAD and EXPAND write it on the worker thread, and setCurrentPlaylist can
	 * write it from any caller.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * Holds the store of the job in progress and is replaced on each load or save. It is volatile
	 * because onStartCommand and onDestroy read and cancel it from the main thread while the
	 * worker uses it.
	 */
	private volatile PlaylistStore store;
	/**
	 * The expander built by the last EXPAND. LOAD also checks its cancelled flag, so a cancel that
	 * hit an earlier expand on this instance counts there too.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Last status set on this instance. broadcastError and the NOT_LOADED broadcast copy its name,
	 * and onDestroy reads it to decide whether a save may finish.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL in onStartCommand and never cleared. Once it is set, later LOAD jobs,
	 * and EXPAND jobs that find a playlist, on this instance end as cancelled.
	 */
	private volatile boolean cancelled;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;	
	}
	
	/**
	 * Reads filename through a fresh store and returns the playlist only if the load was neither
	 * cancelled nor failed and the data is within maxAgeInMillis. Otherwise it returns null with
	 * the reason in the status. A cancelled load sets no status here, so the caller must detect it
	 * from the store.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMillis) {
		Playlist playlist = null;
		// Loading
		store = new PlaylistStore();
		if (store != null) {
   			try {
   				// Taken before load, so the time spent loading does not count toward the age.
   				long now = System.currentTimeMillis();
 				store.load(this, filename);
 				if (!store.isCancelled() && !store.isFailed()) {
 					// Check age
 					long age = now - store.timestamp;
 					// A maxAgeInMillis of zero or less turns the check off. With the 86400000 ms
 					// default, a store stamped 1000 ms ago has age 1000 and is FRESH. One stamped
 					// 25 hours ago is STALE. A timestamp in the future gives a negative age, which
 					// is also STALE.
 					if ((maxAgeInMillis <= 0) || ((age >= 0) && (age <= maxAgeInMillis))) {
 						playlist = store.readPlaylist(this);
 						setStatus(PlaylistStatus.FRESH);
 					} else {
 						setStatus(PlaylistStatus.STALE);
 					}
 				} else if (store.isFailed()) {
 					setStatus(PlaylistStatus.ERROR_LOADING);
 				}
				} catch (FileNotFoundException e) {
		    		setStatus(PlaylistStatus.NOT_FOUND);
				} catch (IOException e) {
		    		e.printStackTrace();
		    		setStatus(PlaylistStatus.ERROR_LOADING);
		    	}
		}
		// Return
		return playlist;
	}

	/**
	 * Reads the status that setStatus stored, so any component with a context can poll a job
	 * without binding to the service. With nothing stored it returns UNKNOWN. valueOf throws
	 * IllegalArgumentException if the stored string names no constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.synetix.ssinter.Radio133019.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			status = prefs.contains("STATUS") ? PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name())) : PlaylistStatus.UNKNOWN;
		}
		return status;
	}
	
	/**
	 * Lets callers supply the playlist that a later EXPAND or SAVE works on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;			
	}
	
	/**
	 * Saves playlist to filename and reports the result as a PLAYLIST_SAVED or ERROR broadcast. A
	 * null playlist, or a null or empty filename, is refused before any store is made.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
    		setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// Set again here because the EXPAND path reaches this method without going through the
		// SAVE branch. While the status is SAVING, onDestroy leaves the store running.
		setStatus(PlaylistStatus.SAVING);
		// Saving
		store = new PlaylistStore(playlist);
		if (store != null) {
			try {
				store.save(this, filename);
	    		// SAVED is set before the broadcast, so a receiver that polls getStatus already
	    		// sees it.
	    		setStatus(PlaylistStatus.SAVED);
	    		// Broadcast
	    		Intent broadcastIntent = new Intent();
	    		broadcastIntent.setAction("com.synetix.ssinter.Radio133019.PlaylistManager.broadcast.PLAYLIST_SAVED");
	    		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    		broadcastIntent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", filename);
	    		sendBroadcast(broadcastIntent);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	/**
	 * Keeps the status in the field and commits it to this class's preferences file. commit writes
	 * synchronously, so the stored value is in place before the next broadcast is sent.
	 */
	private void setStatus(PlaylistStatus status) {		
		this.status = status;
		// Save shared preferences
		SharedPreferences prefs = getSharedPreferences("com.synetix.ssinter.Radio133019.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the ERROR broadcast with the current status as the reason, so callers must set the
	 * failing status first. The filename and playlist id extras are added only when they are not
	 * null.
	 */
	private void broadcastError(String filename, String playlistId) {		
		// Broadcast
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.synetix.ssinter.Radio133019.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.synetix.ssinter.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.synetix.ssinter.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Counts EXPANDING as loading, so this is true during both LOAD and EXPAND jobs.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);return status == PlaylistStatus.LOADING || 
			   status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Also true while EXPANDING, so during an expand this and isLoading are both true.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * IntentService needs a name from the no-argument constructor and gives it to its worker
	 * thread.
	 */
	public Radio133019_PlaylistManager() {
		super("Radio133019_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// Stop file operations not required to complete
		if (status != PlaylistStatus.SAVING) {
			if (store != null) {
				if (store.isPending() || store.isRunning()) {
					store.state = JobState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time in arrival order. An unknown
	 * action does nothing here, and so does CANCEL, which onStartCommand has already handled.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {		
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.synetix.ssinter.Radio133019.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME");
				final long maxAgeInMillis = intent.getLongExtra("com.synetix.ssinter.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
		    	// Checked after LOADING is stored, so a bad filename still ends with ERROR_LOADING
		    	// stored and an ERROR broadcast.
		    	if ((filename == null) || ("".equals(filename))) {
		    		setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
		    		return;
		    	}
		    	Playlist playlist = loadPlaylist(filename, maxAgeInMillis);
		    	// A cancel can arrive on the main thread while loadPlaylist runs, so the flag and
		    	// both job objects are checked before any result broadcast. Cancellation overrides
		    	// FRESH or STALE.
		    	if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
		    		setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
		    		return;
		    	}
		    	if (playlist != null) {
		    		if (playlist != null) {
			    		// Broadcast
		    			Intent broadcastIntent = new Intent();
			    		broadcastIntent.setAction("com.synetix.ssinter.Radio133019.PlaylistManager.broadcast.PLAYLIST_LOADED");
			    		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			    		// The loaded playlist becomes the shared one before the broadcast goes
			    		// out, so receivers can read it through getCurrentPlaylist.
			    		currentPlaylist = playlist;
			    		broadcastIntent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", filename);
			    		sendBroadcast(broadcastIntent);
		    		}
		    	} else {	    		
		    		// Broadcast
		    		Intent broadcastIntent = new Intent();
		    		broadcastIntent.setAction("com.synetix.ssinter.Radio133019.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    		// STATUS gives the reason, such as NOT_FOUND, STALE or ERROR_LOADING.
		    		broadcastIntent.putExtra("com.synetix.ssinter.PlaylistManager.extra.STATUS", status.name());
		    		broadcastIntent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", filename);
		    		sendBroadcast(broadcastIntent);
		    	}		
			} else if ("com.synetix.ssinter.Radio133019.PlaylistManager.action.EXPAND".equals(action)) {				
				// Works on the static playlist. With none present, the job ends in the outer else
				// with ERROR_EXPANDING and an ERROR broadcast with no playlist id.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist expandedPlaylist = null;
				String playlistId = "";
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
		    		playlistId = playlist.getId();
		    		// Each resource id is 0 when its extra is missing. The four ids name string
		    		// arrays that are passed together to setTracks.
		    		final int filesId = intent.getIntExtra("com.synetix.ssinter.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesId = intent.getIntExtra("com.synetix.ssinter.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsId = intent.getIntExtra("com.synetix.ssinter.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int tracktypesId = intent.getIntExtra("com.synetix.ssinter.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME");
		    		// A save follows only when SAVE_AFTER_EXPANDING is true and the filename is
		    		// not empty. A missing filename passes this test, and savePlaylist then
		    		// reports ERROR_SAVING.
		    		final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.synetix.ssinter.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);    		
					if (cancelled) {
			    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
	    				return;			
					} else if (playlist != null) {
	    				final Resources resources = getResources();
	    				if (resources != null) {
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (expander != null) {
								final String[] files = resources.getStringArray(filesId);
								final String[] titles = resources.getStringArray(titlesId);
								final String[] descriptions = resources.getStringArray(descriptionsId);
								final String[] tracktypes = resources.getStringArray(tracktypesId);
								// Copies the current playlist's description, fill, playlist and
								// repeat modes and owner into the builder, adds the tracks from
								// the resource arrays, then builds the expanded playlist.
								expandedPlaylist = expander.setDescription(playlist.getDescription()).setFillMode(playlist.getFillMode()).setPlaylistMode(playlist.getPlaylistMode()).setRepeatMode(playlist.getRepeatMode()).setOwner(playlist.getOwner()).setTracks(files, titles, descriptions, tracktypes).build();
							}
	    				}				
					}
					// Broadcast
					if ((expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
			    		return;						
					} else if (expandedPlaylist != null) {
			    		setStatus(PlaylistStatus.EXPANDED);
	    				if (expandedPlaylist != null) {
				    		// Broadcast
	    					Intent broadcastIntent = new Intent();
				    		broadcastIntent.setAction("com.synetix.ssinter.Radio133019.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
				    		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				    		// Replaces the shared playlist before broadcasting, so receivers and
				    		// the save that may follow see the expanded one.
				    		currentPlaylist = expandedPlaylist;
				    		broadcastIntent.putExtra("com.synetix.ssinter.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
				    		sendBroadcast(broadcastIntent);
	    				}
	    				// Runs within the same job, so the save finishes before the next queued
	    				// intent is handled.
	    				if (saveAfterExpanding) {
	    					this.savePlaylist(expandedPlaylist, filename);
	    				} 
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
			    		return;						
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
		    		return;						
				}
			} else if ("com.synetix.ssinter.Radio133019.PlaylistManager.action.SAVE".equals(action)) {
				// Saves the shared playlist as it stands. If none is set, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.synetix.ssinter.Radio133019.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}
	}
    
    /**
     * Runs on the main thread as each intent arrives, before it is queued. This is what lets
     * CANCEL reach a job already running on the worker. Other actions go straight to the queue
     * through super.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.synetix.ssinter.Radio133019.PlaylistManager.action.CANCEL".equals(action)) {
            	cancelled = true;
            	if (store != null) {
            		store.state = JobState.CANCELLED;
            	}
            	if (expander != null) {
            		expander.cancel();
            	}
            	// stopSelf asks the service to stop, which leads to onDestroy. The CANCEL intent
            	// is still passed to super below.
            	stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
