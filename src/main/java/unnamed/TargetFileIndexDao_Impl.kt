/*
 * Implements folder index access through Room's performSuspending. The two reads use read-only
 * connections outside a transaction, while upsert and both deletes run as writes inside one.
 * Lookups and deletes by path go through CacheDbTask with the path captured.
 */
package unnamed

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending

class TargetFileIndexDao_Impl(val database: RoomDatabase) : TargetFileIndexDao {
    val entityBinder: EntityBinder = EntityBinder(3)

    override suspend fun getAll(): List<FileRecord> {
        // The result of performSuspending is cast unchecked to the list type.
        return performSuspending(database, true, false, FileTaskHandler(24.toByte())) as List<FileRecord>
    }

    override suspend fun getByPath(relativePath: String): FileRecord? {
        return performSuspending(database, true, false, CacheDbTask(relativePath, 5)) as FileRecord?
    }

    override suspend fun upsert(entity: FileRecord) {
        performSuspending(database, false, true) { _connection -> entityBinder.insert(_connection, entity) }
    }

    override suspend fun deleteByPath(relativePath: String) {
        // Any kind past 5 is CacheDbTask's target_file_index delete.
        performSuspending(database, false, true, CacheDbTask(relativePath, 6))
    }

    override suspend fun deleteAll() {
        performSuspending(database, false, true, FileTaskHandler(25.toByte()))
    }
}
