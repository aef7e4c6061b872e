package unnamed

import com.valrirel.api.TaskJob
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Saves the draft task of the finished recognition [job] in the cache and hands the file (or the failure) to [callback]. */
class SaveDraftCoroutine(
    private val viewModel: FileSearchViewModel,
    private val callback: (ApiResult<*>) -> Unit,
    private val job: TaskJob,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        callback(viewModel.repository.saveRecognizedTask(job))
    }
}
