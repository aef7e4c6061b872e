/*
 * RecyclerView adapter for a plain file list showing only name and size. The supplied DiffUtil
 * callback decides which rows change when a new list is submitted. The callbacks are untyped
 * Kotlin functions: onClick receives the FileItem, and onSecondary receives the FileItem and the
 * row view.
 */
package unnamed;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.valrirel.R;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * A list of files, one row each with its name and size. A tap hands the file to onClick; outside
 * pick mode a long press hands the file and its row to onSecondary.
 */
public final class FileAdapter extends ListAdapter<FileItem, FileAdapter.RowHolder> {
   public final Function2 onSecondary;
   public final boolean pickMode;
   public final Function1 onClick;

   public FileAdapter(Function2 onSecondary, DiffUtil.ItemCallback<FileItem> diffCallback, boolean pickMode, Function1 onClick) {
      super(diffCallback);
      this.onSecondary = onSecondary;
      this.pickMode = pickMode;
      this.onClick = onClick;
   }

   @Override
   public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file, parent, false));
   }

   @Override
   public void onBindViewHolder(RowHolder holder, int position) {
      FileItem file = getItem(position);
      holder.name.setText(file.name);
      // A null size leaves the details line empty; otherwise the platform turns the byte count
      // into a short localized size.
      holder.details.setText(file.size == null ? "" : Formatter.formatShortFileSize(holder.itemView.getContext(), file.size));
      // Listeners are set on every bind because holders are reused for other positions, and each
      // lambda must capture this row's file.
      holder.itemView.setOnClickListener(view -> this.onClick.invoke(file));
      if (this.pickMode) {
         // Setting null removes any long-press handler, so pick mode offers taps only.
         holder.itemView.setOnLongClickListener(null);
      } else {
         holder.itemView.setOnLongClickListener(view -> {
            this.onSecondary.invoke(file, view);
            // Returning true consumes the long press, so no click follows it.
            return true;
         });
      }
   }

   /**
    * Looks up the row's two text views once, so binding never searches the layout again.
    */
   public static final class RowHolder extends RecyclerView.ViewHolder {
      public final TextView name;
      public final TextView details;

      public RowHolder(View row) {
         super(row);
         this.name = row.findViewById(R.id.file_name);
         this.details = row.findViewById(R.id.file_details);
      }
   }
}
