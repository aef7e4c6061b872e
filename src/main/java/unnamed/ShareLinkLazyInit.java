/*
 * Supplies ShareLinkActivity's lazy values from Koin: kind 0 the session holder, any other kind
 * the search view model.
 */
package unnamed;

import com.valrirel.ShareLinkActivity;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function0;

/** ShareLinkActivity's lazy values. Kind 0: the session (PreferencesHolder); kind 1: its view model. */
public final class ShareLinkLazyInit implements Function0<Object> {
   public final ShareLinkActivity activity;
   public final byte kind;

   public ShareLinkLazyInit(ShareLinkActivity activity, byte kind) {
      this.activity = activity;
      this.kind = kind;
   }

   @Override
   public Object invoke() {
      ShareLinkActivity activity = this.activity;
      if (this.kind == 0) {
         return KoinScopes.koinScope(activity).get(JvmClassMappingKt.getKotlinClass(PreferencesHolder.class), null, null);
      }
      // The view model lives in the activity's ViewModelStore, so a recreated activity gets the
      // same instance back.
      return KoinViewModels.createViewModel(JvmClassMappingKt.getKotlinClass(FileSearchViewModel.class), activity.getViewModelStore(),
            activity.getDefaultViewModelCreationExtras(), null, KoinScopes.koinScope(activity), null);
   }
}
