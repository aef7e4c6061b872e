/*
 * Collects the flow at index into the shared channel through CollectAdapter, and the launcher
 * whose decrement brings remaining to zero disposes of the channel.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class ParallelFlowLauncher(
    val flows: Array<out Flow<*>>,
    val index: Int,
    val remaining: AtomicInteger,
    val channel: Disposable
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The decrement sits in finally, so a cancelled or failed collection still counts as
        // finished.
        try {
            flows[index].collect(CollectAdapter(channel, index))
        } finally {
            // The last collector to finish releases the shared channel
            if (remaining.decrementAndGet() == 0) {
                dispose(channel)
            }
        }
    }
}
