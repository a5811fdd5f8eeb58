/*
 * Holds AudioItems in a list with a current index that advance() and previous() move by the repeat
 * and shuffle modes, while shuffle() reorders around the current track. Playlist.Builder assembles
 * a list from parallel string arrays and expands remote .m3u playlists over HTTP; PlaylistLoader
 * writes a list's metadata and tracks to a JSON file and reads them back into a new Playlist. Both
 * helpers keep volatile state so another thread can cancel a run and poll its progress. The
 * shuffle random source is static and shared by every playlist.
 */
package com.ixlerel.dev718639.app837359;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

/**
 * An ordered list of tracks with a current index, the repeat and shuffle modes that move it, and
 * the metadata a playlist file keeps. Playlists of the same id are the same list.
 */
public class Playlist {

	public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

	public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

	public enum PlaylistSource { AUTOMATIC }

	public enum AdvanceReason { MANUAL, TRACK_ENDED }

	private static Random random = new Random();

	public String id;
	public String title;
	public String description;
	public String artwork;
	public String author;
	public String copyright;
	/** Assets of the list live under this folder of the app's assets. */
	public String folder = "audio";
	/** More metadata, which playlist managers carry over to an expanded list. */
	public String genre;
	public String format;
	public String type;
	public Bundle extras;
	public int flags;
	public long lastModified;
	/** The screen that shows this list. */
	public String className;
	public PlaylistSource source;
	public RepeatMode repeatMode = RepeatMode.OFF;
	public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;
	private final List<AudioItem> items = new ArrayList<>();
	/**
	 * -1 means no current track; setCurrentIndex does not check its argument, and getItem and
	 * getCurrentItem return null for any index outside the list.
	 */
	private int currentIndex = -1;

	/** Starts a new shuffle sequence. */
	public static void reset() {
		random = new Random();
	}

	/** True when a track type of the arrays is a remote playlist, which only expansion lists. */
	public static boolean isExpandable(Context context, int typesRes, int filesRes) {
		String[] types = context.getResources().getStringArray(typesRes);
		String[] files = context.getResources().getStringArray(filesRes);
		// Only pairs present in both arrays are looked at; the files array only limits the count.
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (AudioItem.TrackType.fromToken(types[i]) == AudioItem.TrackType.PLAYLIST) {
				return true;
			}
		}
		return false;
	}

	public int size() {
		return items.size();
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	public String getUri(int index) {
		return isValidIndex(index) ? items.get(index).uri : null;
	}

	public int currentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public boolean isCurrentTrack(int index) {
		return index != -1 && index == currentIndex;
	}

	public int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			// The first track for which isSameTrack holds wins; duplicates further on are never
			// found.
			if (items.get(i).isSameTrack(item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOf(String uri) {
		for (int i = 0; i < items.size(); i++) {
			// TextUtils.equals treats two nulls as equal, so a null uri finds the first track
			// whose uri is null.
			if (TextUtils.equals(items.get(i).uri, uri)) {
				return i;
			}
		}
		return -1;
	}

	public boolean isSameAs(Playlist other) {
		// Two playlists with null ids count as the same, as TextUtils.equals is true for two
		// nulls.
		return other != null && TextUtils.equals(id, other.id);
	}

	public boolean hasSameOrderAs(Playlist other) {
		if (other == null || other.size() != size()) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!items.get(i).isSameTrack(other.items.get(i))) {
				return false;
			}
		}
		return true;
	}

	public boolean matches(Playlist other) {
		// && binds tighter than ||, so this reads: the same object, or the same id, track order
		// and current index.
		return this == other || isSameAs(other) && hasSameOrderAs(other) && currentIndex == other.currentIndex;
	}

	/** Shuffles the tracks around the current one, which keeps its index. */
	public void shuffle() {
		AudioItem current = getCurrentItem();
		// Example: with current index 2 holding C, if the shuffle puts C at 0, the swap moves it
		// back to 2 and the track from 2 to 0; with no current track nothing is swapped.
		Collections.shuffle(items, random);
		if (current != null) {
			Collections.swap(items, items.indexOf(current), currentIndex);
		}
	}

	/**
	 * Moves to the next track. A track that ended is played again under ONE_TRACK; past the last
	 * track ALL_TRACKS starts over (in a new order when shuffling), an ended track leaves no current
	 * track and a manual step stays on the last one.
	 */
	public void advance(AdvanceReason reason) {
		if (items.isEmpty()) {
			currentIndex = -1;
		}
		else if (reason != AdvanceReason.TRACK_ENDED || repeatMode != RepeatMode.ONE_TRACK || currentIndex == -1) {
			if (currentIndex + 1 < items.size()) {
				currentIndex++;
			}
			else if (repeatMode == RepeatMode.ALL_TRACKS) {
				if (shuffleMode == ShuffleMode.SHUFFLE) {
					// shuffle() keeps the current track at its old index, the last, so the track
					// just played does not open the new round.
					shuffle();
				}
				currentIndex = 0;
			}
			else if (reason == AdvanceReason.TRACK_ENDED) {
				currentIndex = -1;
			}
		}
	}

	/** Moves to the previous track; before the first one ALL_TRACKS goes to the last. */
	public void previous() {
		if (currentIndex > 0) {
			currentIndex--;
		}
		else if (!items.isEmpty()) {
			// From index 0, or from -1, OFF and ONE_TRACK land on the first track; an empty list
			// leaves the index unchanged.
			currentIndex = repeatMode == RepeatMode.ALL_TRACKS ? items.size() - 1 : 0;
		}
	}

	/**
	 * Builds a playlist from the four track arrays (files, titles, descriptions, track types) of a
	 * screen's resources or of a playlist manager. build() fetches each remote playlist and lists
	 * its entries as tracks; cancel() from another thread stops it.
	 */
	public static class Builder {
		public String id;
		public String title;
		public String description;
		public String artwork;
		public String author;
		public String copyright;
		public String folder = "audio";
		public String genre;
		public String format;
		public String type;
		public Bundle extras;
		public int flags;
		public long lastModified;
		public String className;
		public PlaylistSource source = PlaylistSource.AUTOMATIC;
		public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		public RepeatMode repeatMode = RepeatMode.OFF;
		/**
		 * Each entry is {file, title, description, track type token}, in the order added.
		 */
		private final List<String[]> tracks = new ArrayList<>();
		/**
		 * Volatile so that a thread calling cancel or polling isRunning and isPending sees the
		 * build thread's changes.
		 */
		private volatile boolean running;
		private volatile boolean finished;
		private volatile boolean cancelled;

		public Builder(Context context) {
		}

		public Builder(String id, String title) {
			this.id = id;
			this.title = title;
		}

		public Builder withResources(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
			return addTracks(
					context.getResources().getStringArray(filesRes),
					context.getResources().getStringArray(titlesRes),
					context.getResources().getStringArray(descriptionsRes),
					context.getResources().getStringArray(typesRes));
		}

		public Builder addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
			// Stops at the shorter of files and trackTypes; a missing title or description becomes
			// "". Example: three files, two types and one title give two tracks, the second with
			// an empty title.
			for (int i = 0; i < files.length && i < trackTypes.length; i++) {
				tracks.add(new String[] {
						files[i], i < titles.length ? titles[i] : "", i < descriptions.length ? descriptions[i] : "", trackTypes[i] });
			}
			return this;
		}

		/** Returns null when cancelled or when a remote playlist cannot be read. */
		public Playlist build() {
			// A builder cancelled before it starts returns at once, without being marked running
			// or finished.
			if (cancelled) {
				return null;
			}
			running = true;
			try {
				Playlist playlist = new Playlist();
				playlist.id = id;
				playlist.title = title;
				playlist.description = description;
				playlist.artwork = artwork;
				playlist.author = author;
				playlist.copyright = copyright;
				playlist.folder = folder;
				playlist.genre = genre;
				playlist.format = format;
				playlist.type = type;
				playlist.extras = extras;
				playlist.flags = flags;
				playlist.lastModified = lastModified;
				playlist.className = className;
				playlist.source = source;
				playlist.shuffleMode = shuffleMode;
				playlist.repeatMode = repeatMode;
				for (String[] track : tracks) {
					AudioItem.TrackType type = AudioItem.TrackType.fromToken(track[3]);
					if (type == AudioItem.TrackType.PLAYLIST) {
						expand(track[0], track[1], track[2], playlist.items);
					}
					else {
						playlist.items.add(new AudioItem(track[0], track[1], track[2], type));
					}
					// Checked after each track, so a cancel during a slow remote playlist discards
					// everything built so far.
					if (cancelled) {
						return null;
					}
				}
				return playlist;
			}
			catch (IOException e) {
				return null;
			}
			finally {
				// Set in finally, so after any outcome, an IOException included, the builder is
				// neither running nor pending.
				running = false;
				finished = true;
			}
		}

		/** Lists the entries of a remote .m3u; an entry without a known length is live. */
		private void expand(String url, String title, String description, List<AudioItem> items) throws IOException {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				// Read in chunks, so that a cancel stops a slow download at the next one.
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; !cancelled && (n = in.read(buffer)) != -1; ) {
					body.write(buffer, 0, n);
				}
				// Keyed by entry number, so an #EXTINF line and the path line after it fill the
				// same entry, and the entries come back in file order.
				TreeMap<Integer, String[]> entries = new TreeMap<>();
				int next = 0;
				for (String line : body.toString("UTF-8").split("\n")) {
					line = line.trim();
					if (line.regionMatches(true, 0, "#EXTINF:", 0, 8)) {
						int comma = line.indexOf(',');
						// The text after "#EXTINF:" up to the comma is the length and the rest the
						// title; without a comma the whole rest is the length and the title is
						// null.
						entry(entries, next)[2] = comma < 0 ? line.substring(8) : line.substring(8, comma);
						entry(entries, next)[1] = comma < 0 ? null : line.substring(comma + 1).trim();
					}
					else if (line.length() > 0 && !line.startsWith("#")) {
						// A path line completes the current entry and moves on, so the next
						// #EXTINF describes the following path.
						entry(entries, next++)[0] = line;
					}
				}
				for (String[] entry : entries.values()) {
					// An #EXTINF with no path after it leaves a null path and is skipped.
					if (entry[0] != null) {
						items.add(new AudioItem(new URL(connection.getURL(), entry[0]).toString(),
								TextUtils.isEmpty(entry[1]) ? title : entry[1], description,
								length(entry[2]) > 0 ? AudioItem.TrackType.REMOTE : AudioItem.TrackType.LIVE));
					}
				}
			}
			finally {
				connection.disconnect();
			}
		}

		private static String[] entry(TreeMap<Integer, String[]> entries, int key) {
			if (!entries.containsKey(key)) {
				entries.put(key, new String[3]);
			}
			return entries.get(key);
		}

		private static int length(String seconds) {
			try {
				// Anything that does not parse as an int gives -1; that, 0 and negatives all make
				// the entry LIVE.
				return Integer.parseInt(seconds.trim());
			}
			catch (RuntimeException e) {
				return -1;
			}
		}

		public void cancel() {
			cancelled = true;
		}

		public boolean isCancelled() {
			return cancelled;
		}

		public boolean isRunning() {
			return running;
		}

		public boolean isPending() {
			return !running && !finished && !cancelled;
		}
	}

	/**
	 * Reads and writes a playlist file (JSON) in the app's files directory, with the time it was
	 * written. Setting state to CANCELLED from another thread stops a load or a save.
	 */
	public static class PlaylistLoader {
		public enum State { PENDING, RUNNING, DONE, CANCELLED, FAILED }

		/**
		 * Volatile because another thread sets CANCELLED while load or save runs on this one.
		 */
		public volatile State state = State.PENDING;
		/** When the file was written, in ms. */
		public long timestamp;
		private Playlist playlist;

		public PlaylistLoader() {
		}

		public PlaylistLoader(Playlist playlist) {
			this.playlist = playlist;
		}

		public void load(Context context, String filename) throws IOException {
			// A cancel before the call leaves the state CANCELLED and touches neither the file nor
			// the fields.
			if (state == State.CANCELLED) {
				return;
			}
			state = State.RUNNING;
			try {
				StringBuilder text = new StringBuilder();
				BufferedReader in = new BufferedReader(new InputStreamReader(context.openFileInput(filename), "UTF-8"));
				try {
					String line;
					while ((line = in.readLine()) != null) {
						text.append(line).append('\n');
					}
				}
				finally {
					in.close();
				}
				// Must be a JSON object with a "tracks" array and a numeric "timestamp"; a missing
				// one or any parse error sets FAILED and is rethrown as an IOException.
				JSONObject json = new JSONObject(text.toString());
				Playlist loaded = new Playlist();
				// optString with a null fallback turns a missing key into null; save leaves null
				// fields out, as JSONObject.put removes a key given null, so the two match.
				loaded.id = json.optString("id", null);
				loaded.title = json.optString("title", null);
				loaded.description = json.optString("description", null);
				loaded.artwork = json.optString("artwork", null);
				loaded.author = json.optString("author", null);
				loaded.copyright = json.optString("copyright", null);
				loaded.folder = json.optString("folder", null);
				loaded.className = json.optString("className", null);
				JSONArray tracks = json.getJSONArray("tracks");
				// The loop and the check after it both watch for a cancel; a cancelled load keeps
				// the previous playlist and timestamp.
				for (int i = 0; i < tracks.length() && state != State.CANCELLED; i++) {
					JSONObject track = tracks.getJSONObject(i);
					AudioItem item = new AudioItem(track.getString("uri"), track.optString("title", null),
							track.optString("description", null), AudioItem.TrackType.valueOf(track.getString("type")));
					item.artist = track.optString("artist", null);
					item.album = track.optString("album", null);
					item.year = track.optString("year", null);
					loaded.items.add(item);
				}
				if (state == State.CANCELLED) {
					return;
				}
				timestamp = json.getLong("timestamp");
				playlist = loaded;
				// finish moves only RUNNING to DONE, so a cancel arriving after the last check
				// still leaves CANCELLED.
				finish();
			}
			catch (JSONException e) {
				state = State.FAILED;
				throw new IOException(e);
			}
			catch (IOException e) {
				state = State.FAILED;
				throw e;
			}
		}

		/**
		 * Needs a loader built with a playlist; the no-argument one has none to write.
		 */
		public void save(Context context, String filename) throws IOException {
			if (state == State.CANCELLED) {
				return;
			}
			state = State.RUNNING;
			try {
				JSONObject json = new JSONObject();
				json.put("id", playlist.id);
				json.put("title", playlist.title);
				json.put("description", playlist.description);
				json.put("artwork", playlist.artwork);
				json.put("author", playlist.author);
				json.put("copyright", playlist.copyright);
				json.put("folder", playlist.folder);
				json.put("className", playlist.className);
				JSONArray tracks = new JSONArray();
				for (int i = 0; i < playlist.size() && state != State.CANCELLED; i++) {
					AudioItem item = playlist.getItem(i);
					tracks.put(new JSONObject().put("uri", item.uri).put("title", item.title).put("description", item.description)
							.put("type", item.type.name()).put("artist", item.artist).put("album", item.album).put("year", item.year));
				}
				// The time of writing goes into the file and into timestamp, which load later
				// reads back.
				timestamp = System.currentTimeMillis();
				json.put("timestamp", timestamp);
				json.put("tracks", tracks);
				// Checked before openFileOutput, so a cancelled save leaves any earlier file as it
				// was; otherwise MODE_PRIVATE replaces it.
				if (state == State.CANCELLED) {
					return;
				}
				OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
				try {
					out.write(json.toString().getBytes("UTF-8"));
				}
				finally {
					out.close();
				}
				finish();
			}
			catch (JSONException e) {
				state = State.FAILED;
				throw new IOException(e);
			}
			catch (IOException e) {
				state = State.FAILED;
				throw e;
			}
		}

		private void finish() {
			if (state == State.RUNNING) {
				state = State.DONE;
			}
		}

		/**
		 * Returns the playlist given to the constructor or the last one loaded; null before a load
		 * when none was given.
		 */
		public Playlist createPlaylist(Context context) {
			return playlist;
		}

		public boolean isCancelled() {
			return state == State.CANCELLED;
		}

		public boolean isFailed() {
			return state == State.FAILED;
		}

		public boolean isRunning() {
			return state == State.RUNNING;
		}

		public boolean isPending() {
			return state == State.PENDING;
		}
	}
}
