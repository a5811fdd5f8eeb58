/*
 * A plain holder of a track's tag strings; each field is null until something sets it.
 */
package com.ixlerel.dev718639.app837359;

/**
 * A track's tags, as the track-info listeners read them.
 */
public class TrackInfo {
    public String artist;
    public String album;
    public String year;
    public String genre;
    public String title;
}
