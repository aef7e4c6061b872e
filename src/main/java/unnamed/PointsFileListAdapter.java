/*
 * Shows points files as radio rows built in code. onBindViewHolder checks the row whose remoteId
 * equals selectedId. A tap updates selectedId, rebinds every row and reports the picked item. The
 * buttons share no RadioGroup, so only this rebinding keeps a single row checked.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * The points file list of the task photo screen: one radio row per item, where a null item is the
 * "no points file" row with its hint under it. The row whose file has the cloud id selectedId is
 * checked (the null row when selectedId is null). A tap checks the row and hands its item to
 * onPick.
 */
public final class PointsFileListAdapter extends RecyclerView.Adapter<PointsFileListAdapter.Row> {
    public final String noneLabel;
    public final String hint;
    public final Function1 onPick;
    /**
     * Starts empty, so there are no rows. Entries are FileItem or null, and a new list appears
     * only once the adapter is notified.
     */
    public List items = Collections.emptyList();
    public String selectedId;

    public PointsFileListAdapter(String noneLabel, String hint, Function1 onPick) {
        this.noneLabel = noneLabel;
        this.hint = hint;
        this.onPick = onPick;
    }

    public static final class Row extends RecyclerView.ViewHolder {
        public final RadioButton button;
        public final TextView hintView;

        public Row(LinearLayout view, RadioButton button, TextView hintView) {
            super(view);
            this.button = button;
            this.hintView = hintView;
        }
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout layout = new LinearLayout(parent.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // 20 dp padding on each side and 4 dp above and below, turned into pixels for this screen.
        int padding = GeneralUtils.dpToPx(parent.getContext(), 20);
        layout.setPadding(padding, GeneralUtils.dpToPx(parent.getContext(), 4), padding, GeneralUtils.dpToPx(parent.getContext(), 4));
        layout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        RadioButton button = new RadioButton(parent.getContext());
        layout.addView(button);
        TextView hintView = new TextView(parent.getContext());
        // The 32 dp start padding sets the hint in under the radio button's label.
        hintView.setPadding(GeneralUtils.dpToPx(parent.getContext(), 32), 0, 0, 0);
        layout.addView(hintView);
        return new Row(layout, button, hintView);
    }

    @Override
    public void onBindViewHolder(Row holder, int position) {
        FileItem file = (FileItem) this.items.get(position);
        holder.button.setText(file != null ? file.name : this.noneLabel);
        // areEqual treats two nulls as equal, so a null selectedId checks the null row.
        holder.button.setChecked(Intrinsics.areEqual(file != null ? file.remoteId : null, this.selectedId));
        holder.hintView.setText(this.hint);
        // Only the "no points file" row has the hint.
        holder.hintView.setVisibility(file == null ? View.VISIBLE : View.GONE);
        // Each bind sets a new listener that captures this position's item, so a recycled row
        // reports the item it now shows.
        holder.button.setOnClickListener(view -> {
            this.selectedId = file != null ? file.remoteId : null;
            // Every row is rebound, which unchecks the row chosen before.
            notifyDataSetChanged();
            this.onPick.invoke(file);
        });
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
