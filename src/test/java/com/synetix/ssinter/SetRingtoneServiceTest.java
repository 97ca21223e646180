/*
 * Sends SetRingtoneService the intent a station screen builds to make a bundled track the
 * notification sound, and runs it on the test thread with handleIntent. A provider registered
 * under MediaStore.AUTHORITY answers every insert with row 7. That lets the test check that the
 * default notification URI the service sets ends in 7. The outcome is read from the last broadcast
 * the service sent, either RINGTONE_SET or ERROR.
 */
package com.synetix.ssinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A station screen's "use as notification sound" request, as the service receives it. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private static final String FOLDER = "Radio132989/radio_playlist_516726_554039_132989";
    private static final String PREFIX = "com.synetix.ssinter.SetRingtoneService.";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The host's media store: keeps nothing, numbers inserted rows and calls them audio. */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 7); }
        @Override public String getType(Uri uri) { return "audio/x-wav"; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String where, String[] args) { return 0; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
    }

    @Before
    public void setUp() {
        // Registering under the media store's authority sends the service's media store calls to
        // this provider.
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
    }

    private String run(String file) {
        // Builds a one-track playlist through the same expander the screens use and takes its only
        // item; the descriptions array is null here.
        AudioItem item = new PlaylistExpander(FOLDER, FOLDER).setTracks(new String[] { file },
                new String[] { "Tone" }, null, new String[] { "file" }).build().getItem(0);
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra(PREFIX + "AUDIO_ITEM", item)
                .putExtra(PREFIX + "AUDIO_FOLDER", FOLDER)
                .putExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION);
        // handleIntent runs onHandleIntent on this thread, so the broadcasts already exist when it
        // returns.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast decides the outcome.
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void bundledTrackBecomesTheNotificationSound() {
        assertEquals(PREFIX + "RINGTONE_SET", run("tone_1.wav"));
        // The track is copied into the public notifications folder under its own file name, and
        // the copy's length must be 16044 bytes.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS), "tone_1.wav");
        assertEquals(16044, copy.length());
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        // The default notification sound points at the row the provider numbered 7.
        assertEquals("7", sound.getLastPathSegment());
    }

    @Test
    public void missingAssetAnswersError() {
        assertEquals(PREFIX + "ERROR", run("missing.wav"));
        // On error no notification sound is set.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
    }
}
