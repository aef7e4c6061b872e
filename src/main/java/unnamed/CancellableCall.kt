package unnamed

import java.util.concurrent.CancellationException

class CancellableCall(
    private val owner: FilesViewModel,
    private val deferredResult: (ApiResult<*>) -> Unit,
    private val path: String,
    private val mode: Byte,
) {
    /**
     * This constructor always selects mode 2, the plain client request.
     */
    constructor(deferredResult: (ApiResult<*>) -> Unit, owner: FilesViewModel, path: String) :
        this(owner, deferredResult, path, 2)

    suspend operator fun invoke() {
        when (mode.toInt()) {
            0 -> {
                val loadingState = owner.loadingState
                loadingState.value = true
                try {
                    deferredResult(owner.repository.query(path))
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    deferredResult(ApiResult.Error(ExceptionError(error)))
                } finally {
                    loadingState.value = false
                }
            }
            1 -> {
                val loadingState = owner.loadingState
                loadingState.value = true
                try {
                    deferredResult(owner.repository.queryDetails(path))
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    deferredResult(ApiResult.Error(ExceptionError(error)))
                } finally {
                    loadingState.value = false
                }
            }
            else -> {
                // This branch sets no loading flag and catches nothing, so failures from execute
                // propagate.
                val client = owner.repository.client
                deferredResult(client.execute(ClientRequest(client, path, null, 4)))
            }
        }
    }
}
