/*
 * Finds a named document under a tree URI and fails if it is absent; otherwise, holding the
 * syncer's tree lock, deletes it and then its fileDao row by name.
 */
package unnamed

import android.net.Uri
import kotlinx.coroutines.sync.withLock

suspend fun deleteDocumentJob(syncer: FileSyncer, uri: Uri, name: String): ApiResult<*> {
    SafDocument.fromTreeUri(syncer.context, uri)
    val document =
        DocumentsMapper.findFile(syncer.context, uri, name)
            ?: return ApiFailure(ErrorInfo("File not found: $name"))

    return syncer.treeLock.mutex.withLock {
        if (!document.delete()) {
            return ApiFailure(ErrorInfo("Failed to delete: $name"))
        }

        syncer.fileDao.deleteByPath(name)
        ApiSuccess(Unit)
    }
}
