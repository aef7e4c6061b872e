/*
 * Button handler for the share-link error dialog. It dismisses the dialog explicitly and then
 * finishes the screen, so nothing is left open behind the closed dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.valrirel.ShareLinkActivity;

/** The share-link error dialog's OK button (kind 7): closes the dialog and with it the screen. */
public final class ErrorDismissListener implements DialogInterface.OnClickListener {
   public final ShareLinkActivity activity;
   public final byte kind;

   public ErrorDismissListener(ShareLinkActivity activity, byte kind) {
      this.activity = activity;
      this.kind = kind;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      this.activity.finish();
   }
}
