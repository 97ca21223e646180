/*
 * An Android service that owns the audio cache map and serves CacheStore calls by passing each one
 * to cacheMap, with defaults when there is no map. It does not do downloads, saves or loads
 * itself. It starts the FileDownloader, AudioCacheSaver and AudioCacheLoader services, and their
 * results come back as broadcasts to three receivers registered in onCreate. Those receivers
 * update the package-private fields here (cacheMap, loadedFilename, the loading and saving flags
 * and names, pendingFilename) and announce the outcome under AudioCache actions. switchCache uses
 * pendingFilename to chain a save of the loaded file and then a load of the new one. onDestroy
 * unregisters the receivers, saves, and sets the map to null.
 */
package com.synetix.ssinter;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service
		implements CacheStore
{
    /**
     * Each receiver is null until onCreate registers it and becomes null again in onDestroy; the
     * null checks keep each one from being registered twice.
     */
    private AudioCacheService$FileDownloaderReceiver  downloaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;

    /**
     * Set only when a LOADED result is accepted. An empty value means nothing has been loaded, so
     * switchCache loads directly without saving first and onDestroy skips its save.
     */
    String loadedFilename = "";
    boolean loading;
    /**
     * This is null until onCreate sets it to "". Comparisons are always written as
     * filename.equals(loadingFilename), so null is handled. The receivers use it to accept only
     * the current load's result.
     */
    String loadingFilename;
    boolean saving;
    /**
     * Name of the save in progress. saveCache refuses a second save with the same name, and the
     * saver receiver accepts only results for this name.
     */
    String savingFilename;
    /**
     * The file to load once the current save ends. It is set by switchCache and used by the saver
     * receiver. An empty string means no switch is waiting.
     */
    String pendingFilename = "";
    CacheListener listener;
    private final Handler handler = new Handler();
    /**
     * Replaced by the loader receiver on LOADED and set to null in onDestroy, which is why every
     * method below checks for null first.
     */
    CacheStore cacheMap = new AudioCacheMap();

    @Override
    public final boolean containsItem(final String uri) {
        return this.cacheMap != null && this.cacheMap.containsItem(uri);
    }

    @Override
    public final CacheItem getItem(final String uri) {
        CacheItem item;
        if (this.cacheMap != null) {
            item = this.cacheMap.getItem(uri);
        }
        else {
            item = CacheItem.empty();
        }
        return item;
    }

    @Override
    public final String getCacheDirectory() {
        String cacheDirectory = "";
        if (this.cacheMap != null) {
            cacheDirectory = this.cacheMap.getCacheDirectory();
        }
        return cacheDirectory;
    }

    @Override
    public final String getFilePath(final String uri) {
        String filePath = "";
        if (this.cacheMap != null) {
            filePath = this.cacheMap.getFilePath(uri);
        }
        return filePath;
    }

    @Override
    public final String getFinalPath(final String uri) {
        String finalPath = "";
        if (this.cacheMap != null) {
            finalPath = this.cacheMap.getFinalPath(uri);
        }
        return finalPath;
    }

    @Override
    public final CacheState getStatus(final String uri) {
        CacheState cacheState;
        if (this.cacheMap != null) {
            cacheState = this.cacheMap.getStatus(uri);
        }
        else {
            cacheState = CacheState.NONE;
        }
        return cacheState;
    }

    @Override
    public final String getTempPath(final String uri) {
        String tempPath = "";
        if (this.cacheMap != null) {
            tempPath = this.cacheMap.getTempPath(uri);
        }
        return tempPath;
    }

    @Override
    public final boolean isInCache(final String uri) {
        return this.cacheMap != null && this.cacheMap.isInCache(uri);
    }

    @Override
    public final void setFilePath(final String uri, final String path) {
        if (this.cacheMap != null) {
            this.cacheMap.setFilePath(uri, path);
        }
    }

    @Override
    public final void setListener(final CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final void setPlayable(final String uri, final boolean playable) {
        if (this.cacheMap != null) {
            this.cacheMap.setPlayable(uri, playable);
        }
    }

    @Override
    public final void setProgress(final String uri, final int progress) {
        if (this.cacheMap != null) {
            this.cacheMap.setProgress(uri, progress);
        }
    }

    @Override
    public final void setProgressWithStatus(final String uri, final int progress, final CacheState cacheState) {
        if (this.cacheMap != null) {
            this.cacheMap.setProgressWithStatus(uri, progress, cacheState);
        }
    }

    @Override
    public final void setStatus(final String uri, final CacheState cacheState) {
        if (this.cacheMap != null) {
            this.cacheMap.setStatus(uri, cacheState);
        }
    }

    /**
     * A cancel request is sent only when the item's status is DOWNLOADING; items in QUEUED or any
     * other state are left alone. The outcome comes back as a CANCELLED broadcast, which sets the
     * item's status.
     */
    public final void cancelDownload(final String uri) {
        if (this.cacheMap != null && uri != null && uri.length() > 0) {
            final CacheState status = this.cacheMap.getStatus(uri);
            if (status != CacheState.QUEUED) {
                if (status == CacheState.DOWNLOADING) {
                    final Intent intent = new Intent("com.synetix.ssinter.FileDownloader.action.CANCEL", null, this.getApplicationContext(), FileDownloader.class);
                    intent.putExtra("com.synetix.ssinter.extra.FROM_URI", uri);
                    this.startService(intent);
                }
            }
        }
    }

    /**
     * Returns true once the request is accepted: there is a map, the URI is non-empty,
     * NetworkState.isOnline() holds and the item is in the cache. It returns true even when the
     * stored path is empty and nothing is done. An existing file is deleted in the background
     * through FileDeleteTask. A missing one just has its item reset to not playable and READY.
     */
    public final boolean deleteCachedFile(final String uri) {
        boolean accepted = false;
        if (this.cacheMap != null && uri != null && uri.length() > 0 && NetworkState.isOnline() && this.cacheMap.isInCache(uri)) {
            accepted = true;
            final String filePath = this.cacheMap.getFilePath(uri);
            if (filePath != null && filePath.length() > 0) {
                if (new File(filePath).exists()) {
                    new FileDeleteTask(new CachedFileDeleteCallback(this, uri, filePath)).execute(filePath);
                }
                else {
                    this.cacheMap.setPlayable(uri, false);
                    this.cacheMap.setStatus(uri, CacheState.READY);
                }
            }
        }
        return accepted;
    }

    /**
     * Returns true when the file is already cached or a download was started. It returns false for
     * a null or empty URI, no map, or being offline.
     */
    public final boolean downloadAudio(final String uri, final boolean overwrite, final boolean autoplay) {
        boolean started = false;
        if (this.cacheMap != null && uri != null && uri.length() > 0) {
            // Without overwrite, an item in the cache whose file still exists is set READY and
            // announced as ALREADY_IN_CACHE; no network is needed. If the file is gone, the code
            // falls through to a new download.
            if (!overwrite && this.cacheMap.isInCache(uri)) {
                final String filePath = this.cacheMap.getFilePath(uri);
                if (new File(filePath).exists()) {
                    this.cacheMap.setStatus(uri, CacheState.READY);
                    final Intent intent = new Intent();
                    intent.setAction("com.synetix.ssinter.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.synetix.ssinter.extra.FROM_URI", uri);
                    intent.putExtra("com.synetix.ssinter.extra.TO_PATH", filePath);
                    intent.putExtra("com.synetix.ssinter.extra.AUTOPLAY", autoplay);
                    this.sendBroadcast(intent);
                    return true;
                }
            }
            if (NetworkState.isOnline()) {
                this.cacheMap.setStatus(uri, CacheState.QUEUED);
                // Makes sure the cache directory exists before the downloader writes into it; the
                // result of mkdirs is not checked.
                new File(this.cacheMap.getCacheDirectory()).mkdirs();
                // The item's file path must point at its temp path before the next lines read it
                // into TO_PATH.
                this.cacheMap.setFilePath(uri, this.cacheMap.getTempPath(uri));
                final Intent downloadIntent = new Intent(this, FileDownloader.class);
                downloadIntent.putExtra("com.synetix.ssinter.extra.FROM_URI", uri);
                downloadIntent.putExtra("com.synetix.ssinter.extra.TO_PATH", this.cacheMap.getFilePath(uri));
                downloadIntent.putExtra("com.synetix.ssinter.extra.ACCEPT_HEADER", "audio/*");
                downloadIntent.putExtra("com.synetix.ssinter.extra.AUTOPLAY", autoplay);
                // The downloader always gets OVERWRITE false; the overwrite parameter only decides
                // whether the cache check above is skipped.
                downloadIntent.putExtra("com.synetix.ssinter.extra.OVERWRITE", false);
                final ArrayList<String> list = new ArrayList<>();
                list.add("text/html");
                downloadIntent.putStringArrayListExtra("com.synetix.ssinter.extra.UNACCEPTABLE_MIME_TYPES", list);
                this.startService(downloadIntent);
                started = true;
            }
        }
        return started;
    }

    final void broadcastDeleted(final String uri, final String path) {
        final Intent intent = new Intent();
        intent.setAction("com.synetix.ssinter.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.synetix.ssinter.extra.FROM_URI", uri);
        intent.putExtra("com.synetix.ssinter.extra.TO_PATH", path);
        this.sendBroadcast(intent);
    }

    /**
     * Every broadcast method here adds CATEGORY_DEFAULT, matching the category the receivers in
     * onCreate filter on.
     */
    final void broadcastDownloaded(final String uri, final String path, final boolean autoplay) {
        final Intent intent = new Intent();
        intent.setAction("com.synetix.ssinter.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.synetix.ssinter.extra.FROM_URI", uri);
        intent.putExtra("com.synetix.ssinter.extra.TO_PATH", path);
        intent.putExtra("com.synetix.ssinter.extra.AUTOPLAY", autoplay);
        this.sendBroadcast(intent);
    }

    final void broadcastDownloading(final String uri, final String path) {
        final Intent intent = new Intent();
        intent.setAction("com.synetix.ssinter.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.synetix.ssinter.extra.FROM_URI", uri);
        intent.putExtra("com.synetix.ssinter.extra.TO_PATH", path);
        this.sendBroadcast(intent);
    }

    /**
     * Whatever string is passed in is sent in the FILE extra; the downloader receiver passes an
     * error message here.
     */
    final void broadcastError(final String file) {
        final Intent intent = new Intent();
        intent.setAction("com.synetix.ssinter.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.synetix.ssinter.extra.FILE", file);
        this.sendBroadcast(intent);
    }

    final void broadcastErrorMessage(final String file, final String errorMessage) {
        final Intent intent = new Intent();
        intent.setAction("com.synetix.ssinter.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.synetix.ssinter.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.synetix.ssinter.extra.FILE", file);
        this.sendBroadcast(intent);
    }

    /**
     * Uses the same ERROR action as broadcastError, with an empty FILE, so listeners cannot tell
     * which file failed.
     */
    final void broadcastFailure() {
        final Intent intent = new Intent();
        intent.setAction("com.synetix.ssinter.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.synetix.ssinter.extra.FILE", "");
        this.sendBroadcast(intent);
    }

    /**
     * The state is sent as its enum name, for example "DOWNLOADING", so receivers must turn it
     * back with valueOf.
     */
    final void broadcastStatusChange(final String file, final CacheState cacheState) {
        final Intent intent = new Intent();
        intent.setAction("com.synetix.ssinter.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.synetix.ssinter.extra.STATUS", cacheState.name());
        intent.putExtra("com.synetix.ssinter.extra.FILE", file);
        this.sendBroadcast(intent);
    }

    final void broadcastCancelled(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.synetix.ssinter.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.synetix.ssinter.extra.FILENAME", filename);
        this.sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // A new binder is created for each bind.
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate() {
        // The network checks and the map's file paths need the app, which exists from here on.
        NetworkState.context = this.getApplicationContext();
        AudioCacheMap.directory = new File(this.getCacheDir(), "audio").getAbsolutePath();
        // A map that is the shared AudioCacheMap.EMPTY instance is replaced with a new map of its
        // own.
        if (this.cacheMap == null || this.cacheMap == AudioCacheMap.EMPTY) {
            this.cacheMap = new AudioCacheMap();
        }
        // The listener is set on whatever map exists now; a map loaded later gets its own listener
        // from the loader receiver.
        this.cacheMap.setListener(new ServiceCacheListener(this));
        if (this.downloaderReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.synetix.ssinter.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.synetix.ssinter.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.synetix.ssinter.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.synetix.ssinter.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (this.downloaderReceiver != null) {
                this.registerAppReceiver(this.downloaderReceiver, intentFilter);
            }
        }
        if (this.saverReceiver == null) {
            final IntentFilter saverFilter = new IntentFilter();
            saverFilter.addAction("com.synetix.ssinter.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.synetix.ssinter.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.synetix.ssinter.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (this.saverReceiver != null) {
                this.registerAppReceiver(this.saverReceiver, saverFilter);
                // The saving state is reset only when the receiver is first registered, so a save
                // never starts out looking busy.
                this.saving = false;
                this.savingFilename = "";
            }
        }
        if (this.loaderReceiver == null) {
            final IntentFilter loaderFilter = new IntentFilter();
            loaderFilter.addAction("com.synetix.ssinter.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.synetix.ssinter.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.synetix.ssinter.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (this.loaderReceiver != null) {
                this.registerAppReceiver(this.loaderReceiver, loaderFilter);
                this.loading = false;
                this.loadingFilename = "";
            }
        }
    }

    /**
     * From Android 13 (TIRAMISU) the RECEIVER_NOT_EXPORTED flag stops other apps from sending to
     * these receivers; older versions have no overload that takes the flag.
     */
    private void registerAppReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            this.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // The receivers are removed first, so no late result can change the state while the
        // service shuts down.
        if (this.downloaderReceiver != null) {
            this.unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }
        if (this.saverReceiver != null) {
            this.unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;
            this.saving = false;
            this.savingFilename = "";
        }
        if (this.loaderReceiver != null) {
            this.unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;
            this.loading = false;
            this.loadingFilename = "";
        }
        // savingFilename was just reset to "", so a save of the same file that is still running
        // does not block this save. The result of this save is never handled here, because the
        // saver receiver is already gone. This must run before cacheMap is set to null, since
        // saveCache does nothing without a map.
        this.saveCache(this.loadedFilename);
        if (this.cacheMap != null) {
            this.cacheMap.setListener(null);
        }
        this.cacheMap = null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // START does nothing beyond starting the service, and SET_ITEM is ignored. Both save and
        // load fall back to "com.synetix.ssinter_cache.dat" when FILENAME is missing or empty.
        final String action = intent.getAction();
        if (!action.equals("com.synetix.ssinter.AudioCache.action.START")) {
            if (action.equals("com.synetix.ssinter.AudioCache.action.SAVE_CACHE")) {
                String filename = intent.getStringExtra("com.synetix.ssinter.extra.FILENAME");
                if (filename == null || filename.length() == 0) {
                    filename = "com.synetix.ssinter_cache.dat";
                }
                this.saveCache(filename);
            }
            else if (action.equals("com.synetix.ssinter.AudioCache.action.LOAD_CACHE")) {
                String filename = intent.getStringExtra("com.synetix.ssinter.extra.FILENAME");
                if (filename == null || filename.length() == 0) {
                    filename = "com.synetix.ssinter_cache.dat";
                }
                this.loadCache(filename);
            }
            else if (!action.equals("com.synetix.ssinter.AudioCache.action.SET_ITEM")) {
                if (action.equals("com.synetix.ssinter.AudioCache.action.DOWNLOAD")) {
                    // The result of downloadAudio is ignored; a request made while offline is
                    // simply dropped.
                    this.downloadAudio(intent.getStringExtra("com.synetix.ssinter.extra.FROM_URI"), intent.getBooleanExtra("com.synetix.ssinter.extra.OVERWRITE", false), intent.getBooleanExtra("com.synetix.ssinter.extra.AUTOPLAY", false));
                }
                else if (action.equals("com.synetix.ssinter.AudioCache.action.DELETE")) {
                    this.deleteCachedFile(intent.getStringExtra("com.synetix.ssinter.extra.FROM_URI"));
                }
            }
        }
        // START_NOT_STICKY means the system will not restart the service after killing it.
        return START_NOT_STICKY;
    }

    final void loadCache(final String filename) {
        // Does nothing if the name is empty, there is no map, or a load of that same name is
        // already running. A load of a different name replaces the current one, and results for
        // the earlier name are then ignored.
        if (filename != null && filename.length() > 0 && this.cacheMap != null && !filename.equals(this.loadingFilename)) {
            final Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.synetix.ssinter.extra.FILENAME", filename);
            // The loading state is set before the loader is started, so its result always finds
            // loadingFilename already equal to this name.
            this.loading = true;
            this.loadingFilename = filename;
            this.startService(intent);
            // A load started here for the pending name satisfies the switch, so the saver receiver
            // will not start it a second time.
            if (filename.equals(this.pendingFilename)) {
                this.pendingFilename = "";
            }
        }
    }

    final void broadcastSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.synetix.ssinter.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.synetix.ssinter.extra.FILENAME", filename);
        this.sendBroadcast(intent);
    }

    final void broadcastLoaded(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.synetix.ssinter.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.synetix.ssinter.extra.FILENAME", filename);
        this.sendBroadcast(intent);
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        // Returning true makes the system call onRebind when a client binds again after all
        // clients had unbound.
        return true;
    }

    private void saveCache(final String filename) {
        // Does nothing if the name is empty, there is no map, or a save under that name is already
        // running.
        if (filename != null && filename.length() > 0 && this.cacheMap != null && !filename.equals(this.savingFilename)) {
            final Intent intent = new Intent(this, AudioCacheSaver.class);
            // The map is sent to the saver as a parcelable, so cacheMap must really be an
            // AudioCacheMap for this cast to work.
            intent.putExtra("com.synetix.ssinter.extra.AUDIO_CACHE", (AudioCacheMap)this.cacheMap);
            intent.putExtra("com.synetix.ssinter.extra.FILENAME", filename);
            this.saving = true;
            this.savingFilename = filename;
            this.startService(intent);
        }
    }

    // Saves the current cache first; the saver receiver loads the pending file once saving ends.
    public final void switchCache(final String pendingFilename) {
        if (pendingFilename != null && pendingFilename.length() > 0) {
            // With nothing loaded there is nothing to save, so the new file is loaded straight
            // away.
            if (this.loadedFilename == null || this.loadedFilename.length() == 0) {
                this.loadCache(pendingFilename);
            }
            else if (!pendingFilename.equals(this.loadedFilename)) {
                // With "a.dat" loaded, switchCache("b.dat") stores "b.dat" and saves "a.dat"; the
                // load of "b.dat" starts when the save ends, fails or is cancelled.
                this.pendingFilename = pendingFilename;
                this.saveCache(this.loadedFilename);
            }
            else {
                // Switching to the file that is already loaded only drops any switch that was
                // waiting.
                this.pendingFilename = "";
            }
        }
    }
}
