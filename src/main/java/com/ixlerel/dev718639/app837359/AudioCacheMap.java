/*
 * Keeps download state per track URI in an insertion-ordered map capped at cacheSize. item()
 * creates entries on demand and evicts the oldest one, deleting its downloaded file on a
 * background task and reporting the result through deleteListener. load parses the JSON file into
 * a separate unbounded map and merges it in only when not cancelled. save builds its snapshot
 * under the lock but writes outside it, so the lock is never held during file output.
 */
package com.ixlerel.dev718639.app837359;

import android.content.Context;
import android.webkit.URLUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache: a CacheItem per track URI, saved as JSON in a file of the app's files
 * directory. Downloads go to the "audio" folder of the app's cache directory (java.io.tmpdir on
 * Android). The methods are synchronized, since loads and saves run on worker threads while the
 * service changes entries on the main thread.
 */
public class AudioCacheMap {

    public interface DeleteListener {
        void onDeleteFinished(String key, String path, boolean success);
    }

    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Only setStatus notifies it; mergeFrom and load write states directly, so merged entries
     * never reach it.
     */
    CacheCallback.StatusListener statusListener;
    DeleteListener deleteListener;
    /**
     * The most entries kept; past it the oldest entry goes, and its downloaded file is deleted.
     */
    private final int cacheSize;
    /**
     * Insertion order, not access order, decides eviction: an entry that was read or updated later
     * still goes first if it was created first.
     */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>();

    public AudioCacheMap() {
        this(AudioCacheService.getDefaultCacheSize(), null);
    }

    public AudioCacheMap(int cacheSize, DeleteListener deleteListener) {
        this.cacheSize = cacheSize;
        this.deleteListener = deleteListener;
    }

    /**
     * The entry for the key, made when missing.
     */
    private CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
            // Example: with cacheSize 2 and keys a and b present, creating c evicts a and deletes
            // a's file.
            if (items.size() > cacheSize) {
                Iterator<Map.Entry<String, CacheItem>> oldest = items.entrySet().iterator();
                Map.Entry<String, CacheItem> entry = oldest.next();
                oldest.remove();
                deleteFile(entry.getKey(), entry.getValue());
            }
        }
        return item;
    }

    private void deleteFile(final String key, CacheItem item) {
        final String path = item.filePath;
        // Only files marked as saved, with a non-empty path that still exists, are deleted; in
        // every other case the listener hears nothing.
        if (item.savedToFile && (path.length() > 0) && new File(path).exists()) {
            new FileDeleteTask(new FileDeleteTask.Callback() {
                @Override
                public void onComplete(boolean success) {
                    if (deleteListener != null) {
                        deleteListener.onDeleteFinished(key, path, success);
                    }
                }
            }).execute(path);
        }
    }

    /**
     * The other map's entries are added, replacing entries of the same key.
     */
    public synchronized void mergeFrom(AudioCacheMap other) {
        // Both locks are held, this map's first and then the other's. Each key goes through
        // item(), so a merge can evict this map's oldest entries once it passes cacheSize. Fields
        // are copied, so the two maps never share CacheItem objects.
        synchronized (other) {
            for (Map.Entry<String, CacheItem> entry : other.items.entrySet()) {
                CacheItem item = item(entry.getKey());
                CacheItem from = entry.getValue();
                item.state = from.state;
                item.savedToFile = from.savedToFile;
                item.filePath = from.filePath;
                item.progress = from.progress;
            }
        }
    }

    public synchronized boolean hasItem(String key) {
        return items.containsKey(key);
    }

    /**
     * CacheItem.empty() for a key not in the map.
     */
    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        // The placeholder is never put into the map, so reads neither create entries nor cause
        // eviction.
        return (item != null) ? item : CacheItem.empty();
    }

    public synchronized CacheItem.CacheState getStatus(String key) {
        return getItem(key).state;
    }

    /**
     * The status listener is told of every call.
     */
    public synchronized void setStatus(String key, CacheItem.CacheState state) {
        // Unlike the getters, every setter creates a missing entry through item(), which may evict
        // the oldest entry.
        item(key).state = state;
        if (statusListener != null) {
            statusListener.onStatusChanged(key, state);
        }
    }

    public synchronized void setProgress(String key, int progress) {
        item(key).progress = progress;
    }

    public synchronized void setProgressAndStatus(String key, int total, CacheItem.CacheState state) {
        // Both calls take this lock again, which Java allows because monitors are reentrant.
        setProgress(key, total);
        setStatus(key, state);
    }

    public synchronized boolean isDownloaded(String key) {
        return getItem(key).savedToFile;
    }

    public synchronized void setDownloaded(String key, boolean downloaded) {
        item(key).savedToFile = downloaded;
    }

    /**
     * Empty for a key not in the map.
     */
    public synchronized String getFilePath(String key) {
        return getItem(key).filePath;
    }

    public synchronized String getFileName(String key) {
        return new File(getFilePath(key)).getName();
    }

    /**
     * The file goes into the cache directory.
     */
    public synchronized void setFileName(String key, String fileName) {
        // Example: fileName a.mp3 becomes the absolute path of a.mp3 inside the audio folder of
        // the temp directory.
        item(key).filePath = new File(getCacheDirPath(), fileName).getAbsolutePath();
    }

    public synchronized void setPath(String key, String path) {
        item(key).filePath = path;
    }

    /**
     * The name the URI gives, after the hash of the whole URI, so two tracks of one name stay apart.
     */
    public String createFileName(String key) {
        // Example: a key whose hashCode is 255 and which ends in song.mp3 gives ff_song.mp3.
        // Negative hashes print as eight hex digits, because toHexString treats them as unsigned.
        return Integer.toHexString(key.hashCode()) + "_" + URLUtil.guessFileName(key, null, null);
    }

    public String getCacheDirPath() {
        // Computed on every call; the directory is not created here.
        return new File(System.getProperty("java.io.tmpdir"), "audio").getAbsolutePath();
    }

    /**
     * Adds the entries of the file to the map. A missing file throws FileNotFoundException; once
     * the handle is cancelled, the map is left as it was.
     */
    public void load(Context context, String filename, CancelHandle cancelHandle) throws IOException {
        // FileNotFoundException from openFileInput escapes before any parsing; AudioCacheLoader
        // reports it as FILE_NOT_FOUND.
        InputStream in = context.openFileInput(filename);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            // The whole file is read into memory before parsing, and the stream is closed even
            // when reading fails.
            for (int count; (count = in.read(buffer)) >= 0; ) {
                bytes.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        try {
            JSONArray array = new JSONObject(bytes.toString("UTF-8")).getJSONArray("items");
            // An unbounded map, so parsing never evicts; the size limit applies only when entries
            // merge into this map.
            AudioCacheMap loaded = new AudioCacheMap(Integer.MAX_VALUE, null);
            for (int i = 0; (i < array.length()) && !cancelHandle.isCancelled(); i++) {
                JSONObject json = array.getJSONObject(i);
                CacheItem item = loaded.item(json.getString("key"));
                // valueOf throws IllegalArgumentException for an unknown state name. That, like a
                // missing key or a wrong type, is rethrown below as an IOException.
                item.state = CacheItem.CacheState.valueOf(json.getString("state"));
                item.savedToFile = json.getBoolean("savedToFile");
                item.filePath = json.getString("filePath");
                item.progress = json.getInt("progress");
            }
            // Cancelling between items stops the parse, and this second check keeps a partly read
            // list from being merged.
            if (!cancelHandle.isCancelled()) {
                mergeFrom(loaded);
            }
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException("Unreadable cache file " + filename, e);
        }
    }

    /**
     * Writes every entry to the file; once the handle is cancelled, the file is left as it was.
     */
    public void save(Context context, String filename, CancelHandle cancelHandle) throws IOException {
        JSONArray array = new JSONArray();
        try {
            // Only building the array holds the lock; the write below runs unlocked, so
            // main-thread setters do not wait on file output.
            synchronized (this) {
                for (Iterator<Map.Entry<String, CacheItem>> it = items.entrySet().iterator();
                        it.hasNext() && !cancelHandle.isCancelled(); ) {
                    Map.Entry<String, CacheItem> entry = it.next();
                    CacheItem item = entry.getValue();
                    array.put(new JSONObject().put("key", entry.getKey()).put("state", item.state.name())
                            .put("savedToFile", item.savedToFile).put("filePath", item.filePath)
                            .put("progress", item.progress));
                }
            }
            if (!cancelHandle.isCancelled()) {
                // The file is opened only after an uncancelled snapshot, and MODE_PRIVATE replaces
                // its contents.
                FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
                try {
                    out.write(new JSONObject().put("items", array).toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
