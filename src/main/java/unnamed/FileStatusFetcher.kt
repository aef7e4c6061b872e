package unnamed

import android.net.Uri

/** Phase A — scan the cloud side, then the local side, then reconcile and record the sync times. */
class FileStatusFetcher(private val manager: SyncManager, private val uri: Uri?) {
    suspend operator fun invoke(): ApiResult<*> {
        val statusTracker = manager.statusTracker
        val syncMetaDao = manager.syncMetaDao
        val startedAt = System.currentTimeMillis()

        // Record when this pass started.
        val stored = syncMetaDao.get()
        syncMetaDao.save((stored ?: SyncMeta()).copy(lastSyncAttemptAtMs = startedAt))

        val remoteResult = statusTracker.scan(SyncKind.CLOUD, RemoteScanner(manager, null, 10))

        val remoteReachable = remoteResult is ApiSuccess
        // The local scan runs even when the cloud scan failed and is told whether the cloud was
        // reachable.
        val localActor = LocalScanner(uri, manager, remoteReachable, null)
        statusTracker.scan(SyncKind.LOCAL, localActor)

        if (remoteReachable) {
            manager.deleteOrphanCacheEntries()
        }
        manager.refreshLocal()
        // When the uri exists, refreshLocal runs a second time.
        if (manager.checkExists(uri)) {
            manager.refreshLocal()
        }

        val cloudListState = manager.cloudListState
        if (!remoteReachable) {
            cloudListState.value = CloudListState.STALE
            // On failure the cloud scan's error is returned, and lastSyncCompletedAtMs is left unchanged.
            return remoteResult as? ApiFailure
                ?: ApiFailure(ExceptionWrapper(IllegalStateException("Phase A returned unexpected result")))
        }

        cloudListState.value = CloudListState.SYNCED
        // The row is read again so the earlier lastSyncAttemptAtMs update is not overwritten.
        val current = syncMetaDao.get()
        syncMetaDao.save(
            (current ?: SyncMeta()).copy(lastSyncCompletedAtMs = System.currentTimeMillis(), lastSyncError = null)
        )
        return ApiSuccess(Unit)
    }
}
