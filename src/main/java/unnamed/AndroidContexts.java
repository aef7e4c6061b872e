/*
 * Fetches the Context registered in a Koin scope, looked up by its Kotlin class with no qualifier
 * and no parameters and cast back to Context; the private constructor leaves the class with static
 * use only.
 */
package unnamed;

import android.content.Context;

import kotlin.jvm.JvmClassMappingKt;
import org.koin.core.scope.Scope;

/**
 * The Android context registered in Koin (koin-android's androidContext(), which is not on the
 * class path; XCConnectApplication's Koin set-up registers the Application as Context).
 */
public final class AndroidContexts {
   private AndroidContexts() {
   }

   public static Context androidContext(Scope scope) {
      return (Context) scope.get(JvmClassMappingKt.getKotlinClass(Context.class), null, null);
   }
}
