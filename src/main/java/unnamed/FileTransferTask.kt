/*
 * A coroutine body that runs one repository transfer chosen by kind, marks name busy around it,
 * and hands the repository's result to callback. The constructors fix the type of source: the path
 * and Uri constructors take a String or a Uri with the caller's kind. The fileId constructor
 * always makes kind 0 with no name, so nothing is marked busy. The completion argument is accepted
 * and not stored.
 */
package unnamed

import android.net.Uri
import kotlinx.coroutines.CoroutineScope

/**
 * The main screen's transfers, for [callback]. Kind 1: the folder's file at the relative path
 * [source] uploaded. Kind 2: the document [source] uploaded, then its row of the list. Kind 0: the
 * cloud file [source] fetched into the cache for sharing. While one runs, [name] is marked busy in
 * the list.
 */
class FileTransferTask private constructor(
    private val viewModel: FileSearchViewModel,
    private val name: String?,
    private val source: Any,
    private val flag: Boolean,
    private val callback: (Any?) -> Any?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {

    constructor(viewModel: FileSearchViewModel, name: String, path: String, overwrite: Boolean, callback: (Any?) -> Any?, completion: Any?, kind: Byte) :
        this(viewModel, name, path, overwrite, callback, kind)

    constructor(viewModel: FileSearchViewModel, name: String, uri: Uri, overwrite: Boolean, callback: (Any?) -> Any?, completion: Any?, kind: Byte) :
        this(viewModel, name, uri, overwrite, callback, kind)

    constructor(callback: (Any?) -> Any?, viewModel: FileSearchViewModel, fileId: String, silent: Boolean, completion: Any?) :
        this(viewModel, null, fileId, silent, callback, 0)

    override suspend fun invoke(scope: CoroutineScope) {
        val repository = viewModel.repository
        name?.let { viewModel.setBusy(it, true) }
        val result = try {
            when (kind.toInt()) {
                1 -> repository.uploadFromPath(source as String, flag)
                // After a successful upload, updateItem runs for the row's name, and the callback
                // receives that second result; a failed upload's result is passed on unchanged.
                // name must be non-null here.
                2 -> repository.uploadFromUri(source as Uri).let { if (it is ApiSuccess) repository.updateItem(name!!) else it }
                else -> repository.downloadToCache(source as String)
            }
        } finally {
            // The finally block clears busy even when the repository throws, but the callback is
            // then skipped.
            name?.let { viewModel.setBusy(it, false) }
        }
        // The callback runs only after busy is cleared, so it sees the row idle.
        callback(result)
    }
}
