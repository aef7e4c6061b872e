package unnamed

/**
 * A turnpoint's observation zone as the task screen shows it: zone type (normalised by
 * GeneralUtils.normalizeZone), radius, line width, second radius, angle and the radials, in metres
 * and degrees.
 */
data class ObservationShape(
    @JvmField val type: String?,
    @JvmField val r1: Int?,
    @JvmField val width: Int?,
    @JvmField val r2: Int?,
    @JvmField val angle: Int?,
    @JvmField val radialStart: Int?,
    @JvmField val radialEnd: Int?,
)
