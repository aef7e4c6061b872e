package unnamed

import android.net.Uri
import com.valrirel.api.FileResponse
import com.valrirel.api.FileType
import java.io.File
import java.io.FileOutputStream

/** Uploads a file from [uri] to the cloud, using the services of [FileSyncer]. */
internal class UploadFileCoroutine(
    private val relativePath: String,
    private val syncer: FileSyncer,
    private val uri: Uri?,
    private val overwrite: Boolean,
) {

    suspend fun run(): ApiResult<FileItem> {
        val uri = uri ?: return ApiFailure(ErrorInfo("No target directory configured"))
        val context = syncer.context
        // Takes the text after the last '/', or all of relativePath when there is none: "docs/a.pdf"
        // gives "a.pdf".
        val name = relativePath.substringAfterLast('/', relativePath)
        val type = FileFormat.fromFileName(name)
            ?: return ApiFailure(ExceptionWrapper(IllegalArgumentException("Cannot determine file type for: $name")))

        SafDocument.fromTreeUri(context, uri)

        val resolved = DocumentsMapper.findFile(context, uri, relativePath)
            ?: return ApiFailure(ErrorInfo("File not found: $relativePath"))

        val tracker = syncer.acquire()
        try {
            // Copy the document into a temporary file so its size is known before the transfer
            val tmp = File.createTempFile("upload-", "-$name", context.cacheDir)
            try {
                val stream = context.contentResolver.openInputStream(resolved.uri)
                    ?: return ApiFailure(ErrorInfo("Cannot read: $relativePath"))
                stream.use { s -> FileOutputStream(tmp).use { s.copyTo(it) } }
                val size = tmp.length()
                return syncer.statusTracker.transfer(name, size) { progress -> uploadAndCreate(tmp, type, name, tracker, progress) }
            } finally {
                // Deletes the temporary copy whether the transfer succeeds, fails or returns
                // early.
                tmp.delete()
            }
        } finally {
            // Runs on every exit after acquire, including the early return when the stream cannot
            // be opened.
            tracker.dispose()
        }
    }

    internal suspend fun uploadAndCreate(
        file: File,
        type: FileType,
        name: String,
        tracker: ProgressTracker,
        progress: ProgressTracker,
    ): ApiResult<FileItem> {
        val result = syncer.apiClient.upload(file, type, overwrite, name = name, progress = { sent, _ -> progress.update(sent) })
        tracker.dispose()
        // A failed upload returns here, so storeFile and createEntry run only after a successful
        // upload.
        val response: FileResponse = when (result) {
            is ApiFailure -> return result
            is ApiSuccess -> result.value
        }
        syncer.storeFile(file, response)

        val existing = uri?.let { syncer.createEntry(file, response, type, it) }
        // A non-null entry from createEntry is returned in place of a remote-only item.
        if (existing != null) return ApiSuccess(existing)
        // No local entry: describe the uploaded file as remote only
        return ApiSuccess(FileItem(response.name, relativePath, FileSource.REMOTE_ONLY, System.currentTimeMillis(), response.id, type, response.size, true, response.protected))
    }
}
