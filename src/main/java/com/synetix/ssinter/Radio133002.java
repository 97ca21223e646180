/*
 * Shows one station's playlist as a list with play, pause, stop, previous, next, shuffle and
 * repeat controls, and drives the bound AudioService and AudioCacheService through start intents
 * and direct calls. For an expandable playlist, the list comes from the playlist manager service,
 * which either loads a saved JSON file or expands the resource arrays, and PlaylistManagerReceiver
 * applies its replies. Otherwise the list is built at once from the same arrays. onStart binds the
 * player service and registers three receivers, and onStop unbinds and unregisters them, so
 * broadcasts update the screen only between those calls. List position, shuffle and repeat modes
 * persist in shared preferences, and track-info dialog state survives recreation through the
 * instance bundle.
 */
package com.synetix.ssinter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener; onCreate attaches it to the play, pause and stop
 * buttons.
 */
public class Radio133002 extends SherlockListActivity implements View.OnClickListener {


	// Styling
	private static ActionBarStyler actionBarStyler = new ActionBarStyler();

	// Services
	AudioService audioService = null;
	/**
	 * Null until the cache connection binds; every use checks it, and cache actions fall back to
	 * start intents when it is null.
	 */
	AudioCacheService audioCacheService = null;
	/**
	 * Both connections are handed this activity; audioConnection is the one passed to bindService
	 * and unbindService here.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnection133002(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection133002(this);
	/**
	 * Each receiver field is non-null exactly while that receiver is registered: onStart creates
	 * and registers it, and onStop unregisters it and nulls the field.
	 */
	private Radio133002$AudioServiceReceiver audioServiceReceiver = null;
	private Radio133002$SetRingtoneReceiver setRingtoneReceiver = null;
	private Radio133002$PlaylistManagerReceiver playlistManagerReceiver = null;

	// Views
	private TextView trackTitleView = null;
	/**
	 * The buttons are looked up lazily, both here and in updatePlayPauseButtons, so a missing view
	 * id just leaves the field null.
	 */
	private ImageButton playButton = null;
	private ImageButton pauseButton = null;
	private ImageButton stopButton = null;
	private ImageView backgroundImage = null;

	// Seeking
	SeekBar seekBar = null;
	/**
	 * Filled lazily by setCurrentTimeText; updateNowPlaying also posts its one-second refresh on
	 * this view.
	 */
	TextView timeCurrentView = null;
	/**
	 * Started when playback on this playlist is paused, and stopped by every other player state.
	 */
	ProgressHelper playerUpdater = new ProgressHelper(new BlinkRunnable133002(this));
	/**
	 * Posted one second later by updateNowPlaying while the service is playing.
	 */
	Runnable nowPlayingRunnable = new ProgressUpdater133002(this);
	// Phase of the paused time blink, flipped by BlinkRunnable133002.
	boolean blinkOn = false;

	// Theme
	int themeId = -1;

	// Info dialog
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Inflated once in onCreateDialog for dialog 2; stays null until that dialog is first built.
	 */
	private View trackInfoView = null;
	/**
	 * Taken from the scroll view in onSaveInstanceState and restored in onCreate; prepareTrackInfo
	 * resets it to 0.
	 */
	int trackInfoScrollY = 0;
	/**
	 * Saved and restored with the instance state; onPrepareDialog fills dialog 2 only while this
	 * is true.
	 */
	boolean showingTrackInfo = false;
	
	// Async tasks
	MediaTask pendingTask = null;
	/**
	 * The item whose info dialog 3 is fetching. It is saved as GettingTrackInfo, so a recreated
	 * activity knows a lookup was in progress.
	 */
	AudioItem pendingItem = null;
	/**
	 * Cancelled with interruption in onStop and when the cache service is lost.
	 */
	private CacheSyncTask3 cacheSyncTask = null;
	CacheStore pendingPlaylistTask = null;

	// List
	private Parcelable listState = null;
	/**
	 * Added to list positions to turn them into playlist indices; nothing in this class changes it
	 * from 0, so positions and indices match.
	 */
	private int listOffset = 0;
	/**
	 * Chooses between the playlist manager path and building the list directly in onCreate; it
	 * also gates saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable = false;

	// Playlist
	Playlist playlist = null;
	/**
	 * When true, the next updateListView or syncPlayerState may restart playback from track 0, and
	 * then clears the flag.
	 */
	boolean needsSync = false;
	private PlayerMode playerMode = PlayerMode.STREAM;
	
	// Config
	private boolean retainingConfig = false;
	
	// Misc
	String statusText;
	private Toast toast = null;
	/**
	 * serviceBinding is set when bindService is called; onStop unbinds if either flag is set and
	 * then clears both.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * These three start false and nothing here sets them, so the ringtone, notification and alarm
	 * entries are not added to the context menu.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	boolean cacheServiceBound = false;
	/**
	 * While false, onCreateOptionsMenu removes the share item and does not set up its provider.
	 */
	private boolean shareVisible = false;
	/**
	 * Null until onCreateOptionsMenu keeps the refresh item, and null again when that item is
	 * removed.
	 */
	private MenuItem refreshMenuItem = null;
	/**
	 * Records a showProgress call made before the refresh item existed; onCreateOptionsMenu
	 * applies it once the item is found.
	 */
	private boolean progressPending = false;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set when the playlist is
	 * expandable and saved across recreation.
	 */
	private boolean refreshPending = false;
	boolean playbackRequested = false;
	/**
	 * Runnables from onPrepareDialog are posted here, so they run after the dialog callback
	 * returns.
	 */
	private final Handler handler = new Handler();
	/**
	 * Stays -1 unless onCreate can read the display's rotation.
	 */
	private int rotation = -1;

	// Helpers
	private String describeItem(AudioItem item) {
		// Builds "title (album, artist, year)", leaving out any empty part, and appends the URI
		// when showsUri is true. Title "Song", no album, artist "A", year "1999" gives "Song (A,
		// 1999)". With no title, the URI is used alone.
		String description = "";
		if (item != null) {
			String title = item.getTitle();
			if ((title != null) && (title.length() > 0)) {
				description = title;
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				if (hasAlbum || hasArtist || hasYear) {
					description += " (";
					if (hasAlbum) {
						description += album;
						if (hasArtist) {
							description += ", " + artist;
						}
						if (hasYear) {
							description += ", " + year;
						}
					} else if (hasArtist) {
						description += artist;
						if (hasYear) {
							description += ", " + year;
						}
					} else if (hasYear) {
						description += year;
					}
					description += ")";
				}
				// A description that is still empty gets no leading space before the URI.
				if (item.showsUri()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
			} else {
				String url = item.getUri();
				if ((url != null) && (url.length() > 0)) {
					description = item.getUri();
				}
			}
		}
		// A non-empty result is wrapped in the listening_to string. An empty result stays "", so
		// callers can fall back to the station name.
		return (description.length() > 0) ? getString(R.string.listening_to, description) : "";
	}

	/**
	 * Checks run in this order: external storage mounted, playlist present, index valid, item not
	 * live. Only the ringtone type also depends on hasTelephony. Notification and alarm sounds
	 * skip that check. Each failure shows its own long toast.
	 */
	private void setRingtone(int index, int ringtoneType) {
		boolean externalStorageAvailable = false;
		String storageState = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; storage mounted read-only reports a different state and is
		// treated as unavailable.
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			externalStorageAvailable = true;
		}
		if (externalStorageAvailable == false) {
			Toast.makeText(
				this,
				getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
				Toast.LENGTH_LONG).show();
		} else {
			if (playlist != null) {
				AudioItem item = null;
				// An out-of-range index leaves item null, which leads to the
				// could-not-get-selected-item toast.
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(
							this, 
							getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), 
							Toast.LENGTH_LONG).show();
					} else {
						// A device without telephony can still set notification and alarm sounds;
						// only a ringtone is refused, with the wifi message.
						if (hasTelephony() || (ringtoneType!=RingtoneManager.TYPE_RINGTONE)) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.synetix.ssinter.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.synetix.ssinter.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.synetix.ssinter.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						} else {
							Toast.makeText(
								this, 
								R.string.unable_to_set_ringtone_on_wifi, 
								Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(
						this, 
						R.string.error_could_not_get_selected_item, 
						Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(
					this, 
					R.string.error_no_playlist, 
					Toast.LENGTH_LONG).show();
			}
		}
	}

	private void loadPlaylist(long ttl) {
		// Asks the manager to load the playlist from the named JSON file, passing ttl as the
		// maximum age in milliseconds. PlaylistManagerReceiver handles the reply: LOADED installs
		// the list, and NOT_LOADED falls back to expandPlaylist.
		Intent intent = new Intent("com.synetix.ssinter.Radio133002.PlaylistManager.action.LOAD", null, this, Radio133002_PlaylistManager.class);
		intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", "Radio133002_playlist.json");
		intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.MAX_AGE_MILLISECS", ttl);
		startService(intent);
	}

	void updateListView(ListView listView) {
		// A null list view does nothing. The adapter is created on the first call and given the
		// new playlist on later calls.
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio133002));
			} else {
				// Assumes the adapter is the PlaylistAdapter this method set.
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				// Restores the row and pixel offset stored by savePlaybackPosition; with nothing
				// stored, the list starts at row 0 with offset 0.
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// Restart playback from the top if the service is not already on this playlist
			if (needsSync && (playlist != null) && (audioService != null)) {
				// Example: service stopped, so track 0 plays; service active on another playlist,
				// so track 0 plays; service active on this playlist, so nothing changes.
				boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
				if ((audioService.isStopped())
				|| ((audioService.isActive()) && (isSamePlaylist == false))) {
					playTrack(0);
				}
				// Cleared only inside this branch. If the playlist or service is still null, the
				// request stays set for a later call.
				needsSync = false;
			}
		}
	}

	// Hands the new playlist to the service, keeping its current track where possible
	void syncServicePlaylist(Playlist newlist) {
		// Without a bound service or a new list, nothing is sent.
		if ((audioService != null) && (newlist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			// A service that has no playlist yet just receives newlist below.
			if (servicePlaylist != null) {
				Playlist.prepare();
				// If the service holds the activity's own playlist object, no remapping is needed.
				// If the service is on an unrelated playlist, it is left alone by returning early.
				if (servicePlaylist.equals(playlist) == false) {
					if (servicePlaylist.isSameAs(newlist) == false) {
						return;
					}
					// Keeps the service's index when it still points at the current item.
					// Otherwise the index is found in newlist by item, then by URI, and is -1 when
					// nothing matches.
					int targetIndex = servicePlaylist.getCurrentIndex();
					if ((targetIndex == -1) || (AudioItem.isSame(servicePlaylist.getItem(targetIndex), audioService.getCurrentItem()) == false)) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							targetIndex = newlist.indexOf(item);
							if (targetIndex == -1) {
								targetIndex = newlist.indexOfUri(item.getUri());
							}
						} else {
							targetIndex = -1;
						}
					}
					// An invalid target, such as -1, leaves newlist's own current index as it was.
					if (newlist.isValidIndex(targetIndex) == true) {
						newlist.setCurrentIndex(targetIndex);
					}
				}
				// Copies the live player state so that the rows drawn from newlist show it.
				newlist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newlist);
			audioService.syncPlaylist();
		}
	}

	boolean isCached(String uri) {
		// False when the cache service is not bound or the URI is null or empty; otherwise it
		// checks the disk for the cache file on every call.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
			&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	// Handed to the service as its client tag.
	static ActionBarStyler getActionBarStyler() {
		return actionBarStyler;
	}

	// The sync the player connection runs once the service is bound: track 0 starts as in
	// updateListView, and the request is cleared.
	void syncPlayerState() {
		// Reads playlist and audioService without null checks, so both must be set before this is
		// called.
		boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
		if ((audioService.isStopped()) || ((audioService.isActive()) && (isSamePlaylist == false))) {
			playTrack(0);
		}
		needsSync = false;
	}

	// Marks the rows' cache and play states in the background (cacheSyncTask).
	void syncCacheState() {
		// Starts a fresh task on each call; the task gets this activity through its radio field.
		cacheSyncTask = new CacheSyncTask3();
		cacheSyncTask.radio = this;
		cacheSyncTask.execute();
	}

	void onCacheServiceLost() {
		// cancel(true) may interrupt the running task; the field is cleared so onStop does not
		// cancel it again.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
	}

	// The track-info lookup has finished or was cancelled.
	void clearTrackInfoTask() {
		pendingTask = null;
	}

	// New track info opens scrolled to the top.
	void prepareTrackInfo() {
		trackInfoScrollY = 0;
		if (trackInfoView != null) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				scroller.scrollTo(0, 0);
			}
		}
	}

	// No track-info lookup is pending any more, so none is saved for recreation.
	void clearPendingTrackInfo() {
		pendingItem = null;
	}

	/**
	 * Applies the mode to both the local and the service playlists, and persists it in the shared
	 * "com.synetix.ssinter.AudioActivity" preferences. A null or empty message shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		// The mode goes onto both the local playlist and the service's own playlist object, since
		// the two can be different instances.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		// A named preferences file, not getPreferences, which holds only this activity's list
		// position and player state.
		SharedPreferences prefs = getSharedPreferences("com.synetix.ssinter.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so the choice is stored before the toast appears.
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	private void setRepeatMode(RepeatMode repeat, String message) {
		// Repeat is set on the service itself, while playlist mode is set on the service's
		// playlist.
		if (audioService != null) {
			audioService.setRepeatMode(repeat);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeat);
		}
		SharedPreferences prefs = getSharedPreferences("com.synetix.ssinter.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeat.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * One Toast object is reused for every message and only its text is replaced; null or empty
	 * text shows nothing.
	 */
	private void showToast(String text) {
		if ((text != null) && (text.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	void updatePlayPauseButtons(boolean isPlaying) {
		// The pause button shows only while playing this activity's playlist; in every other case
		// the play button shows. Exactly one of the two is visible.
		boolean showAlternateImage = false;
		if ((isPlaying == true) && (isPlayingThisPlaylist() == true)) {
			showAlternateImage = true;
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showAlternateImage == true) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showAlternateImage == true) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	void playTrack(int trackIndex) {
		// The index is stored before the adapter lookup, so a null item still moves the local
		// cursor without starting playback.
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		// The item comes from the list adapter, so trackIndex must be a position the adapter can
		// return.
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null) {
			if (audioService != null) {
				// The service gets the activity's list with auto-advance off before the play
				// intent carries TRACK_INDEX.
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setAutoAdvance(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.synetix.ssinter.extra.TRACK_INDEX", trackIndex);
				startService(intent);
				// Clearing the view makes updateNowPlaying fetch the title again from the service.
				trackTitleView = null;
				// When not yet bound, the play intent is also the bind intent; the connection
				// completes the update once it binds.
				if (serviceBound == false) {
					serviceBinding = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	void setCurrentTimeText(String text) {
		// The view is looked up lazily; without it the text is dropped.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	private String getRingtoneTypeName(int ringtoneType) {
		// Only the three RingtoneManager types are named; any other value throws, and the callers
		// here pass only those three.
		String name = "";
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	void setTrackTitle(String text) {
		// statusText is stored even when the view is missing, so the saved state and the no_track
		// comparisons still see the text.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	final void expandPlaylist() {
		// Builds a playlist with the current shuffle mode and repeat OFF, but without setTracks.
		// The manager receives the four resource array ids and the file name, and is told to save
		// after expanding.
		Intent intent = new Intent("com.synetix.ssinter.Radio133002.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio133002_PlaylistManager.class);
		Playlist newlist = new PlaylistExpander(this)
			.setName("Radio133002/radio_playlist_516726_554039_133002")
			.setFillMode(PlaylistFillMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		if (newlist != null) {
			// The new playlist is published to the manager before the EXPAND intent is sent.
			Radio133002_PlaylistManager.setCurrentPlaylist(newlist);
			intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILES_RES_ID", R.array.Radio133002_track_files);
			intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio133002_track_titles);
			intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio133002_track_descriptions);
			intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio133002_track_types);
			intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", "Radio133002_playlist.json");
			intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The progress stays up until an EXPANDED reply or an ERROR_EXPANDING error hides it.
			showProgress();
		} else {
			// If build returns null, a toast explains this and the list is redrawn with whatever
			// playlist is already held.
			Toast.makeText(
				this, 
				R.string.unable_to_expand_playlist, 
				Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	final PlaylistMode getPlaylistMode() {
		// Precedence: the stored preference, then the local playlist, then the service, then
		// SEQUENTIAL when none is available.
		PlaylistMode mode = PodcastPreferences.getPlaylistMode(this);
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	private void savePlaybackPosition() {
		// Example: row 5 scrolled 20 pixels above the top stores listIndex 5 and listTop -20,
		// which setSelectionFromTop in updateListView puts back.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// The player state and current index are stored only when a playlist exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingThisPlaylist() {
		// Compares with isSameAs, not identity, so an equivalent copy held by the service still
		// counts as this playlist.
		return ((audioService != null) && (playlist != null) && (playlist.isSameAs(audioService.getPlaylist())));
	}

	private boolean hasTelephony() {
		// If the manager cannot be obtained, the device is assumed to have telephony; only
		// PHONE_TYPE_NONE counts as no phone.
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return ((manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}

	private Intent createShareIntent() {
		String description = "";
		// While the service is active, the share text is its now-playing text (unless it is
		// no_track) plus the URI when showsUri is true; otherwise the local current item is
		// described.
		if ((audioService != null) && (audioService.isActive() == true)) {
			String text = audioService.getNowPlayingText();
			if ((text != null) && (text.length() > 0) && (text.equals(getString(R.string.no_track)) == false)) {
				description = getString(R.string.listening_to, text);
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && (item.showsUri())) {
				if (description.length() > 0) {
					description += " ";
				}
				description += item.getUri();
			}
		} else if (playlist != null) {
			AudioItem item = null;
			// An index of -1 means no current item, which leaves the text empty for the fallback
			// below.
			if (playlist.getCurrentIndex() != -1) {
				item = playlist.getCurrentItem();
				description = describeItem(item);
			}
		}
		if (description.length() == 0) {
			// The fallback names the station for the current theme.
			description = getString(R.string.listening_to, ActionBarHelper.getStationName(this, themeId));
		}
		// Share intent
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, description);
		return shareIntent;
	}

	private void showProgress() {
		// Before the options menu has kept the refresh item, the request is only recorded for
		// onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	final void hideProgress() {
		// Clears any recorded request too, so a later menu build does not bring the progress back.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	final void updateNowPlaying() {
		// Does nothing unless the service is on this playlist.
		if ((audioService != null) && (isPlayingThisPlaylist() == true)) {
			if (audioService.isActive()) {
				// The title is fetched only after the view reference was cleared by playTrack or
				// onStop.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				// A position of -1 shows as 0:00.
				if (position != -1) {
					setCurrentTimeText(TimeFormatter.format(position));
				} else {
					setCurrentTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						// Posted only while playing and only when the time view exists.
						timeCurrentView.postDelayed(nowPlayingRunnable, 1000);
					}
				}
			} else {
				setCurrentTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.synetix.ssinter.Radio133002.PlaylistManager.action.SAVE", null, this, Radio133002_PlaylistManager.class);
		intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", "Radio133002_playlist.json");
		// The manager saves the playlist published here, so it is set before the intent starts.
		Radio133002_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// Overridden methods
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.synetix.ssinter.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.synetix.ssinter.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service is on this playlist, it moves tracks itself. Otherwise only the
				// local cursor moves and the rows redraw; nothing starts playing.
				if (isPlayingThisPlaylist() == true) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist == null) {
						Toast.makeText(
							this, 
							R.string.error_no_playlist, 
							Toast.LENGTH_LONG).show();
					} else {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist() == true) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist == null) {
						Toast.makeText(
							this, 
							R.string.error_no_playlist, 
							Toast.LENGTH_LONG).show();
					} else {
						playlist.next(NavigationType.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL toggles to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF; with no playlist, the
				// current mode counts as OFF.
				RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				if ((repeatMode == RepeatMode.OFF)) {
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				} else if (repeatMode == RepeatMode.ONE_TRACK) {
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				} else if (repeatMode == RepeatMode.ALL_TRACKS) {
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
				}
			}
		}
	}

	/**
	 * Item ids hold list positions and group ids choose the action. Groups 1 to 3 set sounds, 4
	 * shares, 6 shows info, 11 and 12 download, 13 cancels a download, 14 and 15 play, 16 pauses,
	 * 17 stops, 18 resets progress and 19 deletes the cached file.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int index = item.getItemId();
		// An item id of -1 is passed straight to the superclass.
		if (index != -1) {
			handled = true;
			index += listOffset;
			switch (item.getGroupId()) {
				case 1:
					// The enabled flags are checked again here as well as when the menu is built.
					if (ringtoneEnabled == true) {
						setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationEnabled == true) {
						setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmEnabled == true) {
						setRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareEnabled == true) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								String description = describeItem(audioItem);
								// An item with nothing to describe is shared with the station name
								// instead.
								if (description.length() == 0) {
									description = getString(R.string.listening_to, ActionBarHelper.getStationName(this, themeId));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, description);
							} else {
								Toast.makeText(
									this, 
									R.string.error_could_not_get_selected_item, 
									Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(
								this, 
								R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioItem.getType().isLiveStream();
							// Set before showDialog, because onPrepareDialog for dialog 3 reads
							// pendingItem to start the lookup.
							pendingItem = audioItem;
							// Getting track info
							showDialog(3);
						}
					}
					break;
				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						// Only cacheable items that are not live streams are downloaded; without a
						// bound cache service, a DOWNLOAD intent carries the URI and the autoplay
						// choice.
						if ((audioItem != null) && (audioItem.isCacheable() == true) && (audioItem.getType().isLiveStream() == false)) {
							if (audioCacheService != null) {
								audioCacheService.downloadAudio(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.synetix.ssinter.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.synetix.ssinter.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.synetix.ssinter.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if ((audioItem != null) && (audioItem.isCacheable() == true) && (audioItem.getType().isLiveStream() == false)) {
							if (audioCacheService != null) {
								audioCacheService.downloadAudio(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.synetix.ssinter.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.synetix.ssinter.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.synetix.ssinter.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13:
					if ((playlist != null) && (audioCacheService != null)) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14:
					playTrack(index);
					break;
				case 15:
					playTrack(index);
					break;
				case 16:
					if ((audioService != null) && (playlist != null)) {
						// Acts only when the chosen row is the current track of the playlist the
						// service holds.
						boolean isPlaying = ((playlist.isSameAs(audioService.getPlaylist()) == true) && (playlist.isCurrentIndex(index) == true));
						if (isPlaying == true) {
							audioService.syncPlaylist();
							audioService.setAutoAdvance(false);
							Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(pauseIntent);
						}
					}
					break;
				case 17:
					if ((audioService != null) && (playlist != null)) {
						boolean isPlaying = ((playlist.isSameAs(audioService.getPlaylist()) == true) && (playlist.isCurrentIndex(index) == true));
						if (isPlaying == true) {
							audioService.syncPlaylist();
							audioService.setAutoAdvance(false);
							Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(stopIntent);
						}
					}
					break;
				case 18:
					if ((audioService != null) && (playlist != null)) {
						boolean needsRefresh = false;
						boolean isPlaying = ((playlist.isSameAs(audioService.getPlaylist()) == true) && (playlist.isCurrentIndex(index) == true));
						// For the playing row, the service position is reset as well as the cache
						// progress. For another row, only the cache progress is reset, and only
						// when the cache is bound.
						if (isPlaying == true) {
							audioService.syncPlaylist();
							audioService.setAutoAdvance(false);
							audioService.resetPosition();
							needsRefresh = true;
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUriAt(index), 0);
							}
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(index), 0);
							needsRefresh = true;
						}
						if (needsRefresh == true) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCachedFile(audioItem.getUri());
							} else {
								Intent intent = new Intent("com.synetix.ssinter.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.synetix.ssinter.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		if (controls != null) {
			// The controls stub becomes the radio layout; if inflation returns null, the stub is
			// hidden.
			controls.setLayoutResource(R.layout.radio_controls);
			// View.NO_ID lets the inflated layout keep its own id.
			controls.setInflatedId(View.NO_ID);
			View v = controls.inflate();
			if (v == null) {
				controls.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) v.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// parseColor throws IllegalArgumentException on a bad string; the catch
						// keeps the layout's colour in that case.
						trackTitle.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException dropped) {
						// Keep the default text colour
					}
				}
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// The theme is resolved once per instance.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean dropdown = false;
			String style = actionBarStyler.getStyle(this, "classic");
			// dropdown is false, so the action bar is configured without a dropdown.
			ActionBarHelper.configure(actionBar, dropdown, style);
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio133002_background_image);
		}
		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			background.setBackgroundColor(0x7F333333);
		}

		boolean restoringTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info counts as being restored if a lookup was pending or the dialog was open.
			restoringTrackInfo = (pendingItem != null) ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Reset on every create, so no restart from track 0 is requested yet.
		needsSync = false;
		
		// A load or expansion already running is not started twice; in that case only the flags
		// are recomputed.
		if (Radio133002_PlaylistManager.isLoadingOrExpanding(this) == false) {
			playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Radio133002_track_types,
					R.array.Radio133002_track_files);
			if (playlistExpandable == true) {
				refreshPending = true;
				if ((showingTrackInfo == false) && (restoringTrackInfo == false)) {
					// Normally a saved list up to 86400000 ms old is accepted. While track info is
					// being restored, a maximum age of 0 is passed instead.
					loadPlaylist(86400000L);
				} else {
					loadPlaylist(0L);
				}
			} else {
				// A playlist that is not expandable is built at once from the four arrays and
				// drawn immediately.
				playlist = new PlaylistExpander(this)
					.setName("Radio133002/radio_playlist_516726_554039_133002")
					.setTracks(
						this,
						R.array.Radio133002_track_files,
						R.array.Radio133002_track_titles,
						R.array.Radio133002_track_descriptions,
						R.array.Radio133002_track_types)
					.setFillMode(PlaylistFillMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				updateListView(listView);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Radio133002_track_types,
					R.array.Radio133002_track_files);
				// Recomputed only on a fresh start; after recreation, the values restored from the
				// bundle are kept.
				refreshPending = playlistExpandable;
			}
			if (Radio133002_PlaylistManager.isExpanding(this) == true) {
				// Shown through showProgress, which waits for the refresh item if the menu is not
				// built yet.
				showProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		ContentLayoutHelper.apply(this);

		// Rotation
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Menu item ids store the list position, not the playlist index. onContextItemSelected adds
	 * listOffset back. The ringtone entry also needs hasTelephony to be true.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The ringtone entry also needs telephony. Items are added only for a valid index, and the
		// track info entry only when the item exists.
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if ((playlist != null) && (playlist.isValidIndex(index) == true)) {
			AudioItem currentItem = playlist.getItem(index);
			if (currentItem != null) {
				menu.setHeaderTitle(currentItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if ((ringtoneEnabled == true) && (hasTelephony() == true)) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled == true) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled == true) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled == true) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// The framework calls this once per id and keeps the dialog; onPrepareDialog runs before
		// each showing. Dialog 2 keeps trackInfoView for that reason.
		switch (id) {
			case 0:
				dialog = DialogFactory.create(this);
				break;
			case 2:
				// Track info
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ActivityFlagClickListener(this))
					.setOnCancelListener(new ActivityFlagCancelListener(this))
					.create();
				break;
			case 3:
				// Getting track info
				ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				// Cancelling the progress dialog is handled by a listener that is given this
				// activity.
				progress.setOnCancelListener(new CancelTaskCancelListener(this));
				dialog = progress;
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share provider gets its intent only when the menu is built, so later track changes
		// do not update it here.
		if (shareVisible == true) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (refreshPending == true) {
			// The item is stored before the pending progress is applied, so showProgress can set
			// its action view.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending == true) {
				showProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		// An unfinished track-info lookup is cancelled, and the activity drops its references to
		// the service and the item.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		audioService = null;		
		if (backgroundImage != null) {
			// The background drawables are cleared so the image view no longer holds them.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView view, View clickedView, int position, long id) {
		// Positions are shifted by listOffset, and a negative result is ignored.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(view, clickedView, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved before expanding, so the redrawn list returns to
				// the same rows.
				savePlaybackPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				// The shuffle items leave handled false, so they also go on to ActionBarHelper and
				// the superclass.
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// Repeat items count as handled only when a playlist exists.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				Toast.makeText(
					this, 
					R.string.no_current_track, 
					Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				break;
		}
		// Falls through to ActionBarHelper, then the superclass, when this switch did not handle
		// the item.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		// The scroll position is saved on every pause, so a later updateListView restores it.
		savePlaybackPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Each section shows its heading, line and text only when the value is non-empty; an
			// empty title shows track_has_no_title.
			if ((showingTrackInfo == true) && (trackInfoView != null)) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							Runnable scrollRunnable 
								= new ScrollRunnable4(
									this, 
									scrollView
								);
							// Posted rather than run now, so it runs after this method returns and
							// the text has been set.
							scrollView.post(scrollRunnable);
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Starts the lookup: live streams go through URL resolution, assets through their file
			// descriptor, and other items through their URI.
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getType().isLiveStream() == true) {
					pendingItem = item;
					ResolveUrlTask task = new ResolveUrlTask(new MetadataCallback133002(this, item));
					pendingTask = task;
					task.execute(item.getUri());
				} else {
					pendingItem = item;
					TrackInfoCallback133002 callback = new TrackInfoCallback133002(this, item);
					if (item.isAsset() == true) {
						AssetInfoTask task = new AssetInfoTask(callback);
						pendingTask = task;
						try {
							String filename = item.getUri();
							// With no playlist, the fixed folder is used; an empty folder leaves
							// the bare name. For example, folder F and URI a.mp3 give F/a.mp3.
							String assetFolder = (playlist != null) ? playlist.getFolder() : "Radio133002/radio_playlist_516726_554039_133002";
							if ((assetFolder != null) && ("".equals(assetFolder) == false)) {
								filename = assetFolder + "/" + filename;
							}
							task.execute(getAssets().openFd(filename));
						} catch (IOException e) {
							// If openFd fails, the lookup state is cleared and the reset is posted
							// to the handler, so it runs after this dialog callback.
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (handler != null) {
								Runnable action = new TrackInfoResetRunnable133002(this, item);
								handler.post(action);
							}
						}
					} else {
						FileInfoTask task = new FileInfoTask(callback);
						pendingTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				if (handler != null) {
					// With no pending item, the error toast is posted instead of shown inline.
					Runnable action = new ErrorToastRunnable2(this);
					handler.post(action);
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only an expandable playlist is refreshed. A status of EXPANDED expands again, SAVED
		// reloads, and any other status leaves things as they are.
		if (playlistExpandable == true) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Radio133002_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle myState) {
		super.onRestoreInstanceState(myState);
		// Held until onResume, which runs after this, and applied to the list there.
		listState = myState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Cleared again by the next onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is also kept in the field, which onResume applies and clears.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// GettingTrackInfo is written only while a lookup is pending; onCreate treats its absence
		// as no lookup.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is taken only while the dialog is showing.
		if ((showingTrackInfo == true) && (trackInfoView != null)) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", refreshPending);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Looked up again on each start, because onStop clears it.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		ActivityHooks.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		playerMode = PodcastPreferences.getPlayerMode(this);
		// A bind already in progress is not repeated; the START intent binds without starting a
		// track.
		if ((serviceBound == false) && (serviceBinding == false)) {
			serviceBinding = true;
			Intent intent = new Intent("com.synetix.ssinter.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.synetix.ssinter.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// A null field means the receiver is not registered, so each receiver is registered once
		// per start.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.synetix.ssinter.broadcast.STATE_CHANGED");
			filter.addAction("com.synetix.ssinter.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.synetix.ssinter.broadcast.POSITION_CHANGED");
			filter.addAction("com.synetix.ssinter.broadcast.TRACK_CHANGED");
			filter.addAction("com.synetix.ssinter.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio133002$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.synetix.ssinter.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.synetix.ssinter.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio133002$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.synetix.ssinter.Radio133002.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.synetix.ssinter.Radio133002.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.synetix.ssinter.Radio133002.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.synetix.ssinter.Radio133002.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.synetix.ssinter.Radio133002.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio133002$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Brings the display up to date in case the service is already bound to this playlist.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Not saved while the manager is already saving or expanding.
		if ((playlistExpandable == true) && (Radio133002_PlaylistManager.isSavingOrExpanding(this) == false)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Unbinds even if the connection has not completed yet, since a bind requested with
		// serviceBinding set still has to be released.
		if ((serviceBound == true) || (serviceBinding == true)) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cleared so the next start fetches the seek bar and the title again.
		trackTitleView = null;
		seekBar = null;
		hideProgress();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

}
