/*
 * Adapter behind the main sync list. The activity pushes the file list through submitList, and
 * pushes parsed previews and the busy set separately through the setters; each row combines all
 * three. Callbacks are untyped Kotlin functions called with the row's FileItem, and onAction also
 * receives the button view.
 */
package unnamed;

import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.valrirel.R;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The main screen's file list: a row per file with its size or date, what was read from its
 * content and its sync state. A tap hands the file to onClick, a long press to onLongPress; the
 * row's button (upload a folder-only file, download a cloud-only one, resolve a diverged one)
 * hands the file and the button to onAction. Pick mode shows no buttons.
 */
public final class FileListAdapter extends ListAdapter<FileItem, FileListAdapter.RowHolder> {
    public final Function2 onAction;
    public final Function1 onClick;
    public final boolean pickMode;
    public final Function1 onLongPress;
    /**
     * Both start empty so binding works before the first previews or busy set arrive.
     */
    public Map previews = Collections.emptyMap();
    public Set busy = Collections.emptySet();

    public FileListAdapter(Function2 onAction, Function1 onClick, boolean pickMode, Function1 onLongPress) {
        super(new DiffCallback());
        this.onAction = onAction;
        this.onClick = onClick;
        this.pickMode = pickMode;
        this.onLongPress = onLongPress;
    }

    /** What was parsed from each file's content, by SyncRepository.previewKey. */
    public final void setPreviews(Map previews) {
        this.previews = previews;
        // Previews and busy names are not part of the item diff, so every visible row is rebound
        // to pick them up.
        notifyDataSetChanged();
    }

    /** The names of the files a job is working on. */
    public final void setBusy(Set busy) {
        this.busy = busy;
        notifyDataSetChanged();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sync_file, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        FileItem file = getItem(position);
        android.content.Context context = holder.itemView.getContext();
        holder.name.setText(file.name);
        StringBuilder details = new StringBuilder();
        // Size and date are each optional, and the separator is added only when both appear.
        if (file.size != null) {
            details.append(Formatter.formatShortFileSize(context, file.size));
        }
        // A modified time of 0 or less shows no date; this covers a cloud file whose creation time
        // could not be parsed.
        if (file.modified > 0) {
            if (details.length() > 0) {
                details.append(" · ");
            }
            // Formatted in the device's short date format.
            details.append(DateFormat.getDateFormat(context).format(new Date(file.modified)));
        }
        // The preview is looked up by the same key SyncRepository uses to store it. A missing
        // entry, or one without attributes, adds no caption line.
        FilePreview preview = (FilePreview) this.previews.get(SyncRepository.previewKey(file));
        if (preview != null && preview.attributes != null) {
            details.append('\n').append(preview.attributes.summary());
        }
        holder.details.setText(details);
        // A busy file shows an ellipsis instead of its state label; busy files are matched by
        // name, not by cloud id.
        holder.state.setText(this.busy.contains(file.name) ? "…" : context.getString(stateLabel(file.syncState)));
        // 0 means no button, which covers pick mode and in-sync files.
        int action = this.pickMode ? 0 : actionLabel(file.syncState);
        if (action == 0) {
            holder.action.setVisibility(View.GONE);
            // Clearing the listener matters because a recycled row may still hold a button bound
            // to another file.
            holder.action.setOnClickListener(null);
        } else {
            holder.action.setVisibility(View.VISIBLE);
            holder.action.setText(action);
            // The lambda captures this bind's file, so a reused holder never acts on a previous
            // row.
            holder.action.setOnClickListener(view -> this.onAction.invoke(file, view));
        }
        holder.itemView.setOnClickListener(view -> this.onClick.invoke(file));
        // Long press is always set and always consumed, even in pick mode.
        holder.itemView.setOnLongClickListener(view -> {
            this.onLongPress.invoke(file);
            return true;
        });
    }

    /**
     * Every FileSource maps to a label; DIVERGED takes the default branch.
     */
    public static int stateLabel(FileSource state) {
        switch (state) {
            case IN_SYNC:
                return R.string.state_in_sync;
            case LOCAL_ONLY:
                return R.string.state_local_only;
            case REMOTE_ONLY:
                return R.string.state_remote_only;
            default:
                return R.string.state_diverged;
        }
    }

    /**
     * IN_SYNC gets 0, so an in-sync row has no button.
     */
    private static int actionLabel(FileSource state) {
        switch (state) {
            case LOCAL_ONLY:
                return R.string.action_upload;
            case REMOTE_ONLY:
                return R.string.action_download;
            case DIVERGED:
                return R.string.action_compare;
            default:
                return 0;
        }
    }

    /**
     * Caches the row's four views once, when the row is created.
     */
    public static final class RowHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView details;
        public final TextView state;
        public final Button action;

        public RowHolder(View row) {
            super(row);
            this.name = row.findViewById(R.id.file_name);
            this.details = row.findViewById(R.id.file_details);
            this.state = row.findViewById(R.id.file_state);
            this.action = row.findViewById(R.id.file_action);
        }
    }
}
