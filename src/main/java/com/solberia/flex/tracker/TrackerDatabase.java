/*
 * Room database type whose single abstract accessor supplies the DAO for stored offline metric
 * records.
 */
package com.solberia.flex.tracker;

import androidx.room.RoomDatabase;

import com.solberia.flex.tracker.sender.OfflineMetricDao;

public abstract class TrackerDatabase extends RoomDatabase {
    public abstract OfflineMetricDao offlineMetricDao();
}
