package unnamed

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.valrirel.CloudFilePickerActivity
import com.valrirel.R
import com.valrirel.api.FileResponse
import java.time.Instant
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Coroutine bodies used by [CloudFilePickerActivity] and related screens. */
class CloudFilePickerCoroutine(
    private val activity: CloudFilePickerActivity,
    completion: Continuation<*>?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = loadFiles(activity)

    /** Loads the cloud file list into the activity, showing an error text on failure. */
    suspend fun loadFiles(activity: CloudFilePickerActivity) {
        val vm = activity.apiClientLazy
        // Fetch the list of cloud files
        val result = (vm.value as RemoteApiClient).fetchAll()
        // Both outcomes hide the progress bar; the message text is shown only on failure.
        when (result) {
            is ApiSuccess -> {
                // The list is assigned before updateFileList so the refresh shows the new result.
                activity.cloudFiles = result.value.map { it.toRemoteFile() }
                (activity.binding.loadingSpinner as ProgressBar).visibility = View.GONE
                activity.updateFileList()
            }
            is ApiFailure -> {
                (activity.binding.loadingSpinner as ProgressBar).visibility = View.GONE
                (activity.binding.emptyState as TextView).text = activity.getString(R.string.upload_link_cloud_list_failed)
                (activity.binding.emptyState as TextView).visibility = View.VISIBLE
            }
        }
    }

    /** A listed cloud file as a remote_file row (its type by enum name, its upload time in ms). */
    private fun FileResponse.toRemoteFile() = RemoteFile(
        id,
        fileType.name,
        name,
        size,
        crc32,
        runCatching { Instant.parse(createdAt).toEpochMilli() }.getOrDefault(0L),
        contentType,
        protected,
        attributes?.toString(),
    )
}
