/*
 * Serves the download or upload that its constructor selected. Each path returns an ApiFailure on
 * a known problem instead of throwing, and otherwise returns the result of the transfer or upload.
 * The two transfer paths take a ProgressTracker from syncer.acquire() and dispose of it in a
 * finally block. They run the work through syncer.statusTracker.transfer with a name and byte
 * size. The File path instead disposes of releaser and writes the response back through
 * syncer.storeFile and syncer.createEntry.
 */
package unnamed

import android.content.Context
import android.net.Uri
import com.valrirel.api.FileResponse
import com.valrirel.api.FileType
import java.io.File
import java.io.FileOutputStream

/**
 * One coroutine body serving three operations chosen by the constructor through caseIndex: 0 runs
 * DownloadWriter for a stored entry, 1 uploads content behind a Uri, 2 uploads a File. input holds
 * a String, a Uri or a File respectively.
 */
class FileUploadCoroutine : suspend (Any?) -> Any? {
    val caseIndex: Int
    val syncer: FileSyncer
    /**
     * In case 0 this is handed to DownloadWriter, in case 1 it is the content being read, and in
     * case 2 a non-null value makes an entry through syncer.createEntry.
     */
    val uri: Uri?
    val overwrite: Boolean
    /**
     * Case 0 uses this as the key for the remoteFileDao lookup, and case 2 sends it as the upload
     * name.
     */
    val fileName: String?
    val releaser: ProgressTracker?
    val input: Comparable<*>?

    constructor(syncer: FileSyncer, file: File, overwrite: Boolean, fileName: String?, releaser: ProgressTracker?, uri: Uri?) {
        this.caseIndex = 2
        this.syncer = syncer
        this.input = file
        this.overwrite = overwrite
        this.fileName = fileName
        this.releaser = releaser
        this.uri = uri
    }

    constructor(syncer: FileSyncer, uri: Uri?, overwrite: Boolean, target: Uri?) {
        this.caseIndex = 1
        this.syncer = syncer
        this.uri = uri
        this.overwrite = overwrite
        this.input = target
        this.fileName = null
        this.releaser = null
    }

    constructor(syncer: FileSyncer, fileName: String?, uri: Uri?, target: String?) {
        this.caseIndex = 0
        this.syncer = syncer
        this.fileName = fileName
        this.uri = uri
        this.input = target
        this.overwrite = false
        this.releaser = null
    }

    override suspend fun invoke(receiver: Any?): Any? {
        when (this.caseIndex) {
            0 -> {
                // A missing row yields a 404 failure before any tracker is acquired, so nothing
                // needs to be released.
                val entry = syncer.remoteFileDao.get(fileName!!)
                    ?: return ApiFailure(HttpError("Remote file not found in local DB", 404))
                // An unknown type name leaves the type unset
                val type: FileType? = try {
                    FileType.valueOf(entry.fileType)
                } catch (e: Exception) {
                    null
                }
                // This is computed before acquiring the tracker and is passed unchanged to
                // DownloadWriter.
                val hasLocalCopy: Boolean = syncer.isCached(entry)
                val tracker: ProgressTracker = syncer.acquire()
                try {
                    return syncer.statusTracker.transfer(
                        entry.name,
                        entry.size
                    ) { DownloadWriter(hasLocalCopy, syncer, entry, fileName, tracker, type, uri!!, input as String?).write(it) }
                } finally {
                    // Disposed whether transfer returns or throws.
                    tracker.dispose()
                }
            }

            1 -> {
                val context: Context = syncer.context
                // An unreadable name or an unsupported type returns before the tracker or temp
                // file exist.
                val name = fileNameFromUri(context, uri!!)
                    ?: return ApiFailure(ErrorInfo("Cannot determine filename"))
                val type = FileFormat.fromFileName(name)
                    ?: return ApiFailure(ExceptionWrapper(IllegalArgumentException("Unsupported file type: $name")))
                val tracker: ProgressTracker = syncer.acquire()
                try {
                    // The random part sits between the prefix and the suffix, for example
                    // "upload-123-notes.txt", so the source name stays visible.
                    val file = File.createTempFile("upload-", "-$name", context.cacheDir)
                    try {
                        // Returning here still runs both finally blocks, which delete the temp
                        // file and dispose of the tracker.
                        val stream = context.contentResolver.openInputStream(uri!!)
                            ?: return ApiFailure(ErrorInfo("Cannot read: $uri"))
                        // Copy the content into a temporary file so its length is known before uploading
                        stream.use { source ->
                            FileOutputStream(file).use { target -> source.copyTo(target) }
                        }
                        // The length is read after the copy, so the transfer reports the real byte
                        // count that the upload will read from the temp file.
                        return syncer.statusTracker.transfer(name, file.length()) { progress ->
                            UploadFileCoroutine(name, syncer, input as Uri?, overwrite).uploadAndCreate(file, type, name, tracker, progress)
                        }
                    } finally {
                        // The temp file is only removed once transfer has returned or thrown.
                        file.delete()
                    }
                } finally {
                    tracker.dispose()
                }
            }

            else -> {
                val file = input as File
                // The receiver acts as the progress sink here, and a null one means progress
                // updates are skipped.
                val progress = receiver as ProgressTracker?
                val result = try {
                    // Only the bytes sent are forwarded to the tracker, and the total reported by
                    // the callback is ignored.
                    syncer.apiClient.upload(
                        file,
                        FileType.TASK,
                        overwrite,
                        name = fileName,
                        progress = { sent, _ -> progress?.update(sent) }
                    )
                } finally {
                    // The releaser is disposed whether the upload succeeds, fails or throws,
                    // before the result is inspected.
                    releaser!!.dispose()
                }

                // A failure is passed back as is, and only a success reaches storeFile.
                val response = when (result) {
                    is ApiFailure -> return result
                    is ApiSuccess -> result.value as FileResponse
                }
                syncer.storeFile(file, response)

                var item: FileItem? = null
                if (uri != null) {
                    item = syncer.createEntry(file, response, FileType.TASK, uri)
                }

                // This fallback is used when no uri was given or createEntry produced null: it
                // describes a remote-only TASK entry stamped with the current time.
                return ApiSuccess(
                    item ?: FileItem(
                        response.name,
                        null,
                        FileSource.REMOTE_ONLY,
                        System.currentTimeMillis(),
                        response.id,
                        FileType.TASK,
                        response.size,
                        true,
                        response.protected
                    )
                )
            }
        }
    }
}
