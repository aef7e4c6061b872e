/*
 * Defines the value types behind the sync status display, and ProgressTracker, the handle a
 * tracked task or a transfer holds. A ProgressTracker built with a tracker and task id forwards
 * report, update and complete to SyncStatusTracker, and its dispose does nothing. One built with a
 * semaphore ignores the progress calls; its dispose gives the permit back and runs onRelease.
 */
package unnamed

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.sync.Semaphore

/** A line of the notification area: plain text, or a string resource with its arguments ([ResourceText]). */
interface UiText

class PlainText(val text: String) : UiText

enum class LogLevel { INFO, ERROR }

/** What a tracked task does; the tracker counts the runs of each. */
enum class TrackType { SCAN_CLOUD, SCAN_LOCAL, TRANSFER }

enum class ItemUnit { BYTES, ITEMS }

enum class SyncKind { CLOUD, LOCAL }

/** A running task: [done] of [total] units, of the [run]th run of its type. */
data class TaskEntry(
    val type: TrackType,
    val unit: ItemUnit,
    val info: UiText,
    val total: Long?,
    val done: Long,
    val run: Int,
    val startedAt: Long,
)

/** A logged message shown for [displayMs] from [shownAt]; [key] tells repeats apart. */
data class TrackedEntry(
    val item: UiText,
    val level: LogLevel,
    val shownAt: Long,
    val displayMs: Long,
    val key: String,
)

/** The tracker's state: running tasks, messages, run counts, and the transfers running and queued. */
data class TrackerState(
    val tasks: Map<Long, TaskEntry>,
    val messages: Map<Long, TrackedEntry>,
    val taskRuns: Map<TrackType, Int>,
    val active: Map<TrackType, Int>,
    val queued: Map<TrackType, Int>,
)

/**
 * Progress of one tracked task ([SyncStatusTracker.track]), or a transfer permit ([FileSyncer.acquire])
 * that is given back once by [release].
 */
class ProgressTracker private constructor(
    private val tracker: SyncStatusTracker?,
    private val id: Long,
    private val permits: Semaphore?,
    private val onRelease: (() -> Unit)?,
) {
    /**
     * Set by the first dispose, whichever thread gets there first.
     */
    private val released = AtomicBoolean(false)

    constructor(tracker: SyncStatusTracker, id: Long) : this(tracker, id, null, null)

    constructor(permits: Semaphore, onRelease: () -> Unit) : this(null, 0L, permits, onRelease)

    /** One more item done. */
    fun report(item: Any?) {
        // The item is not looked at; each report advances the task by exactly one unit.
        tracker?.advance(id, 1L)
    }

    /** [done] units of the total are done. */
    fun update(done: Long) {
        tracker?.progress(id, done)
    }

    /** All of the total is done. */
    fun complete() {
        tracker?.complete(id)
    }

    fun dispose() {
        // compareAndSet lets only the first dispose through, so repeated or concurrent calls
        // release the permit and run onRelease exactly once.
        if (permits != null && released.compareAndSet(false, true)) {
            permits.release()
            onRelease?.invoke()
        }
    }
}
