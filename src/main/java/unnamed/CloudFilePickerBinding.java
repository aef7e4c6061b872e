/*
 * A plain mutable holder for the picker's five views. Every field stays null until it is assigned,
 * so callers must not read it before the activity has filled it.
 */
package unnamed;

import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

/** View binding of activity_cloud_file_picker; the activity fills the fields after its lookups. */
public final class CloudFilePickerBinding {
    public TextView emptyState;
    public RecyclerView fileList;
    public ProgressBar loadingSpinner;
    public TabLayout tabLayout;
    public ToolbarBinding toolbar;
}
