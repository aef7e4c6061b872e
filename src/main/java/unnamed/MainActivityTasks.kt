/*
 * Drives the main screen from its view model. Each instance runs one coroutine body chosen by its
 * kind, and most bodies collect one flow into the adapter, the menu, the spinner or toasts. Kind 9
 * restarts that set of collectors on every start through repeatOnLifecycle. notificationFlow
 * rebuilds the notification area from each list it receives, using textOf to turn entries into
 * label and progress text.
 */
package unnamed

import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.valrirel.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The main screen's coroutine bodies. Kind 9 runs kinds 0 to 8 (BackgroundTaskCoroutine kind 2)
 * while the screen is started; they bring the view model's state to the screen: 0 the files of the
 * tab, 1 what was read from them, 2 and 8 the refresh button turning while a sync or a transfer
 * runs, 3 and 7 the menu's offline state, 4 failures, 5 a refresh asked for during a sync, 6 the
 * files being worked on. Kind 10, after a sync, offers the folder's files for upload
 * ("Upload existing files?") while the cloud holds none of them.
 */
class MainActivityTasks(
    private val activity: MainActivity,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val viewModel = activity.viewModel
        when (kind.toInt()) {
            0 -> viewModel.searchResults.collect { activity.fileListAdapter.submitList(it) }
            1 -> viewModel.previews.collect { activity.fileListAdapter.setPreviews(it) }
            // The spinner shows either flag, so each collector reads the other flow's current
            // value; together, kinds 2 and 8 keep it turning until both are false.
            2 -> viewModel.loading.collect { activity.setRefreshSpinning(it || viewModel.transfersRunning.value) }
            3 -> viewModel.refreshRequired.collect { activity.invalidateOptionsMenu() }
            4 -> viewModel.events.collect { Toasts.show(activity, it.message, 3500L) }
            5 -> viewModel.syncFinished.collect {
                // The flag is cleared before refresh is called, so one pending request leads to
                // one refresh.
                if (viewModel.refreshPending) {
                    viewModel.refreshPending = false
                    viewModel.refresh()
                }
            }
            6 -> viewModel.busyNames.collect { activity.fileListAdapter.setBusy(it) }
            7 -> viewModel.command.collect { activity.invalidateOptionsMenu() }
            8 -> viewModel.transfersRunning.collect { activity.setRefreshSpinning(it || viewModel.loading.value) }
            9 -> {
                @Suppress("UNCHECKED_CAST")
                val tasks = BackgroundTaskCoroutine(activity, null, 2.toByte()) as suspend CoroutineScope.() -> Unit
                // The collectors are cancelled on stop and started again on the next start; this
                // call returns only when the screen is destroyed.
                activity.repeatOnLifecycle(Lifecycle.State.STARTED, tasks)
            }
            else -> {
                // Kind 10 and any other unlisted kind run this once without collecting; a failed
                // result or an empty list shows nothing.
                val result = viewModel.repository.listDownloadableFiles()
                if (result is ApiSuccess && result.value.isNotEmpty()) {
                    MainActivityActionHandler(activity, 3.toByte()).invoke(result.value)
                }
            }
        }
    }
}

/** The notification area's lines as [lines] changes: running scans and transfers, then messages. */
fun notificationFlow(area: LinearLayout, lines: Flow<List<Any>>): Flow<Unit> = lines.map { entries ->
    area.removeAllViews()
    // All views were removed just above, so each list replaces the area's content instead of
    // adding to it.
    for (entry in entries) {
        val line = TextView(area.context)
        line.text = when (entry) {
            is TaskEntry -> {
                val label = textOf(area, entry.info)
                val total = entry.total
                when {
                    // Bytes with a known positive total show a whole percentage, e.g. 512 of 2048
                    // gives 25%. Other units, or an unknown or zero total, show the raw count once
                    // it is above 0.
                    total != null && total > 0 && entry.unit == ItemUnit.BYTES -> "$label ${entry.done * 100 / total}%"
                    entry.done > 0 -> "$label ${entry.done}"
                    else -> label
                }
            }
            is TrackedEntry -> textOf(area, entry.item)
            else -> entry.toString()
        }
        area.addView(line)
    }
}

private fun textOf(area: LinearLayout, item: UiText): String = when (item) {
    is PlainText -> item.text
    is ResourceText -> area.context.getString(item.id, *item.args.toTypedArray())
    else -> item.toString()
}
