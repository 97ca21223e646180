/*
 * Plays one playlist item at a time with a single MediaPlayer that is rebuilt for every track.
 * Commands arrive either as start intents or as direct calls through the binder. playItem loads an
 * asset or a remote uri and prepares it asynchronously, onPrepared starts playback, and
 * onCompletion moves along the playlist or stops. Every state change goes through setState, which
 * updates the playlist, broadcasts STATE_CHANGED and runs the one-second position ticker only
 * while Playing; a failure ends in stop and then an ERROR broadcast.
 */
package com.synetix.ssinter;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the items of the playlist it is given with the platform MediaPlayer. It is started with
 * the play, pause, stop, previous and next actions and bound (any action) through a
 * ServiceBinder. Every state change is broadcast as STATE_CHANGED with the state's name.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String ACTION_PLAY = "com.synetix.ssinter.audio.action.PLAY";
    private static final String ACTION_PAUSE = "com.synetix.ssinter.audio.action.PAUSE";
    private static final String ACTION_STOP = "com.synetix.ssinter.audio.action.STOP";
    private static final String ACTION_PREVIOUS = "com.synetix.ssinter.audio.action.PREVIOUS";
    private static final String ACTION_NEXT = "com.synetix.ssinter.audio.action.NEXT";
    private static final String EXTRA_TRACK_INDEX = "com.synetix.ssinter.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.synetix.ssinter.extra.PLAYER_TYPE";
    private static final String BROADCAST = "com.synetix.ssinter.broadcast.";
    private static final String EXTRA = "com.synetix.ssinter.extra.";

    /**
     * Returned for every bind, so all clients talk to this one instance.
     */
    private final ServiceBinder binder = new ServiceBinder(this);
    private MediaPlayer player;
    private Playlist playlist;
    private AudioItem currentItem;
    private PlayerState state = PlayerState.Stopped;
    /**
     * Echoed in every STATE_CHANGED broadcast; it keeps the value from the last start intent that
     * carried one.
     */
    private int playerType;
    // Cleared by setAutoAdvance(false) for the track that plays next; set again when it ends or is stopped.
    private boolean autoAdvance = true;
    private Object clientTag;
    /**
     * Created when the service is built, so the ticker runs on the service's main thread.
     */
    private final Handler handler = new Handler();
    // Sends POSITION_CHANGED once a second while playing.
    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            // The ticker ends itself by not posting again once playback leaves Playing.
            if (state == PlayerState.Playing) {
                broadcastPosition(getPosition());
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one with no action, does nothing.
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return START_NOT_STICKY;
        }
        // When the extra is missing, the previous value is kept.
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        if (ACTION_PLAY.equals(action)) {
            play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_PREVIOUS.equals(action)) {
            // Previous and next act only when the playlist actually moved; otherwise the current
            // track keeps playing.
            if (playlist != null && playlist.previous()) {
                playItem(playlist.getCurrentItem());
            }
        } else if (ACTION_NEXT.equals(action)) {
            // MANUAL marks a user skip, unlike the AUTOMATIC step that onCompletion takes.
            if (playlist != null && playlist.next(NavigationType.MANUAL)) {
                playItem(playlist.getCurrentItem());
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pending ticks are removed before the player is released, so none runs against a
        // destroyed service.
        handler.removeCallbacks(positionTicker);
        releasePlayer();
        super.onDestroy();
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Marks the player state on the playlist, so its list can show the playing row. */
    public void syncPlaylist() {
        if (playlist != null) {
            playlist.setPlayerState(state);
        }
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public boolean hasCurrentTrack() {
        return currentItem != null;
    }

    public PlayerState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean isPaused() {
        return state == PlayerState.Paused;
    }

    public boolean isStopped() {
        return state == PlayerState.Stopped;
    }

    public boolean isActive() {
        return state != PlayerState.Stopped;
    }

    /** True when the current item comes from the network rather than the app's assets. */
    public boolean isStreaming() {
        // Any non-FILE item counts as streaming here, whether or not it is cached.
        return currentItem != null && !currentItem.isAsset();
    }

    public String getNowPlayingText() {
        if (currentItem == null) {
            return "";
        }
        String title = currentItem.getTitle();
        // Falls back to the uri when the title is null or empty.
        return title != null && title.length() > 0 ? title : currentItem.getUri();
    }

    /** Milliseconds into the current track, or -1 when there is none ready. */
    public int getPosition() {
        // Preparing is excluded because the player has no position before onPrepared.
        if (player != null && (state == PlayerState.Playing || state == PlayerState.Paused)) {
            return player.getCurrentPosition();
        }
        return -1;
    }

    public PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    public void setAutoAdvance(boolean autoAdvance) {
        this.autoAdvance = autoAdvance;
    }

    /** Restarts the current track from its beginning. */
    public void resetPosition() {
        // Ignored while Preparing or Stopped.
        if (player != null && (state == PlayerState.Playing || state == PlayerState.Paused)) {
            player.seekTo(0);
            broadcastPosition(0);
        }
    }

    private void broadcastPosition(int position) {
        Intent intent = broadcastIntent("POSITION_CHANGED");
        intent.putExtra(EXTRA + "SEEK_POSITION", position);
        sendBroadcast(intent);
    }

    public void setClientTag(Object tag) {
        clientTag = tag;
    }

    /** -1 resumes or plays the playlist's current track, or its first one when it has none. */
    private void play(int index) {
        if (playlist == null) {
            return;
        }
        if (index == -1) {
            // Example: a current index of 3 plays item 3; a playlist whose current index is -1
            // starts at 0.
            index = playlist.getCurrentIndex() != -1 ? playlist.getCurrentIndex() : 0;
        }
        AudioItem item = playlist.getItem(index);
        if (item == null) {
            // A null item leaves the current index and playback untouched.
            return;
        }
        // The current index is set before playback starts, so previous and next step from this
        // track.
        playlist.setCurrentIndex(index);
        // Example: the same track while Paused resumes where it was; the same track while Playing
        // or Preparing does nothing; a different track, or the same one after a stop, starts from
        // the beginning.
        boolean same = AudioItem.isSame(item, currentItem);
        if (same && state == PlayerState.Paused) {
            player.start();
            setState(PlayerState.Playing);
        } else if (!same || state == PlayerState.Stopped) {
            playItem(item);
        }
    }

    private void playItem(AudioItem item) {
        // Only one MediaPlayer exists at a time; the old one is released before the new track is
        // set up.
        releasePlayer();
        currentItem = item;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                String folder = playlist.getFolder();
                // Example: folder "tracks" and uri "a.mp3" open the asset tracks/a.mp3; an empty
                // or null folder opens the uri itself.
                String path = folder == null || folder.length() == 0 ? item.getUri()
                        : folder + "/" + item.getUri();
                AssetFileDescriptor fd = getAssets().openFd(path);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // The player keeps its own handle to the data, so the descriptor can be closed as
                // soon as setDataSource returns.
                fd.close();
            } else {
                player.setDataSource(item.getUri());
            }
            // The state change and both broadcasts go out before prepareAsync, so listeners hear
            // of the new track before onPrepared can fire.
            setState(PlayerState.Preparing);
            sendBroadcast(broadcastIntent("TRACK_CHANGED"));
            Intent text = broadcastIntent("NOW_PLAYING_TEXT_CHANGED");
            text.putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText());
            sendBroadcast(text);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // The message is built before fail calls stop, which clears currentItem, so it still
            // names the track.
            fail("Unable to play " + getNowPlayingText() + ": " + e.getMessage());
        }
    }

    private void pause() {
        // Pause in any other state is ignored.
        if (state == PlayerState.Playing) {
            player.pause();
            setState(PlayerState.Paused);
        }
    }

    private void stop() {
        releasePlayer();
        currentItem = null;
        // Resetting the flag here means a setAutoAdvance(false) never outlasts the track it was
        // meant for.
        autoAdvance = true;
        setState(PlayerState.Stopped);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(PlayerState.Playing);
    }

    /** Moves on by the playlist's shuffle and repeat modes, unless auto-advance was turned off. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // The flag is read and then reset, so turning auto-advance off covers only the track that
        // has just ended.
        boolean advance = autoAdvance;
        autoAdvance = true;
        // When the playlist gives no next track, the service stops and broadcasts Stopped.
        if (advance && playlist != null && playlist.next(NavigationType.AUTOMATIC)) {
            playItem(playlist.getCurrentItem());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail("Unable to play " + getNowPlayingText() + " (" + what + ", " + extra + ")");
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and move on to the next track.
        return true;
    }

    private void fail(String message) {
        stop();
        broadcastError(message);
    }

    private void broadcastError(String message) {
        Intent intent = broadcastIntent("ERROR");
        intent.putExtra(EXTRA + "ERROR_MESSAGE", message);
        sendBroadcast(intent);
    }

    private void setState(PlayerState newState) {
        state = newState;
        // The playlist is updated before the broadcast, so receivers that read it see the new
        // state.
        syncPlaylist();
        Intent intent = broadcastIntent("STATE_CHANGED");
        intent.putExtra(EXTRA + "STATE", newState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        sendBroadcast(intent);
        // Pending ticks are always cleared first, so at most one ticker is pending; the first tick
        // comes one second after playback starts.
        handler.removeCallbacks(positionTicker);
        if (newState == PlayerState.Playing) {
            handler.postDelayed(positionTicker, 1000);
        }
    }

    private Intent broadcastIntent(String name) {
        Intent intent = new Intent(BROADCAST + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            // Nulling the field lets getPosition and resetPosition see that no player exists.
            player = null;
        }
    }
}
