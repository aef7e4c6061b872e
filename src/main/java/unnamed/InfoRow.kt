package unnamed

/** One row of the task preview's conditions: what is stated ([label]) and its value as shown. */
class InfoRow(@JvmField val label: String, @JvmField val value: String)
