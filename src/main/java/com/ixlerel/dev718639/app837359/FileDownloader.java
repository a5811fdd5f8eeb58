/*
 * Downloads a URL to a file on the IntentService worker thread, one queued request at a time, and
 * reports each stage through local broadcasts (DOWNLOADING, PROGRESS, DOWNLOADED, ERROR,
 * CANCELLED). Each broadcast carries the request's extras plus the source URI. onHandleIntent
 * reads the extras and calls downloadFile, which resolves the target file, holds a Wi-Fi lock and
 * streams through HttpDownloadUtils with a DownloadProgressListener. Cancellation arrives on the
 * main thread through onStartCommand or onDestroy. It sets the volatile cancelled flags on the
 * service and on the current listener, and onProgress hands the listener's flag back to the
 * transfer.
 */
package com.ixlerel.dev718639.app837359;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService
{
    /**
     * Written on the main thread by a matching cancel or by onDestroy, and read on the worker
     * thread after the download, hence volatile. It is never cleared within this instance.
     */
    private volatile boolean cancelled;
    /**
     * URI and timestamp of the request the worker is handling; onHandleIntent writes them and
     * onStartCommand compares cancel requests against them.
     */
    private volatile String fromUri;
    private volatile long timestamp;

    /**
     * Assigned in onCreate; every broadcast goes through it.
     */
    LocalBroadcastManager broadcastManager;
    /**
     * Listener of the latest download; the cancel paths set its flag directly so the running
     * transfer sees it.
     */
    DownloadProgressListener listener;

    public FileDownloader()
	{
		super("FileDownloader");
	}
	
    /**
     * Returns the target file on success, or when the file already exists and overwrite is false.
     * Returns null when either argument is null or an IOException occurs, and the IOException case
     * sends an ERROR broadcast first.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent requestIntent)
	{
        File result = null;

        if (fromUri != null && toPath != null)
		{
            File tmpFile = new File(toPath);
            // A directory target gets a file name guessed from the source URI; this exception is
            // thrown outside the try, so no ERROR broadcast follows.
            if (tmpFile.isDirectory()) {
                String guessedFileName = URLUtil.guessFileName(fromUri, null, null);
                if (guessedFileName != null) {
                    tmpFile = new File(tmpFile, guessedFileName);
                } else {
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
            }

            // An existing file is returned with no network access and no DOWNLOADING broadcast.
            if (!overwrite && tmpFile.exists()) {
                result = tmpFile;
                return result;
            }

            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A full Wi-Fi lock keeps the radio awake for the length of the transfer.
            WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");

            try {
                if (wifiLock != null) {
                    // Not reference-counted, so the single release in finally frees it.
                    wifiLock.setReferenceCounted(false);
                    try {
                        wifiLock.acquire();
                    } catch (UnsupportedOperationException ex) {
                        ex.printStackTrace();
                    }
                }

                String absoluteFilePath = tmpFile.getAbsolutePath();

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.ixlerel.dev718639.app837359.FileDownloader.broadcast.DOWNLOADING");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The request's extras are copied first, and the putExtra calls that follow
                // override FROM_URI and TO_PATH; a directory TO_PATH, for example, becomes the
                // guessed file's absolute path.
                if(requestIntent != null) broadcastIntent.putExtras(requestIntent.getExtras());
                broadcastIntent.putExtra("com.ixlerel.dev718639.app837359.extra.FROM_URI", fromUri);
                broadcastIntent.putExtra("com.ixlerel.dev718639.app837359.extra.TO_PATH", absoluteFilePath);
                broadcastManager.sendBroadcast(broadcastIntent);

                // Stored in the field so a cancel on the main thread can reach this download's
                // flag.
                listener = new DownloadProgressListener(fromUri, new Intent(requestIntent));
                if (fromUri == null) {
                    throw new IllegalArgumentException("spec cannot be null");
                }

                HttpURLConnection conn = HttpDownloadUtils.openConnection(fromUri, acceptHeader, null, 30000, 60000);
                if (conn != null) {
                    // A listed content type is turned into an IOException before download is
                    // called, so it takes the ERROR path below.
                    if (unacceptableMimeTypes != null && HttpDownloadUtils.hasUnacceptableContentType(conn, unacceptableMimeTypes)) {
                        throw new FileNotFoundException("Unacceptable content-type.");
                    }

                    HttpDownloadUtils.download(conn, tmpFile, listener);
                }

                result = tmpFile;
            } catch (IOException ex) {
                ex.printStackTrace();
                sendErrorBroadcast(fromUri, ex.getMessage(), requestIntent);
            } finally {
		        // isHeld skips the release when acquire failed or no lock was created.
		        if (wifiLock != null && wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }
        }

		return result;
	}

    /**
     * onStartCommand passes the service's current URI here, not the one in the cancel request.
     */
    private void sendCancelledBroadcast(String fromUri, Intent requestIntent)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev718639.app837359.FileDownloader.broadcast.CANCELLED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (requestIntent != null) broadcastIntent.putExtras(requestIntent.getExtras());
        broadcastIntent.putExtra("com.ixlerel.dev718639.app837359.extra.FROM_URI", fromUri);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void sendErrorBroadcast(String fromUri, String errorMessage, Intent requestIntent)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev718639.app837359.FileDownloader.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (requestIntent != null) broadcastIntent.putExtras(requestIntent.getExtras());
        broadcastIntent.putExtra("com.ixlerel.dev718639.app837359.extra.FROM_URI", fromUri);
        // The message may be null when the exception has none.
        broadcastIntent.putExtra("com.ixlerel.dev718639.app837359.extra.ERROR_MESSAGE", errorMessage);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // Makes the worker report CANCELLED instead of DOWNLOADED when downloadFile returns.
        cancelled = true;

        if (listener != null) {
            listener.cancelled = true;
        }

        super.onDestroy();
    }

	@Override
	protected void onHandleIntent(Intent intent)
	{
        // Stored before anything else so a cancel arriving mid-download can be matched. A missing
        // timestamp is stored as 0, which accepts any cancel.
        fromUri = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.FROM_URI");
        timestamp = intent.getLongExtra("com.ixlerel.dev718639.app837359.extra.TIMESTAMP", 0L);

        String toPath = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.ixlerel.dev718639.app837359.extra.UNACCEPTABLE_MIME_TYPES");
        // Without the extra an existing file is replaced.
        boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev718639.app837359.extra.OVERWRITE", true);

        // An invalid request gets an ERROR broadcast and no download; its FROM_URI may be null.
        if (fromUri == null || toPath == null) {
            sendErrorBroadcast(fromUri, getString(R.string.error_invalid_parameters), intent);
            return;
        }

        File tmpFile = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);

        // Checked before the result, so a cancelled download reports CANCELLED even if a file was
        // returned.
        if (cancelled) {
            sendCancelledBroadcast(fromUri, intent);
            return;
        }

        // A null result here means downloadFile already broadcast an ERROR.
        if (tmpFile != null) {
            String path = tmpFile.getAbsolutePath();

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.ixlerel.dev718639.app837359.FileDownloader.broadcast.DOWNLOADED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            if(intent != null) broadcastIntent.putExtras(intent.getExtras());
            broadcastIntent.putExtra("com.ixlerel.dev718639.app837359.extra.FROM_URI", fromUri);
            broadcastIntent.putExtra("com.ixlerel.dev718639.app837359.extra.TO_PATH", path);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
	}

    /**
     * Cancels are handled here on the main thread because onHandleIntent is busy with the current
     * download until it returns.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();

            if (action != null && action.equals("com.ixlerel.dev718639.app837359.FileDownloader.action.CANCEL"))
            {
                String fromUri = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.FROM_URI");
                long timestamp = intent.getLongExtra("com.ixlerel.dev718639.app837359.extra.TIMESTAMP", 0L);
                // A 0 on either side accepts the cancel; otherwise the cancel must not be older
                // than the request. For example, a request stamped 1200 is cancelled by 1500 but
                // not by 1000.
                boolean isTimestampWithinBounds = (timestamp == 0L || this.timestamp == 0L) || (timestamp >= this.timestamp);

                // A request without a URI cancels regardless of its timestamp
                if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(this.fromUri) && isTimestampWithinBounds))
                {
                    // An empty URI never matches. A match sets both flags, broadcasts with the
                    // current request's URI and stops the service.
                    cancelled = true;
                    if (listener != null) listener.cancelled = true;
                    sendCancelledBroadcast(this.fromUri, intent);
                    stopSelf();
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Turns HttpDownloadUtils progress callbacks into PROGRESS broadcasts and holds the
     * per-download cancel flag.
     */
    final class DownloadProgressListener implements HttpDownloadUtils.ProgressListener
    {
        private long totalBytes;
        private String fromUri;
        private Intent requestIntent;
        /**
         * Written by the cancel paths on the main thread and read by onProgress on the worker.
         */
        volatile boolean cancelled;

        DownloadProgressListener(String fromUri, Intent requestIntent)
        {
            this.fromUri = fromUri;
            this.requestIntent = requestIntent;
        }

        // 5% of the total size, but at least 2 MB
        @Override
        public final int getBufferSize()
        {
            // For example, 100 MB total gives 5 MB and 10 MB total gives 2 MB. While totalBytes is
            // still 0 the result is 2 MB.
            return Math.max((int) (totalBytes * 0.05d), 2 * 1024 * 1024);
        }

        @Override
        public final boolean onProgress(long progressBytes)
        {
            // No PROGRESS broadcasts go out once cancelled.
            if (!cancelled) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.ixlerel.dev718639.app837359.FileDownloader.broadcast.PROGRESS");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                if(requestIntent != null) broadcastIntent.putExtras(requestIntent.getExtras());
                broadcastIntent.putExtra("com.ixlerel.dev718639.app837359.extra.FROM_URI", fromUri);
                broadcastIntent.putExtra("com.ixlerel.dev718639.app837359.extra.PROGRESS_BYTES", progressBytes);
                // Whatever setTotalBytes last stored, or 0 if it was never called.
                broadcastIntent.putExtra("com.ixlerel.dev718639.app837359.extra.TOTAL_BYTES", totalBytes);
                broadcastManager.sendBroadcast(broadcastIntent);
            }

            // Returns true to the caller once either cancel path has set the flag.
            return cancelled;
        }

        @Override
        public final void setTotalBytes(long totalBytes)
        {
            this.totalBytes = totalBytes;
        }
    }
}
