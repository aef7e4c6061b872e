/*
 * Bridges Koin to the AndroidX ViewModelProvider. A factory resolves any requested class from the
 * given Koin scope with the qualifier and parameters. The provider keeps one instance per key in
 * the store and returns it on later calls.
 */
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/** View models from Koin definitions, kept in the owner's ViewModelStore. */
object KoinViewModels {
    @JvmStatic
    fun <T : ViewModel> createViewModel(
        type: KClass<T>,
        store: ViewModelStore,
        extras: CreationExtras,
        qualifier: Qualifier?,
        scope: Scope,
        parameters: (() -> ParametersHolder)?,
    ): T {
        val factory = object : ViewModelProvider.Factory {
            // The provider calls the factory only when the store has no instance under the key.
            // create ignores its own extras.
            override fun <V : ViewModel> create(modelClass: Class<V>, extras: CreationExtras): V =
                scope.get(modelClass.kotlin, qualifier, parameters)
        }
        // With a qualifier, the key joins the qualifier's value and the class name, so different
        // qualifiers give separate instances of one class in the same store. Without one, the
        // provider's default key for the class is used.
        val key = qualifier?.let { it.value + ":" + type.java.name }
        val provider = ViewModelProvider(store, factory, extras)
        return if (key != null) provider.get(key, type.java) else provider.get(type.java)
    }
}
