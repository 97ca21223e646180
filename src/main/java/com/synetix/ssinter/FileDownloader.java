/*
 * Runs queued single-file HTTP downloads on a background worker and reports each stage as
 * broadcasts keyed by the source URI. onHandleIntent reads the request extras and calls
 * downloadFile. downloadFile resolves the destination, holds a Wi-Fi lock, announces DOWNLOADING,
 * then opens and streams the connection through HttpDownloader with a fresh DownloadCallback. The
 * handler then broadcasts DOWNLOADED, CANCELLED or ERROR. CANCEL intents are examined in
 * onStartCommand on the main thread while the worker may be mid-transfer, so the two threads share
 * sourceUri, cancelled and callback; onDestroy raises the same flags.
 */
package com.synetix.ssinter;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
    /**
     * Written by the worker for each request and read on the main thread to match CANCEL requests,
     * so volatile keeps the latest value visible there.
     */
    private volatile String sourceUri;
    /**
     * Set on the main thread by a matching CANCEL or by onDestroy, and read by the worker once
     * downloadFile returns.
     */
    private volatile boolean cancelled;
    /**
     * Replaced for every transfer; onStartCommand and onDestroy set its cancelled field so the
     * running transfer sees the cancellation.
     */
    DownloadCallback callback;

    public FileDownloader() {
        // IntentService uses this name for its worker thread.
        super("FileDownloader");
    }

    /**
     * Runs on the IntentService worker, one queued intent at a time.
     */
    @Override protected void onHandleIntent(Intent intent) {
        // CANCEL is handled in onStartCommand; queued here it is no download.
        if ("com.synetix.ssinter.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }
        sourceUri = intent.getStringExtra("com.synetix.ssinter.extra.FROM_URI");
        String destination = intent.getStringExtra("com.synetix.ssinter.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.synetix.ssinter.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(
                                                                               "com.synetix.ssinter.extra.UNACCEPTABLE_MIME_TYPES");
        // Defaults to true, so an existing file is replaced unless the caller passes false.
        boolean overwrite = intent.getBooleanExtra("com.synetix.ssinter.extra.OVERWRITE", true);

        // Without both a source and a destination, nothing is fetched and listeners get an ERROR
        // with a localized message.
        if (sourceUri == null || destination == null) {
            broadcastError(sourceUri, getString(R.string.error_invalid_parameters));

        } else {
            File destinationFile = downloadFile(sourceUri, destination, acceptHeader,
                                               unacceptableMimeTypes, overwrite);
            // Checked before the result, so a cancelled request reports CANCELLED even when a file
            // object came back.
            if (cancelled) {
                broadcastCancelled(sourceUri);

            } else if (destinationFile != null) {
                boolean autoplay = intent.getBooleanExtra("com.synetix.ssinter.extra.AUTOPLAY", false);
                broadcastDownloaded(sourceUri, destinationFile.getAbsolutePath(), autoplay);
            }
        }
    }

    /**
     * Download the file at url <code>spec</code> to the path <code>filename</code> and return the 
     * local file created.
     * 
     * @param filename File path (or directory) for where the downloaded file should be saved.
     * @param acceptHeader If not null, will be sent as the <code>Accept</code> HTTP header's value.
     * @param unacceptableMimeTypes If not null, any downloads with these MIME types will be 
     *                              aborted and this method will return null.
     * @return A File pointing to the downloaded file, or null if download failed.
     */
    private File downloadFile(String spec, String filename, String acceptHeader, 
                            Collection unacceptableMimeTypes, boolean overwrite) {

        if (spec == null || filename == null) {
            return null;
        }

        File file = new File(filename);
        if (file.isDirectory()) {
            String destinationFileName = URLUtil.guessFileName(spec, null, null);
            if (destinationFileName == null) {
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
            file = new File(file, destinationFileName);
        }

        // An existing file is returned without any network access and is treated as a successful
        // download.
        if (!overwrite && file.exists()) {
            // Already downloaded.
            return file;
        }

        // Keeps Wi-Fi fully on for the length of the transfer.
        WifiManager.WifiLock wifiLock = 
                ((WifiManager) getSystemService(WIFI_SERVICE)).createWifiLock(
                WifiManager.WIFI_MODE_FULL, "ssinter-FileDownloader");

        try {
            if (wifiLock != null) {
                // Not reference counted, so the single release in finally frees it however often
                // it was acquired.
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }

            // Listeners get the resolved absolute path before any connection is made.
            String fileName = file.getAbsolutePath();
            Intent intent = new Intent();
            intent.setAction("com.synetix.ssinter.FileDownloader.broadcast.DOWNLOADING");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.synetix.ssinter.extra.FROM_URI", spec);
            intent.putExtra("com.synetix.ssinter.extra.TO_PATH", fileName);
            sendBroadcast(intent);

            // Stored in the field so cancellation can reach it; the local copy keeps this transfer
            // bound to this callback.
            callback = new DownloadCallback(this, spec);
            DownloadCallback currentCallback = callback;

            if (spec == null) {
                throw new IllegalArgumentException("spec cannot be null");
            }
            // A null connection skips the transfer but still falls through to return file.
            HttpURLConnection ucon = HttpDownloader.openConnection(spec, acceptHeader, null, 30000, 60000);
            if (ucon != null) {
                if (unacceptableMimeTypes != null && 
                        HttpDownloader.hasUnacceptableContentType(ucon, unacceptableMimeTypes)) {
                    // Raised as FileNotFoundException so it takes the IOException path below: it
                    // is logged, an ERROR carrying this message is broadcast, and null is
                    // returned.
                    throw new FileNotFoundException("Unacceptable content-type.");
                }
                HttpDownloader.downloadToFile(ucon, file, currentCallback);
            }
            return file;

        } catch (IOException e) {
            e.printStackTrace();
            broadcastError(spec, e.getMessage());

        } finally {
            // The lock is released on every exit path; isHeld guards the case where acquire threw.
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
        return null;
    }

    /**
     * Package-visible and final so other code in this package can report bytes done and the total
     * under the PROGRESS action.
     */
    final void broadcastProgress(String fromUri, long progressBytes, long totalBytes) {
        Intent intent = new Intent();
        intent.setAction("com.synetix.ssinter.FileDownloader.broadcast.PROGRESS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.synetix.ssinter.extra.FROM_URI", fromUri);
        intent.putExtra("com.synetix.ssinter.extra.PROGRESS_BYTES", progressBytes);
        intent.putExtra("com.synetix.ssinter.extra.TOTAL_BYTES", totalBytes);
        sendBroadcast(intent);
    }

    private void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction("com.synetix.ssinter.FileDownloader.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.synetix.ssinter.extra.FROM_URI", fromUri);
        intent.putExtra("com.synetix.ssinter.extra.TO_PATH", toPath);
        intent.putExtra("com.synetix.ssinter.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    private void broadcastCancelled(String fromUri) {
        Intent intent = new Intent();
        intent.setAction("com.synetix.ssinter.FileDownloader.broadcast.CANCELLED");
        intent.putExtra("com.synetix.ssinter.extra.FROM_URI", fromUri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    private void broadcastError(String fromUri, String message) {
        Intent intent = new Intent();
        intent.setAction("com.synetix.ssinter.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.synetix.ssinter.extra.FROM_URI", fromUri);
        intent.putExtra("com.synetix.ssinter.extra.ERROR_MESSAGE", message);
        sendBroadcast(intent);
    }

    /**
     * Runs on the main thread as each start intent arrives, so a CANCEL is seen while the worker
     * is still busy.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.synetix.ssinter.FileDownloader.action.CANCEL")) {
                    // See if it's for us.
                    String fromUri = intent.getStringExtra("com.synetix.ssinter.extra.FROM_URI");
                    if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(sourceUri))) {
                        // Flag the download as cancelled, tell listeners and stop the service.
                        cancelled = true;
                        if (callback != null) {
                            callback.cancelled = true;
                        }
                        broadcastCancelled(sourceUri);
                        // Stopping the service leads to onDestroy, which sets the same flags
                        // again.
                        stopSelf();
                    }
                }
            }
        }
        // The CANCEL intent is still queued by the superclass, which is why onHandleIntent returns
        // early for it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Flags any transfer still running on the worker as cancelled before the service goes away.
     */
    @Override public void onDestroy() {
        cancelled = true;
        if (callback != null) {
            callback.cancelled = true;
        }
        super.onDestroy();
    }
}
