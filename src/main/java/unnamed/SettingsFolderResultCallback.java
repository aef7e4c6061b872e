/*
 * Takes the folder picker's result on the settings screen and lets FolderResultCallback.keepFolder
 * keep the grant. Only when keepFolder returns a tree does the activity store it as its
 * destination, redraw the folder label and rebuild the options menu.
 */
package unnamed;

import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.valrirel.SettingsActivity;

/**
 * The tree picker's answer on the settings screen (kind 13, its only kind): the chosen tree's
 * access is kept, it becomes destination_folder, and the label and close action follow it. A
 * cancelled pick changes nothing.
 */
public final class SettingsFolderResultCallback implements ActivityResultCallback {
   public final byte kind;
   public final SettingsActivity activity;

   public SettingsFolderResultCallback(SettingsActivity activity, byte kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public void onActivityResult(Object value) {
      SettingsActivity activity = this.activity;
      Uri tree = FolderResultCallback.keepFolder(activity, (ActivityResult) value);
      if (tree == null) {
         return;
      }
      // The folder is stored before the label and the menu are refreshed, so both read the new
      // tree.
      activity.destinationFolder = tree;
      activity.updateFolderLabel();
      activity.invalidateOptionsMenu();
   }
}
