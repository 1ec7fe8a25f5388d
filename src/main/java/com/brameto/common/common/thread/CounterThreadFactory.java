/*
 * Creates threads named with a fixed prefix plus a running number, so prefix "worker" gives
 * "worker-0", then "worker-1".
 */
package com.brameto.common.common.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads factory that names the threads.
 */
public class CounterThreadFactory implements ThreadFactory {
    private final AtomicInteger idCounter;
    private final String name;

    public CounterThreadFactory(String name) {
        // A fresh counter starts at zero.
        this(name, new AtomicInteger());
    }

    /**
     * Passing the same AtomicInteger to several factories draws all their thread numbers from one
     * shared sequence.
     */
    public CounterThreadFactory(final String name, final AtomicInteger idInteger) {
        super();
        this.name = name;
        this.idCounter = idInteger;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        return new Thread(runnable, this.name + '-' + this.idCounter.getAndIncrement());
    }
}
