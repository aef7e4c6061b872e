/*
 * Keeps the task recognition screen's views in step with its view model. It runs
 * BackgroundTaskCoroutine kind 5 under repeatOnLifecycle with the STARTED state.
 */
package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.valrirel.TaskRecognitionActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * While the task screen is started, its view model's state is collected into its views
 * (BackgroundTaskCoroutine kind 5 starts the collectors); a stop cancels them and the next start
 * collects again. Returns when the screen is destroyed.
 */
class ObserveStateCoroutine(
    private val activity: TaskRecognitionActivity,
    completion: Continuation<*>?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        // The cast lets the lambda class serve as the block repeatOnLifecycle expects; the call
        // suspends until the lifecycle is destroyed.
        activity.repeatOnLifecycle(Lifecycle.State.STARTED, BackgroundTaskCoroutine(activity, null, 5) as suspend CoroutineScope.() -> Unit)
    }
}
