/*
 * Records the shared file in the private prefs file, opens either the main screen or the sign-in
 * screen, and then closes the share screen.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.valrirel.LoginActivity;
import com.valrirel.MainActivity;
import com.valrirel.ShareLinkActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The share sheet's "add to my cloud" (kind 4): the shared file is left in the cache and named in
 * the pending_share_* prefs, which MainActivity uploads on its next resume; signed out, sign-in
 * comes first. The screen closes without deleting the file.
 */
public final class AddToCloudListener implements Function0<Unit> {
   public final ShareLinkActivity activity;
   public final PendingShare share;
   public final byte kind;

   public AddToCloudListener(ShareLinkActivity activity, PendingShare share, byte kind) {
      this.activity = activity;
      this.share = share;
      this.kind = kind;
   }

   @Override
   public Unit invoke() {
      ShareLinkActivity activity = this.activity;
      // The prefs are written before startActivity so the next screen can read them; apply changes
      // the in-memory prefs at once and writes them to disk later.
      activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
            .putString("pending_share_file_path", this.share.file.getAbsolutePath())
            .putString("pending_share_display_name", this.share.fileName)
            .apply();
      // Signed in means the session holder reports a non-null account; any other state sends the
      // user to LoginActivity.
      boolean signedIn = ((PreferencesHolder) activity.sessionLazy.getValue()).getAccount() != null;
      Intent intent = new Intent(activity, signedIn ? MainActivity.class : LoginActivity.class);
      // With CLEAR_TOP and SINGLE_TOP, an instance of the target already in the task is brought to
      // the front and the activities above it are closed, instead of a second instance being
      // started.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      activity.startActivity(intent);
      // Not cleanupAndFinish: that deletes the file before Main uploads it.
      activity.finish();
      return Unit.INSTANCE;
   }
}
