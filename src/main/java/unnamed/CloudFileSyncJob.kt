/*
 * Uploads one local file through the repository's API client, then saves the response, upserts a
 * FileRecord for the remote path and returns a FileItem marked IN_SYNC. The progress tracker is
 * completed right after the upload, whether it succeeded or failed. A failed upload returns its
 * ApiFailure before anything is saved.
 */
package unnamed

import com.valrirel.api.FileResponse
import com.valrirel.api.FileType
import kotlinx.coroutines.sync.withLock
import java.io.File

class CloudFileSyncJob(
    private val repository: SyncRepository,
    private val file: File,
    private val fileType: FileType,
    private val force: Boolean,
    private val name: String,
    private val progress: ProgressTracker,
    private val remotePath: String,
    private val document: SafDocument,
) {
    /**
     * The listener receives upload progress as two Long values and is passed to the client
     * unchanged.
     */
    suspend fun run(listener: (Long, Long) -> Unit): ApiResult<*> {
        val result = repository.apiClient.upload(
            file, fileType, force, name = name, progress = listener
        )
        progress.complete()
        val response = when (result) {
            is ApiFailure -> return result
            is ApiSuccess -> result.value
        }
        repository.saveUploaded(file, response)

        // Record the uploaded file while holding the tree lock.
        repository.treeLock.mutex.withLock {
            // Modification time and length come from the SAF document, while the CRC32 comes from
            // the server response.
            repository.fileDao.upsert(
                FileRecord(0L, remotePath, document.lastModified(), response.crc32, document.length(), false, null)
            )
        }

        // The item takes its name, id, size and protection flag from the server, and its modified
        // time from the document.
        return ApiSuccess(
            FileItem(
                response.name,
                remotePath,
                FileSource.IN_SYNC,
                document.lastModified(),
                response.id,
                fileType,
                response.size,
                isProtected = response.protected,
            )
        )
    }
}
