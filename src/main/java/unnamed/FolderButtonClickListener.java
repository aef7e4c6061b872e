/*
 * Starts the tree picker from the setup screen through launchFolderPicker, either at the checked
 * suggestion or with no start folder.
 */
package unnamed;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valrirel.InitialSetupActivity;

/**
 * Clicks on the folder setup: kind 0 opens the tree picker at the checked suggestion (its radio
 * button's tag is its index in suggestedFolders), kind 1 opens it with no start folder.
 */
public final class FolderButtonClickListener implements View.OnClickListener {
   public final byte kind;
   public final InitialSetupActivity activity;

   public FolderButtonClickListener(InitialSetupActivity activity, byte kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      InitialSetupActivity activity = this.activity;
      switch (this.kind) {
      case 0: {
         RadioGroup options = activity.binding.suggestedFolderOptions;
         // With nothing checked the id is -1, findViewById returns null, and the click does
         // nothing.
         RadioButton checked = options.findViewById(options.getCheckedRadioButtonId());
         if (checked != null) {
            // The tag must be an Integer that is a valid index into suggestedFolders, or the cast
            // or get throws.
            activity.launchFolderPicker((FolderEntry) activity.suggestedFolders.get((Integer) checked.getTag()));
         }
         return;
      }

      // Any kind other than 0 opens the picker with null.
      default:
         activity.launchFolderPicker(null);
      }
   }
}
