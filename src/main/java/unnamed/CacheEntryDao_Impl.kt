package unnamed

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

class CacheEntryDao_Impl(val database: RoomDatabase) : CacheEntryDao {
    val entityBinder: EntityBinder = EntityBinder(0)

    override suspend fun get(remoteId: String): CacheEntry? {
        return performSuspending(database, true, false, CacheDbTask(remoteId, 0)) as CacheEntry?
    }

    override suspend fun getAll(): List<CacheEntry> {
        return performSuspending(database, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM cache_entry")
            try {
                val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remote_id")
                val _columnIndexOfBlobRelativePath: Int = getColumnIndexOrThrow(_stmt, "blob_relative_path")
                val _columnIndexOfCrc32: Int = getColumnIndexOrThrow(_stmt, "crc32")
                val _columnIndexOfLastModifiedMs: Int = getColumnIndexOrThrow(_stmt, "last_modified_ms")
                val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
                val _columnIndexOfRemoteCrc32AtWrite: Int = getColumnIndexOrThrow(_stmt, "remote_crc32_at_write")
                val _result: MutableList<CacheEntry> = mutableListOf()
                while (_stmt.step()) {
                    _result.add(CacheEntry(_stmt.getText(_columnIndexOfRemoteId), _stmt.getText(_columnIndexOfBlobRelativePath),
                        _stmt.getLong(_columnIndexOfCrc32), _stmt.getLong(_columnIndexOfLastModifiedMs), _stmt.getLong(_columnIndexOfSize),
                        _stmt.getLong(_columnIndexOfRemoteCrc32AtWrite)))
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun save(entity: CacheEntry) {
        performSuspending(database, false, true) { _connection -> entityBinder.insert(_connection, entity) }
    }

    override suspend fun delete(remoteId: String) {
        performSuspending(database, false, true, CacheDbTask(remoteId, 1))
    }

    override suspend fun deleteOrphans() {
        performSuspending(database, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM cache_entry WHERE remote_id NOT IN (SELECT id FROM remote_file)")
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun deleteAll() {
        performSuspending(database, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM cache_entry")
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }
}
