/*
 * Keeps the flag in a volatile field, so a cancel on one thread is seen at the worker's next
 * check.
 */
package com.ixlerel.dev718639.app837359;

/**
 * A CancelHandle that, once cancelled, stays cancelled.
 */
public class CancelSignal implements CancelHandle {

    private volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
