package unnamed

import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.scope.Scope

/** Koin look-ups for Android components (koin-android is not on the class path). */
object KoinScopes {
    /** The Koin scope of an activity or the application: the root scope of the started Koin. */
    @OptIn(KoinInternalApi::class)
    @JvmStatic
    fun koinScope(component: Any): Scope = GlobalContext.get().scopeRegistry.rootScope
}
