package unnamed

import android.net.Uri
import com.valrirel.R
import com.valrirel.UploadLinkActivity
import com.valrirel.api.FileType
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
        val dest = withContext(Dispatchers.IO) { FileTransferCoroutine(activity, name, uri).run() }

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
