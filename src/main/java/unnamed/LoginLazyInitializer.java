/*
 * Supplies the sign-in screen's lazily created objects. Each instance carries a kind byte and,
 * when invoked, looks up the matching object in the activity's Koin scope or creates the view
 * model.
 */
package unnamed;

import com.valrirel.LoginActivity;
import com.valrirel.api.ApiService;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function0;

/**
 * The sign-in screen's lazy values; the kind chooses which one: 0 the session holder, 1 the API
 * service, 2 the screen's view model.
 */
public final class LoginLazyInitializer implements Function0 {
   public final byte kind;
   public final LoginActivity activity;

   public LoginLazyInitializer(LoginActivity activity, byte kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public Object invoke() {
      LoginActivity activity = this.activity;
      switch (this.kind) {
      case 0:
         // The two nulls mean no qualifier and no parameters, so the scope's default binding for
         // the class is returned.
         return KoinScopes.koinScope(activity).get(JvmClassMappingKt.getKotlinClass(PreferencesHolder.class), null, null);

      case 1:
         return KoinScopes.koinScope(activity).get(JvmClassMappingKt.getKotlinClass(ApiService.class), null, null);

      // Every kind above 1 builds the view model through the activity's ViewModelStore, so the
      // same instance outlives recreation of the screen.
      default:
         return KoinViewModels.createViewModel(JvmClassMappingKt.getKotlinClass(FileSearchViewModel.class), activity.getViewModelStore(),
               activity.getDefaultViewModelCreationExtras(), null, KoinScopes.koinScope(activity), null);
      }
   }
}
