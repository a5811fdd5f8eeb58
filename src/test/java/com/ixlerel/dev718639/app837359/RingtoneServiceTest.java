/*
 * Drives SetRingtoneService directly under Robolectric. The helper starts it with an asset
 * AudioItem, a folder and a ringtone type, then collects the local broadcasts it answers with. On
 * success the service inserts a MediaStore row, writes the asset's bytes into that row's stream
 * and makes the row the default sound of the given type. An asset that cannot be read answers with
 * ERROR only.
 */
package com.ixlerel.dev718639.app837359;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RingtoneServiceTest {
	/**
	 * The extra keys and both answer actions share this prefix.
	 */
	private static final String PREFIX = "com.ixlerel.dev718639.app837359.SetRingtoneService.";

	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the service as the screen does and returns the actions it answered with. */
	private List<String> setSound(String asset, int type) {
		final List<String> answers = new ArrayList<>();
		// Only the two answer actions are registered, so the returned list holds exactly the
		// service's answers, in the order they were delivered.
		IntentFilter filter = new IntentFilter(PREFIX + "RINGTONE_SET");
		filter.addAction(PREFIX + "ERROR");
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				answers.add(intent.getAction());
			}
		}, filter);
		Intent intent = new Intent(app, SetRingtoneService.class)
				.putExtra(PREFIX + "AUDIO_ITEM", new AudioItem(asset, "One", "", AudioItem.TrackType.ASSET))
				.putExtra(PREFIX + "AUDIO_FOLDER", "audio")
				.putExtra(PREFIX + "RINGTONE_TYPE", type);
		// onHandleIntent is called directly on the created service, so the work runs on the test
		// thread. Idling the main looper afterwards delivers the broadcasts that
		// LocalBroadcastManager queued.
		SetRingtoneService service = Robolectric.buildService(SetRingtoneService.class, intent).create().get();
		service.onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
		return answers;
	}

	@Test
	public void anAssetBecomesTheDefaultRingtone() throws Exception {
		// The host's MediaStore: where the content of the first row it adds goes.
		Uri row = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1);
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		// With the stream registered, the shadow resolver sends writes to that row's URI into
		// copy, so the written bytes can be compared with the asset.
		shadowOf(app.getContentResolver()).registerOutputStream(row, copy);

		List<String> answers = setSound("track1.wav", RingtoneManager.TYPE_RINGTONE);

		assertEquals(Arrays.asList(PREFIX + "RINGTONE_SET"), answers);
		// The first insert is the ringtone's row, and its values carry the Ringtones path, the
		// asset's file name and IS_RINGTONE.
		ContentValues values = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals("Ringtones", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
		assertEquals("track1.wav", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
		assertTrue(values.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
		InputStream asset = app.getAssets().open("audio/track1.wav");
		// The buffer is sized from the copy: reading exactly that many bytes and then hitting end
		// of stream shows both have the same length before their bytes are compared.
		byte[] original = new byte[copy.size()];
		assertEquals(original.length, asset.read(original));
		assertEquals(-1, asset.read());
		assertArrayEquals(original, copy.toByteArray());
		// The default ringtone must be the very row the service inserted and wrote.
		assertEquals(row, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void anItemThatCannotBeReadAnswersWithAnError() {
		// There is no missing.wav asset, so the read fails and the service answers with ERROR
		// alone, never RINGTONE_SET.
		List<String> answers = setSound("missing.wav", RingtoneManager.TYPE_ALARM);

		assertEquals(Arrays.asList(PREFIX + "ERROR"), answers);
	}
}
