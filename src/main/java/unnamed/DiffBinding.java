/*
 * Holds the diff screen's views that DiffLoader drives: the line list, the loading spinner, and
 * the no-changes or error message.
 */
package unnamed;

import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** View binding of activity_diff; the activity fills the fields after its lookups. */
public final class DiffBinding {
    public RecyclerView diffList;
    public ProgressBar loadingSpinner;
    public TextView noDiffMessage;
    public ToolbarBinding toolbar;
}
