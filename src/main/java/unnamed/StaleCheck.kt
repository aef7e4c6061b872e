/*
 * Turns two values passed in an array, the connection flag first and the cloud list state second,
 * into one Boolean emitted to the collector.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun checkStale(flow: FlowCollector<Boolean>, args: Array<Any?>) {
    val connected = args[0] as Boolean
    val cloudListState = args[1] as CloudListState
    // Emits false only for connected true with any cloud list state other than STALE; for example, true
    // with STALE emits true.
    flow.emit(!(connected && cloudListState != CloudListState.STALE))
}
