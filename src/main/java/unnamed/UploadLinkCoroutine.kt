package unnamed

import android.net.Uri
import com.valrirel.R
import com.valrirel.UploadLinkActivity
import com.valrirel.api.FileType
import java.io.File
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.valrirel.api.IssueGuestTokenResponse
import retrofit2.Call

class UploadLinkCoroutine private constructor(
    private val activity: UploadLinkActivity?,
    private val name: String?,
    private val type: FileType?,
    private val uri: Uri?,
    private val callback: ((ApiResult<*>) -> Unit)?,
    private val viewModel: FileSearchViewModel?,
    private val argument: Any?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {

    /** The upload link's device file at [uri]: copied into the cache, then uploaded. */
    constructor(activity: UploadLinkActivity, name: String, type: FileType?, uri: Uri) :
        this(activity, name, type, uri, null, null, null, 0)

    /** The upload link's cloud file [fileId]: downloaded into the cache, then uploaded. */
    constructor(activity: UploadLinkActivity, name: String, type: FileType?, fileId: String) :
        this(activity, name, type, null, null, null, fileId, 1)

    /**
     * View-model jobs whose result goes to [callback]. Kind 5: a share link's file, fetched by its
     * slug [argument]. Kind 2: the cloud list fetched again ([argument] the file's id). Kind 7: a
     * guest token with the scopes [argument]. Kind 9: the row of the file [argument] checked again.
     * Kind 10: the files [argument] uploaded one after the other (over their cloud copies).
     */
    constructor(callback: (ApiResult<*>) -> Unit, viewModel: FileSearchViewModel, argument: Any?, completion: Continuation<*>?, kind: Byte) :
        this(null, null, null, null, callback, viewModel, argument, kind)

    /** Kind 11 (task screen): the draft of the finished recognition [job] saved in the cache. */
    constructor(viewModel: FileSearchViewModel, callback: (ApiResult<*>) -> Unit, job: com.valrirel.api.TaskJob, completion: Continuation<*>?) :
        this(null, null, null, null, callback, viewModel, job, 11)

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind.toInt()) {
            0 -> invoke()
            1 -> downloadAndUpload()
            5 -> callback!!(viewModel!!.repository.downloadResolvedShare(argument as String))
            2 -> callback!!(viewModel!!.repository.rebuildLocalCache())
            7 -> {
                val api = viewModel!!.repository.api
                @Suppress("UNCHECKED_CAST")
                callback!!(api.withToken { token -> api.execute { DeferredAction(api, token, argument, 6.toByte()).invoke() as Call<IssueGuestTokenResponse> } })
            }
            9 -> callback!!(viewModel!!.repository.updateItem((argument as FileItem).name))
            11 -> callback!!(viewModel!!.repository.saveRecognizedTask(argument as com.valrirel.api.TaskJob))
            10 -> {
                val repository = viewModel!!.repository
                @Suppress("UNCHECKED_CAST")
                callback!!(viewModel.runSequentially(argument as List<FileItem>) { item -> repository.uploadFromPath(item.relativePath!!, true) })
            }
        }
    }

    /** Kind 1: the cloud file's bytes are saved into the upload file (FileTransferCoroutine kind 5). */
    private suspend fun downloadAndUpload() {
        val activity = activity!!
        val client = activity.apiClientLazy.value as RemoteApiClient
        val download = client.download(argument as String)
        @Suppress("UNCHECKED_CAST")
        val save = FileTransferCoroutine(activity, name, download, null, 5.toByte()) as suspend CoroutineScope.() -> File?
        val dest = if (download is ApiSuccess) withContext(Dispatchers.IO, save) else null
        if (dest == null) {
            activity.dismissProgress()
            activity.showToast(activity.getString(R.string.upload_link_read_failed))
            activity.finish()
        } else {
            activity.startUpload(dest, name!!, type, false)
        }
    }

    suspend operator fun invoke() {
        val activity = activity!!
        val name = name!!
        // Copying the shared content to a local file runs on the IO dispatcher
        @Suppress("UNCHECKED_CAST")
        val copy = FileTransferCoroutine(activity, name, uri, null, 4.toByte()) as suspend CoroutineScope.() -> File?
        val dest = withContext(Dispatchers.IO, copy)

        // A null result means the copy failed, so the activity closes without uploading.
        if (dest == null) {
            // failed
            activity.dismissProgress()
            activity.showToast(activity.getString(R.string.upload_link_read_failed))
            activity.finish()
        } else {
            // Runs back on the caller's dispatcher, only after the copy has fully finished.
            activity.startUpload(dest, name, type, false)
        }
    }
}
