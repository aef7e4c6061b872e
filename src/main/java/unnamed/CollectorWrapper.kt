/*
 * One FlowCollector class whose mode, fixed at construction, selects how emit behaves. Both
 * delegate and state are typed loosely and are cast in each mode. The file-level suppression gives
 * access to kotlinx.coroutines internals such as NULL, AbortFlowException and DistinctFlowImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.flow.DistinctFlowImpl
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlinx.coroutines.flow.internal.NULL
import java.io.Serializable
import kotlin.jvm.internal.Ref

/**
 * Collector with several modes:
 * 0 - forwards a value only when it differs from the previous one,
 * 1 - drops the first value and forwards the rest,
 * 2 - stores the first value matching the predicate and aborts the flow,
 * other - emits [SharingCommand.START] once the subscription count becomes positive.
 */
class CollectorWrapper : FlowCollector<Any?> {
    val mode: Byte
    /**
     * A FlowCollector in every mode except 2, where it holds the predicate.
     */
    val delegate: Any
    /**
     * A mutable ref: ObjectRef in modes 0 and 2, IntRef in mode 1, BooleanRef otherwise.
     */
    val state: Serializable

    @Suppress("UNUSED_PARAMETER")
    constructor(distinctFlow: DistinctFlowImpl<*>, previousKey: Ref.ObjectRef<Any?>, collector: FlowCollector<Any?>) {
        mode = 0
        state = previousKey
        delegate = collector
    }

    /**
     * The state type must match the mode, IntRef for 1 and BooleanRef for values other than 0 to
     * 2, or emit throws ClassCastException.
     */
    constructor(state: Serializable, collector: FlowCollector<Any?>, mode: Byte) {
        this.mode = mode
        this.state = state
        this.delegate = collector
    }

    constructor(predicate: suspend (Any?) -> Boolean, result: Ref.ObjectRef<Any?>) {
        mode = 2
        delegate = predicate
        state = result
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun onSubscriptionCount(count: Int) {
        // Counts of zero or less are ignored, and the flag lets START go out only once; counts 1,
        // 0, 2 emit it a single time.
        if (count > 0) {
            val started = state as Ref.BooleanRef
            if (!started.element) {
                started.element = true
                (delegate as FlowCollector<Any?>).emit(SharingCommand.START)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        // Any mode outside 0 to 2 treats each value as a Number subscription count.
        when (mode.toInt()) {
            0 -> {
                val previousKey = state as Ref.ObjectRef<Any?>
                val previous = previousKey.element
                // Uses equals, so 1, 1 drops the second value but 1, 2, 1 forwards all three.
                if (previous === NULL || previous != value) {
                    previousKey.element = value
                    (delegate as FlowCollector<Any?>).emit(value)
                }
            }
            1 -> {
                val skipped = state as Ref.IntRef
                // For a, b, c, value a is dropped and the count rises from 0 to 1, then b and c
                // are forwarded.
                if (skipped.element >= 1) {
                    (delegate as FlowCollector<Any?>).emit(value)
                } else {
                    skipped.element = skipped.element + 1
                }
            }
            2 -> {
                if ((delegate as suspend (Any?) -> Boolean).invoke(value)) {
                    (state as Ref.ObjectRef<Any?>).element = value
                    // Throwing stops collection at the first match, so later values are never
                    // tested.
                    throw AbortFlowException(this)
                }
            }
            else -> onSubscriptionCount((value as Number).toInt())
        }
    }
}
