/*
 * Room database implementation with one table, home_cache, keyed by account. createOpenHelper
 * wires a RoomOpenHelper delegate that creates, drops, opens and validates that table, then builds
 * the SQLite helper from the configuration. The invalidation tracker watches home_cache,
 * clearAllTables empties it, and homeCacheDao lazily creates the one DAO instance that all callers
 * share. No auto-migrations or migration specs are declared.
 */
package com.belbenix.playchannels.data.cache;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so that a DAO published by one thread in homeCacheDao is seen fully built by other
  // threads.
  private volatile HomeCacheDao _homeCacheDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The schema version is 1; RoomOpenHelper calls the delegate methods below on create, open,
    // migration and validation.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // accountKey is the primary key, so each account has at most one row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `home_cache` (`accountKey` TEXT NOT NULL, `payloadJson` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`accountKey`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity, so a later open can compare it with the hash passed to
        // RoomOpenHelper below.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1d1c41b89e3b36b4d0588b8f12c0ce83')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `home_cache`");
        // After the drop, the registered callbacks are told that a destructive migration happened.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase is set and the tracker initialised before user callbacks run, so an onOpen
        // callback can already query and observe the table.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // The table found on disk must match HomeCacheEntity column for column.
        final HashMap<String, TableInfo.Column> _columnsHomeCache = new HashMap<String, TableInfo.Column>(3);
        // Primary key position 1 marks accountKey as the only key column; the other two columns
        // use 0, meaning they are not part of the key.
        _columnsHomeCache.put("accountKey", new TableInfo.Column("accountKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeCache.put("payloadJson", new TableInfo.Column("payloadJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeCache.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHomeCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHomeCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHomeCache = new TableInfo("home_cache", _columnsHomeCache, _foreignKeysHomeCache, _indicesHomeCache);
        // The table as it exists in the file is read and compared with the expected shape,
        // including foreign keys and indices, which are both empty here.
        final TableInfo _existingHomeCache = TableInfo.read(db, "home_cache");
        // Any difference, such as a missing column or a nullable updatedAt, fails validation with
        // both table descriptions in the message.
        if (!_infoHomeCache.equals(_existingHomeCache)) {
          return new RoomOpenHelper.ValidationResult(false, "home_cache(com.belbenix.playchannels.data.cache.HomeCacheEntity).\n"
                  + " Expected:\n" + _infoHomeCache + "\n"
                  + " Found:\n" + _existingHomeCache);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1d1c41b89e3b36b4d0588b8f12c0ce83", "1d1c41b89e3b36b4d0588b8f12c0ce83");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only home_cache is tracked, with no shadow tables or views, so observers are notified only
    // for changes to that table.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "home_cache");
  }

  @Override
  public void clearAllTables() {
    // Clearing does disk work, so it is refused on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Runs inside a transaction, so the table is emptied all at once or not at all.
      _db.execSQL("DELETE FROM `home_cache`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint and then VACUUM, run only outside any
      // enclosing transaction, reclaim the freed space on disk.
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
    // Collects the converter classes that HomeCacheDao_Impl reports, keyed by the DAO class.
    _typeConvertersMap.put(HomeCacheDao.class, HomeCacheDao_Impl.getRequiredConverters());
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
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public HomeCacheDao homeCacheDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check inside the lock keeps two threads from each building one.
    if (_homeCacheDao != null) {
      return _homeCacheDao;
    } else {
      synchronized(this) {
        if(_homeCacheDao == null) {
          _homeCacheDao = new HomeCacheDao_Impl(this);
        }
        return _homeCacheDao;
      }
    }
  }
}
