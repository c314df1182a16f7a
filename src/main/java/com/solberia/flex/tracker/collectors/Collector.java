package com.solberia.flex.tracker.collectors;

/**
 * Gathers one kind of metric for the tracker service between start and quit.
 */
public interface Collector {
    void start();

    /**
     * Called from the service's onDestroy, before the sender quits.
     */
    void quit();
}
