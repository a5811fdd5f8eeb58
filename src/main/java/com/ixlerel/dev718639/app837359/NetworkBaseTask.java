/*
 * Subclasses supply the page URL for an address and a parser; this class fetches at most about 8
 * KiB with 10 s connect and read timeouts, parses it in doInBackground and records why no info
 * came. The URL and the error code are kept in fields between doInBackground and onPostExecute, so
 * each run overwrites them.
 */
package com.ixlerel.dev718639.app837359;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fetches a page over HTTP in the background and hands the StreamInfo read from it to a
 * LoadListener on the main thread. When no info comes of it, the listener hears
 * onError(url, code), with the URL the task was executed with, and then onLoaded(null).
 */
public abstract class NetworkBaseTask extends TrackInfoLoader<String, StreamInfo> {

    public interface LoadListener {
        void onLoaded(StreamInfo info);

        void onError(String url, int code);
    }

    /**
     * The server has no such page: an HTTP status other than 200, or a URL it cannot be asked with.
     */
    public static final int ERROR_NO_PAGE = -1;
    /**
     * The server could not be reached or read; a later try may work.
     */
    public static final int ERROR_UNREACHABLE = -2;
    /**
     * The page is not the one expected.
     */
    public static final int ERROR_BAD_PAGE = -3;

    private static final int TIMEOUT_MILLIS = 10000;
    /**
     * More than a status page holds, so a server that answers with its endless stream is cut off.
     */
    private static final int MAX_PAGE_BYTES = 8192;

    private final LoadListener listener;
    private String url;
    private int errorCode;

    protected NetworkBaseTask(LoadListener listener) {
        this.listener = listener;
    }

    protected abstract URL getPageUrl(String url) throws MalformedURLException;

    /**
     * The info the page holds, or null when it is not the page expected.
     */
    protected abstract StreamInfo parse(String page);

    @Override
    protected StreamInfo doInBackground(String... urls) {
        // Kept for onPostExecute, which reports errors with the URL as given, not the one
        // getPageUrl built.
        url = urls[0];
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) getPageUrl(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Stream servers hand their status pages to browsers only; others get the stream.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // getResponseCode sends the request; any status but 200 counts as no page.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                errorCode = ERROR_NO_PAGE;
                return null;
            }
            StreamInfo info = parse(read(connection.getInputStream()));
            if (info == null) {
                errorCode = ERROR_BAD_PAGE;
            }
            return info;
        }
        catch (MalformedURLException e) {
            errorCode = ERROR_NO_PAGE;
            return null;
        }
        catch (IOException e) {
            errorCode = ERROR_UNREACHABLE;
            return null;
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(StreamInfo info) {
        if (info == null) {
            // The error comes first and onLoaded(null) always follows, so a listener hears exactly
            // one onLoaded per run.
            listener.onError(url, errorCode);
        }
        listener.onLoaded(info);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        // The size is checked before each read, so the page can pass the limit by up to one buffer
        // less a byte: 8191 bytes read plus a full 1024 gives 9215.
        while (page.size() < MAX_PAGE_BYTES && (count = in.read(buffer)) != -1) {
            page.write(buffer, 0, count);
        }
        return page.toString("UTF-8");
    }
}
