/*
 * Links one running download to its FileDownloader. The download reports its bytes through
 * onProgress, which becomes a PROGRESS broadcast. cancelled is volatile because another thread may
 * set it while the download is checking it.
 */
package com.synetix.ssinter;

/**
 * Links one running download to its FileDownloader: the downloader sets cancelled to stop it, and
 * progress goes out as the downloader's PROGRESS broadcast.
 */
public class DownloadCallback {
    private final FileDownloader downloader;
    private final String uri;
    volatile boolean cancelled;

    public DownloadCallback(FileDownloader downloader, String uri) {
        this.downloader = downloader;
        this.uri = uri;
    }

    void onProgress(long bytes, long total) {
        downloader.broadcastProgress(uri, bytes, total);
    }
}
