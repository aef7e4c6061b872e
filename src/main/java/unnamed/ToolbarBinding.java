/*
 * Holds view references for several layouts in one class, with one all-fields private constructor
 * behind two public constructors and two factory methods. Each factory looks up its required views
 * by id and throws with the resource name of the first one missing. Each constructor fills in only
 * the fields its shape has. Several fields are aliases of one another, so callers can read the
 * same view under different names.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;
import com.valrirel.R;

/**
 * View binding with several shapes, chosen by how it is made:
 * - bind / bindToolbar: the toolbar include (layout toolbar, included as toolbar_include). The toolbar
 *   is read as toolbar and mainView; its title view as title, titleView, toolbarTitle, titleText and
 *   secondaryView; subtitle only shows where a screen sets it.
 * - bindBanner / bindUpdateBanner: the update banner include (layout update_banner, included as
 *   update_banner_layout): root (hidden until shown), message and the update button.
 * - (root, content, progress, toolbarInclude): activity_task_recognition; mainView and content are the
 *   content frame, secondaryView the toolbar include's binding.
 * - (LinearLayout): Main's notification area as a bar; only root is set.
 * Fields a shape has no view for are null.
 */
public final class ToolbarBinding {
    public final View root;
    public final MaterialToolbar toolbar;
    public final TextView title;
    public final TextView titleView;
    public final TextView toolbarTitle;
    public final TextView titleText;
    public final TextView subtitle;
    public final TextView message;
    public final Button button;
    public final FrameLayout content;
    public final ProgressBar progress;
    public final Object mainView;
    public final Object secondaryView;

    /**
     * The one title argument fills title, titleView, toolbarTitle and titleText, so all four
     * always point to the same TextView.
     */
    private ToolbarBinding(View root, MaterialToolbar toolbar, TextView title, TextView subtitle, TextView message,
            Button button, FrameLayout content, ProgressBar progress, Object mainView, Object secondaryView) {
        this.root = root;
        this.toolbar = toolbar;
        this.title = title;
        this.titleView = title;
        this.toolbarTitle = title;
        this.titleText = title;
        this.subtitle = subtitle;
        this.message = message;
        this.button = button;
        this.content = content;
        this.progress = progress;
        this.mainView = mainView;
        this.secondaryView = secondaryView;
    }

    public ToolbarBinding(RelativeLayout root, FrameLayout content, ProgressBar progress, ToolbarBinding toolbarInclude) {
        // content is passed twice, once as content and once as mainView. The nested toolbar
        // binding is stored untyped in secondaryView, so callers must cast it back.
        this(root, null, null, null, null, null, content, progress, content, toolbarInclude);
    }

    public ToolbarBinding(LinearLayout root) {
        // Every field except root is null in this shape.
        this(root, null, null, null, null, null, null, null, null, null);
    }

    /**
     * id always holds the last id looked up. If title_text is found and subtitle_text is not, the
     * exception names subtitle_text.
     */
    public static ToolbarBinding bind(View rootView) {
        int id = R.id.title_text;
        TextView title = rootView.findViewById(id);
        if (title != null) {
            id = R.id.subtitle_text;
            TextView subtitle = rootView.findViewById(id);
            if (subtitle != null) {
                // The root view itself must be the MaterialToolbar, or this cast throws
                // ClassCastException. It is stored as root, toolbar and mainView, with the title
                // in secondaryView.
                MaterialToolbar toolbar = (MaterialToolbar) rootView;
                return new ToolbarBinding(toolbar, toolbar, title, subtitle, null, null, null, null, toolbar, title);
            }
        }
        // A missing view throws instead of returning a partial binding. The message is built from
        // the resource name of the missing id.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    public static ToolbarBinding bindToolbar(View rootView) {
        // This is the same binding as bind, under a second name.
        return bind(rootView);
    }

    public static ToolbarBinding bindBanner(View rootView) {
        int id = R.id.update_banner_message;
        TextView message = rootView.findViewById(id);
        if (message != null) {
            id = R.id.update_banner_button;
            Button button = rootView.findViewById(id);
            if (button != null) {
                // The banner root must be a LinearLayout, or the cast throws. Both the message and
                // the button must exist before anything is built.
                return new ToolbarBinding((LinearLayout) rootView, null, null, null, message, button, null, null, null, null);
            }
        }
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    public static ToolbarBinding bindUpdateBanner(View rootView) {
        return bindBanner(rootView);
    }
}
