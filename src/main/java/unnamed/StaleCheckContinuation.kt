package unnamed

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun checkStale(flow: FlowCollector<Boolean>, args: Array<Any?>) {
    val isAudioVideo = args[0] as Boolean
    val sortOrder = args[1] as CloudListState
    // Emits false only for isAudioVideo true with any order other than STALE; for example, true
    // with STALE emits true.
    flow.emit(!(isAudioVideo && sortOrder != CloudListState.STALE))
}
