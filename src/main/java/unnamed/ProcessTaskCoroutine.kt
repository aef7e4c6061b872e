/*
 * Coroutine body that raises the view model's processingState, regenerates the task through its
 * repository and passes the result to the callback.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Uploads the task [file] of the task screen under [name] ([overwrite]: a cloud task of that name
 * is replaced on purpose) with the view model's busy flag set meanwhile, and hands the result to
 * [callback].
 */
class ProcessTaskCoroutine(
    private val viewModel: FileSearchViewModel,
    private val name: String,
    private val file: SelectedFile,
    private val overwrite: Boolean,
    private val callback: (ApiResult<*>) -> Unit,
    completion: Continuation<*>?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val busy = viewModel.processingState
        busy.value = true
        val result = try {
            viewModel.repository.regenerateTask(file, name, overwrite)
        } finally {
            // Lowered in finally, so a thrown failure still ends the busy state; the exception
            // then propagates and the callback is not reached.
            busy.value = false
        }
        callback(result)
    }
}
