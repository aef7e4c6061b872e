package unnamed

import android.net.Uri
import android.provider.DocumentsContract

/**
 * Lists the documents under a granted tree and hands them, together with
 * the cached entries, to the repository's cleanup and checksum steps.
 */
internal class TreeDocumentLister(
    private val treeUri: Uri?,
    private val repository: SyncRepository,
    private val remoteReachable: Boolean
) {

    suspend fun run(progress: ProgressTracker?) {
        val listing = buildTreeListing(progress)
        val cache = repository.cacheEntryDao.getAll()
        // Cached entries are always counted. Listed files count only when the listing is ok; 40
        // cached plus 10 listed gives 50.
        val totalLocalFiles = cache.size +
            if (listing.ok) listing.files.size else 0

        repository.cleanupStaleFiles(
            cloudListCurrent = remoteReachable,
            cache = cache,
            totalLocalFiles = totalLocalFiles,
            progress = progress
        )

        // Cleanup runs regardless, but checksums need a tree and a complete listing.
        if (treeUri != null && listing.ok) {
            repository.computeChecksums(listing.files, totalLocalFiles, progress)
        }
    }

    /**
     * Walks the granted tree, forwarding progress to [progress]; the result is
     * not ok when the tree id can't be read or access is denied while walking.
     */
    private suspend fun buildTreeListing(progress: ProgressTracker?): ListingResult {
        // No tree counts as an ok, empty listing, so only cached entries are counted.
        if (treeUri == null) return ListingResult(emptyList(), ok = true)
        val localSource = repository.treeLister
        val visitor = DocumentVisitor(progress)
        val rootDocId = try {
            DocumentsContract.getTreeDocumentId(treeUri)
        } catch (_: Exception) {
            return ListingResult(files = emptyList(), ok = false)
        }
        val entries = arrayListOf<TreeFile>()
        val ok = try {
            localSource.collectDocuments(treeUri, rootDocId, "", entries, visitor)
        } catch (_: SecurityException) {
            false
        }
        return ListingResult(files = entries, ok = ok)
    }
}
