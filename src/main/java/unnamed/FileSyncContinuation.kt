package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Loading is set before the rebuild. The finally block always clears loading and refreshing and
 * emits syncFinished, whether the sync succeeds, fails or is cancelled.
 */
internal suspend fun FileSearchViewModel.runFileSync(sink: SyncResultAction, retainOnFailure: Boolean, errorHandler: MainActivityActionHandler) {

    loadingState.value = true
    try {
        val rebuildResult = repository.rebuildLocalCache()
        handleRefreshResult(rebuildResult)
        sink.invoke(rebuildResult)

        restoreActiveTask()
        // Local-only files are fetched only when retainOnFailure is set and the rebuild succeeded.
        // An empty list is never passed on.
        if (retainOnFailure && rebuildResult is ApiSuccess) {
            val localFilesResult = repository.listLocalOnlyFiles()
            if (localFilesResult is ApiSuccess && localFilesResult.value.isNotEmpty()) {
                errorHandler.invoke(localFilesResult.value)
            }
        }
    } catch (error: CancellationException) {
        // Rethrown so the coroutine ends as cancelled instead of reporting a failure to sink.
        throw error
    } catch (error: Exception) {
        sink.invoke(ApiFailure(ExceptionWrapper(error)))
    } finally {
        loadingState.value = false
        refreshing.value = false
        syncFinished.emit(Unit)
    }
}

/** The sync started from the main screen, as a coroutine body. */
class FileSyncContinuation(
    private val viewModel: FileSearchViewModel,
    private val sink: SyncResultAction,
    private val retainOnFailure: Boolean,
    private val errorHandler: MainActivityActionHandler,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.runFileSync(sink, retainOnFailure, errorHandler)
}
