package unnamed

/**
 * The single row (id 1) of sync_meta: when the last sync pass started and completed, and the
 * error of the last failed pass. A pass that has not happened yet leaves its time null.
 */
data class SyncMeta(
    @JvmField val id: Int = 1,
    @JvmField val lastSyncCompletedAtMs: Long? = null,
    @JvmField val lastSyncError: String? = null,
    @JvmField val lastSyncAttemptAtMs: Long? = null
)
