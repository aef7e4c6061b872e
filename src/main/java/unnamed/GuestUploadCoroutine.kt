/*
 * A coroutine body for the upload-link screen. It reads the guest token from the link's query and
 * uploads through the activity's RemoteApiClient. It then closes the progress display, shows a
 * toast for ApiSuccess or ApiFailure, and finally calls discardPendingFile.
 */
package unnamed

import android.net.Uri
import com.valrirel.R
import com.valrirel.UploadLinkActivity
import com.valrirel.api.FileType
import java.io.File
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Uploads [file] as [name] to the upload link [url] with the link's guest token, then reports the
 * outcome and closes the screen, deleting the cached copy.
 */
class GuestUploadCoroutine(
    private val activity: UploadLinkActivity,
    private val file: File,
    private val type: FileType?,
    private val isVideo: Boolean,
    private val url: String,
    private val name: String,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val client = activity.apiClientLazy.value as RemoteApiClient
        // The !! throws when the link has no guest_token parameter. In that case the progress
        // display stays up and discardPendingFile is never reached.
        val guestToken = Uri.parse(url).getQueryParameter("guest_token")!!
        val result = client.uploadAsGuest(file, name, guestToken)
        activity.dismissProgress()
        when (result) {
            is ApiSuccess -> activity.showToast(activity.getString(R.string.toast_uploaded_file, name))
            is ApiFailure -> activity.showToast(activity.getString(R.string.toast_upload_failed, name, errorMessage(result.error)))
        }
        // Reached after either outcome, so the cached file is dropped whether the upload worked or
        // not.
        activity.discardPendingFile()
    }
}
