/*
 * Handles both picker results of the upload link screen. It turns a picked document or cloud file
 * into an UploadLinkCoroutine, shows progress, and runs the coroutine in the activity's lifecycle
 * scope. A cancel, missing data or a null document URI always ends in discardPendingFile, and
 * nothing is launched.
 */
package unnamed;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.LifecycleOwnerKt;

import com.valrirel.UploadLinkActivity;
import com.valrirel.api.FileType;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * The upload link's picker results, chosen by kind. 0: a device document, copied into the cache
 * and uploaded. 1: a cloud file from CloudFilePickerActivity (extras file_id, file_name,
 * file_type), downloaded into the cache and uploaded. No pick closes the screen.
 */
public final class UploadLinkResultCallback implements ActivityResultCallback<ActivityResult> {
   public final UploadLinkActivity activity;
   public final byte kind;

   public UploadLinkResultCallback(UploadLinkActivity activity, byte kind) {
      this.activity = activity;
      this.kind = kind;
   }

   @Override
   public void onActivityResult(ActivityResult result) {
      UploadLinkActivity activity = this.activity;
      Intent data = result.getData();
      // Either a result code other than RESULT_OK or a null intent counts as no pick.
      if (result.getResultCode() != UploadLinkActivity.RESULT_OK || data == null) {
         activity.discardPendingFile();
         return;
      }
      UploadLinkCoroutine job;
      if (this.kind == 0) {
         Uri uri = data.getData();
         if (uri == null) {
            activity.discardPendingFile();
            return;
         }
         // The file format is derived from the display name, so a name with no usable extension
         // gives whatever FileFormat.fromFileName returns for it.
         String name = displayName(uri);
         job = new UploadLinkCoroutine(activity, name, FileFormat.fromFileName(name), uri);
      } else {
         // FileType.valueOf throws if file_type is missing or is not one of the enum's names.
         job = new UploadLinkCoroutine(activity, data.getStringExtra("file_name"),
               FileType.valueOf(data.getStringExtra("file_type")), data.getStringExtra("file_id"));
      }
      // Progress is shown before the launch, so it is visible while the copy or download runs.
      activity.showUploadProgress();
      // lifecycleScope is cancelled when the activity is destroyed, and the upload coroutine is
      // cancelled with it.
      BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, job);
   }

   /** The document's display name, else the last segment of its URI. */
   private String displayName(Uri uri) {
      // try-with-resources closes the cursor on every path and accepts a null cursor.
      try (Cursor cursor = this.activity.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
         if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
            return cursor.getString(0);
         }
      }
      // This is reached when there is no cursor, no row, or a null name, and it may itself return
      // null.
      return uri.getLastPathSegment();
   }
}
