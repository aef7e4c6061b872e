/*
 * As in ClickListener, kind picks the branch of onCheckedChanged, and owner must be of the type
 * that branch casts to. Other kinds do nothing.
 */
package unnamed;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.valrirel.SendEmailActivity;

/**
 * Switches and check boxes; the kind chooses the owner and what the new state sets. Kinds 0 and 1
 * (settings, owner the "prefs" preferences) store ignore_default_tsk and auto_upload_igc; kind 2
 * (owner SendEmailActivity) re-checks whether sending is allowed.
 */
public final class ConsentChangeListener implements CompoundButton.OnCheckedChangeListener {
   public final byte kind;
   public final Object owner;

   public ConsentChangeListener(Object owner, byte kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public void onCheckedChanged(CompoundButton button, boolean checked) {
      switch (this.kind) {
      case 0:
         ((SharedPreferences) this.owner).edit().putBoolean("ignore_default_tsk", checked).apply();
         return;

      case 1:
         ((SharedPreferences) this.owner).edit().putBoolean("auto_upload_igc", checked).apply();
         return;

      case 2:
         // The send screen's consent box: sending needs it ticked.
         ((SendEmailActivity) this.owner).updateSendButtonState();
         return;
      }
   }
}
