package unnamed

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

class SyncMetaDao_Impl(val database: RoomDatabase) : SyncMetaDao {
    val entityBinder: EntityBinder = EntityBinder(2)

    override suspend fun get(): SyncMeta? {
        return performSuspending(database, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM sync_meta WHERE id = 1")
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfLastSyncCompletedAtMs: Int = getColumnIndexOrThrow(_stmt, "last_sync_completed_at_ms")
                val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt, "last_sync_error")
                val _columnIndexOfLastSyncAttemptAtMs: Int = getColumnIndexOrThrow(_stmt, "last_sync_attempt_at_ms")
                if (_stmt.step()) {
                    SyncMeta(_stmt.getLong(_columnIndexOfId).toInt(),
                        if (_stmt.isNull(_columnIndexOfLastSyncCompletedAtMs)) null else _stmt.getLong(_columnIndexOfLastSyncCompletedAtMs),
                        if (_stmt.isNull(_columnIndexOfLastSyncError)) null else _stmt.getText(_columnIndexOfLastSyncError),
                        if (_stmt.isNull(_columnIndexOfLastSyncAttemptAtMs)) null else _stmt.getLong(_columnIndexOfLastSyncAttemptAtMs))
                } else {
                    null
                }
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun report(entity: SyncMeta) {
        performSuspending(database, false, true) { _connection -> entityBinder.insert(_connection, entity) }
    }

    override suspend fun deleteAll() {
        performSuspending(database, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM sync_meta")
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }
}
