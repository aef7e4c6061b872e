package unnamed

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

class TargetFileIndexDao_Impl(val database: RoomDatabase) : TargetFileIndexDao {
    val entityBinder: EntityBinder = EntityBinder(3)

    override suspend fun getAll(): List<FileRecord> {
        return performSuspending(database, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM target_file_index")
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfRelativePath: Int = getColumnIndexOrThrow(_stmt, "relative_path")
                val _columnIndexOfLastModifiedMs: Int = getColumnIndexOrThrow(_stmt, "last_modified_ms")
                val _columnIndexOfCrc32: Int = getColumnIndexOrThrow(_stmt, "crc32")
                val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
                val _columnIndexOfContentParsed: Int = getColumnIndexOrThrow(_stmt, "content_parsed")
                val _columnIndexOfContentAttributes: Int = getColumnIndexOrThrow(_stmt, "content_attributes")
                val _result: MutableList<FileRecord> = mutableListOf()
                while (_stmt.step()) {
                    _result.add(FileRecord(_stmt.getLong(_columnIndexOfId), _stmt.getText(_columnIndexOfRelativePath),
                        _stmt.getLong(_columnIndexOfLastModifiedMs), _stmt.getLong(_columnIndexOfCrc32), _stmt.getLong(_columnIndexOfSize),
                        _stmt.getLong(_columnIndexOfContentParsed).toInt() != 0,
                        if (_stmt.isNull(_columnIndexOfContentAttributes)) null else _stmt.getText(_columnIndexOfContentAttributes)))
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun getByPath(relativePath: String): FileRecord? {
        return performSuspending(database, true, false, CacheDbTask(relativePath, 5)) as FileRecord?
    }

    override suspend fun upsert(entity: FileRecord) {
        performSuspending(database, false, true) { _connection -> entityBinder.insert(_connection, entity) }
    }

    override suspend fun deleteByName(relativePath: String) {
        // Any kind past 5 is CacheDbTask's target_file_index delete.
        performSuspending(database, false, true, CacheDbTask(relativePath, 6))
    }

    override suspend fun deleteAll() {
        performSuspending(database, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM target_file_index")
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }
}
