/*
 * Supplies one value per kind from the activity's Koin scope, keyed by the Kotlin class of the
 * requested type. It does no caching of its own.
 */
package unnamed;

import com.valrirel.UploadLinkActivity;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function0;

/** UploadLinkActivity's lazy values. Kind 0: the session (PreferencesHolder); kind 1: the server client. */
public final class UploadLinkLazyInit implements Function0<Object> {
   public final UploadLinkActivity activity;
   public final byte kind;

   public UploadLinkLazyInit(UploadLinkActivity activity, byte kind) {
      this.activity = activity;
      this.kind = kind;
   }

   @Override
   public Object invoke() {
      // Any kind other than 0 resolves RemoteApiClient.
      Class type = this.kind == 0 ? PreferencesHolder.class : RemoteApiClient.class;
      return KoinScopes.koinScope(this.activity).get(JvmClassMappingKt.getKotlinClass(type), null, null);
   }
}
