package unnamed

import android.net.Uri

/** Phase A — scan the cloud side, then the local side, then reconcile and record the sync times. */
class FileStatusFetcher(private val manager: SyncManager, private val uri: Uri) {
    suspend operator fun invoke(): ApiResult<*> {
        val transferer = manager.transferer
        val stateReporter = manager.stateReporter
        val remoteFetched = System.currentTimeMillis()

        // Record when this pass started.
        val stored = DatabaseRunner.perform(DatabaseBlock(22), stateReporter.database, true, false) as SyncSnapshot?
        stateReporter.report((stored ?: SyncSnapshot()).copy(syncable = remoteFetched))

        val remoteResult = transferer.scan(SyncSide.CLOUD, RemoteScanner(manager, null, 10))

        val remoteReachable = remoteResult is ApiResult.Success
        // The local scan runs even when the cloud scan failed and is told whether the cloud was
        // reachable.
        val localActor = LocalScanner(uri, manager, remoteReachable, null)
        transferer.scan(SyncSide.LOCAL, localActor)

        if (remoteReachable) {
            manager.checkLocal()
        }
        manager.refreshLocal()
        // When the uri exists, refreshLocal runs a second time.
        if (manager.checkExists(uri)) {
            manager.refreshLocal()
        }

        val loadingState = manager.loadingState
        if (!remoteReachable) {
            loadingState.value = SortOrder.STALE
            // On failure the cloud scan's error is returned, and lastSyncedAt is left unchanged.
            return remoteResult as? ApiResult.Error
                ?: ApiResult.Error(ExceptionError(IllegalStateException("Phase A returned unexpected result")))
        }

        loadingState.value = SortOrder.SYNCED
        // The snapshot is read again so the earlier syncable update is not overwritten.
        val current = DatabaseRunner.perform(DatabaseBlock(22), stateReporter.database, true, false) as SyncSnapshot?
        stateReporter.report(
            (current ?: SyncSnapshot()).copy(lastSyncedAt = System.currentTimeMillis(), lastError = null)
        )
        return ApiResult.Success(Unit)
    }
}
