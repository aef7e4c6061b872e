/*
 * Gives the list differ an identity test and a content test for FileItem rows.
 */
package unnamed;

import androidx.recyclerview.widget.DiffUtil;

/** Rows of a file list are the same file when name and cloud id match; the same content when all fields match. */
public final class DiffCallback extends DiffUtil.ItemCallback<FileItem> {
   @Override
   public boolean areItemsTheSame(FileItem oldItem, FileItem newItem) {
      // remoteId may be null, so two rows with equal names and no cloud id count as the same file.
      return oldItem.name.equals(newItem.name) && kotlin.jvm.internal.Intrinsics.areEqual(oldItem.remoteId, newItem.remoteId);
   }

   @Override
   public boolean areContentsTheSame(FileItem oldItem, FileItem newItem) {
      return oldItem.equals(newItem);
   }
}
