/*
 * Room insert adapter that serves four tables from one class. The kind selects both the SQL text
 * and the binding branch, so the two when blocks must cover the same tables with columns in the
 * same order. Room calls createQuery for the statement and bind once per entity. A row whose key
 * already exists is replaced rather than rejected.
 */
package unnamed

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

/**
 * The INSERT OR REPLACE adapter of one table, chosen by kind: 0 cache_entry, 1 remote_file,
 * 2 sync_meta, 3 target_file_index. Values are bound in column order, booleans as 0/1 and absent
 * values as NULL.
 */
class EntityBinder(val kind: Byte) : EntityInsertAdapter<Any>() {
    /**
     * Any kind other than 0, 1 or 2 falls to target_file_index, both here and in bindRow.
     */
    override fun createQuery(): String = when (kind) {
        0.toByte() -> "INSERT OR REPLACE INTO `cache_entry` (`remote_id`,`blob_relative_path`,`crc32`,`last_modified_ms`,`size`,`remote_crc32_at_write`) VALUES (?,?,?,?,?,?)"
        1.toByte() -> "INSERT OR REPLACE INTO `remote_file` (`id`,`file_type`,`name`,`size`,`crc32`,`upload_timestamp_ms`,`content_type`,`is_protected`,`content_attributes`) VALUES (?,?,?,?,?,?,?,?,?)"
        2.toByte() -> "INSERT OR REPLACE INTO `sync_meta` (`id`,`last_sync_completed_at_ms`,`last_sync_error`,`last_sync_attempt_at_ms`) VALUES (?,?,?,?)"
        // An id of 0 becomes NULL, so the database assigns the next id.
        else -> "INSERT OR REPLACE INTO `target_file_index` (`id`,`relative_path`,`last_modified_ms`,`crc32`,`size`,`content_parsed`,`content_attributes`) VALUES (nullif(?, 0),?,?,?,?,?,?)"
    }

    /**
     * Delegating keeps a single binding path for Room and for direct callers of bindRow.
     */
    override fun bind(statement: SQLiteStatement, entity: Any) = bindRow(statement, entity)

    /** Binds the entity's columns to parameters 1 and up, as the insert statement lists them. */
    fun bindRow(statement: SQLiteStatement, entity: Any) {
        // Parameter indexes are 1-based and follow the column list of the same kind's INSERT.
        // Passing an entity of the wrong class for the kind throws ClassCastException at the cast.
        when (kind) {
            0.toByte() -> {
                val entry = entity as CacheEntry
                statement.bindText(1, entry.remoteId)
                statement.bindText(2, entry.blobRelativePath)
                statement.bindLong(3, entry.crc32)
                statement.bindLong(4, entry.lastModifiedMs)
                statement.bindLong(5, entry.size)
                statement.bindLong(6, entry.remoteCrc32AtWrite)
            }
            1.toByte() -> {
                val file = entity as RemoteFile
                statement.bindText(1, file.id)
                statement.bindText(2, file.fileType)
                statement.bindText(3, file.name)
                statement.bindLong(4, file.size)
                statement.bindLong(5, file.crc32)
                statement.bindLong(6, file.uploadTimestampMs)
                statement.bindText(7, file.contentType)
                // SQLite has no boolean type, so flags are stored as 1 or 0.
                statement.bindLong(8, if (file.isProtected) 1L else 0L)
                val attributes = file.contentAttributes
                if (attributes == null) statement.bindNull(9) else statement.bindText(9, attributes)
            }
            2.toByte() -> {
                val meta = entity as SyncMeta
                // The Int id is widened to a long for binding.
                statement.bindLong(1, meta.id.toLong())
                val completed = meta.lastSyncCompletedAtMs
                // A missing timestamp is written as NULL rather than 0, which keeps "never"
                // distinct from the epoch.
                if (completed == null) statement.bindNull(2) else statement.bindLong(2, completed)
                val error = meta.lastSyncError
                if (error == null) statement.bindNull(3) else statement.bindText(3, error)
                val attempt = meta.lastSyncAttemptAtMs
                if (attempt == null) statement.bindNull(4) else statement.bindLong(4, attempt)
            }
            else -> {
                val record = entity as FileRecord
                // New records can carry an id of 0, since the statement turns it into NULL.
                statement.bindLong(1, record.id)
                statement.bindText(2, record.relativePath)
                statement.bindLong(3, record.lastModifiedMs)
                statement.bindLong(4, record.crc32)
                statement.bindLong(5, record.size)
                statement.bindLong(6, if (record.contentParsed) 1L else 0L)
                val attributes = record.contentAttributes
                if (attributes == null) statement.bindNull(7) else statement.bindText(7, attributes)
            }
        }
    }
}
