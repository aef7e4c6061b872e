/*
 * Keeps the cloud file list (remote_file) and an index of the destination folder
 * (target_file_index) in the database, and merges them into the list the UI observes. The sync
 * pass itself is FileStatusFetcher, which reaches the repository through the SyncManager methods.
 * Within those methods, scanCloud fills remote_file, computeChecksums rewrites the folder index,
 * and refresh rebuilds the merged list and its previews from both tables. The document URIs
 * remembered by computeChecksums are what refresh attaches to local rows.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import com.valrirel.api.FileResponse
import com.valrirel.api.FileType
import java.io.File
import java.util.zip.CRC32
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex

/** Whether the cloud list is current (SYNCED) or from before a failed cloud scan (STALE). */
enum class CloudListState { SYNCED, STALE }

/** What a sync pass ([FileStatusFetcher]) needs from the repository. */
interface SyncManager {
    val statusTracker: SyncStatusTracker
    val syncMetaDao: SyncMetaDao
    val cloudListState: MutableStateFlow<CloudListState>

    /** Rebuilds the merged file list from the database. */
    suspend fun refreshLocal()

    /** After a successful cloud scan: drops cache rows of files no longer in the cloud. */
    suspend fun deleteOrphanCacheEntries()

    /** Whether the destination tree can be read. */
    fun checkExists(uri: Uri?): Boolean

    /** The cloud list into remote_file. */
    suspend fun scanCloud(progress: ProgressTracker): ApiResult<*>
}

/** A file found in the destination tree. */
data class TreeFile(val path: String, val uri: Uri, val size: Long, val lastModified: Long)

/** One row of a directory listing of the tree. */
class DocumentEntry(
    @JvmField val id: String,
    @JvmField val name: String,
    @JvmField val directory: Boolean,
    @JvmField val size: Long,
    @JvmField val lastModified: Long,
)

class ListingResult(val files: List<TreeFile>, val ok: Boolean)

/** The lock held while files of the destination tree and their index rows are written. */
class TreeWriteLock {
    val mutex = Mutex()
}

/** The cloud side of a sync pass: the cloud list into remote_file. */
class RemoteScanner(
    private val manager: SyncManager,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
    private val kind: Int,
) : suspend (ProgressTracker) -> ApiResult<*> {
    /**
     * Delegates straight to the repository's scanCloud, passing progress through; kind plays no
     * part.
     */
    override suspend fun invoke(progress: ProgressTracker): ApiResult<*> = manager.scanCloud(progress)
}

/** The local side of a sync pass: the destination tree into target_file_index. */
class LocalScanner(
    private val uri: Uri?,
    private val manager: SyncManager,
    private val remoteReachable: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
) : suspend (ProgressTracker) -> Unit {
    override suspend fun invoke(progress: ProgressTracker) {
        // The manager must be the SyncRepository itself; the cast throws ClassCastException for
        // any other SyncManager.
        TreeDocumentLister(uri, manager as SyncRepository, remoteReachable).run(progress)
    }
}

/**
 * The cloud list and the destination folder, kept in the database and merged into one file list
 * ([filesFlow]): a file of the folder and a cloud file of the same name and type are one row, in
 * sync when their CRC32 match.
 */
class SyncRepository(
    val context: Context,
    val apiClient: RemoteApiClient,
    val treeLister: DocumentTreeLister,
    val cacheStore: CacheStore,
    val remoteFileDao: RemoteFileDao,
    val fileDao: TargetFileIndexDao,
    val cacheEntryDao: CacheEntryDao,
    override val syncMetaDao: SyncMetaDao,
    val contentParser: FileContentParser,
    val treeLock: TreeWriteLock,
    override val statusTracker: SyncStatusTracker,
) : SyncManager {
    /**
     * Starts as SYNCED. It is exposed mutable through SyncManager, which is how a sync pass can
     * set it; syncStateFlow is a read-only view of this same flow.
     */
    override val cloudListState = MutableStateFlow(CloudListState.SYNCED)
    val syncStateFlow: StateFlow<CloudListState> = cloudListState.asStateFlow()

    private val files = MutableStateFlow<List<FileItem>>(emptyList())
    val filesFlow: StateFlow<List<FileItem>> = files.asStateFlow()

    private val previews = MutableStateFlow<Map<String, FilePreview>>(emptyMap())

    /** What was parsed from each row's content, by [previewKey]. */
    val previewsFlow: StateFlow<Map<String, FilePreview>> = previews.asStateFlow()

    /** Document URIs of the tree's files by relative path, from the last listing. */
    @Volatile
    private var documents: Map<String, Uri> = emptyMap()

    /**
     * Held for a whole pass. A second caller suspends until the running pass returns, then runs
     * its own pass rather than sharing the result.
     */
    private val syncLock = Mutex()

    /** One sync pass over [destination] (FileStatusFetcher); passes do not overlap. */
    suspend fun rebuildLocalCache(destination: Uri?): ApiResult<*> {
        // The lock is taken before try, so finally only unlocks a mutex this call holds; unlock
        // also runs when the pass throws or is cancelled.
        syncLock.lock()
        try {
            return FileStatusFetcher(this, destination).invoke()
        } finally {
            syncLock.unlock()
        }
    }

    /** A sync pass over the stored destination folder. */
    suspend fun sync(): ApiResult<*> = rebuildLocalCache(destinationUri())

    fun destinationUri(): Uri? = prefs().getString("destination_folder", null)?.let { Uri.parse(it) }

    private fun prefs() = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)

    /**
     * A null URI and any exception from opening the tree both count as not readable, so callers
     * get false instead of an error.
     */
    override fun checkExists(uri: Uri?): Boolean {
        if (uri == null) return false
        return try {
            SafDocument.fromTreeUri(context, uri).isDirectory()
        } catch (e: Exception) {
            false
        }
    }

    override suspend fun deleteOrphanCacheEntries() {
        cacheEntryDao.deleteOrphans()
    }

    override suspend fun refreshLocal() = refresh()

    /** The cloud list, page by page, replacing remote_file. */
    override suspend fun scanCloud(progress: ProgressTracker): ApiResult<*> {
        // On failure remote_file and progress are left as they were, and the failure goes back to
        // the pass.
        val result = apiClient.fetchAll()
        if (result is ApiSuccess) {
            remoteFileDao.loadAll(result.value.map { it.toRemoteFile() })
            progress.update(result.value.size.toLong())
        }
        return result
    }

    /**
     * Drops cached copies whose file is gone; with a current cloud list ([cloudListCurrent]) also those of
     * files deleted or changed in the cloud.
     */
    suspend fun cleanupStaleFiles(cloudListCurrent: Boolean, cache: List<CacheEntry>, totalLocalFiles: Int, progress: ProgressTracker?) {
        // Without a current cloud list the map is empty, so only the missing-blob test can mark an
        // entry stale.
        val remote = if (cloudListCurrent) remoteFileDao.getAll().associateBy { it.id } else emptyMap()
        for (entry in cache) {
            val blob = File(cacheStore.directory, entry.blobRelativePath)
            val cloud = remote[entry.remoteId]
            // For example, with a current list an entry written at CRC 0x1A whose cloud file now
            // reports 0x2B is dropped; with a stale list the same entry is kept as long as its
            // blob exists.
            val stale = !blob.exists() || (cloudListCurrent && (cloud == null || cloud.crc32 != entry.remoteCrc32AtWrite))
            if (stale) {
                // The blob goes before its row. If the row delete then throws, the next pass finds
                // the blob missing and treats the entry as stale again.
                blob.delete()
                cacheEntryDao.delete(entry.remoteId)
            }
            progress?.report(entry)
        }
    }

    /**
     * Indexes the listed files (the walk has counted them on [progress]): a new or changed file (size or time differ) is read for its CRC32
     * and content; rows of files no longer listed are dropped. Files of unknown type are left out,
     * and with ignore_default_tsk (default on) the flight app's Default.tsk.
     */
    suspend fun computeChecksums(listed: List<TreeFile>, totalLocalFiles: Int, progress: ProgressTracker?) {
        val ignoreDefault = prefs().getBoolean("ignore_default_tsk", true)
        val wanted = listed.filter { file ->
            val name = file.path.substringAfterLast('/')
            // The same name test as in refresh, so files left out here never become local rows.
            FileFormat.fromFileName(name) != null && !(ignoreDefault && name.equals("Default.tsk", ignoreCase = true))
        }
        // Taken only after filtering; it covers the index read, every upsert and delete, and the
        // update of documents.
        treeLock.mutex.lock()
        try {
            val known = fileDao.getAll().associateBy { it.relativePath }
            for (file in wanted) {
                val row = known[file.path]
                // Size and modification time alone decide whether a file is read again. A file
                // rewritten with the same size and time keeps its old CRC32 and content.
                if (row == null || row.size != file.size || row.lastModifiedMs != file.lastModified) {
                    // When reading fails, the index is left as it was for that file: a new file
                    // gets no row and a changed one keeps its old values.
                    readRecord(file)?.let { fileDao.upsert(it) }
                }
            }
            val listedPaths = wanted.map { it.path }.toSet()
            // This drops rows of files no longer listed, and also rows of files now filtered out
            // (unknown type, or Default.tsk once ignoring is on).
            for (path in known.keys) {
                if (path !in listedPaths) fileDao.deleteByPath(path)
            }
            // Replaced wholesale, so only filtered files keep a document URI.
            documents = wanted.associate { it.path to it.uri }
        } finally {
            treeLock.mutex.unlock()
        }
    }

    private fun readRecord(file: TreeFile): FileRecord? = try {
        // The stream is read twice: first in 8 KiB chunks for the CRC32, then again for the
        // content parser. A null first stream, or an exception from either read, makes the whole
        // result null.
        val crc = CRC32()
        context.contentResolver.openInputStream(file.uri)?.use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                crc.update(buffer, 0, read)
            }
        } ?: throw IllegalStateException("Cannot read: ${file.path}")
        val type = FileFormat.fromFileName(file.path)
        // Runs only when the name gives a type; a null second stream leaves the attributes null
        // rather than failing.
        val attributes = type?.let { t -> context.contentResolver.openInputStream(file.uri)?.use { contentParser.parse(t, it) } }
        // Size and time come from the listing, not from the bytes read, so they match what the
        // next listing compares against.
        FileRecord(0L, file.path, file.lastModified, crc.value, file.size, true, attributes)
    } catch (e: Exception) {
        null
    }

    /** Rebuilds the merged file list from remote_file and target_file_index. */
    suspend fun refresh() {
        val remote = remoteFileDao.getAll()
        val local = fileDao.getAll()
        val ignoreDefault = prefs().getBoolean("ignore_default_tsk", true)
        val merged = ArrayList<FileItem>()
        val previewMap = LinkedHashMap<String, FilePreview>()
        val matched = HashSet<String>()
        for (record in local) {
            val name = record.relativePath.substringAfterLast('/')
            val type = FileFormat.fromFileName(name) ?: continue
            if (ignoreDefault && name.equals("Default.tsk", ignoreCase = true)) continue
            // Each cloud file matches at most one index row, taken in index order. For example,
            // with local a/Task.tsk and b/TASK.tsk and one cloud Task.tsk, the first row gets the
            // match and the second is LOCAL_ONLY.
            val cloud = remote.firstOrNull { it.id !in matched && it.name.equals(name, ignoreCase = true) && typeOf(it) == type }
            cloud?.let { matched += it.id }
            // Equal CRC32 alone makes a pair IN_SYNC; sizes and times are not compared.
            val state = when {
                cloud == null -> FileSource.LOCAL_ONLY
                cloud.crc32 == record.crc32 -> FileSource.IN_SYNC
                else -> FileSource.DIVERGED
            }
            // A matched row takes the cloud file's spelling of the name and its protection flag;
            // an unmatched row is never protected.
            val item = FileItem(
                cloud?.name ?: name, record.relativePath, state, record.lastModifiedMs, cloud?.id, type, record.size,
                true, cloud?.isProtected ?: false, documents[record.relativePath],
            )
            merged += item
            // Content parsed from the local file wins; the cloud's stored attributes are used only
            // when the local row has none.
            val attributes = FileAttributes.fromJson(type, record.contentAttributes ?: cloud?.contentAttributes)
            previewMap[previewKey(item)] = FilePreview(item.name, record.size, attributes, record.lastModifiedMs)
        }
        for (cloud in remote) {
            if (cloud.id in matched) continue
            val type = typeOf(cloud)
            // Cloud-only rows have no relative path or document URI, and use the upload time as
            // their modification time.
            val item = FileItem(cloud.name, null, FileSource.REMOTE_ONLY, cloud.uploadTimestampMs, cloud.id, type, cloud.size, false, cloud.isProtected)
            merged += item
            val attributes = type?.let { FileAttributes.fromJson(it, cloud.contentAttributes) }
            previewMap[previewKey(item)] = FilePreview(cloud.name, cloud.size, attributes, cloud.uploadTimestampMs)
        }
        merged.sortWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name })
        // Previews are published before the list, so a collector that reacts to a new list and
        // then reads previewsFlow finds its entries.
        previews.value = previewMap
        files.value = merged
    }

    /** Records an uploaded file as it now is in the cloud, and its bytes as the cached copy. */
    suspend fun saveUploaded(file: File, response: FileResponse) {
        // The remote row is written first and stays even when the cache write below fails.
        remoteFileDao.upsert(response.toRemoteFile())
        try {
            val blob = file.inputStream().use { cacheStore.write(response.fileType.name, response.id, it) }
            // The entry's key comes from CacheStore.keyFor with the same type and id that named
            // the blob, and its time and size come from the written blob.
            cacheEntryDao.save(
                CacheEntry(response.id, CacheStore.keyFor(response.fileType.name, response.id), response.crc32, blob.lastModified(), blob.length(), response.crc32)
            )
        } catch (e: Exception) {
            // A failed cache write leaves the file to be downloaded again when needed.
        }
    }

    /** Forgets the last listing of the tree, after the caller cleared the cache and the tables. */
    fun clearCache() {
        documents = emptyMap()
    }

    /**
     * previewKey uses the relative path for local rows and "cloud:" plus the id for cloud-only
     * rows.
     */
    companion object {
        /** The key of a row in [previewsFlow]. */
        @JvmStatic
        fun previewKey(item: FileItem): String = item.relativePath ?: ("cloud:" + item.remoteId)

        /**
         * A type name that FileType does not know makes valueOf throw, which becomes null here.
         */
        fun typeOf(file: RemoteFile): FileType? = try {
            FileType.valueOf(file.fileType)
        } catch (e: Exception) {
            null
        }
    }
}

/** The remote_file row of a cloud file. */
fun FileResponse.toRemoteFile(): RemoteFile = RemoteFile(
    id,
    fileType.name,
    name,
    size,
    crc32,
    FileItem.from(this).modified,
    contentType,
    protected,
    attributes?.toString(),
)
