/*
 * Runs ResolveUrlTask's background step directly against two local HTTP servers on free ports. One
 * answers a .pls and an .m3u playlist that name the stream, and the other serves the stream's
 * 7.html status page. The task follows either playlist to the stream, reads the status line of
 * comma-separated numbers and returns StreamMetadata. The page field lets the stream server answer
 * differently within one test.
 */
package com.synetix.ssinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ResolveUrlTask against two loopback servers: one serves the playlists, the other the stream's 7.html. */
@RunWith(RobolectricTestRunner.class)
public class ResolveUrlTaskTest {
    /**
     * volatile because the server's handler thread reads it while the test thread changes it.
     */
    private volatile String page;

    /**
     * A path mapped to null gets a 404 with no body; any other path gets a 200 with the UTF-8
     * text. A length of -1 tells HttpServer that no body follows.
     */
    private static HttpServer serve(Function<String, String> body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", ex -> {
            String text = body.apply(ex.getRequestURI().getPath());
            byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(text == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    @Test
    public void followsPlaylistToStreamStatusPage() throws Exception {
        HttpServer stream = serve(path -> path.equals("/7.html") ? page : null);
        String streamUrl = "http://localhost:" + stream.getAddress().getPort() + "/stream";
        HttpServer lists = serve(path -> path.equals("/radio.pls")
                ? "[playlist]\nNumberOfEntries=1\nFile1=" + streamUrl + "\nTitle1=Radio\nVersion=2\n"
                : path.equals("/radio.m3u") ? "#EXTM3U\n#EXTINF:-1,Radio\n" + streamUrl + "\n" : null);
        String listsUrl = "http://localhost:" + lists.getAddress().getPort();
        try {
            page = "<html><head><meta http-equiv=\"Pragma\" content=\"no-cache\"></head>"
                    + "<body>3,1,7,32,2,128,Artist - Song, Part 2, Live</body></html>";
            StreamMetadata m = new ResolveUrlTask(null).doInBackground(listsUrl + "/radio.pls");
            assertEquals("Artist - Song, Part 2, Live", m.getSongTitle());
            assertEquals(3, m.getCurrentListeners());
            assertEquals(1, m.getStatus());
            assertEquals(7, m.getPeakListeners());
            assertEquals(32, m.getMaxListeners());
            assertEquals(2, m.getUniqueListeners());
            assertEquals(128, m.getBitrate());
            // The .m3u route reaches the same status page.
            assertEquals(7, new ResolveUrlTask(null).doInBackground(listsUrl + "/radio.m3u").getPeakListeners());

            // A page without the comma fields gives the shared empty instance, which is checked by
            // identity.
            page = "<html><body>Server is down</body></html>";
            assertSame(StreamMetadata.empty(), new ResolveUrlTask(null).doInBackground(streamUrl));
        } finally {
            stream.stop(0);
            lists.stop(0);
        }
        // Once both servers have stopped, a failed connection also gives that same empty instance.
        assertSame(StreamMetadata.empty(), new ResolveUrlTask(null).doInBackground(streamUrl));
    }
}
