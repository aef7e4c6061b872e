/*
 * Model for the merged sync list. FileSource says which sides hold the file, and FileItem carries
 * what list rows, diff checks and transfers read. @JvmField and @JvmOverloads let Java code read
 * the fields directly and leave out trailing defaults.
 */
package unnamed

import android.net.Uri
import com.valrirel.api.FileResponse
import com.valrirel.api.FileType
import java.time.Instant

/** Where a file of the merged list lives, from comparing the cloud list with the destination folder. */
enum class FileSource { IN_SYNC, LOCAL_ONLY, REMOTE_ONLY, DIVERGED }

/**
 * One row of the merged file list: a cloud file, a file of the destination folder, or both.
 * [relativePath] is the path inside the destination tree (null when not there), [remoteId] the
 * cloud id (null when not uploaded), [hasLocalFile] whether a local copy exists elsewhere.
 */
data class FileItem @JvmOverloads constructor(
    @JvmField val name: String,
    @JvmField val relativePath: String?,
    @JvmField val syncState: FileSource,
    @JvmField val modified: Long,
    @JvmField val remoteId: String?,
    @JvmField val fileType: FileType?,
    @JvmField val size: Long?,
    @JvmField val hasLocalFile: Boolean = false,
    @JvmField val isProtected: Boolean = false,
    @JvmField val localUri: Uri? = null,
) {
    /**
     * from builds a cloud-only item with no relative path and state REMOTE_ONLY. A createdAt that
     * fails to parse becomes 0, which the main list treats as having no date.
     */
    companion object {
        /** A cloud file not (yet) matched with the destination folder. */
        @JvmStatic
        fun from(response: FileResponse): FileItem = FileItem(
            response.name,
            null,
            FileSource.REMOTE_ONLY,
            runCatching { Instant.parse(response.createdAt).toEpochMilli() }.getOrDefault(0L),
            response.id,
            response.fileType,
            response.size,
            isProtected = response.protected,
        )
    }
}
