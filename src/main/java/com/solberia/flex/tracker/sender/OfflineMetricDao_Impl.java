/*
 * Implements OfflineMetricDao against a RoomDatabase with SQL over the OfflineMetricEntity table.
 * Inserts go through one EntityInsertionAdapter built in the constructor. Reads map cursor rows
 * back to entities, and deletes compile an IN list sized to the input. Each write runs in its own
 * transaction, which commits only if the statement finishes without throwing.
 */
package com.solberia.flex.tracker.sender;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OfflineMetricDao_Impl implements OfflineMetricDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OfflineMetricEntity> __insertionAdapterOfOfflineMetricEntity;

  public OfflineMetricDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineMetricEntity = new EntityInsertionAdapter<OfflineMetricEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `OfflineMetricEntity` (`uid`,`data`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineMetricEntity value) {
        stmt.bindLong(1, value.uid);
        if (value.data == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.data);
        }
      }
    };
  }

  @Override
  public void insert(final List<OfflineMetricEntity> entities) {
    __db.assertNotSuspendingTransaction();
    // If any row throws, setTransactionSuccessful is skipped and endTransaction rolls the whole
    // batch back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfOfflineMetricEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<OfflineMetricEntity> getTop(final int limit) {
    final String _sql = "SELECT * FROM OfflineMetricEntity ORDER BY uid DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      // Sized from the row count, which is at most limit.
      final List<OfflineMetricEntity> _result = new ArrayList<OfflineMetricEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpData;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmpData = null;
        } else {
          _tmpData = _cursor.getString(_cursorIndexOfData);
        }
        final OfflineMetricEntity _item = new OfflineMetricEntity(_tmpData);
        // uid is set after construction because the constructor only takes data.
        _item.uid = _cursor.getInt(_cursorIndexOfUid);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both the cursor and the pooled query object are released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void delete(final List<Integer> uids) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM OfflineMetricEntity WHERE uid IN (");
    final int _inputSize = uids.size();
    // Adds one ? per uid, so three uids give IN (?,?,?), bound below in list order.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : uids) {
      // A null element binds SQL NULL, which IN never matches, so that slot deletes nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
