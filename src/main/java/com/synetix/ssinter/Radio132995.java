/*
 * Runs a radio station's playlist screen: it lists the tracks, binds to the audio service for
 * playback, and drives a playlist manager service that loads, expands and saves the playlist. When
 * the track arrays are expandable, the playlist comes back asynchronously as manager broadcasts
 * handled by the playlist receiver; otherwise it is built directly from resource arrays. The
 * package-private fields (playlist, audioService, seekBar, progress helper, track info strings)
 * are shared with the receivers, connections, callbacks and runnables that read and change them.
 * onStart binds the service and registers three receivers, and onStop undoes both and saves the
 * playlist. Instance state carries the track info dialog and the title across recreation.
 */
package com.synetix.ssinter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ListAdapter;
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
 * Deprecation warnings are silenced for the managed-dialog calls (showDialog, onCreateDialog,
 * onPrepareDialog), setBackgroundDrawable and onRetainNonConfigurationInstance used below.
 */
@SuppressWarnings("deprecation")
public class Radio132995 extends SherlockListActivity
    implements
        View.OnClickListener
{
    /**
     * One styler shared by all instances; onCreate asks it for the "classic" action bar style, and
     * getPlayerTag hands it out.
     */
    private static ActionBarStyler sThemeHelper = new ActionBarStyler();

    /**
     * Ids passed to showDialog; onCreateDialog and onPrepareDialog switch on these same values.
     */
    static final int DIALOG_ERROR = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_TRACK_INFO_PROGRESS = 3;

    CacheStore pendingLoadTask;
    /**
     * Cache sync task started by startCacheSync and cancelled by stopCacheSync or onStop.
     */
    private CacheSyncTaskAlt loadTask;

    /**
     * The list's playlist. It stays null until onCreate builds it or the playlist receiver
     * delivers one, so every use checks for null.
     */
    Playlist playlist;
    /**
     * Re-read from preferences on every onStart.
     */
    private PlayerMode playerMode = PlayerMode.STREAM;
    private Radio132995$PlaylistManagerReceiver playlistReceiver;
    /**
     * Null while the cache service is not bound; download and delete then fall back to starting
     * the cache service with an intent.
     */
    AudioCacheService audioCacheService;
    
    /**
     * Mirror of the title text, set by setTrackTitle even when the view is missing. It is saved
     * across recreation and compared against the no-track string.
     */
    String statusText;
    /**
     * Track info fields filled by the lookup callbacks and shown by DIALOG_TRACK_INFO. They are
     * saved and restored so the dialog can be rebuilt after rotation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info lookup onPrepareDialog starts. It is set before showDialog, saved while
     * non-null, and its presence on restore makes onCreate treat track info as pending.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The bound audio service, or null before the connection reports it and after onDestroy. Every
     * playback action checks it first.
     */
    AudioService audioService;
    private Radio132995$AudioServiceReceiver audioServiceReceiver;
    /**
     * Running metadata lookup; onDestroy cancels it with interruption allowed.
     */
    MediaTask trackInfoTask;
    /**
     * Found lazily by setCurrentTimeText. It is also the view that posts positionUpdater.
     */
    TextView timeCurrentView;
    /**
     * Looked up in onStart and cleared in onStop, so receivers must check it for null.
     */
    SeekBar seekBar;
    /**
     * Blinks the time display while the service is paused. The Paused state starts it; Preparing,
     * Stopped and Playing stop it.
     */
    ProgressHelper progressHelper = new ProgressHelper(new BlinkRunnable(this));
    /**
     * Cached title view. playTrack and onStop null it, and refreshNowPlaying only writes the title
     * while it is null, so a fresh lookup also means a fresh title.
     */
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private View trackInfoView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Created once and reused so a new message replaces the one on screen instead of queueing
     * behind it.
     */
    private Toast toast = null;
    /**
     * Posted one second ahead by refreshNowPlaying while the service is playing.
     */
    Runnable positionUpdater = new ProgressRunnable(this);
    private Radio132995$SetRingtoneReceiver ringtoneReceiver;

    /**
     * -1 means not yet read; onCreate fills it from ActionBarHelper only in that case.
     */
    int themeId = -1;
    int trackInfoScrollY;
    /**
     * Added to list positions to get playlist indices. Nothing in this class assigns it, so it
     * stays 0 and list position equals playlist index.
     */
    private int playlistOffset;
    private int lastRotation = -1;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
     * and dropped.
     */
    private Parcelable listState;
    /**
     * The refresh menu item whose action view shows the progress spinner; null when the menu has
     * no refresh item.
     */
    private MenuItem refreshMenuItem;
    /**
     * Posts follow-up work, such as the fallback info display and the error toast, to run after
     * onPrepareDialog returns.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Feature switches for the context menu and options menu. Only sharing starts enabled; the
     * sound entries and the share provider are off, and their handlers check the same flags.
     */
    private boolean shareEnabled = true;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareProviderEnabled = false;

    /**
     * True when the track arrays need expanding, which routes the playlist through the manager
     * service instead of building it in onCreate.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh item in the options menu; restored from instance state.
     */
    private boolean needRefreshAction;
    private boolean retainingInstance;
    /**
     * A spinner was requested before the refresh item existed. onCreateOptionsMenu applies it once
     * the item is created.
     */
    private boolean progressPending;
    /**
     * A bind has been requested but the connection has not yet reported in. It stops onStart from
     * binding twice, and onStop still unbinds.
     */
    private boolean bindPending = false;
    /**
     * When set, the next list update or connection callback starts track 0 if the service is
     * stopped or busy with another playlist.
     */
    boolean initialSyncPending;
    boolean showingTrackInfo;
    /**
     * Flags shared with the connection and runnable objects that report binding and blink state.
     */
    boolean cacheServiceBound;
    boolean serviceConnected = false;
    boolean blinkOn = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The shared hooks run before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed()
    {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the player controls. Play, pause and stop go to the service as intents. Previous and
     * next go to the service only while it holds this playlist; otherwise they just move the
     * list's current track.
     */
    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            int id = v.getId();

            if (id == R.id.play)
            {
                // The service is given the current playlist before the play intent. The intent
                // carries the current index, or 0 with no playlist, and player type 3.
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    intent.putExtra("com.synetix.ssinter.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.synetix.ssinter.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev)
            {
                // isPlaylistActive guarantees audioService is non-null here. Otherwise only the
                // local current index moves and the list redraws; nothing plays.
                if (isPlaylistActive())
                {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next)
            {
                if (isPlaylistActive())
                {
                    Intent intent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.next(NavigationType.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // Toggle: SEQUENTIAL goes to SHUFFLE, and any other mode goes back to SEQUENTIAL.
                PlaylistMode mode = getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL)
                {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS to OFF. With no playlist, the state counts
                // as OFF, so the tap selects ONE_TRACK for the service and the saved preference.
                RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode)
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

    /**
     * The item id carries the list position the menu was built for, and the group id selects the
     * action. Example: group 4 with id 3 shares playlist item 3 plus playlistOffset.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean handled = true;
        int position = item.getItemId();

        // Items without a position are left to the superclass.
        if (position != -1)
        {
            position += playlistOffset;

            switch (item.getGroupId())
            {
                // Each sound action re-checks its feature flag even though the menu only adds
                // enabled entries.
                case 1:     // ringtone
                    if (ringtoneEnabled)
                        setSoundFromItem(position, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:     // notification sound
                    if (notificationEnabled)
                        setSoundFromItem(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:     // alarm sound
                    if (alarmEnabled)
                        setSoundFromItem(position, RingtoneManager.TYPE_ALARM);
                    break;

                // Shares the selected item's now-playing text, falling back to the station name
                // when that text is empty. A missing item or playlist shows a toast and starts
                // nothing.
                case 4:     // share
                    if (shareEnabled)
                    {
                        Intent shareIntent = null;
                        if (playlist != null)
                        {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null)
                            {
                                String title = buildNowPlayingText(audioItem);
                                if (title.length() == 0)
                                    title = getString(R.string.listening_to, ActionBarHelper.getStationName(this, themeId));

                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);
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

                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    break;

                // Both branches only record the item and show the progress dialog. The actual
                // lookup, live stream or not, starts in onPrepareDialog.
                case 6:     // get track info
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            if (audioItem.getType().isLiveStream())
                            {
                                // get metadata for streaming content
                                pendingTrackInfoItem = audioItem;
                                showDialog(DIALOG_TRACK_INFO_PROGRESS);
                            }
                            else
                            {
                                // get metadata
                                pendingTrackInfoItem = audioItem;
                                showDialog(DIALOG_TRACK_INFO_PROGRESS);
                            }
                        }
                    }
                    break;
                }

                // Offered only for cacheable, non-live items. A bound cache service downloads
                // directly; otherwise a DOWNLOAD intent with AUTOPLAY true starts the cache
                // service.
                case 11:    // download and open
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            if (audioItem.isCacheable())
                            {
                                // if streaming, don't offer to download
                                if (!audioItem.getType().isLiveStream())
                                {
                                    if (audioCacheService != null)
                                    {
                                        audioCacheService.downloadAudio(audioItem.getUri(), false, true);
                                    }
                                    else
                                    {
                                        Intent intent = new Intent("com.synetix.ssinter.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.synetix.ssinter.extra.FROM_URI", audioItem.getUri());
                                        intent.putExtra("com.synetix.ssinter.extra.AUTOPLAY", true);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }

                // Same as download-and-open, but with autoplay off.
                case 12:    // download
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            if (audioItem.isCacheable())
                            {
                                // if streaming, don't offer to download
                                if (!audioItem.getType().isLiveStream())
                                {
                                    if (audioCacheService != null)
                                    {
                                        audioCacheService.downloadAudio(audioItem.getUri(), false, false);
                                    }
                                    else
                                    {
                                        Intent intent = new Intent("com.synetix.ssinter.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.synetix.ssinter.extra.FROM_URI", audioItem.getUri());
                                        intent.putExtra("com.synetix.ssinter.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }

                // Cancelling needs the bound cache service; there is no intent fallback.
                case 13:    //cancel download
                {
                    if (playlist != null && audioCacheService != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }

                // Groups 14 and 15 both start the selected track.
                case 14:    // play
                    playTrack(position);
                    break;

                case 15:    // play
                    playTrack(position);
                    break;

                // Pauses only when the service holds this same playlist and the selected row is
                // its current track. Other rows do nothing.
                case 16:        // pause
                {
                    if (audioService != null)
                    {
                        if (playlist != null)
                        {
                            if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                            {
                                audioService.syncPlaylist();
                                // Auto-advance is turned off so a user-issued pause or stop is not
                                // undone by the service.
                                audioService.setAutoAdvance(false);
                                Intent intent = new Intent(audioService.getPauseAction(),
                                        null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }

                // Same rule as pause, sending the stop action instead.
                case 17:        // stop
                {
                    if (audioService != null)
                    {
                        if (playlist != null)
                        {
                            if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                            {
                                audioService.syncPlaylist();
                                audioService.setAutoAdvance(false);
                                Intent intent = new Intent(audioService.getStopAction(),
                                        null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }

                // For the service's current track, the playback position and cached progress go
                // back to 0. For any other track, only the cached progress is cleared, which needs
                // the cache service. Rows redraw only when something was reset.
                case 18:        // reset
                {
                    if (audioService != null)
                    {
                        if (playlist != null)
                        {
                            boolean success = false;
                            if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                            {
                                audioService.syncPlaylist();
                                audioService.setAutoAdvance(false);
                                audioService.resetPosition();
                                if (audioCacheService != null)
                                    audioCacheService.setProgress(playlist.getUriAt(position), 0);
                                success = true;
                            }
                            else if (audioCacheService != null)
                            {
                                audioCacheService.setProgress(playlist.getUriAt(position), 0);
                                success = true;
                            }

                            if (success)
                            {
                                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                                if (adapter != null)
                                    adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }

                // Deletes the cached copy directly or through a DELETE intent, the same way the
                // download cases do.
                case 19:    // delete download
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            }
                            else
                            {
                                Intent intent = new Intent("com.synetix.ssinter.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.synetix.ssinter.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }

                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds the screen, then decides how the playlist arrives. If the manager is idle, an
     * expandable playlist is loaded asynchronously, and a fixed one is built here and shown at
     * once. If the manager is already busy, its broadcasts will deliver the playlist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        // set the layout of the view stub that holds the player controls
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null)
        {
            // Inflates the radio controls into the stub; NO_ID lets the inflated layout keep its
            // own id.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View v = stub.inflate();

            if (v == null)
            {
                stub.setVisibility(View.GONE);
            }
            else
            {
                TextView view = (TextView)v.findViewById(R.id.track_title);
                if (view != null)
                {
                    // The colour string is a constant; a parse failure would only leave the
                    // default colour.
                    try
                    {
                        view.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ex)
                    {

                    }
                }
            }
        }

        // set Play/Pause/Stop button click listener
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

        // The theme is read only once, so a value already set is kept.
        if (themeId == -1)
            themeId = ActionBarHelper.getThemeId(this);

        ActionBar ab = getSupportActionBar();
        if (ab != null)
        {
            ActionBarHelper.configure(ab, false, sThemeHelper.getStyle(this, "classic"));
            ActionBarHelper.applyTheme(this, ab, themeId);
        }

        ListView view = getListView();
        registerForContextMenu(view);

        // load the background image
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio132995_background_image);

        // set the background image opacity overlay
        final View backgroundFrosting = findViewById(R.id.background_frosting);
        // 0x7F alpha is 127 of 255, about half opacity, over the grey 0x333333 so the background
        // image shows through dimmed.
        if (backgroundFrosting != null)
            backgroundFrosting.setBackgroundColor(0x7F333333);

        boolean showingOrPending;

        // Restores the dialog and title state. Track info counts as pending when either a lookup
        // was in flight or the dialog was showing.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            showingOrPending = (pendingTrackInfoItem != null) ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            showingOrPending = false;
        }

        // Cleared here; only the code that later sets it can trigger the one-time start of track
        // 0.
        initialSyncPending = false;

        // if we aren't already loading or expanding the playlist, initialize it
        if (!Radio132995_PlaylistManager.isLoadingOrExpanding(this))
        {
            // Expandable arrays mean the playlist goes through the manager; the result arrives
            // later through the playlist receiver.
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Radio132995_track_types,
                R.array.Radio132995_track_files);

            if (playlistExpandable)
            {
                // load the saved playlist; a day-old file is accepted unless track info is being shown
                needRefreshAction = true;
                // 86400000 ms is 24 × 60 × 60 × 1000, one day. A max age of 0 is passed when track
                // info is showing or pending.
                loadPlaylist((!showingTrackInfo && !showingOrPending) ? 86400000L : 0L);
            }
            else
            {
                // Fixed playlists are built straight from the four resource arrays and shown
                // immediately.
                playlist = new PlaylistExpander(this)
                    .setName("Radio132995/radio_playlist_516726_554039_132995")
                    .setTracks(this,
                        R.array.Radio132995_track_files,
                        R.array.Radio132995_track_titles,
                        R.array.Radio132995_track_descriptions,
                        R.array.Radio132995_track_types)
                    .setFillMode(PlaylistFillMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();

                updateListAdapter(view);
            }
        }
        else
        {
            // Only a fresh start re-derives expandability, because a restored bundle already
            // carries it. A running expansion gets the spinner back.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio132995_track_types,
                    R.array.Radio132995_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio132995_PlaylistManager.isExpanding(this))
                showProgressAction();
        }

        // Configure for the system music volume control
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ContentLayoutHelper.apply(this);

        // The rotation at creation is kept in lastRotation.
        Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            lastRotation = display.getRotation();
    }

    /**
     * Builds the per-row menu. Every item's id is the list position, which onContextItemSelected
     * turns back into a playlist index. Track info is offered only for a non-null item. The sound
     * and share entries depend on their flags and only appear for a valid index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast holds because only the list view is registered for context menus.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position;
        position += playlistOffset;

        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null)
            {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

        // The ringtone entry requires hasTelephony() to return true, the same test
        // setSoundFromItem repeats.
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

    /**
     * Called once per id by the framework. The content is filled in onPrepareDialog each time the
     * dialog is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id)
        {
            case DIALOG_ERROR:
                return DialogFactory.create(this);

            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);

                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll offset.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                DialogInterface.OnClickListener clickListener = new ClickDismissListener(this);
                
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, clickListener)
                    .setOnCancelListener(new CancelDismissListener(this));
                dialog = builder.create();
                break;

            case DIALOG_TRACK_INFO_PROGRESS:
                // Indeterminate, because the lookups report no progress; onPrepareDialog starts
                // the task this dialog waits on.
                ProgressDialog progressDlg = new ProgressDialog(this);
                progressDlg.setMessage(getString(R.string.getting_track_info));
                progressDlg.setIndeterminate(true);
                progressDlg.setOnCancelListener(new CancelTaskListener3(this));
                dialog = progressDlg;
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        
        return dialog;
    }

    /**
     * Inflates both menus. The share item is removed unless the share provider is enabled. The
     * refresh item stays only when needRefreshAction is set, and a spinner requested earlier is
     * applied now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        
        if (shareProviderEnabled)
        {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null)
            {
                ShareActionProvider provider = ((ShareActionProvider)item.getActionProvider());
                if (provider != null)
                {
                    // The provider keeps its share history in this file.
                    provider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    provider.setShareIntent(shareIntent);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending)
                showProgressAction();
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running lookup and drops the service and pending item. The background drawables
     * are released so the image is not held after the activity ends.
     */
    @Override
    protected void onDestroy()
    {
        ActivityHooks.onDestroy(this);

        super.onDestroy();

        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackInfoItem = null;
        audioService = null;

        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * The list position plus offset is the playlist index; a negative index is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        int index = position + playlistOffset;

        if (index >= 0)
        {
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Shuffle items change the mode but leave handled false, so the item still reaches
     * ActionBarHelper and the superclass. Repeat items count as handled only when a playlist
     * exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch (item.getItemId())
        {
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                else
                {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                else
                {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                else
                {
                    handled = false;
                }
                break;

            // Always answers with the no-current-track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;

            case R.id.stop:
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;            

            // Saves the list position, then rebuilds the playlist from resources through the
            // manager.
            case R.id.refresh:
                savePreferences();
                expandPlaylist();
                handled = true;
                break;

            default:
                handled = false;
                break;
        }

        if (handled)
            return true;

        if (ActionBarHelper.handleOptionsItem(this, item))
            return true;

        return super.onOptionsItemSelected(item);
    }

    /**
     * The list position and player state are written on every pause so updateListAdapter can
     * restore them.
     */
    @Override
    protected void onPause()
    {
        ActivityHooks.onPause(this);

        super.onPause();

        savePreferences();
        retainingInstance = false;
    }

    /**
     * For the info dialog, each section's heading, divider and text is shown only when its value
     * is non-empty and hidden with GONE otherwise. For the progress dialog, it starts the lookup
     * matching the pending item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                // show the track title
                TextView trackTitle = (TextView)trackInfoView.findViewById(R.id.title_text);
                // The else belongs to the inner if: a missing view is skipped, and an empty or
                // null title shows the placeholder text.
                if (trackTitle != null)
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        trackTitle.setText(trackInfoTitle);
                    else
                        trackTitle.setText(getString(R.string.track_has_no_title));

                // show the artist name
                View title = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (title != null)
                        title.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (artist != null)
                    {
                        artist.setText(trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (title != null)
                        title.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (artist != null)
                        artist.setVisibility(View.GONE);
                }

                // show the album title
                title = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (title != null)
                        title.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (album != null)
                    {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (title != null)
                        title.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (album != null)
                        album.setVisibility(View.GONE);
                }

                // show the release year
                title = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (title != null)
                        title.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (year != null)
                    {
                        year.setText(trackInfoYear);
                        year.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (title != null)
                        title.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (year != null)
                        year.setVisibility(View.GONE);
                }

                // show the Shoutcast stream name
                title = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (title != null)
                        title.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (shoutcast != null)
                    {
                        shoutcast.setText(trackInfoShoutcast);
                        shoutcast.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (title != null)
                        title.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (shoutcast != null)
                        shoutcast.setVisibility(View.GONE);
                }
                
                // show the track description
                title = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                TextView description = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (title != null)
                        title.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (description != null)
                    {
                        description.setText(trackInfoDescription);
                        description.setVisibility(View.VISIBLE);
                        // Posting waits until the scroll view has laid out the new text, so the
                        // restored offset can apply.
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                            scrollView.post(new ScrollRunnable3(this, scrollView));
                    }
                }
                else
                {
                    if (title != null)
                        title.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (description != null)
                        description.setVisibility(View.GONE);
                }
            }
        }
        else if (id == DIALOG_TRACK_INFO_PROGRESS)
        {
            // The lookup runs each time the progress dialog is prepared, using the item recorded
            // by the context menu or restored from state.
            if (pendingTrackInfoItem != null)
            {
                AudioItem audioItem = pendingTrackInfoItem;
                // Live streams first resolve their URL, and the metadata callback takes it from
                // there.
                if (audioItem.getType().isLiveStream())
                {
                    // get metadata for streaming content
                    pendingTrackInfoItem = audioItem;
                    MetadataCallback callback = new MetadataCallback(this, audioItem);
                    ResolveUrlTask resolveTask = new ResolveUrlTask(callback);
                    trackInfoTask = resolveTask;
                    resolveTask.execute(new String[] { audioItem.getUri() });
                }
                else
                {
                    // get metadata
                    pendingTrackInfoItem = audioItem;
                    TrackInfoCallback callback = new TrackInfoCallback(this, audioItem);
                    // Assets open by folder plus file name. Example: folder "a", uri "b.mp3" opens
                    // "a/b.mp3"; an empty or null folder leaves the uri alone.
                    if (audioItem.isAsset())
                    {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        trackInfoTask = assetTask;
                        try
                        {
                            String fileName = audioItem.getUri();
                            String parentPath = (playlist != null) ? playlist.getFolder() : "Radio132995/radio_playlist_516726_554039_132995";
                            if (parentPath != null && !"".equals(parentPath))
                                fileName = parentPath + "/" + fileName;
                            AssetFileDescriptor afd = getAssets().openFd(fileName);
                            assetTask.execute(new AssetFileDescriptor[] { afd });
                        }
                        catch (IOException ioex)
                        {
                            // When the asset cannot be opened, the task and pending item are
                            // cleared and ShowInfoRunnable is still posted for the item.
                            ioex.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (mainHandler != null)
                                mainHandler.post(new ShowInfoRunnable(this, audioItem));
                        }
                    }
                    else
                    {
                        FileInfoTask fileTask = new FileInfoTask(callback);
                        trackInfoTask = fileTask;
                        fileTask.execute(new String[] { audioItem.getUri() });
                    }
                }
            }
            else
            {
                // Without a pending item there is nothing to look up, so an error toast is posted.
                if (mainHandler != null)
                    mainHandler.post(new ErrorToastRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only for expandable playlists, the manager's saved status decides the next step. EXPANDED
     * expands again, SAVED reloads with a one-day max age, and any other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable)
        {
            ActivityHooks.onRestart();

            // see if need to expand or load the playlist
            PlaylistStatus status = Radio132995_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // Kept until onResume, when the list can apply it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Set for the configuration change; onPause clears it.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Every key written here must match what onCreate and onRestoreInstanceState read. The
     * dialog's scroll offset is saved only while the dialog shows, so otherwise onCreate falls
     * back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo)
        {
            if (trackInfoView != null)
            {
                View scrollview = trackInfoView.findViewById(R.id.scrollview);
                if (scrollview != null)
                {
                    trackInfoScrollY = scrollview.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service once, with bindPending blocking a second bind before the connection
     * reports. Each receiver is registered only when its field is null; onStop nulls them, so each
     * start registers them exactly once.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        seekBar = (SeekBar)findViewById(R.id.seekbar);

        ActivityHooks.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        playerMode = PodcastPreferences.getPlayerMode(this);

        if (!serviceConnected && !bindPending)
        {
            bindPending = true;
            // BIND_AUTO_CREATE creates the service if it is not running; the intent carries the
            // START action and player type 3.
            Intent intent = new Intent("com.synetix.ssinter.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.synetix.ssinter.extra.PLAYER_TYPE", 3);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.synetix.ssinter.broadcast.STATE_CHANGED");
            filter.addAction("com.synetix.ssinter.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.synetix.ssinter.broadcast.POSITION_CHANGED");
            filter.addAction("com.synetix.ssinter.broadcast.TRACK_CHANGED");
            filter.addAction("com.synetix.ssinter.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio132995$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.synetix.ssinter.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.synetix.ssinter.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio132995$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.synetix.ssinter.Radio132995.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.synetix.ssinter.Radio132995.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.synetix.ssinter.Radio132995.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.synetix.ssinter.Radio132995.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.synetix.ssinter.Radio132995.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Radio132995$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
                registerReceiver(playlistReceiver, filter);
        }

        // Refreshes from whatever service reference is already held; it does nothing until the
        // service is available.
        refreshNowPlaying();
    }

    /**
     * Saves the playlist unless the manager is already saving or expanding. It then cancels the
     * cache sync, unbinds, unregisters all three receivers and drops cached views.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (playlistExpandable)
            if (!Radio132995_PlaylistManager.isSavingOrExpanding(this))
                savePlaylist();

        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }

        // A bind that has not connected yet is also given up, so a late connection is not left
        // bound.
        if (serviceConnected || bindPending)
        {
            // A bind still waiting for its connection is given up too.
            unbindService(playerConnection);
            serviceConnected = false;
            bindPending = false;
        }
        
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cleared so the next start finds fresh views; onStart re-finds the seek bar and
        // setTrackTitle re-finds the title.
        trackTitleView = null;
        seekBar = null;

        hideProgressAction();

        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Asks the manager to load the saved JSON if it is no older than maxAgeMillis. The answer
     * arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the receiver expand the
     * playlist instead.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent = new Intent("com.synetix.ssinter.Radio132995.PlaylistManager.action.LOAD",
            null, this, Radio132995_PlaylistManager.class);
        intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", "Radio132995_playlist.json");
        intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Creates the adapter on first use, or points the existing one at the current playlist. It
     * then restores the list position saved by savePreferences and runs the one-time initial sync
     * if one is pending.
     */
    void updateListAdapter(ListView view)
    {
        if (view != null)
        {
            ListAdapter adapter = getListAdapter();
            if (adapter == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist,
                    R.layout.audio_list_row_radio132995));
            }
            else
            {
                // Any adapter set here is a PlaylistAdapter, so the cast holds.
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
                if (playlistAdapter != null)
                    playlistAdapter.setPlaylist(playlist);
            }

            // restore list position
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null)
            {
                // Defaults of 0 and 0 put the list at its first row.
                int index = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // check if initial playlist synchronization needs to be done
            if (initialSyncPending && playlist != null && audioService != null)
            {
                boolean match = playlist.isSameAs(audioService.getPlaylist());

                // Starts from track 0 when the service is stopped or is active on some other
                // playlist.
                if (audioService.isStopped() || (audioService.isActive() && !match))
                    playTrack(0);

                initialSyncPending = false;
            }
        }
    }

    /**
     * Moves the service's playback position into p and hands p to the service. If the service is
     * on a different playlist, the method returns without touching it. Otherwise the service's
     * index is kept when its item there is still its current item. If not, the current item is
     * searched in p, first as an item and then by uri. An index that is not valid leaves p's
     * current index as it was. The service's player state is copied in the same step.
     */
    static void syncPlaylist(Radio132995 activity, Playlist p)
    {
        if (activity.audioService != null && p != null)
        {
            Playlist servicePlaylist = activity.audioService.getPlaylist();

            if (servicePlaylist != null)
            {
                Playlist.prepare();
                
                if (!servicePlaylist.equals(activity.playlist))
                {
                    // The service is on a different playlist: it is left untouched, and p is not
                    // handed to it.
                    if (!servicePlaylist.isSameAs(p))
                        return;

                    int index = servicePlaylist.getCurrentIndex();
                    AudioItem audioItem = null;
                    // The inner assignment keeps the service playlist's item at its index for the
                    // comparison.
                    if (index != -1 && AudioItem.isSame((audioItem = servicePlaylist.getItem(index)), activity.audioService.getCurrentItem()))
                    {
                        // no action needed for same track
                    }
                    else
                    {
                        // see if the current service track exists in the new playlist
                        audioItem = activity.audioService.getCurrentItem();
                        if (audioItem != null)
                        {
                            index = p.indexOf(audioItem);
                            if (index == -1)
                            {
                                // try to find the track by its path
                               index = p.indexOfUri(audioItem.getUri());
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }

                    if (p.isValidIndex(index))
                        p.setCurrentIndex(index);
                }

                p.setPlayerState(activity.audioService.getState());
            }

            // With no service playlist, p is handed over directly, without any index matching.
            activity.audioService.setPlaylist(p);
            activity.audioService.syncPlaylist();
        }
    }

    // true when the cache service holds a local copy of the given uri
    boolean isFileCached(String uri)
    {
        // The file must exist at the path the cache service derives; an unbound service or an
        // empty uri means not cached.
        return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Applies the mode to both the local and the service playlist and stores it by enum name under
     * PLAYLIST_MODE. A toast appears only for a non-empty message, so menu calls passing null stay
     * silent.
     */
    @SuppressWarnings("unchecked")
    private void setPlaylistMode(PlaylistMode mode, String message)
    {
        if (playlist != null)
            playlist.setPlaylistMode(mode);

        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null)
            servicePlaylist.setPlaylistMode(mode);

        SharedPreferences settings = getSharedPreferences("com.synetix.ssinter.AudioActivity", MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Sets the mode on the service and the local playlist and stores it under REPEAT_MODE. The
     * playlist receiver resets the playlist to OFF on each load or expand.
     */
    @SuppressWarnings("unchecked")
    private void setRepeatMode(RepeatMode mode, String message)
    {
        if (audioService != null)
            audioService.setRepeatMode(mode);

        if (playlist != null)
            playlist.setRepeatMode(mode);

        SharedPreferences settings = getSharedPreferences("com.synetix.ssinter.AudioActivity", MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Reuses one toast so rapid taps replace the text instead of stacking messages.
     */
    private void showToast(String text)
    {
        if (text != null && text.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * The pause button shows only while playing on this activity's playlist; in every other case
     * the play button shows. Example: the service playing another station's playlist still leaves
     * play visible here.
     */
    void updatePlayPauseButtons(boolean isPlaying)
    {
        boolean activePlaylist = (isPlaying && isPlaylistActive());

        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
        {
            if (activePlaylist)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
        {
            if (activePlaylist)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the track current, then sends it to the service in a fixed order: playlist handed
     * over, synced, auto-advance off, then the play intent with TRACK_INDEX. The adapter's item at
     * the same position must exist, which relies on list positions matching playlist indices.
     */
    private void playTrack(int position)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }

        AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
        if (audioItem != null)
        {
            if (audioService != null)
            {
                // Order matters: the service gets the playlist and auto-advance is disabled before
                // the play intent is sent.
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setAutoAdvance(false);
                Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                intent.putExtra("com.synetix.ssinter.extra.TRACK_INDEX", position);
                startService(intent);
                // Dropping the cached title view makes refreshNowPlaying rewrite the title for the
                // new track.
                trackTitleView = null;
                // Without a connection, the play intent doubles as the bind intent; once
                // connected, the display refreshes straight away.
                if (!serviceConnected)
                {
                    bindPending = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                }
                else
                {
                    refreshNowPlaying();
                }
            }
        }
    }

    /**
     * Puts an empty playlist shell in the manager's static holder, then asks the manager to fill
     * it from the four resource arrays and save the result. Completion arrives as
     * PLAYLIST_EXPANDED or ERROR through the playlist receiver, and the spinner stays until then.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.synetix.ssinter.Radio132995.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Radio132995_PlaylistManager.class);

        Playlist newPlaylist = new PlaylistExpander(this)
            .setName("Radio132995/radio_playlist_516726_554039_132995")
            .setFillMode(PlaylistFillMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();

        if (newPlaylist != null)
        {
            // save the new playlist in the manager so it can be expanded
            Radio132995_PlaylistManager.setCurrentPlaylist(newPlaylist);

            // load the static playlist from the APK resources
            intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILES_RES_ID", R.array.Radio132995_track_files);
            intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio132995_track_titles);
            intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio132995_track_descriptions);
            intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio132995_track_types);
            intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", "Radio132995_playlist.json");
            intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showProgressAction();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    private boolean hasTelephony()
    {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE returns
        // false.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    final PlaylistMode getPlaylistMode()
    {
        // The stored preference wins; without it the mode comes from the local playlist, then the
        // service, and finally SEQUENTIAL.
        PlaylistMode mode = PodcastPreferences.getPlaylistMode(this);
        if (mode == null)
        {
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
     * Records the first visible row and its pixel offset, with 0 when no row is laid out. Example:
     * row 12 scrolled 30 px above the top saves 12 and -30, which setSelectionFromTop restores.
     */
    private void savePreferences()
    {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }                

                editor.commit();
            }
        }
    }

    /**
     * True only when the service is bound and holds the same playlist as this screen.
     */
    final boolean isPlaylistActive()
    {
        return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
    }

    /**
     * The text comes from the service's current track plus its uri when shown. Without a service
     * track, it uses the local current item. With neither, or an empty result, it falls back to
     * "listening to" the station name.
     */
    private Intent createShareIntent()
    {
        String message = "";

        if (audioService != null &&
            audioService.hasCurrentTrack())
        {
            String songTitle = audioService.getNowPlayingText();
            if (songTitle != null && songTitle.length() > 0 &&
                !songTitle.equals(getString(R.string.no_track)))
                message = getString(R.string.listening_to, songTitle);

            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.showsUri())
            {
                if (message.length() > 0)
                    message = message + " ";
                message = message + audioItem.getUri();
            }
        }
        else if (playlist != null &&
            playlist.getCurrentIndex() != -1)
        {
            AudioItem audioItem = playlist.getCurrentItem();
            message = buildNowPlayingText(audioItem);
        }
        
        if (message.length() == 0)
            message = getString(R.string.listening_to, ActionBarHelper.getStationName(this, themeId));

        // create the send intent
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        return shareIntent;
    }

    private void showProgressAction()
    {
        // Before onCreateOptionsMenu has created the item, the request is remembered and applied
        // there.
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else
        {
            progressPending = true;
        }
    }

    final void hideProgressAction()
    {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        // Clearing the flag also cancels any spinner that was still waiting for the menu.
        progressPending = false;
    }

    /**
     * Acts only while the service holds this playlist. The time is set from the service position,
     * with -1 or no track showing 0:00. The updater is scheduled one second ahead only while
     * playing, and the buttons follow the playing state.
     */
    final void refreshNowPlaying()
    {
        if (audioService != null &&
            isPlaylistActive())
        {
            if (audioService.hasCurrentTrack())
            {
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());

                int position = audioService.getPosition();
                if (position != -1)
                    setCurrentTimeText(TimeFormatter.format(position));
                else
                    setCurrentTimeText("0:00");

                if (audioService.isPlaying() && timeCurrentView != null)
                    timeCurrentView.postDelayed(positionUpdater, 1000);
            }
            else
            {
                setCurrentTimeText("0:00");
            }

            // check whether to update play/pause buttons
            boolean active = audioService.isPlaying();
            updatePlayPauseButtons(active);
        }
    }

    final void savePlaylist()
    {
        Intent intent = new Intent("com.synetix.ssinter.Radio132995.PlaylistManager.action.SAVE",
            null, this, Radio132995_PlaylistManager.class);
        intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", "Radio132995_playlist.json");
        // The manager reads the playlist from its static holder, so it must be set before the
        // service starts.
        Radio132995_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds e.g. "Song (Year, Artist, Album)", adding the uri when shown, then wraps it in the
     * listening-to string; an empty text stays empty.
     */
    private String buildNowPlayingText(AudioItem audioItem)
    {
        // With no title, the uri alone is used whether or not showsUri is set. Example: title
        // "Song", no year, artist "A", album "B" gives "Song (A, B)" before wrapping.
        String nowPlaying = "";
        if (audioItem != null)
        {
            nowPlaying = audioItem.getTitle();
            if (nowPlaying != null && nowPlaying.length() > 0)
            {
                // build full Now Playing string
                String year = audioItem.getYear();
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                boolean partial = false, yearValid = false, artistTitleValid = false, albumTitleValid = false;
                if (year != null && year.length() > 0)
                {
                    yearValid = true;
                    partial = true;
                }
                if (artist != null && artist.length() > 0)
                {
                    artistTitleValid = true;
                    partial = true;
                }
                if (album != null && album.length() > 0)
                {
                    albumTitleValid = true;
                    partial = true;
                }

                // The first present field opens the bracket without a comma, and each later
                // present field is added after ", ".
                if (partial)
                {
                    nowPlaying += " (";

                    if (yearValid)
                    {
                        nowPlaying += year;

                        if (artistTitleValid)
                            nowPlaying += ", " + artist;
                        if (albumTitleValid)
                            nowPlaying += ", " + album;
                    }
                    else if (artistTitleValid)
                    {
                        nowPlaying += artist;

                        if (albumTitleValid)
                            nowPlaying += ", " + album;
                    }
                    else if (albumTitleValid)
                    {
                        nowPlaying += album;
                    }

                    nowPlaying += ")";
                }

                if (audioItem.showsUri())
                {
                    if (nowPlaying.length() > 0)
                        nowPlaying += " ";
                    nowPlaying += audioItem.getUri();
                }
            }
            else
            {
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0)
                {
                    nowPlaying = audioItem.getUri();
                }
                else
                {
                    nowPlaying = "";
                }
            }
        }
        
        return (nowPlaying.length() > 0) ? getString(R.string.listening_to, nowPlaying) : "";
    }

    /**
     * Checks in order: external storage mounted, playlist present, valid item, not a live stream,
     * and telephony for ringtones only. Each failure shows its own toast, and a pass sends the
     * item, folder and type to SetRingtoneService.
     */
    private void setSoundFromItem(int index, int type)
    {
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState))
        {
            if (playlist != null)
            {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(index))
                    audioItem = playlist.getItem(index);
                if (audioItem != null)
                {
                    if (audioItem.getType().isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG)
                            .show();
                    }
                    else
                    {
                        // A ringtone is refused when hasTelephony() is false; notification and
                        // alarm sounds are not affected.
                        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
                        {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                                .show();
                        }
                        else
                        {
                            // set as default sound of the given type
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.synetix.ssinter.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.synetix.ssinter.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.synetix.ssinter.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }                    
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                        .show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                    .show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG)
                .show();
        }
    }

    /**
     * Only the three RingtoneManager types are accepted, and any other value throws; the callers
     * in this class pass only those.
     */
    private String getSoundTypeName(int type)
    {
        String name;
        switch (type)
        {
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return name;
    }


    void setCurrentTimeText(String text)
    {
        // Found lazily and cached; a layout without the view makes this a no-op.
        if (timeCurrentView == null)
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(text);
    }

    void setTrackTitle(String text)
    {
        // Stored before the view lookup, so the text survives into saved state even when the view
        // is missing.
        statusText = text;

        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

    // the lookup task has finished or was cancelled
    void clearTrackInfoTask()
    {
        trackInfoTask = null;
    }

    // new track info opens scrolled to the top
    void prepareTrackInfo()
    {
        trackInfoScrollY = 0;
        View scrollview = (trackInfoView != null) ? trackInfoView.findViewById(R.id.scrollview) : null;
        if (scrollview != null)
            scrollview.scrollTo(0, 0);
    }

    // the request is answered, so it is no longer saved as pending
    void clearPendingTrackInfo()
    {
        pendingTrackInfoItem = null;
    }

    // the service is paused on this playlist: the time blinks
    void onPlayerPaused()
    {
        if (progressHelper != null)
            progressHelper.start();
    }

    // the connection's twin of the initial sync in updateListAdapter
    void runInitialSync()
    {
        // Unlike the check in updateListAdapter, this does not test audioService or playlist for
        // null, so callers must have both.
        if (audioService.isStopped() || (audioService.isActive() && !playlist.isSameAs(audioService.getPlaylist())))
            playTrack(0);
        initialSyncPending = false;
    }

    void startCacheSync()
    {
        // Each call makes a new task; onStop and stopCacheSync cancel whichever task is current.
        loadTask = new CacheSyncTaskAlt();
        loadTask.radio = this;
        loadTask.execute();
    }

    void stopCacheSync()
    {
        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    static ActionBarStyler getPlayerTag()
    {
        return sThemeHelper;
    }

    /**
     * Reports the audio service binding; bindService in onStart and playTrack and unbindService in
     * onStop all use this same object.
     */
    private ServiceConnection playerConnection = new PlayerConnection(this);

    private ServiceConnection cacheConnection = new CacheConnection(this);
}
