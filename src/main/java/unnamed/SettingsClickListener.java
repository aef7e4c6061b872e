/*
 * Routes each settings row click by kind. Pairs of kinds share one action, because a row's text
 * and its icon each carry a listener. The cache and sign-out actions run SettingsCacheCoroutine on
 * the activity's lifecycle scope, the web pages open in a browser, and the folder choice goes
 * through the activity's tree-picker launcher.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import com.valrirel.SettingsActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Clicks on the settings rows; each row's text and icon do the same. 0 and 6 the theme picker;
 * 1 and 2 clear the cache; 3 to 5 open the user agreement, privacy policy and feedback pages in
 * the browser; 7 and 8 sign out; 9 and 10 the folder tree picker.
 */
public final class SettingsClickListener implements View.OnClickListener {
   public final byte kind;
   public final SettingsActivity activity;

   public SettingsClickListener(SettingsActivity activity, byte kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      SettingsActivity activity = this.activity;
      switch (this.kind) {
      case 0:
      case 6:
         activity.showThemePicker();
         return;

      case 1:
      case 2:
         // Kind 0 of SettingsCacheCoroutine clears the cache, and the job is cancelled with the
         // screen's lifecycle.
         BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
               new SettingsCacheCoroutine(activity, (byte) 0));
         return;

      case 3:
         openPage("user-agreement");
         return;

      case 4:
         openPage("privacy-policy");
         return;

      case 5:
         openPage("feedback");
         return;

      case 7:
      case 8:
         // Kind 4 of the same coroutine signs out.
         BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
               new SettingsCacheCoroutine(activity, (byte) 4));
         return;

      // Besides 9 and 10, any kind not listed above ends here and opens the picker.
      default: {
         Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
         // Read and write grants, persistable and for the whole tree, as in the folder setup.
         intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
               | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
         // The picked tree comes back to the callback registered with folderPickerLauncher.
         activity.folderPickerLauncher.launch(intent);
      }
      }
   }

   private void openPage(String page) {
      // No separator is added, so UrlConfig.baseUrl() must end with a slash for "feedback" to
      // become a path segment.
      this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UrlConfig.baseUrl() + page)));
   }
}
