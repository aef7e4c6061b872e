package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class CancellableCall(
    private val owner: FileSearchViewModel,
    private val deferredResult: (ApiResult<*>) -> Unit,
    private val path: String,
    completion: Continuation<*>?,
    private val mode: Byte,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (mode.toInt()) {
            0 -> {
                val loadingState = owner.loadingState
                loadingState.value = true
                try {
                    deferredResult(owner.repository.requestLink(path))
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    deferredResult(ApiFailure(ExceptionWrapper(error)))
                } finally {
                    loadingState.value = false
                }
            }
            else -> {
                val loadingState = owner.loadingState
                loadingState.value = true
                try {
                    deferredResult(owner.repository.requestQr(path))
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    deferredResult(ApiFailure(ExceptionWrapper(error)))
                } finally {
                    loadingState.value = false
                }
            }
        }
    }
}
