package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/** Applies the transform of [owner] to one upstream [value]. */
internal fun transformValue(owner: fj, collector: FlowCollector<Any?>, value: Any?): suspend CoroutineScope.() -> Unit =
    {
        owner.L(collector, value)
    }

/** Collects the upstream of [owner], relaying each value through a collector bound to the current scope. */
internal fun collectUpstream(owner: fj, collector: FlowCollector<Any?>): suspend CoroutineScope.() -> Unit =
    {
        owner.K.collect(ej(vw0(), this, owner, collector))
    }
