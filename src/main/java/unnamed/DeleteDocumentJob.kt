package unnamed

import android.net.Uri
import kotlinx.coroutines.sync.withLock

suspend fun deleteDocumentJob(nd: FileSyncer, uri: Uri, name: String): ApiResult<*> {
    SafDocument.fromTreeUri(nd.context, uri)
    val document =
        DocumentsMapper.findFile(nd.context, uri, name)
            ?: return ApiFailure(ErrorInfo("File not found: $name"))

    // File deletion and row removal share one lock; a failed delete keeps the row.
    return nd.lockProvider.mutex.withLock {
        if (!document.delete()) {
            return ApiFailure(ErrorInfo("Failed to delete: $name"))
        }

        nd.fileDao.deleteByName(name)
        ApiSuccess(Unit)
    }
}
