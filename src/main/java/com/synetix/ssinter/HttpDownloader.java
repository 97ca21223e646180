/*
 * Static helpers around HttpURLConnection. openConnection prepares a request without connecting,
 * hasUnacceptableContentType tests the response's media type against a collection, and
 * downloadToFile copies the body to a file. The connection is made lazily, when getContentType or
 * getInputStream is first called, so request headers belong in openConnection. downloadToFile
 * always disconnects and never leaves a partial file.
 */
package com.synetix.ssinter;

import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

/**
 * HTTP fetches for FileDownloader, ResolveUrlTask and PlaylistExpander.
 */
public class HttpDownloader {
    /** Progress goes out at most this often, and once at the end. */
    private static final long PROGRESS_INTERVAL_MS = 500;

    public static HttpURLConnection openConnection(String url, String acceptHeader, String userAgent,
                                                   int connectTimeout, int readTimeout) throws IOException {
        // A URL whose scheme gives a connection other than HttpURLConnection (https gives a
        // subclass) is rejected. Both timeouts are in milliseconds.
        URLConnection connection = new URL(url).openConnection();
        if (!(connection instanceof HttpURLConnection)) {
            throw new IOException("Not an HTTP url: " + url);
        }
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (acceptHeader != null) {
            connection.setRequestProperty("Accept", acceptHeader);
        }
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        return (HttpURLConnection) connection;
    }

    public static boolean hasUnacceptableContentType(HttpURLConnection connection, Collection mimeTypes) {
        String contentType = connection.getContentType();
        if (contentType == null) {
            return false;
        }
        // Parameters and case are dropped before the lookup, so "Audio/MPEG; charset=x" becomes
        // "audio/mpeg". A response with no Content-Type never counts as unacceptable.
        int end = contentType.indexOf(';');
        if (end >= 0) {
            contentType = contentType.substring(0, end);
        }
        return mimeTypes.contains(contentType.trim().toLowerCase(Locale.US));
    }

    /**
     * Streams the response to file, reporting progress to the callback. A cancelled or failed
     * transfer leaves no file behind.
     */
    public static void downloadToFile(HttpURLConnection connection, File file, DownloadCallback callback) throws IOException {
        // This is -1 when the server sends no usable length, and it is passed to the callback
        // unchanged.
        long total = connection.getContentLength();
        long bytes = 0;
        long reported = SystemClock.uptimeMillis();
        boolean complete = false;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[16384];
            int count;
            // The cancelled flag is tested before every read, so a cancel stops the copy within
            // one 16 KiB buffer and the method returns without throwing.
            while (!callback.cancelled && (count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                bytes += count;
                if (SystemClock.uptimeMillis() - reported >= PROGRESS_INTERVAL_MS) {
                    reported = SystemClock.uptimeMillis();
                    callback.onProgress(bytes, total);
                }
            }
            // A cancel or an exception leaves complete false, so the finally deletes the file. The
            // final progress report follows only a full copy.
            complete = !callback.cancelled;
        } finally {
            connection.disconnect();
            if (!complete) {
                file.delete();
            }
        }
        if (complete) {
            callback.onProgress(bytes, total);
        }
    }
}
