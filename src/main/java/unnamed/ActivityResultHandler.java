package unnamed;

import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.valrirel.SettingsActivity;

/**
 * The tree picker's answer on the settings screen (kind 13, its only kind): the chosen tree's
 * access is kept, it becomes destination_folder, and the label and close action follow it. A
 * cancelled pick changes nothing.
 */
public final class ActivityResultHandler implements ActivityResultCallback {
   public final byte kind;
   public final SettingsActivity activity;

   public ActivityResultHandler(SettingsActivity activity, byte kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public void onActivityResult(Object value) {
      ActivityResult result = (ActivityResult) value;
      SettingsActivity activity = this.activity;
      Intent data = result.getData();
      Uri tree = data != null ? data.getData() : null;
      // -1 is RESULT_OK.
      if (result.getResultCode() != -1 || tree == null) {
         return;
      }
      activity.getContentResolver().takePersistableUriPermission(tree,
            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      activity.getSharedPreferences("prefs", 0).edit().putString("destination_folder", tree.toString()).apply();
      activity.destinationFolder = tree;
      activity.updateFolderLabel();
      activity.invalidateOptionsMenu();
   }
}
