/*
 * Holds the task-file screen's state: search results that follow querySignal, names of items being
 * worked on, the loading flag and the task job status. On creation it fetches the active task and,
 * if one exists and isn't terminal, watches it, with each new watch replacing the last. refresh
 * rebuilds the local cache. A network failure of that rebuild triggers one more rebuild and an
 * emission on command. Profile resolution reads a file's text, pulls item names from its known
 * keys and matches them to files case-insensitively. Every job launches with a handler that logs
 * its failure.
 */
package unnamed

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valrirel.api.FileType
import com.valrirel.api.TaskJob
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.map

/** Task file search and parsing, the linked task job, and the transfer flow. */
@OptIn(ExperimentalCoroutinesApi::class)
class FileSearchViewModel(
    val repository: TaskFileRepository,
    network: NetworkState,
) : ViewModel() {
    /**
     * The running task watch; watchTask cancels it before starting the next, so only one
     * collection writes status.
     */
    var watchJob: Job? = null
    @JvmField
    var refreshJob: Job? = null
    /**
     * The running cache rebuild; refresh cancels it before launching a new one.
     */
    var loadJob: Job? = null
    @JvmField
    var refreshPending = false
    var reloadPending = false

    /**
     * Built with the handler key, so coroutines launched with it route uncaught failures here
     * instead of crashing.
     */
    private val exceptionHandler = FileSearchExceptionHandler(CoroutineExceptionHandler)

    /** The context the screens launch this view model's jobs in. */
    @JvmField
    val dispatcher: CoroutineContext = exceptionHandler
    /**
     * No replay: emit waits for current collectors to take the value, and the value is lost when
     * none collect.
     */
    private val commandFlow = MutableSharedFlow<Unit>()
    val command = commandFlow.asSharedFlow()
    private val eventFlow = MutableSharedFlow<FileSearchEvent>()
    val events = eventFlow.asSharedFlow()
    /**
     * Written by track, watchTask's collection and restoreActiveTask; the last write wins.
     */
    private val statusState = MutableStateFlow<TaskJob?>(null)
    val status = statusState.asStateFlow()
    /** The version check's answer (ok, update_available, unsupported, blocked); null until one came. */
    @JvmField
    val versionStatus = MutableStateFlow<String?>(null)
    val connected = network.connectedState

    /** True while offline or the cloud list is stale. */
    @JvmField
    val refreshRequired =
        combine(connected, repository.cloudListState) { enabled, state -> !enabled || state == CloudListState.STALE }
            .stateIn(
                viewModelScope,
                SharingStarted.Eagerly,
                !connected.value || repository.cloudListState.value == CloudListState.STALE,
            )
    @JvmField
    val querySignal = MutableStateFlow<FileType?>(null)
    /**
     * transformLatest cancels the previous type's file flow when querySignal changes, so only the
     * latest query feeds results; the list stays empty until a first collector starts it.
     */
    val searchResults =
        querySignal
            .transformLatest { query -> emitAll(repository.filesOfType(query)) }
            .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())
    val processingState = MutableStateFlow(false)
    val processing = processingState.asStateFlow()
    val loadingState = MutableStateFlow(false)
    val loading = loadingState.asStateFlow()

    /** The points files in the cloud, for the task screen's choice of one. */
    val pointsFiles = repository.filesOfType(FileType.POINTS).map { files -> files.filter { it.remoteId != null } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val notifications = repository.notifications
    val previews = repository.previewsFlow

    /** Set while a sync started from the screen runs. */
    @JvmField
    val refreshing = MutableStateFlow(false)

    /** Emits after each sync started from the screen. */
    val syncFinished = MutableSharedFlow<Unit>()

    /**
     * Names of items with an operation running; as a set, a name added twice is held once.
     */
    private val busyNamesState = MutableStateFlow<Set<String>>(emptySet())
    val busyNames = busyNamesState.asStateFlow()
    /**
     * Started eagerly so the value is current before any screen collects; false until the
     * repository's flow emits.
     */
    val transfersRunning = repository.transfersRunning.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private val resolvedState = MutableStateFlow<List<Any?>>(emptyList())
    val resolved = resolvedState.asStateFlow()

    /**
     * Fetches the active task once at creation; its result is not used here.
     */
    init {
        viewModelScope.launch(exceptionHandler) {
            restoreActiveTask()
        }
    }

    /**
     * Runs operation on the items one at a time, marking each busy only while it runs; the finally
     * clears the mark even if operation throws. It returns the first ApiFailure at once; otherwise
     * it returns all success values in order, so three successes give an ItemList of three.
     */
    suspend fun runSequentially(
        items: List<FileItem>,
        operation: suspend (FileItem) -> ApiResult<*>,
    ): ApiResult<*> {
        val resolved = mutableListOf<Any?>()
        for (item in items) {
            setBusy(item.name, true)
            val result =
                try {
                    operation(item)
                } finally {
                    setBusy(item.name, false)
                }
            when (result) {
                is ApiSuccess -> resolved += result.value
                is ApiFailure -> return result
            }
        }
        return ApiSuccess(ItemList(resolved))
    }

    /**
     * onSuccess runs only on ApiSuccess; a failure calls nothing.
     */
    fun addFile(
        fileName: String,
        type: FileType,
        onSuccess: () -> Unit,
    ) {
        viewModelScope.launch(exceptionHandler) {
            if (repository.addFile(fileName, type) is ApiSuccess) {
                onSuccess()
            }
        }
    }

    fun updateItem(
        name: String,
        receiver: () -> Unit,
    ) {
        viewModelScope.launch(exceptionHandler) {
            if (repository.updateItem(name) is ApiSuccess) {
                receiver()
            }
        }
    }

    /**
     * Fails only when the profile can't be read; a profile with no names gives zero resolved and
     * no files. Otherwise it takes the first list filesOfType(null) emits, keeps files that match
     * a name and have a relativePath, and reports ProfileParser's resolved count with them.
     */
    suspend fun resolveProfileItems(targetItem: FileItem): ApiResult<*> {
        val (text, names) = parseProfileFile(targetItem) ?: return ApiFailure(ErrorInfo("Cannot read profile"))
        if (names.isEmpty()) {
            return ApiSuccess(ProfileResolution(0, emptyList()))
        }
        val matched = matchProfileFiles(repository.filesOfType(null).first(), names).filter { it.relativePath != null }
        val resolution = ProfileParser.resolve(text, associateByName(matched))
        return ApiSuccess(ProfileResolution(resolution.resolvedCount, matched))
    }

    suspend fun handleRefreshResult(result: ApiResult<*>) {
        // Only a failure whose error is a NetworkError goes on; success and other failures return
        // here.
        if (result !is ApiFailure || result.error !is NetworkError) {
            return
        }
        // runCatching discards the rebuild's outcome, so command emits whether it succeeded or
        // threw.
        runCatching { repository.rebuildLocalCache() }
        commandFlow.emit(Unit)
    }

    fun setBusy(
        name: String,
        busy: Boolean,
    ) {
        // Adding a name already present or removing an absent one leaves the set unchanged.
        busyNamesState.value = if (busy) busyNamesState.value + name else busyNamesState.value - name
    }

    /** The recognition job just started, shown until its watch reports. */
    fun track(job: TaskJob) {
        statusState.value = job
    }

    fun watchTask(taskId: String) {
        watchJob?.cancel()
        watchJob =
            viewModelScope.launch(exceptionHandler) {
                repository.observeTask(taskId).collect { job -> statusState.value = job }
            }
    }

    /**
     * Null when the read fails or yields null text; otherwise the text with its item names.
     */
    suspend fun parseProfileFile(targetItem: FileItem): Pair<String, Set<String>>? =
        when (val res = repository.readFileText(targetItem)) {
            is ApiSuccess -> {
                val text = res.value as String? ?: return null
                Pair(text, extractProfileItemNames(text))
            }
            else -> null
        }

    /**
     * Keeps lines ProfileParser parses whose key is known, splits their values on '|', trims each,
     * keeps what follows the last backslash or slash and drops blanks. For example, "a\b.txt |
     * c/d.pts" gives b.txt and d.pts.
     */
    private fun extractProfileItemNames(text: String): Set<String> =
        text.lines()
            .mapNotNull { line -> ProfileParser.parseLine(line) }
            .filter { (key, _) -> key in ProfileParser.knownKeys }
            .flatMap { (_, value) -> value.split("|") }
            .map { value -> value.trim().substringAfterLast('\\').substringAfterLast('/') }
            .filter { value -> !value.isBlank() }
            .toSet()

    /**
     * Sets status to the fetched job, null included, and watches it only if it exists and isn't
     * terminal; a failure changes nothing and is returned as is.
     */
    suspend fun restoreActiveTask(): ApiResult<*> {
        val result = repository.api.fetchActiveTask()
        when (result) {
            is ApiSuccess -> {
                val job = result.value as TaskJob?
                statusState.value = job
                if (job != null && !job.status.isTerminal) {
                    watchTask(job.id)
                }
            }
            is ApiFailure -> {}
        }
        return result
    }

    fun refresh() {
        val onLoaded: (ApiResult<*>) -> Unit = {}
        // While refreshJob is active, the call only sets refreshPending and starts no load.
        if (refreshJob?.isActive == true) {
            refreshPending = true
            return
        }
        loadingState.value = true
        // The cancelled load gets a CancellationException and leaves loading set for the new load
        // to clear.
        loadJob?.cancel()
        loadJob =
            viewModelScope.launch(exceptionHandler) {
                val result =
                    try {
                        repository.rebuildLocalCache()
                    } catch (error: Exception) {
                        // A failed sync clears loading too; a cancelled one leaves it to the
                        // refresh that replaced it.
                        if (error !is CancellationException) loadingState.value = false
                        throw error
                    }
                // Cleared before the result is handled, so the network-failure rebuild runs with
                // loading already off.
                loadingState.value = false
                handleRefreshResult(result)
                onLoaded(result)
            }
    }

    /** The files among [files] whose name is one of [names] (case ignored). */
    private fun matchProfileFiles(files: List<FileItem>, names: Set<String>): List<FileItem> {
        // Both sides are lowercased, so "A.TXT" in a profile matches a file named "a.txt".
        val lower = names.map { it.lowercase() }.toSet()
        return files.filter { it.name.lowercase() in lower }
    }

    /**
     * For a duplicate name, associateBy keeps the last file.
     */
    private fun associateByName(files: List<FileItem>): Map<String, FileItem> = files.associateBy { it.name }
}

/** A failure of one of the view model's jobs, shown to the user. */
class FileSearchEvent(val message: String)

/** The view model's jobs' failures, logged: a failed job ends without taking the screen down. */
class FileSearchExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * Logs at warn priority with the view model's tag; nothing is emitted on events here.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.w("FileSearchViewModel", exception)
    }
}
