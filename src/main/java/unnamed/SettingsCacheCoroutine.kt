package unnamed

import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.valrirel.R
import com.valrirel.SettingsActivity

class SettingsCacheCoroutine(private val activity: SettingsActivity, private val caseId: Byte) :
    suspend (LaunchScope) -> Unit {
    // caseId selects which settings task this coroutine runs.
    override suspend fun invoke(scope: LaunchScope) {
        when (caseId) {
            0.toByte() -> {
                val value = activity.settingsHelper
                val result = value.clearLocalState(true)
                when (result) {
                    is ApiSuccess -> {
                        Toast.makeText(activity, R.string.toast_cache_cleared, 0).show()
                        // Only a successful clear refreshes the displayed cache size, via case 3.
                        CoroutineLauncher.launch(DocumentResolver.scopeOf(activity), null, SettingsCacheCoroutine(activity, 3), 3)
                    }
                    is ApiFailure -> {
                        // Failure uses a long toast (duration 1) carrying the error's message;
                        // success uses a short one (0).
                        val string = activity.getString(R.string.toast_clear_cache_failed, Debug.messageOf(result.error))
                        Toast.makeText(activity, string, 1).show()
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            1.toByte() -> {
                val history = activity.storageHelper.historyFlow
                // collect suspends while the flow keeps emitting, so this case may not return
                // soon.
                history.flow.collect(ClearCacheCallback(activity, 5))
            }
            2.toByte() -> {
                // Case 2 passes case 1 to runWithLifecycle with the activity.
                CoroutineLauncher.runWithLifecycle(activity, SettingsCacheCoroutine(activity, 1))
            }
            else -> {
                val value = activity.settingsHelper
                val obj = CoroutineLauncher.runOn(DispatchersMain.dispatcher, SizeLoader(value, 1))
                val size = (obj as Number).toLong()
                val binding = activity.binding
                val textView: TextView = binding.cacheSizeText
                val string = Async.formatSize(size)
                textView.text = string
                val icon: ImageView = binding.cacheIcon
                val callback = TextSizeUpdater(textView, textView, icon)
                ViewAnimator.attach(textView, callback)
            }
        }
    }
}
