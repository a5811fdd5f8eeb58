/*
 * Hands out increasing ints from 1 off one atomic counter, so concurrent callers never get the
 * same value.
 */
package com.ixlerel.dev718639.app837359;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request codes for PendingIntents, so that two of them never replace each other.
 */
public class NotificationIds {

    private static final AtomicInteger next = new AtomicInteger(1);

    /**
     * A code that no earlier call in this process has returned.
     */
    public static int nextId() {
        return next.getAndIncrement();
    }
}
