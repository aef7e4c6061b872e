package com.valrirel.data.db

import androidx.room.RoomDatabase
import unnamed.CacheEntryDao
import unnamed.RemoteFileDao
import unnamed.SyncMetaDao
import unnamed.TargetFileIndexDao

/**
 * The local file database, with four tables: remote_file, target_file_index, cache_entry and sync_meta.
 */
abstract class FilesDatabase : RoomDatabase() {
    /**
     * Each accessor returns the DAO for one table; the implementing subclass creates each DAO once
     * and reuses it.
     */
    abstract fun remoteFileDao(): RemoteFileDao
    abstract fun targetFileIndexDao(): TargetFileIndexDao
    abstract fun cacheEntryDao(): CacheEntryDao
    abstract fun syncMetaDao(): SyncMetaDao
}
