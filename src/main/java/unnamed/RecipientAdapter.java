/*
 * Keeps the saved recipients behind a fixed first row, so adapter position p shows recipient p -
 * 1, and tracks one checked position across rebinds. setRecipients replaces the data and restores
 * the selection; row clicks move the selection and report through the callbacks.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.valrirel.R;
import com.valrirel.api.EmailRecipient;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * The send screen's recipient list: the first row stands for a new address (typed below the list),
 * the others are the saved recipients. A tap selects a row and hands its recipient (null for the
 * new-address row) to onSelect; a saved row's delete button hands it to onDelete.
 */
public final class RecipientAdapter extends RecyclerView.Adapter<RecipientAdapter.RowHolder> {
   public final String newRecipientLabel;
   public final Function1 onSelect;
   public final Function1 onDelete;
   public final List<EmailRecipient> recipients = new ArrayList<>();
   /** The selected row; 0 is the new-address row. */
   public int selectedPosition;

   public RecipientAdapter(String newRecipientLabel, Function1 onSelect, Function1 onDelete) {
      this.newRecipientLabel = newRecipientLabel;
      this.onSelect = onSelect;
      this.onDelete = onDelete;
   }

   /** Shows these recipients; the selection stays on the address selected before, if it is still listed. */
   public void setRecipients(List<EmailRecipient> list, String selectedEmail) {
      this.recipients.clear();
      this.recipients.addAll(list);
      // Defaults to the new-address row. The loop has no break, so when an address repeats the
      // last match wins: [a, b] with b selected gives position 2, and a null selectedEmail gives
      // 0.
      this.selectedPosition = 0;
      for (int i = 0; i < list.size(); i++) {
         if (list.get(i).getEmail().equals(selectedEmail)) {
            this.selectedPosition = i + 1;
         }
      }
      notifyDataSetChanged();
   }

   @Override
   public int getItemCount() {
      // One more than the list to make room for the new-address row, so an empty list still shows
      // one row.
      return this.recipients.size() + 1;
   }

   @Override
   public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Not attached here, because the RecyclerView adds the row itself.
      View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recipient, parent, false);
      return new RowHolder(row);
   }

   @Override
   public void onBindViewHolder(RowHolder holder, int position) {
      EmailRecipient recipient = position == 0 ? null : this.recipients.get(position - 1);
      holder.email.setText(recipient == null ? this.newRecipientLabel : recipient.getEmail());
      holder.email.setChecked(position == this.selectedPosition);
      holder.email.setOnClickListener(view -> {
         int previous = this.selectedPosition;
         // Read when the click happens rather than captured at bind time, since the row may have
         // moved. Both the old and the new row are rebound, so only one stays checked.
         this.selectedPosition = holder.getBindingAdapterPosition();
         notifyItemChanged(previous);
         notifyItemChanged(this.selectedPosition);
         this.onSelect.invoke(recipient);
      });
      // The new-address row cannot be deleted.
      holder.delete.setVisibility(recipient == null ? View.GONE : View.VISIBLE);
      holder.delete.setOnClickListener(view -> this.onDelete.invoke(recipient));
   }

   public static final class RowHolder extends RecyclerView.ViewHolder {
      public final RadioButton email;
      public final Button delete;

      public RowHolder(View row) {
         super(row);
         this.email = row.findViewById(R.id.recipient_email);
         this.delete = row.findViewById(R.id.recipient_delete);
      }
   }
}
