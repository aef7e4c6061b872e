/*
 * Walks the StateKind array and, at each position, asks the processor to handle a state or state
 * map for target.
 */
package unnamed

internal suspend fun processStateKinds(kinds: Array<StateKind>, stateProcessingCapability: StateProcessor, target: yc1) { kinds.forEachIndexed { index, kind ->
    when(kind) {
        // The index passed is each kind's position in the array, so skipped List entries still
        // take up an index.
        StateKind.List -> {}
        StateKind.STATE -> stateProcessingCapability.processState(target, index)
        StateKind.STATE_MAP -> stateProcessingCapability.processStateMap(target, index)
    }
} }
