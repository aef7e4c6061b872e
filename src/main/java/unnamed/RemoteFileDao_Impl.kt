package unnamed

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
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
            statement.bindText(10, entity.id)
        }
    }

    override suspend fun loadAll(arg: List<RemoteFile>) {
        // The table is emptied before the rows of arg are inserted.
        deleteAll()
        performSuspending(database, false, true) { _connection -> entityBinder.insert(_connection, arg) }
    }

    override suspend fun getAll(): List<RemoteFile> {
        return performSuspending(database, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM remote_file")
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfFileType: Int = getColumnIndexOrThrow(_stmt, "file_type")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
                val _columnIndexOfCrc32: Int = getColumnIndexOrThrow(_stmt, "crc32")
                val _columnIndexOfUploadTimestampMs: Int = getColumnIndexOrThrow(_stmt, "upload_timestamp_ms")
                val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "content_type")
                val _columnIndexOfIsProtected: Int = getColumnIndexOrThrow(_stmt, "is_protected")
                val _columnIndexOfContentAttributes: Int = getColumnIndexOrThrow(_stmt, "content_attributes")
                val _result: MutableList<RemoteFile> = mutableListOf()
                while (_stmt.step()) {
                    _result.add(RemoteFile(_stmt.getText(_columnIndexOfId), _stmt.getText(_columnIndexOfFileType),
                        _stmt.getText(_columnIndexOfName), _stmt.getLong(_columnIndexOfSize), _stmt.getLong(_columnIndexOfCrc32),
                        _stmt.getLong(_columnIndexOfUploadTimestampMs), _stmt.getText(_columnIndexOfContentType),
                        _stmt.getLong(_columnIndexOfIsProtected).toInt() != 0,
                        if (_stmt.isNull(_columnIndexOfContentAttributes)) null else _stmt.getText(_columnIndexOfContentAttributes)))
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun get(arg: String): RemoteFile? {
        return performSuspending(database, true, false, CacheDbTask(arg, 2)) as RemoteFile?
    }

    override suspend fun upsert(entity: RemoteFile) {
        performSuspending(database, false, true) { _connection -> entityBinder.insert(_connection, entity) }
    }

    override suspend fun update(entity: RemoteFile) {
        performSuspending(database, false, true) { _connection -> updateAdapter.handle(_connection, entity) }
    }

    override suspend fun delete(id: String) {
        performSuspending(database, false, true, CacheDbTask(id, 3))
    }

    override suspend fun deleteAll() {
        performSuspending(database, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM remote_file")
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }
}
