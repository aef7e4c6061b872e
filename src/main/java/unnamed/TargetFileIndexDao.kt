/*
 * Suspending contract for the folder index, implemented over Room by TargetFileIndexDao_Impl;
 * SyncRepository reads, updates and prunes rows through it.
 */
package unnamed

/** Access to target_file_index, the index of the destination folder's files by relative path. */
interface TargetFileIndexDao {
    suspend fun getAll(): List<FileRecord>

    /** The row of this relative path, or null. */
    suspend fun getByPath(relativePath: String): FileRecord?

    /** Inserts the row; an existing row with the same relative path is replaced. */
    suspend fun upsert(entity: FileRecord)

    /** Deletes the row of this relative path. */
    suspend fun deleteByPath(relativePath: String)

    suspend fun deleteAll()
}
