package unnamed

/** One point of a recognised task: role (Start, Turnpoint, Finish …), code, name, coordinates as text, radius and zone. */
data class TaskPointData(
    @JvmField val role: String?,
    @JvmField val code: String?,
    @JvmField val name: String?,
    @JvmField val lat: String?,
    @JvmField val lon: String?,
    @JvmField val radius: Int?,
    @JvmField val zone: ObservationShape?,
)
