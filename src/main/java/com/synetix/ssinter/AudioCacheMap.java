/*
 * A map from track uri to CacheItem that can be used from several threads, because every public
 * accessor locks on the map. A lookup of an absent uri returns a fresh empty item that is not
 * stored, while every setter creates and stores the item through item(). A status change reaches
 * the single listener only when the state really differs. The stream pair (write/read) and the
 * Parcel pair use the same field order, and a change to one must be made in all four.
 */
package com.synetix.ssinter;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache items by track uri. It travels between AudioCacheService and its loader and saver as a
 * Parcelable and is stored in a cache file (item count, then uri, path, state name, playable flag
 * and progress per item). Sync tasks call it from background threads, hence the locking.
 */
public class AudioCacheMap implements CacheStore, Parcelable {
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /** Directory of the cached files, set by AudioCacheService.onCreate. */
    static String directory = "";

    private final Map<String, CacheItem> items = new HashMap<>();
    private CacheListener listener;

    public AudioCacheMap() {
    }

    /**
     * Takes no lock itself: its callers either hold the lock or, as in read and createFromParcel,
     * own a map that no other thread can reach yet.
     */
    private CacheItem item(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    @Override
    public synchronized boolean containsItem(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        // The empty item is not stored, so containsItem stays false after this lookup.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public String getCacheDirectory() {
        return directory;
    }

    @Override
    public synchronized String getFilePath(String uri) {
        return getItem(uri).filePath;
    }

    @Override
    public String getFinalPath(String uri) {
        // The file name is the uri's hashCode in unsigned hex, an underscore, then the name
        // URLUtil guesses from the uri; a hashCode of -1 gives the prefix ffffffff_. Two uris with
        // the same hash and the same guessed name map to one path.
        return new File(directory, Integer.toHexString(uri.hashCode()) + "_"
                + URLUtil.guessFileName(uri, null, null)).getAbsolutePath();
    }

    // The download is written where the item stays, so no move follows it.
    @Override
    public String getTempPath(String uri) {
        return getFinalPath(uri);
    }

    @Override
    public synchronized CacheState getStatus(String uri) {
        return getItem(uri).state;
    }

    @Override
    public synchronized boolean isInCache(String uri) {
        // This reports the playable flag, not presence: an item that exists but was never marked
        // playable returns false here while containsItem returns true.
        return getItem(uri).playable;
    }

    @Override
    public synchronized void setFilePath(String uri, String path) {
        item(uri).filePath = path;
    }

    @Override
    public synchronized void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void setPlayable(String uri, boolean playable) {
        item(uri).playable = playable;
    }

    @Override
    public synchronized void setProgress(String uri, int progress) {
        item(uri).progress = progress;
    }

    @Override
    public synchronized void setProgressWithStatus(String uri, int progress, CacheState status) {
        // Progress is stored first, so a listener woken by the status change already finds the new
        // progress; the lock is reentrant, so the nested synchronized calls do not block.
        setProgress(uri, progress);
        setStatus(uri, status);
    }

    @Override
    public synchronized void setStatus(String uri, CacheState status) {
        CacheItem item = item(uri);
        // Setting the same state twice notifies only once; a new item starts at NONE, so setting
        // NONE on it notifies nobody.
        if (item.state != status) {
            item.state = status;
            if (listener != null) {
                listener.onStatusChanged(uri, status);
            }
        }
    }

    /**
     * writeUTF throws a UTFDataFormatException, which is an IOException, for a string longer than
     * 65535 encoded bytes.
     */
    synchronized void write(DataOutputStream out) throws IOException {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.filePath);
            out.writeUTF(item.state.name());
            out.writeBoolean(item.playable);
            out.writeInt(item.progress);
        }
    }

    static AudioCacheMap read(DataInputStream in) throws IOException {
        AudioCacheMap map = new AudioCacheMap();
        // A zero or negative count gives an empty map; a uri that appears twice lands on one item,
        // and the later fields win.
        for (int count = in.readInt(); count > 0; count--) {
            CacheItem item = map.item(in.readUTF());
            item.filePath = in.readUTF();
            // An unknown name throws IllegalArgumentException, which AudioCacheLoader reports as
            // ERROR.
            item.state = CacheState.valueOf(in.readUTF());
            item.playable = in.readBoolean();
            item.progress = in.readInt();
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        // The listener is not written, so a map rebuilt from a Parcel has none until setListener
        // is called.
        dest.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            dest.writeString(entry.getKey());
            dest.writeString(item.filePath);
            dest.writeString(item.state.name());
            // 1 stands for true; createFromParcel reads any nonzero value as true.
            dest.writeInt(item.playable ? 1 : 0);
            dest.writeInt(item.progress);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel source) {
            AudioCacheMap map = new AudioCacheMap();
            for (int count = source.readInt(); count > 0; count--) {
                CacheItem item = map.item(source.readString());
                item.filePath = source.readString();
                item.state = CacheState.valueOf(source.readString());
                item.playable = source.readInt() != 0;
                item.progress = source.readInt();
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
