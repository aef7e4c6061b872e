/*
 * Supplies one lazy dependency of the settings screen from the activity's Koin scope, with the
 * kind choosing the class. Every kind above 2 also gives the sync tracker.
 */
package unnamed;

import com.valrirel.SettingsActivity;

import kotlin.jvm.JvmClassMappingKt;

/**
 * The settings screen's lazy values, from Koin; the kind chooses which: 0 the session holder, 1 the
 * file repository (fileRepository), 2 the API client (apiClient), 3 the log of sync jobs
 * (syncStatusTracker).
 */
public final class SettingsLazyInitializer implements kotlin.jvm.functions.Function0 {
   public final byte kind;
   public final SettingsActivity activity;

   public SettingsLazyInitializer(SettingsActivity activity, byte kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public Object invoke() {
      Class type;
      switch (this.kind) {
      case 0:
         type = PreferencesHolder.class;
         break;

      case 1:
         type = TaskFileRepository.class;
         break;

      case 2:
         type = RemoteApiClient.class;
         break;

      default:
         type = SyncStatusTracker.class;
         break;
      }
      // Resolves with no qualifier and no parameters, so Koin's own definition for the class
      // decides what is returned.
      return KoinScopes.koinScope(this.activity).get(JvmClassMappingKt.getKotlinClass(type), null, null);
   }
}
