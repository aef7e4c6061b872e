/*
 * Holds the force update screen's root, button and message views exactly as passed to the
 * constructor; it looks nothing up and checks nothing for null.
 */
package unnamed;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** View binding of activity_force_update: the update button and the message. */
public final class ActivityForceUpdateBinding {
    public final LinearLayout root;
    public final Button button;
    public final TextView message;

    public ActivityForceUpdateBinding(LinearLayout root, Button button, TextView message) {
        this.root = root;
        this.button = button;
        this.message = message;
    }
}
