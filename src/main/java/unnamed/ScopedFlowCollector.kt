/*
 * Handles each upstream value by launching a child in scope that passes it to downstream through
 * CollectLauncher. Before launching, it cancels the child started for the previous value and waits
 * for it to finish.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

class ScopedFlowCollector(
    val previousJob: Ref.ObjectRef<Job?>,
    val scope: CoroutineScope,
    val owner: FileOwner,
    val downstream: FlowCollector<Any?>
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        val job = previousJob.element
        if (job != null) {
            // Cancel the running child and wait for it before handling the new value
            job.cancel(ChildFlowCancellationException("Child of the scoped flow was cancelled"))
            job.join()
        }
        // The new job is stored so that the next emit can cancel it and join it.
        previousJob.element = scope.launch(block = CollectLauncher(owner, downstream, value, null))
    }
}
