package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Button clicks of several screens; the kind chooses the owner and the action. Kind 0: the forced
 * update's button opens the app's page in the store.
 */
public final class ClickListener implements View.OnClickListener {
   public final byte kind;
   public final Object owner;

   public ClickListener(Object owner, byte kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public void onClick(View view) {
      switch (this.kind) {
      case 0: {
         Activity activity = (Activity) this.owner;
         activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
         return;
      }
      case 4:
         // The task screen's close button after a failed recognition.
         ((Activity) this.owner).finish();
         return;
      }
   }
}
