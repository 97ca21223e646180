/*
 * Shows a fixed radio playlist as a list with play, pause, stop and seek controls, and sends every
 * playback command to AudioService as an intent. The service is bound in onStart and unbound in
 * onStop. The three receivers registered in between write back into this activity's
 * package-private fields such as audioService, playlist, seekBar and statusText. The playlist is
 * either built at once from resource arrays or loaded and expanded asynchronously by
 * Radio132996_PlaylistManager, which hands results over through a static current playlist and
 * broadcasts. Scroll, dialog and title state is saved across recreation.
 */
package com.synetix.ssinter;

import android.app.Activity;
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
import android.text.format.DateUtils;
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

public class Radio132996 extends SherlockListActivity implements
        android.view.View.OnClickListener {

    /**
     * One static styler shared by all instances; it supplies the action bar style in onCreate and
     * is handed out by getPlayerTag.
     */
    private static ActionBarStyler styler = new ActionBarStyler();
    boolean cacheServiceBound;
    /**
     * Null while no cache service is attached; the download and delete actions then send intents
     * that start the cache service instead.
     */
    AudioCacheService audioCacheService;
    private RadioCacheSyncTask loadTask;
    /**
     * The attached audio service, or null when there is none; onDestroy drops it. Whether it is
     * null decides if commands can reach the service.
     */
    AudioService audioService;
    private Radio132996$AudioServiceReceiver audioServiceReceiver;
    /**
     * -1 means the theme has not been read yet; onCreate fills it once per instance.
     */
    int themeId = -1;
    /**
     * The activity's playlist, shared with the receivers, which replace it after each load or
     * expand.
     */
    Playlist playlist;
    CacheStore pendingLoader;
    private PlayerMode streamMode = PlayerMode.STREAM;
    /**
     * The running track-info lookup, kept so onDestroy can cancel it.
     */
    MediaTask infoTask;
    /**
     * The item whose info is being fetched. It is saved as GettingTrackInfo, so a recreated
     * activity knows a lookup was under way.
     */
    AudioItem trackInfoItem;
    /**
     * Root view of the track-info dialog. It is created with dialog 2 and read by onPrepareDialog
     * and onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * True while the track-info dialog has data to show; it is saved across recreation and checked
     * before the dialog is filled.
     */
    boolean showingTrackInfo;
    /**
     * One toast reused by showToast, so a new message replaces the text of the previous one.
     */
    private Toast toast = null;
    /**
     * Together with bindRequested, this keeps onStart from binding a second time. onStop unbinds
     * when either flag is set and clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Nothing in this class changes these flags. So the ringtone, notification and alarm context
     * entries are never added, and the share action provider item is removed from the options
     * menu.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    boolean blinkOn = false;
    /**
     * Created on the main thread together with the activity, so runnables posted to it run on that
     * thread.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    private Radio132996$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * The single connection used for every bind and unbind of the audio service.
     */
    private ServiceConnection audioConnection = new PlayerConnectionAlt(this);

    private ServiceConnection cacheConnection = new CacheConnectionAlt(this);

    /**
     * Drives the blinking of the elapsed time while playback is paused; startTimeBlink starts it
     * and stopTimeBlink stops it.
     */
    ProgressHelper playbackPoller = new ProgressHelper(new BlinkRunnableAlt(this));

    /**
     * Posted to the time view one second ahead by refreshPlaybackUi while the service is playing.
     */
    Runnable progressUpdater = new ProgressRunnableAlt(this);

    /**
     * List scroll state carried from onRestoreInstanceState to onResume, then dropped.
     */
    private Parcelable listState;
    /**
     * Nothing in this class assigns it, so it stays 0 and list rows equal playlist indexes. Every
     * conversion from row to playlist index still adds it.
     */
    private int listOffset;
    /**
     * The last text given to setTrackTitle, kept even when no title view is found. The receivers
     * compare it with the no-track message.
     */
    String statusText;
    TextView timeCurrentView;
    private TextView trackTitleView;
    /**
     * Scroll offset of the track-info dialog in pixels, saved and restored with the track-info
     * strings below.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * While true, the next sync with the service may start track 0; the check clears it once it
     * has run. onCreate sets it to false.
     */
    boolean initialSyncPending;
    /**
     * Set when the activity hands over state for a configuration change and cleared in onPause.
     */
    private boolean retainingInstance;
    /**
     * The refresh action item, or null before the menu exists or when the refresh item is removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * A spinner was requested before the refresh item existed; onCreateOptionsMenu shows it once
     * the item is there.
     */
    private boolean progressPending;
    /**
     * Whether the playlist comes through the manager. It decides whether the refresh action is
     * kept, whether the playlist reloads on restart and whether it is saved on stop.
     */
    private boolean playlistExpandable;
    /**
     * Whether the options menu keeps the refresh item; it is saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Looked up in onStart and cleared in onStop; the receivers test it for null before use.
     */
    SeekBar seekBar;
    private ImageView backgroundImage;
    private Radio132996$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Looked up lazily; once found, these references are kept for the life of the activity.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Builds the share line for one item as "title (artist, album, year)". Empty parts and their
     * commas are dropped, and the URI is appended when the item shows it. With title "Song",
     * artist "A" and year "1999", the result is "Song (A, 1999)". With no title, the URI alone is
     * used and is not appended a second time. A null item, or one with neither, gives an empty
     * string, so the caller falls back to the station.
     */
    private String getNowPlayingText(AudioItem audioItem) {
        String nowPlaying = "";
        if (audioItem == null) {
            // No action.
        } else {
            nowPlaying = audioItem.getTitle();
            // With a title, metadata is appended. Without one only the URI is used, and showsUri
            // is not consulted.
            if (nowPlaying == null || nowPlaying.length() <= 0) {
                String title = audioItem.getUri();
                if (title != null && title.length() > 0) {
                    nowPlaying = audioItem.getUri();
                } else {
                    nowPlaying = "";
                }
            } else {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Example: title "T" with album "B" and no artist or year gives "T (B)". When none
                // of the three is present, the parentheses are left out entirely.
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlaying += " (";
                    if (hasArtist) {
                        nowPlaying += artist;
                        if (hasAlbum) {
                            nowPlaying += ", " + album;
                        }
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasAlbum) {
                        nowPlaying += album;
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else {
                        if (hasYear) {
                            nowPlaying += year;
                        }
                    }
                    nowPlaying += ")";
                }
                if (audioItem.showsUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += audioItem.getUri();
                }
            }
        }
        // The built text goes into the listening_to format. An empty result stays empty, so
        // callers can fall back to the station name.
        return (nowPlaying.length() > 0) ? getString(R.string.listening_to, nowPlaying) : "";
    }

    /**
     * Hands one playlist item to SetRingtoneService as a ringtone, notification or alarm sound.
     * The checks run in order: external storage mounted, playlist present, valid index, item not a
     * live stream, and for ringtones a phone radio. The first check that fails shows a long toast
     * and nothing is sent. The service receives the item, the playlist folder and the
     * RingtoneManager type, and its result broadcast goes to SetRingtoneReceiver.
     */
    private void setAsSound(int position, int ringtoneType) {
        String media = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(media)) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }
                if (audioItem != null) {
                    if (audioItem.getType().isLiveStream()) {
                        // getSoundTypeName throws for any type other than the three
                        // RingtoneManager constants; the context menu passes only those.
                        String type = getSoundTypeName(ringtoneType);
                        String message = getString(
                                R.string.unable_to_set_live_stream,
                                type);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        // Ringtones are refused on a device without a phone radio, while
                        // notification and alarm sounds still go through.
                        if (!hasCellRadio()
                                && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            int msgId = R.string.unable_to_set_ringtone_on_wifi;
                            Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
                        } else {
                            Intent setRingtoneIntent = new Intent(this,
                                    SetRingtoneService.class);
                            setRingtoneIntent
                                    .putExtra("com.synetix.ssinter.SetRingtoneService.AUDIO_ITEM",
                                            audioItem);
                            setRingtoneIntent
                                    .putExtra("com.synetix.ssinter.SetRingtoneService.AUDIO_FOLDER",
                                            playlist.getFolder());
                            setRingtoneIntent
                                    .putExtra("com.synetix.ssinter.SetRingtoneService.RINGTONE_TYPE",
                                            ringtoneType);
                            startService(setRingtoneIntent);
                        }
                    }
                } else {
                    int msgId = R.string.error_could_not_get_selected_item;
                    Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
                }
            } else {
                int msgId = R.string.error_no_playlist;
                Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
            }
        } else {
            String type = getSoundTypeName(ringtoneType);
            String message = getString(
                    R.string.unable_to_set_no_external_storage,
                    type);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing maxAge in
     * milliseconds. The answer arrives asynchronously at PlaylistManagerReceiver as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. onCreate passes 0 when restoring track info and one
     * day (86,400,000 ms) otherwise.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadIntent = new Intent(
                "com.synetix.ssinter.Radio132996.PlaylistManager.action.LOAD", null,
                this, Radio132996_PlaylistManager.class);
        loadIntent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME",
                "Radio132996_playlist.json");
        loadIntent
                .putExtra("com.synetix.ssinter.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        maxAge);
        startService(loadIntent);
    }

    /**
     * Shows the current playlist in the list. The first call creates the adapter, and later calls
     * swap the playlist into the existing one. The row and pixel offset stored by
     * savePlaybackState are then reapplied: a list saved with listIndex 5 and listTop -20 reopens
     * at row 5, with that row 20 pixels above the top. A null listView skips all of this,
     * including the initial sync.
     */
    void refreshListView(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter playlistAdapter = new PlaylistAdapter(
                        this, playlist, R.layout.audio_list_row_radio132996);
                setListAdapter(playlistAdapter);
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                ListView lv = getListView();
                lv.setSelectionFromTop(index, top);
            }

            // Runs at most once per initialSyncPending. Track 0 starts if the service is stopped,
            // or if it is active and not already playing this playlist.
            if (initialSyncPending && playlist != null && audioService != null) {
                // Needs the service's playlist before deciding: a service that is active on this
                // same playlist is left alone.
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                boolean resuming = audioService.isStopped()
                        || (audioService.isActive() && !samePlaylist);
                if (resuming) {
                    playTrack(0);
                }
                initialSyncPending = false;
            }
        }
    }

    /**
     * Reconciles the activity's playlist with the one the service holds, then hands it to the
     * service. If the service holds a playlist that is not the same one (isSameAs false), it
     * returns without touching the service. If the service holds none, the playlist is handed over
     * unchanged. Otherwise the current index is resolved, the service's player state is copied,
     * and the playlist is set and synced on the service.
     */
    static void syncPlaylistWithService(Radio132996 activity,
            Playlist activityPlaylist)
    {
        if (activity.audioService != null && activityPlaylist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // An equal playlist needs no index work; only the player state is copied across.
                if (servicePlaylist.equals(activity.playlist)) {
                    // Do nothing.
                } else {
                    if (servicePlaylist.isSameAs(activityPlaylist)) {
                        // The service's index is kept when its item is the one the service is
                        // playing. Example: service index 3 holding the current item makes 3 the
                        // activity's current track.
                        int index = servicePlaylist.getCurrentIndex();
                        if (index != -1
                                && AudioItem.isSame(
                                        servicePlaylist
                                                .getItem(index),
                                        activity.audioService
                                                .getCurrentItem())) {
                            // Do nothing.
                        } else {
                            // Otherwise the playing item is searched for in the activity's
                            // playlist, first as an item and then by its URI.
                            index = -1;
                            AudioItem audioItem = activity.audioService
                                    .getCurrentItem();
                            if (audioItem != null) {
                                index = activityPlaylist
                                        .indexOf(audioItem);
                                if (index == -1) {
                                    index = activityPlaylist
                                            .indexOfUri(audioItem
                                                    .getUri());
                                }
                            }
                        }
                        // An index of -1, from no current item or no match, leaves the activity's
                        // current index as it was.
                        if (activityPlaylist.isValidIndex(index)) {
                            activityPlaylist.setCurrentIndex(index);
                        }
                    } else {
                        return;
                    }
                }
                PlayerState playerState = activity.audioService
                        .getState();
                activityPlaylist.setPlayerState(playerState);
            }
            activity.audioService
                    .setPlaylist(activityPlaylist);
            activity.audioService.syncPlaylist();
        }
    }

    /**
     * True only when the cache service is attached, the URI is non-empty and the cache file for it
     * exists; any missing part gives false rather than an error.
     */
    static boolean isCached(Radio132996 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getFilePath(uri)).exists();
    }

    // Handed to the service as its client tag.
    static ActionBarStyler getPlayerTag() {
        return styler;
    }

    // The initial sync the connection runs once the service is bound: track 0 starts as in
    // refreshListView, and the flag is cleared.
    void runInitialSync() {
        // Requires playlist and audioService to be non-null; unlike refreshListView, this method
        // checks neither.
        boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
        if (audioService.isStopped() || (audioService.isActive() && !samePlaylist)) {
            playTrack(0);
        }
        initialSyncPending = false;
    }

    // Marks the rows' cache and play states in the background (loadTask).
    void startCacheSync() {
        loadTask = new RadioCacheSyncTask();
        loadTask.radio = this;
        loadTask.execute();
    }

    /**
     * Cancels the sync task with interruption allowed and forgets it; with no task running, it
     * does nothing.
     */
    void stopCacheSync() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    // The track-info lookup has finished or was cancelled.
    void clearTrackInfoTask() {
        infoTask = null;
    }

    // New track info opens scrolled to the top.
    void prepareTrackInfo() {
        trackInfoScrollY = 0;
        if (trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                scrollView.scrollTo(0, 0);
            }
        }
    }

    // No track-info lookup is pending any more, so none is saved for recreation.
    void clearPendingTrackInfo() {
        trackInfoItem = null;
    }

    // Stops the blinking of the elapsed time and leaves it visible.
    static void stopTimeBlink(Radio132996 activity) {
        // The poller is stopped only once the time view has been looked up, so both references
        // must exist.
        if (activity.playbackPoller != null && activity.timeCurrentView != null) {
            activity.playbackPoller.stop();
            activity.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the blinking of the elapsed time; stopTimeBlink ends it and leaves the time visible.
     */
    static void startTimeBlink(Radio132996 activity) {
        if (activity.playbackPoller != null) {
            activity.playbackPoller.start();
        }
    }

    /**
     * Puts the seek bar and the elapsed time back to zero, looking the seek bar up first if
     * onStart has not already done so. The time text is reset even when no seek bar exists.
     */
    static void resetSeekBar(Radio132996 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setTimeText("0:00");
    }

    /**
     * Applies the order to the activity's playlist and to the service's playlist, then stores the
     * order name under PLAYLIST_MODE. A null or empty message shows no toast: the options menu
     * passes null, and the shuffle indicator passes a message.
     */
    private void setPlaylistOrder(PlaylistMode order, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(order);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(order);
        }
        SharedPreferences prefs = getSharedPreferences("com.synetix.ssinter.AudioActivity",
                Activity.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                String modeString = order.name();
                editor.putString("PLAYLIST_MODE", modeString);
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Follows the same pattern as setPlaylistOrder for the repeat mode, except the service is told
     * directly rather than through its playlist; the mode name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.synetix.ssinter.AudioActivity",
                Activity.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                String modeString = repeatMode.name();
                editor.putString("REPEAT_MODE", modeString);
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Empty or null messages are ignored; otherwise the shared toast gets the new text and is
     * shown again.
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
     * Pause is shown and play hidden only when playing is true and the service is playing this
     * playlist. A playing state for some other playlist therefore still shows play.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = false;
        if (playing) {
            showPause = isPlayingPlaylist();
        }

        // Play button.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        // Pause button.
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes position the current track and asks the service to play it. The item is read from the
     * list adapter, so the adapter must already exist. A missing item or service stops here, after
     * the index has already changed. The playlist is handed over with auto-advance off, and a play
     * intent carrying TRACK_INDEX is started.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem selectedAudioItem = (AudioItem) getListAdapter()
                .getItem(position);
        if (selectedAudioItem == null || audioService == null) {
            // No action.
        } else {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setAutoAdvance(false);
            Intent audioIntent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            audioIntent.putExtra("com.synetix.ssinter.extra.TRACK_INDEX", position);
            startService(audioIntent);
            // Setting this to null will cause refreshPlaybackUi() to
            // update it.
            trackTitleView = null;
            // When unbound, the same play intent is used to bind and the UI is not refreshed here;
            // when bound, the UI is refreshed at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(audioIntent, audioConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Looks the elapsed-time view up on first use and keeps it; without the view, the text is
     * dropped.
     */
    void setTimeText(String timeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int ringtoneType) {
        String type = "";
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            type = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            type = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            type = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return type;
    }

    /**
     * statusText is set first, so the text survives in onSaveInstanceState even when no title view
     * exists. playTrack and onStop clear the cached view, so it is looked up again here.
     */
    void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Starts a rebuild of the playlist from the resource arrays in the manager service. A playlist
     * with name, fill mode, order, repeat OFF and owner, but no tracks set here, is published as
     * the manager's current playlist. The intent carries the four array resource ids, the file
     * name and a save-after flag. The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING
     * status arrives. If no playlist can be built, a toast is shown and the list is redrawn with
     * the existing playlist.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent(
                "com.synetix.ssinter.Radio132996.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio132996_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this)
                .setName("Radio132996/radio_playlist_516726_554039_132996")
                .setFillMode(PlaylistFillMode.AUTOMATIC).setPlaylistMode(getPlaylistOrder())
                .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName())
                .build();
        if (newPlaylist != null) {
            Radio132996_PlaylistManager.setCurrentPlaylist(newPlaylist);
            int id = R.array.Radio132996_track_files;
            expandIntent.putExtra(
                    "com.synetix.ssinter.PlaylistManager.extra.FILES_RES_ID", id);
            id = R.array.Radio132996_track_titles;
            expandIntent.putExtra(
                    "com.synetix.ssinter.PlaylistManager.extra.TITLES_RES_ID", id);
            id = R.array.Radio132996_track_descriptions;
            expandIntent.putExtra(
                    "com.synetix.ssinter.PlaylistManager.extra.DESCRIPTIONS_RES_ID", id);
            id = R.array.Radio132996_track_types;
            expandIntent.putExtra(
                    "com.synetix.ssinter.PlaylistManager.extra.TRACK_TYPES_RES_ID", id);
            expandIntent.putExtra(
                    "com.synetix.ssinter.PlaylistManager.extra.FILENAME",
                    "Radio132996_playlist.json");
            expandIntent.putExtra(
                    "com.synetix.ssinter.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(expandIntent);
            showRefreshSpinner();
        } else {
            int msgId = R.string.unable_to_expand_playlist;
            Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
            refreshListView(getListView());
        }
    }

    /**
     * Order resolution: the stored preference wins, then the activity's playlist, then the
     * service, and SEQUENTIAL only when none of them is available.
     */
    final PlaylistMode getPlaylistOrder() {
        PlaylistMode order = PodcastPreferences.getPlaylistMode(this);
        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlaylistMode();
            } else if (audioService != null) {
                order = audioService.getPlaylistMode();
            } else {
                order = PlaylistMode.SEQUENTIAL;
            }
        }
        return order;
    }

    /**
     * Records the first visible row and its top edge in pixels for refreshListView, together with
     * the playlist's player state and current index. Example: row 5 scrolled up 20 pixels stores
     * listIndex 5 and listTop -20, and an empty list stores top 0.
     */
    private void savePlaybackState() {
        ListView listView = getListView();
        int index = listView.getFirstVisiblePosition();
        View view = listView.getChildAt(0);
        int top = 0;
        if (view != null) {
            top = view.getTop();
        }

        SharedPreferences preferences = getPreferences(Activity.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service exists and holds a playlist that isSameAs this one. The audio
     * service receiver ignores every broadcast while it is false.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null
                && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Assumes a phone radio unless the telephony service reports PHONE_TYPE_NONE; a missing
     * TelephonyManager also counts as having one.
     */
    private boolean hasCellRadio() {
        boolean hasCellRadio = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            int type = telephonyManager.getPhoneType();
            if (type == TelephonyManager.PHONE_TYPE_NONE) {
                hasCellRadio = false;
            }
        }
        return hasCellRadio;
    }

    /**
     * Builds a plain-text ACTION_SEND intent. The text comes from the service's current track when
     * there is one, else from the playlist's current item, else from the station name. Example:
     * service text "X" for an item that shows URI "u" gives the listening_to text for "X" followed
     * by " u".
     */
    private Intent createShareIntent() {
        String nowPlaying = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            nowPlaying = audioService.getNowPlayingText();
            // The no-track message is never shared; it becomes empty, so only the URI, or failing
            // that the station name, is used.
            if (nowPlaying != null
                    && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, nowPlaying);
            } else {
                nowPlaying = "";
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.showsUri()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem audioItem = playlist.getCurrentItem();
            nowPlaying = getNowPlayingText(audioItem);
        }
        if (nowPlaying.length() == 0) {
            nowPlaying = getString(
                    R.string.listening_to,
                    ActionBarHelper.getStationName(this, themeId));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return shareIntent;
    }

    /**
     * Puts the indeterminate progress layout on the refresh item. Before the options menu exists,
     * it only records the request in progressPending.
     */
    private void showRefreshSpinner() {
        if (refreshMenuItem != null) {
            int id = R.layout.actionbar_indeterminate_progress;
            refreshMenuItem.setActionView(id);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Also clears a pending request, so a spinner asked for before the menu existed is not shown
     * later.
     */
    final void hideRefreshSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Brings the title, elapsed time and buttons in line with the service, but only while it plays
     * this playlist. The title is fetched only when the cached title view is null, which playTrack
     * and onStop arrange. A position of -1 shows 0:00. While playing, progressUpdater is posted
     * one second later on the time view that setTimeText has just looked up.
     */
    final void refreshPlaybackUi() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int progress = audioService.getPosition();
                if (progress != -1) {
                    setTimeText(TimeFormatter.format(progress));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Publishes the activity's playlist as the manager's current playlist and asks the manager to
     * write the JSON file. The intent carries only the file name, so the playlist itself goes
     * through the static. The receiver ignores the PLAYLIST_SAVED reply.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent(
                "com.synetix.ssinter.Radio132996.PlaylistManager.action.SAVE",
                null, this, Radio132996_PlaylistManager.class);
        saveIntent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME",
                "Radio132996_playlist.json");
        Radio132996_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons and indicator boxes; a null view does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            // No action.
        } else {
            int id = view.getId();
            if (id == R.id.play) {
                // Play resends the activity's playlist, so the service plays this list from its
                // current index, or from 0 with no playlist. PLAYER_TYPE 3 is the same value used
                // when binding in onStart.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.synetix.ssinter.extra.TRACK_INDEX",
                            trackIndex);
                    intent.putExtra("com.synetix.ssinter.extra.PLAYER_TYPE",
                            3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // While the service plays this playlist, prev and next go to the service.
                // Otherwise only the local cursor moves and the rows are redrawn, and nothing
                // plays.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    int msgId = R.string.error_no_playlist;
                    Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(NavigationType.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    int msgId = R.string.error_no_playlist;
                    Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any order other than SEQUENTIAL counts as shuffle here, so the toggle always
                // leads back to SEQUENTIAL.
                if (getPlaylistOrder() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistOrder(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistOrder(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. It starts from the
                // local playlist's mode, or from OFF with no playlist.
                RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * The item id carries the list row and the group id picks the action; an id of -1 goes
     * straight to the superclass. Groups: 11 and 12 download with and without autoplay, 13 cancel
     * a download, 19 delete a cached file, 14 and 15 play, 16 pause, 17 stop, 18 reset to the
     * start, 6 track info, 1 to 3 set a sound, 4 share. Unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
        int listPosition = item.getItemId();
        if (listPosition != -1) {
            // Menu entries store the raw row rather than the playlist index, so the offset is
            // added here.
            listPosition += listOffset;
            switch (item.getGroupId()) {
            case 13:
                // Cancelling needs an attached cache service; without one, nothing happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(listPosition);
                    if (audioItem != null) {
                        audioCacheService
                                .cancelDownload(audioItem.getUri());
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(listPosition);
                    if (audioItem != null) {
                        // Without an attached cache service, the delete is sent as an intent that
                        // starts the service.
                        if (audioCacheService != null) {
                            audioCacheService
                                    .deleteCachedFile(audioItem.getUri());
                        } else {
                            Intent intent = new Intent(
                                    "com.synetix.ssinter.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra(
                                    "com.synetix.ssinter.extra.FROM_URI",
                                    audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            case 14:
                playTrack(listPosition);
                break;
            case 15:
                playTrack(listPosition);
                break;
            case 16:
                // Pause and stop act only on the row the service is currently playing from this
                // playlist; other rows are ignored.
                if (audioService != null && playlist != null) {
                    boolean isCurrentTrack = playlist
                            .isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(listPosition);
                    if (isCurrentTrack) {
                        audioService.syncPlaylist();
                        audioService.setAutoAdvance(false);
                        Intent intent = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    boolean isCurrentTrack = playlist
                            .isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(listPosition);
                    if (isCurrentTrack) {
                        audioService.syncPlaylist();
                        audioService.setAutoAdvance(false);
                        Intent intent = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 18:
                if (audioService != null && playlist != null) {
                    boolean isCurrentTrack = playlist
                            .isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(listPosition);
                    boolean updateList = false;
                    // Resetting the current track rewinds the service and clears its cached
                    // progress. Any other row only has its cached progress cleared, and only when
                    // the cache service is attached. Rows are redrawn only when something changed.
                    if (isCurrentTrack) {
                        audioService.syncPlaylist();
                        audioService.setAutoAdvance(false);
                        audioService.resetPosition();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                    playlist.getUriAt(listPosition), 0);
                        }
                        updateList = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                    playlist.getUriAt(listPosition), 0);
                            updateList = true;
                        }
                    }
                    if (updateList) {
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 11:
                if (playlist != null) {
                    AudioItem clickedItem = playlist.getItem(listPosition);
                    // Downloads happen only for cacheable, non-live items; 11 asks for autoplay
                    // after the download and 12 does not.
                    if (clickedItem != null && clickedItem.isCacheable()) {
                        if (!clickedItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService
                                        .downloadAudio(clickedItem.getUri(),
                                                false, true);
                            } else {
                                Intent intent = new Intent(
                                        "com.synetix.ssinter.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.synetix.ssinter.extra.FROM_URI",
                                        clickedItem.getUri());
                                intent.putExtra(
                                        "com.synetix.ssinter.extra.AUTOPLAY",
                                        true);
                                startService(intent);
                            }
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem clickedItem = playlist.getItem(listPosition);
                    if (clickedItem != null && clickedItem.isCacheable()) {
                        if (!clickedItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService
                                        .downloadAudio(clickedItem.getUri(),
                                                false, false);
                            } else {
                                Intent intent = new Intent(
                                        "com.synetix.ssinter.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.synetix.ssinter.extra.FROM_URI",
                                        clickedItem.getUri());
                                intent.putExtra(
                                        "com.synetix.ssinter.extra.AUTOPLAY",
                                        false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem clickedItem = playlist.getItem(listPosition);
                    if (clickedItem != null) {
                        clickedItem.getType().isLiveStream();
                        // The item is kept for onPrepareDialog, which starts the lookup when
                        // dialog 3 is shown.
                        trackInfoItem = clickedItem;
                        showDialog(3);
                    }
                }
                break;
            case 1:
                // Each sound group acts only when its flag is on, matching the entries
                // onCreateContextMenu adds.
                if (ringtoneEnabled) {
                    int ringtoneType = RingtoneManager.TYPE_RINGTONE;
                    setAsSound(listPosition, ringtoneType);
                }
                break;
            case 2:
                if (notificationEnabled) {
                    int ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
                    setAsSound(listPosition, ringtoneType);
                }
                break;
            case 3:
                if (alarmEnabled) {
                    int ringtoneType = RingtoneManager.TYPE_ALARM;
                    setAsSound(listPosition, ringtoneType);
                }
                break;
            case 4:
                Intent shareIntent = null;
                if (shareEnabled) {
                    if (playlist != null) {
                        AudioItem audioItem = playlist
                                .getItem(listPosition);
                        if (audioItem != null) {
                            String nowPlaying = getNowPlayingText(audioItem);
                            // An item with no text to show is shared as the station name instead.
                            if (nowPlaying.length() == 0) {
                                nowPlaying = getString(
                                        R.string.listening_to,
                                        ActionBarHelper.getStationName(this, themeId));
                            }

                            shareIntent = new Intent(
                                    Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT,
                                    nowPlaying);
                        } else {
                            int msgId = R.string.error_could_not_get_selected_item;
                            Toast.makeText(this, msgId, Toast.LENGTH_LONG)
                                    .show();
                        }
                    } else {
                        int msgId = R.string.error_no_playlist;
                        Toast.makeText(this, msgId, Toast.LENGTH_LONG)
                                .show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Builds the views first, then restores saved state, then decides where the playlist comes
     * from.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.audio_list);

        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.radio_controls);
            // With NO_ID, the inflated controls keep the id from their own layout instead of
            // getting one from the stub.
            musicControls.setInflatedId(View.NO_ID);
            View inflatedView = musicControls.inflate();
            if (inflatedView == null) {
                musicControls.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) inflatedView
                        .findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        textView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // An invalid color leaves the default text color.
                    }
                }
            }
        }
        // Only play, pause and stop are given this activity as their click listener here.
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

        // themeId starts at -1, so the theme is read here once per instance.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, styler.getStyle(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            int resId = R.drawable.radio132996_background_image;
            ImageLoader.loadImage(backgroundImage, getResources(), resId);
        }

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            int color = 0x7f333333;
            backgroundFrosting.setBackgroundColor(color);
        }

        boolean gettingTrackInfo;
        if (icicle != null) {
            showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
            // Either a saved lookup item or an open info dialog counts as track info to restore.
            gettingTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt(
                    "TrackInfoScrollY", 0);
            statusText = icicle
                    .getString("StatusText");
            // The saved title is shown at once, before any service broadcast arrives.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        } else {
            gettingTrackInfo = false;
        }
        // Starts false, so refreshListView will not start track 0 on this path.
        initialSyncPending = false;

        // Load the saved playlist or build it from the resources.
        if (!Radio132996_PlaylistManager.isLoadingOrExpanding(this)) {
            // When the manager is idle, an expandable playlist is loaded from its saved file.
            // Restoring track info asks for a maximum age of 0, and any other start asks for one
            // day. A playlist that is not expandable is built at once from the four resource
            // arrays and shown.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio132996_track_types,
                    R.array.Radio132996_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                boolean restoringTrackInfo = showingTrackInfo || gettingTrackInfo;
                long maxAgeMillisecs = restoringTrackInfo ? 0L
                        : (DateUtils.DAY_IN_MILLIS * 1);
                loadPlaylist(maxAgeMillisecs);
            } else {
                playlist = new PlaylistExpander(this)
                        .setName("Radio132996/radio_playlist_516726_554039_132996")
                        .setTracks(this, R.array.Radio132996_track_files,
                                R.array.Radio132996_track_titles,
                                R.array.Radio132996_track_descriptions,
                                R.array.Radio132996_track_types)
                        .setFillMode(PlaylistFillMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistOrder())
                        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName())
                        .build();
                refreshListView(listView);
            }
        } else {
            // The currently running playlist was loading or expanding
            // when we were last stopped.
            if (icicle == null) {
                // While the manager is busy, no playlist is built or loaded here. Only the flags
                // are computed, and only on a fresh start, because a recreated instance restored
                // them from icicle.
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio132996_track_types,
                        R.array.Radio132996_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion already in progress shows the spinner, which stays pending until the
            // menu exists.
            if (Radio132996_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }

        // The hardware volume keys then adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ContentLayoutHelper.apply(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Builds the row menu only for a valid playlist index. Group ids pick the action in
     * onContextItemSelected, and each item id is the raw row. Example: row 2 with offset 0 reads
     * playlist item 2 and adds every entry with id 2.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;

        AudioItem audioItem = null;
        if (playlist != null && playlist.isValidIndex(position)) {
            audioItem = playlist.getItem(position);
            // A null item still gets the other entries under a generic title, but no track-info
            // entry.
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs a phone radio, matching the check in setAsSound.
            if (ringtoneEnabled && hasCellRadio()) {
                menu.add(1,
                        info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2,
                        info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3,
                        info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4,
                        info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog ids: 0 comes from DialogFactory, 2 is the track-info view with an OK button, 3 is the
     * indeterminate progress shown while info is fetched; any other id goes to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        switch (id) {
        case 0:
            result = DialogFactory.create(this);
            break;
        case 2: {
            LayoutInflater factory = LayoutInflater.from(this);
            // The view is kept so onPrepareDialog can fill it and onSaveInstanceState can read its
            // scroll position.
            trackInfoView = factory
                    .inflate(R.layout.audio_track_info, null);
            result = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new RadioDismissListener(this))
                    .setOnCancelListener(new RadioCancelListener(this))
                    .create();
            break;
        }
        case 3: {
            ProgressDialog dialog = new ProgressDialog(this);
            result = dialog;
            String message = getString(R.string.getting_track_info);
            dialog.setMessage(message);
            dialog.setIndeterminate(true);
            dialog.setOnCancelListener(new RadioTaskCancelListener(this));
            break;
        }
        default:
            result = super.onCreateDialog(id);
            break;
        }
        return result;
    }

    /**
     * Inflates the radio menu first, then the default one. The share item gets a provider and
     * intent only when shareMenuEnabled, and is removed otherwise. The refresh item is kept only
     * when needRefreshAction, and a spinner requested before the menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider sharePowerMenu = (ShareActionProvider) shareMenuItem
                        .getActionProvider();
                if (sharePowerMenu != null) {
                    String shareHistoryFileName = "share_history.xml";
                    sharePowerMenu.setShareHistoryFileName(shareHistoryFileName);
                    Intent shareIntent = createShareIntent();
                    sharePowerMenu.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running info lookup, forgets the pending item and the service reference, and
     * clears both drawables of the background image.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * A tap plays the row's track; a negative index after adding the offset is skipped.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackPosition = position + listOffset;
        if (trackPosition >= 0) {
            playTrack(trackPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles playback and mode items first. Any item left unhandled goes to ActionBarHelper and
     * then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();
        switch (id) {
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }
            result = true;
            break;
        case R.id.refresh:
            savePlaybackState();
            expandPlaylist();
            result = true;
            break;
        case R.id.share:
            Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
            result = true;
            break;
        // The shuffle items leave result false, so after changing the order the item is still
        // offered to ActionBarHelper and the superclass.
        case R.id.shuffle_mode_on:
            setPlaylistOrder(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistOrder(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            // Repeat items count as handled only when a playlist exists.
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
        case R.id.goto_current_track:
            // This item always reports that there is no current track.
            int textResId = R.string.no_current_track;
            Toast.makeText(this, textResId, Toast.LENGTH_LONG).show();
            result = true;
            break;
        default:
            break;
        }
        if (!result) {
            if (ActionBarHelper.handleOptionsItem(this, item)) {
                result = true;
            }
        }
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * The list position is saved on every pause, so refreshListView can restore it later.
     */
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        savePlaybackState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case 2: {
            // Dialog 2 is filled only once the info has arrived. Each optional section follows the
            // same rule: heading, divider and text are shown when the text is non-empty and hidden
            // otherwise.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (titleTextView != null) {
                    // A missing or empty title shows the no-title message instead of hiding the
                    // line.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleTextView.setText(trackInfoTitle);
                    } else {
                        String title = getString(R.string.track_has_no_title);
                        titleTextView.setText(title);
                    }
                }
                View artistHeading = trackInfoView
                        .findViewById(R.id.artist_heading);
                View artistLine = trackInfoView
                        .findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView
                        .findViewById(R.id.album_heading);
                View albumLine = trackInfoView
                        .findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView
                        .findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView
                        .findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView
                        .findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }
                View stationHeading = trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                View stationLine = trackInfoView
                        .findViewById(R.id.shoutcast_line);
                TextView stationTextView = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null
                        && trackInfoShoutcast.length() > 0) {
                    if (stationHeading != null) {
                        stationHeading.setVisibility(View.VISIBLE);
                    }
                    if (stationLine != null) {
                        stationLine.setVisibility(View.VISIBLE);
                    }
                    if (stationTextView != null) {
                        stationTextView.setText(trackInfoShoutcast);
                        stationTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (stationHeading != null) {
                        stationHeading.setVisibility(View.GONE);
                    }
                    if (stationLine != null) {
                        stationLine.setVisibility(View.GONE);
                    }
                    if (stationTextView != null) {
                        stationTextView.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView
                        .findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView
                        .findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The saved dialog scroll is restored by a runnable queued on the
                            // scroll view, and only when there is a description.
                            scrollView.post(new RadioScrollRunnable(this,
                                    scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
            break;
        }
        case 3: {
            // Dialog 3 starts the lookup that matches the stored item: a URL resolve for live
            // streams, an asset read for bundled files, and a file read otherwise. Each task is
            // kept in infoTask so it can be cancelled.
            AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                if (audioItem.getType().isLiveStream()) {
                    trackInfoItem = audioItem;
                    MetadataCallbackAlt metadataCallback = new MetadataCallbackAlt(
                            this, audioItem);
                    ResolveUrlTask resolveTask = new ResolveUrlTask(metadataCallback);
                    infoTask = resolveTask;
                    String[] params = { audioItem.getUri() };
                    resolveTask.execute(params);
                } else {
                    trackInfoItem = audioItem;
                    RadioDialogCallback dialogCallback = new RadioDialogCallback(
                            this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(
                                dialogCallback);
                        infoTask = assetTask;
                        try {
                            String assetFileName = audioItem.getUri();
                            // The asset path is the folder plus the URI; folder "f" with URI
                            // "a.mp3" opens "f/a.mp3", and an empty folder uses the URI alone.
                            // Without a playlist, a fixed folder name is used.
                            String folderName = (playlist != null) ? playlist.getFolder() : "Radio132996/radio_playlist_516726_554039_132996";
                            if (folderName != null && !"".equals(folderName)) {
                                assetFileName = folderName + "/"
                                        + assetFileName;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(
                                    assetFileName);
                            assetTask.execute(new AssetFileDescriptor[] { fd });
                        } catch (IOException e) {
                            // If the asset cannot be opened, the lookup state is cleared and
                            // RadioDialogRunnable is posted, so it runs after onPrepareDialog
                            // returns.
                            e.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new RadioDialogRunnable(this,
                                        audioItem));
                            }
                        }
                    } else {
                        FileInfoTask fileTask = new FileInfoTask(dialogCallback);
                        infoTask = fileTask;
                        String[] params = { audioItem.getUri() };
                        fileTask.execute(params);
                    }
                }
            } else {
                // With no stored item there is nothing to look up, so an error runnable is posted
                // instead.
                if (handler != null) {
                    handler.post(new RadioTrackErrorRunnable(this));
                }
            }
            break;
        }
        default:
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only an expandable playlist is refreshed on restart. An EXPANDED status from the manager
     * triggers a new expansion, SAVED triggers a reload with a one-day maximum age, and any other
     * status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Radio132996_PlaylistManager
                    .readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS * 1);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // Held until onResume applies it to the list and drops it.
        listState = savedState.getParcelable("listState");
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
        // Marks that state is being handed over for a configuration change; onPause clears the
        // mark.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys written here match those read back in onCreate, except listState, which
        // onRestoreInstanceState reads.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Only a pending lookup item is saved, and onCreate reads a missing one as no lookup.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog scroll is read from the live view only while the dialog has data. Otherwise
        // no scroll key is written and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView
                    .findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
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
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop clears seekBar, so it is looked up again on every start.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        ActivityHooks.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        streamMode = PodcastPreferences
                .getPlayerMode(this);
        // bindRequested stops a second bind while one is already pending, for example after
        // playTrack has requested one.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent audioIntent = new Intent("com.synetix.ssinter.audio.action.START",
                    null, this, AudioService.class);
            audioIntent.putExtra("com.synetix.ssinter.extra.PLAYER_TYPE",
                    3);
            bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only if onStop has cleared it, so none is
        // registered twice.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.synetix.ssinter.broadcast.STATE_CHANGED");
            intentFilter
                    .addAction("com.synetix.ssinter.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter
                    .addAction("com.synetix.ssinter.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.synetix.ssinter.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.synetix.ssinter.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio132996$AudioServiceReceiver(
                    this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.synetix.ssinter.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.synetix.ssinter.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio132996$SetRingtoneReceiver(
                    this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.synetix.ssinter.Radio132996.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter
                    .addAction("com.synetix.ssinter.Radio132996.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter
                    .addAction("com.synetix.ssinter.Radio132996.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter
                    .addAction("com.synetix.ssinter.Radio132996.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.synetix.ssinter.Radio132996.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio132996$PlaylistManagerReceiver(
                    this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Does nothing until a service is attached and playing this playlist.
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding it.
        if (playlistExpandable) {
            if (!Radio132996_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // The connection is unbound even when binding was only requested, and both flags are reset
        // so that onStart binds again.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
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

        // Cached views are dropped, so the next start looks them up again and refreshPlaybackUi
        // fetches the title afresh.
        trackTitleView = null;
        seekBar = null;
        hideRefreshSpinner();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
