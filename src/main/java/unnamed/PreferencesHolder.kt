/*
 * Keeps the login session in the session preferences file. saveLogin writes token, expiry and
 * account together. getAuthToken and getAccount read them back but hide them once the expiry has
 * passed, and clearSession drops them at sign-out.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import java.time.Instant

/**
 * The signed-in session: the Authorization value as login returned it with its expiry, the
 * account's e-mail, the last e-mail typed at login and the account's channel.
 */
class PreferencesHolder(context: Context) {
    @JvmField
    val preferences: SharedPreferences = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    /** Stores what login returned; last_email is kept after sign-out to fill the login form. */
    fun saveLogin(token: String, expiresAt: String?, email: String) {
        // A null expiresAt removes expires_at, which leaves a token that never expires.
        preferences.edit()
            .putString("token", token)
            .putString("expires_at", expiresAt)
            .putString("account", email)
            .putString("last_email", email)
            .apply()
    }

    /** The stored token, or null when none is stored or it has expired. */
    fun getAuthToken(): String? {
        val token = preferences.getString("token", null) ?: return null
        val expiresAt = preferences.getString("expires_at", null)
        if (expiresAt != null) {
            // The expiry must be an ISO-8601 instant; a value that does not parse is ignored, and
            // the token stays valid.
            val expiry = runCatching { Instant.parse(expiresAt).toEpochMilli() }.getOrNull()
            // An expiry equal to the current millisecond already counts as expired.
            if (expiry != null && expiry <= System.currentTimeMillis()) return null
        }
        return token
    }

    /** The signed-in account's e-mail, or null when signed out or the token has expired. */
    fun getAccount(): String? = if (getAuthToken() != null) preferences.getString("account", null) else null

    fun setChannel(channel: String?) {
        // A null channel removes the key.
        preferences.edit().putString("channel", channel).apply()
    }

    /** Sign-out: the token, its expiry and the account go; last_email and channel stay. */
    fun clearSession() {
        preferences.edit().remove("token").remove("expires_at").remove("account").apply()
    }
}
