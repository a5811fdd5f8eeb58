/*
 * Runs as a NetworkBaseTask: getPageUrl turns the stream URL into the status page URL, and parse
 * turns the fetched page text into a StreamInfo, or null when the page does not fit the format.
 */
package com.ixlerel.dev718639.app837359;

import android.text.Html;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Reads a live stream's status from the status page 7.html at the root of the stream's server:
 * the stream http://host:port/stream has it at http://host:port/7.html. The page's body is one
 * line of seven comma-separated fields: current listeners, status, peak listeners, maximum
 * listeners, unique listeners, bitrate and the song title, which may hold commas itself.
 */
public class RemoteTrackInfoTask extends NetworkBaseTask {

    public RemoteTrackInfoTask(LoadListener listener) {
        super(listener);
    }

    @Override
    protected URL getPageUrl(String streamUrl) throws MalformedURLException {
        // A relative URL that starts with "/" replaces the stream's whole path but keeps its
        // scheme, host and port.
        return new URL(new URL(streamUrl), "/7.html");
    }

    @Override
    protected StreamInfo parse(String page) {
        // fromHtml strips the markup around the line, and the limit of 7 stops splitting after the
        // sixth comma, so "1,1,5,100,3,128,Artist, Song" keeps "Artist, Song" whole in fields[6].
        String[] fields = Html.fromHtml(page).toString().trim().split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        try {
            return new StreamInfo(
                    Integer.parseInt(fields[0].trim()),
                    Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()),
                    Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()),
                    Integer.parseInt(fields[5].trim()),
                    fields[6]);
        }
        catch (NumberFormatException e) {
            // One non-numeric field among the first six rejects the whole page instead of giving a
            // partial result.
            return null;
        }
    }
}
