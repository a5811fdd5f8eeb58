package com.ixlerel.dev718639.app837359;

import android.os.AsyncTask;

/**
 * A look-up of a track's info in the background, which a screen holds while it runs so that it can
 * cancel it. Params is what it reads (a URL, a path or an asset's file descriptor); Result is what
 * its listener hears on the main thread. A cancelled look-up tells its listener nothing.
 */
public abstract class TrackInfoLoader<Params, Result> extends AsyncTask<Params, Void, Result> {
}
