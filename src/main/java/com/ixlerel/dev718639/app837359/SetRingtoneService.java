/*
 * Handles one intent at a time on the IntentService worker thread. It reads the track, folder and
 * ringtone type extras, picks the matching public folder, adds a MediaStore row, copies the
 * track's bytes into it, and then makes that row the default sound. The action of the reply
 * broadcast starts as ERROR and switches to RINGTONE_SET only after the default has been set.
 */
package com.ixlerel.dev718639.app837359;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a track to the shared Ringtones, Notifications or Alarms folder through the MediaStore
 * (before Android 10 as a file that the MediaStore then lists) and makes it the default sound of the given RingtoneManager type. Answers with the
 * local broadcast RINGTONE_SET, or ERROR when it cannot.
 */
public class SetRingtoneService extends IntentService {

	private static final String PREFIX = "com.ixlerel.dev718639.app837359.SetRingtoneService.";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
		String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
		// When the type is missing it falls back to ringtone, so the folder, the IS_ flags and the
		// default that gets set all follow TYPE_RINGTONE.
		int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		String result = PREFIX + "ERROR";
		try {
			String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
					: type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
					: Environment.DIRECTORY_RINGTONES;
			// The copy keeps the last path segment of the source as its name, so a URI ending in
			// "/tones/bell.mp3" is stored as bell.mp3.
			String name = Uri.parse(item.uri).getLastPathSegment();
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, item.title);
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			File file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
			Uri collection;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
				collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			}
			else {
				// Before Q the file is written directly, so its folder must exist first, and the
				// DATA column then points the row at that file.
				file.getParentFile().mkdirs();
				values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
				collection = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
			}
			// The source is opened before the MediaStore insert, so a track that cannot be opened
			// leaves no row behind.
			InputStream in = item.isAsset()
					? getAssets().open(folder == null || folder.isEmpty() ? item.uri : folder + "/" + item.uri)
					: new URL(item.uri).openStream();
			Uri uri = null;
			try {
				uri = getContentResolver().insert(collection, values);
				if (uri == null) {
					throw new IOException("MediaStore refused " + name);
				}
				// From Q on, the bytes go into the row through the content resolver; before Q they
				// go into the file that the DATA column names.
				OutputStream out = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? getContentResolver().openOutputStream(uri) : new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1; ) {
						out.write(buffer, 0, n);
					}
				}
				finally {
					// Closing in finally releases the output even when the copy throws.
					out.close();
				}
			}
			finally {
				in.close();
			}
			// This is reached only after the copy has finished, so the default never points at a
			// partly written row.
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
			result = PREFIX + "RINGTONE_SET";
		}
		catch (IOException | SecurityException e) {
			// Failures are only logged here; the ERROR broadcast below is what tells the caller.
			e.printStackTrace();
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(result));
	}
}
