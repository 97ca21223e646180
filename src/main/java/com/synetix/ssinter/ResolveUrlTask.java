/*
 * Status lookup for a live stream, given the stream URL as its first argument. doInBackground does
 * all the network work and never throws: every failure becomes StreamMetadata.empty().
 * onPostExecute passes whatever it got straight to the listener.
 */
package com.synetix.ssinter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Looks up a live stream in the background: a .pls or .m3u URL is first resolved to the stream
 * it lists, then the stream server's SHOUTcast v1 status page (/7.html, body
 * "current,status,peak,max,unique,bitrate,song") is read. Any failure reports StreamMetadata.empty().
 */
final class ResolveUrlTask extends MediaTask<String, StreamMetadata> {
    private final MetadataListener listener;

    ResolveUrlTask(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamMetadata doInBackground(String... urls) {
        try {
            String url = urls[0];
            // Only the path's extension counts, lower-cased with Locale.US so that upper-case
            // names match and a query string cannot hide the extension. Example: /List.M3U becomes
            // /list.m3u.
            String path = new URL(url).getPath().toLowerCase(Locale.US);
            if (path.endsWith(".pls") || path.endsWith(".m3u")) {
                url = firstEntry(read(url), path.endsWith(".pls"));
            }
            // Resolving "/7.html" against the stream URL keeps the scheme, host and port but
            // replaces the whole path. Example: a stream at /live on port 8000 is read at /7.html
            // on port 8000.
            return parse(read(new URL(new URL(url), "/7.html").toString()));
        } catch (IOException | RuntimeException e) {
            // The RuntimeException branch also catches a NumberFormatException from parse, so the
            // listener always receives a value.
            return StreamMetadata.empty();
        }
    }

    @Override
    protected void onPostExecute(StreamMetadata metadata) {
        listener.onMetadata(metadata);
    }

    /** The first stream a playlist lists: a .pls "FileN=" value, or an .m3u's first non-comment line. */
    private static String firstEntry(String playlist, boolean pls) throws IOException {
        for (String line : playlist.split("\r?\n")) {
            line = line.trim();
            if (pls) {
                // "File" is matched case-insensitively, and an '=' at index 0 is rejected.
                // Example: "File1 = stream" yields "stream".
                if (line.regionMatches(true, 0, "File", 0, 4) && line.indexOf('=') > 0) {
                    return line.substring(line.indexOf('=') + 1).trim();
                }
            } else if (line.length() > 0 && !line.startsWith("#")) {
                // Blank lines and lines starting with "#" are skipped, so the first real entry is
                // returned.
                return line;
            }
        }
        throw new IOException("no stream in playlist");
    }

    /** The page text without markup, split on the first six commas so the song may hold commas. */
    private static StreamMetadata parse(String page) {
        // Limit 7 keeps everything after the sixth comma in f[6]. Example:
        // "<body>12,1,40,100,9,128,Song, Part 2</body>" gives the song "Song, Part 2".
        String[] f = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        // Fewer than six commas means the page is not a status line, so no figures are trusted.
        if (f.length < 7) {
            return StreamMetadata.empty();
        }
        return new StreamMetadata(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()),
                Integer.parseInt(f[2].trim()), Integer.parseInt(f[3].trim()),
                Integer.parseInt(f[4].trim()), Integer.parseInt(f[5].trim()), f[6].trim());
    }

    private static String read(String spec) throws IOException {
        // SHOUTcast v1 serves the status page only to browsers.
        HttpURLConnection connection = HttpDownloader.openConnection(spec, null, "Mozilla/5.0", 30000, 60000);
        try {
            return PlaylistStore.readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }
}
