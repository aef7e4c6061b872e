/*
 * Gets a remote file into the local cache, then copies it into a document under the tree lock and
 * records it. The cache step either reuses the existing cached copy or downloads the file while
 * reporting bytes and saves a cache entry. The result is a FileItem marked in sync, or a failure.
 */
package unnamed

import android.net.Uri
import com.valrirel.api.FileType
import java.io.File

class DownloadWriter(
    private val cacheOnly: Boolean,
    private val syncer: FileSyncer,
    private val remote: RemoteFile,
    private val fileName: String,
    private val progress: ProgressTracker,
    private val fileType: FileType?,
    private val uri: Uri,
    private val nameHint: String?
) {
    suspend fun write(transferProgress: ProgressTracker): ApiResult<*> {
        val cachedFile: java.io.File
        // With cacheOnly, the cache file for the remote's type and id is used as it is, with no
        // download or new cache entry.
        if (cacheOnly) {
            cachedFile = syncer.cache.fileFor(remote.fileType, remote.id)
        } else {
            val apiClient = syncer.apiClient
            val result = apiClient.download(fileName)
            val body = when (result) {
                is ApiFailure -> return result
                is ApiSuccess -> result.value
            }
            // Reads the body through a stream that reports the bytes read to transferProgress
            val src = ProgressInputStream(body.byteStream(), transferProgress)
            cachedFile = src.use { syncer.cache.write(remote.fileType, remote.id, it) }
            // The entry stores crc32 in both checksum slots, along with the cached file's
            // modification time and size.
            syncer.cacheEntryDao.save(
                CacheEntry(
                    remote.id,
                    CacheStore.keyFor(remote.fileType, remote.id),
                    remote.crc32,
                    cachedFile.lastModified(),
                    cachedFile.length(),
                    remote.crc32
                )
            )
        }
        // This runs before the copy, so the progress covers only fetching and not the document
        // write.
        progress.complete()
        val copied = try {
            val mutex = syncer.treeLock.mutex
            // The lock covers both the copy and the upsert, and finally releases it even if either
            // throws.
            mutex.lock()
            try {
                val written = syncer.copyToDocument(cachedFile, remote.name, fileType, uri, nameHint)
                syncer.fileDao.upsert(
                    FileRecord(
                        0L,
                        written.path,
                        written.document.lastModified(),
                        remote.crc32,
                        written.document.length(),
                        false,
                        null
                    )
                )
                written
            } finally {
                mutex.unlock()
            }
        } catch (e: Exception) {
            // A failed copy or upsert becomes a failure result instead of being rethrown.
            return ApiFailure(ErrorInfo("Download write failed: ${e.message}"))
        }
        val now = System.currentTimeMillis()
        return ApiSuccess(
            FileItem(
                remote.name,
                copied.path,
                FileSource.IN_SYNC,
                now,
                fileName,
                fileType,
                remote.size,
                true,
                remote.isProtected
            )
        )
    }
}

/** Reads [input] and reports the bytes read so far to [progress]. */
class ProgressInputStream(input: java.io.InputStream, private val progress: ProgressTracker) : java.io.FilterInputStream(input) {
    private var count = 0L

    override fun read(): Int = super.read().also { if (it >= 0) progress.update(++count) }

    override fun read(b: ByteArray, off: Int, len: Int): Int = super.read(b, off, len).also {
        // Only positive counts are added, so end of stream (-1) and empty reads leave the total
        // alone; reads of 4096 then 100 report 4096 then 4196.
        if (it > 0) {
            count += it
            progress.update(count)
        }
    }
}
