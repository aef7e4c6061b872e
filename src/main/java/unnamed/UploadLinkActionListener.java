/*
 * Runs one action of the upload link screen, chosen by a kind byte fixed per instance. The two
 * picks go through the activity's result launchers, whose results come back to
 * UploadLinkResultCallback.
 */
package unnamed;

import android.content.Intent;

import com.valrirel.CloudFilePickerActivity;
import com.valrirel.LoginActivity;
import com.valrirel.UploadLinkActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The upload link sheet's actions, chosen by kind. 0: pick a file on the device. 1: pick a file of
 * the signed-in cloud. 2: sign in first (the link can be opened again afterwards). 3: the sheet
 * closed without an action.
 */
public final class UploadLinkActionListener implements Function0<Unit> {
   public final UploadLinkActivity activity;
   public final byte kind;

   public UploadLinkActionListener(UploadLinkActivity activity, byte kind) {
      this.activity = activity;
      this.kind = kind;
   }

   @Override
   public Unit invoke() {
      UploadLinkActivity activity = this.activity;
      switch (this.kind) {
      case 0: {
         Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
         intent.addCategory(Intent.CATEGORY_OPENABLE);
         intent.setType("*/*");
         activity.deviceLauncher.launch(intent);
         break;
      }
      case 1:
         activity.cloudLauncher.launch(new Intent(activity, CloudFilePickerActivity.class));
         break;
      case 2:
         activity.startActivity(new Intent(activity, LoginActivity.class));
         // The upload link screen finishes right after the login screen starts, so it is not
         // waiting underneath.
         activity.finish();
         break;
      default:
         // Kind 3, and any byte other than 0 to 2, discards the pending file.
         activity.discardPendingFile();
      }
      return Unit.INSTANCE;
   }
}
