/*
 * Wraps each ApiService call in two steps. withToken supplies the stored auth token or fails
 * early, and execute runs the Retrofit call on the IO dispatcher, giving ApiSuccess or ApiFailure.
 * Higher-level methods unwrap response envelopes, map certain HTTP statuses to specific errors and
 * page through listings. Guest and share calls use no stored token. Uploads stream the file
 * through ProgressBody, which reports bytes as they are written.
 */
package unnamed

import com.google.gson.JsonParser
import com.valrirel.api.ApiService
import com.valrirel.api.CreateQrTaskRequest
import com.valrirel.api.CreateShareRequest
import com.valrirel.api.CreateShareResponse
import com.valrirel.api.CreateTaskLinkRequest
import com.valrirel.api.FileResponse
import com.valrirel.api.FileType
import com.valrirel.api.GrantSessionPrivilegeRequest
import com.valrirel.api.GrantSessionPrivilegeResponse
import com.valrirel.api.ListFilesResponse
import com.valrirel.api.PatchProtectedRequest
import com.valrirel.api.QrTaskResponse
import com.valrirel.api.ResolveShareResponse
import com.valrirel.api.SendFileEmailRequest
import com.valrirel.api.SendFileEmailResponse
import com.valrirel.api.TaskJob
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okio.BufferedSink
import okio.source
import retrofit2.Call
import retrofit2.Response
import okhttp3.ResponseBody

/**
 * The app's server client: runs ApiService calls off the main thread and turns every outcome
 * into an [ApiResult].
 */
class RemoteApiClient(@JvmField val api: ApiService, @JvmField val prefs: PreferencesHolder) {

    /** Runs [block] with the stored token; signed out (or expired) gives UnauthorizedError. */
    suspend fun <T> withToken(block: suspend (String) -> ApiResult<T>): ApiResult<T> {
        // The block never runs without a token, so a signed-out user gets a failure before any
        // request is made.
        val token = prefs.getAuthToken() ?: return ApiFailure(UnauthorizedError("Not signed in"))
        return block(token)
    }

    /** Executes the call on the IO dispatcher (BackgroundTaskCoroutine kind 3 maps the result). */
    suspend fun <T> execute(call: () -> Call<T>): ApiResult<T> {
        // BackgroundTaskCoroutine kind 3 is the coroutine body that runs the call and maps its
        // outcome; the cast only fixes its result type.
        @Suppress("UNCHECKED_CAST")
        val body = BackgroundTaskCoroutine(call, this, null, 3.toByte()) as suspend CoroutineScope.() -> ApiResult<T>
        // Switching to Dispatchers.IO keeps the blocking Retrofit call off the caller's thread.
        return withContext(Dispatchers.IO, body)
    }

    /**
     * Days become seconds, so 7 gives 604800; a null expiry stays null.
     */
    fun createShareRequest(token: String, fileId: String, expiryDays: Int?): Call<CreateShareResponse> =
        api.createShare(token, fileId, CreateShareRequest(expiryDays?.let { it * 86400 }))

    fun sendFileEmailRequest(token: String, fileId: String, email: String, consent: Boolean): Call<SendFileEmailResponse> =
        api.sendFileByEmail(token, fileId, SendFileEmailRequest(email, consent))

    /**
     * The second argument is passed as null, and each request asks for PAGE_SIZE files starting at
     * offset.
     */
    fun listFilesRequest(token: String, offset: Int): Call<ListFilesResponse> =
        api.listFiles(token, null, PAGE_SIZE, offset)

    /** Every cloud file of the account, paged by [PAGE_SIZE] until a short page. */
    suspend fun fetchAll(): ApiResult<List<FileResponse>> = withToken { token ->
        val all = mutableListOf<FileResponse>()
        // Trace: 250 files come back as pages of 100, 100 and 50 at offsets 0, 100 and 200, and
        // the page of 50 ends the loop. With exactly 200 files a third, empty page is needed to
        // stop.
        var offset = 0
        while (true) {
            // A failing page returns that failure and drops the files gathered so far.
            when (val page = execute { listFilesRequest(token, offset) }) {
                is ApiFailure -> return@withToken page
                is ApiSuccess -> {
                    all += page.value.files
                    if (page.value.files.size < PAGE_SIZE) break
                    offset += page.value.files.size
                }
            }
        }
        ApiSuccess(all)
    }

    /**
     * Uploads a file's bytes under [name] (the file's own name when null). [progress] receives
     * (bytes sent, total) while the body is written. The server derives the type from the name;
     * 409 means a protected file would be replaced without privilege, 403 that admin is needed.
     */
    suspend fun upload(
        file: File,
        type: FileType,
        force: Boolean,
        name: String? = null,
        progress: ((Long, Long) -> Unit)? = null,
    ): ApiResult<FileResponse> = withToken { token ->
        val body = ProgressBody(file, progress)
        // Without a name the local file name is sent; the guest token argument is null here.
        execute { api.uploadFile(token, null, name ?: file.name, body) }
    }

    /** Uploads with a guest token (a link from another device); no Authorization is sent. */
    suspend fun uploadAsGuest(file: File, name: String, guestToken: String): ApiResult<FileResponse> =
        execute { api.uploadFile("", guestToken, name, ProgressBody(file, null)) }

    /** The bytes of a cloud file, streamed; the caller closes the body. */
    suspend fun download(id: String): ApiResult<ResponseBody> = withToken { token ->
        execute { api.downloadFile(token, id) }
    }

    /** A file shared by guest token: the whole response, for its Content-Disposition name. */
    suspend fun download(id: String, guestToken: String): ApiResult<Response<ResponseBody>> {
        // FileTransferCoroutine kind 2 runs the guest download on the IO dispatcher. withToken is
        // not used, so no sign-in is required.
        @Suppress("UNCHECKED_CAST")
        val body = FileTransferCoroutine(this, id, guestToken, null, 2.toByte()) as suspend CoroutineScope.() -> ApiResult<Response<ResponseBody>>
        return withContext(Dispatchers.IO, body)
    }

    /** What a share link holds: 410 gives LinkExpired, 403 LinkRevoked. */
    suspend fun resolveShare(slug: String): ApiResult<ResolveShareResponse> = shareResult(execute { api.resolveShare(slug) })

    /**
     * Uses the same status mapping as resolveShare.
     */
    suspend fun downloadShare(slug: String): ApiResult<ResponseBody> = shareResult(execute { api.downloadShareBySlug(slug) })

    /**
     * The server's reply is discarded, and success becomes Unit.
     */
    suspend fun remove(id: String): ApiResult<Unit> = withToken { token ->
        when (val result = execute { api.deleteFile(token, id) }) {
            is ApiFailure -> result
            is ApiSuccess -> ApiSuccess(Unit)
        }
    }

    suspend fun setProtected(id: String, flag: Boolean): ApiResult<FileResponse> = withToken { token ->
        execute { api.patchProtected(token, id, PatchProtectedRequest(flag)) }
    }

    /** Grants the session the privilege for protected files; a refused password gives PasswordInvalidError. */
    suspend fun grantPrivilege(password: String): ApiResult<GrantSessionPrivilegeResponse> = withToken { token ->
        when (val result = execute { api.grantPrivilege(token, GrantSessionPrivilegeRequest(password)) }) {
            is ApiFailure -> {
                val error = result.error
                // Both an UnauthorizedError from the request and a 403 count as a refused
                // password, and the server's message is kept. The signed-out failure from
                // withToken is returned before this point and stays an UnauthorizedError.
                if (error is UnauthorizedError || (error is HttpError && error.statusCode == 403)) {
                    ApiFailure(PasswordInvalidError(error.message))
                } else {
                    result
                }
            }
            is ApiSuccess -> result
        }
    }

    suspend fun taskFromLink(url: String): ApiResult<QrTaskResponse> = withToken { token ->
        execute { api.createTaskFromLink(token, CreateTaskLinkRequest(url)) }
    }

    suspend fun taskFromQr(payload: String): ApiResult<QrTaskResponse> = withToken { token ->
        execute { api.createTaskFromQr(token, CreateQrTaskRequest(payload)) }
    }

    /** Starts photo recognition of [file] (sent as [fileName]) for the task [taskName], with the points file [cupFileId]. */
    suspend fun upload(fileName: String, file: File, taskName: String, cupFileId: String?): ApiResult<TaskJob> = withToken { token ->
        val photo = MultipartBody.Part.createFormData("photo", fileName, file.asRequestBody("image/jpeg".toMediaTypeOrNull()))
        // The photo is sent as JPEG in the photo part, and the task name as a plain form field.
        val name = MultipartBody.Part.createFormData("task_name", taskName)
        // The cup_file_id part is left out entirely when no points file is given.
        val cup = cupFileId?.let { MultipartBody.Part.createFormData("cup_file_id", it) }
        when (val result = execute { api.createTaskPhotoJob(token, photo, name, cup) }) {
            is ApiFailure -> result
            is ApiSuccess -> ApiSuccess(result.value.job)
        }
    }

    /**
     * The job is taken out of the response envelope, as in fetchTask.
     */
    suspend fun fetchActiveTask(): ApiResult<TaskJob> = withToken { token ->
        when (val result = execute { api.getCurrentTaskJob(token) }) {
            is ApiFailure -> result
            is ApiSuccess -> ApiSuccess(result.value.job)
        }
    }

    suspend fun fetchTask(jobId: String): ApiResult<TaskJob> = withToken { token ->
        when (val result = execute { api.getTaskJob(token, jobId) }) {
            is ApiFailure -> result
            is ApiSuccess -> ApiSuccess(result.value.job)
        }
    }

    /**
     * Only success or failure matters; the reply body is dropped.
     */
    suspend fun cancelTask(jobId: String): ApiResult<Unit> = withToken { token ->
        when (val result = execute { api.cancelTaskJob(token, jobId) }) {
            is ApiFailure -> result
            is ApiSuccess -> ApiSuccess(Unit)
        }
    }

    /** The task file drafted by a recognition job, streamed. */
    suspend fun fetchRecognized(jobId: String): ApiResult<ResponseBody> = withToken { token ->
        execute { api.downloadTaskDraft(token, jobId) }
    }

    private fun <T> shareResult(result: ApiResult<T>): ApiResult<T> {
        // Successes, and failures that are not HTTP errors, pass through unchanged.
        val error = (result as? ApiFailure)?.error as? HttpError ?: return result
        return when (error.statusCode) {
            410 -> ApiFailure(LinkExpired(error.message))
            403 -> ApiFailure(LinkRevoked(error.message))
            else -> result
        }
    }

    /** The file as a request body that reports the bytes written. */
    private class ProgressBody(private val file: File, private val progress: ((Long, Long) -> Unit)?) : RequestBody() {
        override fun contentType(): MediaType? = "application/octet-stream".toMediaTypeOrNull()

        /**
         * The length is known up front, so the body is sent with a fixed Content-Length. Since
         * writeTo reopens the file each time, the body can be written again.
         */
        override fun contentLength(): Long = file.length()

        override fun writeTo(sink: BufferedSink) {
            val total = file.length()
            var sent = 0L
            file.source().use { source ->
                while (true) {
                    // Up to 8192 bytes go straight into the sink's buffer and are flushed before
                    // progress is reported; a 20000-byte file reports 8192, 16384 and 20000 of
                    // 20000.
                    val read = source.read(sink.buffer, 8192L)
                    if (read == -1L) break
                    sink.flush()
                    sent += read
                    progress?.invoke(sent, total)
                }
            }
        }
    }

    companion object {
        /**
         * Page size of the file listing; a page shorter than this is the last one.
         */
        const val PAGE_SIZE = 100

        /** The message of an error body `{"message": "..."}`, else the HTTP status text. */
        @JvmStatic
        fun errorMessage(errorBody: String?, statusMessage: String?): String {
            val message = errorBody?.let {
                // Any body that is not a JSON object with a string message, including an explicit
                // null message, gives null instead of throwing.
                runCatching { JsonParser.parseString(it).asJsonObject.get("message")?.asString }.getOrNull()
            }
            // Blank values fall through: a body message of "" with status text "Not Found" gives
            // "Not Found", and when both are blank the result is "Request failed".
            return message?.takeIf { it.isNotBlank() } ?: statusMessage?.takeIf { it.isNotBlank() } ?: "Request failed"
        }
    }
}
