/*
 * Gives each of the task screen's view model flows its own collector coroutine. The kind byte
 * picks both the flow and the matching TaskObserver, so one class serves three launches.
 */
package unnamed

import com.valrirel.TaskRecognitionActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * One collector of the task screen's view model state, by kind: 0 the busy flag, 1 the current
 * job, 2 the cloud points files. Each value goes to the TaskObserver of the same kind; the state
 * flows never complete, so each runs until it is cancelled.
 */
class TaskRecognitionTasks(
    private val activity: TaskRecognitionActivity,
    completion: Continuation<*>?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val viewModel = activity.viewModel
        // Any kind other than 0 or 1 collects pointsFiles.
        val flow = when (kind.toInt()) {
            0 -> viewModel.processing
            1 -> viewModel.status
            else -> viewModel.pointsFiles
        }
        // collect suspends here for as long as the coroutine lives, and passes every emitted value
        // to the observer.
        flow.collect(TaskObserver(activity, kind))
    }
}
