package unnamed

import android.app.Application
import android.content.Context
import org.koin.core.KoinApplication
import org.koin.core.module.Module
import org.koin.dsl.bind

/**
 * Set-up lambdas chosen by kind. Kind 10: the Koin set-up of the application: the Application
 * registered as the android Context (koin-android is not on the class path) and the app's
 * module of FileTaskHandler's registrations.
 */
class ProviderFlags(private val owner: Any, private val kind: Byte) : (Any?) -> Unit {
    override fun invoke(target: Any?) {
        when (kind.toInt()) {
            else -> {
                val application = owner as Application
                val module = Module()
                module.single<Application> { application } bind Context::class
                FileTaskHandler(0).invoke(module)
                (target as KoinApplication).modules(module)
            }
        }
    }
}
