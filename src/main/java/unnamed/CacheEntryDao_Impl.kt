/*
 * Runs each cache_entry operation through Room's performSuspending, passing a task object that
 * carries the remote id or a kind number. Reads run read-only without a transaction, and writes
 * run in a writable transaction; save inserts through entityBinder.
 */
package unnamed

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending

class CacheEntryDao_Impl(val database: RoomDatabase) : CacheEntryDao {
    val entityBinder: EntityBinder = EntityBinder(0)

    override suspend fun get(remoteId: String): CacheEntry? {
        return performSuspending(database, true, false, CacheDbTask(remoteId, 0)) as CacheEntry?
    }

    override suspend fun getAll(): List<CacheEntry> {
        // The result is cast unchecked, so the kind 2 task has to return a list of CacheEntry.
        return performSuspending(database, true, false, FileTaskHandler(2.toByte())) as List<CacheEntry>
    }

    override suspend fun save(entity: CacheEntry) {
        performSuspending(database, false, true) { _connection -> entityBinder.insert(_connection, entity) }
    }

    override suspend fun delete(remoteId: String) {
        performSuspending(database, false, true, CacheDbTask(remoteId, 1))
    }

    override suspend fun deleteOrphans() {
        performSuspending(database, false, true, FileTaskHandler(3.toByte()))
    }

    override suspend fun deleteAll() {
        performSuspending(database, false, true, FileTaskHandler(4.toByte()))
    }
}
