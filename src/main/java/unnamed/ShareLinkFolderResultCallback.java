/*
 * Copies the file waiting in ShareLinkActivity into the folder the user picked, then shows the
 * outcome and closes the screen. A new document is created in the tree, and the cached file is
 * streamed into it.
 */
package unnamed;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;
import androidx.documentfile.provider.DocumentFile;

import com.valrirel.R;
import com.valrirel.ShareLinkActivity;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.io.ByteStreamsKt;

/**
 * The result of ShareLinkActivity's folder picker (kind 14): the shared file is copied into the
 * picked folder, then the screen cleans up and closes. No folder picked: nothing happens.
 */
public final class ShareLinkFolderResultCallback implements ActivityResultCallback<Uri> {
   public final ShareLinkActivity activity;
   public final byte kind;

   public ShareLinkFolderResultCallback(ShareLinkActivity activity, byte kind) {
      this.activity = activity;
      this.kind = kind;
   }

   @Override
   public void onActivityResult(Uri treeUri) {
      ShareLinkActivity activity = this.activity;
      PendingShare share = activity.pendingShare;
      // A cancelled picker gives null, and nothing is saved or closed then.
      if (treeUri == null || share == null) {
         return;
      }
      try {
         DocumentFile folder = DocumentFile.fromTreeUri(activity, treeUri);
         // Created as a generic binary type, with the shared name suggested, and the provider may
         // adjust that name.
         DocumentFile target = folder.createFile("application/octet-stream", share.fileName);
         try (InputStream input = new FileInputStream(share.file);
              OutputStream output = activity.getContentResolver().openOutputStream(target.getUri())) {
            // Both streams are closed by the try block whether the copy finishes or throws.
            ByteStreamsKt.copyTo(input, output, 8192);
         }
         // Shows the created document's actual name, which can differ from the suggested one.
         Toasts.show(activity, R.string.share_saved_to_downloads, new Object[] {target.getName()}, 3500L);
      } catch (Exception e) {
         // Any exception, including a null from createFile, ends here instead of in a crash.
         Toasts.show(activity, R.string.share_save_failed, new Object[] {ApiErrors.messageOf(e)}, 3500L);
      }
      // Runs after both success and failure, so the screen always closes once a folder was picked.
      activity.cleanupAndFinish();
   }
}
