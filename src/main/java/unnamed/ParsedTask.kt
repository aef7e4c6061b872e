package unnamed

/**
 * A task read for the preview: its type, the AAT minimum time in seconds, the start and finish
 * conditions (speed in m/s, heights in metres with their reference, times as written, the PEV
 * wait and window in seconds) and its points in task order. What the task does not state is null.
 */
class ParsedTask(
    @JvmField val taskType: String?,
    @JvmField val aatMinTimeS: Int?,
    @JvmField val startMaxSpeed: Number?,
    @JvmField val startMaxHeight: Number?,
    @JvmField val startMaxHeightUnit: String?,
    @JvmField val startOpens: String?,
    @JvmField val startCloses: String?,
    @JvmField val finishMinHeight: Number?,
    @JvmField val finishMinHeightUnit: String?,
    @JvmField val pevWait: Number?,
    @JvmField val pevWindow: Number?,
    @JvmField val points: ArrayList<TaskPointData>,
)
