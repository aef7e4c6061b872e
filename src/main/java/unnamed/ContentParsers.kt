/*
 * Holds the value types for a parsed flight and its track points, the log-probability tables of a
 * two-state ground/flight model, a reader that pulls chosen keys from key=value text, and a shape
 * check for .cup coordinate fields. The objects keep no state beyond their constant tables and
 * compiled patterns, so each function's result depends only on its arguments.
 */
package unnamed

import java.io.InputStream
import kotlin.math.ln

/** A flight read from an IGC file: takeoff and landing (epoch ms, null where not seen) and its duration in s. */
class FlightTimes(@JvmField val startMs: Long?, @JvmField val endMs: Long?, @JvmField val durationS: Long)

/** The flight's bounds in seconds of the log's day, and whether takeoff and landing were seen. */
class FlightWindow(@JvmField val startSec: Double, @JvmField val endSec: Double, @JvmField val hasStart: Boolean, @JvmField val hasEnd: Boolean)

/** One fix of an IGC track: seconds since the log's midnight, position, altitude and whether the altitude is real. */
class TrackPoint(
    @JvmField val time: Double,
    @JvmField val lat: Double,
    @JvmField val lon: Double,
    @JvmField val altitude: Double,
    @JvmField val valid: Boolean,
)

/**
 * The two-state model of the IGC parser (state 0 on the ground, 1 flying; observation 0 a slow
 * fix, 1 a fix faster than 15 km/h), as natural-log probabilities. A log starts on the ground; a
 * state is kept from fix to fix but for one change in a hundred; on the ground nearly every fix
 * is slow, in flight most are fast (circling in a thermal gives some slow ones).
 */
object TransitionModel {
    @JvmField
    val PRIOR = doubleArrayOf(ln(0.9), ln(0.1))

    @JvmField
    val TRANSITION = arrayOf(doubleArrayOf(ln(0.99), ln(0.01)), doubleArrayOf(ln(0.01), ln(0.99)))

    @JvmField
    val EMISSION = arrayOf(doubleArrayOf(ln(0.95), ln(0.05)), doubleArrayOf(ln(0.2), ln(0.8)))
}

object KeyValueReader {
    /**
     * The values of [keys] in a `Key=value` text (.prf profiles, .xcp planes), quotes removed;
     * the first line of a key counts. Null when the text has more than 10000 lines.
     */
    @JvmStatic
    fun parseKeyValues(input: InputStream, keys: Set<String>): LinkedHashMap<String, String>? {
        // readLines reads the whole stream before the count is checked. For example, 10000 lines
        // are parsed, while 10001 give null.
        val lines = input.bufferedReader(Charsets.UTF_8).readLines()
        if (lines.size > 10000) return null
        val values = LinkedHashMap<String, String>()
        for (line in lines) {
            // A leading BOM is removed from every line, not only the first. Lines that parseLine
            // rejects are skipped.
            val (key, value) = ProfileParser.parseLine(line.removePrefix("\ufeff")) ?: continue
            // Empty values don't claim the key, so a later line can still fill it. For example,
            // "A=" followed by "A=5" yields A → 5.
            if (key in keys && key !in values && value.isNotEmpty()) values[key] = value
        }
        return values
    }
}

object CupCoordinates {
    /**
     * The fraction takes one to three digits, and the hemisphere letter may be either case. For
     * example, 4730.123N matches and 4730N does not.
     */
    private val LATITUDE = Regex("\\d{4}\\.\\d{1,3}[NSns]")
    private val LONGITUDE = Regex("\\d{5}\\.\\d{1,3}[EWew]")

    /** A SeeYou .cup coordinate: a latitude `DDMM.mmmN` or, with [longitude], `DDDMM.mmmE`. */
    @JvmStatic
    fun isValidCode(text: String, longitude: Boolean): Boolean = (if (longitude) LONGITUDE else LATITUDE).matches(text.trim())
}
