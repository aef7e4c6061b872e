/*
 * Recognises links that point at the app's own server. serverUri keeps a link only when its host
 * is the current host. pathAfterBase strips the base address's own path segments. parseLink
 * matches what remains against the two share shapes. LinkDialogs reuses the same two helpers for
 * upload links.
 */
package unnamed

import android.net.Uri

/** What a share link names. */
sealed class ParsedShareLink

/** A share made by createShare: `<base>s/<slug>`, resolved and fetched by its slug. */
class ShareTokenResult(@JvmField val token: String) : ParsedShareLink()

/** A file read with a guest token: `<base>api/files/<id>?guest_token=<token>` (token = id, secret = guest token). */
class ShareSecretResult(@JvmField val token: String, @JvmField val secret: String) : ParsedShareLink()

object LinkParser {
    /** The share link in [link], or null when it is no share link of the app's server. */
    @JvmStatic
    fun parseLink(link: String?): ParsedShareLink? {
        val uri = serverUri(link) ?: return null
        val segments = pathAfterBase(uri) ?: return null
        // Example with a base path of app: the link path app/s/abc leaves [s, abc] and gives
        // ShareTokenResult with token abc; any further segment fails this test.
        if (segments.size == 2 && segments[0] == "s") {
            return ShareTokenResult(segments[1])
        }
        val guestToken = uri.getQueryParameter("guest_token")
        if (segments.size == 3 && segments[0] == "api" && segments[1] == "files" && !guestToken.isNullOrEmpty()) {
            return ShareSecretResult(segments[2], guestToken)
        }
        return null
    }

    /** [link] as a URI on the app's server host, else null. */
    internal fun serverUri(link: String?): Uri? {
        val text = link?.trim() ?: return null
        val uri = runCatching { Uri.parse(text) }.getOrNull() ?: return null
        // The host comparison ignores case; a link with no scheme, or an opaque one such as
        // mailto:, is rejected.
        if (uri.scheme == null || !uri.isHierarchical || !uri.host.equals(CommonHelpers.currentHost(), ignoreCase = true)) return null
        return uri
    }

    /** The path segments of [uri] below the server address's own path, or null when it lies elsewhere. */
    internal fun pathAfterBase(uri: Uri): List<String>? {
        val base = Uri.parse(UrlConfig.baseUrl()).pathSegments
        val segments = uri.pathSegments
        // A base without a path gives an empty prefix, so every segment of the link is kept.
        if (segments.size < base.size || segments.subList(0, base.size) != base) return null
        return segments.subList(base.size, segments.size)
    }
}
