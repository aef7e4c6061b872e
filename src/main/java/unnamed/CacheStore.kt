/*
 * Stores cloud file blobs in the app cache directory at type/id by streaming the input into a
 * temporary file under tmp and then moving it into place.
 */
package unnamed

import android.content.Context
import java.io.File
import java.io.InputStream

/**
 * The app's cache folder: cloud blobs under `<type>/<id>` (recorded in cache_entry) beside the
 * other cache folders; `tmp` holds files being written, which TempFileCleaner removes after 24 h.
 */
class CacheStore(context: Context) {
    @JvmField
    val directory: File = context.cacheDir

    /** The blob file of a cloud file. */
    fun fileFor(type: String, id: String): File = File(directory, keyFor(type, id))

    /** Stores a blob: written to tmp first, then moved in place. */
    fun write(type: String, id: String, input: InputStream): File {
        val tmp = File(directory, "tmp").apply { mkdirs() }
        // createTempFile gives each write its own name, so concurrent writes never share a partial
        // file.
        val partial = File.createTempFile("blob-", ".part", tmp)
        try {
            partial.outputStream().use { input.copyTo(it) }
            val target = fileFor(type, id)
            target.parentFile?.mkdirs()
            // When renameTo returns false, the bytes are copied instead, overwriting any blob
            // already at the target.
            if (!partial.renameTo(target)) {
                partial.copyTo(target, overwrite = true)
            }
            return target
        } finally {
            // After a rename there is nothing left to delete; after a copy or a failure this
            // removes the partial file. input is not closed here, so the caller keeps ownership of
            // it.
            partial.delete()
        }
    }

    companion object {
        /** The blob path relative to [directory]. */
        @JvmStatic
        fun keyFor(type: String, id: String): String = "$type/$id"
    }
}
