package unnamed

/**
 * One row of cache_entry: the cached copy of a cloud file. blobRelativePath is the blob's path
 * under the cache directory, crc32 the CRC32 of the cached bytes and remoteCrc32AtWrite the cloud
 * file's CRC32 when the blob was written.
 */
data class CacheEntry(
    @JvmField val remoteId: String,
    @JvmField val blobRelativePath: String,
    @JvmField val crc32: Long,
    @JvmField val lastModifiedMs: Long,
    @JvmField val size: Long,
    @JvmField val remoteCrc32AtWrite: Long
)
