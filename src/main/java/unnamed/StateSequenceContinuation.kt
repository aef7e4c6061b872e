package unnamed

/**
 * Each kind is handled with its position in the array. List entries do nothing but still use up an
 * index.
 */
internal suspend fun processStateKinds(classes: Array<StateKind>, stateProcessingCapability: StateProcessor, target: yc1) { classes.forEachIndexed { index, ref ->
    when(ref) {
        StateKind.List -> {}
        StateKind.STATE -> stateProcessingCapability.processState(target, index)
        StateKind.STATE_MAP -> stateProcessingCapability.processStateMap(target, index)
    }
} }
