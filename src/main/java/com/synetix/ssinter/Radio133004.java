/*
 * Runs the list screen for one fixed radio playlist and drives an AudioService through start
 * intents and a bound reference. onCreate inflates the player controls and then either asks
 * Radio133004_PlaylistManager to load or expand the playlist, when its resource arrays are
 * expandable, or builds it in place; load and expand results arrive through
 * Radio133004$PlaylistManagerReceiver. onStart binds the audio service and registers three
 * receivers, which write back into package-private fields such as seekBar, statusText,
 * progressTimer and playlist. onStop undoes each of these steps and saves the playlist. Context
 * menu item ids are list positions, turned into playlist indexes by adding listOffset.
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
import android.content.res.AssetFileDescriptor;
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

public class Radio133004 extends SherlockListActivity implements View.OnClickListener 
{
	/**
	 * One styler shared by every instance; onCreate asks it for the "classic" action bar style.
	 */
	private static ActionBarStyler actionBarStyler = new ActionBarStyler();
	private Radio133004$PlaylistManagerReceiver playlistManagerReceiver;
	private DetailsCacheSyncTask cacheSyncTask;
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog, saved under TrackInfoScrollY and reset to 0 by
	 * prepareTrackInfo.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose details dialog 3 is fetching; saved under GettingTrackInfo, read back by
	 * onCreate, and cleared when the lookup fails or by clearPendingTrackInfo.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running details lookup task, cancelled in onDestroy.
	 */
	MediaTask trackInfoLoader;
	/**
	 * True when the track arrays can be expanded; it selects load-or-expand over an in-place build
	 * in onCreate and gates the re-read in onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next updateList starts track 0 if the service is stopped or active on another
	 * playlist, and then clears the flag.
	 */
	boolean pendingListSync;
	private boolean configChanging;
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner requested before the refresh menu item existed; onCreateOptionsMenu
	 * replays it.
	 */
	private boolean showProgressOnRefresh;
	/**
	 * Whether the options menu keeps the refresh item; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to a list position to get a playlist index, in click handling and in the context menu.
	 */
	private int listOffset;
	Playlist playlist;
	CacheStore playlistTask;
	SeekBar seekBar;
	TextView timeCurrentText;
	private TextView trackTitleText;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing and saved under
	 * StatusText.
	 */
	String statusText;
	AudioService audioService;
	private Radio133004$AudioServiceReceiver audioReceiver;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	private Radio133004$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * -1 means not yet looked up; onCreate resolves it through ActionBarHelper.
	 */
	int themeId = -1;
	private PlayerMode streamType = PlayerMode.STREAM;
	private Toast toast = null;
	boolean serviceBound = false;
	/**
	 * True from the moment bindService is called until onStop unbinds, so onStart and playTrack
	 * never bind twice.
	 */
	private boolean bindRequested = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = false;
	boolean blinkOn = false;
	private final Handler uiHandler = new Handler();
	private int lastRotation = -1;
	private ServiceConnection audioConnection = new PlayerConnection2(this);
	private ServiceConnection cacheConnection = new CacheConnection2(this);
	/**
	 * The audio receiver starts this on Paused and stops it on Preparing, Playing and Stopped.
	 */
	ProgressHelper progressTimer = new ProgressHelper(new BlinkRunnable2(this));
	/**
	 * Posted by updateNowPlaying to run one second later while the service is playing.
	 */
	Runnable positionUpdater = new ProgressRunnable2(this);

	/**
	 * Builds the "listening to" text for one item. The title comes first, then the non-empty
	 * album, artist and year in that order, comma-separated inside parentheses, then the URI if
	 * the item shares with its URI. Example: title "Song", empty album, artist "Band", year "1999"
	 * gives "Song (Band, 1999)". With an empty title only the URI is used and showsUri is not
	 * checked. A null item, or an empty title and URI, gives an empty string.
	 */
	private String describeItem(AudioItem item)
	{
		String description;
		if(item != null)
		{
			description = item.getTitle();
			if(description != null && description.length() > 0)
			{
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum;
				boolean hasArtist;
				boolean hasYear;
				if(album != null && album.length() > 0)
					hasAlbum = true;
				else
					hasAlbum = false;
				if(artist != null && artist.length() > 0)
					hasArtist = true;
				else
					hasArtist = false;
				if(year != null && year.length() > 0)
					hasYear = true;
				else
					hasYear = false;
				if(hasAlbum || hasArtist || hasYear)
				{
					description += " (";
					if(hasAlbum)
					{
						description += album;
						if(hasArtist)
							description += ", " + artist;
						if(hasYear)
							description += ", " + year;
					} else
					if(hasArtist)
					{
						description += artist;
						if(hasYear)
							description += ", " + year;
					} else
					if(hasYear)
						description += year;
					description += ")";
				}
				if(item.showsUri())
				{
					if(description.length() > 0)
						description += " ";
					description += item.getUri();
				}
			} else
			{
				String uri = item.getUri();
				if(uri != null && uri.length() > 0)
					description = item.getUri();
				else
					description = "";
			}
		} else
		{
			description = "";
		}
		// The joined text is wrapped in the listening_to string; an empty result stays empty so
		// callers can put in the station name instead.
		return (description.length() > 0) ? getString(R.string.listening_to, description) : "";
	}
	/**
	 * index is a playlist index, not a list position. ringTone is 1 for ringtone, 2 for notification
	 * or 4 for alarm, the values getSoundTypeName accepts. Every failure path shows a long toast
	 * instead of throwing.
	 */
	private void setAsSound(int index, int ringTone)
	{
		String storageState = Environment.getExternalStorageState();
		// The service is not started without external storage.
		if(Environment.MEDIA_MOUNTED.equals(storageState))
		{
			if(playlist != null)
			{
				AudioItem item = null;
				if(playlist.isValidIndex(index))
					item = playlist.getItem(index);
				if(item != null)
				{
					// Live streams are refused with a toast that names the sound type.
					if(item.getType().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringTone)), Toast.LENGTH_LONG).show();
					} else
					if(hasPhoneRadio() || ringTone != RingtoneManager.TYPE_RINGTONE)
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.synetix.ssinter.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.synetix.ssinter.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.synetix.ssinter.SetRingtoneService.RINGTONE_TYPE", ringTone);
						startService(intent);
					} else
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringTone)), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Sends maxAge in milliseconds as MAX_AGE_MILLISECS with the playlist file name; callers pass
	 * one day, or 0 when a track info dialog is being restored. The outcome is handled by the
	 * receiver's PLAYLIST_LOADED and PLAYLIST_NOT_LOADED branches.
	 */
	private void loadPlaylist(long maxAge)
	{
		Intent intent = new Intent("com.synetix.ssinter.Radio133004.PlaylistManager.action.LOAD", null, this, Radio133004_PlaylistManager.class);
		intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", "Radio133004_playlist.json");
		intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	/**
	 * The first call creates the adapter; later calls only swap its playlist. The scroll position
	 * saved by savePlaybackPosition is then applied to the activity's list, which starts at the
	 * top when nothing was saved.
	 */
	void updateList(ListView listview)
	{
		if(listview != null)
		{
			if(getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio133004));
			} else
			{
				PlaylistAdapter playlistadapter = (PlaylistAdapter)getListAdapter();
				if(playlistadapter != null)
					playlistadapter.setPlaylist(playlist);
			}
			SharedPreferences sharedpreferences = getPreferences(MODE_PRIVATE);
			if(sharedpreferences != null)
			{
				int listIndex = sharedpreferences.getInt("listIndex", 0);
				int listTop = sharedpreferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if(pendingListSync && playlist != null && audioService != null)
			{
				boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
				// && binds tighter than ||: play when the service is stopped, or when it is active
				// on a different playlist. Example: service active on this same playlist, so
				// nothing restarts.
				if(audioService.isStopped() || audioService.isActive() && !isSamePlaylist)
					playTrack(0);
				pendingListSync = false;
			}
		}
	}
	/**
	 * Sets the mode on the screen's playlist and on the service's playlist, then stores its name
	 * under PLAYLIST_MODE in the com.synetix.ssinter.AudioActivity preferences. A null or empty
	 * message shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode playlistmode, String message)
	{
		if(playlist != null)
			playlist.setPlaylistMode(playlistmode);
		Playlist serviceplaylist;
		if(audioService != null)
			serviceplaylist = audioService.getPlaylist();
		else
			serviceplaylist = null;
		if(serviceplaylist != null)
			serviceplaylist.setPlaylistMode(playlistmode);
		SharedPreferences sharedPref = getSharedPreferences("com.synetix.ssinter.AudioActivity", MODE_PRIVATE);
		if(sharedPref != null)
		{
			SharedPreferences.Editor sharededitor = sharedPref.edit();
			if(sharededitor != null)
			{
				sharededitor.putString("PLAYLIST_MODE", playlistmode.name());
				sharededitor.commit();
			}
		}
		if(message != null && message.length() > 0)
			showToast(message);
	}
	/**
	 * Unlike setPlaylistMode, the service itself receives the repeat mode rather than its
	 * playlist; the name is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode repeatmode, String message)
	{
		if(audioService != null)
			audioService.setRepeatMode(repeatmode);
		if(playlist != null)
			playlist.setRepeatMode(repeatmode);
		SharedPreferences sharedPref = getSharedPreferences("com.synetix.ssinter.AudioActivity", MODE_PRIVATE);
		if(sharedPref != null)
		{
			SharedPreferences.Editor sharededitor = sharedPref.edit();
			if(sharededitor != null)
			{
				sharededitor.putString("REPEAT_MODE", repeatmode.name());
				sharededitor.commit();
			}
		}
		if(message != null && message.length() > 0)
			showToast(message);
	}
	/**
	 * One Toast is created lazily and reused, so each new message replaces the text of the last
	 * one.
	 */
	private void showToast(String message)
	{
		if(message != null && message.length() > 0)
		{
			if(toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if(toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}
	/**
	 * isPlaying says whether the service is playing. Pause is shown only when that holds and the
	 * service is on this playlist; otherwise play is shown.
	 */
	void updatePlayButtons(boolean isPlaying)
	{
		boolean showPause = false;
		if(isPlaying && isPlayingThisPlaylist())
			showPause = true;
		if(playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if(playButton != null)
		{
			if(showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if(pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if(pauseButton != null)
		{
			if(showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}
	/**
	 * True only when the cache service is bound, the uri is non-empty and the file at the
	 * service's path for that uri exists on disk.
	 */
	static boolean isCached(Radio133004 activity, String uri)
	{
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getFilePath(uri)).exists();
	}
	// Handed to the service as its client tag.
	static ActionBarStyler getStyler()
	{
		return actionBarStyler;
	}
	// The connection's twin of the start in updateList, run once the service is bound.
	void playPendingTrack()
	{
		if(playlist != null && audioService != null
				&& (audioService.isStopped() || audioService.isActive() && !playlist.isSameAs(audioService.getPlaylist())))
			playTrack(0);
	}
	// Cancels the cache sync when the cache service goes away.
	void stopCacheSync()
	{
		if(cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
	}
	// Track info hooks: the lookup has ended; new details open scrolled to the top; no item is
	// pending any more, so none is saved for recreation.
	void clearTrackInfoTask()
	{
		trackInfoLoader = null;
	}
	void prepareTrackInfo()
	{
		trackInfoScrollY = 0;
		if(trackInfoView != null)
		{
			View view = trackInfoView.findViewById(R.id.scrollview);
			if(view != null)
				view.scrollTo(0, 0);
		}
	}
	void clearPendingTrackInfo()
	{
		pendingTrackInfoItem = null;
	}
	/**
	 * i is a playlist index but is also used as an adapter position, so the two must line up. The
	 * service gets this playlist, auto advance is switched off and a play intent with TRACK_INDEX
	 * i is sent; with a null item or no service only the current index changes.
	 */
	private void playTrack(int i)
	{
		if(playlist != null)
			playlist.setCurrentIndex(i);
		AudioItem audiotrack = (AudioItem)getListAdapter().getItem(i);
		if(audiotrack != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setAutoAdvance(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.synetix.ssinter.extra.TRACK_INDEX", i);
			startService(intent);
			// updateNowPlaying writes the title only while this field is null, so clearing it
			// makes the next call show the new track's now-playing text.
			trackTitleText = null;
			if(!serviceBound)
			{
				bindRequested = true;
				// bindRequested stops onStart from binding a second time.
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else
			{
				updateNowPlaying();
			}
		}
	}
	// Hands a freshly loaded playlist to the service, keeping the track it is on selected.
	static void syncPlaylist(Radio133004 activity, Playlist newPlaylist)
	{
		if(activity.audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if(servicePlaylist != null)
			{
				Playlist.prepare();
				// When the service already holds the screen's own playlist object, only the player
				// state is copied. A different list that is not isSameAs the new one makes the
				// method return without touching the service.
				if(!servicePlaylist.equals(activity.playlist))
				{
					if(!servicePlaylist.isSameAs(newPlaylist))
						return;
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only if it points at the item the service is
					// on. Otherwise the item is looked up in the new list, first as an item and
					// then by URI; example: the service is on its item 4 but the new list has that
					// item at 6, so 6 is selected.
					if(index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), activity.audioService.getCurrentItem()))
					{
						AudioItem currentItem = activity.audioService.getCurrentItem();
						if(currentItem != null)
						{
							index = newPlaylist.indexOf(currentItem);
							if(index == -1)
								index = newPlaylist.indexOfUri(currentItem.getUri());
						} else
						{
							index = -1;
						}
					}
					// An item not found leaves index at -1, so the new list keeps its own current
					// index.
					if(newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The service's player state is copied onto the new list whenever the service had
				// a playlist.
				newPlaylist.setPlayerState(activity.audioService.getState());
			}
			// Runs even when the service held no playlist, so that case installs the new list
			// directly.
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.syncPlaylist();
		}
	}
	void setElapsedTime(String time)
	{
		if(timeCurrentText == null)
			timeCurrentText = (TextView)findViewById(R.id.time_current);
		if(timeCurrentText != null)
			timeCurrentText.setText(time);
	}
	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type)
	{
		String name;
		switch(type)
		{
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}
	void setTrackTitle(String title)
	{
		// statusText is set first so the text survives in onSaveInstanceState even before the
		// title view is found.
		statusText = title;
		if(trackTitleText == null)
			trackTitleText = (TextView)findViewById(R.id.track_title);
		if(trackTitleText != null)
			trackTitleText.setText(title);
	}
	final void expandPlaylist()
	{
		// Builds a playlist with name, modes and owner but no tracks, publishes it through
		// setCurrentPlaylist, and sends EXPAND with the four track array ids and
		// SAVE_AFTER_EXPANDING; the spinner shows until hideRefreshing. If the build returns null
		// a toast appears and the list is redrawn with the current playlist.
		String cacheFolder = "Radio133004/radio_playlist_516726_554039_133004";
		Intent intent = new Intent("com.synetix.ssinter.Radio133004.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio133004_PlaylistManager.class);
		Playlist newplaylist = new PlaylistExpander(this).setName(cacheFolder).setFillMode(PlaylistFillMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if(newplaylist != null)
		{
			Radio133004_PlaylistManager.setCurrentPlaylist(newplaylist);
			intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILES_RES_ID", R.array.Radio133004_track_files);
			intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio133004_track_titles);
			intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio133004_track_descriptions);
			intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio133004_track_types);
			intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", "Radio133004_playlist.json");
			intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshing();
		} else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}
	final PlaylistMode getPlaylistMode()
	{
		// A stored preference wins; without one the mode comes from the screen's playlist, then
		// the service, and falls back to SEQUENTIAL.
		PlaylistMode playlistmode = PodcastPreferences.getPlaylistMode(this);
		if(playlistmode == null)
		{
			if(playlist != null)
				playlistmode = playlist.getPlaylistMode();
			else
			if(audioService != null)
				playlistmode = audioService.getPlaylistMode();
			else
				playlistmode = PlaylistMode.SEQUENTIAL;
		}
		return playlistmode;
	}
	private void savePlaybackPosition()
	{
		// Stores the list's first visible row and that row's top offset for updateList, plus the
		// playlist's player state and current index. Example: row 12 scrolled up by 30 pixels
		// saves listIndex 12 and listTop -30.
		int listIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int listTop = 0;
		if(view != null)
			listTop = view.getTop();
		SharedPreferences sharedpreferences = getPreferences(MODE_PRIVATE);
		if(sharedpreferences != null)
		{
			SharedPreferences.Editor editor = sharedpreferences.edit();
			if(editor != null)
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if(playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	final boolean isPlayingThisPlaylist()
	{
		boolean playingThisPlaylist;
		// Compares playlists only; it does not check that the service is actually playing.
		if(audioService != null && playlist != null)
			playingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
		else
			playingThisPlaylist = false;
		return playingThisPlaylist;
	}
	/**
	 * A missing TelephonyManager counts as having a radio.
	 */
	private boolean hasPhoneRadio()
	{
		TelephonyManager telephonymanager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		boolean hasRadio;
		if(telephonymanager == null || telephonymanager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
			hasRadio = true;
		else
			hasRadio = false;
		return hasRadio;
	}
	private Intent createShareIntent()
	{
		// The service's now-playing text is used unless it is empty or the no-track string, with
		// the item's URI appended when the item shows it. Without a current service track the
		// playlist's current item is described instead, and an empty result falls back to
		// listening to the station name.
		String text = "";
		if(audioService != null && audioService.hasCurrentTrack())
		{
			String nowPlaying = audioService.getNowPlayingText();
			if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
				text = getString(R.string.listening_to, nowPlaying);
			AudioItem audiotrack = audioService.getCurrentItem();
			if(audiotrack != null && audiotrack.showsUri())
			{
				if(text.length() > 0)
					text = text + " ";
				text = text + audiotrack.getUri();
			}
		} else
		if(playlist != null && playlist.getCurrentIndex() != -1)
		{
			text = describeItem(playlist.getCurrentItem());
		}
		String shareText = text.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getStationName(this, themeId)) : text;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}
	private void showRefreshing()
	{
		// If the menu has not been built yet, the flag lets onCreateOptionsMenu start the spinner
		// later.
		if(refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showProgressOnRefresh = false;
		} else
		{
			showProgressOnRefresh = true;
		}
	}
	final void hideRefreshing()
	{
		// Also clears a pending request, so a spinner asked for before the menu existed never
		// appears.
		if(refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		showProgressOnRefresh = false;
	}
	final void updateNowPlaying()
	{
		// Does nothing unless the service is on this playlist. A position of -1 shows 0:00; while
		// playing, positionUpdater is posted a second later, which needs the time view to exist.
		if(audioService != null && isPlayingThisPlaylist())
		{
			if(audioService.hasCurrentTrack())
			{
				if(trackTitleText == null)
					setTrackTitle(audioService.getNowPlayingText());
				int position = audioService.getPosition();
				if(position != -1)
				{
					setElapsedTime(TimeFormatter.format(position));
				} else
				{
					setElapsedTime("0:00");
				}
				if(audioService.isPlaying() && timeCurrentText != null)
					timeCurrentText.postDelayed(positionUpdater, 1000L);
			} else
			{
				setElapsedTime("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}
	final void savePlaylist()
	{
		// setCurrentPlaylist runs before startService; the save request itself carries only the
		// file name.
		Intent intent = new Intent("com.synetix.ssinter.Radio133004.PlaylistManager.action.SAVE", null, this, Radio133004_PlaylistManager.class);
		intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", "Radio133004_playlist.json");
		Radio133004_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
	}
	@Override
	public void onBackPressed()
	{
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}
	@Override
	public void onClick(View view)
	{
		// Play, pause and stop go to the service as start intents and do nothing while it is
		// unbound.
		if(view != null)
		{
			int id = view.getId();
			if(id == R.id.play)
			{
				if(audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex;
					if(playlist != null)
						trackIndex = playlist.getCurrentIndex();
					else
						trackIndex = 0;
					// Play sends PLAYER_TYPE 3 and the current index, or 0 without a playlist.
					intent.putExtra("com.synetix.ssinter.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.synetix.ssinter.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else
			if(id == R.id.pause)
			{
				if(audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else
			if(id == R.id.stop)
			{
				if(audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else
			if(id == R.id.prev)
			{
				// When the service is on this playlist it changes tracks itself; otherwise only
				// the local cursor moves and the rows redraw, without starting playback.
				if(isPlayingThisPlaylist())
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else
				if(playlist != null)
				{
					playlist.previous();
					BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
					if(baseadapter != null)
						baseadapter.notifyDataSetChanged();
				} else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else
			if(id == R.id.next)
			{
				if(isPlayingThisPlaylist())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else
				if(playlist != null)
				{
					playlist.next(NavigationType.MANUAL);
					BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
					if(baseadapter != null)
						baseadapter.notifyDataSetChanged();
				} else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else
			if(id == R.id.indicator_shuffle_box)
			{
				if(getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			} else
			if(id == R.id.indicator_repeat_box)
			{
				// Each tap goes from OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no
				// playlist the mode counts as OFF, so the first tap turns on ONE_TRACK.
				RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch(repeatMode)
				{
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;

				default:
					break;
				}
			}
		}
	}
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuitem)
	{
		int itemId = menuitem.getItemId();
		boolean handled;
		if(itemId != -1)
		{
			// menu item ids are list positions, shifted by the list offset
			int index = listOffset + itemId;
			// Group ids pick the action: 1, 2 and 3 set a sound type, 4 shares, 6 fetches track
			// info, 11 and 12 download with or without autoplay, 13 cancels a download, 14 and 15
			// play, 16 pauses, 17 stops, 18 resets the position and 19 deletes the cached file.
			// Unknown groups go to the superclass.
			switch(menuitem.getGroupId())
			{
			case 1:
				// The enabled flags are checked again here although they also decide which menu
				// items are added.
				if(ringtoneEnabled)
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				break;

			case 2:
				if(notificationEnabled)
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				break;

			case 3:
				if(alarmEnabled)
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				break;

			case 4:
				if(shareEnabled)
				{
					Intent intent;
					// Shares one item's description, or listening to the station name when that
					// description is empty.
					if(playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if(audioItem != null)
						{
							String text = describeItem(audioItem);
							String shareText = text.length() == 0
									? getString(R.string.listening_to, ActionBarHelper.getStationName(this, themeId)) : text;
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							intent = null;
						}
					} else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						intent = null;
					}
					if(intent != null)
						startActivity(intent);
				}
				break;

			case 6:
				if(playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if(audioItem != null)
					{
						audioItem.getType().isLiveStream();
						pendingTrackInfoItem = audioItem;
						// Dialog 3 is the progress dialog; onPrepareDialog starts the lookup for
						// pendingTrackInfoItem.
						showDialog(3);
					}
				}
				break;

			case 11:
				if(playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					// Only cacheable, non-live items download; a bound cache service is called
					// directly, otherwise a DOWNLOAD intent starts the cache service with the URI
					// and the AUTOPLAY flag.
					if(audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream())
						if(audioCacheService != null)
						{
							audioCacheService.downloadAudio(audioItem.getUri(), false, true);
						} else
						{
							Intent intent = new Intent("com.synetix.ssinter.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.synetix.ssinter.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.synetix.ssinter.extra.AUTOPLAY", true);
							startService(intent);
						}
				}
				break;

			case 12:
				if(playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if(audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream())
						if(audioCacheService != null)
						{
							audioCacheService.downloadAudio(audioItem.getUri(), false, false);
						} else
						{
							Intent intent = new Intent("com.synetix.ssinter.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.synetix.ssinter.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.synetix.ssinter.extra.AUTOPLAY", false);
							startService(intent);
						}
				}
				break;

			case 13:
				if(playlist != null && audioCacheService != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if(audioItem != null)
						audioCacheService.cancelDownload(audioItem.getUri());
				}
				break;

			case 14:
				playTrack(index);
				break;

			case 15:
				playTrack(index);
				break;

			case 16:
				if(audioService != null && playlist != null)
				{
					boolean current;
					// Pauses only when the item is the current one in the playlist the service
					// holds; otherwise the choice does nothing.
					if(playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
						current = true;
					else
						current = false;
					if(current)
					{
						audioService.syncPlaylist();
						audioService.setAutoAdvance(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;

			case 17:
				if(audioService != null && playlist != null)
				{
					boolean current;
					if(playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
						current = true;
					else
						current = false;
					if(current)
					{
						audioService.syncPlaylist();
						audioService.setAutoAdvance(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;

			case 18:
				if(audioService != null && playlist != null)
				{
					boolean refreshList;
					// For the service's current item the playback position is reset; in either
					// case the cached progress for the URI goes to 0 when the cache service is
					// bound, and the rows redraw only if something changed.
					if(playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
					{
						audioService.syncPlaylist();
						audioService.setAutoAdvance(false);
						audioService.resetPosition();
						if(audioCacheService != null)
						{
							String uri = playlist.getUriAt(index);
							audioCacheService.setProgress(uri, 0);
						}
						refreshList = true;
					} else
					if(audioCacheService != null)
					{
						String uri = playlist.getUriAt(index);
						audioCacheService.setProgress(uri, 0);
						refreshList = true;
					} else
					{
						refreshList = false;
					}
					if(refreshList)
					{
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if(adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;

			case 19:
				if(playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if(audioItem != null)
						if(audioCacheService != null)
						{
							audioCacheService.deleteCachedFile(audioItem.getUri());
						} else
						{
							Intent intent = new Intent("com.synetix.ssinter.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.synetix.ssinter.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
				}
				break;

			default:
				return super.onContextItemSelected(menuitem);
			}
			handled = true;
		} else
		{
			handled = super.onContextItemSelected(menuitem);
		}
		return handled;
	}
	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.audio_list);
		ViewStub viewstub = (ViewStub)findViewById(R.id.music_controls);
		if(viewstub != null)
		{
			// The controls layout is inflated into the stub; if inflation returns null the stub is
			// hidden.
			viewstub.setLayoutResource(R.layout.radio_controls);
			// View.NO_ID lets the inflated controls keep the id from their own layout.
			viewstub.setInflatedId(View.NO_ID);
			View view = viewstub.inflate();
			if(view == null)
			{
				viewstub.setVisibility(View.GONE);
			} else
			{
				TextView textview = (TextView)view.findViewById(R.id.track_title);
				if(textview != null)
				{
					// parseColor throws IllegalArgumentException on a malformed string; the catch
					// leaves the layout's own color.
					try
					{
						textview.setTextColor(Color.parseColor("#bebebe"));
					}
					catch(IllegalArgumentException e)
					{
					}
				}
			}
		}
		if(playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if(playButton != null)
			playButton.setOnClickListener(this);
		if(pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if(pauseButton != null)
			pauseButton.setOnClickListener(this);
		if(stopButton == null)
			stopButton = (ImageButton)findViewById(R.id.stop);
		if(stopButton != null)
			stopButton.setOnClickListener(this);
		if(themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);
		ActionBar actionbar = getSupportActionBar();
		if(actionbar != null)
		{
			ActionBarHelper.configure(actionbar, false, actionBarStyler.getStyle(this, "classic"));
			ActionBarHelper.applyTheme(this, actionbar, themeId);
		}
		ListView listview = getListView();
		registerForContextMenu(listview);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if(backgroundImage != null)
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio133004_background_image);
		View frosting = findViewById(R.id.background_frosting);
		if(frosting != null)
		{
			// half-transparent dark grey over the background image
			frosting.setBackgroundColor(0x7f333333);
		}
		// True when the saved state shows a lookup pending or the info dialog open; checked below
		// when choosing the load age.
		boolean restoringTrackInfo;
		if(bundle != null)
		{
			boolean showing = showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = bundle.getParcelable("GettingTrackInfo");
			restoringTrackInfo = pendingTrackInfoItem != null ? true : showing;
			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			statusText = bundle.getString("StatusText");
			if(statusText != null)
				setTrackTitle(statusText);
			showProgressOnRefresh = bundle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		} else
		{
			restoringTrackInfo = false;
		}
		pendingListSync = false;
		// While the manager is already loading or expanding no new request is sent; only the flags
		// are set, and the spinner shows if it is expanding.
		if(!Radio133004_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio133004_track_types, R.array.Radio133004_track_files);
			if(playlistExpandable)
			{
				needRefreshAction = true;
				// a saved playlist is reused for up to one day unless a track info dialog is being restored
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else
			{
				// A non-expandable playlist is built directly from the four resource arrays and
				// shown at once.
				playlist = new PlaylistExpander(this).setName("Radio133004/radio_playlist_516726_554039_133004")
						.setTracks(this, R.array.Radio133004_track_files, R.array.Radio133004_track_titles,
								R.array.Radio133004_track_descriptions, R.array.Radio133004_track_types)
						.setFillMode(PlaylistFillMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				updateList(listview);
			}
		} else
		{
			if(bundle == null)
			{
				// Only a fresh start recomputes the flags; a restored bundle already carries them.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio133004_track_types, R.array.Radio133004_track_files);
			}
			if(Radio133004_PlaylistManager.isExpanding(this))
				showRefreshing();
		}
		// The volume keys change music volume on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ContentLayoutHelper.apply(this);
		// The display rotation at creation is kept in lastRotation.
		WindowManager windowmanager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = windowmanager.getDefaultDisplay();
		if(display != null)
			lastRotation = display.getRotation();
	}
	@Override
	public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo)
	{
		super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
		// The menu is built for list rows, so the info is an AdapterContextMenuInfo. Items use the
		// list position as their id; onContextItemSelected adds listOffset back, matching the
		// index checked here.
		AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo)contextmenuinfo;
		int index = adaptercontextmenuinfo.position + listOffset;
		if(playlist != null && playlist.isValidIndex(index))
		{
			AudioItem audiotrack = playlist.getItem(index);
			if(audiotrack != null)
			{
				contextmenu.setHeaderTitle(audiotrack.getTitle());
				contextmenu.add(6, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_track_info);
			} else
			{
				contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// A ringtone item is offered only on devices with a phone radio, the same rule
			// setAsSound applies.
			if(ringtoneEnabled && hasPhoneRadio())
				contextmenu.add(1, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_ringtone);
			if(notificationEnabled)
				contextmenu.add(2, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_notification_sound);
			if(alarmEnabled)
				contextmenu.add(3, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_alarm_sound);
			if(shareEnabled)
				contextmenu.add(4, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_share);
		}
	}
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch(id)
		{
		// 3 is the cancelable progress dialog shown while details load; cancelling runs
		// DetailsCancelTaskListener.
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DetailsCancelTaskListener(this));
			break;

		case 2:
			// The inflated view is kept in trackInfoView so onPrepareDialog and
			// onSaveInstanceState can reach its fields and scroll view.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DetailsFlagClickListener(this)).setOnCancelListener(new DetailsFlagCancelListener(this)).create();
			break;

		case 0:
			dialog = DialogFactory.create(this);
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuinflater = getSupportMenuInflater();
		menuinflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share provider gets an intent built at this moment, from the track current when the
		// menu is created.
		if(shareActionEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null)
			{
				ShareActionProvider shareactionprovider = (ShareActionProvider)shareItem.getActionProvider();
				if(shareactionprovider != null)
				{
					shareactionprovider.setShareHistoryFileName("share_history.xml");
					shareactionprovider.setShareIntent(createShareIntent());
				}
			}
		} else
		{
			menu.removeItem(R.id.share);
		}
		menuinflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only when needRefreshAction is set; a spinner requested earlier
		// is started now.
		if(needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(showProgressOnRefresh)
				showRefreshing();
		} else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	protected void onDestroy()
	{
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		// Cancels any lookup still running; the background image's drawables are then dropped.
		if(trackInfoLoader != null)
		{
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if(backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	@Override
	protected void onListItemClick(ListView listview, View view, int position, long id)
	{
		// Negative indexes are ignored; the superclass call runs for every click.
		int index = listOffset + position;
		if(index >= 0)
			playTrack(index);
		super.onListItemClick(listview, view, position, id);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem)
	{
		boolean handled;
		switch(menuitem.getItemId())
		{
		case R.id.stop:
			if(audioService != null)
			{
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;

		case R.id.refresh:
			savePlaybackPosition();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;

		// The shuffle items return false, so the final line still passes them on to
		// ActionBarHelper and the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;

		case R.id.repeat_mode_off:
			// Repeat items count as handled only when a playlist exists.
			if(playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			} else
			{
				handled = false;
			}
			break;

		case R.id.repeat_mode_single:
			if(playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			} else
			{
				handled = false;
			}
			break;

		case R.id.repeat_mode_all:
			if(playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			} else
			{
				handled = false;
			}
			break;

		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;

		default:
			handled = false;
			break;
		}
		// Short-circuits: ActionBarHelper sees the item only when the switch left it unhandled,
		// and the superclass only when that also returns false.
		return handled || ActionBarHelper.handleOptionsItem(this, menuitem) || super.onOptionsItemSelected(menuitem);
	}
	@Override
	protected void onPause()
	{
		ActivityHooks.onPause(this);
		super.onPause();
		// The scroll position is stored on every pause for updateList to restore.
		savePlaybackPosition();
		configChanging = false;
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		// Dialog 2 shows title, artist, album, year, shoutcast and description; each optional
		// field's heading, line and text are shown or hidden together, and a missing title shows
		// track_has_no_title.
		if(id == 2)
		{
			if(showingTrackInfo && trackInfoView != null)
			{
				TextView titleview = (TextView)trackInfoView.findViewById(R.id.title_text);
				if(titleview != null)
				{
					if(trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleview.setText(trackInfoTitle);
					else
						titleview.setText(getString(R.string.track_has_no_title));
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if(trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if(artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if(artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if(artistText != null)
					{
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else
				{
					if(artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if(artistLine != null)
						artistLine.setVisibility(View.GONE);
					if(artistText != null)
						artistText.setVisibility(View.GONE);
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if(albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if(albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if(albumText != null)
					{
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else
				{
					if(albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if(albumLine != null)
						albumLine.setVisibility(View.GONE);
					if(albumText != null)
						albumText.setVisibility(View.GONE);
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if(trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if(yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if(yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if(yearText != null)
					{
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else
				{
					if(yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if(yearLine != null)
						yearLine.setVisibility(View.GONE);
					if(yearText != null)
						yearText.setVisibility(View.GONE);
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if(shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if(shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if(shoutcastText != null)
					{
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else
				{
					if(shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if(shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if(shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if(trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if(descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if(descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if(descriptionText != null)
					{
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// The scroll is posted rather than done directly, so it runs after this
						// pass over the dialog.
						ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if(scrollview != null)
							scrollview.post(new DetailsScrollRunnable(this, scrollview));
					}
				} else
				{
					if(descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if(descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if(descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
		} else
		if(id == 3)
		{
			// Dialog 3 starts the lookup for the pending item: live streams resolve their URL
			// through ResolveUrlTask, assets are read through AssetInfoTask, and other items
			// through FileInfoTask on their URI.
			AudioItem audiotrack1 = pendingTrackInfoItem;
			if(audiotrack1 != null)
			{
				if(audiotrack1.getType().isLiveStream())
				{
					pendingTrackInfoItem = audiotrack1;
					MetadataCallback2 metadatacallback = new MetadataCallback2(this, audiotrack1);
					ResolveUrlTask resolveurltask = new ResolveUrlTask(metadatacallback);
					trackInfoLoader = resolveurltask;
					resolveurltask.execute(new String[] {
						audiotrack1.getUri()
					});
				} else
				{
					pendingTrackInfoItem = audiotrack1;
					DetailsCallback detailscallback = new DetailsCallback(this, audiotrack1);
					if(audiotrack1.isAsset())
					{
						AssetInfoTask assetinfotask = new AssetInfoTask(detailscallback);
						trackInfoLoader = assetinfotask;
						try
						{
							String uri = audiotrack1.getUri();
							// The asset path is the playlist folder, a slash and the URI. Example:
							// folder F and URI x.mp3 give F/x.mp3; an empty folder gives x.mp3.
							// Without a playlist the fixed folder name is used.
							String folder = playlist != null ? playlist.getFolder() : "Radio133004/radio_playlist_516726_554039_133004";
							String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
							assetinfotask.execute(new AssetFileDescriptor[] {
								getAssets().openFd(path)
							});
						}
						catch(IOException ioexception)
						{
							// An asset that cannot be opened clears the lookup state and posts
							// ShowDetailsRunnable for the item.
							ioexception.printStackTrace();
							trackInfoLoader = null;
							pendingTrackInfoItem = null;
							if(uiHandler != null)
								uiHandler.post(new ShowDetailsRunnable(this, audiotrack1));
						}
					} else
					{
						FileInfoTask fileinfotask = new FileInfoTask(detailscallback);
						trackInfoLoader = fileinfotask;
						fileinfotask.execute(new String[] {
							audiotrack1.getUri()
						});
					}
				}
			} else
			if(uiHandler != null)
			{
				// With no pending item an error toast is posted instead.
				uiHandler.post(new DetailsErrorToastRunnable(this));
			}
		}
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Only expandable playlists are re-read: an EXPANDED status expands again and SAVED
		// reloads with a one-day age; other statuses leave the list as it is.
		if(playlistExpandable)
		{
			ActivityHooks.onRestart();
			PlaylistStatus playliststatus = Radio133004_PlaylistManager.readStatus(this);
			if(playliststatus == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else
				if(playliststatus == PlaylistStatus.SAVED)
					loadPlaylist(86400000L);
		}
	}
	@Override
	protected void onRestoreInstanceState(Bundle bundle)
	{
		super.onRestoreInstanceState(bundle);
		// Kept for onResume, which applies it once and clears it.
		listState = bundle.getParcelable("listState");
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		if(listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// configChanging is set here and cleared in onPause.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		// Keys match those onCreate reads back; the dialog scroll offset is captured only while
		// the info dialog is showing.
		listState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", listState);
		if(pendingTrackInfoItem != null)
			bundle.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if(showingTrackInfo && trackInfoView != null)
		{
			View view = trackInfoView.findViewById(R.id.scrollview);
			if(view != null)
			{
				trackInfoScrollY = view.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", showProgressOnRefresh);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		// Looked up on every start because onStop clears it.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		ActivityHooks.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		streamType = PodcastPreferences.getPlayerMode(this);
		// Binds with a START intent and PLAYER_TYPE 3; the guard skips binding when already bound
		// or when playTrack has already asked.
		if(!serviceBound && !bindRequested)
		{
			bindRequested = true;
			Intent intent = new Intent("com.synetix.ssinter.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.synetix.ssinter.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only while its field is null; onStop unregisters and nulls
		// it, keeping registrations paired.
		if(audioReceiver == null)
		{
			IntentFilter intentfilter = new IntentFilter("com.synetix.ssinter.broadcast.STATE_CHANGED");
			intentfilter.addAction("com.synetix.ssinter.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentfilter.addAction("com.synetix.ssinter.broadcast.POSITION_CHANGED");
			intentfilter.addAction("com.synetix.ssinter.broadcast.TRACK_CHANGED");
			intentfilter.addAction("com.synetix.ssinter.broadcast.ERROR");
			intentfilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio133004$AudioServiceReceiver(this);
			if(audioReceiver != null)
				registerReceiver(audioReceiver, intentfilter);
		}
		if(ringtoneReceiver == null)
		{
			IntentFilter intentfilter1 = new IntentFilter("com.synetix.ssinter.SetRingtoneService.RINGTONE_SET");
			intentfilter1.addAction("com.synetix.ssinter.SetRingtoneService.ERROR");
			intentfilter1.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio133004$SetRingtoneReceiver(this);
			if(ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, intentfilter1);
		}
		if(playlistManagerReceiver == null)
		{
			IntentFilter intentfilter2 = new IntentFilter("com.synetix.ssinter.Radio133004.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentfilter2.addAction("com.synetix.ssinter.Radio133004.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentfilter2.addAction("com.synetix.ssinter.Radio133004.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentfilter2.addAction("com.synetix.ssinter.Radio133004.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentfilter2.addAction("com.synetix.ssinter.Radio133004.PlaylistManager.broadcast.ERROR");
			intentfilter2.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio133004$PlaylistManagerReceiver(this);
			if(playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, intentfilter2);
		}
		// Refreshes the controls; it does nothing while audioService is null.
		updateNowPlaying();
	}
	@Override
	protected void onStop()
	{
		super.onStop();
		// Saves the playlist unless the manager is currently saving or expanding.
		if(playlistExpandable && !Radio133004_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		if(cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// bindRequested counts too, because a bind can be requested before any connection has
		// arrived.
		if(serviceBound || bindRequested)
		{
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if(audioReceiver != null)
		{
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if(ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if(playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cached views are dropped so the next start looks them up again, and any spinner is
		// cleared.
		trackTitleText = null;
		seekBar = null;
		hideRefreshing();
		ActivityHooks.onStop(this);
	}
	@Override
	protected void onUserLeaveHint()
	{
	}
}
