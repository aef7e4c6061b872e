/*
 * Suspending contract for the single sync status row, implemented over Room by SyncMetaDao_Impl.
 */
package unnamed

/** Access to sync_meta, which holds one row (id 1). */
interface SyncMetaDao {
    /** The row with id 1, or null before the first report. */
    suspend fun get(): SyncMeta?

    /** Stores the row, replacing the one with the same id. */
    suspend fun save(entity: SyncMeta)

    suspend fun deleteAll()
}
