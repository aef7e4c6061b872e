/*
 * Publishes each emitted value to target as a ProgressEvent tagged with kind, then yields.
 */
package unnamed

import kotlinx.coroutines.yield

class CollectAdapter(val target: Disposable, val kind: Int) : CoroutineContextHolder {
    override suspend fun emit(value: Any?) {
        target.publish(ProgressEvent(kind, value))
        yield()
    }
}
