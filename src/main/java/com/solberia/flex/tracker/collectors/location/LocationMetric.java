package com.solberia.flex.tracker.collectors.location;

import com.solberia.flex.tracker.collectors.Metric;

/**
 * The "location" type tag plus the fix's coordinates and accuracy become the JSON "values" object of
 * each queued item.
 */
public record LocationMetric(double latitude, double longitude, float accuracy) implements Metric {
    @Override
    public String getType() {
        // The sent JSON carries this string as the item's type.
        return "location";
    }
}
