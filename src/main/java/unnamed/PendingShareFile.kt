package unnamed

/** A shared file waiting to be added to the cloud: its cached [path] and the name to upload it under. */
class PendingShareFile(@JvmField val path: String, @JvmField val displayName: String)
