/*
 * Connectivity metric whose type string is "network", carrying the online flag.
 */
package com.solberia.flex.tracker.collectors.network;

import com.solberia.flex.tracker.collectors.Metric;

public record NetworkMetric(boolean online) implements Metric {
    @Override
    public String getType() {
        return "network";
    }
}
