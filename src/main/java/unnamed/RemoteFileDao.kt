/*
 * Declares the suspend operations on the cached cloud file list: loadAll replaces the whole table
 * with a fresh listing, while upsert, update and delete change single rows by id.
 */
package unnamed

/** Access to remote_file, the cloud file list kept from the last listing. */
interface RemoteFileDao {
    /** Empties the table, then inserts every row of files. */
    suspend fun loadAll(files: List<RemoteFile>)

    suspend fun getAll(): List<RemoteFile>

    /** The row with this id, or null. */
    suspend fun get(id: String): RemoteFile?

    /** Inserts the row, replacing the one with the same id. */
    suspend fun upsert(entity: RemoteFile)

    /** Rewrites the row with the entity's id; no row is added when there is none. */
    suspend fun update(entity: RemoteFile)

    suspend fun delete(id: String)

    suspend fun deleteAll()
}
