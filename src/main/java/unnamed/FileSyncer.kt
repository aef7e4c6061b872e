/*
 * Moves files between a local cache, a remote API and a Storage Access Framework document tree
 * picked by the user. copyToDocument resolves a target path under the tree. It creates missing
 * folders and the file, or overwrites an existing file, and writes the bytes through writeFile.
 * createEntry, downloadProfile and importFile call it while holding treeLock's mutex, and
 * storeFile and isCached keep cache files and CacheEntry rows keyed by type name and id. acquire,
 * runLimited and publishTransferCount share activeCount and permitCount to report running and
 * waiting transfers to statusTracker, and the public helpers turn FileUploadCoroutine results into
 * ApiResult values.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import com.valrirel.api.FileResponse
import com.valrirel.api.FileType
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock

class FileSyncer(
    @JvmField val context: Context,
    val apiClient: RemoteApiClient,
    val cache: CacheStore,
    val remoteFileDao: RemoteFileDao,
    val fileDao: TargetFileIndexDao,
    val cacheEntryDao: CacheEntryDao,
    val treeLock: TreeWriteLock,
    val statusTracker: SyncStatusTracker
) {
    /**
     * At most four callers of acquire hold a permit at once; a fifth suspends in acquire until a
     * permit returns to this semaphore.
     */
    val limiter = Semaphore(4)
    /**
     * Counts acquire calls whose callback has not yet run; publishTransferCount reports it as the
     * running figure.
     */
    val activeCount = AtomicInteger(0)
    /**
     * Counts runLimited blocks in progress; the part of it above activeCount is reported as
     * queued.
     */
    val permitCount = MutableStateFlow(0)
    val permitState = permitCount.asStateFlow()

    /**
     * Suspends for a permit before counting itself active, so activeCount only counts callers
     * already holding one. The returned tracker gets the semaphore and a callback that undoes the
     * count and republishes; if that callback never runs, the running figure stays high.
     */
    suspend fun acquire(): ProgressTracker {
        limiter.acquire()
        activeCount.incrementAndGet()
        publishTransferCount()
        return ProgressTracker(limiter) {
            activeCount.decrementAndGet()
            publishTransferCount()
        }
    }

    suspend fun storeFile(file: File, response: FileResponse) {
        val request = response.toRemoteFile()
        // The remote_file row is stored before the copy. It stays stored even if caching below
        // fails.
        remoteFileDao.upsert(request)
        try {
            // Copies the source into the cache under the response's type name and id.
            file.inputStream().use { cache.write(response.fileType.name, response.id, it) }

            // Timestamp and size come from the cached copy as read back after the write, not from
            // the source file; the response checksum is stored twice, and isCached later compares
            // it.
            val cached = cache.fileFor(response.fileType.name, response.id)
            cacheEntryDao.save(
                CacheEntry(
                    response.id,
                    CacheStore.keyFor(response.fileType.name, response.id),
                    response.crc32,
                    cached.lastModified(),
                    cached.length(),
                    response.crc32
                )
            )
        } catch (e: Exception) {
            // Failures while caching are ignored
        }
    }

    /**
     * Writes file into the tree at uri and returns the document with the path it was asked for.
     * Throws IllegalStateException when a target is a directory or cannot be found or created, and
     * UnsupportedOperationException when the folder to create in has kind 0. copyToDocument takes
     * no lock itself.
     */
    @Throws(IOException::class)
    fun copyToDocument(
        file: File,
        name: String,
        type: FileType?,
        uri: Uri,
        customPath: String?
    ): WrittenDocument {
        var dir: SafDocument? = SafDocument.fromTreeUri(context, uri)

        val defaultPath: String = PathUtils.defaultPath(type, name)
        // A customPath that normalizes to blank falls back to the default path from PathUtils.
        val customTarget: String? =
            if (customPath != null && !PathUtils.normalizePath(customPath).isBlank()) PathUtils.normalizePath(customPath) else null
        // A custom target is built with true and the default path with false; spec.isFile below
        // picks between overwriting an existing file and creating along the path.
        val spec: PathSpec = if (customTarget == null) PathSpec(defaultPath, false) else PathSpec(customTarget, true)

        if (spec.isFile) {
            val path = spec.path
            // The custom target is looked up by full relative path and must already exist as a
            // file; nothing is created on this branch.
            val target = DocumentsMapper.findFile(context, uri, path)
            if (target == null) {
                throw IllegalStateException("File not found: $path")
            }
            if (target.isDirectory()) {
                throw IllegalStateException("Target path is a directory: $path")
            }
            return writeFile(file, context, target, path)
        }

        val path = spec.path
        // Example: "Tasks/a/x.prf" gives parentPath "Tasks/a" and fileName "x.prf"; "x.prf" gives
        // parentPath "" and fileName "x.prf".
        val slash = path.lastIndexOf('/')
        val parentPath = if (slash == -1) "" else path.substring(0, slash)
        val fileName = path.substringAfterLast('/', path)

        // File at the tree root: overwrite a same-named child that is not a directory, refuse a
        // directory, or create a new binary document.
        if (parentPath.isBlank()) {
            val documentId = DocumentsContract.getDocumentId(dir!!.uri)
            val child = DocumentsMapper.findChild(context, uri, documentId, fileName)
            val existingFile = if (child == null) null else {
                val childUri = DocumentsContract.buildDocumentUriUsingTree(uri, child.documentId)
                SafDocument().also {
                    it.context = context
                    it.uri = childUri
                }
            }
            if (existingFile != null) {
                if (!existingFile.isDirectory()) {
                    return writeFile(file, context, existingFile, path)
                }
                throw IllegalStateException("Target path is a directory: $path")
            } else {
                val current = dir!!
                // Creating needs a kind other than 0; exceptions from createDocument are
                // swallowed, so a refused create surfaces as "Cannot create file".
                if (current.kind != 0) {
                    val ownerContext = current.context
                    var createdUri: Uri? = null
                    try {
                        createdUri = DocumentsContract.createDocument(
                            ownerContext.contentResolver,
                            current.uri,
                            "application/octet-stream",
                            fileName
                        )
                    } catch (e: Exception) {
                    }
                    val createdFile: SafDocument? = if (createdUri == null) null else SafDocument(ownerContext, createdUri)
                    if (createdFile == null) {
                        throw IllegalStateException("Cannot create file: $path")
                    }
                    return writeFile(file, context, createdFile, path)
                } else {
                    throw UnsupportedOperationException()
                }
            }
        }

        // Walks parentPath one segment at a time from the tree's root document id, reusing
        // existing folders and creating missing ones; after the loop dir is the deepest folder or
        // null.
        val segments = DocumentsMapper.splitPath(parentPath)
        var parentId: String? = null
        try {
            parentId = DocumentsContract.getTreeDocumentId(uri)
        } catch (e: Exception) {
        }
        if (parentId != null) {
            for (segment in segments) {
                val child = DocumentsMapper.findChild(context, uri, parentId!!, segment)
                if (child != null) {
                    // A same-named child whose isDirectory is false ends the walk with dir = null,
                    // which leads to the "Cannot create directory" exception below.
                    if (!child.isDirectory) {
                        dir = null
                        break
                    }
                    val childUri = DocumentsContract.buildDocumentUriUsingTree(uri, child.documentId)
                    // An existing folder with this name: descend into it.
                    dir = SafDocument.fromTreeUri(context, childUri)
                } else {
                    // The segment is missing, so a folder is created inside the current dir.
                    val current = dir!!
                    if (current.kind != 0) {
                        val ownerContext = current.context
                        var createdUri: Uri? = null
                        try {
                            createdUri = DocumentsContract.createDocument(
                                ownerContext.contentResolver,
                                current.uri,
                                "vnd.android.document/directory",
                                segment
                            )
                        } catch (e: Exception) {
                        }
                        val created: SafDocument? = if (createdUri == null) null else SafDocument(ownerContext, createdUri)
                        dir = created
                        if (dir == null) break
                        val createdDir = dir
                        // A provider may give a new document a different display name when the
                        // requested one clashes, so the created folder's name is read back and
                        // compared ignoring case.
                        val displayName = QueryUtils.queryString(createdDir.context, createdDir.uri, "_display_name")
                        // The new directory got another name: drop it and use the existing one
                        if (displayName == null || !displayName.equals(segment, ignoreCase = true)) {
                            // The fallback is used only if a same-named child with isDirectory set
                            // exists. Otherwise the walk stops and the method throws "Cannot
                            // create directory".
                            val existing = DocumentsMapper.findChild(context, uri, parentId!!, segment)
                            val mapped = if (existing == null || !existing.isDirectory) null else existing
                            if (mapped == null) {
                                dir = null
                                break
                            }
                            // The freshly created folder is deleted before switching to the
                            // existing one, so no second, renamed folder is left behind.
                            dir!!.delete()
                            val existingUri = DocumentsContract.buildDocumentUriUsingTree(uri, mapped.documentId)
                            dir = SafDocument.fromTreeUri(context, existingUri)
                        }
                    } else {
                        throw UnsupportedOperationException()
                    }
                }
                // parentId moves to the current folder so the next segment is searched inside it;
                // the fallback lookup above runs before this and still sees the parent's id.
                parentId = DocumentsContract.getDocumentId(dir!!.uri)
            }
        } else {
            // Without a tree document id no folder can be resolved, which ends in the "Cannot
            // create directory" exception.
            dir = null
        }
        if (dir == null) {
            throw IllegalStateException("Cannot create directory: $parentPath")
        }

        // Same overwrite-or-create choice as for a root-level file, now inside the resolved
        // folder.
        val documentId = DocumentsContract.getDocumentId(dir.uri)
        val child = DocumentsMapper.findChild(context, uri, documentId, fileName)
        val existingFile = if (child == null) null else {
            val childUri = DocumentsContract.buildDocumentUriUsingTree(uri, child.documentId)
            SafDocument().also {
                it.context = context
                it.uri = childUri
            }
        }
        if (existingFile != null) {
            if (!existingFile.isDirectory()) {
                return writeFile(file, context, existingFile, path)
            }
            throw IllegalStateException("Target path is a directory: $path")
        }

        val current = dir
        if (current.kind != 0) {
            val ownerContext = current.context
            var createdUri: Uri? = null
            try {
                createdUri = DocumentsContract.createDocument(
                    ownerContext.contentResolver,
                    current.uri,
                    "application/octet-stream",
                    fileName
                )
            } catch (e: Exception) {
            }
            val createdFile: SafDocument? = if (createdUri == null) null else SafDocument(ownerContext, createdUri)
            if (createdFile == null) {
                throw IllegalStateException("Cannot create file: $path")
            }
            return writeFile(file, context, createdFile, path)
        } else {
            throw UnsupportedOperationException()
        }
    }

    /**
     * Mode "wt" opens for writing with truncation, so a shorter new file leaves none of the old
     * bytes behind. Both streams are closed by use even when the copy throws. The returned path is
     * the requested one, not a name the provider may have given a created document.
     */
    private fun writeFile(file: File, ctx: Context, document: SafDocument?, path: String): WrittenDocument {
        val stream: OutputStream? = ctx.contentResolver.openOutputStream(document!!.uri, "wt")
        if (stream == null) {
            throw IllegalStateException("Cannot write to: $path")
        }
        stream.use { out ->
            file.inputStream().use { input -> input.copyTo(out) }
        }
        return WrittenDocument(document, path)
    }

    /**
     * A hit needs a stored entry whose crc32 equals the request's and the cache file still on
     * disk, so a deleted cache file forces a miss even when the entry matches.
     */
    suspend fun isCached(request: RemoteFile): Boolean {
        val entry = cacheEntryDao.get(request.id)
        return entry?.crc32 == request.crc32 && cache.fileFor(request.fileType, request.id).exists()
    }

    /**
     * Places a downloaded file at its default path only when neither the tree root nor the index
     * already has it, then indexes it and returns an IN_SYNC item. Returns null when skipped or
     * when any step fails. The check and the write both run under treeLock's mutex, released in
     * finally on every path.
     */
    suspend fun createEntry(
        file: File,
        response: FileResponse,
        type: FileType,
        uri: Uri
    ): FileItem? {
        val mutex = treeLock.mutex
        mutex.lock(null)
        try {
            return try {
                SafDocument.fromTreeUri(context, uri)
                val name = response.name
                val treeId = try {
                    DocumentsContract.getTreeDocumentId(uri)
                } catch (e: Exception) {
                    null
                }
                var existing: SafDocument? = null
                // Without a tree document id the root check is skipped and only the index check
                // below guards against a duplicate.
                if (treeId != null) {
                    val child = DocumentsMapper.findChild(context, uri, treeId, name)
                    if (child != null) {
                        val childUri = DocumentsContract.buildDocumentUriUsingTree(uri, child.documentId)
                        existing = SafDocument().also {
                            it.context = context
                            it.uri = childUri
                        }
                    }
                }
                // Nothing is created when the file is already in the tree or already tracked
                if (existing == null) {
                    val items = fileDao.getAll()
                    // Items match by last path segment, ignoring case, and only if FileFormat
                    // gives the same type.
                    val exists = items.any { item ->
                        val itemPath = item.relativePath
                        val itemName = itemPath.substringAfterLast('/', itemPath)
                        // Example: an indexed path "dir/Foo.x" matches a response named "foo.x"
                        // only when FileFormat.fromFileName("Foo.x") equals type.
                        itemName.equals(name, ignoreCase = true) && FileFormat.fromFileName(itemName) == type
                    }
                    if (exists) {
                        null
                    } else {
                        // No custom path is given, so the default path is used and missing folders
                        // are created.
                        val result = copyToDocument(file, name, type, uri, null)
                        // The record's id is 0L; its timestamp and size come from the written
                        // document and its checksum from the response.
                        fileDao.upsert(
                            FileRecord(
                                0L,
                                result.path,
                                result.document.lastModified(),
                                response.crc32,
                                result.document.length(),
                                false,
                                null
                            )
                        )
                        FileItem(
                            response.name,
                            result.path,
                            FileSource.IN_SYNC,
                            result.document.lastModified(),
                            response.id,
                            type,
                            response.size,
                            true,
                            response.protected
                        )
                    }
                } else {
                    null
                }
            } catch (e: CancellationException) {
                // A cancelled caller stays cancelled; only failures give no entry.
                throw e
            } catch (e: Exception) {
                null
            }
        } finally {
            mutex.unlock(null)
        }
    }

    /**
     * Publishes two figures under TrackType.TRANSFER: active holds activeCount, and queued holds
     * permitCount minus activeCount, clamped at 0. A figure of 0 or less removes the key instead
     * of storing it. Example: six runLimited blocks and four held permits give active 4 and queued
     * 2. The two updates are separate, so an observer can see the new active figure before the new
     * queued one.
     */
    fun publishTransferCount() {
        statusTracker.state.update { status ->
            val count = activeCount.get()
            val transfers = status.active
            val entry = TrackType.TRANSFER
            status.copy(
                active = if (count <= 0) {
                    if (transfers.containsKey(entry)) transfers - entry else transfers
                } else {
                    transfers + (entry to count)
                }
            )
        }
        statusTracker.state.update { status ->
            val remaining = (permitCount.value - activeCount.get()).coerceAtLeast(0)
            val queued = status.queued
            val entry = TrackType.TRANSFER
            status.copy(
                queued = if (remaining <= 0) {
                    if (queued.containsKey(entry)) queued - entry else queued
                } else {
                    queued + (entry to remaining)
                }
            )
        }
    }

    /**
     * Counts the block in permitCount for its whole run and republishes before and after. The
     * count drops in finally, so a throwing or cancelled block is still uncounted afterwards. No
     * permit of limiter is taken here.
     */
    suspend fun runLimited(block: suspend () -> Any?): Any? {
        permitCount.update { it + 1 }
        publishTransferCount()
        return try {
            block()
        } finally {
            permitCount.update { it - 1 }
            publishTransferCount()
        }
    }

    /** The destination folder chosen at setup, or null. */
    fun destination(): Uri? =
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("destination_folder", null)?.let { Uri.parse(it) }

    /** Downloads a cloud file into the tree: over [customPath] when given, else at its default path. */
    suspend fun download(remoteId: String, treeUri: Uri, customPath: String?): ApiResult<*> =
        FileUploadCoroutine(this, remoteId, treeUri, customPath).invoke(null) as ApiResult<*>

    /** Uploads the content behind [uri] (a picked document) and places it in the destination folder. */
    suspend fun uploadFromUri(uri: Uri): ApiResult<Unit> =
        when (val result = FileUploadCoroutine(this, uri, false, destination()).invoke(null) as ApiResult<*>) {
            is ApiFailure -> result
            is ApiSuccess -> ApiSuccess(Unit)
        }

    /** Downloads the cloud copy of the file at [relativePath] over it. */
    suspend fun downloadToDirectory(destination: Uri, relativePath: String): ApiResult<Unit?> {
        // Without a slash, the whole relativePath is the name.
        val name = relativePath.substringAfterLast('/')
        val type = FileFormat.fromFileName(name)
        // The first cloud row whose name matches ignoring case and whose fileType equals the
        // format's name is used.
        val cloud = remoteFileDao.getAll().firstOrNull { it.name.equals(name, ignoreCase = true) && it.fileType == type?.name }
            ?: return ApiFailure(ErrorInfo("Not in the cloud: $name"))
        // relativePath goes in as the custom path, so the file already at that path is the target.
        return when (val result = download(cloud.id, destination, relativePath)) {
            is ApiFailure -> result
            is ApiSuccess -> ApiSuccess(Unit)
        }
    }

    /** Downloads a cloud file into the destination folder at its default path. */
    suspend fun downloadRemoteFile(remoteId: String, onProgress: (Long) -> Unit): ApiResult<Unit> {
        // A missing destination preference fails before any download starts.
        val destination = destination() ?: return ApiFailure(ErrorInfo("No target directory configured"))
        return when (val result = download(remoteId, destination, null)) {
            is ApiFailure -> result
            is ApiSuccess -> ApiSuccess(Unit)
        }
    }

    /** Rewrites the links of the profile at [relativePath]: each linked name in [paths] gets its new path. */
    suspend fun downloadProfile(destination: Uri, relativePath: String, paths: Map<String, String>): ApiResult<DownloadResult> {
        // The profile must already exist in the tree.
        val document = DocumentsMapper.findFile(context, destination, relativePath)
            ?: return ApiFailure(ErrorInfo("File not found: $relativePath"))
        return try {
            // The whole profile is read into memory and decoded as UTF-8.
            val text = context.contentResolver.openInputStream(document.uri)?.use { it.readBytes().toString(Charsets.UTF_8) }
                ?: return ApiFailure(ErrorInfo("Cannot read: $relativePath"))
            // The rewrite's first value is the new text written back; its second is returned in
            // DownloadResult.
            val resolution = ProfileParser.rewrite(text, paths)
            val tmp = File.createTempFile("profile-", ".prf", context.cacheDir)
            try {
                tmp.writeText(resolution.first, Charsets.UTF_8)
                // The text goes through a temp file because copyToDocument copies from a File.
                // relativePath is the custom path, so the original document is overwritten in
                // place under treeLock.
                treeLock.mutex.withLock { copyToDocument(tmp, relativePath.substringAfterLast('/'), FileType.PROFILE, destination, relativePath) }
            } finally {
                // The temp file is removed even when the copy throws.
                tmp.delete()
            }
            ApiSuccess(DownloadResult(resolution.second))
        } catch (e: Exception) {
            // Any exception, including those from copyToDocument, becomes a failure carrying its
            // message.
            ApiFailure(ErrorInfo("Profile update failed: ${e.message}"))
        }
    }

    /** Copies the content behind [uri] into the destination folder at its default path and indexes it. */
    suspend fun importFile(uri: Uri, destination: Uri, preferWorld: Boolean): ApiResult<Unit> {
        // The display name decides both the file type and the default path.
        val name = fileNameFromUri(context, uri) ?: return ApiFailure(ErrorInfo("Cannot determine filename"))
        val type = FileFormat.fromFileName(name)
            ?: return ApiFailure(ExceptionWrapper(IllegalArgumentException("Unsupported file type: $name")))
        // The name goes into the temp file's suffix. The file is deleted in finally, which also
        // runs on the early return when the source cannot be opened.
        val tmp = File.createTempFile("import-", "-$name", context.cacheDir)
        return try {
            val input = context.contentResolver.openInputStream(uri) ?: return ApiFailure(ErrorInfo("Cannot read: $uri"))
            input.use { source -> tmp.outputStream().use { source.copyTo(it) } }
            // The checksum covers the whole temp file, read into memory before anything touches
            // the tree.
            val crc = java.util.zip.CRC32().also { it.update(tmp.readBytes()) }.value
            // Writing and indexing share one hold of the lock, so no other tree write through it
            // lands between them.
            treeLock.mutex.withLock {
                val result = copyToDocument(tmp, name, type, destination, null)
                fileDao.upsert(FileRecord(0L, result.path, result.document.lastModified(), crc, result.document.length(), false, null))
            }
            ApiSuccess(Unit)
        } catch (e: Exception) {
            ApiFailure(ErrorInfo("Import failed: ${e.message}"))
        } finally {
            tmp.delete()
        }
    }

    /** Uploads a generated task file under [taskName] and places it in the destination folder. */
    suspend fun saveGeneratedTask(file: File, taskName: String, overwrite: Boolean): ApiResult<Unit> {
        // acquire suspends while four permits are held, and it runs before statusTracker.transfer
        // is entered.
        val tracker = acquire()
        val result = statusTracker.transfer(taskName, file.length()) { progress ->
            FileUploadCoroutine(this, file, false, taskName, tracker, destination()).invoke(progress) as ApiResult<*>
        }
        return when (result) {
            is ApiFailure -> result
            is ApiSuccess -> ApiSuccess(Unit)
        }
    }
}
