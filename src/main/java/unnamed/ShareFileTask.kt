/*
 * Runs file jobs for the file-search view model and reports each ApiResult to a callback.
 * ShareFileTask is a suspend function object: the constructor used sets a kind byte, and invoke
 * uses it to pick a download to the target folder, a share link, a guest-token fetch, or the
 * default path. The default path passes the uri to the repository's recognizePhoto, then tracks
 * and watches the returned task job. The RemoteApiClient extensions get a token, run a request and
 * map a success into ShareLink, EmailDelivery or a paged FileItem list. runWhileStarted ties a
 * block to a Lifecycle's start and stop events until it is destroyed.
 */
package unnamed

import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.valrirel.api.TaskJob
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Shares a local file through the repository and reports the result
 * to the callback, keeping the busy flag set while it runs.
 */
internal class ShareFileTask private constructor(
    private val viewModel: FileSearchViewModel,
    private val uri: Uri?,
    private val taskName: String,
    private val fileName: String?,
    private val callback: (ApiResult<*>) -> Unit,
    private val argument: Any?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {

    /**
     * Kind -1 sends invoke to run(), the only path that reads uri, which this constructor makes
     * non-null.
     */
    constructor(viewModel: FileSearchViewModel, uri: Uri, taskName: String, fileName: String?, callback: (ApiResult<*>) -> Unit) :
        this(viewModel, uri, taskName, fileName, callback, null, -1)

    /**
     * View-model jobs whose result goes to [callback]. Kind 0: a share link of the file [id] that
     * expires after [argument] days (null: the server's default). Kind 3: the file [id] fetched
     * with the guest token [argument] (a share link's secret form).
     */
    constructor(callback: (ApiResult<*>) -> Unit, viewModel: FileSearchViewModel, id: String, argument: Any?, completion: Continuation<*>?, kind: Byte) :
        this(viewModel, null, id, "", callback, argument, kind)

    /** Kind 1: the cloud file [fileId] downloaded into the folder, over [relativePath] when given; [itemKey] is busy meanwhile. */
    constructor(viewModel: FileSearchViewModel, itemKey: String, fileId: String, relativePath: String?, callback: (ApiResult<*>) -> Unit, completion: Continuation<*>?) :
        this(viewModel, null, fileId, itemKey, callback, relativePath, 1)

    /**
     * The constructors store their inputs in shifted fields. For kind 1, fileName holds the item
     * key, taskName the file id and argument the relative path, and the download call maps them
     * back in that order.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind.toInt()) {
            1 -> viewModel.downloadToTarget(fileName!!, taskName, argument as String?, callback)
            0 -> viewModel.requestShareLink(taskName, argument as Int?, callback)
            3 -> callback(viewModel.repository.downloadSharedFile(taskName, argument as String))
            else -> run()
        }
    }

    /**
     * Shares the file; failures other than cancellation are passed to the callback.
     */
    suspend fun run() {
        val status = viewModel.processingState
        // The flag is set before the request and cleared in finally, so it goes back to false on
        // success, failure and cancellation alike.
        status.value = true
        try {
            val result = viewModel.repository.recognizePhoto(uri!!, taskName, fileName)
            handleResult(result)
        } catch (error: CancellationException) {
            // Cancellation is rethrown so the coroutine ends cooperatively instead of being
            // reported as an ApiFailure.
            throw error
        } catch (error: Exception) {
            callback(
                ApiFailure(
                    ExceptionWrapper(error)
                )
            )
        } finally {
            status.value = false
        }
    }

    private fun handleResult(result: ApiResult<TaskJob>) {
        // Only a success is tracked and has its job id watched. The callback gets the result in
        // both cases, after tracking.
        if (result is ApiSuccess) {
            viewModel.track(result.value)
            viewModel.watchTask(result.value.id)
        }
        callback(result)
    }

}

internal suspend fun FileSearchViewModel.requestShareLink(
    fileId: String,
    expiryDays: Int?,
    onResult: (ApiResult<ShareLink>) -> Unit
) {
    onResult(repository.api.createShare(fileId, expiryDays))
}

/**
 * Saves a remote file into the configured target directory; [itemKey] is
 * marked busy while this runs.
 */
internal suspend fun FileSearchViewModel.downloadToTarget(
    itemKey: String,
    fileId: String,
    fileName: String?,
    onResult: (ApiResult<*>) -> Unit
) {
    // The item stays busy until onResult has returned, because the finally block clears it only
    // after that.
    setBusy(itemKey, true)
    try {
        val repository = repository
        val directory = repository.targetDirectory()
        // With no target directory, nothing is saved and a failure result is reported instead of
        // an exception.
        val result = if (directory == null) {
            ApiFailure(ErrorInfo("No target directory configured"))
        } else {
            repository.runExclusive(fileId) { repository.saveToDirectory(fileId, directory, fileName) }
        }
        onResult(result)
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        onResult(ApiFailure(ExceptionWrapper(error)))
    } finally {
        setBusy(itemKey, false)
    }
}

internal suspend fun FileSearchViewModel.requestEmailDelivery(
    fileId: String,
    email: String,
    consent: Boolean,
    onResult: (ApiResult<EmailDelivery>) -> Unit
) {
    onResult(repository.api.sendFileEmail(fileId, email, consent))
}

/**
 * A success is copied field by field into a ShareLink. A failure is returned unchanged.
 */
internal suspend fun RemoteApiClient.createShare(fileId: String, expiryDays: Int?): ApiResult<ShareLink> =
    withToken { token ->
        when (val response = execute { createShareRequest(token, fileId, expiryDays) }) {
            is ApiSuccess -> {
                val share = response.value
                ApiSuccess(ShareLink(share.slug, share.url, share.expiresAt))
            }
            is ApiFailure -> response
        }
    }

/**
 * Same shape as createShare, but the success is mapped into an EmailDelivery.
 */
internal suspend fun RemoteApiClient.sendFileEmail(fileId: String, email: String, consent: Boolean): ApiResult<EmailDelivery> =
    withToken { token ->
        when (val response = execute { sendFileEmailRequest(token, fileId, email, consent) }) {
            is ApiSuccess -> {
                val sent = response.value
                ApiSuccess(EmailDelivery(sent.delivery, sent.recipient, sent.expiresAt))
            }
            is ApiFailure -> response
        }
    }

/** Lists all remote files by paging through the API, 100 per page. */
internal suspend fun RemoteApiClient.listAllFiles(token: String, progress: ProgressTracker?): ApiResult<List<FileItem>> {
    val all = mutableListOf<FileItem>()
    // The offset grows by the items received. With a page size of 100 and pages of 100, 100 and 37
    // items, requests go to offsets 0, 100 and 200, and 237 items are returned.
    var offset = 0
    while (true) {
        // Any failed page returns that failure, and the items gathered so far are dropped.
        when (val page = execute { listFilesRequest(token, offset) }) {
            is ApiFailure -> return page
            is ApiSuccess -> {
                val items = page.value.files.map(FileItem::from)
                all += items
                // Progress is reported once per page, with no value.
                progress?.report(null)
                // A short page ends the loop. When the last page is exactly full, one more request
                // returns an empty page, which stops it.
                if (items.size < RemoteApiClient.PAGE_SIZE) break
                offset += items.size
            }
        }
    }
    return ApiSuccess(all)
}

/**
 * Runs [block] in [scope] each time the lifecycle starts and cancels it when
 * it stops; returns once the lifecycle is destroyed.
 */
internal suspend fun Lifecycle.runWhileStarted(
    scope: CoroutineScope,
    block: suspend CoroutineScope.() -> Unit
) {
    // An already destroyed lifecycle emits no ON_DESTROY, so returning here keeps the call from
    // suspending forever.
    if (currentState == Lifecycle.State.DESTROYED) return
    var launchedJob: Job? = null
    var observer: LifecycleEventObserver? = null
    try {
        // Suspends until ON_DESTROY resumes it. If the caller is cancelled first, the finally
        // block still cancels the job and removes the observer.
        suspendCancellableCoroutine<Unit> { continuation ->
            val startEvent = Lifecycle.Event.ON_START
            val stopEvent = Lifecycle.Event.ON_STOP
            val mutex = Mutex()
            val startStopObserver = LifecycleEventObserver { _, event ->
                if (event == startEvent) {
                    launchedJob = scope.launch {
                        // The mutex makes a new start wait until a block cancelled on stop has
                        // finished. coroutineScope holds the lock until the block's children
                        // complete, so two runs never overlap.
                        mutex.withLock { coroutineScope { block() } }
                    }
                    return@LifecycleEventObserver
                }
                if (event == stopEvent) {
                    // Stop cancels the running block, and the next start launches a fresh one.
                    launchedJob?.cancel()
                    launchedJob = null
                }
                if (event == Lifecycle.Event.ON_DESTROY) {
                    continuation.resume(Unit)
                }
            }
            observer = startStopObserver
            // addObserver replays events up to the current state, so a lifecycle that has already
            // started delivers ON_START and launches the block at once.
            addObserver(startStopObserver)
        }
    } finally {
        launchedJob?.cancel()
        observer?.let { removeObserver(it) }
    }
}
