/*
 * Runs one repository request as a suspend lambda over a CoroutineScope and passes its result to
 * the callback. Any exception other than cancellation reaches the callback wrapped in ApiFailure.
 * The view model's loadingState is true while the request runs and false in every outcome.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class CancellableCall(
    private val viewModel: FileSearchViewModel,
    private val callback: (ApiResult<*>) -> Unit,
    private val payload: String,
    completion: Continuation<*>?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Kind 0 requests a link for the payload; any other value, such as 1 or -1, requests a QR.
        when (kind.toInt()) {
            0 -> {
                val loadingState = viewModel.loadingState
                loadingState.value = true
                try {
                    callback(viewModel.repository.requestLink(payload))
                } catch (error: CancellationException) {
                    // Rethrown so that coroutine cancellation propagates instead of reaching the
                    // callback as a failure.
                    throw error
                } catch (error: Exception) {
                    callback(ApiFailure(ExceptionWrapper(error)))
                } finally {
                    loadingState.value = false
                }
            }
            else -> {
                val loadingState = viewModel.loadingState
                loadingState.value = true
                try {
                    callback(viewModel.repository.requestQr(payload))
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    callback(ApiFailure(ExceptionWrapper(error)))
                } finally {
                    loadingState.value = false
                }
            }
        }
    }
}
