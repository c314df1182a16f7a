package com.solberia.flex.tracker.collectors;

/**
 * One measurement queued in the Sender; its type tags the JSON item.
 */
public interface Metric {
    /**
     * Tags the queued JSON item, as "location" does for a LocationMetric.
     */
    String getType();
}
