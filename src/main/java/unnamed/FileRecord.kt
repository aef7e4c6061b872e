package unnamed

/**
 * One row of target_file_index: a file of the destination folder with the modification time, size
 * and CRC32 it had when it was last written or scanned. relative_path is unique; id 0 lets the
 * database assign the id, so inserting a known path replaces its row.
 */
data class FileRecord(
    @JvmField val id: Long,
    @JvmField val relativePath: String,
    @JvmField val lastModifiedMs: Long,
    @JvmField val crc32: Long,
    @JvmField val size: Long,
    @JvmField val contentParsed: Boolean,
    @JvmField val contentAttributes: String?
)
