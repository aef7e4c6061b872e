/*
 * Collects static helpers plus an abstract base whose subclasses supply state, lifecycle and
 * key-handling hooks. The companion object holds argument checks, range and delay clamping, a
 * camera-id lookup, a view search, button construction and link validation, and none of them share
 * state. The link checkers trim surrounding whitespace and a leading byte order mark, then compare
 * the host case-insensitively before asking a separate parser to accept the link.
 */
package unnamed

import android.content.Context
import android.content.res.ColorStateList
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.ImageReader
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.google.android.material.button.MaterialButton
import java.net.URI
import java.net.URLDecoder
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.regex.Pattern
import kotlin.coroutines.Continuation

/**
 * Subclasses must implement the abstract hooks, while the open ones default to no-ops or to
 * returning false, so overriding them is optional.
 */
abstract class CommonHelpers {
    abstract fun reset()
    abstract fun setTitle(arg: CharSequence?)
    abstract fun onError(arg: Throwable?)
    abstract fun setLoading(arg: Boolean)
    abstract fun isReady(): Boolean
    abstract fun getItemCount(): Int
    abstract fun setSelected(arg: Boolean)
    abstract fun getContext(): Context?
    open fun isVisible(): Boolean = false
    open fun setEnabledState(arg: Boolean) {
    }

    open fun setExpanded(arg: Boolean) {
    }

    open fun hasPendingWork(): Boolean = false
    abstract fun onKeyDown(
        arg1: Int,
        arg2: KeyEvent?,
    ): Boolean

    open fun onKeyEvent(arg: KeyEvent?): Boolean {
        return false
    }

    open fun onStart() {
    }

    open fun onStop() {
    }

    open fun shouldShowHint(): Boolean = false

    companion object {
        @JvmField
        val EMPTY_ARRAY: Array<Continuation<*>?> = arrayOfNulls(0)

        @JvmField
        val DOCUMENT_COLUMNS = arrayOf(
            "document_id",
            "_display_name",
            "mime_type",
            "_size",
            "last_modified",
        )

        @JvmStatic
        fun requireParallelism(parallelism: Int) {
            // Accepts any value from 1 upward; zero or a negative value throws.
            if (parallelism >= 1) return
            throw IllegalArgumentException("Expected positive parallelism level, but got " + parallelism)
        }

        @JvmStatic
        fun coerceInRange(
            value: Int,
            minimumValue: Int,
            maximumValue: Int,
        ): Int {
            // Equal bounds are allowed and always yield that bound, and only an inverted range
            // throws. For example, (15, 0, 10) returns 10 and (-3, 0, 10) returns 0.
            if (maximumValue < minimumValue) {
                throw IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".",
                )
            }
            return if (value < minimumValue) minimumValue else (if (value > maximumValue) maximumValue else value)
        }

        @JvmStatic
        fun withStep(
            range: IntRange,
            step: Int,
        ): IntProgression {
            if (step <= 0) {
                throw IllegalArgumentException("Step must be positive, was: " + step + ".")
            }
            // Keeps the range's direction by negating the step for descending ranges. For example,
            // 1..10 with step 3 gives 1, 4, 7, 10, and 10 downTo 1 with step 3 gives 10, 7, 4, 1.
            return IntProgression.fromClosedRange(range.first, range.last, if (range.step <= 0) -step else step)
        }

        @JvmStatic
        @Throws(CameraAccessException::class)
        fun findFacingCameraId(
            cameras: CameraManager,
            position: Int?,
            ids: List<String?>,
        ): String? {
            if (position == null) return null
            // Both camera ids "0" and "1" must be listed, otherwise no swap is offered.
            if (!ids.contains("0") || !ids.contains("1")) return null
            if (position == 1) {
                // The `!!` throws if the camera does not report LENS_FACING. Position 1 returns
                // "1" only when camera "0" reports LENS_FACING_BACK (1).
                val facing = cameras.getCameraCharacteristics("0").get(CameraCharacteristics.LENS_FACING)!!
                if (facing == 1) return "1"
            } else {
                if (position == 0) {
                    // This is the mirror case: position 0 returns "0" only when camera "1" reports
                    // LENS_FACING_FRONT (0).
                    val facing = cameras.getCameraCharacteristics("1").get(CameraCharacteristics.LENS_FACING)!!
                    if (facing == 0) return "0"
                }
            }
            return null
        }

        @JvmStatic
        fun findViewDescendant(
            view: View?,
            viewId: Int,
        ): View? {
            // A view that is not a ViewGroup yields null, and the group itself is never matched;
            // only its children and their subtrees are searched.
            val group = view as? ViewGroup ?: return null
            val n = group.childCount
            var i = 0
            while (i < n) {
                // Children are searched in index order, so the first child whose subtree contains
                // the id wins.
                val result = group.getChildAt(i).findViewById<View?>(viewId)
                if (result != null) return result
                i++
            }
            return null
        }

        @JvmStatic
        fun createButton(
            context: Context,
            textRes: Int,
            backgroundColorRes: Int,
            textColorRes: Int,
            onClick: (() -> Any?)?,
        ): MaterialButton {
            val button = MaterialButton(context, null)
            button.setText(context.getString(textRes))
            button.setAllCaps(false)
            button.setTextSize(14.0f)
            button.setCornerRadius(GeneralUtils.dpToPx(context, 24))
            button.setStrokeWidth(0)
            button.setBackgroundTintList(ColorStateList.valueOf(context.getColor(backgroundColorRes)))
            button.setTextColor(context.getColor(textColorRes))
            // A null callback makes the click a no-op, and any value the callback returns is
            // discarded.
            button.setOnClickListener { onClick?.invoke() }
            return button
        }

        @JvmStatic
        fun currentHost(): String {
            // If the base URL fails to parse or has no host, the whole base URL string is returned
            // instead.
            val res = runCatching { URI(UrlConfig.baseUrl()).host }.getOrNull()
            return res ?: UrlConfig.baseUrl()
        }

        @JvmStatic
        fun validateHostUrl(
            rawUrl: String,
            expectedHost: String,
        ): String? {
            // The trimmed string, not the input, is what gets returned on success.
            val raw = rawUrl.trim().trimStart('\ufeff')
            val host = runCatching { URI(raw).host }.getOrNull()
            // Three things must all hold: a parsable host, a host that matches ignoring case, and
            // LinkParser accepting the link. A failure in any of them yields null.
            if (host == null || !host.equals(expectedHost, true) || LinkParser.parseLink(raw) == null) return null
            return raw
        }

        @JvmStatic
        fun validateHostUrlAlt(
            rawUrl: String,
            expectedHost: String,
        ): String? {
            val raw = rawUrl.trim().trimStart('\ufeff')
            val host = runCatching { URI(raw).host }.getOrNull()
            // Same checks as validateHostUrl, but acceptance is decided by
            // LinkDialogs.parseUploadLink.
            if (host == null || !host.equals(expectedHost, true) || LinkDialogs.parseUploadLink(raw) == null) return null
            return raw
        }

        @JvmStatic
        fun parseTaskUrl(link: String): String? {
            val normalized = link.trim().trimStart('\ufeff')
            val url = runCatching { URI(normalized) }.getOrNull()
            // The scheme, host and path are all fixed; the scheme and host are compared ignoring
            // case, while the path must match exactly.
            return if (url != null && url.scheme.equals("https", ignoreCase = true)
                && url.host.equals("seeyou.cloud", ignoreCase = true)
                && url.path == "/xcplanner"
            ) {
                val q = runCatching {
                    // The raw query is split into at most 6 pieces, so any extra parameters stay
                    // joined in the last piece.
                    val query = url.rawQuery.orEmpty().split(*CharArray(0), limit = 6)
                    // Sizes the map from the piece count with a floor of 16. For example, 6 pieces
                    // give 6 / 0.75 + 1 = 9, which is raised to 16.
                    val capacity = if (query.size < 3) query.size + 1 else (query.size / 0.75f + 1.0f).toInt()
                    val map = LinkedHashMap<String, String>(if (capacity < 16) 16 else capacity)

                    for (param in query) {
                        val pair = param.split(*CharArray(0), limit = 2)
                        // A piece with no value maps to an empty string, and a repeated key keeps
                        // its last decoded value.
                        map[pair[0]] = URLDecoder.decode(
                            if (1 < pair.size) pair[1] else "",
                            Charsets.UTF_8,
                        )
                    }

                    map
                }.getOrNull()
                if (q != null) {
                    val refId = q[""]
                    // The link is returned only when the looked-up entries match and the reference
                    // id fully matches the pattern; otherwise the result is null.
                    return if (refId != null && q[""] == "public-task" && q[""] == "taskpoints") {
                        if (Pattern.compile("")
                                .matcher(refId)
                                .matches()
                        ) normalized else null
                    } else {
                        null
                    }
                }
                null
            } else {
                null
            }
        }

        @JvmStatic
        fun createImageReader(
            width: Int,
            height: Int,
            format: Int,
            maxImages: Int,
        ): ImageReader {
            return ImageReader.newInstance(width, height, format, maxImages)
        }

        @JvmStatic
        fun until(start: Int, end: Int): IntRange {
            // The end is exclusive, so until(2, 5) gives 2..4. An end of Int.MIN_VALUE returns the
            // empty range rather than letting end - 1 overflow.
            if (end <= Int.MIN_VALUE) return IntRange.EMPTY else return IntRange(start, end - 1)
        }

        @JvmStatic
        fun clampDelay(delayMillis: Long): Long =
            if (delayMillis < -4611686018427387903L) -4611686018427387903L else (if (delayMillis > 4611686018427387903L) 4611686018427387903L else delayMillis)

    }
}
