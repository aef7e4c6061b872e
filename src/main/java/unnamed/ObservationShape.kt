package unnamed

/**
 * A turnpoint's observation zone as the task preview shows it: the zone type and its measures,
 * radii and width in metres, angles and radials in degrees; a measure the zone has not is null.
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
