/*
 * Runs one of several settings-screen tasks, chosen by a byte code: clearing cached files,
 * watching the sync state, signing out, or showing the cache size. Each instance is itself a
 * suspend block, so one task starts another by passing a new instance with another code to launch
 * or repeatOnLifecycle. A successful clear starts code 3, which falls to the default branch and
 * redraws the size label. Code 2 wraps code 1 so its endless flow collection stops when the
 * activity stops and restarts when it starts again.
 */
package unnamed

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.OneShotPreDrawListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.valrirel.LoginActivity
import com.valrirel.R
import com.valrirel.SettingsActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsCacheCoroutine(private val activity: SettingsActivity, private val caseId: Byte) :
    suspend (CoroutineScope) -> Unit {
    // caseId selects which settings task this coroutine runs.
    override suspend fun invoke(scope: CoroutineScope) {
        when (caseId) {
            0.toByte() -> {
                val value = activity.fileRepository
                val result = value.clearLocalState(true)
                when (result) {
                    is ApiSuccess<*> -> {
                        Toast.makeText(activity, R.string.toast_cache_cleared, Toast.LENGTH_SHORT).show()
                        // Code 3 has no branch of its own; it reaches the else branch, which
                        // reloads the size so the label shows the emptied cache.
                        activity.lifecycleScope.launch(block = SettingsCacheCoroutine(activity, 3))
                    }
                    is ApiFailure -> {
                        val string = activity.getString(R.string.toast_clear_cache_failed, errorMessage(result.error))
                        Toast.makeText(activity, string, Toast.LENGTH_LONG).show()
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            1.toByte() -> {
                val history = activity.syncStatusTracker.stateFlow
                // Collecting a StateFlow never completes, so this branch runs until its coroutine
                // is cancelled, passing each state to CacheSizeCollector.
                history.collect(CacheSizeCollector(activity, 5))
            }
            2.toByte() -> {
                // Case 2 runs case 1 while the activity is at least started.
                activity.repeatOnLifecycle(Lifecycle.State.STARTED, SettingsCacheCoroutine(activity, 1))
            }
            4.toByte() -> {
                // Sign out: the server ends the session (when it cannot be reached the user is
                // signed out here all the same), the token goes and the sign-in screen opens.
                val prefs = activity.getPrefs()
                val token = prefs.getAuthToken()
                if (token != null) {
                    val client = activity.`apiClient$delegate`.value as RemoteApiClient
                    runCatching { withContext(Dispatchers.IO) { client.api.logout(token).execute() } }
                }
                // This runs after the logout call, which still needs the token, and it runs
                // whether or not that call failed.
                prefs.clearSession()
                val intent = Intent(activity, LoginActivity::class.java)
                // These flags clear the task's back stack, so Back cannot return to the signed-out
                // settings screen.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                activity.startActivity(intent)
                activity.finish()
            }
            else -> {
                val value = activity.fileRepository
                val obj = withContext(Dispatchers.Main, SizeLoader(value, 1))
                // The loader's result is cast to Number, so any other type throws
                // ClassCastException here.
                val size = (obj as Number).toLong()
                val binding = activity.binding
                val textView: TextView = binding.cacheSizeText
                val string = formatBytes(size)
                textView.text = string
                val icon: ImageView = binding.clearCacheAction
                val callback = IconSizeUpdater(textView, textView, icon)
                // The callback runs once, just before the text view next draws with its new text,
                // and then the listener removes itself.
                OneShotPreDrawListener.add(textView, callback)
            }
        }
    }
}
