/*
 * Returns whatever repository.cacheSize() gives, suspending while it runs; the kind does not
 * change the call.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

/** Reads a size for the settings screen (kind 1, its only kind: the bytes in the app's cache). */
class SizeLoader(private val repository: TaskFileRepository, private val kind: Byte) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = repository.cacheSize()
}
