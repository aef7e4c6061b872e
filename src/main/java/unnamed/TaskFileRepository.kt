/*
 * Connects screens to the sync layer. It passes on SyncRepository and FileSyncer flows, calls
 * RemoteApiClient for cloud work, and writes temporary files under the app cache directory in
 * task-recognition and shared/<ms> folders. Most changing calls follow one pattern: call the API,
 * return at once on ApiFailure, update DAO rows or cache blobs, then call syncRepository.refresh()
 * so filesFlow shows the change. Work on one key runs one call at a time through runExclusive's
 * per-key mutexes, and rebuildLocalCache holds a single class-wide mutex. The destination folder
 * comes from shared preferences, and import, folder-download and upload paths fail without it.
 */
package unnamed

import android.content.Context
import android.net.Uri
import com.valrirel.api.FileResponse
import com.valrirel.api.FileType
import com.valrirel.api.QrTaskResponse
import com.valrirel.api.TaskJob
import com.valrirel.data.db.FilesDatabase
import java.io.File
import java.io.FileOutputStream
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.delay
import kotlinx.coroutines.CoroutineScope
import android.provider.OpenableColumns
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class TaskFileRepository(
    private val context: Context,
    private val syncRepository: SyncRepository,
    private val fileSyncer: FileSyncer,
    val api: RemoteApiClient,
    private val cacheStore: CacheStore,
    private val tempFileCleaner: TempFileCleaner,
    private val database: FilesDatabase,
    private val remoteFileDao: RemoteFileDao,
    private val fileIndexDao: TargetFileIndexDao,
    private val cacheEntryDao: CacheEntryDao,
    private val syncMetaDao: SyncMetaDao
) {
    /**
     * Taken only by rebuildLocalCache, so two rebuilds never overlap; no other method here locks
     * it.
     */
    private val mutex = Mutex()
    /**
     * One Mutex per runExclusive key, created on first use; nothing here removes entries, so each
     * distinct key, such as an imported URI string, stays in the map.
     */
    private val mutexes = ConcurrentHashMap<String, Mutex>()
    /**
     * Null until a fetchAll succeeds; syncRemoteFiles and rebuildLocalCache write it, and a failed
     * fetch leaves the previous list in place.
     */
    private val remoteFilesState = MutableStateFlow<List<FileResponse>?>(null)
    val remoteFiles = remoteFilesState.asStateFlow()
    val cloudListState = syncRepository.syncStateFlow

    val previewsFlow = syncRepository.previewsFlow

    /** The lines of the notification area: running scans and transfers, then messages. */
    val notifications = syncRepository.statusTracker.stateFlow
    /**
     * Maps fileSyncer's permit count to a flag: a count of 1 or more gives true, 0 gives false.
     */
    val transfersRunning = fileSyncer.permitState.map { it > 0 }

    /**
     * Takes one snapshot of the IGC files and keeps those that exist only locally and have a
     * relative path; it always returns success, possibly with an empty list.
     */
    suspend fun listLocalOnlyFiles(): ApiResult<List<FileItem>> {
        val files = filesOfType(FileType.IGC).first()
        return ApiSuccess(files.filter { it.syncState == FileSource.LOCAL_ONLY && it.relativePath != null })
    }

    /**
     * The fetched list is published to remoteFiles only on success; the result is returned
     * unchanged in both cases.
     */
    suspend fun syncRemoteFiles(): ApiResult<List<FileResponse>> {
        val result = api.fetchAll()
        if (result is ApiSuccess) {
            remoteFilesState.value = result.value
        }
        return result
    }

    /**
     * Any exception from any step becomes one ApiFailure carrying its message; steps that finished
     * before it are not undone.
     */
    suspend fun clearLocalState(clearDownloadedProfiles: Boolean): ApiResult<Unit> =
        try {
            // Everything at the top of the cache directory except an entry named tmp is deleted
            // recursively; if listFiles returns null, no file is deleted and the table wipes still
            // run.
            cacheStore.directory.listFiles()?.filter { it.name != "tmp" }?.forEach { it.deleteRecursively() }
            remoteFileDao.deleteAll()
            fileIndexDao.deleteAll()
            cacheEntryDao.deleteAll()
            syncMetaDao.deleteAll()
            if (clearDownloadedProfiles) {
                withContext(Dispatchers.IO) { syncRepository.clearCache() }
            }
            // Refreshing after the wipe makes the file flows show the emptied state.
            syncRepository.refresh()
            ApiSuccess(Unit)
        } catch (exception: Exception) {
            ApiFailure(ErrorInfo("Failed to clear local state: ${exception.message}"))
        }

    /** The bytes held in the cache folder, the size its clearing frees at most. */
    fun cacheSize(): Long = cacheStore.directory.walk().filter { it.isFile }.sumOf { it.length() }

    /**
     * requestLink and requestQr differ only in the API call and the prefix of the temporary file
     * name that buildQrTaskResult writes.
     */
    suspend fun requestLink(uri: String): ApiResult<SelectedFile> =
        buildQrTaskResult("link", api.taskFromLink(uri))

    suspend fun requestQr(uri: String): ApiResult<SelectedFile> =
        buildQrTaskResult("qr", api.taskFromQr(uri))

    suspend fun recognizePhoto(uri: Uri, taskName: String, cupFileId: String?): ApiResult<TaskJob> {
        // Fails before any directory entry or copy is created when no name can be found for the
        // URI.
        val fileName = fileNameFromUri(context, uri) ?: return ApiFailure(ErrorInfo("Cannot determine photo filename"))
        val destinationDirectory = File(context.cacheDir, "task-recognition").apply { mkdirs() }
        // A timestamp plus the sanitized name, e.g. "my photo.jpg" at 1700 ms becomes
        // photo-1700-my_photo.jpg.
        val destination = File(destinationDirectory, "photo-${System.currentTimeMillis()}-${sanitizeFileName(fileName)}")
        // The temporary copy is removed on every path, including failures
        return try {
            // A null stream returns from inside the try, so the finally block still runs its
            // delete.
            val input = context.contentResolver.openInputStream(uri)
                ?: return ApiFailure(ErrorInfo("Cannot read selected photo"))
            input.use {
                FileOutputStream(destination).use { output -> input.copyTo(output) }
            }
            // The upload result is returned as is; the copy exists only while this call runs.
            api.upload(fileName, destination, taskName, cupFileId)
        } finally {
            destination.delete()
        }
    }

    suspend fun removeFile(fileId: String): ApiResult<Unit> {
        val entity = remoteFileDao.get(fileId)
        // The type, which keys the blob, is read before the remote removal because the local row,
        // which holds it, is deleted afterwards.
        val cacheKey = entity?.fileType
        // If the remote removal fails, the local row, cache entry and blob are left untouched.
        val result = api.remove(fileId)
        if (result !is ApiSuccess) {
            return result
        }
        remoteFileDao.delete(fileId)
        cacheEntryDao.delete(fileId)
        // With no local row, cacheKey is null: only the two row deletes run and no blob is
        // touched.
        if (cacheKey != null) {
            cacheStore.fileFor(cacheKey, fileId).delete()
        }
        syncRepository.refresh()
        return result
    }

    suspend fun saveRecognizedTask(job: TaskJob): ApiResult<SelectedFile> {
        // suggestedName wins over taskName; null, empty or whitespace-only names become task.tsk.
        val rawName = sanitize(job.suggestedName ?: job.taskName)
        val directory = File(context.cacheDir, "task-recognition").apply { mkdirs() }
        // The job id prefix keeps the files of different jobs apart in the shared task-recognition
        // directory.
        val file = File(directory, "${job.id}-${sanitizeFileName(rawName)}")
        val result = api.fetchRecognized(job.id)
        val body = when (result) {
            is ApiFailure -> return result
            is ApiSuccess -> result.value
        }
        return try {
            // A streaming failure reaches the catch, which deletes the partial file.
            body.byteStream().use { input -> file.outputStream().use { output -> input.copyTo(output) } }
            ApiSuccess(
                SelectedFile(
                    job = job,
                    file = file,
                    suggestedName = rawName,
                    warnings = emptyList(),
                    pointWarnings = job.recognizedData?.pointWarnings.orEmpty()
                )
            )
        } catch (exception: Exception) {
            file.delete()
            ApiFailure(ErrorInfo("Failed to save generated task: ${exception.message}"))
        }
    }

    suspend fun downloadSharedFile(fileName: String, token: String): ApiResult<PendingShare> {
        val result = withContext(Dispatchers.IO) { api.download(fileName, token) }
        val response = when (result) {
            is ApiFailure -> return result
            is ApiSuccess -> result.value
        }
        // A successful response with no body still fails, wrapped with a null exception.
        val body = response.body() ?: return ApiFailure(ExceptionWrapper(null))
        val header = response.headers()["Content-Disposition"]
        // filename* takes precedence over a plain filename parameter
        val headerName = run {
            if (header == null || header.isBlank()) return@run null
            val parts = header.split(';')
            for (part in parts) {
                val item = part.trim()
                val separator = item.indexOf('=')
                if (separator > 0) {
                    val key = item.substring(0, separator).trim().lowercase()
                    val value = item.substring(separator + 1).trim()
                    if (key == "filename*") {
                        // For filename*=UTF-8''a%20b.igc the text after the two quotes decodes to
                        // "a b.igc"; a value without the quotes is decoded whole, and a decoding
                        // error gives null so the plain filename is tried.
                        val decoded = runCatching { URLDecoder.decode(value.substringAfter("''"), "UTF-8") }.getOrNull()
                        // safeFileName keeps only the last segment, so "../x.igc" becomes "x.igc";
                        // an empty result counts as no name.
                        val candidate = if (decoded == null || decoded.isBlank()) null else safeFileName(decoded).takeUnless { it.isBlank() }
                        if (candidate != null) return@run candidate
                    }
                }
            }
            for (part in parts) {
                val item = part.trim()
                val separator = item.indexOf('=')
                if (separator > 0) {
                    val key = item.substring(0, separator).trim().lowercase()
                    if (key == "filename") {
                        // Surrounding double quotes are stripped here, so filename="a.igc" yields
                        // a.igc; the filename* branch strips no quotes.
                        val value = item.substring(separator + 1).trim().trim('"')
                        val candidate = if (value.isBlank()) null else safeFileName(value).takeUnless { it.isBlank() }
                        if (candidate != null) return@run candidate
                    }
                }
            }
            null
        }
        // With no usable header name, the last path segment of the name the caller asked for is
        // used, so the file stays in its download directory.
        val resolvedName = headerName ?: safeFileName(fileName)
        val lowerName = resolvedName.lowercase()
        // The name is lowercased first, so TRACK.IGC and track.igc match the same FileFormat
        // entry; with no match the call fails before any directory is made.
        val type = FileFormat.entries.firstOrNull { entry -> entry.extensions.any { lowerName.endsWith(it) } }?.type
            ?: return ApiFailure(ExceptionWrapper(IllegalArgumentException("Unsupported file type: $resolvedName")))
        // A fresh millisecond-named directory per download keeps same-named files apart; two calls
        // in the same millisecond share it.
        val directory = File(context.cacheDir, "shared/${System.currentTimeMillis()}").apply { mkdirs() }
        val destination = File(directory, resolvedName)
        return try {
            body.byteStream().use { input -> destination.outputStream().use { output -> input.copyTo(output) } }
            ApiSuccess(PendingShare(destination, resolvedName, type))
        } catch (exception: Exception) {
            destination.delete()
            ApiFailure(ErrorInfo("Failed to save shared file: ${exception.message}"))
        }
    }

    suspend fun downloadResolvedShare(token: String): ApiResult<PendingShare> {
        // The share is resolved first for its name and type; a failure there skips the download.
        val resolvedResult = api.resolveShare(token)
        val resolved = when (resolvedResult) {
            is ApiFailure -> return resolvedResult
            is ApiSuccess -> resolvedResult.value
        }
        val downloadResult = api.downloadShare(token)
        val body = when (downloadResult) {
            is ApiFailure -> return downloadResult
            is ApiSuccess -> downloadResult.value
        }
        val directory = File(context.cacheDir, "shared/${System.currentTimeMillis()}").apply { mkdirs() }
        // Keep only the last path segment so a server-provided name cannot leave the directory
        val destination = File(directory, File(resolved.fileName).name)
        return try {
            body.byteStream().use { input -> destination.outputStream().use { output -> input.copyTo(output) } }
            // The PendingShare carries the server's name unchanged, while the file on disk uses
            // only its last segment.
            ApiSuccess(PendingShare(destination, resolved.fileName, resolved.fileType))
        } catch (exception: Exception) {
            destination.delete()
            ApiFailure(ErrorInfo("Failed to save shared file: ${exception.message}"))
        }
    }

    /**
     * A null type passes the whole list through; each emission of filesFlow is filtered again.
     */
    fun filesOfType(type: FileType?): Flow<List<FileItem>> = syncRepository.filesFlow.map { files -> if (type == null) files else files.filter { it.fileType == type } }

    /**
     * Writes the returned task text as UTF-8 into a new file, e.g. prefix qr at 1700 ms with name
     * "My task" gives qr-1700-My_task; on a write error the file is deleted.
     */
    fun buildQrTaskResult(sharePrefix: String, response: ApiResult<QrTaskResponse>): ApiResult<SelectedFile> {
        val qrTask = when (response) {
            is ApiFailure -> return response
            is ApiSuccess -> response.value
        }
        val suggestedName = sanitize(qrTask.suggestedName)
        val directory = File(context.cacheDir, "task-recognition").apply { mkdirs() }
        val file = File(directory, "$sharePrefix-${System.currentTimeMillis()}-${sanitizeFileName(suggestedName)}")
        return try {
            FileOutputStream(file).use { it.write(qrTask.task.toByteArray(Charsets.UTF_8)) }
            ApiSuccess(
                SelectedFile(
                    job = null,
                    file = file,
                    suggestedName = suggestedName,
                    warnings = qrTask.warnings.orEmpty(),
                    pointWarnings = qrTask.pointWarnings.orEmpty()
                )
            )
        } catch (exception: Exception) {
            file.delete()
            ApiFailure(ErrorInfo("Failed to save generated task: ${exception.message}"))
        }
    }

    suspend fun uploadFromUri(uri: Uri): ApiResult<Unit> =
        withContext(Dispatchers.IO) { fileSyncer.uploadFromUri(uri) }

    suspend fun downloadToDirectory(item: FileItem): ApiResult<Unit?> {
        // Both the destination folder and the item's relative path are required before any
        // transfer starts.
        val destination = getDestinationUri() ?: return ApiFailure(ErrorInfo("No target directory configured"))
        val relativePath = item.relativePath
            ?: return ApiFailure(ExceptionWrapper(IllegalArgumentException("No relative path for file")))
        return withContext(Dispatchers.IO) { fileSyncer.downloadToDirectory(destination, relativePath) }
    }

    suspend fun downloadRemoteFile(item: FileItem): ApiResult<Unit> {
        val remoteId = item.remoteId ?: return ApiFailure(ExceptionWrapper(IllegalArgumentException("No remote ID for file")))
        // An empty callback is passed; the result of the remote download is returned as is.
        return withContext(Dispatchers.IO) { fileSyncer.downloadRemoteFile(remoteId) {} }
    }

    /**
     * Read from preferences on every call, so a newly picked folder takes effect at once; null
     * until one is stored.
     */
    fun getDestinationUri(): Uri? {
        val preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
        val uriStr = preferences.getString("destination_folder", null)
        return uriStr?.let { Uri.parse(it) }
    }

    suspend fun listDownloadableFiles(): ApiResult<List<FileItem>> {
        val files = filesOfType(null).first()
        // Nothing is offered once any file already has a remote counterpart
        val selected = if (files.any { it.remoteId != null }) {
            emptyList()
        } else {
            // Stricter than listLocalOnlyFiles: a local URI is also required, and files of every
            // type are included.
            files.filter { it.syncState == FileSource.LOCAL_ONLY && it.relativePath != null && it.localUri != null }
        }
        return ApiSuccess(selected)
    }

    suspend fun downloadProfile(item: FileItem, ids: List<Pair<String, String>>): ApiResult<DownloadResult> {
        val destination = getDestinationUri() ?: return ApiFailure(ErrorInfo("No target directory configured"))
        val relativePath = item.relativePath ?: return ApiFailure(ErrorInfo("Profile is not downloaded"))
        // ids.toMap() keeps the last value when a key appears twice, e.g. (a,1),(a,2) gives a=2.
        val result = withContext(Dispatchers.IO) { fileSyncer.downloadProfile(destination, relativePath, ids.toMap()) }
        if (result is ApiSuccess) {
            // Only a successful download triggers a refresh.
            syncRepository.refresh()
        }
        return result
    }

    suspend fun setProtected(fileId: String, protected: Boolean): ApiResult<Unit> {
        val result = api.setProtected(fileId, protected)
        val response = when (result) {
            is ApiFailure -> return result
            is ApiSuccess -> result.value
        }
        val entity = remoteFileDao.get(fileId)
        if (entity != null) {
            // The flag from the server response is stored, not the requested one, so the row
            // matches what the server holds.
            remoteFileDao.update(entity.copy(isProtected = response.protected))
        }
        syncRepository.refresh()
        return ApiSuccess(Unit)
    }

    suspend fun rebuildLocalCache(): ApiResult<*> =
        mutex.withLock {
            // A failed fetch does not stop the rebuild; it only leaves remoteFiles as it was.
            val files = api.fetchAll()
            if (files is ApiSuccess) {
                remoteFilesState.value = files.value
            }
            // May be null, and is passed to the rebuild as is.
            val destination = getDestinationUri()
            val result = withContext(Dispatchers.IO) { syncRepository.rebuildLocalCache(destination) }
            withContext(Dispatchers.IO) { syncRepository.refresh() }
            result
        }

    suspend fun importFile(uri: Uri, preferWorld: Boolean): ApiResult<Unit> {
        val destination = getDestinationUri() ?: return ApiFailure(ErrorInfo("No target directory configured"))
        // Keyed by the URI string, so two imports of the same URI run one after the other, while
        // different URIs run in parallel.
        return runExclusive(uri.toString()) { fileSyncer.importFile(uri, destination, preferWorld) }
    }

    suspend fun regenerateTask(selected: SelectedFile, name: String, overwrite: Boolean): ApiResult<Unit> {
        val result = runExclusive("generated-task:${selected.file.name}") {
            fileSyncer.saveGeneratedTask(selected.file, name, overwrite)
        }
        // The temporary file is deleted only on success, so a failed save can be retried with the
        // same SelectedFile.
        if (result is ApiSuccess) selected.file.delete()
        return result
    }

    // Serializes work per key; a successful run refreshes the repository state
    suspend fun <T> runExclusive(key: String, block: suspend () -> ApiResult<T>): ApiResult<T> {
        // computeIfAbsent on ConcurrentHashMap is atomic, so concurrent callers with one key share
        // one Mutex.
        val result = mutexes.computeIfAbsent(key) { Mutex() }.withLock { block() }
        if (result is ApiSuccess) {
            syncRepository.refresh()
        }
        return result
    }

    fun sanitizeFileName(fileName: String): String {
        // Each character outside letters, digits, dot, underscore and hyphen becomes an
        // underscore: "Día 1.tsk" becomes "D_a_1.tsk"; only an empty input ends up as task.tsk.
        val sanitized = fileName.replace(Pattern.compile("[^A-Za-z0-9._-]").toRegex(), "_")
        return if (sanitized.isBlank()) "task.tsk" else sanitized
    }

    /** The destination folder, where downloads are written. */
    fun targetDirectory(): Uri? = getDestinationUri()

    /** Downloads a cloud file into [directory]: over the file at [relativePath] when given, else at its default path. */
    suspend fun saveToDirectory(fileId: String, directory: Uri, relativePath: String?): ApiResult<*> =
        withContext(Dispatchers.IO) { fileSyncer.download(fileId, directory, relativePath) }

    /** Uploads the file at [relativePath] of the destination folder. */
    suspend fun uploadFromPath(relativePath: String, overwrite: Boolean): ApiResult<*> {
        val destination = getDestinationUri() ?: return ApiFailure(ErrorInfo("No target directory configured"))
        val result = withContext(Dispatchers.IO) { UploadFileCoroutine(relativePath, fileSyncer, destination, overwrite).run() }
        // The refresh runs after failures too, unlike in runExclusive.
        syncRepository.refresh()
        return result
    }

    /** The text behind a content or file URI. */
    suspend fun readText(uri: Uri): ApiResult<*> = withContext(Dispatchers.IO) {
        try {
            // The whole stream is read into memory and decoded as UTF-8; a null stream gives a
            // failure naming the URI.
            val text = context.contentResolver.openInputStream(uri)?.use { it.readBytes().toString(Charsets.UTF_8) }
            if (text != null) ApiSuccess(text) else ApiFailure(ErrorInfo("Cannot read: $uri"))
        } catch (e: Exception) {
            ApiFailure(ExceptionWrapper(e))
        }
    }

    /** The text of a file of the destination folder. */
    suspend fun readFileText(item: FileItem): ApiResult<*> {
        val destination = getDestinationUri() ?: return ApiFailure(ErrorInfo("No target directory configured"))
        val relativePath = item.relativePath ?: return ApiFailure(ErrorInfo("Not in the folder: ${item.name}"))
        @Suppress("UNCHECKED_CAST")
        val read = FileTransferCoroutine(fileSyncer, destination, relativePath, null) as suspend CoroutineScope.() -> ApiResult<*>
        return withContext(Dispatchers.IO, read)
    }

    /** Whether a file of this name can be added as [type]. */
    suspend fun addFile(fileName: String, type: FileType): ApiResult<Unit> =
        if (FileFormat.fromFileName(fileName) == type) ApiSuccess(Unit)
        else ApiFailure(ErrorInfo("Unsupported file type: $fileName"))

    /** The row of [name] after the list is rebuilt from the database. */
    suspend fun updateItem(name: String): ApiResult<FileItem> {
        // Refreshing first makes the lookup see the rebuilt list; names match ignoring case, and
        // the first match wins.
        syncRepository.refresh()
        val item = syncRepository.filesFlow.value.firstOrNull { it.name.equals(name, ignoreCase = true) }
        return if (item != null) ApiSuccess(item) else ApiFailure(ErrorInfo("File not found: $name"))
    }

    /** The recognition job, polled every 2 s until it ends. */
    fun observeTask(taskId: String): Flow<TaskJob> = flow {
        while (true) {
            // A failed fetch emits nothing and is retried after the delay; the loop ends only
            // after a terminal status is emitted, so it keeps polling until then or until the
            // collector cancels.
            val result = api.fetchTask(taskId)
            if (result is ApiSuccess) {
                emit(result.value)
                if (result.value.status.isTerminal) break
            }
            delay(2000L)
        }
    }

    /**
     * Null, empty and whitespace-only names give task.tsk; other names are trimmed, e.g. "  Cup  "
     * becomes "Cup".
     */
    private fun sanitize(name: String?): String = name?.trim()?.takeIf { it.isNotEmpty() } ?: "task.tsk"

    /** The last path segment of a name, so it cannot leave its directory. */
    private fun safeFileName(name: String): String = File(name.replace('\\', '/')).name

    /** The merged file list as it is now. */
    fun currentFiles(): List<FileItem> = syncRepository.filesFlow.value

    /** A cloud file in the cache under its own name (in `shared/<ms>/`), fetched unless the cache holds it. */
    suspend fun downloadToCache(fileId: String): ApiResult<File> {
        // A missing local row fails with a 404-style error before any network call.
        val row = remoteFileDao.get(fileId) ?: return ApiFailure(HttpError("Remote file not found in local DB", 404))
        return withContext(Dispatchers.IO) {
            try {
                val blob = cacheStore.fileFor(row.fileType, row.id)
                // Only an uncached row is downloaded and recorded; a cached blob is reused as it
                // is.
                if (!fileSyncer.isCached(row)) {
                    when (val result = api.download(fileId)) {
                        is ApiFailure -> return@withContext result
                        is ApiSuccess -> result.value.byteStream().use { cacheStore.write(row.fileType, row.id, it) }
                    }
                    // The entry is saved after the write, from the row's crc32 and the blob's
                    // modification time and length.
                    cacheEntryDao.save(CacheEntry(row.id, CacheStore.keyFor(row.fileType, row.id), row.crc32, blob.lastModified(), blob.length(), row.crc32))
                }
                val directory = File(context.cacheDir, "shared/${System.currentTimeMillis()}").apply { mkdirs() }
                val destination = File(directory, safeFileName(row.name))
                // The cached blob stays in place; the caller gets a copy under the row's name, and
                // an existing copy is overwritten.
                blob.copyTo(destination, overwrite = true)
                ApiSuccess(destination)
            } catch (exception: Exception) {
                ApiFailure(ErrorInfo("Failed to fetch file: ${exception.message}"))
            }
        }
    }
}
