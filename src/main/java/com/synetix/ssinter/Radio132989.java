/*
 * Shows a station's playlist as a list with play, pause and stop controls and keeps it in step
 * with a bound AudioService. Tracks come either straight from resource arrays or, for expandable
 * playlists, from Radio132989_PlaylistManager, which loads a saved JSON copy or expands the arrays
 * and reports back through PlaylistManagerReceiver. onStart binds the service and registers three
 * receivers, and onStop undoes both, so service, ringtone and playlist broadcasts reach the screen
 * only between those calls. On play the activity hands its playlist to the service, and
 * isPlayingPlaylist decides whether service events drive the controls. Context menus, dialogs and
 * preferences add track info, sharing, caching and a remembered list position.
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

public class Radio132989
        extends SherlockListActivity
        implements View.OnClickListener {
    /**
     * Registered in onStart only while null, then unregistered and nulled in onStop, so null means
     * not registered. ringtoneReceiver and playlistReceiver follow the same pattern.
     */
    private Radio132989$AudioServiceReceiver audioReceiver;
    /**
     * Keeps the refresh action in the options menu. It is set when the playlist is expandable and
     * carried across recreation in the bundle.
     */
    private boolean needRefreshAction;
    /**
     * Package-visible for AudioServiceReceiver. It is looked up on every onStart and nulled in
     * onStop.
     */
    SeekBar seekBar;
    private Radio132989$PlaylistManagerReceiver playlistReceiver;
    /**
     * Cached title view. playTrackAt and onStop null it, and updateNowPlaying copies the service's
     * now-playing text into the title only while it is null, so the title is written once after
     * each of those resets.
     */
    private TextView trackTitleView;
    private ImageView backgroundImage;
    /**
     * Looked up lazily by setTimeText. AudioServiceReceiver toggles its visibility around
     * blinkHelper, and updateNowPlaying posts positionUpdater on it.
     */
    TextView timeCurrentView;
    /**
     * The activity's own playlist, which can be a different object from the service's; isSameAs
     * decides whether they count as the same. It stays null until onCreate builds it or a manager
     * broadcast delivers one.
     */
    Playlist playlist;
    /**
     * Records a progress request made before the refresh menu item exists; onCreateOptionsMenu
     * applies it once the item is found.
     */
    private boolean showProgressWhenReady;
    private Radio132989$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Null before the options menu is built and whenever the refresh action is removed. In that
     * case showRefreshProgress falls back to showProgressWhenReady.
     */
    private MenuItem refreshItem;
    /**
     * Whether the track arrays go through the playlist manager. It controls saving in onStop and
     * reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Added to an adapter position to get a playlist index. Nothing in this class assigns it, so
     * it stays 0 and both indices coincide. Context menu item ids hold the raw position, and the
     * offset is added again on selection.
     */
    private int positionOffset;
    /**
     * Found lazily by onCreate and updatePlayPauseButtons; onCreate attaches this activity as the
     * click listener of all three buttons.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Stays -1 until onCreate reads the theme id. The share fallbacks pass it on to look up the
     * station name.
     */
    int themeIndex;
    /**
     * Read from PodcastPreferences on each onStart, and STREAM until then.
     */
    private PlayerMode streamMode;
    /**
     * Bound playback service, package-visible and read by the receivers. It is null before binding
     * and after onDestroy, so callers check it first.
     */
    AudioService audioService;
    private Toast toast;
    /**
     * When null, the context menu's cache commands go to AudioCacheService as startService intents
     * instead of direct calls.
     */
    AudioCacheService cacheService;
    /**
     * bindRequested is set before bindService so that onStart does not bind twice. onStop unbinds
     * when either flag is set and clears both.
     */
    boolean isServiceBound;
    boolean cacheServiceBound;
    private boolean bindRequested;

    boolean blinkOn;
    /**
     * Inflated by onCreateDialog for dialog 2 and reused by onPrepareDialog and
     * onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Saved in the bundle. On recreation it makes onCreate load the saved playlist with max age 0,
     * and it must be set for onPrepareDialog to fill dialog 2.
     */
    boolean showingTrackInfo;
    /**
     * The six track info fields shown by dialog 2; a null or empty field hides its heading, line
     * and text. All six survive recreation through the bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Lookup started by onPrepareDialog for dialog 3. It is cancelled in onDestroy and cleared
     * through clearTrackInfoTask.
     */
    MediaTask trackInfoTask;
    /**
     * Item whose info dialog 3 is fetching. It is saved under GettingTrackInfo, so a recreated
     * activity knows a lookup was pending.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Set in the constructor and never reassigned in this class. Of ringtone, notification, alarm
     * and share, only share is offered in the context menu, and the options menu drops the share
     * action provider.
     */
    private boolean showRingtoneMenu;
    private boolean showNotificationMenu;
    private boolean showAlarmMenu;
    private boolean showShareMenu;
    private boolean showShareProvider;
    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean isRetainingConfig;
    /**
     * One styler shared by every instance, created in the static initializer.
     */
    private static ActionBarStyler themeHelper;
    /**
     * Display rotation read in onCreate; stays -1 when no display is returned.
     */
    private int screenRotation;
    /**
     * Created in the constructor, so it posts to the thread that built the activity.
     * onPrepareDialog posts track info follow-ups through it.
     */
    private final Handler mainHandler;
    private ServiceConnection playbackConnection;
    private ServiceConnection cacheConnection;
    /**
     * Sync task, cancelled and dropped by onStop and by releaseCacheService.
     */
    private CacheSyncTask loadTask;
    CacheStore pendingLoader;
    /**
     * When true, the next refreshListAdapter with a bound service may start track 0 and then
     * clears the flag. onCreate resets it to false.
     */
    boolean needsPlaylistSync;
    /**
     * List scroll state taken in onRestoreInstanceState, applied once in onResume and then
     * cleared.
     */
    private Parcelable listState;
    /**
     * Wraps BlinkTask. AudioServiceReceiver and PlaylistManagerReceiver start it while paused, and
     * AudioServiceReceiver stops it on other states.
     */
    ProgressHelper blinkHelper;
    /**
     * Last text given to setTrackTitle, kept even when the view is missing. Receivers compare it
     * with the no_track string, and it survives recreation.
     */
    String statusText;
    /**
     * ProgressUpdater that updateNowPlaying posts on the time view one second ahead while playing.
     */
    Runnable positionUpdater;

    static {
        Radio132989.themeHelper = new ActionBarStyler();
    }

    /**
     * Connections and helpers are built here, before any lifecycle callback can need them. The
     * value -1 marks themeIndex and screenRotation as not yet read.
     */
    public Radio132989() {
        super();
        this.themeIndex = -1;
        this.streamMode = PlayerMode.STREAM;
        this.toast = null;
        this.isServiceBound = false;
        this.bindRequested = false;
        this.showRingtoneMenu = false;
        this.showNotificationMenu = false;
        this.showAlarmMenu = false;
        this.showShareMenu = true;
        this.showShareProvider = false;
        this.blinkOn = false;
        this.mainHandler = new Handler();
        this.screenRotation = -1;
        this.playbackConnection = new Radio132989$AudioServiceConnection(this);
        this.cacheConnection = new CacheServiceConnection(this);
        this.blinkHelper = new ProgressHelper(new BlinkTask(this));
        this.positionUpdater = new ProgressUpdater(this);
    }

    /**
     * Builds the share text for one item, wrapped in R.string.listening_to. Album, artist
     * and year are listed in that order inside parentheses, and empty parts are skipped. Example:
     * title "Song", album "A", no artist, year "1999" gives "Song (A, 1999)". If the item includes
     * its URI, the URI is appended after one space. With no title, only the URI is used; a null
     * item, or one with neither, gives an empty string, so the caller falls back to the station.
     */
    private String buildNowPlayingText(AudioItem audioItem){
        String s = "";
        if(audioItem != null){
            String title = audioItem.getTitle();
            if(title != null && title.length()> 0){
                s = title;
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String year = audioItem.getYear();
                int hasAlbum = 0;
                if(album != null && album.length()> 0){
                    hasAlbum = 1;
                } else {
                    hasAlbum = 0;
                }
                int hasArtist = 0;
                if(artist != null && artist.length()>0){
                    hasArtist = 1;
                } else {
                    hasArtist = 0;
                }
                int hasYear = 0;
                if(year != null && year.length()>0){
                    hasYear = 1;
                } else {
                    hasYear = 0;
                }
                // After the first part present, each part gets a ", " prefix. For example, no
                // album, artist "B" and year "1999" give "Song (B, 1999)"; with all three absent
                // the title stays bare.
                if(hasAlbum != 0 || hasArtist != 0 || hasYear!= 0){
                    String fullTitleInfo = title + " (";
                    if(hasAlbum!=0){
                        fullTitleInfo += album;
                        if(hasArtist !=0){
                            fullTitleInfo = fullTitleInfo + ", " + artist;
                        }
                        if(hasYear!=0){
                            fullTitleInfo = fullTitleInfo + ", " + year;
                        }
                    } else {
                        if(hasArtist !=0){
                            fullTitleInfo += artist;
                            if(hasYear!=0){
                                fullTitleInfo = fullTitleInfo + ", " + year;
                            }
                        } else {
                            if(hasYear!=0){
                                fullTitleInfo += year;
                            }
                        }
                    }
                    s = fullTitleInfo + ")";
                }
                // The URI is appended only in the titled branch; for an untitled item the URI
                // already is the whole text.
                if(audioItem.showsUri()){
                    if(s.length()>0){
                        s = s + " ";
                    }
                    s = s + audioItem.getUri();
                }
            } else {
                String fileTitle = audioItem.getUri();
                if(fileTitle != null && fileTitle.length()> 0){
                    s = audioItem.getUri();
                }
            }

        }
        return (s.length() > 0) ? this.getString(R.string.listening_to, s) : "";
    }

    /**
     * index is a playlist index; soundType is 1 ringtone, 2 notification or 4 alarm. The
     * checks run in a fixed order (storage, playlist, index, live stream, telephony), and the
     * first failure shows a toast and stops. On success SetRingtoneService does the work and
     * reports back by broadcast to SetRingtoneReceiver.
     */
    private void setTrackAsSound(final int index, final int soundType) {
        if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getSoundTypeName throws IllegalArgumentException for any soundType other than 1, 2
            // or 4, and that includes building this message.
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[]{this.getSoundTypeName(soundType)}), Toast.LENGTH_LONG).show();
            return;
        }
        if(this.playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem audioItem = null;
        // An index outside the playlist leaves audioItem null and falls through to the toast below
        // instead of reading past the end.
        if(this.playlist.isValidIndex(index)) {
            audioItem = this.playlist.getItem(index);
        }
        if(audioItem == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
        if(audioItem.getType().isLiveStream()) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[]{this.getSoundTypeName(soundType)}), Toast.LENGTH_LONG).show();
            return;
        }
        // Only the ringtone type needs telephony; notification and alarm sounds pass this check on
        // any device.
        if(!this.hasTelephony() && soundType == 1) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.synetix.ssinter.SetRingtoneService.AUDIO_ITEM", audioItem);
        intent.putExtra("com.synetix.ssinter.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
        intent.putExtra("com.synetix.ssinter.SetRingtoneService.RINGTONE_TYPE", soundType);
        this.startService(intent);
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, with maxAgeMillis as the maximum
     * age in milliseconds. The result comes back to PlaylistManagerReceiver as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED, and the latter triggers expandPlaylist.
     */
    private void loadSavedPlaylist(final long maxAgeMillis) {
        Intent intent = new Intent("com.synetix.ssinter.Radio132989.PlaylistManager.action.LOAD", null, this, Radio132989_PlaylistManager.class);
        // savePlaylist and the expansion request in expandPlaylist pass the same file name, so
        // this reads what they wrote.
        intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", "Radio132989_playlist.json");
        intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Shows the activity's playlist. The first call creates a PlaylistAdapter with the row layout,
     * and later calls swap the playlist into the existing adapter, which is cast to
     * PlaylistAdapter. A null list view does nothing. Afterwards the list position saved by
     * savePlayerState is restored, and a pending playlist sync may start playback.
     */
    void refreshListAdapter(final ListView listView) {
        if(listView != null) {
            final ListAdapter listAdapter = this.getListAdapter();
            if(listAdapter == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio132989));
            }
            else {
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter) listAdapter;
                if(playlistAdapter != null) {
                    playlistAdapter.setPlaylist(this.playlist);
                }
            }
            final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
            if(preferences != null) {
                // Both values default to 0, which puts the first row at the top. For example,
                // saved values 7 and -40 show row 7 with 40 pixels of it above the list's top
                // edge.
                final int listIndex = preferences.getInt("listIndex", 0);
                final int listTop = preferences.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(listIndex, listTop);
            }
            if(this.needsPlaylistSync && this.playlist != null && this.audioService != null) {
                final boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                // Playback starts at track 0 when the service is stopped, or when it is active on
                // a playlist not isSameAs this one. A service already on this playlist keeps its
                // track, and the flag is cleared either way.
                if(this.audioService.isStopped() || (this.audioService.isActive() && !samePlaylist)) {
                    this.playTrackAt(0);
                }
                this.needsPlaylistSync = false;
            }
        }
    }

    /**
     * Applies the mode to both the activity's playlist and the service's, which may be separate
     * objects, then stores its name under PLAYLIST_MODE in the AudioActivity preferences with a
     * synchronous commit. A null or empty message keeps it silent, as the options menu calls it.
     */
    private void setPlaylistMode(final PlaylistMode playlistMode, final String message) {
        if(this.playlist != null) {
            this.playlist.setPlaylistMode(playlistMode);
        }
        Playlist servicePlaylist;
        if(this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }
        if(servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.synetix.ssinter.AudioActivity", Context.MODE_PRIVATE);
        if(sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if(edit != null) {
                edit.putString("PLAYLIST_MODE", playlistMode.name());
                edit.commit();
            }
        }
        if(message != null && message.length() > 0) {
            this.showMessage(message);
        }
    }

    /**
     * Works like setPlaylistMode, but the service is told through its own setRepeatMode rather
     * than its playlist, and the name goes under REPEAT_MODE. PlaylistManagerReceiver and
     * expandPlaylist set RepeatMode.OFF on new playlists whatever is stored here.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String message) {
        if(this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if(this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.synetix.ssinter.AudioActivity", Context.MODE_PRIVATE);
        if(sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if(edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if(message != null && message.length() > 0) {
            this.showMessage(message);
        }
    }

    /**
     * One Toast is reused, so quick repeated toggles replace the text instead of queueing several
     * toasts.
     */
    private void showMessage(final String text) {
        if(text != null && text.length() > 0) {
            if(this.toast == null) {
                // Created once with empty text; each call swaps in the new text and shows it
                // again.
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if(this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only while playing and the service is
     * playing this activity's playlist. Views are looked up lazily because they come from the
     * inflated controls stub.
     */
    void updatePlayPauseButtons(final boolean playing) {
        boolean showPause = true;
        if(!playing || !this.isPlayingPlaylist()) {
            showPause = false;
        }
        if(this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if(this.playButton != null) {
            if(showPause) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if(this.pauseButton != null) {
            if(showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the cache service holds a downloaded copy of the given track.
    boolean isCached(final String uri) {
        // A null or empty uri, or no bound cache service, gives false without touching the file
        // system. Otherwise the cache service maps the URI to a path, and the file's existence
        // decides.
        return this.cacheService != null && uri != null && uri.length() > 0
                && new File(this.cacheService.getFilePath(uri)).exists();
    }

    // The cache service is gone: its sync task stops.
    void releaseCacheService() {
        if(this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
    }

    // The connection hands it to the service as its client tag.
    ActionBarStyler getThemeHelper() {
        return Radio132989.themeHelper;
    }

    /**
     * position must be valid for the adapter, because the item is read from the adapter rather than
     * the playlist. The current index is set on the activity playlist first. The service then
     * receives that playlist with auto-advance off, and the play intent carries it as TRACK_INDEX.
     */
    private void playTrackAt(final int position) {
        if(this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }
        // A list adapter must be set. The item is only a check: nothing is sent when it is null or
        // the service is unbound, although the playlist's current index has already moved.
        final AudioItem audioItem = (AudioItem) this.getListAdapter().getItem(position);
        if(audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.syncPlaylist();
            this.audioService.setAutoAdvance(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.synetix.ssinter.extra.TRACK_INDEX", position);
            this.startService(intent);
            // Cleared so the next updateNowPlaying looks the view up again and writes the
            // service's now-playing text into it.
            this.trackTitleView = null;
            if(!this.isServiceBound) {
                this.bindRequested = true;
                // The play intent doubles as the bind intent.
                this.bindService(intent, this.playbackConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                this.updateNowPlaying();
            }
        }
    }

    // Hands a reloaded playlist to the service, keeping the track it is on selected.
    void syncServicePlaylist(final Playlist newPlaylist) {
        if(this.audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = this.audioService.getPlaylist();
            if(servicePlaylist != null) {
                Playlist.prepare();
                // When the service playlist equals the activity's playlist, the index search is
                // skipped and only the player state is copied below.
                if(!servicePlaylist.equals(this.playlist)) {
                    // A service on an unrelated playlist keeps it, and nothing is handed over.
                    if(!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept when it still points at the current item; for
                    // example, index 3 holding the playing track makes index 3 current in the new
                    // playlist. Otherwise the current item is searched in the new playlist, first
                    // as an item and then by URI. If it is not found, or there is no current item,
                    // the index is -1 and the new playlist's index stays unchanged.
                    int index = servicePlaylist.getCurrentIndex();
                    if(index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem currentItem = this.audioService.getCurrentItem();
                        if(currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if(index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if(newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlayerState(this.audioService.getState());
            }
            // Also reached when the service has no playlist, and the service then simply receives
            // the new one.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.syncPlaylist();
        }
    }

    void setTimeText(final String text) {
        // onStop does not clear this view, so the lookup normally runs once per activity.
        if(this.timeCurrentView == null) {
            this.timeCurrentView = (TextView) this.findViewById(R.id.time_current);
        }
        if(this.timeCurrentView != null) {
            this.timeCurrentView.setText(text);
        }
    }

    /**
     * Maps the sound type codes 1, 2 and 4 to display names, so the alarm uses 4 although its
     * context menu group is 3. Any other value throws IllegalArgumentException.
     */
    private String getSoundTypeName(final int soundType) {
        String name = null;
        switch (soundType) {
            default: {
                throw new IllegalArgumentException("Invalid type: " + soundType);
            }
            case 1:
                name = this.getString(R.string.ringtone);
                break;
            case 2:
                name = this.getString(R.string.notification_sound);
                break;
            case 4:
                name = this.getString(R.string.alarm_sound);
                break;
        }
        return name;
    }

    void setTrackTitle(final String statusText) {
        // Stored even when the view cannot be found, so later comparisons with no_track and the
        // saved bundle still see the text.
        this.statusText = statusText;
        if(this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if(this.trackTitleView != null) {
            this.trackTitleView.setText(statusText);
        }
    }

    /**
     * Starts the manager's EXPAND action. The new playlist is named, filled automatically and set
     * to repeat OFF, but built without setTracks; it is parked as the manager's current playlist.
     * The intent carries the resource ids of the four track arrays, the file name and a request to
     * save after expanding. PLAYLIST_EXPANDED, or an ERROR with status ERROR_EXPANDING, later
     * hides the progress shown here. If the build fails, the existing playlist is shown again
     * instead.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.synetix.ssinter.Radio132989.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio132989_PlaylistManager.class);
        final Playlist newPlaylist = new PlaylistExpander(this).setName("Radio132989/radio_playlist_516726_554039_132989").setFillMode(PlaylistFillMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
        if(newPlaylist != null) {
            Radio132989_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILES_RES_ID", R.array.Radio132989_track_files);
            intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio132989_track_titles);
            intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio132989_track_descriptions);
            intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio132989_track_types);
            intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", "Radio132989_playlist.json");
            intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.refreshListAdapter((ListView) this.getListView());
        }
    }

    /**
     * Checks the stored preference first, then the activity's playlist, then the bound service,
     * and gives SEQUENTIAL when none is available.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode;
        if((playlistMode = PodcastPreferences.getPlaylistMode(this)) == null) {
            if(this.playlist != null) {
                playlistMode = this.playlist.getPlaylistMode();
            }
            else if(this.audioService != null) {
                playlistMode = this.audioService.getPlaylistMode();
            }
            else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Records the first visible row and its top offset in pixels for refreshListAdapter to
     * restore, plus the playlist's player state and current index. getPreferences is private to
     * this activity and separate from the AudioActivity file that holds the playlist and repeat
     * modes.
     */
    private void savePlayerState() {
        final int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        final View child = this.getListView().getChildAt(0);
        int top;
        // An empty list has no child row, so its offset is 0.
        if(child == null) {
            top = 0;
        }
        else {
            top = child.getTop();
        }
        final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
        if(preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            if(edit != null) {
                edit.putInt("listIndex", firstVisiblePosition);
                edit.putInt("listTop", top);
                if(this.playlist != null) {
                    edit.putString("playerState", this.playlist.getPlayerState().name());
                    edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * Compares with isSameAs rather than by reference, so a reloaded copy of the service's
     * playlist still counts. It is false while unbound or without a playlist.
     */
    final boolean isPlayingPlaylist() {
        boolean playingPlaylist = false;
        if(this.audioService != null) {
            if(this.playlist != null) {
                if(this.playlist.isSameAs(this.audioService.getPlaylist())) {
                    playingPlaylist = true;
                }
            }
        }
        return playingPlaylist;
    }

    /**
     * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE gives false.
     */
    private boolean hasTelephony() {
        final TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Takes the service's now-playing text when a track is current, skipping it when empty or
     * equal to no_track, and appends the item's URI when the item shows one. Otherwise it uses the
     * activity playlist's current item through buildNowPlayingText, and last the station name.
     * Example: text "Song" with a URI-showing item gives the listening_to text for "Song", one
     * space, then the URI.
     */
    private Intent createShareIntent() {
        String text = "";
        if(this.audioService != null && this.audioService.hasCurrentTrack()) {
            final String nowPlaying = this.audioService.getNowPlayingText();
            if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                text = this.getString(R.string.listening_to, new Object[] { nowPlaying });
            }
            final AudioItem currentItem = this.audioService.getCurrentItem();
            if(currentItem != null && currentItem.showsUri()) {
                String prefix = text;
                if(text.length() > 0) {
                    prefix = text + " ";
                }
                text = prefix + currentItem.getUri();
            }
        }
        else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            text = this.buildNowPlayingText(this.playlist.getCurrentItem());
        }
        String shareText = text;
        if(text.length() == 0) {
            shareText = this.getString(R.string.listening_to, new Object[] { ActionBarHelper.getStationName(this, this.themeIndex) });
        }
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * Without a refresh item the request is kept in showProgressWhenReady, which
     * onCreateOptionsMenu applies.
     */
    private void showRefreshProgress() {
        if(this.refreshItem != null) {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.showProgressWhenReady = false;
        }
        else {
            this.showProgressWhenReady = true;
        }
    }

    final void hideRefreshProgress() {
        if(this.refreshItem != null) {
            this.refreshItem.setActionView(null);
        }
        // Cleared even without an item, so a deferred request cannot reappear when the menu is
        // built.
        this.showProgressWhenReady = false;
    }

    // Track info hooks of the helper classes: the lookup task is finished or cancelled.
    void clearTrackInfoTask() {
        this.trackInfoTask = null;
    }

    // New track info opens scrolled to the top.
    void prepareTrackInfo() {
        this.trackInfoScrollY = 0;
        if(this.trackInfoView != null) {
            final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
                scrollView.scrollTo(0, 0);
            }
        }
    }

    // The pending item is handled, so onSaveInstanceState no longer records it.
    void clearPendingTrackInfo() {
        this.pendingTrackInfoItem = null;
    }

    /**
     * Acts only while the service is bound and on this playlist. The time shows the service
     * position, or 0:00 when the position is -1 or there is no current track; the buttons follow
     * isPlaying.
     */
    final void updateNowPlaying() {
        if(this.audioService != null && this.isPlayingPlaylist()) {
            if(this.audioService.hasCurrentTrack()) {
                if(this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                final int position = this.audioService.getPosition();
                if(position != -1) {
                    this.setTimeText(TimeFormatter.format(position));
                }
                else {
                    this.setTimeText("0:00");
                }
                if(this.audioService.isPlaying() && this.timeCurrentView != null) {
                    // The updater is posted once, one second ahead, and only while playing and
                    // while the time view exists.
                    this.timeCurrentView.postDelayed(this.positionUpdater, 1000L);
                }
            }
            else {
                this.setTimeText("0:00");
            }
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    final void savePlaylist() {
        // The intent names only the file; the playlist itself is handed over through
        // setCurrentPlaylist just before the service starts.
        final Intent intent = new Intent("com.synetix.ssinter.Radio132989.PlaylistManager.action.SAVE", null, this, Radio132989_PlaylistManager.class);
        intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", "Radio132989_playlist.json");
        Radio132989_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // ActivityHooks sees the back press before the default handling.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(final View view) {
        if(view != null) {
            final int id = view.getId();
            if(id == R.id.play) {
                if(this.audioService != null) {
                    // Play hands the activity's playlist to the service and plays its current
                    // index, or 0 without a playlist. PLAYER_TYPE 3 matches the bind intent in
                    // onStart. Nothing happens while unbound.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.syncPlaylist();
                    final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int trackIndex;
                    if(this.playlist != null) {
                        trackIndex = this.playlist.getCurrentIndex();
                    }
                    else {
                        trackIndex = 0;
                    }
                    intent.putExtra("com.synetix.ssinter.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.synetix.ssinter.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                }
            }
            else if(id == R.id.pause) {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            }
            else if(id == R.id.stop) {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            }
            else if(id == R.id.prev) {
                // When the service is on this playlist, prev and next go to the service. Otherwise
                // only the activity's current index moves and the list redraws, with no playback.
                if(this.isPlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                }
                else if(this.playlist != null) {
                    this.playlist.previous();
                    final ListAdapter listAdapter = this.getListAdapter();
                    if(listAdapter != null) {
                        ((BaseAdapter) listAdapter).notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if(id == R.id.next) {
                if(this.isPlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                }
                else if(this.playlist != null) {
                    this.playlist.next(NavigationType.MANUAL);
                    final ListAdapter listAdapter2 = this.getListAdapter();
                    if(listAdapter2 != null) {
                        ((BaseAdapter) listAdapter2).notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if(id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so toggling from it goes to
                // SEQUENTIAL.
                if(this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                }
                else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            }
            else if(id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist the cycle
                // starts from OFF.
                final RepeatMode repeatMode = (this.playlist != null) ? this.playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF: {
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        // The item id holds the adapter position and the group id the action. Groups 1 to 3 set
        // the ringtone, notification or alarm sound (type 4), 4 shares, 6 opens track info, 11 and
        // 12 download with and without autoplay, 13 cancels a download, 14 and 15 play, 16 pauses,
        // 17 stops, 18 resets the saved position and 19 deletes the cached file. An id of -1 or an
        // unknown group goes to the superclass; known groups report handled even when their checks
        // stop them.
        final int itemId = menuItem.getItemId();
        boolean handled = true;
        if(itemId != -1) {
            final int position = itemId + this.positionOffset;
            switch (menuItem.getGroupId()) {
                default: {
                    handled = super.onContextItemSelected(menuItem);
                    break;
                }
                case 1: {
                    if(this.showRingtoneMenu) {
                        this.setTrackAsSound(position, 1);
                    }
                    break;
                }
                case 2: {
                    if(this.showNotificationMenu) {
                        this.setTrackAsSound(position, 2);
                    }
                    break;
                }
                case 3: {
                    if(this.showAlarmMenu) {
                        this.setTrackAsSound(position, 4);
                    }
                    break;
                }
                case 4: {
                    if(this.showShareMenu) {
                        Intent intent = null;
                        if(this.playlist != null) {
                            final AudioItem audioItem = this.playlist.getItem(position);
                            if(audioItem != null) {
                                String s;
                                // An item that gives no text is shared with the station name
                                // instead.
                                if((s = this.buildNowPlayingText(audioItem)).length() == 0) {
                                    s = this.getString(R.string.listening_to, new Object[] { ActionBarHelper.getStationName(this, this.themeIndex) });
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, s);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if(intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                }
                case 6: {
                    if(this.playlist != null) {
                        final AudioItem audioItem = this.playlist.getItem(position);
                        if(audioItem != null) {
                            audioItem.getType().isLiveStream();
                            // showDialog(3) creates or reuses the progress dialog, and its
                            // onPrepareDialog starts the lookup from pendingTrackInfoItem.
                            this.pendingTrackInfoItem = audioItem;
                            this.showDialog(3);
                        }
                        break;
                    }
                    break;
                }
                case 11: {
                    if(this.playlist != null) {
                        final AudioItem audioItem = this.playlist.getItem(position);
                        if(audioItem == null) {
                            break;
                        }
                        // Downloads skip missing, non-cacheable and live-stream items. A bound
                        // cache service is called directly; otherwise the DOWNLOAD intent starts
                        // it with the URI and the autoplay choice as extras.
                        if(!audioItem.isCacheable()) {
                            break;
                        }
                        if(audioItem.getType().isLiveStream()) {
                            break;
                        }
                        if(this.cacheService != null) {
                            this.cacheService.downloadAudio(audioItem.getUri(), false, true);
                            break;
                        }
                        this.startService(new Intent("com.synetix.ssinter.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class).putExtra("com.synetix.ssinter.extra.FROM_URI", audioItem.getUri()).putExtra("com.synetix.ssinter.extra.AUTOPLAY", true));
                        break;
                    }
                    break;
                }
                case 12: {
                    if(this.playlist != null) {
                        final AudioItem audioItem = this.playlist.getItem(position);
                        if(audioItem == null) {
                            break;
                        }
                        if(!audioItem.isCacheable()) {
                            break;
                        }
                        if(audioItem.getType().isLiveStream()) {
                            break;
                        }
                        if(this.cacheService != null) {
                            this.cacheService.downloadAudio(audioItem.getUri(), false, false);
                            break;
                        }
                        this.startService(new Intent("com.synetix.ssinter.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class).putExtra("com.synetix.ssinter.extra.FROM_URI", audioItem.getUri()).putExtra("com.synetix.ssinter.extra.AUTOPLAY", false));
                        break;
                    }
                    break;
                }
                case 13: {
                    // Cancelling needs a bound cache service; while it is unbound the request is
                    // dropped.
                    if(this.playlist != null && this.cacheService != null) {
                        final AudioItem audioItem = this.playlist.getItem(position);
                        if(audioItem != null) {
                            this.cacheService.cancelDownload(audioItem.getUri());
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 14: {
                    this.playTrackAt(position);
                    break;
                }
                case 15: {
                    this.playTrackAt(position);
                    break;
                }
                case 16: {
                    if(this.audioService != null && this.playlist != null) {
                        boolean isCurrent;
                        // Pause and stop act only on the row the service is playing from this
                        // playlist; other rows are ignored.
                        if(this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                            isCurrent = true;
                        }
                        else {
                            isCurrent = false;
                        }
                        if(isCurrent) {
                            this.audioService.syncPlaylist();
                            this.audioService.setAutoAdvance(false);
                            this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 17: {
                    if(this.audioService != null && this.playlist != null) {
                        boolean isCurrent;
                        if(this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                            isCurrent = true;
                        }
                        else {
                            isCurrent = false;
                        }
                        if(isCurrent) {
                            this.audioService.syncPlaylist();
                            this.audioService.setAutoAdvance(false);
                            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 18: {
                    if(this.audioService != null && this.playlist != null) {
                        boolean isCurrent;
                        if(this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                            isCurrent = true;
                        }
                        else {
                            isCurrent = false;
                        }
                        boolean changed;
                        // On the current row the service also resets its position, and with a
                        // bound cache service any row's stored progress is set to 0. Without a
                        // cache service a non-current row changes nothing and the list does not
                        // redraw.
                        if(isCurrent) {
                            this.audioService.syncPlaylist();
                            this.audioService.setAutoAdvance(false);
                            this.audioService.resetPosition();
                            if(this.cacheService != null) {
                                this.cacheService.setProgress(this.playlist.getUriAt(position), 0);
                            }
                            changed = true;
                        }
                        else if(this.cacheService != null) {
                            this.cacheService.setProgress(this.playlist.getUriAt(position), 0);
                            changed = true;
                        }
                        else {
                            changed = false;
                        }
                        if(changed) {
                            final ListAdapter listAdapter3 = this.getListAdapter();
                            if(listAdapter3 != null) {
                                ((BaseAdapter) listAdapter3).notifyDataSetChanged();
                                break;
                            }
                        }
                        break;
                    }
                    break;
                }
                case 19: {
                    if(this.playlist != null) {
                        final AudioItem audioItem = this.playlist.getItem(position);
                        if(audioItem != null) {
                            // Deletion goes through the bound cache service when there is one, and
                            // otherwise through a DELETE intent.
                            if(this.cacheService != null) {
                                this.cacheService.deleteCachedFile(audioItem.getUri());
                                break;
                            }
                            this.startService(new Intent("com.synetix.ssinter.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class).putExtra("com.synetix.ssinter.extra.FROM_URI", audioItem.getUri()));
                            break;
                        }
                        break;
                    }
                    break;
                }
            }
        }
        else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        // The controls stub is inflated before the buttons are looked up, since they live in it.
        // The bundle is read before the playlist branch, which depends on the restored track info.
        super.onCreate(bundle);
        this.setContentView(R.layout.audio_list);
        final ViewStub musicControlsStub = (ViewStub) this.findViewById(R.id.music_controls);
        if(musicControlsStub != null) {
            // A ViewStub's layout must be set before inflate.
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID lets the inflated controls keep their own root id.
            musicControlsStub.setInflatedId(View.NO_ID);
            final View musicControls = musicControlsStub.inflate();
            if(musicControls == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
            else {
                final TextView textView = (TextView) musicControls.findViewById(R.id.track_title);
                if(textView != null) {
                    try {
                        // parseColor throws IllegalArgumentException for a malformed string, and
                        // the catch then leaves the layout's own color.
                        textView.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ex) {}
                }
            }
        }
        if(this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if(this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if(this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if(this.stopButton == null) {
            this.stopButton = (ImageButton) this.findViewById(R.id.stop);
        }
        if(this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        if(this.themeIndex == -1) {
            this.themeIndex = ActionBarHelper.getThemeId(this);
        }
        final ActionBar supportActionBar = this.getSupportActionBar();
        if(supportActionBar != null) {
            ActionBarHelper.configure(supportActionBar, false, Radio132989.themeHelper.getStyle(this, "classic"));
            ActionBarHelper.applyTheme(this, supportActionBar, this.themeIndex);
        }
        final ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView) this.findViewById(R.id.background_image);
        if(this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.radio132989_background_image);
        }
        final View frosting = this.findViewById(R.id.background_frosting);
        if(frosting != null) {
            // An ARGB color whose alpha byte 0x7F lets the background image partly show through.
            frosting.setBackgroundColor(0x7F333333);
        }
        // restoringTrackInfo records that the activity was recreated while the track info dialog
        // was pending or shown.
        boolean restoringTrackInfo = false;
        // Restores the title, track info and menu flags; the list scroll state is handled
        // separately by onRestoreInstanceState.
        if(bundle != null) {
            this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.pendingTrackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            restoringTrackInfo = (this.pendingTrackInfoItem != null || this.showingTrackInfo);
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if(this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.showProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        this.needsPlaylistSync = false;
        // When the manager is idle, an expandable playlist is loaded from the saved file, falling
        // back to expansion through PLAYLIST_NOT_LOADED. Anything else is built at once from the
        // four resource arrays.
        if(!Radio132989_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio132989_track_types, R.array.Radio132989_track_files);
            if(this.playlistExpandable) {
                this.needRefreshAction = true;
                long maxAge;
                // Max age 0 while track info is being restored; one day otherwise.
                if(this.showingTrackInfo || restoringTrackInfo) {
                    maxAge = 0L;
                }
                else {
                    maxAge = DateUtils.DAY_IN_MILLIS;
                }
                this.loadSavedPlaylist(maxAge);
            }
            else {
                this.playlist = new PlaylistExpander(this).setName("Radio132989/radio_playlist_516726_554039_132989").setTracks(this, R.array.Radio132989_track_files, R.array.Radio132989_track_titles, R.array.Radio132989_track_descriptions, R.array.Radio132989_track_types).setFillMode(PlaylistFillMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
                this.refreshListAdapter(listView);
            }
        }
        else {
            // While the manager is busy, no load or expansion starts here. A fresh start only
            // recomputes the flags, and a running expansion shows the refresh progress again.
            if(bundle == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio132989_track_types, R.array.Radio132989_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if(Radio132989_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }
        // The volume keys adjust music volume on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
        ContentLayoutHelper.apply(this);
        final Display defaultDisplay = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if(defaultDisplay != null) {
            this.screenRotation = defaultDisplay.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        final AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        // Menu item ids are the raw adapter position, and onContextItemSelected adds
        // positionOffset again. Rows outside the playlist get no items.
        final int position = adapterContextMenuInfo.position + this.positionOffset;
        if(this.playlist != null && this.playlist.isValidIndex(position)) {
            final AudioItem audioItem = this.playlist.getItem(position);
            if(audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.getTitle());
                // Track info is offered only when the row has an item; otherwise the header falls
                // back to a generic title.
                contextMenu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony.
            if(this.showRingtoneMenu && this.hasTelephony()) {
                contextMenu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if(this.showNotificationMenu) {
                contextMenu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if(this.showAlarmMenu) {
                contextMenu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if(this.showShareMenu) {
                contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // These are managed dialogs: each is created once per id and prepared in onPrepareDialog
        // on every show. Id 0 comes from DialogFactory; 2 shows track info and keeps its inflated
        // view in trackInfoView; 3 is the indeterminate progress shown while the lookup runs,
        // cancellable through CancelTaskListener.
        Dialog dialog = null;
        switch (id) {
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
            case 0: {
                dialog = DialogFactory.create(this);
                break;
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DismissClickListener(this)).setOnCancelListener(new DismissCancelListener(this)).create();
                break;
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener(this));
                dialog = progressDialog;
                break;
            }
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Two menus are inflated into the same Menu: first the radio menu, with the share item set
        // up or removed, then the default menu with the refresh item.
        final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if(this.showShareProvider) {
            final MenuItem item = menu.findItem(R.id.share);
            if(item != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
                if(shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(this.createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        supportMenuInflater.inflate(R.menu.default_options_menu, menu);
        if(this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            // Keeping the item lets a deferred progress request be shown now.
            if(this.showProgressWhenReady) {
                this.showRefreshProgress();
            }
        }
        else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        // Cancels a running lookup and drops the pending item and the service reference. The
        // background image's drawables are then cleared, so the view no longer holds them.
        if(this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrackInfoItem = null;
        this.audioService = null;
        if(this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        // Playback starts from the clicked row; with positionOffset at 0 every row qualifies.
        final int index = position + this.positionOffset;
        if(index >= 0) {
            this.playTrackAt(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled = false;
        // Shuffle items change the mode but report unhandled, so they continue to
        // ActionBarHelper.handleOptionsItem and then the superclass, like any unknown id. Repeat
        // items need a playlist and otherwise fall through the same way.
        switch (menuItem.getItemId()) {
            default: {
                handled = false;
                break;
            }
            case R.id.stop: {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The list position is saved before expanding, so refreshListAdapter restores it
                // when the expanded playlist arrives.
                this.savePlayerState();
                this.expandPlaylist();
                handled = true;
                break;
            }
            case R.id.share: {
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_all: {
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.goto_current_track: {
                // This screen answers the go-to-current-track item with the no_current_track
                // message every time.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
        }
        if(!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, menuItem);
        }
        if(!handled) {
            handled = super.onOptionsItemSelected(menuItem);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // The list position and player state are saved on every pause for the next
        // refreshListAdapter to restore.
        this.savePlayerState();
        this.isRetainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2: {
                // Filled only while showingTrackInfo is set and the view exists. Each section's
                // heading, divider line and text hide together when its field is null or empty; an
                // empty title shows track_has_no_title instead.
                if(this.showingTrackInfo && this.trackInfoView != null) {
                    final TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                    if(titleText != null) {
                        if(this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
                            titleText.setText(this.getString(R.string.track_has_no_title));
                        }
                        else {
                            titleText.setText(this.trackInfoTitle);
                        }
                    }
                    final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                    final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                    final TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                    if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                        if(artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if(artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if(artistText != null) {
                            artistText.setText(this.trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if(artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if(artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if(artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                    final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                    final TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                    if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                        if(albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if(albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if(albumText != null) {
                            albumText.setText(this.trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if(albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if(albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if(albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                    final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                    final TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                    if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                        if(yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if(yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if(yearText != null) {
                            yearText.setText(this.trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if(yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if(yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if(yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    final View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                    final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                    final TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                    if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                        if(shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if(shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if(shoutcastText != null) {
                            shoutcastText.setText(this.trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if(shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if(shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if(shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    final View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                    final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                    final TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                    if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                        if(descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if(descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if(descriptionText != null) {
                            descriptionText.setText(this.trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                            if(scrollView != null) {
                                // The saved scroll offset is restored through a posted
                                // ScrollRunnable, which runs after this method returns and the new
                                // text is set. It is posted only when a description is shown.
                                scrollView.post(new ScrollRunnable(this, scrollView));
                            }
                        }
                    }
                    else {
                        if(descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if(descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if(descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                break;
            }
            case 3: {
                final AudioItem pendingTrackInfoItem = this.pendingTrackInfoItem;
                if(pendingTrackInfoItem != null) {
                    // Live streams resolve the stream URL for remote metadata. Other items are
                    // read locally: assets through a file descriptor from the app's assets, and
                    // anything else by URI through FileInfoTask.
                    if(pendingTrackInfoItem.getType().isLiveStream()) {
                        this.pendingTrackInfoItem = pendingTrackInfoItem;
                        final ResolveUrlTask resolveUrlTask = new ResolveUrlTask(new Radio132989$RemoteMetadataCallback(this, pendingTrackInfoItem));
                        this.trackInfoTask = resolveUrlTask;
                        resolveUrlTask.execute(new String[] { pendingTrackInfoItem.getUri() });
                    }
                    else {
                        this.pendingTrackInfoItem = pendingTrackInfoItem;
                        final ShowTrackInfoCallback showTrackInfoCallback = new ShowTrackInfoCallback(this, pendingTrackInfoItem);
                        if(pendingTrackInfoItem.isAsset()) {
                            final AssetInfoTask assetInfoTask = new AssetInfoTask(showTrackInfoCallback);
                            this.trackInfoTask = assetInfoTask;
                            try {
                                final String fileName = pendingTrackInfoItem.getUri();
                                // Without a playlist, the folder falls back to the same name the
                                // playlists are built with.
                                final String folder = (this.playlist != null) ? this.playlist.getFolder() : "Radio132989/radio_playlist_516726_554039_132989";
                                // Asset tracks live below the playlist's folder when it has one.
                                final String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                                assetInfoTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(path) });
                            }
                            catch (IOException ex) {
                                ex.printStackTrace();
                                this.trackInfoTask = null;
                                this.pendingTrackInfoItem = null;
                                if(this.mainHandler != null) {
                                    this.mainHandler.post(new ShowTrackInfoTask(this, pendingTrackInfoItem));
                                }
                            }
                        }
                        else {
                            final FileInfoTask fileInfoTask = new FileInfoTask(showTrackInfoCallback);
                            this.trackInfoTask = fileInfoTask;
                            fileInfoTask.execute(new String[] { pendingTrackInfoItem.getUri() });
                        }
                    }
                }
                else if(this.mainHandler != null) {
                    // With no pending item, TrackInfoErrorTask is posted instead.
                    this.mainHandler.post(new TrackInfoErrorTask(this));
                }
                break;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed here. An EXPANDED status expands again, a SAVED
        // status reloads the file with one day's max age, and any other status leaves the current
        // playlist.
        if(this.playlistExpandable) {
            ActivityHooks.onRestart();
            final PlaylistStatus status = Radio132989_PlaylistManager.getStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if(status == PlaylistStatus.SAVED) {
                this.loadSavedPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Runs after onStart and before onResume, so the list state waits in listState until
        // onResume applies it.
        this.listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        this.isRetainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The keys match the reads in onCreate and onRestoreInstanceState; renaming either side
        // loses that value on recreation.
        this.listState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        if(this.pendingTrackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
        }
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is written only while the info dialog is shown; otherwise onCreate
        // reads the default 0.
        if(this.showingTrackInfo && this.trackInfoView != null) {
            final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.showProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetched again on each start, because onStop nulls it.
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        ActivityHooks.onStart(this);
        ActionBarHelper.updateTheme(this.getSupportActionBar(), this.themeIndex);
        this.streamMode = PodcastPreferences.getPlayerMode(this);
        // Binds once, since bindRequested blocks a second request until onStop unbinds. The START
        // intent carries PLAYER_TYPE 3, like the play button's intent.
        if(!this.isServiceBound && !this.bindRequested) {
            this.bindRequested = true;
            final Intent intent = new Intent("com.synetix.ssinter.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.synetix.ssinter.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.playbackConnection, Context.BIND_AUTO_CREATE);
        }
        if(this.audioReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.synetix.ssinter.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.synetix.ssinter.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.synetix.ssinter.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.synetix.ssinter.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.synetix.ssinter.broadcast.ERROR");
            // Each receiver is created and registered only when absent, with CATEGORY_DEFAULT
            // added to its filter; onStop unregisters and nulls all three.
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioReceiver = new Radio132989$AudioServiceReceiver(this);
            if(this.audioReceiver != null) {
                this.registerReceiver(this.audioReceiver, intentFilter);
            }
        }
        if(this.ringtoneReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("com.synetix.ssinter.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("com.synetix.ssinter.SetRingtoneService.ERROR");
            intentFilter2.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new Radio132989$SetRingtoneReceiver(this);
            if(this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, intentFilter2);
            }
        }
        if(this.playlistReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.synetix.ssinter.Radio132989.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter3.addAction("com.synetix.ssinter.Radio132989.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter3.addAction("com.synetix.ssinter.Radio132989.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter3.addAction("com.synetix.ssinter.Radio132989.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter3.addAction("com.synetix.ssinter.Radio132989.PlaylistManager.broadcast.ERROR");
            intentFilter3.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new Radio132989$PlaylistManagerReceiver(this);
            if(this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, intentFilter3);
            }
        }
        // Updates the controls when the service is already bound and on this playlist, and does
        // nothing while it is unbound.
        this.updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The playlist is saved unless the manager reports that it is saving or expanding.
        if(this.playlistExpandable && !Radio132989_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if(this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        // Unbinds even when only a request was made, and clears both flags so the next onStart
        // binds again.
        if(this.isServiceBound || this.bindRequested) {
            this.unbindService(this.playbackConnection);
            this.isServiceBound = false;
            this.bindRequested = false;
        }
        if(this.audioReceiver != null) {
            this.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if(this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if(this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // The view caches are dropped and looked up again later. hideRefreshProgress also clears
        // any deferred progress request.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
