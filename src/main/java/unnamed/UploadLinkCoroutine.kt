package unnamed

import android.net.Uri
import com.valrirel.R
import com.valrirel.UploadLinkActivity
import com.valrirel.api.FileType
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UploadLinkCoroutine(
    private val activity: UploadLinkActivity,
    private val name: String,
    private val type: FileType,
    private val uri: Uri
) {

    suspend operator fun invoke() {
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
