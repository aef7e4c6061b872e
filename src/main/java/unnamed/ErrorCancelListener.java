/*
 * Ends the share-link screen whenever its error dialog goes away, whether by button, back press or
 * a dismiss() call, because a dismiss listener fires on every close.
 */
package unnamed;

import android.content.DialogInterface;

import com.valrirel.ShareLinkActivity;

/** The share-link error dialog closed, however: the screen closes too. */
public final class ErrorCancelListener implements DialogInterface.OnDismissListener {
   public final ShareLinkActivity activity;

   public ErrorCancelListener(ShareLinkActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onDismiss(DialogInterface dialog) {
      this.activity.finish();
   }
}
