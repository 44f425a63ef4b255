/*
 * Stores and reads one cached home payload per account key in the `home_cache` table of a Room
 * database, as suspend functions run through CoroutinesRoom. The constructor builds an insertion
 * adapter tied to the database. upsert runs that adapter inside a write transaction. getByAccount
 * binds the key into a pooled query and maps at most one row back to a HomeCacheEntity, or null.
 */
package com.belbenix.playchannels.data.cache;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HomeCacheDao_Impl implements HomeCacheDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<HomeCacheEntity> __insertionAdapterOfHomeCacheEntity;

  public HomeCacheDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHomeCacheEntity = new EntityInsertionAdapter<HomeCacheEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // On a clash with a primary or unique key, OR REPLACE drops the old row and inserts this
        // one, so a repeated write replaces rather than fails.
        return "INSERT OR REPLACE INTO `home_cache` (`accountKey`,`payloadJson`,`updatedAt`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final HomeCacheEntity entity) {
        // Placeholder indexes are 1-based and follow the column order in the query above:
        // accountKey, payloadJson, updatedAt.
        statement.bindString(1, entity.getAccountKey());
        statement.bindString(2, entity.getPayloadJson());
        statement.bindLong(3, entity.getUpdatedAt());
      }
    };
  }

  @Override
  public Object upsert(final HomeCacheEntity entity,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped, so endTransaction in the finally
        // block rolls the write back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfHomeCacheEntity.insert(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getByAccount(final String accountKey,
      final Continuation<? super HomeCacheEntity> $completion) {
    final String _sql = "SELECT * FROM home_cache WHERE accountKey = ? LIMIT 1";
    // The query object comes from a shared pool with one argument slot. It is released in the
    // finally block below, so it must not be touched after the callable returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, accountKey);
    // This signal lets a cancelled coroutine abort the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<HomeCacheEntity>() {
      @Override
      @Nullable
      public HomeCacheEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          // These lookups throw if a column is absent, even when no row matches.
          final int _cursorIndexOfAccountKey = CursorUtil.getColumnIndexOrThrow(_cursor, "accountKey");
          final int _cursorIndexOfPayloadJson = CursorUtil.getColumnIndexOrThrow(_cursor, "payloadJson");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final HomeCacheEntity _result;
          // Only the first row is read; with no match the method yields null rather than throwing.
          if (_cursor.moveToFirst()) {
            final String _tmpAccountKey;
            _tmpAccountKey = _cursor.getString(_cursorIndexOfAccountKey);
            final String _tmpPayloadJson;
            _tmpPayloadJson = _cursor.getString(_cursorIndexOfPayloadJson);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _result = new HomeCacheEntity(_tmpAccountKey,_tmpPayloadJson,_tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // The entity uses only String and long columns, so no type converters are listed.
    return Collections.emptyList();
  }
}
