/*
 * load() reads a file into a JSONObject and records its creation time. readPlaylist() then turns
 * that document into a Playlist, so it must follow a successful load. save() writes the
 * constructor's playlist, items included, as UTF-8 JSON and replaces the file, so it needs the
 * one-argument constructor. The volatile state and timestamp let another thread watch a job and
 * set CANCELLED.
 */
package com.synetix.ssinter;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One load or one save of a playlist as a JSON file in the app-private files. The document keeps
 * the playlist's creation time as "timestamp", so re-saving a loaded playlist does not make it
 * fresh again.
 */
public class PlaylistStore {
    /** creation time of the loaded playlist, ms */
    public volatile long timestamp;
    /**
     * Public and volatile, so another thread can poll it or set CANCELLED; load() checks it once,
     * after reading the file.
     */
    public volatile JobState state = JobState.PENDING;
    private final Playlist playlist;
    /**
     * Null until load() parses a file; readPlaylist() needs it set.
     */
    private JSONObject document;

    public PlaylistStore() {
        this(null);
    }

    public PlaylistStore(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Read the file; a missing file throws FileNotFoundException, a document that is not a
     * playlist leaves the state FAILED.
     */
    public void load(Context context, String filename) throws IOException {
        state = JobState.RUNNING;
        // readAll closes the stream, even when reading fails.
        String text = readAll(context.openFileInput(filename));
        if (isCancelled()) {
            return;
        }
        try {
            document = new JSONObject(text);
            // A document without "timestamp" takes the file's last-modified time instead.
            timestamp = document.optLong("timestamp", context.getFileStreamPath(filename).lastModified());
            state = JobState.DONE;
        } catch (JSONException e) {
            // The document field keeps its previous value, so readPlaylist() must not follow a
            // FAILED load.
            state = JobState.FAILED;
        }
    }

    /** The playlist of the loaded document. */
    public Playlist readPlaylist(Context context) {
        Playlist p = new Playlist();
        // Keys missing from the document come back as null, matching save(), which leaves null
        // values out.
        p.id = document.optString("id", null);
        p.name = document.optString("name", null);
        p.description = document.optString("description", null);
        p.owner = document.optString("owner", null);
        // Missing modes take these defaults. A stored name that matches no constant makes valueOf
        // throw IllegalArgumentException.
        p.fillMode = PlaylistFillMode.valueOf(document.optString("fillMode", PlaylistFillMode.AUTOMATIC.name()));
        p.playlistMode = PlaylistMode.valueOf(document.optString("playlistMode", PlaylistMode.SEQUENTIAL.name()));
        p.repeatMode = RepeatMode.valueOf(document.optString("repeatMode", RepeatMode.OFF.name()));
        // Restored as stored, with -1 when absent; it is not checked against the item count.
        p.currentIndex = document.optInt("currentIndex", -1);
        p.timestamp = timestamp;
        JSONArray items = document.optJSONArray("items");
        for (int i = 0; (items != null) && (i < items.length()); i++) {
            JSONObject item = items.optJSONObject(i);
            p.items.add(new AudioItem(item.optString("uri", null), item.optString("title", null),
                    item.optString("description", null), TrackType.fromId(item.optString("type", null)),
                    item.optString("album", null), item.optString("artist", null), item.optString("year", null)));
        }
        return p;
    }

    /** Write the playlist given to the constructor to filename. */
    public void save(Context context, String filename) throws IOException {
        state = JobState.RUNNING;
        JSONObject doc = new JSONObject();
        try {
            // org.json's put removes a key whose value is null, so null fields are not written.
            // The version is always 1.
            doc.put("version", 1).put("timestamp", playlist.timestamp).put("id", playlist.getId())
                    .put("name", playlist.getName()).put("description", playlist.getDescription())
                    .put("owner", playlist.getOwner()).put("fillMode", name(playlist.getFillMode()))
                    .put("playlistMode", name(playlist.getPlaylistMode())).put("repeatMode", name(playlist.getRepeatMode()))
                    .put("currentIndex", playlist.getCurrentIndex());
            JSONArray items = new JSONArray();
            for (AudioItem item : playlist.items) {
                items.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
                        .put("description", item.getDescription()).put("type", item.getType().getId())
                        .put("album", item.getAlbum()).put("artist", item.getArtist()).put("year", item.getYear()));
            }
            doc.put("items", items);
        } catch (JSONException e) {
            state = JobState.FAILED;
            // Wrapped so callers handle a single exception type; the state is already FAILED
            // before the throw.
            throw new IOException(e);
        }
        // MODE_PRIVATE replaces any existing file of that name.
        OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            // UTF-8, the same encoding that readAll decodes.
            out.write(doc.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
        state = JobState.DONE;
    }

    private static String name(Enum<?> value) {
        return (value != null) ? value.name() : null;
    }

    /** Read a stream to its end as UTF-8 text and close it. */
    static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public boolean isCancelled() {
        return state == JobState.CANCELLED;
    }

    public boolean isFailed() {
        return state == JobState.FAILED;
    }

    public boolean isPending() {
        return state == JobState.PENDING;
    }

    public boolean isRunning() {
        return state == JobState.RUNNING;
    }
}
