/*
 * Shows a radio playlist as a list with play, pause and stop controls, a track title, a time label
 * and a seek bar, and drives playback through a bound AudioService. onStart binds the service and
 * registers three broadcast receivers, which push service state and playlist manager results back
 * into package-visible fields; onStop saves an expandable playlist, unbinds and unregisters them.
 * The playlist is either built at once from resource arrays or, when those mark it expandable,
 * loaded from a JSON file or expanded by Radio133006_PlaylistManager, which hands it back through
 * its static current playlist. Context-menu actions, the track info dialogs and the options menu
 * act on playlist items by list position plus indexOffset, and playlist and repeat modes are kept
 * in step across the playlist, the service and shared preferences.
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
import android.content.res.AssetManager;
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

public class Radio133006 extends SherlockListActivity implements View.OnClickListener {

    // Static members

    private static ActionBarStyler themeHelper = new ActionBarStyler();

    // Saved instance members

    private Parcelable listState;
    /**
     * Set from Playlist.isExpandable in onCreate and kept across recreation; when true the
     * playlist comes from the manager, is saved in onStop and is refreshed in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * Remembers a spinner request made before the refresh item existed; onCreateOptionsMenu
     * replays it, and it is saved with the instance state.
     */
    private boolean progressActionPending;
    /**
     * Details shown by the track info dialog (id 2); onPrepareDialog hides each group whose value
     * is null or empty, and all of them are saved and restored with the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the details dialog; saved only while the dialog shows, and reset to 0 by
     * prepareTrackInfo.
     */
    int trackInfoScrollY;
    /**
     * Item whose details are being looked up; when it comes back from saved state, onCreate loads
     * the playlist with a max age of 0.
     */
    AudioItem trackInfoItem;
    /**
     * Last text passed to setTrackTitle; the audio receiver compares it with the no-track string
     * to decide whether to blank the title.
     */
    String statusText;
    /**
     * Whether the details dialog is up; like a pending item, it makes onCreate load the playlist
     * with a max age of 0.
     */
    boolean showingTrackInfo;

    // Member variables

    private PendingTask pendingTask;
    /**
     * Null until onCreateOptionsMenu runs and whenever the refresh item is removed; spinner
     * requests made then are queued in progressActionPending.
     */
    private MenuItem refreshMenuItem;
    /**
     * Cached by setTrackTitle; playTrack and onStop null it, and updateNowPlaying pulls the
     * service's title only while it is null, so once after each reset.
     */
    private TextView trackTitleView;
    /**
     * Looked up lazily by setTimeText, and also the view progressUpdater is posted on.
     */
    TextView currentTimeView;
    /**
     * Looked up in every onStart and cleared in onStop; the audio receiver may look it up again.
     */
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageView backgroundImage;
    /**
     * -1 means not yet read; onCreate fills it from ActionBarHelper.getThemeId and keeps that
     * value for this instance.
     */
    int themeMode = -1;
    /**
     * Playlist shown by this screen; null until a build, load or expansion finishes, so most
     * methods check it first.
     */
    Playlist playlist;
    private PlayerMode sourceType = PlayerMode.STREAM;
    /**
     * Made once by showToast and reused, so successive messages go through one toast.
     */
    private Toast statusToast = null;
    boolean serviceBound = false;
    /**
     * Stops onStart from binding twice while a bind is in flight; onStop unbinds if either flag is
     * set and clears both.
     */
    private boolean bindRequested = false;
    /**
     * These flags gate both the context-menu entries and the matching handlers in
     * onContextItemSelected; only shareEnabled starts true.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    /**
     * Added to list positions to get playlist indexes in the click and context-menu handlers; it
     * starts at 0 and this class never assigns it, so positions equal indexes.
     */
    private int indexOffset;
    /**
     * When set, the next updateListAdapter with a bound service starts track 0 if the service is
     * stopped or on another playlist, then clears it; onCreate resets it to false.
     */
    boolean playlistSyncPending;

    /**
     * Content view of the details dialog, inflated in onCreateDialog(2) and filled in
     * onPrepareDialog.
     */
    private View trackInfoView;
    /**
     * Running metadata lookup; cancelled in onDestroy and cleared by clearTrackInfoTask.
     */
    MediaTask trackInfoLoader;
    boolean blinkOn = false;

    /**
     * Null until the player connection binds and again after onDestroy, so callers check it first.
     */
    AudioService audioService;
    boolean cacheServiceBound;
    /**
     * While null, cache downloads and deletes are sent to AudioCacheService as intents instead of
     * direct calls.
     */
    AudioCacheService audioCacheService;
    CacheStore expandTask;

    private boolean retainingConfig;

    // Member receivers

    private Radio133006$AudioServiceReceiver audioServiceReceiver;
    private Radio133006$SetRingtoneReceiver setRingtoneReceiver;
    private Radio133006$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Used to post track info notices so they run after onPrepareDialog returns.
     */
    private final Handler uiHandler = new Handler();

    private int displayRotation = -1;

    // Member classes

    ProgressHelper progressTicker = new ProgressHelper(new ProgressTickListener(this));
    /**
     * The receivers start progressTicker while paused and stop it in other states; progressUpdater
     * is posted one second ahead by updateNowPlaying while the service plays.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable(this);

    // Helper methods

    private String buildNowPlayingText(AudioItem item) {
        // Builds title (album, year, artist) from the non-empty parts only, e.g. title Song, no
        // album, year 1999, artist Band gives Song (1999, Band). Without a title, the URI alone is
        // the text.
        String description = "";
        if (item != null) {
            description = item.getTitle();
            if (description != null && description.length() > 0) {
                String album = item.getAlbum();
                String year = item.getYear();
                String artist = item.getArtist();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                if (hasAlbum || hasYear || hasArtist) {
                    // No parenthesis is added when album, year and artist are all empty, so a bare
                    // title stays bare.
                    description += " (";
                    if (hasAlbum) {
                        description += album;
                        if (hasYear) description += ", " + year;
                        if (hasArtist) description += ", " + artist;
                    } else if (hasYear) {
                        description += year;
                        if (hasArtist) description += ", " + artist;
                    } else if (hasArtist) {
                        description += artist;
                    }
                    description += ")";
                }
                // The URI is appended after the title, separated by a space, only for items that
                // show it; this applies only on the titled branch.
                if (item.showsUri()) {
                    if (description.length() > 0) description += " ";
                    description += item.getUri();
                }
            } else {
                String uri = item.getUri();
                // A null or empty URI leaves the text empty.
                if (uri == null || uri.length() == 0) {
                    description = "";
                } else {
                    description = item.getUri();
                }
            }
        }
        // Empty input yields an empty string, not the listening_to template, and callers test for
        // that to substitute the station name.
        return (description.length() > 0) ? getString(R.string.listening_to, description) : "";
    }

    private void setAsSound(int position, int type) {
        // Requires mounted external storage, a playlist, a valid position and an item that is not
        // a live stream, and a ringtone also requires a phone radio; each failure shows its own
        // toast. The work itself runs in SetRingtoneService, whose result broadcasts go to the
        // ringtone receiver.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        // getSoundTypeName throws IllegalArgumentException for anything but the
                        // ringtone, notification and alarm types, so type must be one of those
                        // three.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                        Intent i = new Intent(this, SetRingtoneService.class);
                        i.putExtra("com.synetix.ssinter.SetRingtoneService.AUDIO_ITEM", item);
                        i.putExtra("com.synetix.ssinter.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        i.putExtra("com.synetix.ssinter.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(i);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    private void loadPlaylist(long maxAgeMillis) {
        // Asks the manager to load the saved JSON playlist, passing maxAgeMillis as the
        // MAX_AGE_MILLISECS extra (86400000 ms is one day, and 0 is used when track info is
        // involved); the answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
        Intent i = new Intent("com.synetix.ssinter.Radio133006.PlaylistManager.action.LOAD", null, this, Radio133006_PlaylistManager.class);
        i.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", "Radio133006_playlist.json");
        i.putExtra("com.synetix.ssinter.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(i);
    }

    void updateListAdapter(ListView listView) {
        if (listView != null) {
            // The adapter is created on the first call and later only gets the new playlist, so
            // one adapter serves the list for the activity's lifetime.
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio133006);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) adapter.setPlaylist(playlist);
            }

            // Restores the scroll spot that saveListPosition stored; with nothing stored it goes
            // to the top, index 0 and offset 0.
            SharedPreferences pref = getPreferences(MODE_PRIVATE);
            if (pref != null) {
                int index = pref.getInt("listIndex", 0);
                int top = pref.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // A pending sync is consumed only when both a playlist and a bound service exist;
            // otherwise the flag stays set for a later call.
            if (playlistSyncPending && playlist != null && audioService != null) {
                boolean sameFolder = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isActive() && !sameFolder)) {
                    playTrack(0);
                }
                playlistSyncPending = false;
            }
        }
    }

    private void setPlaylistMode(PlaylistMode mode, String message) {
        // The mode goes to this screen's playlist and to the service's playlist, which may be
        // different objects, and is stored under PLAYLIST_MODE in the AudioActivity preferences; a
        // null or empty message shows no toast.
        if (playlist != null) playlist.setPlaylistMode(mode);
        Playlist audioServicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (audioServicePlaylist != null) audioServicePlaylist.setPlaylistMode(mode);
        SharedPreferences preferences = getSharedPreferences("com.synetix.ssinter.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) showToast(message);
    }

    private void setRepeatMode(RepeatMode mode, String message) {
        // Unlike setPlaylistMode, this sets the mode on the service itself and on this screen's
        // playlist, then stores it under REPEAT_MODE.
        if (audioService != null) audioService.setRepeatMode(mode);
        if (playlist != null) playlist.setRepeatMode(mode);
        SharedPreferences preferences = getSharedPreferences("com.synetix.ssinter.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) showToast(message);
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // The toast is made once and afterwards only has its text replaced.
            if (statusToast == null) statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    void updatePlayPauseButtons(boolean started) {
        // Pause shows and play hides only when the caller reports a start and the service is on
        // this playlist; otherwise play shows. Missing button fields are looked up again first.
        boolean isPlaying = started && isPlayingThisPlaylist();
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the cache service holds a local copy of the given URI
    boolean isCached(String uri) {
        // False without a bound cache service or for a null or empty URI; otherwise it checks the
        // file at the path the cache service gives for the URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    // Handed to the service as its client tag.
    static ActionBarStyler getThemeHelper() {
        // Returns the one static styler shared by every instance of this activity.
        return themeHelper;
    }

    // The connection's twin of the start in updateListAdapter, run once the service is bound.
    void playPendingTrack() {
        // Starts track 0 only if the service is stopped, or active on a different playlist; a
        // service already on this playlist keeps going.
        if (playlist != null && audioService != null
                && (audioService.isStopped() || (audioService.isActive() && !playlist.isSameAs(audioService.getPlaylist())))) {
            playTrack(0);
        }
    }

    // Cancels the cache sync when the cache service goes away.
    void stopCacheSync() {
        // The field is cleared so onStop does not cancel the same task again.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
    }

    // Track info hooks: the lookup has ended; new details open scrolled to the top; no item is
    // pending any more, so none is saved for recreation.
    void clearTrackInfoTask() {
        trackInfoLoader = null;
    }

    void prepareTrackInfo() {
        // The scroll view is reset as well, because the dialog content view is reused between
        // showings.
        trackInfoScrollY = 0;
        if (trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) view.scrollTo(0, 0);
        }
    }

    void clearPendingTrackInfo() {
        trackInfoItem = null;
    }

    void playTrack(int position) {
        // The current index is set before the checks below, so the choice is kept even when
        // playback cannot start yet.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // The item comes from the list adapter, so this needs the adapter installed by
        // updateListAdapter and a position valid for it.
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            // The service gets this playlist and has auto-advance switched off before the play
            // intent carrying TRACK_INDEX is sent.
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setAutoAdvance(false);
            Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            i.putExtra("com.synetix.ssinter.extra.TRACK_INDEX", position);
            startService(i);
            // Clearing the cached title view makes the next updateNowPlaying pull the new title
            // from the service.
            trackTitleView = null;
            // When not yet bound, the same play intent also binds the service; once bound the
            // screen is refreshed at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    // Hands a freshly loaded playlist to the audio service, keeping the service's current track selected
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            // With no service playlist, the new playlist is handed over as it is.
            if (servicePlaylist != null) {
                Playlist.prepare();
                // If the service holds a playlist equal to this screen's, no index search is done
                // and only the player state is copied below.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        // A service on a playlist that is not the same as the new one is left
                        // untouched and does not receive the new playlist.
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only while it points at the item the service
                    // is playing; otherwise that item is searched in the new playlist by item,
                    // then by URI, so an item moved from index 3 to 5 is found at 5.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 from a failed search leaves the new playlist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes over the service's player state before the service is
                // given it.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    void updateNowPlaying() {
        // Does nothing unless the service is bound and on this playlist.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int timePosition = audioService.getPosition();
                // A position of -1 means the service has none, shown as 0:00.
                if (timePosition != -1) {
                    setTimeText(TimeFormatter.format(timePosition));
                } else {
                    setTimeText("0:00");
                }
                // The one-second progress update is posted only while playing, so a paused or
                // stopped service leaves the label still.
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            // The buttons follow the service's own playing flag.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    void setTimeText(String time) {
        // The time view is found lazily; without one in the layout the text is dropped.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    private String getSoundTypeName(int type) {
        String result;
        // Maps the three RingtoneManager types to display names; any other type throws
        // IllegalArgumentException.
        switch (type) {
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }

    void setTrackTitle(String text) {
        // statusText is stored before the view lookup, so the text is kept and saved with the
        // instance state even when no title view exists.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    final void expandPlaylist() {
        // Builds a playlist with this folder name, modes and owner, parks it in the manager's
        // static current playlist, then asks the manager to fill it from the four resource arrays
        // and save it to the JSON file. PLAYLIST_EXPANDED or an ERROR_EXPANDING status ends the
        // run and hides the spinner shown here.
        Intent intent = new Intent("com.synetix.ssinter.Radio133006.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio133006_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist expandedPlaylist = expander
                .setName("Radio133006/radio_playlist_516726_554039_133006")
                .setFillMode(PlaylistFillMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (expandedPlaylist != null) {
            Radio133006_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILES_RES_ID", R.array.Radio133006_track_files);
            intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio133006_track_titles);
            intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio133006_track_descriptions);
            intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio133006_track_types);
            intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", "Radio133006_playlist.json");
            intent.putExtra("com.synetix.ssinter.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    final PlaylistMode getPlaylistMode() {
        // The stored preference wins; without one the screen's playlist, then the service, then
        // SEQUENTIAL supply the mode.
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

    private void saveListPosition() {
        int top;
        // Stores the first visible row and its pixel offset for updateListAdapter, e.g. row 12
        // scrolled up 30 px gives listIndex 12 and listTop -30; an empty list gives offset 0.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        top = v == null ? 0 : v.getTop();
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor edit = pref.edit();
            if (edit != null) {
                edit.putInt("listIndex", index);
                edit.putInt("listTop", top);
                if (playlist != null) {
                    // With a playlist, its player state name and current index are stored
                    // alongside the scroll spot.
                    edit.putString("playerState", playlist.getPlayerState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    final boolean isPlayingThisPlaylist() {
        // Matches by isSameAs rather than by reference, and is false while the service or the
        // playlist is missing.
        return (audioService != null) && (playlist != null) &&
                playlist.isSameAs(audioService.getPlaylist());
    }

    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
        // Counts as having telephony when the TelephonyManager is unavailable; only
        // PHONE_TYPE_NONE means no.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private Intent createShareIntent() {
        // Share text is chosen in order: the service's title, unless it is the no-track text, plus
        // the URI when the item shows it; else the playlist's current item through
        // buildNowPlayingText; else listening to the station name.
        String listeningTo = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                listeningTo = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (listeningTo.length() > 0) listeningTo += " ";
                listeningTo += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            listeningTo = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (listeningTo.length() == 0) {
            listeningTo = getString(R.string.listening_to, ActionBarHelper.getStationName(this, themeMode));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
        return intent;
    }

    private void showRefreshProgress() {
        // Swaps the refresh item for an indeterminate spinner; before the menu exists the request
        // is queued and replayed by onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressActionPending = false;
        } else {
            progressActionPending = true;
        }
    }

    final void hideRefreshProgress() {
        // The pending flag is cleared too, so a later menu build does not show a spinner that is
        // no longer wanted.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressActionPending = false;
    }

    final void savePlaylist() {
        Intent i = new Intent("com.synetix.ssinter.Radio133006.PlaylistManager.action.SAVE", null, this, Radio133006_PlaylistManager.class);
        i.putExtra("com.synetix.ssinter.PlaylistManager.extra.FILENAME", "Radio133006_playlist.json");
        // The playlist to write travels through the manager's static current playlist, so it is
        // set before the SAVE request starts.
        Radio133006_PlaylistManager.setCurrentPlaylist(playlist);
        this.startService(i);
    }

    // Member listeners

    private ServiceConnection playerConnection = new DetailsPlayerConnection(this);

    private ServiceConnection cacheConnection = new Radio133006$CacheServiceConnection(this);

    // Overridden superclass methods

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The hook runs before the default back handling, which finishes the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play resends this playlist to the service and asks for its current index (0 without
            // a playlist) with player type 3, the type onStart binds with.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int index = 0;
                    if (playlist != null) {
                        index = playlist.getCurrentIndex();
                    }
                    i.putExtra("com.synetix.ssinter.extra.TRACK_INDEX", index);
                    i.putExtra("com.synetix.ssinter.extra.PLAYER_TYPE", 3);
                    startService(i);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // While the service plays this playlist, moving back is its job; otherwise only
                // the playlist's current index moves and the rows are redrawn, with no playback
                // started. Next works the same way.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(NavigationType.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE based on the effective mode from
                // getPlaylistMode, and the toast tells which is now on.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist the
                // cycle starts from OFF.
                RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean invokeBase = false;
        int itemId = item.getItemId();
        // Item ids are raw list positions set in onCreateContextMenu; an id of -1 goes to the base
        // class.
        if (itemId == -1) {
            invokeBase = true;
        } else {
            // The group id picks the action and indexOffset turns the position into a playlist
            // index; groups without a case go to the base class.
            int index = indexOffset + itemId;
            int groupId = item.getGroupId();
            switch (groupId) {
                case 1:
                    // Each sound group rechecks its flag, so the item does nothing while that flag
                    // is off.
                    if (ringtoneEnabled) setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    if (notificationEnabled) setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    if (alarmEnabled) setAsSound(index, RingtoneManager.TYPE_ALARM);
                    break;
                case 4:
                    // Shares the chosen item's text, or listening to the station when it has none;
                    // a missing playlist or item shows a toast and starts nothing.
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String listeningTo = buildNowPlayingText(audioItem);
                                if (listeningTo.length() == 0) {
                                    listeningTo = getString(R.string.listening_to, ActionBarHelper.getStationName(this, themeMode));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) startActivity(shareIntent);
                    }
                    break;
                // Remembers the item and shows progress dialog 3, whose onPrepareDialog starts the
                // metadata lookup.
                case 6:
                    if (playlist != null) {
                        AudioItem trackInfoItem = playlist.getItem(index);
                        if (trackInfoItem != null) {
                            boolean liveStream = trackInfoItem.getType().isLiveStream();
                            this.trackInfoItem = trackInfoItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Downloads a cacheable item that is not a live stream, through the bound cache
                // service or an AudioCache DOWNLOAD intent; the intent's AUTOPLAY extra is true
                // for group 11 and false for group 12, as is the last argument of downloadAudio.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isCacheable()) {
                            boolean liveStream = audioItem.getType().isLiveStream();
                            if (!liveStream) {
                                String uri = audioItem.getUri();
                                if (this.audioCacheService != null) {
                                    audioCacheService.downloadAudio(uri, false, true);
                                } else {
                                    Intent i = new Intent("com.synetix.ssinter.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    i.putExtra("com.synetix.ssinter.extra.FROM_URI", uri);
                                    i.putExtra("com.synetix.ssinter.extra.AUTOPLAY", true);
                                    startService(i);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isCacheable()) {
                            boolean liveStream = audioItem.getType().isLiveStream();
                            if (!liveStream) {
                                String uri = audioItem.getUri();
                                if (this.audioCacheService != null) {
                                    audioCacheService.downloadAudio(uri, false, false);
                                } else {
                                    Intent i = new Intent("com.synetix.ssinter.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    i.putExtra("com.synetix.ssinter.extra.FROM_URI", uri);
                                    i.putExtra("com.synetix.ssinter.extra.AUTOPLAY", false);
                                    startService(i);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both play the chosen track.
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                case 16:
                    // Pause and stop act only when the row is the current track of the playlist
                    // the service plays, with auto-advance switched off first.
                    if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(index)) {
                            audioService.syncPlaylist();
                            audioService.setAutoAdvance(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(index)) {
                            audioService.syncPlaylist();
                            audioService.setAutoAdvance(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 18:
                    // Resets saved progress to 0: for the current track of the playing playlist
                    // the service position is reset as well; for any other row only the cache
                    // service's stored progress, which needs a bound cache service. Rows are
                    // redrawn only when something was reset.
                    if (audioService != null && playlist != null) {
                        boolean refresh = false;
                        if (playlist.isSameAs(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(index)) {
                                refresh = true;
                                audioService.syncPlaylist();
                                audioService.setAutoAdvance(false);
                                audioService.resetPosition();
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getUriAt(index), 0);
                                }
                            } else if (audioCacheService != null) {
                                refresh = true;
                                audioCacheService.setProgress(playlist.getUriAt(index), 0);
                            }
                        } else if (audioCacheService != null) {
                            refresh = true;
                            audioCacheService.setProgress(playlist.getUriAt(index), 0);
                        }
                        if (refresh) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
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
                            // Deletes the cached copy through the bound service or an AudioCache
                            // DELETE intent.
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
                    invokeBase = true;
            }
        }
        // Returning true tells the framework the item was consumed.
        if (invokeBase) {
            return super.onContextItemSelected(item);
        } else {
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        View rootView;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The controls stub is filled with radio_controls; if inflation yields no root the stub is
        // hidden instead.
        ViewStub v = (ViewStub) findViewById(R.id.music_controls);
        if (v != null) {
            v.setLayoutResource(R.layout.radio_controls);
            // NO_ID leaves the inflated root without an id.
            v.setInflatedId(View.NO_ID);
            rootView = v.inflate();
            if (rootView == null) {
                v.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView)rootView.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        // parseColor throws IllegalArgumentException on a bad colour string, so
                        // the title just keeps its layout colour then.
                        trackTitleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Ignore
                    }
                }
            }
        }

        // Existing button fields are reused, and every found button routes to onClick.
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);
        if (stopButton == null) stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null) stopButton.setOnClickListener(this);

        if (themeMode == -1) {
            themeMode = ActionBarHelper.getThemeId(this);
        }

        // The action bar is styled with the shared static styler and the theme read above.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, themeHelper.getStyle(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeMode);
        }

        // Long presses on rows open the menu built in onCreateContextMenu.
        ListView playlistView = getListView();
        registerForContextMenu(playlistView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio133006_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        boolean showTrackInfo = false;

        // Restores the track info and title state; a saved lookup item means the details flow was
        // under way, which forces a fresh playlist load below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.trackInfoItem != null) {
                showTrackInfo = true;
            }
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
            progressActionPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        playlistSyncPending = false;
        // While the manager is still busy, no new request is made; the running one's broadcast
        // delivers the playlist, and the spinner is shown only if it is expanding.
        boolean loading = Radio133006_PlaylistManager.isLoading(this);
        if (!loading) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio133006_track_types,
                    R.array.Radio133006_track_files);
            // Expandable playlists come from the manager with a max age of 0 while track info is
            // open or pending, otherwise 86400000 ms (one day).
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(showingTrackInfo || showTrackInfo ? 0 : 86400000L);
            } else {
                // A fixed playlist is built directly from the four resource arrays and shown at
                // once.
                playlist = new PlaylistExpander(this)
                    .setName("Radio133006/radio_playlist_516726_554039_133006")
                    .setTracks(this, R.array.Radio133006_track_files,
                            R.array.Radio133006_track_titles,
                            R.array.Radio133006_track_descriptions,
                            R.array.Radio133006_track_types)
                    .setFillMode(PlaylistFillMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();
                updateListAdapter(playlistView);
            }
        } else {
            // After recreation these flags already came from the saved state, so they are only
            // computed on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio133006_track_types,
                        R.array.Radio133006_track_files);
                needRefreshAction = playlistExpandable;
            }
            final boolean expanding = Radio133006_PlaylistManager.isExpanding(this);
            if (expanding) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ContentLayoutHelper.apply(this);

        Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Adapter position plus indexOffset gives the playlist index; a missing playlist or
        // invalid index leaves the menu empty. Each item's id is the raw position, and
        // onContextItemSelected adds indexOffset again.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + this.indexOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                AudioItem item = playlist.getItem(index);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    // The track info entry is offered only when the index has an item.
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);

                }
                // The ringtone item also needs hasTelephony(), the same rule setAsSound applies.
                if (ringtoneEnabled && hasTelephony()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Android creates each managed dialog once and reuses it; dialog 0 comes from
        // DialogFactory, and dialog 2 keeps its content view in trackInfoView for onPrepareDialog.
        switch (id) {
            case 0: {
                dialog = DialogFactory.create(this);
                break;
            }
            case 3: {
                // Progress shown while track info is being read
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener(this));
                dialog = progressDialog;
                break;
            }
            case 2: {
                // Track info dialog
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this));
                builder.setOnCancelListener(new TrackInfoCancelListener(this));
                dialog = builder.create();
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // With sharing off the share item is removed; otherwise its provider gets a share intent
        // built from what is playing when the menu is made.
        if (shareMenuEnabled) {
            MenuItem menuShare = menu.findItem(R.id.share);
            if (menuShare != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) menuShare.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The default menu is appended after the radio menu.
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when needed, and a spinner request made before this point
        // is applied now.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActionPending) {
                showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        // A running metadata lookup is cancelled and dropped together with the item it was for.
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        this.trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            // Both the image and the background drawables are cleared before the view reference is
            // dropped.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A tap plays the track at position plus indexOffset; a negative result is ignored.
        int selectedTrack = position + indexOffset;
        if (selectedTrack >= 0) {
            playTrack(selectedTrack);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handled stays false for the shuffle items and for repeat items without a playlist, so
        // those also go to ActionBarHelper and then to the base class.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll spot is saved first so updateListAdapter can restore it after the
                // expansion rebuilds the list.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share: {
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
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
                // Going to the current track only shows a no_current_track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        boolean result = handled;
        if (!result) {
            result = ActionBarHelper.handleOptionsItem(this, item) ? true : super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // Scroll position and player state are saved each time the screen leaves the foreground.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // For the details dialog each group of heading, line and text is shown with its value or
        // hidden when the value is null or empty; only the title falls back to track_has_no_title.
        if (id == 2) {
            if (showingTrackInfo && this.trackInfoView != null) {
                TextView titleView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleView.setText(this.trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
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
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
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
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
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
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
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
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The runnable is posted to the scroll view, so it runs after
                        // onPrepareDialog returns rather than during it.
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new TrackInfoScrollRunnable(this, scrollView));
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
            // The progress dialog starts the lookup: live streams resolve their URL, assets are
            // opened from the playlist folder, and other items are read as files. Each task
            // reports to a callback holding this activity and the item, and is kept in
            // trackInfoLoader.
            final AudioItem item = this.trackInfoItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    this.trackInfoItem = item;
                    DetailsMetadataCallback callback = new DetailsMetadataCallback(this, item);
                    ResolveUrlTask task = new ResolveUrlTask(callback);
                    trackInfoLoader = task;
                    task.execute(new String[] { item.getUri() });
                } else {
                    this.trackInfoItem = item;
                    LocalMetadataCallback callback = new LocalMetadataCallback(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        trackInfoLoader = task;
                        try {
                            String fullAssetPath = item.getUri();
                            AssetManager am = getAssets();
                            // Asset URIs are relative: folder F and URI a.mp3 open F/a.mp3; a null
                            // or empty folder leaves the URI as it is, and without a playlist the
                            // fixed folder name is used.
                            String audioFolder = (playlist != null) ? playlist.getFolder() : "Radio133006/radio_playlist_516726_554039_133006";
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                fullAssetPath = audioFolder + "/" + fullAssetPath;
                            }
                            task.execute(new AssetFileDescriptor[]{am.openFd(fullAssetPath)});
                        } catch (IOException e) {
                            // When the asset cannot be opened, the lookup and its item are dropped
                            // and the error notice is posted rather than run inside
                            // onPrepareDialog.
                            e.printStackTrace();
                            trackInfoLoader = null;
                            this.trackInfoItem = null;
                            if (this.uiHandler != null) {
                                this.uiHandler.post(new TrackInfoErrorRunnable(this, item));
                            }
                        }
                    } else {
                        FileInfoTask task = new FileInfoTask(callback);
                        trackInfoLoader = task;
                        task.execute(new String[] { item.getUri() });
                    }
                }
            } else if (this.uiHandler != null) {
                // Without an item the no-info notice is posted instead.
                this.uiHandler.post(new NoTrackInfoRunnable(this));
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
        // Back from the background, an expandable playlist is refreshed from the manager's last
        // status: EXPANDED runs the expansion again, SAVED reloads the file with a one-day max
        // age, and other statuses do nothing.
        if (this.playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Radio133006_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is held here and applied once in onResume.
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared after use, so later resumes keep the user's scrolling.
        if (this.listState != null) {
            getListView().onRestoreInstanceState(listState);
            this.listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state, the track info fields, the spinner request and the title are saved; the
        // dialog scroll offset is stored only while the details dialog shows with a view.
        this.listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        // Written only while a lookup item is set, and onCreate treats its presence as a lookup
        // still pending.
        if (this.trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (this.showingTrackInfo && trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressActionPending);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Looked up in every start because onStop clears it.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        ActivityHooks.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeMode);
        sourceType = PodcastPreferences.getPlayerMode(this);
        // Binds once per start with the START action and player type 3; bindRequested blocks
        // repeated binds until onStop.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent i = new Intent("com.synetix.ssinter.audio.action.START", null, this, AudioService.class);
            i.putExtra("com.synetix.ssinter.extra.PLAYER_TYPE", 3);
            bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only after onStop has cleared the previous one,
        // so none is registered twice.
        if (audioServiceReceiver == null) {
            // The actions listed must match those the receiver tests; an action left out here
            // never reaches it.
            IntentFilter intentFilter = new IntentFilter("com.synetix.ssinter.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.synetix.ssinter.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.synetix.ssinter.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.synetix.ssinter.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.synetix.ssinter.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio133006$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.synetix.ssinter.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.synetix.ssinter.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio133006$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.synetix.ssinter.Radio133006.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.synetix.ssinter.Radio133006.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.synetix.ssinter.Radio133006.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.synetix.ssinter.Radio133006.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.synetix.ssinter.Radio133006.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio133006$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Refreshes title, time and buttons from the service if it is already bound on this
        // playlist.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving.
        if (playlistExpandable && !Radio133006_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        // Unbinding when only a bind was requested covers a connection that has not yet reported;
        // both flags are reset so onStart binds again.
        if (serviceBound || bindRequested) {
            unbindService(playerConnection);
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
        // The cached views are dropped so onStart and the lazy lookups find them again.
        trackTitleView = null;
        seekBar = null;
        // Hides the spinner and drops any queued spinner request.
        hideRefreshProgress();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
