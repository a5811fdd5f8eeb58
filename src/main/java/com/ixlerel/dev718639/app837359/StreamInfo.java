/*
 * Holds the counts and the song title from one status page as immutable fields.
 */
package com.ixlerel.dev718639.app837359;

/**
 * A live stream's status as its server's status page tells it (RemoteTrackInfoTask). empty() is
 * the one instance that stands for no status at all; the screens compare it by reference.
 */
public class StreamInfo {

    /**
     * All counts are zero and the title is "", so status 0 reads as off the air and getDescription
     * returns "".
     */
    private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

    public final int listeners;
    /**
     * Not 0 while the stream is on the air.
     */
    public final int status;
    public final int peakListeners;
    public final int maxListeners;
    public final int uniqueListeners;
    /**
     * In kbit/s.
     */
    public final int bitrate;
    private final String songTitle;

    /**
     * The constructor is package-private, so only code in this package can build instances.
     */
    StreamInfo(int listeners, int status, int peakListeners, int maxListeners, int uniqueListeners,
               int bitrate, String songTitle) {
        this.listeners = listeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    public static StreamInfo empty() {
        return EMPTY;
    }

    /**
     * The title of the song on the air, "" when there is none.
     */
    public String getDescription() {
        return songTitle;
    }
}
