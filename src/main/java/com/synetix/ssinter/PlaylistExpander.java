/*
 * Configured through chained setters, then build() turns each file entry into an AudioItem,
 * matching titles, descriptions and types by index. An expandable entry is replaced by the tracks
 * fetch() parses out of the downloaded PLS or M3U text. A volatile JobState lets another thread
 * cancel. build() checks it before each entry and at the end, so a cancel during a fetch shows
 * only after that fetch returns.
 */
package com.synetix.ssinter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a Playlist from the four track arrays. Each PLAYLIST entry (a .pls or .m3u URL) is
 * fetched and replaced by the tracks it lists, so build() may use the network; it returns null
 * when a fetch fails or the job is cancelled.
 */
public class PlaylistExpander {
    /**
     * Group 1 is the key in any case, group 2 the entry number and group 3 the value. Example:
     * "File2=a.mp3" gives File, 2 and a.mp3.
     */
    private static final Pattern PLS_LINE = Pattern.compile("(?i)(file|title|length)(\\d+)=(.*)");

    private String id;
    private String name;
    private String description;
    private String owner;
    private PlaylistFillMode fillMode;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String[] files = new String[0];
    private String[] titles;
    private String[] descriptions;
    private String[] types;
    /**
     * Volatile so that a cancel() from another thread is seen by the loop in build().
     */
    private volatile JobState state = JobState.PENDING;

    /** Activity side: the tracks come from resource ids through setTracks(Context, ...). */
    public PlaylistExpander(Context context) {
    }

    /** Manager side: expand the playlist with this id and name. */
    public PlaylistExpander(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The playlist name, also its id when none is given and the asset folder of its files. */
    public PlaylistExpander setName(String name) {
        this.name = name;
        return this;
    }

    public PlaylistExpander setDescription(String description) {
        this.description = description;
        return this;
    }

    public PlaylistExpander setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    public PlaylistExpander setFillMode(PlaylistFillMode fillMode) {
        this.fillMode = fillMode;
        return this;
    }

    public PlaylistExpander setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
        return this;
    }

    public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    /**
     * The order is files, titles, descriptions, types, unlike Playlist.isExpandable, which takes
     * types before files.
     */
    public PlaylistExpander setTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
        Resources resources = context.getResources();
        return setTracks(resources.getStringArray(filesRes), resources.getStringArray(titlesRes),
                resources.getStringArray(descriptionsRes), resources.getStringArray(typesRes));
    }

    /** One track per file entry; a missing title, description or type entry is null. */
    public PlaylistExpander setTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // The arrays are kept as given, not copied, and are read only when build() runs.
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.types = types;
        return this;
    }

    public Playlist build() {
        state = JobState.RUNNING;
        Playlist playlist = new Playlist();
        // Id and name each fall back on the other. Example: a null id with name "Jazz" gives id
        // and name both "Jazz".
        playlist.id = (id != null) ? id : name;
        playlist.name = (name != null) ? name : id;
        playlist.description = description;
        playlist.owner = owner;
        playlist.fillMode = fillMode;
        playlist.playlistMode = playlistMode;
        playlist.repeatMode = repeatMode;
        // Creation time; PlaylistStore writes it back unchanged on later saves.
        playlist.timestamp = System.currentTimeMillis();
        for (int i = 0; i < files.length; i++) {
            // Checked before each entry, so a cancel during a fetch takes effect once that fetch
            // returns.
            if (isCancelled()) {
                return null;
            }
            AudioItem item = new AudioItem(files[i], at(titles, i), at(descriptions, i), TrackType.fromId(at(types, i)));
            if (item.getType().isExpandable()) {
                List<AudioItem> entries = fetch(item);
                if (entries == null) {
                    // One failed or empty fetch fails the whole build; no partial playlist is
                    // returned.
                    state = JobState.FAILED;
                    return null;
                }
                playlist.items.addAll(entries);
            } else {
                playlist.items.add(item);
            }
        }
        // Catches a cancel made during the last entry, so a cancelled job never reaches DONE.
        if (isCancelled()) {
            return null;
        }
        state = JobState.DONE;
        return playlist;
    }

    /**
     * A null array or one shorter than i yields null for that entry.
     */
    private static String at(String[] values, int i) {
        return ((values != null) && (i < values.length)) ? values[i] : null;
    }

    /**
     * The tracks listed by the .pls or .m3u document at the entry's URI, as URL tracks (live streams
     * where the listed length is -1) with the entry's description; an entry without a title of its
     * own takes the playlist entry's title.
     */
    private List<AudioItem> fetch(AudioItem entry) {
        try {
            // Parsed first as the base for relative entries. A malformed URI throws
            // MalformedURLException, an IOException, so the fetch returns null.
            URL url = new URL(entry.getUri());
            HttpURLConnection connection = HttpDownloader.openConnection(entry.getUri(), null, null, 30000, 60000);
            String text;
            try {
                // readAll closes the stream, and disconnect runs even when reading fails.
                text = PlaylistStore.readAll(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
            // After leading whitespace, text starting with [playlist] in any case is parsed as
            // PLS; anything else is parsed as M3U.
            boolean pls = text.trim().toLowerCase(Locale.US).startsWith("[playlist]");
            // Insertion order is kept. PLS slots are keyed by entry number, so File1 and Title1
            // fill one slot in either order; M3U slots are keyed by a running count.
            Map<String, String[]> listed = new LinkedHashMap<String, String[]>();
            String title = null;
            String length = null;
            for (String line : text.split("\r?\n")) {
                line = line.trim();
                Matcher m = PLS_LINE.matcher(line);
                // In PLS mode, lines that do not match, such as the header or Version=2, are
                // skipped.
                if (pls && m.matches()) {
                    String[] uriTitleLength = listed.get(m.group(2));
                    if (uriTitleLength == null) {
                        listed.put(m.group(2), uriTitleLength = new String[3]);
                    }
                    String key = m.group(1).toLowerCase(Locale.US);
                    // Slot 0 holds the URI, slot 1 the title and slot 2 the length; a repeated key
                    // overwrites its value.
                    uriTitleLength[key.equals("file") ? 0 : key.equals("title") ? 1 : 2] = m.group(3).trim();
                } else if (!pls && line.startsWith("#EXTINF:")) {
                    // Example: "#EXTINF:-1,Radio One" gives title "Radio One" and length "-1".
                    // Without a comma, Math.max makes the length substring empty instead of
                    // throwing.
                    title = line.substring(line.indexOf(',') + 1).trim();
                    length = line.substring(8, Math.max(8, line.indexOf(','))).trim();
                } else if (!pls && (line.length() > 0) && !line.startsWith("#")) {
                    // The next non-comment line is the track URI. It takes the pending EXTINF
                    // values, which are then reset.
                    listed.put(String.valueOf(listed.size()), new String[] { line, title, length });
                    title = null;
                    length = null;
                }
            }
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (String[] uriTitleLength : listed.values()) {
                // A PLS entry with a title or length but no File line is dropped.
                if (uriTitleLength[0] != null) {
                    // Relative entries resolve against the playlist URL, so "s.mp3" listed in
                    // .../list/a.m3u becomes .../list/s.mp3. Only an exact length of "-1" makes a
                    // STREAM track; any other or missing length makes a URL track.
                    items.add(new AudioItem(new URL(url, uriTitleLength[0]).toString(),
                            TextUtils.isEmpty(uriTitleLength[1]) ? entry.getTitle() : uriTitleLength[1],
                            entry.getDescription(), "-1".equals(uriTitleLength[2]) ? TrackType.STREAM : TrackType.URL));
                }
            }
            // An empty list counts as a failure, so build() marks the job FAILED.
            return items.isEmpty() ? null : items;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Takes effect on a running build() at its next check, and build() then returns null.
     */
    public void cancel() {
        state = JobState.CANCELLED;
    }

    public boolean isCancelled() {
        return state == JobState.CANCELLED;
    }

    public boolean isPending() {
        return state == JobState.PENDING;
    }

    public boolean isRunning() {
        return state == JobState.RUNNING;
    }
}
