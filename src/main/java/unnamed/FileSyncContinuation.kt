package unnamed

import java.util.concurrent.CancellationException

/**
 * Loading is set before the rebuild. The finally block always clears loading and selection and
 * emits syncFinished, whether the sync succeeds, fails or is cancelled.
 */
internal suspend fun FileSearchViewModel.runFileSync(sink: LoadPagesAction, retainOnFailure: Boolean, errorHandler: MainActivityActionHandler) {

    loadingState.value = true
    try {
        val rebuildResult = repository.rebuildLocalCache()
        handleRebuildResult(rebuildResult)
        sink.invoke(rebuildResult)

        resolveTask()
        // Local-only files are fetched only when retainOnFailure is set and the rebuild succeeded.
        // An empty list is never passed on.
        if (retainOnFailure && rebuildResult is ApiSuccess) {
            val localFilesResult = repository.listLocalOnlyFiles()
            if (localFilesResult is ApiSuccess && localFilesResult.data.isNotEmpty()) {
                errorHandler.invoke(localFilesResult.data)
            }
        }
    } catch (error: CancellationException) {
        // Rethrown so the coroutine ends as cancelled instead of reporting a failure to sink.
        throw error
    } catch (error: Exception) {
        sink.invoke(ApiFailure(ExceptionWrapper(error)))
    } finally {
        loadingState.value = false
        selectionState.value = false
        syncFinished.emit(Unit)
    }
}
