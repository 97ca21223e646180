/*
 * Runs a radio station screen: a track list with play, pause, stop, previous and next controls
 * that drive a bound AudioService through intents. onCreate asks a playlist manager service to
 * load a saved JSON playlist or, when the list is not expandable, builds one from resource arrays.
 * The manager's answers, the player state and the ringtone results arrive as broadcasts to three
 * receivers registered in onStart and removed in onStop. Those receivers and the service
 * connections share this activity's package-visible fields, such as playlist, audioService and
 * statusText. Context menu group ids select sound setting, sharing, track info, caching or
 * playback actions.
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

public class Radio132998 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static, so every instance of this activity shares one styler, which getThemeHelper exposes.
     */
    private static ActionBarStyler themeHelper = new ActionBarStyler();
    private Radio132998$PlaylistManagerReceiver playlistManagerReceiver;
    private RadioCacheSyncTask2 loadTask;
    private View trackInfoView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Read again from the preferences on every onStart.
     */
    private PlayerMode streamType = PlayerMode.STREAM;
    private boolean shareEnabled = true;
    private boolean showShareAction = false;
    private final Handler handler = new Handler();
    /**
     * Display rotation captured at the end of onCreate; stays -1 if no display was returned.
     */
    private int rotation = -1;
    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper, and the action bar theme
     * and the station name lookups read it.
     */
    int themeStyle = -1;
    private ServiceConnection audioConnection = new RadioPlaybackConnection(this);
    private ServiceConnection cacheConnection = new RadioCacheConnection(this);
    AudioService audioService;
    AudioCacheService audioCacheService;
    CacheStore pendingLoader;
    boolean serviceBound2;
    boolean cacheServiceBound;
    /**
     * Each of these three flags gates both adding its context menu entry and handling that entry
     * in onContextItemSelected; the ringtone entry also needs hasTelephony().
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private Parcelable listState;
    Playlist playlist;
    /**
     * When true, the next refreshListAdapter with a bound service may start track 0 and then
     * clears the flag; onCreate resets it to false.
     */
    boolean pendingSelection;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    private Radio132998$AudioServiceReceiver audioServiceReceiver;
    private Radio132998$SetRingtoneReceiver ringtoneReceiver;
    /**
     * bindRequested is set whenever bindService is called here; onStart binds only when both flags
     * are false, and onStop unbinds when either is set and then clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Drives the blinking elapsed time; startTimeBlink starts it on pause and stopTimeBlink stops
     * it.
     */
    ProgressHelper progressTicker = new ProgressHelper(new RadioBlinkRunnable(this));
    SeekBar seekBar;
    TextView timeCurrentView;
    boolean blinkOn;
    /**
     * Posted on the time view one second after updateNowPlaying sees the player playing.
     */
    Runnable progressUpdater = new RadioProgressRunnable(this);
    /**
     * Remembers a request to show the refresh spinner made before the refresh menu item existed;
     * onCreateOptionsMenu applies it, and it survives recreation through the saved bundle.
     */
    private boolean progressWhenReady;
    private MenuItem refreshMenuItem;
    /**
     * Whether the options menu keeps its refresh item; set from the expandable check in onCreate
     * or restored from the bundle.
     */
    private boolean needRefreshAction;
    private boolean playlistIsExpandable;
    boolean stateFlag = false;
    /**
     * Added to list positions to get playlist indexes in row clicks and in both context menu
     * handlers.
     */
    private int listOffset;
    /**
     * While true, onPrepareDialog fills the track info dialog and onSaveInstanceState records its
     * scroll offset.
     */
    boolean showingTrackInfo;
    /**
     * Item whose info is being looked up; it is saved as GettingTrackInfo, and its presence on
     * restore makes onCreate load the playlist with a maximum age of 0.
     */
    AudioItem trackInfoItem;
    MediaTask trackInfoTask;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Single toast reused by showToast, so each new message replaces the text of the same toast.
     */
    private Toast toast = null;
    /**
     * Last text given to setTrackTitle, kept even when no title view exists; it is compared with
     * the no-track string to decide clearing, and is saved and restored through the bundle.
     */
    String statusText;
    /**
     * Builds the "listening to" sentence for sharing. With title "Song", artist "A" and year
     * "1999" the argument is "Song (A, 1999)". If the item asks for its URI to be shared, the URI
     * follows after a space. A null item, or one with neither, yields an empty string.
     */
    private String describeItem(AudioItem audioItem) {
        String string;
        if (audioItem != null) {
            string = audioItem.getTitle();
            if (string != null && string.length() > 0) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    string = string + " (";
                    if (hasArtist) {
                        string = string + artist;
                        if (hasAlbum) {
                            string = string + ", " + album;
                        }
                        if (hasYear) {
                            string = string + ", " + year;
                        }
                    } else if (hasAlbum) {
                        string = string + album;
                        if (hasYear) {
                            string = string + ", " + year;
                        }
                    } else if (hasYear) {
                        string = string + year;
                    }
                    string = string + ")";
                }
                if (audioItem.showsUri()) {
                    if (string.length() > 0) {
                        string = string + " ";
                    }
                    string = string + audioItem.getUri();
                }
            } else {
                // With no title, only a non-empty URI is used, and artist, album and year are
                // ignored.
                String uri = audioItem.getUri();
                string = (uri == null || uri.length() <= 0) ? "" : audioItem.getUri();
            }
        } else {
            string = "";
        }
        return (string.length() > 0) ? getString(R.string.listening_to, new Object[]{string}) : "";
    }
    /**
     * Rejects the request in a fixed order: no mounted external storage, no playlist, invalid
     * index, live stream, then a ringtone while hasTelephony() is false. Each case shows a long
     * toast. Otherwise SetRingtoneService does the work, and its result comes back as a
     * RINGTONE_SET or ERROR broadcast. soundType must be 1, 2 or 4, because getSoundTypeName
     * throws for any other value.
     */
    private void setAsSound(int position, int soundType) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getSoundTypeName(soundType)}), Toast.LENGTH_LONG).show();
        } else if (this.playlist != null) {
            AudioItem item = this.playlist.isValidIndex(position) ? this.playlist.getItem(position) : null;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getSoundTypeName(soundType)}), Toast.LENGTH_LONG).show();
                } else if (!hasTelephony() && soundType == 1) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.synetix.ssinter.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.synetix.ssinter.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                    intent.putExtra("com.synetix.ssinter.SetRingtoneService.RINGTONE_TYPE", soundType);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Asks the playlist manager to load the JSON playlist file, passing maxAgeMillis through
     * unchanged; onCreate passes 0 or one day and onRestart one day. The reply arrives as
     * PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which the receiver turns into expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.synetix.ssinter.Radio132998.PlaylistManager.action.LOAD", null, this, Radio132998_PlaylistManager.class);
        intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", "Radio132998_playlist.json");
        intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    /**
     * Shows the current playlist, creating the adapter on first use and otherwise swapping its
     * playlist in place, then restores the scroll position that savePlaylistState stored, or 0 and
     * 0 if none was stored. A null listView skips everything, including the pending autostart.
     */
    void refreshListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio132998));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(this.playlist);
                }
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                // Uses getListView() rather than the argument, so the restore always targets this
                // activity's list.
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Track 0 starts when the service is stopped, or is active on a different playlist;
            // pendingSelection is cleared whether or not it played, so the autostart is tried at
            // most once.
            if (this.pendingSelection && this.playlist != null && this.audioService != null) {
                boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isActive() && !samePlaylist)) {
                    playTrack(0);
                }
                this.pendingSelection = false;
            }
        }
    }
    /**
     * Applies the mode to both the activity's playlist and the service's, stores it under
     * PLAYLIST_MODE in the shared preferences file, and shows a toast only for a non-empty
     * message: the options menu passes null and stays silent, the shuffle button passes a text.
     */
    private void setShuffleMode(PlaylistMode playlistMode, String message) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(playlistMode);
        }
        Playlist servicePlaylist = this.audioService != null ? this.audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.synetix.ssinter.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", playlistMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Same pattern as setShuffleMode: the service and the activity's playlist both get the repeat
     * mode, and REPEAT_MODE goes to the same preferences file.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.synetix.ssinter.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Creates the toast on first use with empty text and afterwards only changes its text, so
     * quick successive messages share one toast.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Shows exactly one of play and pause: pause only when playing is true and this playlist is
     * the service's, so a service playing another playlist still shows play here. Buttons are
     * looked up on demand and skipped if the layout lacks them.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlaylistActive();
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the given track is already present in the audio cache.
    boolean isCached(String uri) {
        // False with no bound cache service or an empty URI; otherwise the service maps the URI to
        // a file path, and the file's existence decides.
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getFilePath(uri)).exists();
    }

    // Handed to the service as its client tag.
    static ActionBarStyler getThemeHelper() {
        return themeHelper;
    }

    // The connection's twin of the autostart in refreshListAdapter, run once the service is bound.
    static void playPendingSelection(Radio132998 radio) {
        // Unlike the check in refreshListAdapter, this neither reads nor clears pendingSelection;
        // clearPendingSelection does the clearing.
        if (radio.playlist != null && radio.audioService != null) {
            boolean samePlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
            if (radio.audioService.isStopped() || (radio.audioService.isActive() && !samePlaylist)) {
                radio.playTrack(0);
            }
        }
    }

    static void clearPendingSelection(Radio132998 radio) {
        radio.pendingSelection = false;
    }

    // Stops the cache sync when the cache service goes away.
    static void clearCacheState(Radio132998 radio) {
        if (radio.loadTask != null) {
            radio.loadTask.cancel(true);
            radio.loadTask = null;
        }
    }

    // Track-info hooks: the lookup has ended; new content opens at the top; no item is pending.
    void clearTrackInfoTask() {
        this.trackInfoTask = null;
    }

    void prepareTrackInfo() {
        this.trackInfoScrollY = 0;
        if (this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                scrollView.scrollTo(0, 0);
            }
        }
    }

    void clearPendingTrackInfo() {
        this.trackInfoItem = null;
    }

    /**
     * Marks position as current, then, if the adapter has an item there and a service is bound,
     * hands the service this playlist with auto-advance off and sends a play intent carrying
     * TRACK_INDEX. Without a service, only the current index changes.
     */
    private void playTrack(int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.syncPlaylist();
            this.audioService.setAutoAdvance(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.synetix.ssinter.extra.TRACK_INDEX", position);
            startService(intent);
            // Dropping the cached title view makes the next updateNowPlaying write the service's
            // now-playing text, because it sets the title only while that view is null.
            this.trackTitleView = null;
            // If not yet bound, the same intent also binds the service with auto-create; otherwise
            // the display is refreshed at once.
            if (!this.serviceBound) {
                this.bindRequested = true;
                bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    // Keeps the service's current track when it is handed a reloaded copy of its playlist.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service holds this activity's playlist object, the index copying is
                // skipped; when it holds another playlist that is not the same as newPlaylist, the
                // method returns without touching the service.
                if (!servicePlaylist.equals(this.playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept only if its item still matches the item the
                    // service is playing; otherwise the current item is looked up in newPlaylist,
                    // first with indexOf and then by URI. For example, index 2 with the playing
                    // item now at 5 gives 5, and not found gives -1, which leaves newPlaylist's
                    // own index in place.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes the service's player state whenever the service already had a
                // playlist.
                newPlaylist.setPlayerState(this.audioService.getState());
            }
            // Also reached when the service had no playlist yet, so the service receives
            // newPlaylist in that case too.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.syncPlaylist();
        }
    }

    /**
     * Looks the time view up on first use; if the layout has no such view, the text is dropped.
     */
    void setCurrentTime(String text) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(text);
        }
    }

    /**
     * statusText is recorded before the view lookup, so the value reaches the saved state even
     * without a title view.
     */
    void setTrackTitle(String text) {
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    /**
     * Maps sound type codes 1, 2 and 4 to their display names; 3 and any other value throw, which
     * is why the alarm menu group 3 passes 4.
     */
    private String getSoundTypeName(int soundType) {
        switch (soundType) {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 3:
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
            case 4:
                return getString(R.string.alarm_sound);
        }
    }
    /**
     * Builds a playlist with the station's name, fill mode, shuffle mode, repeat off and owner,
     * with no tracks set here, and stores it as the manager's current playlist. EXPAND then
     * carries the resource array ids so the manager fills and saves it, and the spinner shows
     * until PLAYLIST_EXPANDED or ERROR_EXPANDING arrives. If build returns null, a toast is shown
     * and the existing playlist is shown again.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.synetix.ssinter.Radio132998.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio132998_PlaylistManager.class);
        Playlist expanded = new PlaylistExpander(this).setName("Radio132998/radio_playlist_516726_554039_132998").setFillMode(PlaylistFillMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (expanded != null) {
            Radio132998_PlaylistManager.setCurrentPlaylist(expanded);
            intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILES_RES_ID", R.array.Radio132998_track_files);
            intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio132998_track_titles);
            intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio132998_track_descriptions);
            intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio132998_track_types);
            intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", "Radio132998_playlist.json");
            intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
            return;
        }
        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        refreshListAdapter(getListView());
    }
    /**
     * Precedence: stored preference, then this activity's playlist, then the service's, then
     * SEQUENTIAL; so whenever a preference exists, every built, loaded or expanded playlist gets
     * it.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = PodcastPreferences.getPlaylistMode(this);
        if (playlistMode != null) {
            return playlistMode;
        }
        if (this.playlist != null) {
            return this.playlist.getPlaylistMode();
        }
        if (this.audioService != null) {
            return this.audioService.getPlaylistMode();
        }
        return PlaylistMode.SEQUENTIAL;
    }
    /**
     * Stores the first visible row and its top pixel offset; for example, row 5 scrolled 20 px
     * above the top gives listIndex 5 and listTop -20, which refreshListAdapter feeds back to
     * setSelectionFromTop. An empty list stores top 0. With a playlist, its player state and
     * current index are stored too.
     */
    private void savePlaylistState() {
        int top;
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View childAt = getListView().getChildAt(0);
        if (childAt == null) {
            top = 0;
        } else {
            top = childAt.getTop();
        }
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putInt("listIndex", firstVisiblePosition);
                edit.putInt("listTop", top);
                if (this.playlist != null) {
                    edit.putString("playerState", this.playlist.getPlayerState().name());
                    edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }
    /**
     * True only when both service and playlist exist and the service's playlist isSameAs this one;
     * the audio receiver's updates, the pause button and the prev and next routing all depend on
     * it.
     */
    final boolean isPlaylistActive() {
        return (this.audioService == null || this.playlist == null || !this.playlist.isSameAs(this.audioService.getPlaylist())) ? false : true;
    }

    /**
     * Does nothing until the time view has been looked up; otherwise it stops the ticker and
     * leaves the time visible.
     */
    void stopTimeBlink() {
        if (this.progressTicker != null && this.timeCurrentView != null) {
            this.progressTicker.stop();
            this.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as telephony; only PHONE_TYPE_NONE returns false, which
     * blocks setting a ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    /**
     * With a current track in the service, the text is the listening-to sentence around its
     * now-playing text, skipped when that is empty or the no-track string, followed by the item's
     * URI if it shows one. Without such a track, the playlist's current item goes through
     * describeItem. If the text is still empty, the station name is used instead.
     */
    private Intent createShareIntent() {
        AudioItem currentItem;
        String nowPlaying;
        String string = "";
        if (this.audioService == null || !this.audioService.hasCurrentTrack()) {
            if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                string = describeItem(this.playlist.getCurrentItem());
            }
        } else {
            if (!(this.audioService == null || (nowPlaying = this.audioService.getNowPlayingText()) == null || nowPlaying.length() <= 0 || nowPlaying.equals(getString(R.string.no_track)))) {
                string = getString(R.string.listening_to, new Object[]{nowPlaying});
            }
            if (!(this.audioService == null || (currentItem = this.audioService.getCurrentItem()) == null || !currentItem.showsUri())) {
                if (string.length() > 0) {
                    string = string + " ";
                }
                string = string + currentItem.getUri();
            }
        }
        if (string.length() == 0) {
            string = getString(R.string.listening_to, new Object[]{ActionBarHelper.getStationName(this, this.themeStyle)});
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, string);
        return intent;
    }
    /**
     * With the refresh item present, the spinner layout replaces its icon at once and the pending
     * request is cleared; otherwise the request is remembered for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressWhenReady = false;
            return;
        }
        this.progressWhenReady = true;
    }

    /**
     * Resets both the seek bar, looked up if needed, and the time text to zero.
     */
    void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Also clears the pending flag, so a menu created later does not bring the spinner back.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.progressWhenReady = false;
    }
    /**
     * Runs only while this playlist is the service's. The title is set only when the cached title
     * view is null, which playTrack and onStop arrange. A position of -1 shows 0:00, and a playing
     * service schedules progressUpdater one second later on the time view.
     */
    final void updateNowPlaying() {
        if (this.audioService != null && isPlaylistActive()) {
            if (this.audioService.hasCurrentTrack()) {
                if (this.trackTitleView == null) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getPosition();
                if (position != -1) {
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    setCurrentTime("0:00");
                }
                if (this.audioService.isPlaying() && this.timeCurrentView != null) {
                    this.timeCurrentView.postDelayed(this.progressUpdater, 1000L);
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }
    /**
     * The intent carries only the file name; the playlist goes through the manager's static
     * current-playlist slot, so it is set before the service is started.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.synetix.ssinter.Radio132998.PlaylistManager.action.SAVE", null, this, Radio132998_PlaylistManager.class);
        intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", "Radio132998_playlist.json");
        Radio132998_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    void startTimeBlink() {
        if (this.progressTicker != null) {
            this.progressTicker.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
    /**
     * The hook runs before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }
    /**
     * Play sends the activity's playlist and its current index, or 0 with no playlist, with
     * PLAYER_TYPE 3; pause and stop only send their actions. Prev and next go to the service when
     * this playlist is active, and otherwise only move the local current index and redraw the
     * list. Except for that local prev and next path, each control needs a bound service.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.syncPlaylist();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.synetix.ssinter.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.synetix.ssinter.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    return;
                }
                return;
            }
            if (id == R.id.pause) {
                if (this.audioService != null) {
                    Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(pauseIntent);
                    return;
                }
                return;
            }
            if (id == R.id.stop) {
                if (this.audioService != null) {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(stopIntent);
                    return;
                }
                return;
            }
            if (id == R.id.prev) {
                if (isPlaylistActive()) {
                    Intent previousIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    startService(previousIntent);
                    return;
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            if (id == R.id.next) {
                if (isPlaylistActive()) {
                    Intent nextIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    startService(nextIntent);
                    return;
                } else if (this.playlist != null) {
                    this.playlist.next(NavigationType.MANUAL);
                    BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the button toggles
                // between two states.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    return;
                } else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    return;
                }
            }
            if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS, OFF; with no playlist the mode counts as OFF,
                // so the first tap gives ONE_TRACK.
                RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        return;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        return;
                    default:
                        return;
                }
            }
        }
    }
    /**
     * Menu item ids are list positions, with -1 left to the default handling, and listOffset turns
     * them into playlist indexes. The group id picks the action, and every listed group consumes
     * the event even when it does nothing.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        int position = itemId + this.listOffset;
        switch (menuItem.getGroupId()) {
            case 1:
                if (!this.ringtoneEnabled) {
                    return true;

                }
                setAsSound(position, 1);
                return true;
            case 2:
                if (!this.notificationEnabled) {
                    return true;

                }
                setAsSound(position, 2);
                return true;
            case 3:
                if (!this.alarmEnabled) {
                    return true;

                }
                setAsSound(position, 4);
                return true;
            case 4:
                if (!this.shareEnabled) {
                    return true;
                }
                // Same text rules as describeItem, with the station name when the item yields
                // nothing; the send activity starts only if an item was found.
                Intent intent = null;
                if (this.playlist != null) {
                    AudioItem shareItem = this.playlist.getItem(position);
                    if (shareItem != null) {
                        String shareText = describeItem(shareItem);
                        if (shareText.length() == 0) {
                            shareText = getString(R.string.listening_to, new Object[]{ActionBarHelper.getStationName(this, this.themeStyle)});
                        }
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        intent = sendIntent;
                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (intent == null) {
                    return true;
                }
                startActivity(intent);
                return true;
            case 6:
                if (this.playlist != null) {
                    AudioItem infoItem = this.playlist.getItem(position);
                    if (infoItem != null) {
                        infoItem.getType().isLiveStream();
                        // Stores the item and opens progress dialog 3, whose onPrepareDialog
                        // starts the lookup task for it.
                        this.trackInfoItem = infoItem;
                        showDialog(3);
                        return true;
                    }
                }
                return true;
            case 11:
                if (this.playlist != null) {
                    AudioItem downloadItem = this.playlist.getItem(position);
                    // Downloads skip items that are not cacheable or are live streams. A bound
                    // cache service is called directly, with its third argument matching the
                    // AUTOPLAY extra of the intent sent otherwise.
                    if (downloadItem == null || !downloadItem.isCacheable()) {
                        return true;
                    }
                    if (downloadItem.getType().isLiveStream()) {
                        return true;
                    }
                    if (this.audioCacheService != null) {
                        this.audioCacheService.downloadAudio(downloadItem.getUri(), false, true);
                        return true;
                    }
                    Intent downloadIntent = new Intent("com.synetix.ssinter.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.synetix.ssinter.extra.FROM_URI", downloadItem.getUri());
                    downloadIntent.putExtra("com.synetix.ssinter.extra.AUTOPLAY", true);
                    startService(downloadIntent);
                    return true;
                }
                return true;
            case 12:
                if (this.playlist != null) {
                    AudioItem saveItem = this.playlist.getItem(position);
                    // Same as group 11 but without autoplay.
                    if (saveItem == null || !saveItem.isCacheable()) {
                        return true;
                    }
                    if (saveItem.getType().isLiveStream()) {
                        return true;
                    }
                    if (this.audioCacheService != null) {
                        this.audioCacheService.downloadAudio(saveItem.getUri(), false, false);
                        return true;
                    }
                    Intent saveIntent = new Intent("com.synetix.ssinter.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    saveIntent.putExtra("com.synetix.ssinter.extra.FROM_URI", saveItem.getUri());
                    saveIntent.putExtra("com.synetix.ssinter.extra.AUTOPLAY", false);
                    startService(saveIntent);
                    return true;
                }
                return true;
            case 13:
                // Cancelling needs a bound cache service; this group sends no intent when none is
                // bound.
                if (this.playlist == null || this.audioCacheService == null) {
                    return true;
                }
                AudioItem cancelItem = this.playlist.getItem(position);
                if (cancelItem == null) {
                    return true;
                }
                this.audioCacheService.cancelDownload(cancelItem.getUri());
                return true;
            case 14:
                // Groups 14 and 15 both start playback at the chosen row.
                playTrack(position);
                return true;
            case 15:
                playTrack(position);
                return true;
            case 16:
                if (this.audioService == null || this.playlist == null) {
                    return true;
                }
                // Pause acts only on the row the service is currently playing in this same
                // playlist; other rows are ignored, and group 17 applies the same rule to stop.
                if (!(this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position))) {
                    return true;
                }
                this.audioService.syncPlaylist();
                this.audioService.setAutoAdvance(false);
                Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                startService(pauseIntent);
                return true;
            case 17:
                if (this.audioService == null || this.playlist == null) {
                    return true;
                }
                if (!(this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position))) {
                    return true;
                }
                this.audioService.syncPlaylist();
                this.audioService.setAutoAdvance(false);
                Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                startService(stopIntent);
                return true;
            case 18:
                if (this.audioService == null || this.playlist == null) {
                    return true;
                }
                // For the service's current row, the playback position is reset and the cached
                // progress zeroed if a cache service exists; for any other row, only the cached
                // progress is zeroed, which needs the cache service. The list is then redrawn.
                boolean isCurrent = this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
                if (isCurrent) {
                    this.audioService.syncPlaylist();
                    this.audioService.setAutoAdvance(false);
                    this.audioService.resetPosition();
                    if (this.audioCacheService != null) {
                        this.audioCacheService.setProgress(this.playlist.getUriAt(position), 0);
                    }
                } else {
                    if (this.audioCacheService == null) {
                        return true;
                    }
                    this.audioCacheService.setProgress(this.playlist.getUriAt(position), 0);
                }
                BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                if (baseAdapter == null) {
                    return true;
                }
                baseAdapter.notifyDataSetChanged();
                return true;
            case 19:
                if (this.playlist != null) {
                    AudioItem deleteItem = this.playlist.getItem(position);
                    if (deleteItem == null) {
                        return true;
                    }
                    // A bound cache service deletes the file directly; otherwise a DELETE intent
                    // starts the service with the URI.
                    if (this.audioCacheService != null) {
                        this.audioCacheService.deleteCachedFile(deleteItem.getUri());
                        return true;
                    }
                    Intent deleteIntent = new Intent("com.synetix.ssinter.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.synetix.ssinter.extra.FROM_URI", deleteItem.getUri());
                    startService(deleteIntent);
                    return true;
                }
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }
    }
    /**
     * Sets up views, restores saved state, then chooses the playlist source: no new request while
     * the manager is already loading or expanding, a load for an expandable list, or a direct
     * build from resource arrays otherwise.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        boolean restoringTrackInfo = false;
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID lets the inflated controls keep the id from their own layout.
            viewStub.setInflatedId(View.NO_ID);
            View inflate = viewStub.inflate();
            if (inflate == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) inflate.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        textView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // Buttons are cached here, so updatePlayPauseButtons finds them without another lookup.
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        if (this.themeStyle == -1) {
            this.themeStyle = ActionBarHelper.getThemeId(this);
        }
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            ActionBarHelper.configure(supportActionBar, false, themeHelper.getStyle(this, "classic"));
            ActionBarHelper.applyTheme(this, supportActionBar, this.themeStyle);
        }
        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        this.backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, getResources(), R.drawable.radio132998_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }
        if (bundle != null) {
            this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.trackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            // A track info lookup pending at save time marks this restore, which later forces a
            // playlist load with a maximum age of 0.
            if (this.trackInfoItem != null) {
                restoringTrackInfo = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            // The saved title is shown again before any service broadcast arrives.
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.progressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistIsExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        // Always false on creation, so refreshListAdapter does not start track 0.
        this.pendingSelection = false;
        // If the manager is already busy, no new request is sent: a fresh start computes the
        // expandable flag, while a restore keeps the bundle values. The spinner shows only while
        // an expansion is running.
        if (Radio132998_PlaylistManager.isLoadingOrExpanding(this)) {
            if (bundle == null) {
                this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio132998_track_types, R.array.Radio132998_track_files);
                this.needRefreshAction = this.playlistIsExpandable;
            }
            if (Radio132998_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio132998_track_types, R.array.Radio132998_track_files);
            if (this.playlistIsExpandable) {
                this.needRefreshAction = true;
                // Maximum age 0 when track info was showing or being fetched at save time, one day
                // otherwise.
                loadPlaylist(this.showingTrackInfo || restoringTrackInfo ? 0L : DateUtils.DAY_IN_MILLIS);
            } else {
                // A non-expandable list is built directly from the four resource arrays and shown
                // at once, with no round trip through the manager.
                this.playlist = new PlaylistExpander(this).setName("Radio132998/radio_playlist_516726_554039_132998").setTracks(this, R.array.Radio132998_track_files, R.array.Radio132998_track_titles, R.array.Radio132998_track_descriptions, R.array.Radio132998_track_types).setFillMode(PlaylistFillMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                refreshListAdapter(listView);
            }
        }
        // Volume keys then control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ContentLayoutHelper.apply(this);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        if (defaultDisplay != null) {
            this.rotation = defaultDisplay.getRotation();
        }
    }
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        // Items carry the raw list position as their id, and onContextItemSelected adds listOffset
        // again. The ringtone entry appears only when hasTelephony() is true, matching the check
        // in setAsSound.
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        int position = adapterContextMenuInfo.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                contextMenu.setHeaderTitle(item.getTitle());
                contextMenu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && hasTelephony()) {
                contextMenu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                contextMenu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                contextMenu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    /**
     * Dialog 0 comes from DialogFactory; 2 is the track info alert, whose inflated view is kept in
     * trackInfoView for onPrepareDialog and onSaveInstanceState; 3 is an indeterminate progress
     * dialog with a cancel listener. Id 1 and unknown ids use the default.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                return DialogFactory.create(this);
            case 1:
            default:
                return super.onCreateDialog(id);
            case 2:
                return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null)).setPositiveButton(android.R.string.ok, new RadioDismissListener2(this)).setOnCancelListener(new RadioCancelListener2(this)).create();
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new RadioTaskCancelListener2(this));
                return progressDialog;
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater supportMenuInflater = getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share item stays only when showShareAction is set, and then its provider gets the
        // current share intent; otherwise the item is removed.
        if (this.showShareAction) {
            MenuItem findItem = menu.findItem(R.id.share);
            if (findItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) findItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        supportMenuInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept and remembered only when needRefreshAction is set, and a
        // spinner requested before the menu existed is shown on it.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressWhenReady) {
                showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Cancels a running track info lookup, drops the service reference and releases the background
     * image's drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.trackInfoItem = null;

        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Negative indexes are ignored; the default handling runs in every case.
        int index = position + this.listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // handled marks items consumed here; the rest, including both shuffle items, go to
        // ActionBarHelper and then to the default.
        boolean handled = false;
        switch (menuItem.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so the refreshed list reopens at the same
                // place.
                savePlaylistState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Each repeat item acts only when a playlist exists.
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                break;
            case R.id.goto_current_track:
                // Always reports that there is no current track.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        if (handled || ActionBarHelper.handleOptionsItem(this, menuItem)) {
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // Saves the scroll position and player state on every pause.
        savePlaylistState();
        this.retainingConfig = false;
    }
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is filled only while showingTrackInfo is set and its view exists. The title
        // falls back to the no-title text, and artist, album, year, shoutcast and description each
        // hide their heading, line and text when null or empty.
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
                        titleText.setText(getString(R.string.track_has_no_title));
                    } else {
                        titleText.setText(this.trackInfoTitle);
                    }
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                        return;
                    }
                    return;
                }
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.VISIBLE);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.VISIBLE);
                }
                if (descriptionText != null) {
                    descriptionText.setText(this.trackInfoDescription);
                    descriptionText.setVisibility(View.VISIBLE);
                    ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(new RadioScrollRunnable2(this, scrollView));
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        } else if (id == 3) {
            AudioItem audioItem = this.trackInfoItem;
            if (audioItem != null) {
                if (audioItem.getType().isLiveStream()) {
                    this.trackInfoItem = audioItem;
                    RadioMetadataCallback metadataCallback = new RadioMetadataCallback(this, audioItem);
                    ResolveUrlTask resolveUrlTask = new ResolveUrlTask(metadataCallback);
                    this.trackInfoTask = resolveUrlTask;
                    resolveUrlTask.execute(new String[]{audioItem.getUri()});
                    return;
                }
                this.trackInfoItem = audioItem;
                RadioDialogCallback2 infoCallback = new RadioDialogCallback2(this, audioItem);
                if (audioItem.isAsset()) {
                    AssetInfoTask fileInfoTask = new AssetInfoTask(infoCallback);
                    this.trackInfoTask = fileInfoTask;
                    try {
                        String uri = audioItem.getUri();
                        String folder = (this.playlist != null) ? this.playlist.getFolder() : "Radio132998/radio_playlist_516726_554039_132998";
                        // Folder and URI are joined with a slash, e.g. folder F and uri a.mp3 give
                        // F/a.mp3; a null or empty folder leaves the URI alone.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        fileInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        // A failed open clears the task and the pending item, then posts the error
                        // runnable.
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        this.trackInfoItem = null;
                        if (this.handler != null) {
                            this.handler.post(new RadioDialogRunnable2(this, audioItem));
                            return;
                        }
                        return;
                    }
                }
                FileInfoTask urlFileInfoTask = new FileInfoTask(infoCallback);
                this.trackInfoTask = urlFileInfoTask;
                urlFileInfoTask.execute(new String[]{audioItem.getUri()});
            } else if (this.handler != null) {
                this.handler.post(new RadioTrackErrorRunnable2(this));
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
        // Only expandable playlists react: an EXPANDED status triggers another expansion and SAVED
        // a load with a one-day maximum age, while other statuses do nothing.
        if (this.playlistIsExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus readStatus = Radio132998_PlaylistManager.readStatus(this);
            if (readStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (readStatus == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Kept until onResume applies it to the list.
        this.listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Called when the activity is recreated for a configuration change, and marks that case.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        if (this.trackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The dialog's scroll offset is captured and written only while it is showing.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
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
        bundle.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Looked up again on every start, because onStop clears it.
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        ActivityHooks.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), this.themeStyle);
        this.streamType = PodcastPreferences.getPlayerMode(this);
        // Binds once; bindRequested prevents a second call while a bind is pending.
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent intent = new Intent("com.synetix.ssinter.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.synetix.ssinter.extra.PLAYER_TYPE", 3);
            bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only while its field is null, and onStop unregisters it and
        // nulls the field, so starts and stops pair up.
        if (this.audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.synetix.ssinter.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.synetix.ssinter.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.synetix.ssinter.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.synetix.ssinter.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.synetix.ssinter.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Radio132998$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter intentFilter2 = new IntentFilter("com.synetix.ssinter.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("com.synetix.ssinter.SetRingtoneService.ERROR");
            intentFilter2.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new Radio132998$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                registerReceiver(this.ringtoneReceiver, intentFilter2);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter intentFilter3 = new IntentFilter("com.synetix.ssinter.Radio132998.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter3.addAction("com.synetix.ssinter.Radio132998.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter3.addAction("com.synetix.ssinter.Radio132998.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter3.addAction("com.synetix.ssinter.Radio132998.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter3.addAction("com.synetix.ssinter.Radio132998.PlaylistManager.broadcast.ERROR");
            intentFilter3.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new Radio132998$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                registerReceiver(this.playlistManagerReceiver, intentFilter3);
            }
        }
        // Refreshes the display from an already-bound service; a bind started just above connects
        // asynchronously and has no effect here yet.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves an expandable playlist unless the manager is already saving or expanding it.
        if (this.playlistIsExpandable && !Radio132998_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        // Unbinds a pending bind as well as a completed one, then clears both flags so the next
        // onStart binds again.
        if (this.serviceBound || this.bindRequested) {
            unbindService(this.audioConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // Cached views are dropped, so they are looked up again after the next start.
        this.trackTitleView = null;
        this.seekBar = null;
        hideRefreshProgress();
        ActivityHooks.onStop(this);
    }
    @Override
    protected void onUserLeaveHint() {
    }
}
