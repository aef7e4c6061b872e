/*
 * Implements the DAO by running each operation through Room's performSuspending with read-only and
 * transaction flags. Reads hand FileTaskHandler and CacheDbTask bodies to Room, and writes go
 * through the shared EntityBinder or the update adapter.
 */
package unnamed

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

class RemoteFileDao_Impl(val database: RoomDatabase) : RemoteFileDao {
    val entityBinder: EntityBinder = EntityBinder(1)

    // The row with the entity's id gets every column from the entity.
    val updateAdapter = object : EntityDeleteOrUpdateAdapter<RemoteFile>() {
        override fun createQuery(): String =
            "UPDATE OR ABORT `remote_file` SET `id` = ?,`file_type` = ?,`name` = ?,`size` = ?,`crc32` = ?,`upload_timestamp_ms` = ?,`content_type` = ?,`is_protected` = ?,`content_attributes` = ? WHERE `id` = ?"

        override fun bind(statement: SQLiteStatement, entity: RemoteFile) {
            entityBinder.bindRow(statement, entity)
            // bindRow fills the nine SET placeholders and index 10 binds the WHERE id, so the id
            // column is rewritten with its own value.
            statement.bindText(10, entity.id)
        }
    }

    override suspend fun loadAll(files: List<RemoteFile>) {
        // The table is emptied before the rows of files are inserted.
        deleteAll()
        // The delete and the insert are two separate writes, each in its own transaction.
        performSuspending(database, false, true) { _connection -> entityBinder.insert(_connection, files) }
    }

    override suspend fun getAll(): List<RemoteFile> {
        // Read-only and outside a transaction; the cast gives the list its row type.
        return performSuspending(database, true, false, FileTaskHandler(19.toByte())) as List<RemoteFile>
    }

    override suspend fun get(id: String): RemoteFile? {
        return performSuspending(database, true, false, CacheDbTask(id, 2)) as RemoteFile?
    }

    override suspend fun upsert(entity: RemoteFile) {
        performSuspending(database, false, true) { _connection -> entityBinder.insert(_connection, entity) }
    }

    override suspend fun update(entity: RemoteFile) {
        // The count of changed rows is not used, so a missing id changes nothing and raises no
        // error.
        performSuspending(database, false, true) { _connection -> updateAdapter.handle(_connection, entity) }
    }

    override suspend fun delete(id: String) {
        performSuspending(database, false, true, CacheDbTask(id, 3))
    }

    override suspend fun deleteAll() {
        performSuspending(database, false, true, FileTaskHandler(20.toByte()))
    }
}
