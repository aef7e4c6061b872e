/*
 * Handles the tree picker's result on setup. keepFolder validates the result, takes persistent
 * read and write access to the tree, and stores its string form. Only when keepFolder returns a
 * tree does onActivityResult open MainActivity and close the setup screen. keepFolder is static
 * and takes any Activity, so it does not depend on this callback's fields.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.valrirel.InitialSetupActivity;
import com.valrirel.MainActivity;

/**
 * The tree picker's answer on the folder setup (kind 5, its only kind): the chosen tree's access
 * is kept across restarts, the tree is stored as destination_folder and the files screen opens. A
 * cancelled pick leaves the setup as it is.
 */
public final class FolderResultCallback implements ActivityResultCallback {
   public final byte kind;
   public final InitialSetupActivity activity;

   public FolderResultCallback(InitialSetupActivity activity, byte kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public void onActivityResult(Object value) {
      InitialSetupActivity activity = this.activity;
      // A null return means a cancelled or empty pick, and the setup screen stays open for another
      // try.
      if (keepFolder(activity, (ActivityResult) value) == null) {
         return;
      }
      Intent intent = new Intent(activity, MainActivity.class);
      // As for a folder already set.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      activity.startActivity(intent);
      // finish removes the setup screen, so Back from the files screen does not return to it.
      activity.finish();
   }

   /**
    * Keeps the tree a picker returned: its access across restarts and prefs destination_folder.
    * Returns the tree, or null for a cancelled pick (nothing kept).
    */
   static Uri keepFolder(Activity activity, ActivityResult result) {
      Intent data = result.getData();
      Uri tree = data != null ? data.getData() : null;
      // Both checks are needed, because an OK result can still arrive without data.
      if (result.getResultCode() != Activity.RESULT_OK || tree == null) {
         return null;
      }
      // Without this persistable grant, the stored URI could not be opened again after the app
      // restarts.
      activity.getContentResolver().takePersistableUriPermission(tree,
            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      // apply writes to disk asynchronously, but later reads of prefs in this process see the new
      // value at once.
      activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("destination_folder", tree.toString()).apply();
      return tree;
   }
}
