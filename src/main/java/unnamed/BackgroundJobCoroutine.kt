/*
 * Runs one of several suspendable jobs, picked by the kind byte, each taking its receiver from
 * host and its input from data. The scope-taking invoke forwards to the Any? overload. There,
 * argument matters only for kind 9 and the fallback branch, where it is a collector or a value to
 * emit. Branches that do disk or network work switch to Dispatchers.IO for that call only, then
 * touch views back in the caller's context. Kinds 0 and 6 return whatever the host function
 * returns, and every other branch except 9 ends with Unit.
 */
package unnamed

import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.valrirel.MainActivity
import com.valrirel.R
import com.valrirel.SettingsActivity
import com.valrirel.ShareLinkActivity
import com.valrirel.api.AuthMeResponse
import com.valrirel.api.UserQuota
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.withContext

/**
 * The completion parameter is accepted but not stored, so only host, data and kind steer
 * behaviour.
 */
class BackgroundJobCoroutine(
    private val host: Any?,
    private val data: Any?,
    completion: Continuation<*>?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {
    /** The form with no data (kind 7: the settings screen as host). */
    constructor(host: Any?, completion: Continuation<*>?, kind: Byte) : this(host, null, completion, kind)

    override suspend fun invoke(scope: CoroutineScope) {
        invoke(scope as Any?)
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun invoke(argument: Any?): Any? {
        // Every branch casts host, data or argument unchecked, so a value of the wrong type for
        // its kind fails with ClassCastException at that cast.
        return when (kind) {
            0.toByte(), 6.toByte() -> {
                (host as suspend (Any?) -> Any?).invoke(data)
            }
            3.toByte() -> {
                val task = data as SelectedFile
                // The outcome of the deletion is not used
                try {
                    task.file.delete()
                    ApiSuccess(Unit)
                } catch (e: Exception) {
                    ApiFailure(ErrorInfo("Failed to delete generated task: ${e.message}"))
                }
                Unit
            }
            5.toByte() -> {
                val activity = host as MainActivity
                // repeatOnLifecycle restarts the collection each time the activity reaches STARTED
                // and cancels it when it drops below, and it suspends until the lifecycle is
                // destroyed, so Unit is returned only then.
                activity.repeatOnLifecycle(Lifecycle.State.STARTED) { (data as Flow<*>).collect() }
                Unit
            }
            7.toByte() -> {
                val activity = host as SettingsActivity
                // Without a stored token nothing is requested and the quota lines keep their
                // current text.
                val token = activity.getPrefs().getAuthToken() ?: return Unit
                // A thrown network error is caught here and leaves the labels untouched, while a
                // response that is unsuccessful or has no body clears them in the else branch.
                val envelopeResult = runCatching {
                    withContext(Dispatchers.IO) { activity.requestAuthMe(token) }
                }
                val payload = envelopeResult.getOrNull()
                if (payload != null) {
                    val me: AuthMeResponse? = payload.body()
                    if (payload.isSuccessful && me != null) {
                        activity.getPrefs().setChannel(me.channel)

                        activity.updateVersionLabel()

                        val quota: UserQuota = me.quota
                        // The used and maximum counts fill the format string in that order, for
                        // example 12 and 100.
                        activity.binding.quotaFiles.text =
                            activity.getString(
                                R.string.quota_files_line,
                                quota.usedFiles,
                                quota.maxFiles,
                            )
                        activity.binding.quotaBytes.text =
                            activity.getString(
                                R.string.quota_bytes_line,
                                formatBytes(quota.usedBytes),
                                formatBytes(quota.maxBytes),
                            )
                    } else {
                        activity.binding.quotaFiles.text = ""
                        activity.binding.quotaBytes.text = ""
                    }
                }
                Unit
            }
            8.toByte() -> {
                val activity = host as ShareLinkActivity
                // runCatching runs inside the IO context, so a failed save comes back to the
                // caller's context as a Result rather than an exception.
                val saved: Result<String> =
                    withContext(Dispatchers.IO) { runCatching { activity.saveToDownloads(data as PendingShare) } }

                // The loading dialog is dismissed and cleared before either toast, whatever the
                // outcome.
                val dialog = activity.loadingDialog
                dialog?.dismiss()
                activity.loadingDialog = null

                saved.onSuccess { path ->
                    Toast.makeText(
                        activity,
                        activity.getString(R.string.share_saved_to_downloads, path),
                        Toast.LENGTH_LONG,
                    ).show()
                }

                saved.exceptionOrNull()?.let { failure ->
                    Toast.makeText(
                        activity,
                        activity.getString(R.string.share_save_failed, failure.message ?: ""),
                        Toast.LENGTH_LONG,
                    ).show()
                }

                // This runs after the success or failure toast, so the activity finishes in both
                // cases.
                activity.cleanupAndFinish()
                Unit
            }
            9.toByte() -> {
                // argument is the downstream collector, and each value from the shared flow is
                // re-emitted into it; a SharedFlow's collect does not complete normally, so this
                // suspends until cancelled.
                val collector = argument as FlowCollector<Any?>
                (data as SharedFlow<Any?>).collect { value -> collector.emit(value) }
            }
            else -> {
                // The fallback emits the single argument value into the collector held in data.
                val collector = data as FlowCollector<Any?>
                collector.emit(argument)
                Unit
            }
        }
    }
}
