package unnamed

/**
 * One row of remote_file: a file of the cloud account as the last listing returned it. fileType
 * holds the FileType name, isProtected is stored as 0/1 and contentAttributes is the server's
 * attributes JSON, absent for types that have none.
 */
data class RemoteFile(
    @JvmField val id: String,
    @JvmField val fileType: String,
    @JvmField val name: String,
    @JvmField val size: Long,
    @JvmField val crc32: Long,
    @JvmField val uploadTimestampMs: Long,
    @JvmField val contentType: String,
    @JvmField val isProtected: Boolean,
    @JvmField val contentAttributes: String?
)
