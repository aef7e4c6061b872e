/*
 * Coroutine bodies for a profile's linked files: the lookup matches the names the parsed profile
 * lists against the repository's current files, and the download saves the given cloud files into
 * the target directory one at a time.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

/**
 * The files a profile links, for [callback]. Kind 0 (after the profile was downloaded): the linked
 * cloud files, to download. Kind 1 (after it was uploaded): the linked files of the folder that are
 * not in the cloud as they are, to upload. A profile that cannot be read links nothing.
 */
class ProfileLinksLookupCoroutine(
    private val viewModel: FileSearchViewModel,
    private val profile: FileItem,
    private val callback: (Any?) -> Any?,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Names are lowercased, so Alps.TXT in the profile matches a file named alps.txt; a
        // profile that cannot be parsed gives an empty set and so no links.
        val names = viewModel.parseProfileFile(profile)?.second.orEmpty().map { it.lowercase() }.toSet()
        // The profile itself is left out, both by identity and by name.
        val files = viewModel.repository.currentFiles().filter { it.name.lowercase() in names && it !== profile && it.name != profile.name }
        val links = when (kind.toInt()) {
            0 -> files.filter { it.remoteId != null && it.syncState != FileSource.IN_SYNC }
            else -> files.filter { it.relativePath != null && it.syncState != FileSource.IN_SYNC }
        }
        callback(links)
    }
}

/** Kind 3: the profile's linked cloud files downloaded one after the other; [callback] gets the list of them. */
class ProfileLinksDownloadCoroutine(
    private val callback: (Any?) -> Any?,
    private val viewModel: FileSearchViewModel,
    private val links: List<FileItem>,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val repository = viewModel.repository
        callback(viewModel.runSequentially(links) { item ->
            val directory = repository.targetDirectory() ?: return@runSequentially ApiFailure(ErrorInfo("No target directory configured"))
            // The target directory is looked up for each item, so its absence fails only that
            // item; each save runs exclusively under the file's remote id.
            repository.runExclusive(item.remoteId!!) { repository.saveToDirectory(item.remoteId, directory, item.relativePath) }
        })
    }
}
