package unnamed

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.valrirel.CloudFilePickerActivity
import com.valrirel.R

/** Coroutine bodies used by [CloudFilePickerActivity] and related screens. */
internal object CloudFilePickerCoroutine {

    /** Loads the cloud file list into the activity, showing an error text on failure. */
    suspend fun loadFiles(activity: CloudFilePickerActivity) {
        val vm = activity.viewModel
        // Fetch the list of cloud files
        val result = vm.execute { vm.listFiles() }
        // Both outcomes hide the progress bar; the message text is shown only on failure.
        when (result) {
            is ApiSuccess -> {
                // The list is assigned before updateFileList so the refresh shows the new result.
                activity.cloudFiles = result.a
                (activity.binding.progressBar as ProgressBar).visibility = View.GONE
                activity.updateFileList()
            }
            is ApiFailure -> {
                (activity.binding.progressBar as ProgressBar).visibility = View.GONE
                (activity.binding.messageText as TextView).text = activity.getString(R.string.upload_link_cloud_list_failed)
                (activity.binding.messageText as TextView).visibility = View.VISIBLE
            }
        }
    }

    /** Collects state updates into [binding]; never returns. */
    suspend fun observeCache(binding: ToolbarBinding): Nothing {
        val store = TransactionHelper.getInstance().store
        store.updates.k(ClearCacheCallback(binding, 4))
    }

    /** Runs the repository sync, ignoring any failure. */
    suspend fun syncFiles(repository: SyncRepository) {
        // Any Exception from sync is swallowed, so callers always continue as if it succeeded.
        try {
            repository.sync()
        } catch (e: Exception) {
            // Failures are ignored
        }
    }
}
