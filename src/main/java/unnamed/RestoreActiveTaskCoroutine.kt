/*
 * Coroutine body that awaits the view model's restoreActiveTask and hands its result, success or
 * failure alike, to the callback; kind is stored but never read.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Looks up the user's current task job through the view model, which then shows and watches it,
 * and hands the result to [callback].
 */
class RestoreActiveTaskCoroutine(
    private val viewModel: FileSearchViewModel,
    private val callback: (ApiResult<*>) -> Unit,
    completion: Continuation<*>?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        callback(viewModel.restoreActiveTask())
    }
}
