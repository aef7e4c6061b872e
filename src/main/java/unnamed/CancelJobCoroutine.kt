package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Cancels the pending or running task job [jobId] on the server and hands the result to [callback]. */
class CancelJobCoroutine(
    private val viewModel: FileSearchViewModel,
    private val jobId: String,
    private val callback: (ApiResult<*>) -> Unit,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        callback(viewModel.repository.api.cancelTask(jobId))
    }
}
