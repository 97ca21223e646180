/*
 * Runs one ringtone request per intent. onHandleIntent reads the item, asset folder and type
 * extras. copyTrack writes the file, addToMediaStore registers it and returns a content URI, and
 * RingtoneManager points the chosen default at that URI. Any IOException or RuntimeException along
 * the way becomes an ERROR broadcast instead of RINGTONE_SET, so each request gets exactly one
 * reply.
 */
package com.synetix.ssinter;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes a track the default ringtone, notification or alarm sound: copies it (bundled asset or
 * remote file) to the matching public folder of external storage, adds it to the media store and
 * sets it with RingtoneManager. Replies RINGTONE_SET or ERROR (with ERROR_MESSAGE).
 */
public class SetRingtoneService extends IntentService {
    private static final String PREFIX = "com.synetix.ssinter.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // Types other than notification and alarm go to the ringtones folder, but IS_RINGTONE is
        // true only for TYPE_RINGTONE.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        Intent reply;
        try {
            // A missing AUDIO_ITEM fails with a NullPointerException in copyTrack, which is caught
            // below and reported as ERROR.
            Uri uri = addToMediaStore(copyTrack(item, folder, type), item.getTitle(), type);
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            reply = new Intent(PREFIX + "RINGTONE_SET");
        } catch (IOException | RuntimeException e) {
            reply = new Intent(PREFIX + "ERROR");
            // String.valueOf turns a null message into "null", so the extra is never null.
            reply.putExtra("com.synetix.ssinter.extra.ERROR_MESSAGE", String.valueOf(e.getMessage()));
        }
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(reply);
    }

    private File copyTrack(AudioItem item, String folder, int type) throws IOException {
        String uri = item.getUri();
        String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : Environment.DIRECTORY_RINGTONES;
        File dir = Environment.getExternalStoragePublicDirectory(directory);
        dir.mkdirs();
        // The file is named after the URI's last path segment, and a URI without '/' is used
        // whole. Example: "songs/bell.mp3" gives bell.mp3, overwriting an earlier copy of that
        // name.
        File file = new File(dir, uri.substring(uri.lastIndexOf('/') + 1));
        // Assets are opened under the folder when one is given: uri "bell.mp3" with folder "tones"
        // opens "tones/bell.mp3". A null or empty folder opens the uri as it stands.
        InputStream in = item.isAsset()
                ? getAssets().open(folder == null || folder.length() == 0 ? uri : folder + "/" + uri)
                : new URL(uri).openStream();
        try {
            // If the output file cannot be opened, the outer finally still closes the input
            // stream.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                // Copies in 8192-byte chunks until read returns -1.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return file;
    }

    private Uri addToMediaStore(File file, String title, int type) throws IOException {
        String path = file.getAbsolutePath();
        Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title != null && title.length() > 0 ? title : file.getName());
        // The MIME type is guessed from the file extension alone and is null for an extension the
        // guesser does not know.
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        // A row left from an earlier copy of the same file is replaced.
        getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
        // insert returns null when the provider refuses the row; that becomes an IOException and
        // so an ERROR reply.
        Uri uri = getContentResolver().insert(table, values);
        if (uri == null) {
            throw new IOException("Media store refused " + path);
        }
        return uri;
    }
}
