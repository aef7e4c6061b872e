/*
 * Splits profile lines into key and value, then rewrites the values of the file-linking keys so
 * each linked name points at a known path, counting the replacements; resolve keeps only that
 * count, mapping each local file to its relative path or else its own name.
 */
package unnamed

import com.valrirel.api.FileType
import java.io.File

/** Reads the file links of a flight app profile (.prf): `Key="value"` lines. */
object ProfileParser {
    /** The profile keys whose values name files (several separated by '|'). */
    val knownKeys = setOf("AirspaceFile", "AdditionalAirspaceFile", "WPFile", "AdditionalWPFile", "WatchedWPFile", "MapFile", "PlanePath")

    /** `Key="value"` or `Key=value` as (Key, value); null for other lines. */
    fun parseLine(line: String): Pair<String, String>? {
        val eq = line.indexOf('=')
        // Returns null when there is no '=' (index -1) or the key before it is empty (index 0).
        if (eq <= 0) return null
        val key = line.substring(0, eq).trim()
        var value = line.substring(eq + 1).trim()
        // Quotes are stripped only when both ends have one, so a value that is a single quote
        // stays as it is.
        if (value.length >= 2 && value.startsWith("\"") && value.endsWith("\"")) value = value.substring(1, value.length - 1)
        return key to value
    }

    /** How many linked names of [text] are among the local files [byName]. */
    fun resolve(text: String, byName: Map<String, FileItem>): DownloadResult =
        DownloadResult(rewrite(text, byName.mapValues { it.value.relativePath ?: it.key }).second)

    /** [text] with each linked name found in [paths] replaced by its path, and how many were replaced. */
    fun rewrite(text: String, paths: Map<String, String>): Pair<String, Int> {
        // Lookup ignores case; map keys that differ only in case collapse into one entry.
        val byLowerName = paths.mapKeys { it.key.lowercase() }
        var count = 0
        val lines = text.split("\n").map { line ->
            val (key, value) = parseLine(line.trimEnd('\r')) ?: return@map line
            if (key !in knownKeys) return@map line
            val parts = value.split("|").map { part ->
                val name = part.trim().substringAfterLast('\\').substringAfterLast('/')
                // Only the last path segment is matched, so C:\maps\Alps.cup looks up alps.cup.
                val path = byLowerName[name.lowercase()]
                // A matched part becomes the mapped path and an unmatched part stays untouched:
                // WPFile="a\x.cup|y.cup" with x.cup mapped to wp/x.cup gives
                // WPFile="wp/x.cup|y.cup" and a count of 1. A rewritten value is always put in
                // quotes, and a trailing carriage return is kept.
                if (name.isNotBlank() && path != null) {
                    count++
                    path
                } else {
                    part
                }
            }
            "$key=\"${parts.joinToString("|")}\"" + if (line.endsWith("\r")) "\r" else ""
        }
        return lines.joinToString("\n") to count
    }
}

/** How many profile links were resolved. */
class DownloadResult(@JvmField val resolvedCount: Int)

/** A profile's linked files and how many of its links name them. */
class ProfileResolution(@JvmField val resolvedCount: Int, @JvmField val items: List<FileItem>)

/** The values of a run over several files. */
class ItemList(@JvmField val items: List<Any?>)

/** A shared file fetched into the cache: the file, its name and type. */
class PendingShare(@JvmField val file: File, @JvmField val fileName: String, @JvmField val fileType: FileType)
