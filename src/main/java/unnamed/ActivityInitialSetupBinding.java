/*
 * Holds the initial setup screen's views, from the root ConstraintLayout down to the suggested
 * folder options and the button that uses the selected one. The constructor only stores what it is
 * given, with no lookup and no null check, so the caller must pass views already found in the same
 * layout. The included toolbar arrives as its own ToolbarBinding rather than as a plain view.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/** View binding of activity_initial_setup. */
public final class ActivityInitialSetupBinding {
    public final ConstraintLayout root;
    public final View initialFolderDivider;
    public final TextView initialFolderExplanation;
    public final TextView manualFolderLink;
    public final TextView manualFolderOr;
    public final TextView noSuggestedFolderMessage;
    public final RadioGroup suggestedFolderOptions;
    public final ToolbarBinding toolbarInclude;
    public final Button useSelectedFolderButton;

    public ActivityInitialSetupBinding(ConstraintLayout root, View initialFolderDivider, TextView initialFolderExplanation,
            TextView manualFolderLink, TextView manualFolderOr, TextView noSuggestedFolderMessage,
            RadioGroup suggestedFolderOptions, ToolbarBinding toolbarInclude, Button useSelectedFolderButton) {
        this.root = root;
        this.initialFolderDivider = initialFolderDivider;
        this.initialFolderExplanation = initialFolderExplanation;
        this.manualFolderLink = manualFolderLink;
        this.manualFolderOr = manualFolderOr;
        this.noSuggestedFolderMessage = noSuggestedFolderMessage;
        this.suggestedFolderOptions = suggestedFolderOptions;
        this.toolbarInclude = toolbarInclude;
        this.useSelectedFolderButton = useSelectedFolderButton;
    }
}
