/*
 * An immutable description of one playlist track, compared by uri, title and type, and carried
 * through saved state and to other components as a Parcelable. The type decides how the track is
 * handled: FILE is a bundled asset, URL is a remote file that can be cached, and other types are
 * remote but never cached.
 */
package com.synetix.ssinter;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a Playlist: its URI (asset name, file URL or stream URL), title, description and
 * type. Parcelable, as it travels in the saved-state bundle and to SetRingtoneService.
 */
public class AudioItem implements Parcelable {
    private final String uri;
    private final String title;
    private final String description;
    /**
     * Must not be null, because writeToParcel writes its name.
     */
    private final TrackType type;
    private final String album;
    private final String artist;
    private final String year;

    /**
     * Album, artist and year are optional tags, which the short constructor leaves null.
     */
    AudioItem(String uri, String title, String description, TrackType type, String album, String artist, String year) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
        this.album = album;
        this.artist = artist;
        this.year = year;
    }

    AudioItem(String uri, String title, String description, TrackType type) {
        this(uri, title, description, type, null, null, null);
    }

    /** A placeholder that is the same as no real item. */
    public static AudioItem empty() {
        // Its null uri makes isSame false against every item, itself included, so it never matches
        // the current track.
        return new AudioItem(null, null, null, TrackType.FILE);
    }

    /** Same track: equal URI, title and type; false if either is null. */
    public static boolean isSame(AudioItem a, AudioItem b) {
        // Description, album, artist and year are ignored, so a retagged item with the same uri,
        // title and type still counts as the same; two null titles count as equal.
        return (a != null) && (b != null) && (a.uri != null) && a.uri.equals(b.uri)
                && TextUtils.equals(a.title, b.title) && (a.type == b.type);
    }

    public boolean isSameAs(AudioItem other) {
        return isSame(this, other);
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getYear() {
        return year;
    }

    public TrackType getType() {
        return type;
    }

    /** Bundled in the playlist's asset folder. */
    public boolean isAsset() {
        // Only FILE counts; AudioService opens these from the app's assets, under the playlist
        // folder, instead of a network source.
        return type == TrackType.FILE;
    }

    /** A remote item, whose URI is worth showing in shared text. */
    public boolean showsUri() {
        return !isAsset();
    }

    /** A remote file that may be downloaded to the cache. */
    public boolean isCacheable() {
        // Only URL qualifies; other non-FILE types are remote but never cached.
        return type == TrackType.URL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Must stay in the order createFromParcel reads; null strings come back as null.
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type.name());
        out.writeString(album);
        out.writeString(artist);
        out.writeString(year);
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates arguments from left to right, so the reads follow the write order; an
            // unknown type name throws IllegalArgumentException.
            return new AudioItem(in.readString(), in.readString(), in.readString(), TrackType.valueOf(in.readString()),
                    in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
