/*
 * Pairs a metric with the local time it was queued and renders both as one JSON object.
 */
package com.solberia.flex.tracker.sender;

import com.solberia.flex.tracker.collectors.Metric;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class QueueItem {
    private final Metric metric;
    private final LocalDateTime createdAt;

    private QueueItem(Metric metric, LocalDateTime createdAt) {
        this.metric = metric;
        this.createdAt = createdAt;
    }

    public static QueueItem of(Metric metric) {
        // The timestamp is taken here, when the item is queued, not when it is sent.
        return new QueueItem(metric, LocalDateTime.now());
    }

    public String toJson() {
        return toJson(false);
    }

    public String toJson(boolean isOffline) {
        JsonObject object = new JsonObject();
        object.addProperty("createdAt", createdAt.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        object.addProperty("type", metric.getType());
        // values holds the metric's own fields as Gson serializes them.
        object.add("values", new Gson().toJsonTree(metric));
        // offline is false for direct sends and true when Sender stores the item in the table for
        // a later retry.
        object.addProperty("offline", isOffline);

        return object.toString();
    }
}
