/*
 * Declares the suspending reads and writes on cache_entry, keyed by remote id; save replaces by
 * id, so saving the same id twice leaves one entry.
 */
package unnamed

/** Access to cache_entry, the record of cached cloud file blobs by remote id. */
interface CacheEntryDao {
    /** The entry of this remote id, or null. */
    suspend fun get(remoteId: String): CacheEntry?

    suspend fun getAll(): List<CacheEntry>

    /** Inserts the entry, replacing the one with the same remote id. */
    suspend fun save(entity: CacheEntry)

    suspend fun delete(remoteId: String)

    /** Deletes the entries whose remote id is no longer in remote_file. */
    suspend fun deleteOrphans()

    suspend fun deleteAll()
}
