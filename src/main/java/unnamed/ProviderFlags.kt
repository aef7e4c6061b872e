/*
 * Picks its action by kind. Kind 1 treats owner as the picker activity and the target as the
 * tapped file. Every other kind treats owner as the Application and the target as the Koin set-up
 * being built.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.valrirel.CloudFilePickerActivity
import org.koin.core.KoinApplication
import org.koin.core.module.Module
import org.koin.dsl.bind

/**
 * Set-up lambdas chosen by kind. Kind 10: the Koin set-up of the application: the Application
 * registered as the android Context (koin-android is not on the class path) and the app's
 * module of FileTaskHandler's registrations. Kind 1: a file tapped in the cloud file picker is
 * returned to the caller (extras file_id, file_name, file_type) and the picker closes.
 */
class ProviderFlags(private val owner: Any, private val kind: Byte) : (Any?) -> Unit {
    override fun invoke(target: Any?) {
        when (kind.toInt()) {
            1 -> {
                val activity = owner as CloudFilePickerActivity
                val file = target as FileItem
                // The extras hold the remote id, the name and the FileType name, which is null for
                // a file without a type.
                val result = Intent()
                    .putExtra("file_id", file.remoteId)
                    .putExtra("file_name", file.name)
                    .putExtra("file_type", file.fileType?.name)
                activity.setResult(Activity.RESULT_OK, result)
                activity.finish()
            }
            else -> {
                val application = owner as Application
                val module = Module()
                // The one Application instance answers both Application and Context lookups.
                module.single<Application> { application } bind Context::class
                // FileTaskHandler(0) fills the module before Koin receives it.
                FileTaskHandler(0).invoke(module)
                (target as KoinApplication).modules(module)
            }
        }
    }
}
