/*
 * Maps file name endings to file types for recognising local files; one type may own several
 * endings.
 */
package unnamed

import com.valrirel.api.FileType

/** The file name endings of each file type, as the server accepts them. */
enum class FileFormat(val type: FileType, vararg val extensions: String) {
    IGC(FileType.IGC, ".igc"),
    TASK(FileType.TASK, ".tsk", ".xctsk"),
    POINTS(FileType.POINTS, ".cup"),
    AIRSPACES(FileType.AIRSPACES, ".txt", ".air", ".sua"),
    PROFILE(FileType.PROFILE, ".prf"),
    PLANE(FileType.PLANE, ".xcp"),
    MAP(FileType.MAP, ".xcm");

    companion object {
        /** The type of a file from its name's ending (case ignored), or null for other files. */
        @JvmStatic
        fun fromFileName(name: String): FileType? {
            val lower = name.lowercase()
            // The first constant with a matching ending wins. "route.XCTSK" lowercases to
            // "route.xctsk" and gives TASK, while a name with no listed ending gives null.
            return entries.firstOrNull { entry -> entry.extensions.any { lower.endsWith(it) } }?.type
        }
    }
}
