/*
 * A cancellation flag shared by the thread doing the work and the thread that stops it.
 */
package com.ixlerel.dev718639.app837359;

/**
 * Lets one thread ask a load or save running on another thread to stop.
 */
public interface CancelHandle {

    void cancel();

    boolean isCancelled();
}
