/*
 * Shows a playlist of audio tracks with play, pause and stop controls and keeps it in step with a
 * bound audio service, a cache service and a playlist manager service. onCreate builds the
 * controls and either asks the manager to load the playlist, when the track resources are
 * expandable, or builds it directly from resource arrays; the manager's answers come back through
 * Radio133000$PlaylistManagerReceiver. onStart binds the audio service and registers three
 * receivers, and onStop saves, unbinds and unregisters them. Clicks and context menu picks become
 * intents started on the services, while the audio service's broadcasts update title, time, seek
 * bar and buttons. Track info lookups run as background tasks and fill a dialog whose data
 * survives recreation through the saved state bundle.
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

public class Radio133000 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids passed to showDialog; onCreateDialog also builds a dialog for id 0 through
     * DialogFactory.
     */
    private static final int GETTING_TRACK_INFO_DIALOG = 3;
    private static final int TRACK_INFO_DIALOG = 2;

    /**
     * Bundle keys under which onSaveInstanceState stores the track info fields and the refresh
     * flag; onCreate reads them back.
     */
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

	/**
	 * -1 means no theme chosen yet; onCreate then asks ActionBarHelper for the theme id, and later
	 * starts keep the chosen one.
	 */
	int themeStyle = -1;
	
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerMode playbackSource = PlayerMode.STREAM;

    /**
     * The track info lookup in progress; onDestroy cancels it and clearTrackInfoTask drops it when
     * it ends.
     */
    MediaTask runningTask;

    /**
     * Whether the track info dialog is up; together with the trackInfo strings it is saved across
     * recreation so onPrepareDialog can refill the dialog.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; non-null means a lookup is pending, which is saved across
     * recreation and makes onCreate load the playlist with an age limit of 0.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Inflated in onCreateDialog for TRACK_INFO_DIALOG; null until that dialog has been created,
     * and every use checks it.
     */
    private View trackInfoView;

    // Android menu item to update playlist
    private MenuItem refreshMenuItem;

    // Flag for whether to start the refresh action on the menu item when it is ready
    private boolean refreshInProgress;

    // Whether the playlist can be expanded
    private boolean playlistExpandable;
    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists in onCreate
     * and saved across recreation.
     */
    private boolean needRefreshAction;

    boolean cacheServiceBound;

    // Whether playback should start as soon as the playlist and the service are both ready
    boolean needsServiceSync;

    /**
     * Set while a configuration change is retained and cleared again in onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state taken in onRestoreInstanceState and applied once in onResume, after which
     * it is reset to null.
     */
    private Parcelable listState;

    /**
     * Created once by showToast and then reused, so a new message replaces the text of the
     * previous one instead of queueing another toast.
     */
    private Toast toast = null;

    /**
     * The bound audio service; null when not available and reset to null in onDestroy.
     */
    AudioService audioService;
    private Radio133000$AudioServiceReceiver audioServiceReceiver;

    private Radio133000$PlaylistManagerReceiver playlistManagerReceiver;
    
    /**
     * The activity's playlist; replaced by the manager's broadcasts and compared with the
     * service's playlist through isSameAs.
     */
    Playlist playlist;

    CacheStore pendingOperation;

    private Radio133000$SetRingtoneReceiver ringtoneReceiver;

    /**
     * Cache service; when it is null, download and delete requests are sent as intents to
     * AudioCacheService instead of called directly.
     */
    AudioCacheService audioCacheService;

    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;

    /**
     * Added to list positions to get playlist indexes; nothing here assigns it, so it stays 0 and
     * positions equal indexes.
     */
    private int listOffset = 0;


    /**
     * serviceConnected is true while the audio connection is up; serviceBinding marks a bind that
     * was requested but not yet connected, so onStart does not bind twice and onStop unbinds in
     * either case.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;

    /**
     * Started by syncCacheState and cancelled in onStop or when the cache service is lost.
     */
    private CacheSyncTask133000 cacheSyncTask;

    /**
     * Static, so every instance of the activity shares one styler.
     */
    private static ActionBarStyler sActionBarStyler = new ActionBarStyler();

    /**
     * Last text passed to setTitleText; saved across recreation and compared with no_track before
     * titles are cleared.
     */
    String statusText;

    // Enable share via and set ringtone menu item and context options
    private boolean shareProviderEnabled = false;
    /**
     * Ringtone, notification and alarm options are off, so onCreateContextMenu omits them and
     * onContextItemSelected ignores their groups; sharing is on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;

    boolean tutorialShown = false;

    /**
     * Created on the thread that builds the activity, so the track info error and reset runnables
     * posted to it run on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Rotation read at the end of onCreate; -1 until then.
     */
    private int screenRotation = -1;

    /**
     * audioConnection is the one connection used for every bind and unbind of the audio service,
     * in onStart, playTrack and onStop.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnection133000(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection133000(this);
    
    /**
     * progressUpdater drives the paused time blink, while progressTicker is posted after one
     * second by updateNowPlaying when the service is playing.
     */
    ProgressHelper progressUpdater = new ProgressHelper(new BlinkRunnable133000(this));
    Runnable progressTicker = new ProgressUpdater133000(this);
    // Phase of the paused time blink, flipped by BlinkRunnable133000.
    boolean blinkOn;

    /**
     * Builds the share text for an item. For example, title "Song", artist "A", no album and year
     * "1999" give "Song (A, 1999)". If the item shows its uri, a space and the uri are appended. A
     * missing title falls back to the uri, or to "". A non-empty result is wrapped in the
     * listening_to string.
     */
    private String buildNowPlayingText(AudioItem item) {
    	String result = "";
    	
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				// Details go in one bracket in the order artist, album, year, joined by commas;
				// with only album "B" and year "2001", "Song" becomes "Song (B, 2001)".
				if (haveArtist || haveAlbum || haveYear) {
					title += " (";
					if (haveArtist) {
						title += artist;
						if (haveAlbum)
							title += ", " + album;
						if (haveYear)
							title += ", " + year;
					}
					else {
						if (haveAlbum) {
							title += album;
							if (haveYear)
								title += ", " + year;
						}
						else {
							if (haveYear) {
								title += year;
							}
						}
					}
					title += ")";
				}
				if (item.showsUri()) {
					if (title.length() > 0)
						title += " ";
					title += item.getUri();
				}
			}
			else {
				// Without a title the uri is used alone, and artist, album and year are not shown
				// at all.
				String filename = item.getUri();
				if (filename != null && filename.length() > 0)
					title = item.getUri();
				else
					title = "";
			}
			result = title;
    	}
		else {
			result = "";
		}
		
		// An empty result gives "" rather than a bare listening_to string, so callers can fall
		// back to the station name.
		return (result.length() > 0) ? getString(R.string.listening_to, result) : "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override 
    public void onBackPressed()
    {
		// The shared hook runs before the default back handling finishes the activity.
		ActivityHooks.onBackPressed(this);

    	super.onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            int id = v.getId();
            // Play hands the activity's playlist to the service first, so the service plays this
            // list from its current index, or from 0 when there is no playlist.
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.synetix.ssinter.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    // Player type 3 is the same value onStart sends when binding the service.
                    intent.putExtra("com.synetix.ssinter.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }
            else if (id == R.id.pause)
            {
            	if (audioService != null) {
                    final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
            	}
            }
            else if (id == R.id.stop)
            {
            	if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
            	}
            }
            else if (id == R.id.prev)
            {
                // When the service plays this list, previous and next go to the service; otherwise
                // only the local selection moves and the rows are redrawn.
                if (isPlayingThisPlaylist())
                {
                    final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else {
                    if (playlist != null) {
                    	playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else {
	                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next)
            {
                if (isPlayingThisPlaylist())
                {
                    final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else {
                    if (playlist != null) {
                    	playlist.next(NavigationType.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else {
	                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the box toggles
                // between the two modes.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                	setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                	setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
            else if (id == R.id.indicator_repeat_box) {
            	// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist the
            	// cycle starts from OFF, so the first tap selects ONE_TRACK.
            	RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
            	switch (mode) {
            	case OFF:
            		mode = RepeatMode.ONE_TRACK;
            		setRepeatMode(mode, getString(R.string.repeating_current_song));
            		break;
            	case ONE_TRACK:
            		mode = RepeatMode.ALL_TRACKS;
            		setRepeatMode(mode, getString(R.string.repeating_all_songs));
            		break;
            	case ALL_TRACKS:
            		mode = RepeatMode.OFF;
            		setRepeatMode(mode, getString(R.string.repeat_is_off));
            		break;
            	}
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean result;
        // Items carry the row position as their id (see onCreateContextMenu), and the group id
        // chooses the action.
        int index = item.getItemId();
        if (index != -1)
        {
            // listOffset turns the visible position into an absolute playlist index
            int dataIndex = listOffset + index;
            switch (item.getGroupId())
            {
	            case 1: // set ringtone
	            	if (ringtoneEnabled)
	            		setRingtone(dataIndex, RingtoneManager.TYPE_RINGTONE);
	            	break;
	            case 2: // set notification sound
	            	if (notificationEnabled)
	            		setRingtone(dataIndex, RingtoneManager.TYPE_NOTIFICATION);
	            	break;
	            case 3: // set alarm sound
	            	if (alarmEnabled)
	            		setRingtone(dataIndex, RingtoneManager.TYPE_ALARM);
	            	break;
	            case 4: // share
	            	if (shareEnabled)
	            	{
	            		Intent intent = null;
	            		if (playlist != null) {
	            			AudioItem audioItem = playlist.getItem(dataIndex);
	            			if (audioItem != null) {
	            	            // An item that yields no text falls back to the listening_to
	            	            // string built from the station name.
	            	            String text = buildNowPlayingText(audioItem);
	            	        	String shareText = text.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getStationName(this, themeStyle)) : text;
	            				intent = new Intent(android.content.Intent.ACTION_SEND);
	            		        intent.setType("text/plain");
	            		        intent.putExtra(Intent.EXTRA_TEXT, shareText);
	            			}
	            			else {
	            				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	            			}
	            		}
	            		else {
            				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	            		}
            	        if (intent != null)
            	        	startActivity(intent);
	            	}
	            	break;
                case 6: // track info
                	if (playlist != null) {
		                AudioItem audioItem = playlist.getItem(dataIndex);
		                if (audioItem != null) {
		                	audioItem.getType().isLiveStream();
		                	
		                    // Stored before showDialog so that onPrepareDialog can start the
		                    // lookup for this item.
		                    pendingTrackInfoItem = audioItem;
		                    showDialog(GETTING_TRACK_INFO_DIALOG);
		                }
                	}
                    break;
	            case 11: // download
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(dataIndex);
		                if (audioItem != null) {
		                	// Only cacheable, non-live items are downloaded. The bound cache
		                	// service is called directly; otherwise an intent with the uri starts
		                	// AudioCacheService. Group 11 asks for autoplay after download, group
		                	// 12 does not.
		                	if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
			                    if (audioCacheService != null)
									audioCacheService.downloadAudio(audioItem.getUri(), false, true);
			        			else {
				                    final Intent intent = new Intent("com.synetix.ssinter.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				                    intent.putExtra("com.synetix.ssinter.extra.FROM_URI", audioItem.getUri());
				                    intent.putExtra("com.synetix.ssinter.extra.AUTOPLAY", true);
				                    startService(intent);
				        		}
		                	}
		                }
					}
	        		break;
	            case 12: // download only
					if (playlist != null) {
		                AudioItem audioItem = playlist.getItem(dataIndex);
		                if (audioItem != null) {
		                	if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
			                    if (audioCacheService != null)
									audioCacheService.downloadAudio(audioItem.getUri(), false, false);
			        			else {
				                    final Intent intent = new Intent("com.synetix.ssinter.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				                    intent.putExtra("com.synetix.ssinter.extra.FROM_URI", audioItem.getUri());
				                    intent.putExtra("com.synetix.ssinter.extra.AUTOPLAY", false);
				                    startService(intent);
				        		}
		                	}
		                }
					}
	        		break;
	            case 13: // cancel download
	            	// Cancelling needs the bound cache service; without it the pick does nothing.
	            	if (playlist != null && audioCacheService != null) {
		                AudioItem audioItem = playlist.getItem(dataIndex);
		                if (audioItem != null) {
		                	audioCacheService.cancelDownload(audioItem.getUri());
		                }
	            	}
	        		break;
                // Both groups play the chosen row.
                case 14: // play
                case 15:
                    this.playTrack(dataIndex);
                    break;
	            // Pause and stop act only when the chosen row is the current track of the playlist
	            // the service is playing. Auto advance is cleared before the request is sent.
	            case 16: // pause
	            	if (audioService != null && playlist != null)
		            	if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(dataIndex)) {
		            		audioService.syncPlaylist();
		            		audioService.setAutoAdvance(false);
	                        final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	                        startService(intent);
		            	}
                    break;
	            case 17: // stop
	            	if (audioService != null && playlist != null)
		            	if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(dataIndex)) {
		            		audioService.syncPlaylist();
		            		audioService.setAutoAdvance(false);
	                        final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	                        startService(intent);
		            	}
	            	break;
	            case 18: // reset position
	            	if (audioService != null && playlist != null) {
		            	boolean updated = false;
		            	// On the track the service is playing, the service resets its position and
		            	// the cached progress is zeroed as well; on any other track only the
		            	// cached progress is zeroed, which needs the cache service. Rows are
		            	// redrawn only when something changed.
		            	if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(dataIndex)) {
		            		audioService.syncPlaylist();
		            		audioService.setAutoAdvance(false);
		            		audioService.resetPosition();
		            		if (audioCacheService != null)
		            			audioCacheService.setProgress(playlist.getUriAt(dataIndex), 0);
		            		updated = true;
		            	}
		            	else {
	            			if (audioCacheService != null) {
	            				audioCacheService.setProgress(playlist.getUriAt(dataIndex), 0);
	            				updated = true;
	            			}
		            	}
		            	if (updated) {
		                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
		                    if (adapter != null)
		                        adapter.notifyDataSetChanged();
		            	}
	            	}
	            	break;
	            case 19: // delete
					if (playlist != null) {
		                AudioItem audioItem = playlist.getItem(dataIndex);
		                if (audioItem != null) {
		                    if (audioCacheService != null)
								audioCacheService.deleteCachedFile(audioItem.getUri());
		        			else {
			                    final Intent intent = new Intent("com.synetix.ssinter.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
			                    intent.putExtra("com.synetix.ssinter.extra.FROM_URI", audioItem.getUri());
			                    startService(intent);
		        			}
		                }
					}
	        		break;
                // Unknown groups return the default handling's result directly, skipping result =
                // true.
                default:
                    return super.onContextItemSelected(item);
            }
            result = true;
        }
        else
        {
            // An id of -1 carries no row position, so the default handling decides.
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The controls stub is filled with the radio layout and keeps no id of its own; if
        // inflation returns null the stub is hidden.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
	        stub.setLayoutResource(R.layout.radio_controls);
	        stub.setInflatedId(View.NO_ID);
	        View inflated = stub.inflate();
	        if (inflated == null)
	        	stub.setVisibility(View.GONE);
	        else {
	        	TextView textView = (TextView)inflated.findViewById(R.id.track_title);
	        	if (textView != null) {
	        		try {
	        			textView.setTextColor(Color.parseColor("#bebebe"));
	        		}
	        		catch (IllegalArgumentException e) {}
	        	}
	        }
        }

        // Buttons are looked up only when not cached yet, and a button missing from the layout is
        // skipped.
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

		// A theme already chosen is kept.
		if (themeStyle == -1)
		    themeStyle = ActionBarHelper.getThemeId(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActionBarHelper.configure(actionBar, false, sActionBarStyler.getStyle(this, "classic"));

			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }
        
        ListView listView = getListView();
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio133000_background_image);
        }
        
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
        	frosting.setBackgroundColor(0x7f333333);
        }
        
        // Restores the track info and refresh state written by onSaveInstanceState; the saved
        // status text is shown again at once.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            pendingTrackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            	setTitleText(statusText);
            
            refreshInProgress = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Each creation starts with no pending playback request.
        needsServiceSync = false;
        
        // When the manager is not already busy, an expandable playlist is loaded from the saved
        // file; otherwise the playlist is built straight from the resource arrays and shown.
        if (!Radio133000_PlaylistManager.isLoadingOrExpanding(this)) {
	        playlistExpandable = Playlist.isExpandable(this, R.array.Radio133000_track_types, R.array.Radio133000_track_files);
	        if (playlistExpandable) {
	        	needRefreshAction = true;
	        	// The age limit is 0 while track info is shown or pending, otherwise one day: 24 *
	        	// 60 * 60 * 1000 = 86400000 ms.
	        	final long minAge = showingTrackInfo || pendingTrackInfoItem != null ? 0 : 24 * 60 * 60 * 1000;
	            loadPlaylist(minAge);
	        }
        	else {
	            // The name matches the fallback folder onPrepareDialog uses for asset lookups.
	            playlist = new PlaylistExpander(this)
	            	.setName("Radio133000/radio_playlist_516726_554039_133000")
	            	.setTracks(this, R.array.Radio133000_track_files,
	            			R.array.Radio133000_track_titles,
	            			R.array.Radio133000_track_descriptions,
	            			R.array.Radio133000_track_types)
	            	.setFillMode(PlaylistFillMode.AUTOMATIC)
	            	.setPlaylistMode(getPlaylistMode())
	            	.setRepeatMode(RepeatMode.OFF)
	            	.setOwner(getClass().getName())
	            	.build();
	            updateListAdapter(listView);
        	}
        }
        else {
        	// A load or expansion is already running, so none is started. Expandability is
        	// recomputed only on a fresh start, as restored state already holds it, and the
        	// spinner is shown while expanding.
        	if (savedInstanceState == null) {
	        	playlistExpandable = Playlist.isExpandable(this, R.array.Radio133000_track_types, R.array.Radio133000_track_files);
	        	needRefreshAction = playlistExpandable;
        	}
        	if (Radio133000_PlaylistManager.isExpanding(this))
        		showProgressAction();
        }
        
        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
		ActivityHooks.onCreate(this,
						 (LinearLayout)findViewById(R.id.contentLayout));
		
		ContentLayoutHelper.apply(this);
		
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	screenRotation = display.getRotation();
        }
	}

	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,
             ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        
        // Items are added with the list position as id, not the playlist index;
        // onContextItemSelected adds listOffset again.
        final int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
	        AudioItem item = playlist.getItem(index);
	        // Track info is offered only for an existing item; otherwise a generic header is
	        // shown.
	        if (item != null)
	        {
	            menu.setHeaderTitle(item.getTitle());
	            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
	        }
	        else
	        {
	            menu.setHeaderTitle(R.string.audio_context_menu_title);
	        }
	
	        // The ringtone option also needs a phone; hasTelephony counts a missing
	        // TelephonyManager as having one.
	        if (ringtoneEnabled && hasTelephony())
	        	menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
	
	        if (notificationEnabled)
	        	menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
	
	        if (alarmEnabled)
	        	menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
	
	        if (shareEnabled)
	        	menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    @SuppressWarnings("deprecation")
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        switch (id) {
            case 0:
                result = DialogFactory.create(this);
                break;
            // The info layout is kept in trackInfoView so onPrepareDialog can fill it; both the OK
            // button and cancelling go through listeners built with this activity.
            case TRACK_INFO_DIALOG:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                result = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ClickFlagResetListener133000(this))
                    .setOnCancelListener(new CancelFlagResetListener133000(this))
                    .create();
                break;
            case GETTING_TRACK_INFO_DIALOG:
                // An indeterminate wait dialog; cancelling it goes to a listener built with this
                // activity.
                ProgressDialog progressDialog = new ProgressDialog(this);
                result = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                    new CacheTaskCancelListener133000(this));
                break;
            default:
                result = super.onCreateDialog(id);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result;

        MenuInflater inflater = getSupportMenuInflater();
        
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        
        // shareProviderEnabled stays false here, so the share item is removed from the menu.
        if (shareProviderEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider)shareItem.getActionProvider();
                if (shareActionProvider != null)
                {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
                	shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        // Default items are appended after the radio items.
        inflater.inflate(R.menu.default_options_menu, menu);

        // refreshMenuItem stays null when there is no refresh action, which makes
        // showProgressAction only record the request in refreshInProgress.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);

            // start the progress indicator if it was requested before the menu existed
            if (refreshInProgress)
                showProgressAction();
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        result = super.onCreateOptionsMenu(menu);

        return result;
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);

        super.onDestroy();

        // Cancels a pending track info task, drops references the activity holds, and detaches the
        // background image's drawables.
        if (runningTask != null) {
        	runningTask.cancel(true);
        	runningTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;

        if (backgroundImage != null) {
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Position plus listOffset gives the playlist index; negative indexes are ignored.
        int index = listOffset + position;
        if (index >= 0)
        	playTrack(index);
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Selects trackIndex in the playlist, then asks the service to play it with auto advance off.
     * The item is read from the list adapter, so an adapter must already be set; with no item or
     * no service only the selection changes.
     */
    void playTrack(int trackIndex) {
        if (playlist != null)
            playlist.setCurrentIndex(trackIndex);

        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setAutoAdvance(false);
            
            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.synetix.ssinter.extra.TRACK_INDEX", trackIndex);
            startService(intent);

            // Force the title text to be looked up again
            trackTitleView = null;
            
            // Without a connection, a bind is started with the same play intent; otherwise the
            // display is updated at once.
            if (!serviceConnected) {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
            	updateNowPlaying();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // result stays false for shuffle, and for repeat without a playlist, so those items also
        // pass on to ActionBarHelper and the default handling.
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;
            case R.id.refresh:
                // Saves the list position before the playlist is rebuilt.
                savePreferences();
                expandPlaylist();
                result = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                result = true;
                break;
            case R.id.shuffle_mode_on:
            	setPlaylistMode(PlaylistMode.SHUFFLE, null);
            	break;
            case R.id.shuffle_mode_off:
            	setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            	break;
            case R.id.repeat_mode_off:
            	if (playlist != null) {
            		setRepeatMode(RepeatMode.OFF, null);
            		result = true;
            	}
            	break;
            case R.id.repeat_mode_single:
            	if (playlist != null) {
            		setRepeatMode(RepeatMode.ONE_TRACK, null);
            		result = true;
            	}
            	break;
            case R.id.repeat_mode_all:
            	if (playlist != null) {
            		setRepeatMode(RepeatMode.ALL_TRACKS, null);
            		result = true;
            	}
            	break;
            // Always reports that there is no current track.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            	result = true;
            	break;
        }

	    if (!result) {
	        if (ActionBarHelper.handleOptionsItem(this, item)) {
	            result = true;
	        }
	        else {
		        result = super.onOptionsItemSelected(item);
	        }
	    }

        return result;
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);

        super.onPause();

        // List position and player state are written every time the activity leaves the
        // foreground.
        savePreferences();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Fills the info view from the saved strings; each field's heading, line and text are
        // shown or hidden together, hidden when the value is null or empty.
        if (id == TRACK_INFO_DIALOG)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView textView;

                textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null)
                {
                    // An empty title shows track_has_no_title instead of hiding the row.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        textView.setText(trackInfoTitle);
                    else
                        textView.setText(getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        // Scrolling is posted so it runs after the dialog's views are laid out.
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                            scrollView.post(new ScrollRunnable133000(this, scrollView));
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == GETTING_TRACK_INFO_DIALOG)
        {
        	// Chooses a task by item kind: live streams resolve the stream url, assets use a
        	// file descriptor, and other items use the file path. The task is kept in runningTask
        	// so onDestroy can cancel it.
        	AudioItem item = pendingTrackInfoItem;
        	// Without a pending item an error runnable is posted instead of starting a task.
        	if (item != null)
        	{
            	if (item.getType().isLiveStream()) {
            		pendingTrackInfoItem = item;
            		
            		MetadataCallback133000 callback = new MetadataCallback133000(this, item);
            		ResolveUrlTask task = new ResolveUrlTask(callback);
            		runningTask = task;
            		task.execute(new String[] { item.getUri() });
            	}
            	else {
            		pendingTrackInfoItem = item;
            		
            		TrackInfoCallback133000 callback = new TrackInfoCallback133000(this, item);
            		if (item.isAsset()) {
		                AssetInfoTask task = new AssetInfoTask(callback);
		                runningTask = task;
	        			try {
	        				String fileName = item.getUri();
	        				String playlistFolder = (playlist != null) ? playlist.getFolder() : "Radio133000/radio_playlist_516726_554039_133000";
	        				// The asset path is folder plus "/" plus uri unless the folder is null
	        				// or empty; folder "a" and uri "b.mp3" give "a/b.mp3".
	        				String path = playlistFolder != null && !"".equals(playlistFolder) ? playlistFolder + "/" + fileName : fileName;
	        				task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
	        			}
	                    catch (IOException e) {
	                    	e.printStackTrace();
	        				runningTask = null;
	        				pendingTrackInfoItem = null;
	        				if (handler != null)
	        					handler.post(new TrackInfoResetRunnable133000(this, item));
	                    }
            		}
            		else {
		                FileInfoTask task = new FileInfoTask(callback);
		                runningTask = task;
		                task.execute(new String[] { item.getUri() });
            		}
            	}
        	}
        	else if (handler != null)
        		handler.post(new TrackInfoErrorRunnable133000(this));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);

        return result;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists react: an EXPANDED status expands again, a SAVED one reloads
        // with a one-day age limit, and other statuses do nothing.
        if (playlistExpandable) {
        	ActivityHooks.onRestart();
        	
		    PlaylistStatus status = Radio133000_PlaylistManager.readStatus(this);
		    if (status == PlaylistStatus.EXPANDED) {
	            expandPlaylist();
		    }
		    else if (status == PlaylistStatus.SAVED) {
		        loadPlaylist(24 * 60 * 60 * 1000);
		    }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Kept here and applied to the list in onResume.
        listState = savedInstanceState.getParcelable("listState");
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
        // Flags that a configuration change is being retained.
        retainingConfig = true;

        Object result = super.onRetainNonConfigurationInstance();

        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
      
        // The list state is both kept in the field and saved under listState.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // A pending item is saved only when non-null; onCreate then reads null back.
        if (pendingTrackInfoItem != null)
            outState.putParcelable(GETTING_TRACK_INFO, pendingTrackInfoItem);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is read only while the dialog is shown; otherwise the last value is
        // saved.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

        // save the pending progress request so the refresh item can be restored
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Looked up again on every start, since onStop clears it.
        seekBar = (SeekBar)findViewById(R.id.seekbar);

        ActivityHooks.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);

        playbackSource = PodcastPreferences.getPlayerMode(this);
        
        // Binds only if neither connected nor already binding; playTrack sets the same
        // serviceBinding flag.
        if (!serviceConnected && !serviceBinding)
        {
            serviceBinding = true;
            // Bind to AudioService
            final Intent service = new Intent("com.synetix.ssinter.audio.action.START",
                                             null,
                                             this,
                                             AudioService.class);
            service.putExtra("com.synetix.ssinter.extra.PLAYER_TYPE", 3);
            bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Receivers are created and registered only when absent, and onStop unregisters and clears
        // them, so each is registered once per start and stop.
        if (audioServiceReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.synetix.ssinter.broadcast.STATE_CHANGED");
	        filter.addAction("com.synetix.ssinter.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.synetix.ssinter.broadcast.POSITION_CHANGED");
	        filter.addAction("com.synetix.ssinter.broadcast.TRACK_CHANGED");
	        filter.addAction("com.synetix.ssinter.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	
	        audioServiceReceiver = new Radio133000$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null)
	            registerReceiver(audioServiceReceiver, filter);
        }

        if (ringtoneReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.synetix.ssinter.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.synetix.ssinter.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	
	        ringtoneReceiver = new Radio133000$SetRingtoneReceiver(this);
	        if (ringtoneReceiver != null)
	            registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.synetix.ssinter.Radio133000.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("com.synetix.ssinter.Radio133000.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.synetix.ssinter.Radio133000.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.synetix.ssinter.Radio133000.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.synetix.ssinter.Radio133000.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	
	        playlistManagerReceiver = new Radio133000$PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null)
	            registerReceiver(playlistManagerReceiver, filter);
        }
        
        // Shows the current state at once rather than waiting for the next broadcast.
        updateNowPlaying();
    }

    /*
     * Helper methods
     */

    private void showProgressAction() {
        // Without the menu item the request is recorded in refreshInProgress and replayed by
        // onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else
            refreshInProgress = true;
    }

    /**
     * Also clears a recorded request, so a spinner is not shown later by onCreateOptionsMenu.
     */
    final void hideProgressAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        // An expandable playlist is saved unless the manager is already saving or expanding it.
        if (playlistExpandable && !Radio133000_PlaylistManager.isSavingOrExpanding(this)) {
        	savePlaylist();
        }
        
        if (cacheSyncTask != null) {
        	cacheSyncTask.cancel(true);
        	cacheSyncTask = null;
        }
        
        // A bind still waiting for its connection is given up too.
        if (serviceConnected || serviceBinding) {
            unbindService(audioConnection);
            serviceConnected = false;
            serviceBinding = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        
        // Cached views are dropped so the next start looks them up again.
        trackTitleView = null;
        seekBar = null;

        // Removes the spinner and resets the recorded request.
        hideProgressAction();
        
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Publishes the playlist as the manager's current one before starting the save, since the
     * intent carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.synetix.ssinter.Radio133000.PlaylistManager.action.SAVE", null, this, Radio133000_PlaylistManager.class);
        intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", "Radio133000_playlist.json");
        Radio133000_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds a playlist shell with the same name and modes without setting its tracks, publishes
     * it as the manager's current playlist, and asks the manager to fill it from the four resource
     * arrays and save it afterwards. The outcome returns as PLAYLIST_EXPANDED or ERROR.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.synetix.ssinter.Radio133000.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio133000_PlaylistManager.class);

        Playlist expandedPlaylist = new PlaylistExpander(this)
        	.setName("Radio133000/radio_playlist_516726_554039_133000")
        	.setFillMode(PlaylistFillMode.AUTOMATIC)
        	.setPlaylistMode(getPlaylistMode())
        	.setRepeatMode(RepeatMode.OFF)
        	.setOwner(getClass().getName())
        	.build();
        if (expandedPlaylist != null) {
        	Radio133000_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
        	
            intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILES_RES_ID", R.array.Radio133000_track_files);
            intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio133000_track_titles);
            intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio133000_track_descriptions);
            intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio133000_track_types);
            intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", "Radio133000_playlist.json");
            intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.SAVE_AFTER_EXPANDING",  true);
            startService(intent);

            showProgressAction();
        }
        else {

            // If no playlist could be built, the list is rebound to the existing playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            updateListAdapter(getListView());
        }
    }

    /**
     * True only while the service is bound and playing a playlist that isSameAs matches with
     * this one.
     */
    final boolean isPlayingThisPlaylist() {
        boolean result = audioService != null && playlist != null &&
                playlist.isSameAs(audioService.getPlaylist());
        return result;
    }

    /**
     * Creates the adapter on first use, otherwise swaps in the current playlist, then restores the
     * saved scroll position. A null listView does nothing.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(
                    this,
                    playlist,
                    R.layout.audio_list_row_radio133000));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(this.playlist);
            }

            // Values come from savePreferences, with 0 and 0 (top of the list) if nothing was
            // saved.
            SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
            if (sharedPreferences != null)
            {
                int listIndex = sharedPreferences.getInt("listIndex", 0);
                int listTop = sharedPreferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // start playback if a sync with the service was requested
            if (needsServiceSync && playlist != null && audioService != null)
            {
                // Plays track 0 when the service is stopped or active on another playlist; if it
                // already plays this one, nothing restarts. The request is cleared either way.
                boolean isNormalPlaylistActive = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isActive() && !isNormalPlaylistActive))
                	playTrack(0);
                needsServiceSync = false;
            }
        }
    }

    // Hands the new playlist to the service, keeping the service's current track selected
    void applyPlaylistToService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.prepare();
                // When the service's playlist is not the activity's current object, the new
                // playlist must match it by isSameAs, or nothing is handed to the service.
                if (!currentPlaylist.equals(playlist)) {
                    if (!currentPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's index is used only if its item matches the item the service is
                    // playing; otherwise the playing item is looked up in the new playlist, first
                    // as an item and then by uri.
                    int index = currentPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(currentPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one outside the new playlist leaves its selection
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes on the service's player state.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    /**
     * True only when the cache service is bound, the uri is non-empty and the cache file for it
     * exists on disk.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    // Handed to the service as its client tag.
    static ActionBarStyler getActionBarStyler() {
        return sActionBarStyler;
    }

    // The sync the connection runs once the service is bound: track 0 starts as in
    // updateListAdapter, and the request is cleared.
    void syncPlayerState() {
        // Neither audioService nor playlist is checked for null here, so both must be set when
        // this is called.
        if (audioService.isStopped() || (audioService.isActive() && !playlist.isSameAs(audioService.getPlaylist())))
            playTrack(0);
        needsServiceSync = false;
    }

    // Marks the rows' cache and play states in the background (cacheSyncTask).
    void syncCacheState() {
        cacheSyncTask = new CacheSyncTask133000();
        // The task reaches this activity through its radio field, so it is set before execute.
        cacheSyncTask.radio = this;
        cacheSyncTask.execute();
    }

    /**
     * Cancels the cache sync, which depends on the cache service.
     */
    void onCacheServiceLost() {
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
    }

    // The track-info lookup has finished or was cancelled.
    void clearTrackInfoTask() {
        runningTask = null;
    }

    // New track info opens scrolled to the top.
    void prepareTrackInfo() {
        trackInfoScrollY = 0;
        if (trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
                scrollView.scrollTo(0, 0);
        }
    }

    // No track-info lookup is pending any more, so none is saved for recreation.
    void clearPendingTrackInfo() {
        pendingTrackInfoItem = null;
    }

    /**
     * Applies the mode to both the activity's and the service's playlist and stores it under
     * PLAYLIST_MODE in the AudioActivity preferences; a non-empty toast string is shown.
     */
    private void setPlaylistMode(PlaylistMode newMode, String toastString) {
    	if (playlist != null)
    		playlist.setPlaylistMode(newMode);
    	Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
    	if (servicePlaylist != null) {
    		servicePlaylist.setPlaylistMode(newMode);
    	}

    	SharedPreferences sharedPreferences = getSharedPreferences("com.synetix.ssinter.AudioActivity", MODE_PRIVATE);
	    if (sharedPreferences != null) {
	    	SharedPreferences.Editor editor = sharedPreferences.edit();
	    	if (editor != null) {
	        	editor.putString("PLAYLIST_MODE", newMode.name());
	            // commit writes the change before returning.
	            editor.commit();
	    	}
	    }
	    
	    if (toastString != null && toastString.length() > 0)
	        showToast(toastString);
    }
    
    /**
     * Unlike the playlist mode, the repeat mode is set on the service itself; it is stored under
     * REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode newMode, String toastString) {
    	if (audioService != null) {
    		audioService.setRepeatMode(newMode);
    	}
    	if (playlist != null)
    		playlist.setRepeatMode(newMode);

    	SharedPreferences sharedPreferences = getSharedPreferences("com.synetix.ssinter.AudioActivity", MODE_PRIVATE);
	    if (sharedPreferences != null) {
	    	SharedPreferences.Editor editor = sharedPreferences.edit();
	    	if (editor != null) {
	        	editor.putString("REPEAT_MODE", newMode.name());
	            editor.commit();
	    	}
	    }
	    
	    if (toastString != null && toastString.length() > 0)
	        showToast(toastString);
    }
    
    /**
     * Empty or null messages are ignored; the single Toast only gets its text swapped.
     */
    private void showToast(String message) {
    	if (message != null && message.length() > 0) {
	        if (toast == null) {
	        	toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	        }
	        if (toast != null) {
	        	toast.setText(message);
	        	toast.show();
	        }
    	}
    }
    
    /**
     * Shows pause and hides play only when isPlaying is true and the service is on this playlist;
     * any other case shows play and hides pause.
     */
    void updatePlayPauseButtons(boolean isPlaying)
    {
        // enable/disable play/pause switcher
        boolean isPlayingThisPlaylist = isPlaying && isPlayingThisPlaylist();

        if (playButton == null)
        	playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            if (isPlayingThisPlaylist)
            	playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
	        pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            if (isPlayingThisPlaylist)
            	pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    final PlaylistMode getPlaylistMode()
    {
        // A stored preference wins; without one the mode comes from the playlist, then the
        // service, then SEQUENTIAL.
        PlaylistMode result = PodcastPreferences.getPlaylistMode(this);
        if (result == null) {
	        if (playlist != null)
	        	result = playlist.getPlaylistMode();
	        else if (audioService != null)
	        	result = audioService.getPlaylistMode();
	        else
	        	result = PlaylistMode.SEQUENTIAL;
        }
        return result;
    }

    /**
     * Asks the manager to load the saved file, passing the age limit under MAX_AGE_MILLISECS; the
     * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.synetix.ssinter.Radio133000.PlaylistManager.action.LOAD", null, this, Radio133000_PlaylistManager.class);
        intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", "Radio133000_playlist.json");
        intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Needs mounted external storage, a playlist, a valid index and a non-live item, and a phone
     * ringtone also needs telephony; each failure shows a toast. On success the item, folder and
     * type go to SetRingtoneService.
     */
    private void setRingtone(int trackIndex, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem audioItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
                if (audioItem != null)
                {
                    if (audioItem.getType().isLiveStream()) {
		                Toast.makeText(this,
		                	getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
		                	Toast.LENGTH_LONG).show();
                    }
                    else {
                    	if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
	                        Intent intent = new Intent(this, SetRingtoneService.class);
	                        intent.putExtra("com.synetix.ssinter.SetRingtoneService.AUDIO_ITEM", audioItem);
	                        intent.putExtra("com.synetix.ssinter.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
	                        intent.putExtra("com.synetix.ssinter.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
	                        startService(intent);
                    	}
                    	else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    	}
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE means none.
     */
    private boolean hasTelephony()
    {
        boolean result;

        TelephonyManager telephonyManager =
                (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        result = telephonyManager == null ||
            telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

        return result;
    }

    /**
     * The text is recorded in statusText even when the title view is absent, so it survives
     * recreation.
     */
    void setTitleText(String text)
    {
    	statusText = text;
    	
        if (trackTitleView == null)
	        trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
        	trackTitleView.setText(text);
    }

    /**
     * Zeroes the seek bar when present and resets the time to 0:00.
     */
    void resetSeekBar()
    {
        if (seekBar == null)
	        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setTimeText("0:00");
    }

    /**
     * Stops the paused blink and makes the time visible again; it needs timeCurrentView, so it
     * does nothing before setTimeText has found the view.
     */
    void startProgressUpdates()
    {
        if (progressUpdater != null && timeCurrentView != null) {
	        progressUpdater.stop();
	        timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void stopProgressUpdates()
    {
        // While progress stands still (paused), the time blinks.
        if (progressUpdater != null)
        {
            progressUpdater.start();
        }
    }
    
    /**
     * Looks the time view up once and caches it in timeCurrentView.
     */
    void setTimeText(String text) {
        if (timeCurrentView == null)
	        timeCurrentView = (TextView)findViewById(R.id.time_current);
        if (timeCurrentView != null)
        	timeCurrentView.setText(text);
    }
    
    /**
     * Maps the three RingtoneManager types to their names; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
    	String result;
		
    	switch (ringtoneType) {
    		case RingtoneManager.TYPE_RINGTONE:
    			result = getString(R.string.ringtone);
    			break;
    		case RingtoneManager.TYPE_NOTIFICATION:
    			result = getString(R.string.notification_sound);
    			break;
    		case RingtoneManager.TYPE_ALARM:
    			result = getString(R.string.alarm_sound);
    			break;
    		default:
    			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    	}
    	
    	return result;
    }

    /**
     * Acts only while the service plays this playlist. The title is refreshed only while
     * trackTitleView is null, which playTrack and onStop force. A position of -1 shows 0:00, and
     * while playing progressTicker is posted after 1000 ms.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
        	if (audioService.hasCurrentTrack()) {
		        if (trackTitleView == null)
		        	setTitleText(audioService.getNowPlayingText());
	
		        int currentPosition = audioService.getPosition();
	            if (currentPosition != -1)
	            	setTimeText(TimeFormatter.format(currentPosition));
	            else
	            	setTimeText("0:00");
	
	            if (audioService.isPlaying() && timeCurrentView != null)
	            	timeCurrentView.postDelayed(progressTicker, 1000);
        	}
        	else {
        		setTimeText("0:00");
        	}
        		
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    private void savePreferences() {
        // Saves the first visible row and its top offset; row 5 scrolled 12 px above the top gives
        // listIndex 5 and listTop -12, which updateListAdapter passes to setSelectionFromTop.
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int listTop = view == null ? 0 : view.getTop();
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
	            if (playlist != null)
	            {
	                // Player state name and current index are stored only when there is a
	                // playlist.
	                editor.putString("playerState", playlist.getPlayerState().name());
	                editor.putInt("currentTrack", playlist.getCurrentIndex());
	            }
                editor.commit();
            }
        }
    }
    
    /**
     * Uses the service's now-playing text unless it is empty or no_track, adding the item's uri
     * when it shows one; without a current service track it describes the playlist's current item;
     * with no text at all it shares listening_to with the station name.
     */
    private Intent createShareIntent() {
        Intent intent = null;
    	String nowPlaying = "";
    	if (audioService != null && audioService.hasCurrentTrack()) {
    		String nowPlayingText = audioService.getNowPlayingText();
	        if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
	        	nowPlaying = getString(R.string.listening_to, nowPlayingText);
	        }
    		AudioItem playItem = audioService.getCurrentItem();
	        if (playItem != null && playItem.showsUri()) {
	            if (nowPlaying.length() > 0)
	            	nowPlaying += " ";
	            nowPlaying += playItem.getUri();
	        }
    	}
    	else
    	if (playlist != null && playlist.getCurrentIndex() != -1) {
    		// fall back to the playlist's current track when nothing is playing
    		nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
    	}
    	
    	String shareText = nowPlaying.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getStationName(this, themeStyle)) : nowPlaying;
		intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }
}
