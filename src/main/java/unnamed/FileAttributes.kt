/*
 * Turns file contents and server attribute JSON into typed DTOs and short list captions.
 * FileContentParser runs the per-type parser and serializes the result to JSON with the shared
 * Gson. fromJson later maps that JSON, or the server's, back through dtoClass, and summary formats
 * it for display. Types without a DTO, such as maps and airspaces, yield no attributes at every
 * step.
 */
package unnamed

import com.google.gson.Gson
import com.valrirel.api.FileType
import com.valrirel.api.IgcFlightAttributesDto
import com.valrirel.api.PlaneAttributesDto
import com.valrirel.api.PointsAttributesDto
import com.valrirel.api.ProfileAttributesDto
import com.valrirel.api.TaskAttributesDto
import java.io.InputStream
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/** What was read from a file's content: one of the attributes DTOs of its type. */
data class FileAttributes(val type: FileType, val value: Any) {

    /** One line for the file list, e.g. "Flight 1 h 05 min, 10:02–11:07 UTC". */
    fun summary(): String = when (val v = value) {
        is IgcFlightAttributesDto -> {
            // Times are shown only when both ends are present; takeoff 10:02Z and landing 11:07Z
            // give ", 10:02–11:07 UTC".
            val times = if (v.takeoffAt != null && v.landingAt != null) ", ${clock(v.takeoffAt)}–${clock(v.landingAt)} UTC" else ""
            "Flight ${duration(v.durationS)}$times"
        }
        is TaskAttributesDto -> listOfNotNull(
            "${v.type} task",
            v.distanceM?.let { String.format(java.util.Locale.ROOT, "%.1f km", it / 1000.0) },
            v.durationS?.let { duration(it) },
        ).joinToString(", ")
        is PlaneAttributesDto -> listOfNotNull(v.aircraftType, v.competitionId).joinToString(" · ")
        is ProfileAttributesDto -> "Pilot: ${v.pilotName}"
        is PointsAttributesDto -> "${v.waypointCount} waypoints"
        else -> v.toString()
    }

    companion object {
        private val gson = Gson()

        /** The attributes in [json] (the server's attributes object, or the local parse), or null. */
        @JvmStatic
        fun fromJson(type: FileType, json: String?): FileAttributes? {
            // Blank or missing JSON, and types without a DTO, return null before Gson is used.
            if (json.isNullOrBlank()) return null
            val dtoClass = dtoClass(type) ?: return null
            // Malformed JSON is caught and returned as null, so a bad attributes string only hides
            // the caption.
            return try {
                // Gson returns null for a JSON null literal, which also ends as null.
                gson.fromJson(json, dtoClass)?.let { FileAttributes(type, it) }
            } catch (e: Exception) {
                null
            }
        }

        fun dtoClass(type: FileType): Class<*>? = when (type) {
            FileType.IGC -> IgcFlightAttributesDto::class.java
            FileType.TASK -> TaskAttributesDto::class.java
            FileType.PLANE -> PlaneAttributesDto::class.java
            FileType.PROFILE -> ProfileAttributesDto::class.java
            FileType.POINTS -> PointsAttributesDto::class.java
            else -> null
        }

        fun toJson(value: Any): String = gson.toJson(value)

        private fun clock(iso: String): String = try {
            // Parses an ISO instant and prints its UTC hour and minute; text that is not an
            // instant is shown as given.
            DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneOffset.UTC).format(Instant.parse(iso))
        } catch (e: Exception) {
            iso
        }

        /**
         * Whole hours, then leftover minutes in two digits. For 3900 s, 3900/3600 = 1 and 300/60 =
         * 5, giving "1 h 05 min"; seconds under a minute are dropped.
         */
        private fun duration(seconds: Long): String = String.format(java.util.Locale.ROOT, "%d h %02d min", seconds / 3600, seconds % 3600 / 60)
    }
}

/** Reads a file's content into its attributes, with the parsers of FileTaskHandler. */
class FileContentParser {
    /** The attributes JSON of a file of [type], or null when nothing could be read. */
    fun parse(type: FileType, input: InputStream): String? {
        val value: Any? = when (type) {
            // Kind 8 returns flight times or null. The DTO keeps whichever ends are known as ISO
            // strings, and its last flag is true only when both are known.
            FileType.IGC -> (FileTaskHandler(8.toByte()).invoke(input) as FlightTimes?)?.let { times ->
                IgcFlightAttributesDto(
                    times.startMs?.let { Instant.ofEpochMilli(it).toString() },
                    times.endMs?.let { Instant.ofEpochMilli(it).toString() },
                    times.durationS,
                    times.startMs != null && times.endMs != null,
                )
            }
            // A missing task type defaults to "RT", and the minimum time is kept only for AAT
            // tasks.
            FileType.TASK -> (FileTaskHandler(9.toByte()).invoke(input) as ParsedTask?)?.let { task ->
                TaskAttributesDto(task.taskType ?: "RT", if (task.taskType == "AAT") task.aatMinTimeS?.toLong() else null, taskDistance(task))
            }
            // The plane, profile and points parsers already return their DTO, so it is serialized
            // as is.
            FileType.PLANE -> FileTaskHandler(10.toByte()).invoke(input)
            FileType.PROFILE -> FileTaskHandler(11.toByte()).invoke(input)
            FileType.POINTS -> FileTaskHandler(12.toByte()).invoke(input)
            else -> null
        }
        // A null from any parser, or a type without a parser, gives null instead of JSON.
        return value?.let { FileAttributes.toJson(it) }
    }
}

/** The task's length in metres: the great-circle legs between its points' locations, or null without two of them. */
private fun taskDistance(task: ParsedTask): Double? {
    // Points lacking either coordinate, or holding text that is not a number, are left out before
    // legs are summed.
    val points = task.points.mapNotNull { point ->
        val lat = point.lat?.toDoubleOrNull()
        val lon = point.lon?.toDoubleOrNull()
        if (lat != null && lon != null) lat to lon else null
    }
    // Fewer than two usable points means no leg, so the result is null rather than 0.
    if (points.size < 2) return null
    return points.zipWithNext { a, b ->
        val dLat = Math.toRadians(b.first - a.first)
        val dLon = Math.toRadians(b.second - a.second)
        // Haversine term for one leg between consecutive points. The arc angle times 6371000.0
        // gives metres, so an arc of 0.01 radians comes to 63710 m.
        val h = Math.sin(dLat / 2).let { it * it } + Math.cos(Math.toRadians(a.first)) * Math.cos(Math.toRadians(b.first)) * Math.sin(dLon / 2).let { it * it }
        2 * 6371000.0 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h))
    }.sum()
}
