/*
 * Holds suspend bodies that run with values captured at launch, picked by kind. The sign-in body
 * sends the login request inside withContext on the IO dispatcher, stores the token, then asks for
 * the account the same way before opening the next screen. withContext returns to the caller's
 * dispatcher after each network call, so the steps that touch the activity's views run there, not
 * on IO.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.view.View
import com.valrirel.InitialSetupActivity
import com.valrirel.LoginActivity
import com.valrirel.MainActivity
import com.valrirel.api.AuthMeResponse
import com.valrirel.api.LoginResponse
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Suspend bodies launched with their captured values; the kind chooses the body. Kind 3, the
 * sign-in: target is the LoginActivity, first the e-mail and second the password as read when
 * the button was pressed.
 */
class SuspendTask(
    private val target: Any?,
    private val first: Any?,
    private val second: Any?,
    completion: Continuation<*>?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        // Only kind 3 has a body; any other kind returns at once without doing anything.
        when (kind) {
            3.toByte() -> {
                val activity = target as LoginActivity
                val email = first as String
                val prefs = activity.`prefsLazy$delegate`.value as PreferencesHolder
                // Login (FileTransferCoroutine kind 1) throws when the server cannot be reached.
                val response = try {
                    withContext(Dispatchers.IO, FileTransferCoroutine(activity, email, second as String, null) as suspend CoroutineScope.() -> Any?)
                        as Response<LoginResponse>
                } catch (e: Exception) {
                    // Each early return hides the spinner itself, because no screen change follows
                    // to replace it.
                    activity.binding.loading.visibility = View.GONE
                    Toasts.show(activity, messageOf(e), 3500L)
                    return
                }
                val login = response.body()
                if (!response.isSuccessful || login == null) {
                    // A wrong e-mail or password: the server's own message.
                    activity.binding.loading.visibility = View.GONE
                    Toasts.show(activity, RemoteApiClient.errorMessage(response.errorBody()?.string(), response.message()), 3500L)
                    return
                }
                // The token is saved before authMe runs, so a failed account call still leaves the
                // login stored.
                prefs.saveLogin(login.token, login.expiresAt, email)
                // authMe (FileTransferCoroutine kind 0) gives the account's channel; null when it failed.
                val me = withContext(Dispatchers.IO, FileTransferCoroutine(activity, login.token, null) as suspend CoroutineScope.() -> Any?)
                    as Response<AuthMeResponse>?
                val account = me?.body()
                // A failed or empty authMe response skips only the channel; the navigation below
                // goes ahead either way.
                if (me != null && me.isSuccessful && account != null) {
                    prefs.setChannel(account.channel)
                }
                // With a destination folder the files screen opens, without one the folder setup.
                val folder = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("destination_folder", null)
                val next = Intent(activity, if (folder != null) MainActivity::class.java else InitialSetupActivity::class.java)
                // NEW_TASK with CLEAR_TASK removes the login screen from the back stack, so Back
                // from the next screen does not return to it.
                next.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                activity.startActivity(next)
                activity.finish()
            }
        }
    }
}
