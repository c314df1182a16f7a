/*
 * Room implementation of the tracker database: it builds the SQLite open helper, creates and
 * validates one OfflineMetricEntity table with an autoincrement uid and a nullable data text, and
 * hands out one shared DAO. Opening goes through RoomOpenHelper, which runs createAllTables on a
 * new file, checks the stored identity hash and calls onValidateSchema. onOpen then records the
 * database and starts invalidation tracking before user callbacks run.
 */
package com.solberia.flex.tracker;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.solberia.flex.tracker.sender.OfflineMetricDao;
import com.solberia.flex.tracker.sender.OfflineMetricDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TrackerDatabase_Impl extends TrackerDatabase {
  // Written once under the lock in offlineMetricDao; volatile lets the unlocked first read see a
  // fully built instance.
  private volatile OfflineMetricDao _offlineMetricDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The delegate's argument is the schema version, 1; the two strings after it are the identity
    // hash written by createAllTables and a legacy hash, both checked against room_master_table on
    // open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OfflineMetricEntity` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The master row stores the schema identity hash, which must equal the first hash passed
        // to RoomOpenHelper below for an existing file to pass the identity check.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e1c70fcb0a6a97dc46b00448122d35e9')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase _db) {
        // Used on destructive migration: only the metric table is dropped, then each registered
        // callback is told the data was discarded.
        _db.execSQL("DROP TABLE IF EXISTS `OfflineMetricEntity`");
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(@NonNull final SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker set up before user onOpen callbacks,
        // so callbacks that query or observe tables find both ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase _db) {
      }

      @Override
      @NonNull
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase _db) {
        // Expected shape: uid INTEGER, not null, primary key position 1; data TEXT, nullable,
        // outside the key; no foreign keys or indices. Any difference from the table read back
        // fails the open, with both descriptions in the message.
        final HashMap<String, TableInfo.Column> _columnsOfflineMetricEntity = new HashMap<String, TableInfo.Column>(2);
        _columnsOfflineMetricEntity.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMetricEntity.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineMetricEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineMetricEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOfflineMetricEntity = new TableInfo("OfflineMetricEntity", _columnsOfflineMetricEntity, _foreignKeysOfflineMetricEntity, _indicesOfflineMetricEntity);
        final TableInfo _existingOfflineMetricEntity = TableInfo.read(_db, "OfflineMetricEntity");
        if (!_infoOfflineMetricEntity.equals(_existingOfflineMetricEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "OfflineMetricEntity(com.solberia.flex.tracker.sender.OfflineMetricEntity).\n"
                  + " Expected:\n" + _infoOfflineMetricEntity + "\n"
                  + " Found:\n" + _existingOfflineMetricEntity);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e1c70fcb0a6a97dc46b00448122d35e9", "af9615204892aa74cb62e179e1950592");
    // The helper comes from the configured factory, using its context and file name, with the
    // callback above driving create, upgrade and validation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "OfflineMetricEntity");
  }

  @Override
  public void clearAllTables() {
    // The delete blocks, so it is refused on the main thread unless the configuration allows
    // main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `OfflineMetricEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint flushes the deletes into the main file,
      // and VACUUM runs only when no outer transaction is open, since SQLite rejects VACUUM inside
      // one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(OfflineMetricDao.class, OfflineMetricDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public OfflineMetricDao offlineMetricDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check inside stops two threads from each building one.
    if (_offlineMetricDao != null) {
      return _offlineMetricDao;
    } else {
      synchronized(this) {
        if(_offlineMetricDao == null) {
          _offlineMetricDao = new OfflineMetricDao_Impl(this);
        }
        return _offlineMetricDao;
      }
    }
  }
}
