/*
 * Robolectric tests for AudioCacheService and FileDownloader against the StationServer stub. setUp
 * runs AsyncTask work inline and builds a fresh cache service for each test. send delivers an
 * action intent to onStartCommand and then plays out the worker services it started, because
 * Robolectric only records startService calls. Assertions compare ordered broadcast lists, so they
 * check both which events fire and the order they fire in.
 */
package com.synetix.ssinter;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.synetix.ssinter.stubs.StationServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The track cache and the downloader, started with the intents their callers send. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final String EXTRA = "com.synetix.ssinter.extra.";
    private static final String TONE = "http://localhost:8765/audio/cache_test.wav";
    private Application app;
    private AudioCacheService service;

    @BeforeClass
    public static void startServer() {
        // Started once before any test; TONE and the /7.html page are served by it.
        StationServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTask work now runs on the calling thread, so a task finishes within the call that
        // started it and no waiting is needed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        service = Robolectric.buildService(AudioCacheService.class).create().get();
    }

    private void send(String action, String extra, String value) {
        Intent intent = new Intent("com.synetix.ssinter.AudioCache.action." + action, null, app, AudioCacheService.class);
        // Each call uses flags 0 and startId 1.
        service.onStartCommand(intent.putExtra(EXTRA + extra, value), 0, 1);
        runStartedServices();
    }

    /** Runs the services the cache service started, as the system would, and delivers their replies. */
    private void runStartedServices() {
        // Idling first lets work that onStartCommand posted run, so every service it starts is
        // recorded before the queue is drained.
        shadowOf(Looper.getMainLooper()).idle();
        // The loop drains the queue of started services. A service run here may start another,
        // which the next getNextStartedService picks up, so chains of requests complete within one
        // send.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            String name = next.getComponent().getClassName();
            if (name.equals(FileDownloader.class.getName())) {
                Robolectric.buildService(FileDownloader.class, next).create().get().onHandleIntent(next);
            } else if (name.equals(AudioCacheLoader.class.getName())) {
                Robolectric.buildService(AudioCacheLoader.class, next).create().get().onHandleIntent(next);
            } else {
                Robolectric.buildService(AudioCacheSaver.class, next).create().get().onHandleIntent(next);
            }
            // Idling after each service delivers its replies to the cache service before the next
            // one runs.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Broadcasts of one sender: the action's last part, ":STATUS" for status changes. */
    private List<String> broadcasts(String sender) {
        // Example: action "com.synetix.ssinter.AudioCache.broadcast.STATUS_CHANGE" with STATUS
        // "READY" becomes "STATUS_CHANGE:READY". Broadcasts from other senders are skipped.
        List<String> names = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            String prefix = "com.synetix.ssinter." + sender + ".broadcast.";
            if (intent.getAction().startsWith(prefix)) {
                String status = intent.getStringExtra(EXTRA + "STATUS");
                names.add(intent.getAction().substring(prefix.length()) + (status != null ? ":" + status : ""));
            }
        }
        return names;
    }

    private Intent lastBroadcast() {
        // Throws IndexOutOfBoundsException when nothing was broadcast.
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        return all.get(all.size() - 1);
    }

    @Test
    public void downloadsTrackIntoCacheOnceAndDeletesIt() throws Exception {
        // First download: the cache moves through QUEUED, DOWNLOADING and DOWNLOADED, while the
        // downloader reports its own DOWNLOADING, PROGRESS and DOWNLOADED.
        send("DOWNLOAD", "FROM_URI", TONE);
        File file = new File(service.getFilePath(TONE));
        assertEquals(List.of("DOWNLOADING", "PROGRESS", "DOWNLOADED"), broadcasts("FileDownloader"));
        assertEquals(List.of("STATUS_CHANGE:QUEUED", "STATUS_CHANGE:DOWNLOADING", "DOWNLOADING",
                "STATUS_CHANGE:DOWNLOADED", "DOWNLOADED"), broadcasts("AudioCache"));
        // The expected length is the whole body the stub serves for the tone, so nothing was cut
        // off.
        assertEquals(44 + 16000, file.length());
        assertEquals(CacheState.DOWNLOADED, service.getStatus(TONE));

        // Clearing the recorded broadcasts means the next assertions see only the second request.
        shadowOf(app).clearBroadcastIntents();
        send("DOWNLOAD", "FROM_URI", TONE);
        assertEquals(file.getPath(), lastBroadcast().getStringExtra(EXTRA + "TO_PATH"));
        // A cached track is not fetched again: its status becomes READY, and ALREADY_IN_CACHE, the
        // last broadcast, carries the existing path.
        assertEquals(List.of("STATUS_CHANGE:READY", "ALREADY_IN_CACHE"), broadcasts("AudioCache"));

        shadowOf(app).clearBroadcastIntents();
        send("DELETE", "FROM_URI", TONE);
        // DELETE sends only DELETED, with no STATUS_CHANGE, and removes both the file and the
        // cache entry.
        assertEquals(List.of("DELETED"), broadcasts("AudioCache"));
        assertFalse(file.exists());
        assertFalse(service.isInCache(TONE));
    }

    @Test
    public void refusedContentTypeGivesError() {
        // A non-audio page from the stub is refused, and the error text arrives in the FILE extra
        // of the last broadcast.
        String page = "http://localhost:8765/7.html";
        send("DOWNLOAD", "FROM_URI", page);
        assertEquals("Unacceptable content-type.", lastBroadcast().getStringExtra(EXTRA + "FILE"));
        assertEquals(List.of("STATUS_CHANGE:QUEUED", "STATUS_CHANGE:DOWNLOADING", "DOWNLOADING",
                "STATUS_CHANGE:ERROR", "ERROR"), broadcasts("AudioCache"));
        // No partial file is left behind after the refusal.
        assertFalse(new File(service.getFilePath(page)).exists());
    }

    @Test
    public void cacheFilesSaveLoadAndSwitch() {
        send("LOAD_CACHE", "FILENAME", "Radio132989_cache.dat"); // not written yet: an empty cache
        service.setPlayable(TONE, true);
        // Marks the tone playable and READY, so the saved file holds one entry.
        service.setProgressWithStatus(TONE, 1500, CacheState.READY);
        send("SAVE_CACHE", "FILENAME", "Radio132989_cache.dat");
        // switchCache saves the current file and loads the new one, which shows up as the second
        // SAVED and the following LOADED. The new cache does not know TONE.
        service.switchCache("Radio132992_cache.dat");
        runStartedServices();
        assertEquals(CacheState.NONE, service.getStatus(TONE));
        // Loading the first file again brings TONE back as READY, the state it was saved with.
        send("LOAD_CACHE", "FILENAME", "Radio132989_cache.dat");
        assertEquals(List.of("LOADED", "STATUS_CHANGE:READY", "SAVED", "SAVED", "LOADED", "LOADED"),
                broadcasts("AudioCache"));
        assertEquals(CacheState.READY, service.getStatus(TONE));
        assertTrue(service.isInCache(TONE));
    }

    private Intent download(String uri, File to) {
        return new Intent(app, FileDownloader.class).putExtra(EXTRA + "FROM_URI", uri)
                .putExtra(EXTRA + "TO_PATH", to.getPath());
    }

    @Test
    public void downloaderCancelStopsRunningDownload() throws Exception {
        // started signals that the first half has been sent, and release holds back the second
        // half so the cancel lands mid-transfer.
        CountDownLatch started = new CountDownLatch(1), release = new CountDownLatch(1);
        // Port 0 picks a free port, which is read back below to build the URI.
        HttpServer slow = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        slow.createContext("/slow.wav", ex -> {
            ex.getResponseHeaders().set("Content-Type", "audio/wav");
            // The declared length is twice the chunk, so after the first chunk the client keeps
            // waiting for more data.
            ex.sendResponseHeaders(200, 2 * 16384);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(new byte[16384]);
                out.flush();
                started.countDown();
                // The five-second limit ends the handler even if release is never counted down.
                release.await(5, SECONDS);
                out.write(new byte[16384]);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        slow.start();
        String uri = "http://localhost:" + slow.getAddress().getPort() + "/slow.wav";
        File file = new File(app.getCacheDir(), "slow.wav");
        FileDownloader downloader = Robolectric.buildService(FileDownloader.class).create().get();
        // onHandleIntent blocks on the slow body, so it runs on its own thread while the test
        // sends CANCEL.
        Thread running = new Thread(() -> downloader.onHandleIntent(download(uri, file)));
        running.start();
        assertTrue(started.await(5, SECONDS));
        // CANCEL for the same FROM_URI goes through onStartCommand while the download thread is
        // still reading.
        downloader.onStartCommand(new Intent("com.synetix.ssinter.FileDownloader.action.CANCEL", null, app,
                FileDownloader.class).putExtra(EXTRA + "FROM_URI", uri), 0, 2);
        release.countDown();
        running.join(5000);
        slow.stop(0);
        // After DOWNLOADING come two CANCELLED broadcasts and neither PROGRESS nor DOWNLOADED, and
        // the partial file is removed.
        assertEquals(List.of("DOWNLOADING", "CANCELLED", "CANCELLED"), broadcasts("FileDownloader"));
        assertFalse(file.exists());
    }

    @Test
    public void downloaderKeepsExistingFileWithoutOverwrite() throws Exception {
        File file = new File(app.getCacheDir(), "cache_test.wav");
        // Three bytes are placed where the download would land.
        Files.write(file.toPath(), new byte[] { 1, 2, 3 });
        // a folder as TO_PATH: the file is named after the address
        Robolectric.buildService(FileDownloader.class).create().get()
                .onHandleIntent(download(TONE, app.getCacheDir()).putExtra(EXTRA + "OVERWRITE", false));
        // With OVERWRITE false the existing file counts as downloaded: no DOWNLOADING is sent, its
        // path is reported, and the three bytes stay.
        assertEquals(List.of("DOWNLOADED"), broadcasts("FileDownloader"));
        assertEquals(file.getPath(), lastBroadcast().getStringExtra(EXTRA + "TO_PATH"));
        assertEquals(3, file.length());
    }

    @Test
    public void downloaderWithoutPathGivesError() {
        // FROM_URI without TO_PATH is rejected with a single ERROR broadcast.
        Robolectric.buildService(FileDownloader.class).create().get()
                .onHandleIntent(new Intent(app, FileDownloader.class).putExtra(EXTRA + "FROM_URI", TONE));
        assertEquals("Invalid parameters", lastBroadcast().getStringExtra(EXTRA + "ERROR_MESSAGE"));
        assertEquals(List.of("ERROR"), broadcasts("FileDownloader"));
    }
}
