/*
 * Reacts to each emitted value according to the owner and the kind; only kind 5 does anything,
 * launching a cache size read in the settings screen's lifecycle scope.
 */
package unnamed

import androidx.lifecycle.lifecycleScope
import com.valrirel.SettingsActivity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Collectors of several screens; the kind chooses the owner and the reaction. Kind 5 (settings):
 * each change in the log of sync jobs reads the cache size again.
 */
class CacheSizeCollector(private val owner: Any?, private val kind: Byte) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            5.toByte() -> {
                val activity = owner as SettingsActivity
                // launch returns at once, so emit does not wait for the read; the launched work
                // ends with the activity's lifecycle.
                activity.lifecycleScope.launch(block = SettingsCacheCoroutine(activity, 3))
            }
        }
    }
}
