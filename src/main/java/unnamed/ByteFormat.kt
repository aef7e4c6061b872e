/*
 * Formats a byte count by dividing by 1024 until the value drops under 1024 or TB is reached; 1536
 * gives "1.5 KB", and 2^50 bytes stays at "1024.0 TB".
 */
@file:JvmName("ByteFormat")

package unnamed

import java.util.Locale

/** A byte count as text: "512 B", "1.5 KB", "2.0 MB" (1024-based). */
fun formatBytes(bytes: Long): String {
    // Counts below 1024, negative ones included, are printed as whole bytes.
    if (bytes < 1024) return "$bytes B"
    val units = arrayOf("KB", "MB", "GB", "TB")
    var value = bytes / 1024.0
    var unit = 0
    while (value >= 1024 && unit < units.size - 1) {
        value /= 1024
        unit++
    }
    return String.format(Locale.US, "%.1f %s", value, units[unit])
}
