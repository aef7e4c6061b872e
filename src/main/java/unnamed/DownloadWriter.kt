package unnamed

import android.net.Uri
import com.valrirel.api.FileType
import java.io.File

class DownloadWriter(
    private val cacheOnly: Boolean,
    private val syncer: FileSyncer,
    private val request: DownloadRequest,
    private val fileName: String,
    private val progress: ProgressTracker,
    private val fileType: FileType,
    private val uri: Uri,
    private val nameHint: String
) {
    suspend fun write(scope: Scope): ApiResult {
        val cachedFile: java.io.File
        if (cacheOnly) {
            // In cache-only mode nothing is downloaded and no journal entry is recorded.
            cachedFile = syncer.cache.find(request.key, fileName)
        } else {
            val repository = syncer.repository
            val result = repository.execute { repository.download(fileName) }
            // A failed download returns early, so progress is never finished.
            val body = when (result) {
                is ApiFailure -> return result
                is ApiSuccess -> result.value as DownloadBody
            }
            // Reads the body through a stream tied to the calling scope
            val src = ProgressInputStream(body.openStream(), scope)
            // use closes the stream even if storing into the cache throws.
            cachedFile = src.use { syncer.cache.store(request.key, fileName, it) }
            syncer.journal.save(
                CacheEntry(
                    fileName,
                    CacheStore.key(request.key, fileName),
                    request.size,
                    cachedFile.lastModified(),
                    cachedFile.length(),
                    request.size
                )
            )
        }
        progress.finish()
        // Any exception from locking, copying or saving is returned as an ApiFailure rather than
        // thrown.
        val copied = try {
            val mutex = syncer.lockProvider.mutex
            // Copy and save run under one lock; it is taken before the try, so unlock runs only
            // after locking succeeded.
            mutex.lock()
            try {
                val cr = syncer.copyToDocument(cachedFile, request.remotePath, fileType, uri, nameHint)
                syncer.fileDao.upsert(
                    FileRecord(
                        0L,
                        cr.name,
                        cr.item.size(),
                        request.size,
                        cr.item.modified(),
                        false,
                        null
                    )
                )
                cr
            } finally {
                mutex.unlock()
            }
        } catch (e: Exception) {
            return ApiFailure(ErrorInfo("Download write failed: ${e.message}"))
        }
        val now = System.currentTimeMillis()
        return ApiSuccess(
            FileItem(
                request.remotePath,
                copied.name,
                FileSource.IN_SYNC,
                now,
                fileName,
                fileType,
                request.modified
            )
        )
    }
}
