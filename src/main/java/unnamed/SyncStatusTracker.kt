/*
 * Keeps one immutable TrackerState in a MutableStateFlow and publishes active tasks followed by
 * log messages as one list. log adds messages keyed for deduplication, dropping expired ones and
 * capping the rest at MAX_SHOWN. track registers a task, runs the body with a ProgressTracker
 * bound to its id, and removes the task when the body ends. progress, advance and complete change
 * a task's done count by id. Every change goes through state.update, which retries on concurrent
 * writes so no update is lost.
 */
package unnamed

import android.os.SystemClock
import com.valrirel.R
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update

@OptIn(ExperimentalCoroutinesApi::class)
class SyncStatusTracker {
    /**
     * One counter serves both messages and tasks, so ids start at 1 and never repeat across the
     * two maps.
     */
    private val nextId = AtomicLong(0L)
    internal val state =
        MutableStateFlow(TrackerState(emptyMap(), emptyMap(), emptyMap(), emptyMap(), emptyMap()))
    /**
     * Within this class expired messages are pruned only when log runs, so they stay in this list
     * until the next log call.
     */
    val stateFlow: StateFlow<List<Any>> =
        state
            .transformLatest { s -> emit(s.tasks.values + s.messages.values) }
            .stateIn(CoroutineScope(SupervisorJob() + Dispatchers.Default), SharingStarted.Eagerly, emptyList())

    fun log(entry: UiText, severity: LogLevel = LogLevel.INFO, displayMs: Long) {
        val id = nextId.incrementAndGet()
        // The key decides duplicates, e.g. logging PlainText("Saved") twice gives "raw:Saved" both
        // times, so the newer entry replaces the older one.
        val dedup = when (entry) {
            is PlainText -> "raw:${entry.text}"
            is ResourceText -> "res:${entry.id}:${entry.args}"
            else -> "other:$entry"
        }
        // The update lambda can run more than once under contention, so the time is read inside
        // it.
        state.update { s ->
            val now = SystemClock.elapsedRealtime()
            val alive = s.messages.filter { now - it.value.shownAt < it.value.displayMs }
            val deduped = alive.filterValues { it.key != dedup }
            // Maps built with + keep insertion order, so the first key is the oldest message;
            // dropping it before adding keeps at most three, e.g. three alive leaves two plus the
            // new one.
            val capped = if (deduped.size >= MAX_SHOWN) {
                deduped.keys.firstOrNull()?.let { deduped - it } ?: deduped
            } else {
                deduped
            }
            val message = TrackedEntry(entry, severity, now, displayMs, dedup)
            s.copy(messages = capped + (id to message))
        }
    }

    suspend fun <T> track(
        type: TrackType,
        baseInfo: UiText,
        totalBytes: Long? = null,
        unit: ItemUnit = ItemUnit.BYTES,
        body: suspend (tracker: ProgressTracker) -> T,
    ): T {
        val id = nextId.incrementAndGet()
        val tracker = ProgressTracker(this, id)
        state.update { s ->
            val now = SystemClock.elapsedRealtime()
            // A new run index starts only when no task of this type is active
            val firstOfType = s.tasks.values.none { it.type == type }
            val previousRun = s.taskRuns[type]
            // Example: the last run was 2 and no task of this type is active, so the run is 3; if
            // one is active it stays 2; the first task of a type ever gets 0.
            val run = if (firstOfType) (previousRun ?: -1) + 1 else previousRun ?: 0
            s.copy(
                tasks = s.tasks + (id to TaskEntry(type, unit, baseInfo, totalBytes, 0L, run, now)),
                taskRuns = if (firstOfType) s.taskRuns + (type to run) else s.taskRuns,
            )
        }
        // The finally block removes the task even when body throws or is cancelled.
        return try {
            body(tracker)
        } finally {
            state.update { s -> finishTask(s, id) }
        }
    }

    suspend fun <T> scan(
        kind: SyncKind,
        body: suspend (tracker: ProgressTracker) -> T,
    ): T =
        track(
            type =
                when (kind) {
                    SyncKind.CLOUD -> TrackType.SCAN_CLOUD
                    SyncKind.LOCAL -> TrackType.SCAN_LOCAL
                },
            baseInfo =
                when (kind) {
                    SyncKind.CLOUD -> ResourceText(R.string.sync_checking_cloud)
                    SyncKind.LOCAL -> ResourceText(R.string.sync_checking_local)
                },
            unit = ItemUnit.ITEMS,
            body = body,
        )

    suspend fun <T> transfer(
        label: String,
        totalBytes: Long,
        body: suspend (tracker: ProgressTracker) -> T,
    ): T = track(TrackType.TRANSFER, PlainText(label), totalBytes, ItemUnit.BYTES, body)

    private fun finishTask(s: TrackerState, id: Long): TrackerState = s.copy(tasks = s.tasks - id)

    internal fun progress(id: Long, done: Long) {
        // An id that is no longer present, such as a finished task, leaves the state unchanged.
        state.update { s -> s.tasks[id]?.let { s.copy(tasks = s.tasks + (id to it.copy(done = done))) } ?: s }
    }

    internal fun advance(id: Long, by: Long) {
        state.update { s -> s.tasks[id]?.let { s.copy(tasks = s.tasks + (id to it.copy(done = it.done + by))) } ?: s }
    }

    internal fun complete(id: Long) {
        // complete sets done to the total, or keeps the current done count when the total is
        // unknown.
        state.update { s -> s.tasks[id]?.let { s.copy(tasks = s.tasks + (id to it.copy(done = it.total ?: it.done))) } ?: s }
    }

    companion object {
        const val MAX_SHOWN = 3
    }
}
