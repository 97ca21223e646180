/*
 * Drives one radio station screen: a list of the station's tracks, play, pause, stop and
 * next/previous controls, a context menu for each track, and a track-info dialog. Playback runs in
 * a bound audio service. The activity binds it and registers three broadcast receivers in onStart,
 * releases them all in onStop, and sends commands as intents started against the service class.
 * The shared playlist field links the list adapter, the service and the playlist manager, which
 * loads, expands and saves the playlist in the background and reports back through broadcasts.
 * Scroll position, player state, shuffle and repeat go to shared preferences; dialog text and
 * status go to the saved instance state.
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

public class Radio132992 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Static, so every instance shares one styler; onCreate asks it for the classic action bar
	 * style.
	 */
	private static ActionBarStyler themeProvider = new ActionBarStyler();
	
	// Information for currently-displayed track info dialog
	String trackInfoTitle;
	/**
	 * These strings are saved in onSaveInstanceState and restored in onCreate, so onPrepareDialog
	 * can refill the track-info dialog after the activity is recreated.
	 */
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the dialog's scroll view. It is saved only while the dialog shows and reset
	 * to 0 by prepareTrackInfo.
	 */
	int trackInfoScrollY;
	/**
	 * Track whose info is being fetched. When it is present in the saved state, onCreate treats a
	 * lookup as running and loads the playlist with a max age of 0.
	 */
	AudioItem pendingTrackItem;
	boolean showingTrackInfo;
	CacheStore pendingLoader;
	/**
	 * Set to the lookup task that onPrepareDialog starts; onDestroy cancels whatever task is still
	 * referenced here.
	 */
	MediaTask trackInfoLoader;
	private CacheSyncTask2 trackInfoTask;
	private View trackInfoView;

	/**
	 * File for the shuffle and repeat choices. Scroll position and player state go to
	 * getPreferences, which is a separate file.
	 */
	private static final String PREFS_NAME = "com.synetix.ssinter.AudioActivity";
	
	/**
	 * Bundle keys shared by onSaveInstanceState, onCreate and onRestoreInstanceState.
	 */
	private static final String STATE_LIST_STATE = "listState";
	private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

	private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	/**
	 * These two keys also serve as shared preference keys in savePlaylistState.
	 */
	private static final String STATE_PLAYER_RESTORE_STATE = "playerState";
	private static final String STATE_PLAYLIST_RESTORE_INDEX = "currentTrack";
	/**
	 * Stores refreshPending, so a spinner requested before the menu existed survives recreation.
	 */
	private static final String STATE_STARTPROGRESS = "StartProgressWhenActionReady";
	private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String STATE_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATE_STATUS_TEXT = "StatusText";
	
	/**
	 * Found lazily by setTimeText. startProgressDisplay and the delayed position updater do
	 * nothing until it has been found.
	 */
	TextView timeCurrentView;
	// UI widgets for the backgrounds etc.
	private ImageView backgroundImage;
	SeekBar seekBar;
	private TextView trackTitleView;
	/**
	 * Last text passed to setTrackTitle. The receivers compare it with no_track, and it is saved
	 * so onCreate can show it again.
	 */
	String statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	/**
	 * -1 means the theme has not been resolved; onCreate fills it in only in that case.
	 */
	int themeId = -1;
	/**
	 * Cleared on every creation. When it is true, bindListAdapter may autoplay track 0 once the
	 * service is known.
	 */
	boolean pendingSelection;
	private PlayerMode sourceMode = PlayerMode.STREAM;
	/**
	 * Added to list row positions to turn them into playlist indexes in the context menu and in
	 * list clicks.
	 */
	private int listOffset;
	private Toast statusToast = null;
	Playlist playlist;
	/**
	 * Set by the service connection. It is null before binding and after onDestroy, so nearly
	 * every caller checks it first.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	/**
	 * serviceConnected and bindRequested together keep onStart and playTrackAt from binding twice.
	 * onStop unbinds when either one is set and clears both.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	/**
	 * These flags control which context menu entries are added and acted on. With the values set
	 * here, only share is offered.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action item.
	 */
	private boolean hasShareAction = false;
	boolean blinkOn = false;
	

	private boolean retainingConfig = false;
	private final Handler uiHandler = new Handler();
	
	// Display rotation captured in onCreate.
	private int displayRotation = -1;
	/**
	 * True when the station's tracks come from an expandable playlist. onRestart and onStop check
	 * it before reloading or saving through the manager.
	 */
	private boolean playlistExpandable;


	
	private ServiceConnection audioConnection = new AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection2(this);
	/**
	 * progressUpdater is started when the service pauses and stopped on other states.
	 * positionUpdater is posted 1000 ms after refreshPlaybackDisplay sees the service playing.
	 */
	ProgressHelper progressUpdater = new ProgressHelper(new BlinkTask2(this));
	Runnable positionUpdater = new ProgressUpdater2(this);
	private Radio132992$AudioServiceReceiver audioServiceReceiver;
	private Radio132992$SetRingtoneReceiver ringtoneReceiver;
	private Radio132992$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Filled by onRestoreInstanceState and applied once in onResume, after the list view exists.
	 */
	private Parcelable listState;
	/**
	 * True when a refresh spinner was requested before refreshMenuItem existed.
	 * onCreateOptionsMenu shows the spinner and clears the flag.
	 */
	private boolean refreshPending;
	private MenuItem refreshMenuItem;
	/**
	 * Keeps the refresh item in the options menu. It is set only for expandable playlists.
	 */
	private boolean needRefreshAction;


	
	
	
	
	
	/**
	 * Builds "Title (Artist, Album, Year)", leaving out empty parts. For example, title "Song", no
	 * artist, album "A" and year "1999" give "Song (A, 1999)". Without a title only the URL is
	 * used. A null track, or an untitled track with an empty URL, gives an empty string, so the
	 * caller falls back to the station.
	 */
	private String describeTrack(AudioItem track) {
		String descriptionText = "";
		if (track != null) {
			String title = track.getTitle();
			if (title != null && title.length() > 0) {
				descriptionText = title;	
				String artist = track.getArtist();
				String album = track.getAlbum();
				String year = track.getYear();
				boolean gotArtist = (artist != null && artist.length() > 0);
				boolean gotAlbum = (album != null && album.length() > 0);
				boolean gotYear = (year != null && year.length() > 0);
				// The same three flags guard both parentheses, so each opening parenthesis gets
				// its closing one and a title with no details gets none.
				if (gotArtist || gotAlbum || gotYear)
					descriptionText += " (";
				if (gotArtist) {
					descriptionText += artist;
					if (gotAlbum)
						descriptionText += ", " + album;
					if (gotYear)
						descriptionText += ", " + year;
				} else if (gotAlbum) {
					descriptionText += album;
					if (gotYear)
						descriptionText += ", " + year;
				} else if (gotYear)
					descriptionText += year;
				if (gotArtist || gotAlbum || gotYear)
					descriptionText += ")";
				// The URL is appended only when the item shows it.
				if (track.showsUri()) {
					// Here descriptionText already holds a non-empty title, so a space always
					// separates it from the URL.
					if (descriptionText.length() > 0)
						descriptionText += " ";
					descriptionText += track.getUri();
				}
			} else {
				String url = track.getUri();
				if (url != null && url.length() > 0)
					descriptionText = track.getUri();
			}
		}
		
		// The description is put into the listening_to resource text. Example: "Song (A, 1999)" is
		// formatted into that string, while an empty description stays empty.
		return (descriptionText.length() > 0)? getString(R.string.listening_to, descriptionText) : "";
	}
	
	
	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid and
	 * the item is not a live stream, and shows a toast for the first check that fails. Otherwise
	 * it passes the item, its folder and the sound type to SetRingtoneService. A ringtone also
	 * needs a phone radio; notification and alarm sounds do not.
	 */
	private void setAsSound(int trackPosition, int soundType) {
		String externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(trackPosition))
					item = playlist.getItem(trackPosition);
				if (item != null) {
					if (item.getType().isLiveStream()) {
						// getSoundTypeName throws IllegalArgumentException for any type other than
						// ringtone, notification or alarm.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
					} else {
						if (hasCellularPhone() || soundType != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.synetix.ssinter.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.synetix.ssinter.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.synetix.ssinter.SetRingtoneService.RINGTONE_TYPE", soundType);
							startService(intent);
				    	} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				    	}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
		}
	}
	
	
	
	
	/**
	 * Asks the playlist manager to load the saved JSON file. The answer arrives at the playlist
	 * receiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. onCreate passes 0 or one day (1000 * 60
	 * * 60 * 24 = 86,400,000 ms) as the max age, and onRestart passes one day.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent intent = new Intent("com.synetix.ssinter.Radio132992.PlaylistManager.action.LOAD", null, this, Radio132992_PlaylistManager.class);
		intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", "Radio132992_playlist.json");
		intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	
	/**
	 * Creates the adapter on the first call and later only swaps its playlist. It then restores
	 * the saved scroll position and, when a selection is pending, may start track 0. It does
	 * nothing without a list view.
	 */
	void bindListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio132992));
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			// listIndex and listTop are written by savePlaylistState; with the defaults of 0 the
			// list scrolls to the top.
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int currentIndex = settings.getInt("listIndex", 0); 
				int listItemTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(currentIndex, listItemTop);
			}
			// Autoplay happens when the service is playing anything, or is paused on a different
			// playlist. The pending flag is cleared either way.
			if (pendingSelection && playlist != null && audioService != null) {
				boolean isServicePlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isPlaying() || (audioService.isPaused() && !isServicePlaylist))
					playTrackAt(0);
				pendingSelection = false;
			}
		}
	}
	
	
	
	/**
	 * Sets the mode on the activity's playlist and on the service's playlist, which can be
	 * different objects, then stores the mode's name. A toast appears only for non-empty text.
	 */
	private void applyShuffleMode(PlaylistMode mode, String toast) {
		if (playlist != null)
			playlist.setPlaylistMode(mode);
		Playlist servicePlaylist = (audioService != null)? audioService.getPlaylist() : null;
		if (servicePlaylist != null)
			servicePlaylist.setPlaylistMode(mode);
		// commit writes the preference before returning, so the choice is on disk before any later
		// read.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0)
			showToast(toast);
	}
	
	
	/**
	 * The service gets the repeat mode directly, the local playlist gets it too, and the name is
	 * stored under REPEAT_MODE.
	 */
	private void applyRepeatMode(RepeatMode repeatMode, String toast) {
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0)
			showToast(toast);
	}
	
	/**
	 * Reuses a single Toast, so rapid messages replace its text instead of queueing separate
	 * toasts.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null)
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}
	
	
	/**
	 * The pause button shows only when isPlaying is true and the service holds this playlist;
	 * otherwise the play button shows. Buttons not found in onCreate are looked up again here.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPause = isPlaying && isPlayingThisPlaylist();
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setVisibility(showPause? View.GONE : View.VISIBLE);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setVisibility(showPause? View.VISIBLE : View.GONE);
	}
	
	
	/**
	 * Makes position current, hands the playlist to the service and starts a play intent carrying
	 * the index. If the service has not connected yet it binds with the same intent; otherwise it
	 * refreshes the display right away. Nothing is sent without an adapter item or a service.
	 */
	private void playTrackAt(int position) {
		if (playlist != null)
			playlist.setCurrentIndex(position);
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				// Auto-advance is turned off before this explicit play request.
				audioService.setAutoAdvance(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.synetix.ssinter.extra.TRACK_INDEX", position);
				startService(intent);
				// Cleared so that refreshPlaybackDisplay looks the view up again and resets the
				// title from the service.
				trackTitleView = null;
				if (!serviceConnected) {
					bindRequested = true;
	    			bindService(intent, audioConnection, BIND_AUTO_CREATE);
	    		} else {
	    			refreshPlaybackDisplay();
	    		}
	    	}
		}
	}
	
	
	/**
	 * Gives newPlaylist to the service while keeping the service's current track and player state.
	 * If the service playlist is neither the activity's playlist nor the same as newPlaylist,
	 * the method returns without replacing anything. It does nothing when the service or
	 * newPlaylist is null.
	 */
	void syncPlaylistWithService(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				if (!servicePlaylist.equals(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist))
						return;
					int oldIndex = servicePlaylist.getCurrentIndex();
					// The service's index is kept only if its item is still the one playing.
					// Otherwise the playing item is searched for in newPlaylist, first as an item
					// and then by URI. Example: the playing track moved from index 3 to 5, so
					// indexOf returns 5 and 5 becomes current.
					if (oldIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(oldIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							oldIndex = newPlaylist.indexOf(currentItem);
							if (oldIndex == -1)
								oldIndex = newPlaylist.indexOfUri(currentItem.getUri());
						} else
							oldIndex = -1;
					}
					// An index of -1 or out of range leaves newPlaylist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(oldIndex))
						newPlaylist.setCurrentIndex(oldIndex);
				}
				PlayerState oldState = audioService.getState();
				// The player state is copied whenever the service already had a playlist,
				// including when it equals the activity's playlist.
				newPlaylist.setPlayerState(oldState);
			}
			// Also reached when the service had no playlist; newPlaylist is then handed over with
			// no index or state carried across.
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}
	
	
	/**
	 * The text is stored even when no view is found, so onSaveInstanceState still keeps it.
	 */
	void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}
	
	/**
	 * Looked up lazily; the time text is silently dropped if the layout has no time view.
	 */
	void setTimeText(String text) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(text);
	}
	
	
	/**
	 * Maps the three RingtoneManager types to display names and throws for any other value.
	 */
	private String getSoundTypeName(int ringtoneType) {
		String soundName;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE: soundName = getString(R.string.ringtone); break;
			case RingtoneManager.TYPE_NOTIFICATION: soundName = getString(R.string.notification_sound); break;
			case RingtoneManager.TYPE_ALARM: soundName = getString(R.string.alarm_sound); break;
			default: throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return soundName;
	}
	
	
	/**
	 * Builds a playlist from the station name and modes, without calling setTracks, and publishes
	 * it through the manager's static current playlist. It then starts EXPAND with the resource
	 * arrays and shows the spinner, which PLAYLIST_EXPANDED or ERROR_EXPANDING later hides. If
	 * build returns null, the current playlist is rebound to the list.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.synetix.ssinter.Radio132992.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio132992_PlaylistManager.class);
		PlaylistExpander expander =
				new PlaylistExpander(this)
				.setName("Radio132992/radio_playlist_516726_554039_132992")
				.setFillMode(PlaylistFillMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName());
		Playlist pl = expander.build();
		if (pl != null) {
			Radio132992_PlaylistManager.setCurrentPlaylist(pl);
			intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILES_RES_ID", R.array.Radio132992_track_files);
			intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio132992_track_titles);
			intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio132992_track_descriptions);
			intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio132992_track_types);
			intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", "Radio132992_playlist.json");
			intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}
	
	
	/**
	 * The stored preference wins. Without it the activity playlist's mode is used, then the
	 * service's, then SEQUENTIAL. Example: no preference and no playlist, but a bound service in
	 * SHUFFLE, gives SHUFFLE.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = PodcastPreferences.getPlaylistMode(this);
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}
	
	
	/**
	 * Records the first visible row and its pixel top, so bindListAdapter can put the list back in
	 * exactly the same place.
	 */
	private void savePlaylistState() {
		int index = getListView().getFirstVisiblePosition();
		View firstItem = getListView().getChildAt(0);
		// A row scrolled partly off the top has a negative top. Example: row 4 with 30 px hidden
		// saves listIndex 4 and listTop -30.
		int offset = (firstItem == null)? 0 : firstItem.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", offset);
				if (playlist != null) {
					editor.putString(STATE_PLAYER_RESTORE_STATE, playlist.getPlayerState().name());
					editor.putInt(STATE_PLAYLIST_RESTORE_INDEX, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	
	/**
	 * True only when both objects exist and the service's playlist is the same as this one; the
	 * service may still be paused or stopped.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null
			&& playlist != null
			&& playlist.isSameAs(audioService.getPlaylist());
	}
	
	
	// True when the audio cache holds a local file for the given url.
	boolean isCached(String url) {
		return audioCacheService != null && url != null && url.length() > 0
			&& new File(audioCacheService.getFilePath(url)).exists();
	}
	
	
	/**
	 * seekBar is nulled in onStop and set again in onStart, so it is looked up here when it is
	 * missing.
	 */
	void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setTimeText("0:00");
	}
	
	
	/**
	 * Called for Preparing, Stopped and Playing. It stops progressUpdater and shows the time, but
	 * only after setTimeText has found the time view.
	 */
	void startProgressDisplay() {
	    if (progressUpdater != null && timeCurrentView != null) {
    		progressUpdater.stop();
    		timeCurrentView.setVisibility(View.VISIBLE);
	    }
	}

	
	/**
	 * A missing TelephonyManager counts as having a phone, so only a device that reports
	 * PHONE_TYPE_NONE is refused ringtones.
	 */
	private boolean hasCellularPhone() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	
	/**
	 * Uses the service's current title, skipping the no_track placeholder, and appends the URL
	 * when the item shows it. With no service track it describes the local current item. When
	 * no text results, it falls back to the station name.
	 */
	private Intent buildShareIntent() {
		String message = "";
		// Once the service has a track, its text is used even when that text is empty, and the
		// local playlist is not consulted.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
				message = getString(R.string.listening_to, title);
			AudioItem track = audioService.getCurrentItem();
			if (track != null && track.showsUri()) {
				if (message.length() > 0)
					message += " ";
				message += track.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem currentTrack = playlist.getCurrentItem();
			message = describeTrack(currentTrack);
		}
		if (message.length() == 0)
			message = getString(R.string.listening_to, ActionBarHelper.getStationName(this, themeId));
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		return shareIntent;
	}
	
	
	/**
	 * Before onCreateOptionsMenu has found the refresh item, this only records refreshPending, and
	 * the menu shows the spinner when it is built.
	 */
	private void showRefreshProgress() {
 		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else
			refreshPending = true;
	}
	
	
	/**
	 * Clears refreshPending even when no menu item exists, so a spinner that was waiting does not
	 * appear later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		refreshPending = false;
	}
	
	
	/**
	 * Does nothing unless the service holds this playlist. It sets the title only when
	 * trackTitleView is null, which playTrackAt and onStop arrange, shows the position or 0:00,
	 * schedules positionUpdater while playing, and sets the buttons.
	 */
	final void refreshPlaybackDisplay() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					String trackTitle = audioService.getNowPlayingText();
					setTrackTitle(trackTitle);
				}
				// A position of -1 is shown as 0:00; other values are formatted by TimeFormatter.
				int position = audioService.getPosition();
				if (position != -1)
					setTimeText(TimeFormatter.format(position));
				else
					setTimeText("0:00");

				boolean isPlaying = audioService.isPlaying();
				// Each call while playing posts another update 1000 ms later on the time view's
				// queue.
				if (isPlaying && timeCurrentView != null)
					timeCurrentView.postDelayed(positionUpdater, 1000);
			} else
				setTimeText("0:00");
			boolean isPlaying = audioService.isPlaying();
			updatePlayPauseButtons(isPlaying);
		}
	}
	
	
	/**
	 * The playlist travels through the manager's static current playlist, since the intent carries
	 * only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.synetix.ssinter.Radio132992.PlaylistManager.action.SAVE", null, this, Radio132992_PlaylistManager.class);
		intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", "Radio132992_playlist.json");
		Radio132992_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
		
	
	/**
	 * Called when the service is paused; it starts progressUpdater, the helper built around
	 * BlinkTask2.
	 */
	void stopProgressDisplay() {
	    if (progressUpdater != null)
    		progressUpdater.start();
	}

	
	/**
	 * Track-info hook A (the helpers call A, B and C around the dialogs): the lookup has finished
	 * or was cancelled.
	 */
	void clearTrackInfoTask() {
		trackInfoLoader = null;
	}
	
	/**
	 * Track-info hook B: new track info opens scrolled to the top.
	 */
	void prepareTrackInfo() {
		trackInfoScrollY = 0;
		View scrollView = (trackInfoView != null)? trackInfoView.findViewById(R.id.scrollview) : null;
		if (scrollView != null)
			scrollView.scrollTo(0, 0);
	}
	
	/**
	 * Track-info hook C: the pending item is done with, so a later save no longer records it.
	 */
	void clearPendingTrackInfo() {
		pendingTrackItem = null;
	}
	
	
	/**
	 * The cache service went away: its sync pass is cancelled.
	 */
	void releaseCacheService() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
	}
	
	
	/**
	 * Connection-side twin of the autoplay check in bindListAdapter.
	 */
	void playPendingSelection() {
		// Callers must have a playlist and a connected service. pendingSelection is cleared
		// separately through clearPendingSelection.
		boolean isServicePlaylist = playlist.isSameAs(audioService.getPlaylist());
		if (audioService.isPlaying() || (audioService.isPaused() && !isServicePlaylist))
			playTrackAt(0);
	}
	
	void clearPendingSelection() {
		pendingSelection = false;
	}
	
	
	/**
	 * Handed to the audio service as its client tag.
	 */
	static ActionBarStyler getThemeProvider() {
		return themeProvider;
	}

	
	/**
	 * Each dialog is created once per id and its content is filled later in onPrepareDialog. Any
	 * other id goes to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case EXIT_DIALOG:
			dialog = DialogFactory.create(this);
			break;
		case (DIALOG_TRACK_INFO):
			LayoutInflater factory = LayoutInflater.from(this);
			// Kept so that onPrepareDialog, prepareTrackInfo and onSaveInstanceState can reach the
			// dialog's child views.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DismissClickListener2(this))
				.setOnCancelListener(new DismissCancelListener2(this))
				.create();
			break;
		case DIALOG_TRACK_INFO_PROGRESS:
			String message = getString(R.string.getting_track_info);
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener2(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	
	/**
	 * Inflates the radio controls, wires the buttons, and applies the theme and background. It
	 * restores the track-info and status state, then sets up the playlist in one of three ways:
	 * ask the manager to load it, build it straight from resource arrays, or, while the manager is
	 * busy, only restore the flags and the spinner.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			controlsStub.setInflatedId(-1);
			View playerView = controlsStub.inflate();
			if (playerView == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView titleText = (TextView)playerView.findViewById(R.id.track_title);
				if (titleText != null) {
					// parseColor throws IllegalArgumentException for a malformed string; the title
					// then keeps its layout color.
					try {
						int rgb = Color.parseColor("#bebebe");
						titleText.setTextColor(rgb);
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
			stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);
		// Resolved only while themeId still holds its initial -1.
		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, themeProvider.getStyle(this, "classic"));
    		ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio132992_background_image);
		}
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
			final int FROSTED_GLASS_COLOR = 0x7F333333;
			frosting.setBackgroundColor(FROSTED_GLASS_COLOR);
        }
		boolean downloadingCoverArt = false;
		// After recreation, a saved pending item means a lookup was running; downloadingCoverArt
		// then makes the playlist load below use a max age of 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
			if (pendingTrackItem != null)
				downloadingCoverArt = true;
			trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
			if (statusText != null)
				setTrackTitle(statusText);
			refreshPending = savedInstanceState.getBoolean(STATE_STARTPROGRESS);
			needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_EXPANDABLE);
		}

		// Every creation starts without a pending selection.
		pendingSelection = false;
		// While the manager is already loading or expanding, its broadcast leads to the rebind, so
		// no second request is made here.
		if (!Radio132992_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio132992_track_types, R.array.Radio132992_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 0 when track info was showing or being fetched; otherwise one day, 1000 * 60 *
				// 60 * 24 = 86,400,000 ms.
				long maxAge = (showingTrackInfo || downloadingCoverArt)? 0 : 1000 * 60 * 60 * 24;
				requestPlaylistLoad(maxAge);
			} else {
				PlaylistExpander playlistExpander  = new PlaylistExpander(this);
				PlaylistMode playlistMode = getPlaylistMode();
				RepeatMode repeatMode = RepeatMode.OFF;
				playlist = playlistExpander
		        	.setName("Radio132992/radio_playlist_516726_554039_132992")
		        	.setTracks(this, R.array.Radio132992_track_files, R.array.Radio132992_track_titles, R.array.Radio132992_track_descriptions, R.array.Radio132992_track_types)
		        	.setFillMode(PlaylistFillMode.AUTOMATIC)
		        	.setPlaylistMode(playlistMode)
		        	.setRepeatMode(repeatMode)
		        	.setOwner(getClass().getName())
					.build();
		    	bindListAdapter(listView);
			}
		} else {
			// On first creation the flags come from the resources; after recreation the values
			// restored above are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio132992_track_types, R.array.Radio132992_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio132992_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		
		// Setup volume controls to affect music volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		final LinearLayout container = (LinearLayout)findViewById(R.id.contentLayout);
		ActivityHooks.onCreate(this, container);
		ContentLayoutHelper.apply(this);
		
		WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		// Captured once into displayRotation at creation.
		Display display = windowManager.getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}
	
	
    /**
     * Each menu item's id is the list row, not the playlist index; onContextItemSelected adds
     * listOffset back. Group ids choose the action: 6 for track info, 1 for ringtone, 2 for
     * notification, 3 for alarm, 4 for share. No items are added for an invalid index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;    	
    	int trackPosition = adapterInfo.position + listOffset;
    	if (playlist != null && playlist.isValidIndex(trackPosition)) {
    		AudioItem selectedItem = playlist.getItem(trackPosition);
    		if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs a phone radio, the same check setAsSound makes.
			if (ringtoneEnabled && hasCellularPhone()) {
				menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	
	/**
	 * Dispatches on group id after turning the item id back into a playlist index. Every group
	 * listed here reports handled even when its guard skips the work, so only other groups, or an
	 * id of -1, reach the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
   		boolean handled = false;
   		int trackPosition = menuItem.getItemId();
		if (trackPosition != -1) {
			trackPosition += listOffset;
			Intent intent = null;
			int ringtoneType = RingtoneManager.TYPE_RINGTONE;
			switch (menuItem.getGroupId()) {
			case 1:
				if (ringtoneEnabled)
					setAsSound(trackPosition, ringtoneType);
				handled = true;
				break;
			case 2:
				if (notificationEnabled)
					setAsSound(trackPosition, RingtoneManager.TYPE_NOTIFICATION);
				handled = true;
				break;
			case 3:
				if (alarmEnabled)
					setAsSound(trackPosition, RingtoneManager.TYPE_ALARM);
				handled = true;
				break;
			case 4:
				if (shareEnabled) {
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(trackPosition);
						if (selectedItem != null) {
							// An item with neither a title nor a URL gives an empty description,
							// which is replaced by the station name.
							String trackDescription = describeTrack(selectedItem);
							if (trackDescription.length() == 0)
								trackDescription = getString(R.string.listening_to, ActionBarHelper.getStationName(this, themeId));
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, trackDescription);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null)
						startActivity(intent);
				}
				handled = true;
				break;
			case 6:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(trackPosition);
					if (trackItem != null) {
						trackItem.getType().isLiveStream();
						pendingTrackItem = trackItem;
						// showDialog leads to onPrepareDialog, which starts the lookup for
						// pendingTrackItem.
						showDialog(DIALOG_TRACK_INFO_PROGRESS);
					}
				}
				handled = true;
				break;
			case 11:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(trackPosition);
					// Only cacheable items that are not live streams are downloaded. With the
					// cache service bound the call is direct; otherwise a DOWNLOAD intent starts
					// it. Here the last argument and AUTOPLAY are true; group 12 passes false for
					// both.
					if (trackItem != null && trackItem.isCacheable() && !trackItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadAudio(trackItem.getUri(), false, true);
						} else {
							intent = new Intent("com.synetix.ssinter.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.synetix.ssinter.extra.FROM_URI", trackItem.getUri());
							intent.putExtra("com.synetix.ssinter.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			case 12:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(trackPosition);
					if (trackItem != null && trackItem.isCacheable() && !trackItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadAudio(trackItem.getUri(), false, false);
						} else {
							intent = new Intent("com.synetix.ssinter.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.synetix.ssinter.extra.FROM_URI", trackItem.getUri());
							intent.putExtra("com.synetix.ssinter.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem trackItem = playlist.getItem(trackPosition);
					if (trackItem != null)
						audioCacheService.cancelDownload(trackItem.getUri());
				}
				handled = true;
				break;
			case 14:
				playTrackAt(trackPosition);
				handled = true;
				break;
			case 15:
				playTrackAt(trackPosition);
				handled = true;
				break;
			case 16:
				// Pause applies only when the chosen row is the current track of the service's
				// playlist, and auto-advance is turned off first; group 17 does the same for stop.
				if (audioService != null && playlist != null) {
					if (playlist.isSameAs(audioService.getPlaylist())
					&& playlist.isCurrentIndex(trackPosition)) {
						audioService.syncPlaylist();
						audioService.setAutoAdvance(false);
						intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
			case 17:
				if (audioService != null && playlist != null) {
					if (playlist.isSameAs(audioService.getPlaylist())
					&& playlist.isCurrentIndex(trackPosition)) {
						audioService.syncPlaylist();
						audioService.setAutoAdvance(false);
						intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean playlistChanged = false;
					// Resets the saved position. For the track the service holds, the service
					// position is reset, and the cached progress too when the cache service
					// exists. For any other track only the cached progress is reset, which needs
					// the cache service. The list redraws only when something changed.
					boolean isServiceTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackPosition);
					if (isServiceTrack) {
						audioService.syncPlaylist();
						audioService.setAutoAdvance(false);
						audioService.resetPosition();
						playlistChanged = true;
						if (audioCacheService != null) {
							String url = playlist.getUriAt(trackPosition);
							audioCacheService.setProgress(url, 0);
						}
					} else if (audioCacheService != null) {
						String url = playlist.getUriAt(trackPosition);
						audioCacheService.setProgress(url, 0);
						playlistChanged = true;
					}
					if (playlistChanged) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				handled = true;
				break;
			case 19:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(trackPosition);
					if (trackItem != null) {
						if (audioCacheService != null) {
						 	// Deletes directly when the cache service is bound; otherwise a DELETE
						 	// intent starts it.
						 	audioCacheService.deleteCachedFile(trackItem.getUri());
		        		} else {
							intent = new Intent("com.synetix.ssinter.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.synetix.ssinter.extra.FROM_URI", trackItem.getUri());
							startService(intent);
		        		}
					}
				}
				handled = true;
				break;
	   		}
	   	}
		// Reached only for unknown groups or an item id of -1.
		if (!handled)
        	handled = super.onContextItemSelected(menuItem);
		return handled;
	}

	
	/**
	 * Share and refresh are removed when they are not wanted. refreshMenuItem is kept only while
	 * needRefreshAction holds, and a spinner requested earlier is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (hasShareAction) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built once here, so it reflects the track that was
					// current when the menu was created.
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// refreshPending was restored in onCreate or set by showRefreshProgress before the menu
		// existed.
		if (needRefreshAction) {
 			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending)
				showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
    }
    
   
    /**
     * Repeat items need a playlist before they count as handled. Items left unhandled go to
     * ActionBarHelper, then to the superclass.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
   		switch (item.getItemId()) {
   		case R.id.goto_current_track:
       		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
       		handled = true;
       		break;
   		// The shuffle items leave handled false, so after applying the mode they still pass
   		// through ActionBarHelper and the superclass.
   		case R.id.shuffle_mode_off:
   			applyShuffleMode(PlaylistMode.SEQUENTIAL, null);
   			break;
   		case R.id.shuffle_mode_on:
   			applyShuffleMode(PlaylistMode.SHUFFLE, null);
   			break;
   		case R.id.repeat_mode_off:
   			if (playlist != null) {
   				applyRepeatMode(RepeatMode.OFF, null);
   				handled = true;
   			}
   			break;
   		case R.id.repeat_mode_single:
   			if (playlist != null) {
   				applyRepeatMode(RepeatMode.ONE_TRACK, null);
   				handled = true;
   			}
   			break;
   		case R.id.repeat_mode_all:
   			if (playlist != null) {
   				applyRepeatMode(RepeatMode.ALL_TRACKS, null);
   				handled = true;
   			}
   			break;
		case R.id.stop:
			if (audioService != null) {
				Intent newIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(newIntent);
			}
			handled = true;
			break;
       	case R.id.refresh:
       		// The scroll position is saved before the expansion replaces the playlist, so
       		// bindListAdapter can restore it afterwards.
       		savePlaylistState();
			expandPlaylist();
       		handled = true;
       		break;
    	case R.id.share:
    		startActivity(buildShareIntent());
			handled = true;
    		break;
   		}
    	if (!handled) {
    		if (ActionBarHelper.handleOptionsItem(this, item))
    			handled = true;
	       	else if (super.onOptionsItemSelected(item))
        		handled = true;
    	}
    	return handled;
	} 
    
    
	/**
	 * Saves scroll position and player state each time the activity leaves the foreground; the
	 * flag is cleared so each change sets it afresh.
	 */
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		savePlaylistState();
		retainingConfig = false;
	}
	
	
	/**
	 * Runs each time a dialog is shown. For track info it fills each field and hides the heading,
	 * line and text of every empty one. For the progress dialog it starts the lookup for
	 * pendingTrackItem: live streams resolve their URL, assets open a descriptor, and other items
	 * read their URI.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// The view is left unchanged unless showingTrackInfo is set and the dialog's view
			// exists.
			if (!showingTrackInfo || trackInfoView == null)
				return;
			TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
			if (titleText != null) {
				if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					titleText.setText(trackInfoTitle);
				else
					titleText.setText(getString(R.string.track_has_no_title));
			}
			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
			View artistLine = trackInfoView.findViewById(R.id.artist_line);
			TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
				if (artistHeading != null)
					artistHeading.setVisibility(View.VISIBLE);
				if (artistLine != null)
					artistLine.setVisibility(View.VISIBLE);
				if (artistText != null) {
					artistText.setText(trackInfoArtist);
					artistText.setVisibility(View.VISIBLE);
				}
			} else {
				if (artistHeading != null)
					artistHeading.setVisibility(View.GONE);
				if (artistLine != null)
					artistLine.setVisibility(View.GONE);
				if (artistText != null)
					artistText.setVisibility(View.GONE);
			}
			View albumHeading = trackInfoView.findViewById(R.id.album_heading);
			View albumLine = trackInfoView.findViewById(R.id.album_line);
			TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
				if (albumHeading != null)
					albumHeading.setVisibility(View.VISIBLE);
				if (albumLine != null)
					albumLine.setVisibility(View.VISIBLE);
				if (albumText != null) {
					albumText.setText(trackInfoAlbum);
					albumText.setVisibility(View.VISIBLE);
				}
			} else {
				if (albumHeading != null)
					albumHeading.setVisibility(View.GONE);
				if (albumLine != null)
					albumLine.setVisibility(View.GONE);
				if (albumText != null)
					albumText.setVisibility(View.GONE);
			}
			View yearHeading = trackInfoView.findViewById(R.id.year_heading);
			View yearLine = trackInfoView.findViewById(R.id.year_line);
			TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
			if (trackInfoYear != null && trackInfoYear.length() > 0) {
				if (yearHeading != null)
					yearHeading.setVisibility(View.VISIBLE);
				if (yearLine != null)
					yearLine.setVisibility(View.VISIBLE);
				if (yearText != null) {
					yearText.setText(trackInfoYear);
					yearText.setVisibility(View.VISIBLE);
				}
			} else {
				if (yearHeading != null)
					yearHeading.setVisibility(View.GONE);
				if (yearLine != null)
					yearLine.setVisibility(View.GONE);
				if (yearText != null)
					yearText.setVisibility(View.GONE);
			}
			View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
			View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
			TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
				if (shoutcastHeading != null)
					shoutcastHeading.setVisibility(View.VISIBLE);
				if (shoutcastLine != null)
					shoutcastLine.setVisibility(View.VISIBLE);
				if (shoutcastText != null) {
					shoutcastText.setText(trackInfoShoutcast);
					shoutcastText.setVisibility(View.VISIBLE);
				}
			} else {
				if (shoutcastHeading != null)
					shoutcastHeading.setVisibility(View.GONE);
				if (shoutcastLine != null)
					shoutcastLine.setVisibility(View.GONE);
				if (shoutcastText != null)
					shoutcastText.setVisibility(View.GONE);
			}
			View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
			TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
				if (descriptionHeading != null)
					descriptionHeading.setVisibility(View.VISIBLE);
				if (descriptionLine != null)
					descriptionLine.setVisibility(View.VISIBLE);
				if (descriptionText != null) {
					descriptionText.setText(trackInfoDescription);
					descriptionText.setVisibility(View.VISIBLE);
					ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null)
						scrollView.post(new ScrollRunnable2(this, scrollView));
				}
			} else {
				if (descriptionHeading != null)
					descriptionHeading.setVisibility(View.GONE);
				if (descriptionLine != null)
					descriptionLine.setVisibility(View.GONE);
				if (descriptionText != null)
					descriptionText.setVisibility(View.GONE);
			}
		} else if (id == DIALOG_TRACK_INFO_PROGRESS) {
			AudioItem trackItem = pendingTrackItem;
			if (trackItem != null) {
				// Each branch stores its task in trackInfoLoader, so onDestroy can cancel it.
				if (trackItem.getType().isLiveStream()) {
					MetadataFetchCallback fetchCallback = new MetadataFetchCallback(this, trackItem);
					ResolveUrlTask resolveTask = new ResolveUrlTask(fetchCallback);
					trackInfoLoader = resolveTask;
					resolveTask.execute(trackItem.getUri());
				} else {
					ShowTrackInfoCallback2 fetchCallback = new ShowTrackInfoCallback2(this, trackItem);
					if (trackItem.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(fetchCallback);
						trackInfoLoader = assetTask;
						try {
							String url = trackItem.getUri();
							// The asset path is folder/url, or just url when the folder is null or
							// empty; without a playlist the station folder is used. Example:
							// folder A and url b.mp3 give A/b.mp3.
							String folder = (playlist != null)? playlist.getFolder() : "Radio132992/radio_playlist_516726_554039_132992";
							String path = (folder != null && !"".equals(folder))? folder + "/" + url : url;
							assetTask.execute(getAssets().openFd(path));
						} catch (IOException e) {
							// When openFd fails, the task and pending item are cleared and
							// ShowTrackInfoTask2 is posted to run later on the UI thread.
							e.printStackTrace();
							trackInfoLoader = null;
							pendingTrackItem = null;
							if (uiHandler != null)
								uiHandler.post(new ShowTrackInfoTask2(this, trackItem));
						}
					} else {
						FileInfoTask fileTask = new FileInfoTask(fetchCallback);
						trackInfoLoader = fileTask;
						fileTask.execute(trackItem.getUri());
					}
				}
			} else {
				// Without a pending item, TrackInfoErrorTask2 is posted instead of starting a
				// lookup.
				if (uiHandler != null)
					uiHandler.post(new TrackInfoErrorTask2(this));
			}
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}
	
	
	/**
	 * Cancels a running info lookup and drops the references to the service and the background
	 * drawables. Unbinding and the receivers are handled in onStop.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		pendingTrackItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	
	/**
	 * Play passes the playlist to the service and starts at its current index, or at 0 without a
	 * playlist. Shuffle toggles between its two modes, and repeat cycles OFF, ONE_TRACK,
	 * ALL_TRACKS, back to OFF, showing a toast each time.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			Intent intent = null;
			int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.synetix.ssinter.extra.TRACK_INDEX", (playlist != null)? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.synetix.ssinter.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent newIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(newIntent);
				}
			} else if (viewId == R.id.prev) {
				// Previous and next go through the service only when it holds this playlist.
				// Otherwise they move the local current index and redraw the list.
				if (isPlayingThisPlaylist()) {
					intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingThisPlaylist()) {
					intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(NavigationType.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					applyShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					applyShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			} else if (viewId == R.id.indicator_repeat_box) {
				// Without a playlist the cycle starts from OFF, so the first tap sets ONE_TRACK.
				RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
				case OFF:
					applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}
	
	
	/**
	 * The row position plus listOffset gives the playlist index; negative results are ignored.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int selectedItem = position + listOffset;
		if (selectedItem >= 0)
			playTrackAt(selectedItem);
		super.onListItemClick(listView, view, position, id);
	}
	
	/**
	 * For expandable stations this re-syncs when the activity comes back. An EXPANDED manager
	 * status triggers a new expansion, and a SAVED one a load with a one-day max age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Radio132992_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				requestPlaylistLoad(1000 * 60 * 60 * 24);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Applied here rather than at restore time, once the list exists, and cleared so it
		// applies only once.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}
	
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Only stored here; onResume applies it.
        listState = state.getParcelable(STATE_LIST_STATE);
    }

    
    /**
     * Marks a configuration change in progress; onPause clears the flag again.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    
	/**
	 * Saves the list state, the pending track, the dialog fields, the menu flags and the status
	 * text. onCreate and onRestoreInstanceState read them back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(STATE_LIST_STATE, listState);
        if (pendingTrackItem != null)
        	outState.putParcelable(STATE_GETTING_TRACK_INFO, pendingTrackItem);
		outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is read from the live dialog view only while track info shows;
		// otherwise no offset is written and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
        outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(STATE_STARTPROGRESS, refreshPending);
		outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(STATE_PLAYLIST_EXPANDABLE, playlistExpandable);
		outState.putString(STATE_STATUS_TEXT, statusText);
	}
	
	
	/**
	 * Binds the audio service and registers the three receivers once each, all of which onStop
	 * undoes, then refreshes the display.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Looked up here because onStop nulls it.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		ActivityHooks.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		sourceMode = PodcastPreferences.getPlayerMode(this);
		// No second bind while a bind is pending or a connection exists.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent serviceIntent = new Intent("com.synetix.ssinter.audio.action.START", null, this, AudioService.class);
    		serviceIntent.putExtra("com.synetix.ssinter.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
	    if (audioServiceReceiver == null) {
	    	IntentFilter audioServiceFilter = new IntentFilter("com.synetix.ssinter.broadcast.STATE_CHANGED");
	    	audioServiceFilter.addAction("com.synetix.ssinter.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    	audioServiceFilter.addAction("com.synetix.ssinter.broadcast.POSITION_CHANGED");
	    	audioServiceFilter.addAction("com.synetix.ssinter.broadcast.TRACK_CHANGED");
	    	audioServiceFilter.addAction("com.synetix.ssinter.broadcast.ERROR");
	    	audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	audioServiceReceiver = new Radio132992$AudioServiceReceiver(this);
	    	if (audioServiceReceiver != null)
		    	registerReceiver(audioServiceReceiver, audioServiceFilter);
	    }
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneSetFilter = new IntentFilter("com.synetix.ssinter.SetRingtoneService.RINGTONE_SET");
			ringtoneSetFilter.addAction("com.synetix.ssinter.SetRingtoneService.ERROR");
			ringtoneSetFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio132992$SetRingtoneReceiver(this);
	    	if (ringtoneReceiver != null)
	    		registerReceiver(ringtoneReceiver, ringtoneSetFilter);
	    }
		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.synetix.ssinter.Radio132992.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.synetix.ssinter.Radio132992.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.synetix.ssinter.Radio132992.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.synetix.ssinter.Radio132992.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.synetix.ssinter.Radio132992.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio132992$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, playlistFilter);
		}
		refreshPlaybackDisplay();
	}
	
	/**
	 * Saves an expandable playlist, unbinds, unregisters every receiver and drops the cached
	 * views, which are looked up again after the next start.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Skipped while the manager is already saving or expanding, so two writes of the same file
		// don't overlap.
		if (playlistExpandable && !Radio132992_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Unbinds whenever a bind was requested, even if the connection never arrived, and clears
		// both flags so onStart binds again.
		if (serviceConnected || bindRequested) {
			unbindService(audioConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cleared so the title view and seek bar are found again after the next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}
	
	
	@Override
	protected void onUserLeaveHint() {
	}
	
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int EXIT_DIALOG = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TRACK_INFO_PROGRESS = 3;


}
