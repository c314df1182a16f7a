package com.solberia.flex.tracker.sender;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class OfflineMetricEntity {
    @PrimaryKey(autoGenerate = true)
    public int uid;

    public String data;

    /**
     * uid stays 0 here so the insert query lets the database assign it.
     */
    public OfflineMetricEntity(String data) {
        this.data = data;
    }
}
