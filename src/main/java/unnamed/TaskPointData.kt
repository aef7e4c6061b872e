package unnamed

/**
 * One point of a task: its role in the task (start, turn, finish, as the task file names it),
 * the waypoint's code and name, its coordinates as written (decimal degrees, or DDMM.mmm with a
 * hemisphere letter), the zone radius in metres and the zone.
 */
data class TaskPointData(
    @JvmField val role: String?,
    @JvmField val code: String?,
    @JvmField val name: String?,
    @JvmField val latitude: String?,
    @JvmField val longitude: String?,
    @JvmField val radius: Int?,
    @JvmField val zone: ObservationShape?,
)
