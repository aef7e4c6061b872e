package unnamed

import java.io.File

/** A file to export to the device's Downloads under [fileName]. */
data class ExportRequest(@JvmField val file: File, @JvmField val fileName: String)
