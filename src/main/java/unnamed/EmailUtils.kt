package unnamed

import android.util.Patterns

/** Checks e-mail addresses the way the platform's address pattern does. */
class EmailValidator {
    fun isValid(address: CharSequence): Boolean = Patterns.EMAIL_ADDRESS.matcher(address).matches()
}

/** The validator the send screen and [parseEmail] use. */
@JvmField
val validator = EmailValidator()

/** The typed text as an address: trimmed, or null when it is empty or not a valid address. */
fun parseEmail(text: String): String? {
    val address = text.trim()
    return if (address.isNotEmpty() && validator.isValid(address)) address else null
}
