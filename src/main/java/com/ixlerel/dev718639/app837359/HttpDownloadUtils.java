/*
 * Opens a connection with timeouts and optional headers, lets the caller reject it by media type,
 * then streams the body into a file one buffer at a time. The ProgressListener chooses the buffer
 * size, receives the total length first and the running byte count after each buffer, and can end
 * the download, in which case the file is removed.
 */
package com.ixlerel.dev718639.app837359;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Plain HTTP downloads into a file, with progress reported after each buffer.
 */
public class HttpDownloadUtils {

    public interface ProgressListener {

        /**
         * The number of bytes read between two onProgress calls.
         */
        int getBufferSize();

        /**
         * Returns true to stop the download.
         */
        boolean onProgress(long progressBytes);

        /**
         * Told before the first onProgress; 0 or less when the server gives no length.
         */
        void setTotalBytes(long totalBytes);
    }

    /**
     * Connects and reads the response head; a status other than 2xx is thrown as an IOException.
     * A null accept header or user agent is not sent.
     */
    public static HttpURLConnection openConnection(String url, String acceptHeader, String userAgent,
            int connectTimeoutMillis, int readTimeoutMillis) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connectTimeoutMillis);
        conn.setReadTimeout(readTimeoutMillis);
        if (acceptHeader != null) {
            conn.setRequestProperty("Accept", acceptHeader);
        }
        if (userAgent != null) {
            conn.setRequestProperty("User-Agent", userAgent);
        }
        // Reading the status sends the request; the connection is closed before the throw, so a
        // failed status leaves nothing open.
        int code = conn.getResponseCode();
        if ((code < 200) || (code >= 300)) {
            String message = "HTTP " + code + " " + conn.getResponseMessage();
            conn.disconnect();
            throw new IOException(message);
        }
        return conn;
    }

    /**
     * Compares the media type of the response, without parameters and case, with the list.
     */
    public static boolean hasUnacceptableContentType(HttpURLConnection conn, Collection<String> unacceptableMimeTypes) {
        String contentType = conn.getContentType();
        if (contentType == null) {
            return false;
        }
        int semicolon = contentType.indexOf(';');
        // For example "Audio/MPEG; charset=x" becomes "audio/mpeg", so the list must hold
        // lowercase types without parameters; a missing content type never counts as unacceptable.
        String mimeType = (semicolon >= 0 ? contentType.substring(0, semicolon) : contentType).trim().toLowerCase();
        return unacceptableMimeTypes.contains(mimeType);
    }

    /**
     * Writes the body to the file. Returns false when the listener stopped it; the partial file is
     * then deleted, as after an error, so the file only ever holds a whole download.
     */
    public static boolean download(HttpURLConnection conn, File file, ProgressListener listener) throws IOException {
        boolean complete = false;
        try {
            // getContentLength gives -1 when the length is unknown.
            listener.setTotalBytes(conn.getContentLength());
            byte[] buffer = new byte[listener.getBufferSize()];
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                long progressBytes = 0;
                boolean stopped = false;
                int count = 0;
                while ((count >= 0) && !stopped) {
                    int filled = 0;
                    // Reads until the buffer is full or the stream ends, so every onProgress call
                    // but the last covers a full buffer. With 8192-byte buffers a 20000-byte body
                    // reports 8192, 16384, 20000; a 16384-byte body reports 16384 twice, the last
                    // pass reading nothing.
                    while ((filled < buffer.length) && ((count = in.read(buffer, filled, buffer.length - filled)) >= 0)) {
                        filled += count;
                    }
                    out.write(buffer, 0, filled);
                    progressBytes += filled;
                    stopped = listener.onProgress(progressBytes);
                }
                complete = !stopped;
            } finally {
                out.close();
                in.close();
                conn.disconnect();
            }
        } finally {
            // complete stays false when a read or write throws, so the partial file is deleted
            // before the exception leaves.
            if (!complete) {
                file.delete();
            }
        }
        return complete;
    }
}
