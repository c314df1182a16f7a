/*
 * Room data access for stored offline metrics: batch insert, a read of the highest uids first up
 * to a limit, and a delete by a list of uids.
 */
package com.solberia.flex.tracker.sender;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface OfflineMetricDao {
    @Insert
    void insert(List<OfflineMetricEntity> entities);

    @Query("SELECT * FROM OfflineMetricEntity ORDER BY uid DESC LIMIT :limit")
    List<OfflineMetricEntity> getTop(int limit);

    @Query("DELETE FROM OfflineMetricEntity WHERE uid IN (:uids)")
    void delete(List<Integer> uids);
}
