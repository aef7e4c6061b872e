/*
 * Builds and shows a line diff between a file's local text and its cloud text. FetchDiffCoroutine
 * reads both texts and passes either the first failure or a local-then-remote pair to its
 * callback. DiffResultCallback turns that pair into DiffLine lists with lineDiff, in the
 * transfer's direction, and stores the result in the activity's diffState. DiffLoader collects
 * diffState while the screen is started and updates the spinner, message and list, with
 * DiffLineAdapter drawing each line.
 */
package unnamed

import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.valrirel.DiffActivity
import kotlinx.coroutines.CoroutineScope

/** One line of a diff: ' ' in both texts, '-' only in the old one, '+' only in the new one. */
class DiffLine(@JvmField val kind: Char, @JvmField val text: String)

/**
 * Kind 1: the diff screen's state shown while the screen is started: the spinner while both
 * texts are fetched, then the changed lines, or the message that the files are the same, or the
 * error.
 */
class DiffLoader(
    private val activity: DiffActivity,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The block restarts each time the activity reaches STARTED and is cancelled when it drops
        // below that state, so updates stop while the screen is off and the latest state is shown
        // again on return.
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            activity.diffState.collect { state -> show(state) }
        }
    }

    private fun show(state: Any?) {
        val binding = activity.binding
        // A null state means loading; the spinner is visible only then.
        binding.loadingSpinner.visibility = if (state == null) View.VISIBLE else View.GONE
        when (state) {
            is ApiSuccess<*> -> {
                @Suppress("UNCHECKED_CAST")
                val lines = state.value as List<DiffLine>
                // If every line is ' ', the texts match, so the message is shown and the list is
                // emptied.
                val changed = lines.any { it.kind != ' ' }
                binding.noDiffMessage.visibility = if (changed) View.GONE else View.VISIBLE
                binding.diffList.adapter = DiffLineAdapter(if (changed) lines else emptyList())
            }
            is ApiFailure -> {
                val message = errorMessage(state.error)
                // The error also stays in the message view after the toast is gone.
                binding.noDiffMessage.text = message
                binding.noDiffMessage.visibility = View.VISIBLE
                Toasts.show(activity, message, 3500L)
            }
            else -> binding.noDiffMessage.visibility = View.GONE
        }
    }
}

/** The diff lines, removed ones red and added ones green. */
class DiffLineAdapter(private val lines: List<DiffLine>) : RecyclerView.Adapter<DiffLineAdapter.LineHolder>() {
    class LineHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LineHolder {
        val text = TextView(parent.context)
        text.typeface = android.graphics.Typeface.MONOSPACE
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        text.setPadding(16, 2, 16, 2)
        return LineHolder(text)
    }

    override fun onBindViewHolder(holder: LineHolder, position: Int) {
        val line = lines[position]
        // Each row starts with its kind character, so the line stays readable without the colours.
        holder.text.text = "${line.kind} ${line.text}"
        holder.text.setBackgroundColor(
            when (line.kind) {
                '-' -> Color.argb(60, 220, 0, 0)
                '+' -> Color.argb(60, 0, 160, 0)
                else -> Color.TRANSPARENT
            }
        )
    }

    override fun getItemCount(): Int = lines.size
}

/**
 * The local and cloud texts of [file], for [callback]: the local one from [sourceUri] (a picked
 * document or a file) or else from the destination folder, the cloud one by its id.
 */
class FetchDiffCoroutine(
    private val viewModel: FileSearchViewModel,
    private val sourceUri: android.net.Uri?,
    private val file: FileItem,
    private val callback: (Any?) -> Any?,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val repository = viewModel.repository
        // The picked uri wins over the file's path; with neither, the local side is empty, so
        // every cloud line shows as changed.
        val local: ApiResult<*> = if (sourceUri != null) {
            repository.readText(sourceUri)
        } else if (file.relativePath != null) {
            repository.readFileText(file)
        } else {
            ApiSuccess("")
        }
        // The download is never started after a local failure, and the callback gets that failure
        // as it is.
        if (local is ApiFailure) {
            callback(local)
            return
        }
        val remoteId = file.remoteId
        // A file with no cloud id is compared against an empty text; the body is read on the IO
        // dispatcher and closed by use.
        val remote: ApiResult<*> = if (remoteId == null) ApiSuccess("") else when (val body = repository.api.download(remoteId)) {
            is ApiFailure -> body
            is ApiSuccess -> kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { ApiSuccess(body.value.use { it.string() }) }
        }
        if (remote is ApiFailure) {
            callback(remote)
            return
        }
        callback(ApiSuccess((local as ApiSuccess<*>).value as String to (remote as ApiSuccess<*>).value as String))
    }
}

/**
 * The diff of the fetched texts, into the screen's state: a download changes the local text into
 * the cloud one, an upload the cloud text into the local one.
 */
class DiffResultCallback(private val activity: DiffActivity, private val isDownload: Boolean) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        val result = value as ApiResult<*>
        activity.diffState.value = when (result) {
            is ApiFailure -> result
            is ApiSuccess -> {
                @Suppress("UNCHECKED_CAST")
                val texts = result.value as Pair<String, String>
                val (local, remote) = texts
                // For a download, the local text is the old side, so cloud-only lines show as '+';
                // for an upload, they show as '-'.
                ApiSuccess(if (isDownload) lineDiff(local, remote) else lineDiff(remote, local))
            }
        }
        return Unit
    }
}

/** The lines of [old] and [new] in order, marked kept, removed or added (longest common subsequence). */
fun lineDiff(old: String, new: String): List<DiffLine> {
    // CRLF is turned into LF, so line endings alone mark nothing changed. An empty text splits
    // into one empty line, and a trailing newline adds an empty last line.
    val a = old.replace("\r\n", "\n").split("\n")
    val b = new.replace("\r\n", "\n").split("\n")
    var start = 0
    // The shared leading lines are skipped, so only the differing middle goes into the table.
    while (start < a.size && start < b.size && a[start] == b[start]) start++
    var endA = a.size
    var endB = b.size
    // The suffix scan stops at start, so the prefix and suffix never overlap: a = [x] and b = [x,
    // x] give start 1, no suffix, and one '+' x.
    while (endA > start && endB > start && a[endA - 1] == b[endB - 1]) {
        endA--
        endB--
    }
    val result = ArrayList<DiffLine>()
    for (i in 0 until start) result += DiffLine(' ', a[i])
    val n = endA - start
    val m = endB - start
    // The table holds (n+1)*(m+1) ints; above four million cells, the middle is given instead as
    // all removals and then all additions. The Long product keeps n*m from overflowing Int.
    if (n.toLong() * m <= 4_000_000L) {
        // lengths[i][j]: the common subsequence of a[start+i..] and b[start+j..]
        val lengths = Array(n + 1) { IntArray(m + 1) }
        for (i in n - 1 downTo 0) {
            for (j in m - 1 downTo 0) {
                // The table is filled from the ends backwards, so each cell reads only cells
                // already set in row i+1 or column j+1.
                lengths[i][j] = if (a[start + i] == b[start + j]) lengths[i + 1][j + 1] + 1 else maxOf(lengths[i + 1][j], lengths[i][j + 1])
            }
        }
        var i = 0
        var j = 0
        while (i < n && j < m) {
            when {
                a[start + i] == b[start + j] -> { result += DiffLine(' ', a[start + i]); i++; j++ }
                // On a tie, the removal is taken first. Example: old a,b,c against new a,x,c
                // leaves b against x in the middle and gives ' a', '-b', '+x', ' c'.
                lengths[i + 1][j] >= lengths[i][j + 1] -> { result += DiffLine('-', a[start + i]); i++ }
                else -> { result += DiffLine('+', b[start + j]); j++ }
            }
        }
        while (i < n) result += DiffLine('-', a[start + i++])
        while (j < m) result += DiffLine('+', b[start + j++])
    } else {
        for (i in start until endA) result += DiffLine('-', a[i])
        for (j in start until endB) result += DiffLine('+', b[j])
    }
    // The suffix lines are equal in both texts, so they are taken from a.
    for (i in endA until a.size) result += DiffLine(' ', a[i])
    return result
}
