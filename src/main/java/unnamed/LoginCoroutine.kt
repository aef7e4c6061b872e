/*
 * Watches the version status that the sign-in screen's view model publishes while the screen is
 * started. Each status becomes UI: either the update banner or a jump to the forced update screen.
 */
package unnamed

import android.content.Intent
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.valrirel.ForceUpdateActivity
import com.valrirel.LoginActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The sign-in screen's answer to the version check (kind 1, its only kind) that VersionCheckTask runs
 * in the screen's view model: a newer version shows the update banner, whose button opens the
 * store page like the forced update's; an unsupported or blocked
 * one opens the forced update with that status.
 */
class LoginCoroutine(
    private val activity: LoginActivity,
    completion: Continuation<*>?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val viewModel = activity.`viewModelLazy$delegate`.value as FileSearchViewModel
        // repeatOnLifecycle cancels the collection when the screen stops and restarts it on the
        // next start, so the banner's click listener is set again each time a status arrives.
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // Any status other than the three listed leaves the screen as it is.
            viewModel.versionStatus.collect { status ->
                when (status) {
                    "update_available" -> {
                        activity.binding.updateBanner.root.visibility = View.VISIBLE
                        activity.binding.updateBanner.button.setOnClickListener(ClickListener(activity, 0))
                    }
                    "unsupported", "blocked" ->
                        activity.startActivity(Intent(activity, ForceUpdateActivity::class.java).putExtra("status", status))
                }
            }
        }
    }
}
