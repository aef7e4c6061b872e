/*
 * Builds the client's User-Agent string: a product/version token followed by a parenthesized list
 * of details separated by semicolons. current reads app, OS, device and locale values from the
 * platform and hands them to build, which takes every input as a parameter so it can also be
 * called with fixed values. build cleans each value first. The version keeps only HTTP token
 * characters, and every other detail keeps printable ASCII without parentheses, backslash or
 * semicolon, so no value can close the comment or add a field.
 */
package com.valrirel.api

import android.os.Build
import java.util.Locale

object ClientUserAgent {

    /**
     * orEmpty turns platform fields into empty strings, which build later drops or replaces.
     */
    fun current(appVersion: String, versionCode: Int, packageName: String): String {
        return build(
            appVersion = appVersion,
            versionCode = versionCode,
            packageName = packageName,
            androidRelease = Build.VERSION.RELEASE.orEmpty(),
            sdkInt = Build.VERSION.SDK_INT,
            manufacturer = Build.MANUFACTURER.orEmpty(),
            model = Build.MODEL.orEmpty(),
            localeTag = Locale.getDefault().toLanguageTag()
        )
    }

    /**
     * For example, ("1.4.0", 42, "com.valrirel", "14", 34, "Google", "Pixel 8", "en-US") gives
     * "XC-Connect/1.4.0 (Android 14; SDK 34; package com.valrirel; build 42; Google Pixel 8;
     * en-US)".
     */
    fun build(
        appVersion: String,
        versionCode: Int,
        packageName: String,
        androidRelease: String,
        sdkInt: Int,
        manufacturer: String,
        model: String,
        localeTag: String
    ): String {
        val productVersion = sanitizeProductVersion(appVersion)
        val safeRelease = sanitizeCommentValue(androidRelease)
        // Blank entries are filtered out, so a missing device name or locale leaves no empty slot,
        // and the Android entry is never blank because it falls back to the bare word.
        val comment = listOf(
            if (safeRelease.isBlank()) "Android" else "Android $safeRelease",
            "SDK $sdkInt",
            "package ${sanitizeCommentValue(packageName)}",
            "build $versionCode",
            sanitizeDeviceName(manufacturer, model),
            sanitizeCommentValue(localeTag)
        ).filter { it.isNotBlank() }
            .joinToString("; ")
        return "XC-Connect/$productVersion ($comment)"
    }

    private fun sanitizeProductVersion(value: String): String {
        // Each non-token character becomes '_', so "1.4.0 beta" gives "1.4.0_beta". Spaces are
        // replaced too, so only an empty version reaches the "0" fallback.
        return value.map { char -> if (char.isHttpTokenChar()) char else '_' }
            .joinToString("")
            .ifBlank { "0" }
    }

    private fun sanitizeDeviceName(manufacturer: String, model: String): String {
        val safeManufacturer = sanitizeCommentValue(manufacturer)
        val safeModel = sanitizeCommentValue(model)
        return when {
            safeManufacturer.isBlank() -> safeModel
            safeModel.isBlank() -> safeManufacturer
            // Avoids repeating the brand: ("Google", "Google Pixel 8") gives just "Google Pixel
            // 8".
            safeModel.startsWith(safeManufacturer, ignoreCase = true) -> safeModel
            else -> "$safeManufacturer $safeModel"
        }
    }

    private fun sanitizeCommentValue(value: String): String {
        // Unsafe characters become spaces, then the result is trimmed and runs of spaces are
        // collapsed, so "Pixel (8);" gives "Pixel 8". Non-ASCII letters turn into spaces as well.
        return value.map { char -> if (char.isCommentSafeChar()) char else ' ' }
            .joinToString("")
            .trim()
            .replace(Regex("\\s+"), " ")
    }

    private fun Char.isCommentSafeChar(): Boolean {
        // Only printable ASCII passes, minus the characters that would close the comment, escape a
        // character or start a new field.
        return code in 0x20..0x7E && this != '(' && this != ')' && this != '\\' && this != ';'
    }

    private fun Char.isHttpTokenChar(): Boolean {
        return this in '0'..'9'
            || this in 'A'..'Z'
            || this in 'a'..'z'
            || this == '!'
            || this == '#'
            || this == '$'
            || this == '%'
            || this == '&'
            || this == '\''
            || this == '*'
            || this == '+'
            || this == '-'
            || this == '.'
            || this == '^'
            || this == '_'
            || this == '`'
            || this == '|'
            || this == '~'
    }
}
