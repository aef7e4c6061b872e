/*
 * Implements sync_meta access through Room's performSuspending. get runs on a read-only connection
 * outside a transaction, while save and deleteAll run as writes inside one.
 */
package unnamed

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending

class SyncMetaDao_Impl(val database: RoomDatabase) : SyncMetaDao {
    val entityBinder: EntityBinder = EntityBinder(2)

    override suspend fun get(): SyncMeta? {
        return performSuspending(database, true, false, FileTaskHandler(22.toByte())) as SyncMeta?
    }

    override suspend fun save(entity: SyncMeta) {
        performSuspending(database, false, true) { _connection -> entityBinder.insert(_connection, entity) }
    }

    override suspend fun deleteAll() {
        performSuspending(database, false, true, FileTaskHandler(23.toByte()))
    }
}
