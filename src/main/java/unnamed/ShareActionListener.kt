/*
 * Runs a share sheet action for ShareLinkActivity. Kind 0 shows the loading dialog and starts a
 * save on the lifecycle scope, and any other kind deletes the shared file and closes the screen.
 */
package unnamed

import androidx.lifecycle.lifecycleScope
import com.valrirel.ShareLinkActivity
import kotlinx.coroutines.launch

/**
 * The share sheet's actions, chosen by kind. 0: save the shared file to Downloads (under the
 * loading dialog; BackgroundJobCoroutine kind 8 reports and closes). 1: the sheet closed without
 * an action: the file is deleted and the screen closes.
 */
class ShareActionListener(private val activity: ShareLinkActivity, private val kind: Byte) : () -> Unit {
    override fun invoke() {
        when (kind.toInt()) {
            0 -> {
                // Read before the dialog opens and passed to the job as it is at that moment.
                val share = activity.pendingShare
                activity.showLoadingDialog()
                activity.lifecycleScope.launch(block = BackgroundJobCoroutine(activity, share, null, 8))
            }
            else -> activity.cleanupAndFinish()
        }
    }
}
