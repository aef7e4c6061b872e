/*
 * Gives Room the concrete database behind FilesDatabase: it builds, drops and checks the four
 * tables at schema version 1 and hands out one DAO per table. Room calls createOpenDelegate while
 * opening. createAllTables runs for a new file, onValidateSchema compares the expected shape of
 * each table with what the file holds, and onOpen starts the invalidation tracker that the
 * observed tables depend on. Each DAO getter returns an instance built lazily around this
 * database. No type converters and no auto-migrations are registered.
 */
package com.valrirel.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass
import unnamed.CacheEntryDao
import unnamed.CacheEntryDao_Impl
import unnamed.RemoteFileDao
import unnamed.RemoteFileDao_Impl
import unnamed.SyncMetaDao
import unnamed.SyncMetaDao_Impl
import unnamed.TargetFileIndexDao
import unnamed.TargetFileIndexDao_Impl

/**
 * Supplies the abstract DAO getters and Room's hooks for creating, checking and clearing the
 * remote_file, target_file_index, cache_entry and sync_meta tables.
 */
@Suppress(names = ["CAST_NEVER_SUCCEEDS", "NAME_SHADOWING", "RedundantVisibilityModifier", "RemoveRedundantQualifier", "REDUNDANT_PROJECTION", "RemoveExplicitTypeArguments", "RedundantExplicitType", "UNCHECKED_CAST", "UNUSED_ANONYMOUS_PARAMETER"])
public class FilesDatabase_Impl : FilesDatabase() {
  /**
   * Kotlin's lazy is synchronized by default, so concurrent first calls still share one DAO, and
   * it is built only when its getter is first used. Each DAO keeps a reference to this database.
   */
  private val _remoteFileDao: Lazy<RemoteFileDao> = lazy {
    RemoteFileDao_Impl(this)
  }

  private val _targetFileIndexDao: Lazy<TargetFileIndexDao> = lazy {
    TargetFileIndexDao_Impl(this)
  }

  private val _cacheEntryDao: Lazy<CacheEntryDao> = lazy {
    CacheEntryDao_Impl(this)
  }

  private val _syncMetaDao: Lazy<SyncMetaDao> = lazy {
    SyncMetaDao_Impl(this)
  }

  /**
   * The delegate's version, 1, is what Room compares with the version stored in the file to decide
   * whether to create, migrate or simply open it.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Schema version 1 and its identity hash. The first hash must equal the one written into
    // room_master_table below, because Room compares them on open. Change a table definition
    // without updating both and the open fails. The first is the MD5 of the sorted CREATE
    // statements with each table name as ${TABLE_NAME}, the second of the statements as written.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "a8a3e465aa41562fa47f24e18849d298", "13d468f4643deef603c048a4e0b84755") {
      // Every statement uses IF NOT EXISTS, so running this on a file that already has a table
      // leaves that table as it is rather than failing.
      public override fun createAllTables(db: SQLiteConnection) {
        // The TEXT primary key has no AUTOINCREMENT, so each row's id must be set by whoever
        // inserts it. A second insert with the same id conflicts.
        db.execSQL("CREATE TABLE IF NOT EXISTS `remote_file` (`id` TEXT NOT NULL, `file_type` TEXT NOT NULL, `name` TEXT NOT NULL, `size` INTEGER NOT NULL, `crc32` INTEGER NOT NULL, `upload_timestamp_ms` INTEGER NOT NULL, `content_type` TEXT NOT NULL, `is_protected` INTEGER NOT NULL, `content_attributes` TEXT, PRIMARY KEY(`id`))")
        // AUTOINCREMENT makes SQLite hand out ids above any it has used before, so an id from a
        // deleted row is never reused.
        db.execSQL("CREATE TABLE IF NOT EXISTS `target_file_index` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `relative_path` TEXT NOT NULL, `last_modified_ms` INTEGER NOT NULL, `crc32` INTEGER NOT NULL, `size` INTEGER NOT NULL, `content_parsed` INTEGER NOT NULL, `content_attributes` TEXT)")
        // Rows are inserted with id 0 and found by path, so one row per relative path.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_target_file_index_relative_path` ON `target_file_index` (`relative_path`)")
        // No table declares a foreign key, so the database does not tie cache_entry to any other
        // table, and deleting a row elsewhere removes nothing here.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cache_entry` (`remote_id` TEXT NOT NULL, `blob_relative_path` TEXT NOT NULL, `crc32` INTEGER NOT NULL, `last_modified_ms` INTEGER NOT NULL, `size` INTEGER NOT NULL, `remote_crc32_at_write` INTEGER NOT NULL, PRIMARY KEY(`remote_id`))")
        // Only id is NOT NULL, so a sync_meta row may exist with all three other columns empty.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_meta` (`id` INTEGER NOT NULL, `last_sync_completed_at_ms` INTEGER, `last_sync_error` TEXT, `last_sync_attempt_at_ms` INTEGER, PRIMARY KEY(`id`))")
        // Room reads the stored identity hash from this table on later opens to check that the
        // file matches this schema.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps exactly one row, so recreating the tables
        // overwrites the hash instead of adding a second row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a8a3e465aa41562fa47f24e18849d298')")
      }

      // Only the four entity tables are dropped. room_master_table stays, and its row is replaced
      // when createAllTables runs again.
      public override fun dropAllTables(db: SQLiteConnection) {
        db.execSQL("DROP TABLE IF EXISTS `remote_file`")
        db.execSQL("DROP TABLE IF EXISTS `target_file_index`")
        db.execSQL("DROP TABLE IF EXISTS `cache_entry`")
        db.execSQL("DROP TABLE IF EXISTS `sync_meta`")
      }

      public override fun onCreate(db: SQLiteConnection) {
      }

      // The tracker must be set up on every open, or observers of the four tables would not be
      // told about writes.
      public override fun onOpen(db: SQLiteConnection) {
        internalInitInvalidationTracker(db)
      }

      // None of the four tables is FTS, so this only has an effect if a file already holds such
      // sync triggers.
      public override fun onPreMigrate(db: SQLiteConnection) {
        dropFtsSyncTriggers(db)
      }

      public override fun onPostMigrate(db: SQLiteConnection) {
      }

      // The tables are checked in the order remote_file, target_file_index, cache_entry,
      // sync_meta. The first one that differs returns false with its expected and found
      // descriptions, so only that table is reported, and Room then refuses the file.
      public override fun onValidateSchema(db: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Capacity 9 matches the nine columns of remote_file; id is the sole key column.
        val _columnsRemoteFile: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(9)
        // The third argument is NOT NULL and the fourth is the column's position in the primary
        // key: 1 for id, 0 for every other column. In a key over two columns, the positions would
        // be 1 and 2.
        _columnsRemoteFile.put("id", TableInfo.Column("id", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRemoteFile.put("file_type", TableInfo.Column("file_type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRemoteFile.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRemoteFile.put("size", TableInfo.Column("size", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRemoteFile.put("crc32", TableInfo.Column("crc32", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRemoteFile.put("upload_timestamp_ms", TableInfo.Column("upload_timestamp_ms", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRemoteFile.put("content_type", TableInfo.Column("content_type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRemoteFile.put("is_protected", TableInfo.Column("is_protected", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // false here means nullable, matching the missing NOT NULL on content_attributes in the
        // CREATE statement.
        _columnsRemoteFile.put("content_attributes", TableInfo.Column("content_attributes", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRemoteFile: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesRemoteFile: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        // Empty foreign key and index sets mean the file must have none of either on remote_file
        // for the comparison to succeed.
        val _infoRemoteFile: TableInfo = TableInfo("remote_file", _columnsRemoteFile,
            _foreignKeysRemoteFile, _indicesRemoteFile)
        // read takes the table's current columns, foreign keys and indices from the open
        // connection, for comparison with the expected TableInfo.
        val _existingRemoteFile: TableInfo = read(db, "remote_file")
        if (!_infoRemoteFile.equals(_existingRemoteFile)) {
          // The message names the table and its entity class, then prints both TableInfo
          // descriptions, so the differing column or index can be seen directly.
          return RoomOpenDelegate.ValidationResult(false, """
              |remote_file(unnamed.RemoteFile).
              | Expected:
              |""".trimMargin() + _infoRemoteFile + """
              |
              | Found:
              |""".trimMargin() + _existingRemoteFile)
        }
        // Seven columns; id alone is the key, and the unique index on relative_path makes a
        // second row with the same path need REPLACE or an update.
        val _columnsTargetFileIndex: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(7)
        _columnsTargetFileIndex.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTargetFileIndex.put("relative_path", TableInfo.Column("relative_path", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTargetFileIndex.put("last_modified_ms", TableInfo.Column("last_modified_ms", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTargetFileIndex.put("crc32", TableInfo.Column("crc32", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTargetFileIndex.put("size", TableInfo.Column("size", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTargetFileIndex.put("content_parsed", TableInfo.Column("content_parsed", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTargetFileIndex.put("content_attributes", TableInfo.Column("content_attributes", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTargetFileIndex: HashSet<TableInfo.ForeignKey> =
            HashSet<TableInfo.ForeignKey>(0)
        // Validation passes only if the file holds an index with this name, marked unique, on
        // relative_path ascending, since indices are part of the comparison.
        val _indicesTargetFileIndex: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(1)
        _indicesTargetFileIndex.add(TableInfo.Index("index_target_file_index_relative_path", true,
            listOf("relative_path"), listOf("ASC")))
        val _infoTargetFileIndex: TableInfo = TableInfo("target_file_index",
            _columnsTargetFileIndex, _foreignKeysTargetFileIndex, _indicesTargetFileIndex)
        val _existingTargetFileIndex: TableInfo = read(db, "target_file_index")
        if (!_infoTargetFileIndex.equals(_existingTargetFileIndex)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |target_file_index(unnamed.FileRecord).
              | Expected:
              |""".trimMargin() + _infoTargetFileIndex + """
              |
              | Found:
              |""".trimMargin() + _existingTargetFileIndex)
        }
        // Six columns, keyed by remote_id; the CRC32s, time and size are stored as INTEGER.
        val _columnsCacheEntry: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(6)
        _columnsCacheEntry.put("remote_id", TableInfo.Column("remote_id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCacheEntry.put("blob_relative_path", TableInfo.Column("blob_relative_path", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCacheEntry.put("crc32", TableInfo.Column("crc32", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCacheEntry.put("last_modified_ms", TableInfo.Column("last_modified_ms", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCacheEntry.put("size", TableInfo.Column("size", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCacheEntry.put("remote_crc32_at_write", TableInfo.Column("remote_crc32_at_write", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCacheEntry: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesCacheEntry: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoCacheEntry: TableInfo = TableInfo("cache_entry", _columnsCacheEntry,
            _foreignKeysCacheEntry, _indicesCacheEntry)
        val _existingCacheEntry: TableInfo = read(db, "cache_entry")
        if (!_infoCacheEntry.equals(_existingCacheEntry)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |cache_entry(unnamed.CacheEntry).
              | Expected:
              |""".trimMargin() + _infoCacheEntry + """
              |
              | Found:
              |""".trimMargin() + _existingCacheEntry)
        }
        // Four columns keyed by id; the two times and the error may be null.
        val _columnsSyncMeta: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(4)
        _columnsSyncMeta.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncMeta.put("last_sync_completed_at_ms", TableInfo.Column("last_sync_completed_at_ms", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncMeta.put("last_sync_error", TableInfo.Column("last_sync_error", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncMeta.put("last_sync_attempt_at_ms", TableInfo.Column("last_sync_attempt_at_ms", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSyncMeta: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesSyncMeta: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoSyncMeta: TableInfo = TableInfo("sync_meta", _columnsSyncMeta,
            _foreignKeysSyncMeta, _indicesSyncMeta)
        val _existingSyncMeta: TableInfo = read(db, "sync_meta")
        if (!_infoSyncMeta.equals(_existingSyncMeta)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |sync_meta(unnamed.SyncMeta).
              | Expected:
              |""".trimMargin() + _infoSyncMeta + """
              |
              | Found:
              |""".trimMargin() + _existingSyncMeta)
        }
        // Reached only when all four tables matched, which lets Room finish opening.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * The two empty maps mean there are no shadow tables and no views to follow. The four names
   * listed are the tables whose changes observers can be told about.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker =
      InvalidationTracker(this, mutableMapOf(), mutableMapOf(), "remote_file", "target_file_index",
      "cache_entry", "sync_meta")

  public override fun clearAllTables() {
    // false says no table has foreign keys, so Room need not turn foreign key enforcement off and
    // back on around the deletes. Only the rows are removed; the tables remain.
    super.performClear(false, "remote_file", "target_file_index", "cache_entry", "sync_meta")
  }

  /**
   * Every DAO maps to an empty list, so Room checks for no type converters when building this
   * database.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(RemoteFileDao::class, emptyList())
    _typeConvertersMap.put(TargetFileIndexDao::class, emptyList())
    _typeConvertersMap.put(CacheEntryDao::class, emptyList())
    _typeConvertersMap.put(SyncMetaDao::class, emptyList())
    return _typeConvertersMap
  }

  /**
   * An empty set means no auto-migration specs have to be supplied when the database is built.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * The list is empty, so this class gives Room no automatic path from one schema version to
   * another.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Reading .value builds the DAO on the first call only, and every later call returns that same
   * instance.
   */
  public override fun remoteFileDao(): RemoteFileDao = _remoteFileDao.value

  public override fun targetFileIndexDao(): TargetFileIndexDao = _targetFileIndexDao.value

  public override fun cacheEntryDao(): CacheEntryDao = _cacheEntryDao.value

  public override fun syncMetaDao(): SyncMetaDao = _syncMetaDao.value
}
