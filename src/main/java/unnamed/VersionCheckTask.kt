/*
 * Runs the app's version compatibility check as a coroutine body. It reads the installed
 * versionName and the saved channel, calls ApiService.checkCompatibility on the IO dispatcher, and
 * writes the answer's status into the view model's versionStatus. Any failure on the way returns
 * quietly, so the flow keeps its previous value.
 */
package unnamed

import android.content.Context
import com.valrirel.api.ApiService
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The version check (kind 1, its only kind), run in the view model's scope: asks the server
 * whether this app's version and channel are still supported and keeps the answer's status in
 * the view model, where the screen follows it. No answer leaves the status as it was.
 */
class VersionCheckTask(
    private val viewModel: FileSearchViewModel,
    completion: Continuation<*>?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val koin = KoinScopes.koinScope(viewModel)
        val context = koin.get<Context>()
        // A null versionName is sent as an empty string.
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        // No saved channel means null is passed through to the request.
        val channel = koin.get<PreferencesHolder>().preferences.getString("channel", null)
        val response = try {
            // execute() blocks, so it runs on Dispatchers.IO rather than on the caller's
            // dispatcher.
            withContext(Dispatchers.IO) { koin.get<ApiService>().checkCompatibility("android", version, channel).execute() }
        } catch (e: Exception) {
            return
        }
        val answer = response.body()
        // A non-2xx answer or an empty body also leaves the status unchanged.
        if (response.isSuccessful && answer != null) {
            viewModel.versionStatus.value = answer.status
        }
    }
}
